/*
 * Declares the bound views of the QR-code selection fragment layout for callers, and the Impl
 * subclass fills them. The constructor takes seven views but keeps five as fields, dropping the
 * two card views. inflate builds the binding from the layout with the default binding component.
 */
package com.obnevio.lightnote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnevio.lightnote.R;

public abstract class FragmentSelectQrcodeBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout flSelectedQrcodeSelected;
    @NonNull
    public final FrameLayout flUnselectQrcodeSelected;
    @NonNull
    public final ImageView ivQrcode;
    @NonNull
    public final LinearLayout llSelectedQrcode;
    @NonNull
    public final LinearLayout llUnselectQrcode;

    /**
     * Only the frame, image and linear layout views are kept; the card views are accepted to match
     * the subclass call.
     */
    protected FragmentSelectQrcodeBinding(Object _bindingComponent, View _root, int _localFieldCount, CardView cardSelectedQrcode, CardView cardUnselectQrcode, FrameLayout flSelectedQrcodeSelected, FrameLayout flUnselectQrcodeSelected, ImageView ivQrcode, LinearLayout llSelectedQrcode, LinearLayout llUnselectQrcode) {
        super(_bindingComponent, _root, _localFieldCount);
        this.flSelectedQrcodeSelected = flSelectedQrcodeSelected;
        this.flUnselectQrcodeSelected = flUnselectQrcodeSelected;
        this.ivQrcode = ivQrcode;
        this.llSelectedQrcode = llSelectedQrcode;
        this.llUnselectQrcode = llUnselectQrcode;
    }

    @NonNull
    public static FragmentSelectQrcodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return (FragmentSelectQrcodeBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_select_qrcode, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }
}
