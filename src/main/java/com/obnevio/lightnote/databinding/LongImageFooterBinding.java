/*
 * Exposes thirteen views of the long-image footer as final fields, along with a bindable signature
 * view model. The subclass stores that model through its setter, and the getter returns it. The
 * constructor keeps each view in parameter order. The static inflate builds the layout and casts
 * the result to this type.
 */
package com.obnevio.lightnote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.evernote.ui.long_image.signature.SignatureSelectorViewModel;
import com.obnevio.lightnote.R;

/**
 * The views of long_image_footer, as data binding generates its binding.
 */
public abstract class LongImageFooterBinding extends ViewDataBinding {
    @NonNull
    public final CardView cardQrcode;
    @NonNull
    public final ImageView ivDot;
    @NonNull
    public final ImageView ivEverNoteSmall;
    @NonNull
    public final ImageView ivLogo;
    @NonNull
    public final ImageView ivQrcode;
    @NonNull
    public final TextView tvClaim;
    @NonNull
    public final TextView tvCreateTime;
    @NonNull
    public final TextView tvEverNote;
    @NonNull
    public final TextView tvNickname;
    @NonNull
    public final TextView tvNoteCount;
    @NonNull
    public final TextView tvQrCodeEverNote;
    @NonNull
    public final TextView tvRegisterDuration;
    @NonNull
    public final TextView tvScanTip;

    /**
     * Marked bindable so layout expressions can read it. It stays null until the setter runs, and
     * the getter returns whatever was last set, null included.
     */
    @Bindable
    protected SignatureSelectorViewModel signatureViewModel;

    /**
     * The count of locally observed fields comes from the subclass. The thirteen views follow the
     * fields' alphabetical order, so the subclass must choose its slots to match. A wrong order
     * among the eight TextViews would still compile.
     */
    protected LongImageFooterBinding(Object _bindingComponent, View _root, int _localFieldCount, CardView cardQrcode, ImageView ivDot, ImageView ivEverNoteSmall, ImageView ivLogo, ImageView ivQrcode, TextView tvClaim, TextView tvCreateTime, TextView tvEverNote, TextView tvNickname, TextView tvNoteCount, TextView tvQrCodeEverNote, TextView tvRegisterDuration, TextView tvScanTip) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardQrcode = cardQrcode;
        this.ivDot = ivDot;
        this.ivEverNoteSmall = ivEverNoteSmall;
        this.ivLogo = ivLogo;
        this.ivQrcode = ivQrcode;
        this.tvClaim = tvClaim;
        this.tvCreateTime = tvCreateTime;
        this.tvEverNote = tvEverNote;
        this.tvNickname = tvNickname;
        this.tvNoteCount = tvNoteCount;
        this.tvQrCodeEverNote = tvQrCodeEverNote;
        this.tvRegisterDuration = tvRegisterDuration;
        this.tvScanTip = tvScanTip;
    }

    /**
     * Left abstract so the subclass implements the storing. The subclass's setVariable also routes
     * through this setter, and null is accepted.
     */
    public abstract void setSignatureViewModel(@Nullable SignatureSelectorViewModel signatureViewModel);

    @Nullable
    public SignatureSelectorViewModel getSignatureViewModel() {
        return signatureViewModel;
    }

    @NonNull
    public static LongImageFooterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Uses DataBindingUtil's default binding component. The view is attached to parent only
        // when attachToParent is true.
        return (LongImageFooterBinding) ViewDataBinding.inflateInternal(inflater, R.layout.long_image_footer, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }
}
