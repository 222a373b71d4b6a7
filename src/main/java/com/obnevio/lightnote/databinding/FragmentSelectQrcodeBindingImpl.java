/*
 * Implements the QR-code selection binding with no variables or observed data. Seven views are
 * located by ID into slots 1 to 7, with the root at slot 0, and passed to the base constructor. A
 * single dirty bit marks that a rebind is pending until executeBindings clears it.
 */
package com.obnevio.lightnote.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnevio.lightnote.R;

public class FragmentSelectQrcodeBindingImpl extends FragmentSelectQrcodeBinding  {

    /**
     * Key is a view ID, value is the slot it fills in the mapBindings array.
     */
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(R.id.ll_selected_qrcode, 1);
        viewIdMap.put(R.id.card_selected_qrcode, 2);
        viewIdMap.put(R.id.iv_qrcode, 3);
        viewIdMap.put(R.id.fl_selected_qrcode_selected, 4);
        viewIdMap.put(R.id.ll_unselect_qrcode, 5);
        viewIdMap.put(R.id.card_unselect_qrcode, 6);
        viewIdMap.put(R.id.fl_unselect_qrcode_selected, 7);
    }

    /**
     * All bits are set at creation, so pending work is reported until the first execution.
     */
    private long dirtyFlags = -1;

    public FragmentSelectQrcodeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: the root plus the seven mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, viewIdMap));
    }

    private FragmentSelectQrcodeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order follows the base constructor's parameters; for example, slot 2, the selected
        // card, comes first.
        super(bindingComponent, root, 0
                , (CardView) bindings[2]
                , (CardView) bindings[6]
                , (FrameLayout) bindings[4]
                , (FrameLayout) bindings[7]
                , (ImageView) bindings[3]
                , (LinearLayout) bindings[1]
                , (LinearLayout) bindings[5]
        );

        ((ConstraintLayout) bindings[0]).setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables exist, so every id is accepted with no effect.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object Object, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only the flag is cleared; there is nothing to write to the views.
            this.dirtyFlags = 0;
        }
    }
}
