/*
 * Builds the binding for the library container layout. A static table gives each view id its slot,
 * and mapBindings fills a five-slot array from the root. The private constructor hands those slots
 * to the parent's fields. A dirty-flag word tracks pending work: invalidateAll sets it and
 * requests a rebind. executeBindings only clears it and touches no view, since nothing in the
 * layout reads the fragment.
 */
package com.obnevio.lightnote.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnevio.library.LibraryContainerFragment;
import com.obnevio.lightnote.R;

/**
 * The binding of library_fragment_container, as data binding generates it: it holds the fragment
 * variable, which no expression of the layout reads.
 */
public class LibraryFragmentContainerBindingImpl extends LibraryFragmentContainerBinding {

    /**
     * Slots start at 1 because slot 0 holds the root LinearLayout. That is why mapBindings sizes
     * its array at 5, covering slots 0 through 4.
     */
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(R.id.toolbar, 1);
        viewIdMap.put(R.id.library_container_my_library, 2);
        viewIdMap.put(R.id.library_container_suggest_library, 3);
        viewIdMap.put(R.id.library_fragment_container, 4);
    }

    /**
     * Starts at -1 so every bit reads as dirty until invalidateAll, called from the constructor,
     * narrows it to 0x2.
     */
    private long dirtyFlags = -1;

    public LibraryFragmentContainerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, viewIdMap));
    }

    private LibraryFragmentContainerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (Button) bindings[2]
                , (Button) bindings[3]
                , (FrameLayout) bindings[4]
                , (Toolbar) bindings[1]
        );
        ((LinearLayout) bindings[0]).setTag(null);
        // Tags the root view so DataBindingUtil can find this binding from it later. The root's
        // own tag is cleared just before this.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Variable 1 is "container", this layout's fragment.
        if (variableId == 1) {
            // An object that is neither null nor a LibraryContainerFragment throws
            // ClassCastException here instead of returning false.
            setFragment((LibraryContainerFragment) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setFragment(@Nullable LibraryContainerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning, not OR-ing, drops any other bits, including those left from the -1 start.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flags is the whole rebind, so hasPendingBindings turns false once a
            // rebind has run.
            dirtyFlags = 0;
        }
    }
}
