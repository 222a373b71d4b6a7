/*
 * Binds the paywall dialog layout, which has no variables and no observed data. Views are found by
 * ID through a slot map and handed to the base binding. A single dirty bit records that a rebind
 * is pending, and running the bindings only clears it.
 */
package com.obnevio.lightnote.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evernote.ui.widget.RoundedFrameLayout;
import com.obnevio.lightnote.R;

public class DialogAiPaywallBindingImpl extends DialogAiPaywallBinding  {

    /**
     * Maps each view ID to its slot in the array that mapBindings fills; slot 0 is the root
     * layout.
     */
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(R.id.close, 1);
        viewIdMap.put(R.id.logo, 2);
        viewIdMap.put(R.id.title, 3);
        viewIdMap.put(R.id.desc, 4);
        viewIdMap.put(R.id.detail, 5);
        viewIdMap.put(R.id.buy, 6);
        viewIdMap.put(R.id.iv_action_logo, 7);
        viewIdMap.put(R.id.tv_action_title, 8);
        viewIdMap.put(R.id.tv_action_desc, 9);
        viewIdMap.put(R.id.other_buy, 10);
    }

    /**
     * Starts with every bit set, so a new binding reports pending work until its first execution.
     */
    private long dirtyFlags = -1;

    public DialogAiPaywallBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 slots: the root plus the ten mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, null, viewIdMap));
    }

    private DialogAiPaywallBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Views are passed in the base constructor's parameter order, not slot order, so slot 6
        // comes first; zero observed fields.
        super(bindingComponent, root, 0
                , (RoundedFrameLayout) bindings[6]
                , (ImageView) bindings[1]
                , (TextView) bindings[4]
                , (TextView) bindings[5]
                , (ImageView) bindings[7]
                , (ImageView) bindings[2]
                , (TextView) bindings[10]
                , (TextView) bindings[3]
                , (TextView) bindings[9]
                , (TextView) bindings[8]
        );

        ((ConstraintLayout) bindings[0]).setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // With no variables, any id is accepted and nothing is stored.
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
            // Nothing is bound, so executing only clears the pending bit.
            this.dirtyFlags = 0;
        }
    }
}
