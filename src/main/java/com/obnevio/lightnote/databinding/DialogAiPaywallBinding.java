/*
 * Holds direct references to the ten views of the AI paywall dialog layout so callers reach them
 * without lookups. A concrete subclass finds the views and hands them to the constructor, which
 * keeps each in a final field.
 */
package com.obnevio.lightnote.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.evernote.ui.widget.RoundedFrameLayout;

/**
 * The views of dialog_ai_paywall, as data binding generates its binding.
 */
public abstract class DialogAiPaywallBinding extends ViewDataBinding {
    @NonNull
    public final RoundedFrameLayout buy;
    @NonNull
    public final ImageView close;
    @NonNull
    public final TextView desc;
    @NonNull
    public final TextView detail;
    @NonNull
    public final ImageView ivActionLogo;
    @NonNull
    public final ImageView logo;
    @NonNull
    public final TextView otherBuy;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView tvActionDesc;
    @NonNull
    public final TextView tvActionTitle;

    /**
     * Passes the binding component, root and count of observed fields to ViewDataBinding, then
     * stores each view. The subclass must pass views in this exact parameter order. Six parameters
     * are TextViews, so two swapped views would still compile.
     */
    protected DialogAiPaywallBinding(Object _bindingComponent, View _root, int _localFieldCount, RoundedFrameLayout buy, ImageView close, TextView desc, TextView detail, ImageView ivActionLogo, ImageView logo, TextView otherBuy, TextView title, TextView tvActionDesc, TextView tvActionTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buy = buy;
        this.close = close;
        this.desc = desc;
        this.detail = detail;
        this.ivActionLogo = ivActionLogo;
        this.logo = logo;
        this.otherBuy = otherBuy;
        this.title = title;
        this.tvActionDesc = tvActionDesc;
        this.tvActionTitle = tvActionTitle;
    }
}
