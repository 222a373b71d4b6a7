/*
 * Builds the third-party detail binding. A static table maps each view id to a slot, and
 * mapBindings collects nine views, the root plus eight, starting from the root view. The
 * constructor then passes those slots to the parent in its parameter order. The layout has no
 * variables, so setVariable refuses every id and a rebind only clears the dirty flag.
 */
package com.obnevio.lightnote.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.obnevio.lightnote.R;

/**
 * The binding of library_third_party_detail, as data binding generates it; its layout binds no expressions.
 */
public class LibraryThirdPartyDetailBindingImpl extends LibraryThirdPartyDetailBinding {

    /**
     * Slot 0 is the root, which is why mapBindings is asked for 9 slots to cover ids mapped to 1
     * through 8.
     */
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(R.id.iv_material, 1);
        viewIdMap.put(R.id.tv_material_title, 2);
        viewIdMap.put(R.id.tv_spec, 3);
        viewIdMap.put(R.id.tv_size, 4);
        viewIdMap.put(R.id.tv_protocol, 5);
        viewIdMap.put(R.id.save_to_library, 6);
        viewIdMap.put(R.id.save_to_note, 7);
        viewIdMap.put(R.id.tv_complete, 8);
    }

    private long dirtyFlags = -1;

    public LibraryThirdPartyDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, viewIdMap));
    }

    private LibraryThirdPartyDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are chosen to match the parent's alphabetical parameters. For example,
        // saveToLibrary is the second parameter but sits in slot 6.
        super(bindingComponent, root, 0
                , (ImageView) bindings[1]
                , (TextView) bindings[6]
                , (TextView) bindings[7]
                , (TextView) bindings[8]
                , (TextView) bindings[2]
                , (TextView) bindings[5]
                , (TextView) bindings[4]
                , (TextView) bindings[3]
        );
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every id, telling the caller the variable does not belong to this
        // layout.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 0x1 exists here, as there are no variables to track.
            dirtyFlags = 0x1L;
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
            dirtyFlags = 0;
        }
    }
}
