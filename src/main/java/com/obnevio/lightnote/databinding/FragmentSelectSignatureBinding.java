/*
 * Declares the views of the signature selection fragment that a view model drives: four switches
 * and four value labels, plus the bindable SignatureSelectorViewModel. The constructor also
 * receives the barrier and four label-title text views but keeps only the eight driven views.
 * inflate builds the binding from its layout, and setViewModel is left to the subclass, which also
 * observes the model's data.
 */
package com.obnevio.lightnote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evernote.ui.long_image.signature.SignatureSelectorViewModel;
import com.obnevio.lightnote.R;

public abstract class FragmentSelectSignatureBinding extends ViewDataBinding {
    @NonNull
    public final SwitchCompat switchOption3;
    @NonNull
    public final SwitchCompat switchOption1;
    @NonNull
    public final SwitchCompat switchOption4;
    @NonNull
    public final SwitchCompat switchOption2;
    @NonNull
    public final TextView labelValue3;
    @NonNull
    public final TextView labelValue1;
    @NonNull
    public final TextView labelValue4;
    @NonNull
    public final TextView labelValue2;
    /**
     * Read by the subclass's executeBindings; set through setViewModel so that the change is
     * observed and rebound.
     */
    @Bindable
    protected SignatureSelectorViewModel viewModel;

    /**
     * Parameters follow the subclass call order; the barrier and the tv...Label views are not
     * stored.
     */
    protected FragmentSelectSignatureBinding(Object _bindingComponent, View _root, int _localFieldCount, Barrier barrierLabel, SwitchCompat switchOption3, SwitchCompat switchOption1, SwitchCompat switchOption4, SwitchCompat switchOption2, TextView labelValue3, TextView tvCreateTimeLabel, TextView labelValue1, TextView tvNicknameLabel, TextView labelValue4, TextView tvNoteCountLabel, TextView labelValue2, TextView tvRegisterDurationLabel) {
        super(_bindingComponent, _root, _localFieldCount);
        this.switchOption3 = switchOption3;
        this.switchOption1 = switchOption1;
        this.switchOption4 = switchOption4;
        this.switchOption2 = switchOption2;
        this.labelValue3 = labelValue3;
        this.labelValue1 = labelValue1;
        this.labelValue4 = labelValue4;
        this.labelValue2 = labelValue2;
    }

    @NonNull
    public static FragmentSelectSignatureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return (FragmentSelectSignatureBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_select_signature, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }
    /**
     * Implementations store the model and schedule a rebind of every value it feeds.
     */
    public abstract void setViewModel(@Nullable SignatureSelectorViewModel viewModel);

}
