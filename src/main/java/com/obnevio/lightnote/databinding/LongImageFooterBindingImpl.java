/*
 * Builds the long-image footer binding. A static table maps thirteen view ids to slots 1 to 13,
 * and mapBindings fills a 14-slot array with the root in slot 0. The constructor casts those slots
 * into the parent's fields. The view model comes in through setVariable or its setter but is only
 * stored, since executeBindings clears the dirty flag without writing to any view.
 */
package com.obnevio.lightnote.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.evernote.ui.long_image.signature.SignatureSelectorViewModel;
import com.obnevio.lightnote.R;

/**
 * The binding of long_image_footer, as data binding generates it; its layout binds no expressions.
 */
public class LongImageFooterBindingImpl extends LongImageFooterBinding {

    /**
     * The size 14 passed to mapBindings is the highest slot, 13, plus the root's slot 0.
     */
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(R.id.card_qrcode, 1);
        viewIdMap.put(R.id.iv_qrcode, 2);
        viewIdMap.put(R.id.tv_scan_tip, 3);
        viewIdMap.put(R.id.tv_qr_code_ever_note, 4);
        viewIdMap.put(R.id.iv_logo, 5);
        viewIdMap.put(R.id.iv_ever_note_small, 6);
        viewIdMap.put(R.id.tv_ever_note, 7);
        viewIdMap.put(R.id.tv_claim, 8);
        viewIdMap.put(R.id.tv_nickname, 9);
        viewIdMap.put(R.id.tv_create_time, 10);
        viewIdMap.put(R.id.tv_register_duration, 11);
        viewIdMap.put(R.id.iv_dot, 12);
        viewIdMap.put(R.id.tv_note_count, 13);
    }

    /**
     * All bits are set at first; the constructor's invalidateAll call narrows this to 0x1 before
     * any rebind.
     */
    private long dirtyFlags = -1;

    public LongImageFooterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, null, viewIdMap));
    }

    private LongImageFooterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order differs from the table's order. For example, ivDot is second among the
        // parent's parameters but comes from slot 12.
        super(bindingComponent, root, 0
                , (CardView) bindings[1]
                , (ImageView) bindings[12]
                , (ImageView) bindings[6]
                , (ImageView) bindings[5]
                , (ImageView) bindings[2]
                , (TextView) bindings[8]
                , (TextView) bindings[10]
                , (TextView) bindings[7]
                , (TextView) bindings[9]
                , (TextView) bindings[13]
                , (TextView) bindings[4]
                , (TextView) bindings[11]
                , (TextView) bindings[3]
        );
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // Requests the first rebind. Because executeBindings only clears flags, the views keep
        // whatever the inflated layout gave them.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Variable 2 is "viewModel".
        if (variableId == 2) {
            // An object of another type throws ClassCastException here instead of the method
            // returning false.
            setSignatureViewModel((SignatureSelectorViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setSignatureViewModel(@Nullable SignatureSelectorViewModel signatureViewModel) {
        // No dirty bit is set and no rebind is requested, so a new view model changes no view.
        this.signatureViewModel = signatureViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
