/*
 * Exposes the two buttons of the library container layout and a bindable fragment reference. The
 * constructor also receives the main fragment container and the toolbar but keeps only the
 * buttons. inflate always builds the layout detached, with no parent.
 */
package com.obnevio.lightnote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnevio.library.LibraryContainerFragment;
import com.obnevio.lightnote.R;

public abstract class LibraryFragmentContainerBinding extends ViewDataBinding {

    @NonNull
    public final Button firstButton;
    @NonNull
    public final Button secondButton;

    /**
     * Set through the subclass's setFragment; getFragment returns whatever was last stored,
     * possibly null.
     */
    @Bindable
    protected LibraryContainerFragment fragment;

    protected LibraryFragmentContainerBinding(Object _bindingComponent, View _root, int _localFieldCount, Button firstButton, Button secondButton, FrameLayout mainFragmentContainer, Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.firstButton = firstButton;
        this.secondButton = secondButton;

    }

    @NonNull
    public static LibraryFragmentContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return (LibraryFragmentContainerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.library_fragment_container, null, false,
                DataBindingUtil.getDefaultComponent());
    }

    public abstract void setFragment(@Nullable LibraryContainerFragment fragment);

    @Nullable
    public LibraryContainerFragment getFragment() {
        return fragment;
    }
}
