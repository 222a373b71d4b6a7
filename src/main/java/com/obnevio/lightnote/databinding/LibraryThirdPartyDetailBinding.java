/*
 * Exposes the eight views of the third-party material detail layout as final fields, filled once
 * by the constructor from the subclass's view lookup. The static inflate builds the layout through
 * ViewDataBinding and casts the result to this type.
 */
package com.obnevio.lightnote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.lightnote.R;

/**
 * The views of library_third_party_detail, as data binding generates its binding.
 */
public abstract class LibraryThirdPartyDetailBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivMaterial;
    @NonNull
    public final TextView saveToLibrary;
    @NonNull
    public final TextView saveToNote;
    @NonNull
    public final TextView tvComplete;
    @NonNull
    public final TextView tvMaterialTitle;
    @NonNull
    public final TextView tvProtocol;
    @NonNull
    public final TextView tvSize;
    @NonNull
    public final TextView tvSpec;

    /**
     * Parameters follow the fields' alphabetical order, not the layout's order, so the subclass
     * must pick its slots to match. Seven of them are TextViews, so a misordered pair would still
     * compile.
     */
    protected LibraryThirdPartyDetailBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivMaterial, TextView saveToLibrary, TextView saveToNote, TextView tvComplete, TextView tvMaterialTitle, TextView tvProtocol, TextView tvSize, TextView tvSpec) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivMaterial = ivMaterial;
        this.saveToLibrary = saveToLibrary;
        this.saveToNote = saveToNote;
        this.tvComplete = tvComplete;
        this.tvMaterialTitle = tvMaterialTitle;
        this.tvProtocol = tvProtocol;
        this.tvSize = tvSize;
        this.tvSpec = tvSpec;
    }

    @NonNull
    public static LibraryThirdPartyDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Uses DataBindingUtil's default binding component, since no other is passed. The new view
        // is added to parent only when attachToParent is true.
        return (LibraryThirdPartyDetailBinding) ViewDataBinding.inflateInternal(inflater, R.layout.library_third_party_detail, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }
}
