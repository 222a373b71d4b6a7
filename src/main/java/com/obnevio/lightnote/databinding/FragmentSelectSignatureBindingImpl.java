/*
 * Binds a SignatureSelectorViewModel to four switches and four labels in the signature selection
 * layout. The model exposes eight LiveData values, and each is observed in its own local field
 * slot, 0 to 7. A change sets that slot's bit in dirtyFlags, from 0x1 to 0x80, while setting the
 * model sets 0x100 and invalidateAll sets 0x200. executeBindings takes the bits and re-reads and
 * re-registers only the values whose own bit, or the model or invalidate bit, is set. It then
 * writes only the views those values feed.
 */
package com.obnevio.lightnote.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evernote.ui.long_image.signature.SignatureSelectorViewModel;
import com.obnevio.lightnote.R;

public class FragmentSelectSignatureBindingImpl extends FragmentSelectSignatureBinding  {

    /**
     * Only views without binding expressions are looked up by ID, into slots 9 to 13; the eight
     * driven views and the root are found by their binding tags in slots 0 to 8.
     */
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(R.id.tv_nickname_label, 9);
        viewIdMap.put(R.id.tv_create_time_label, 10);
        viewIdMap.put(R.id.tv_register_duration_label, 11);
        viewIdMap.put(R.id.tv_note_count_label, 12);
        viewIdMap.put(R.id.barrier_label, 13);
    }

    /**
     * -1 sets every bit, so all masks match until the first executeBindings.
     */
    private long dirtyFlags = -1;

    public FragmentSelectSignatureBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 slots: the root, eight driven views and five plain ones.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, null, viewIdMap));
    }

    private FragmentSelectSignatureBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 8 is the number of LiveData slots observed later; the casts follow the base
        // constructor's parameter order, for example slot 6 for switchOption3.
        super(bindingComponent, root, 8
                , (Barrier) bindings[13]
                , (SwitchCompat) bindings[6]
                , (SwitchCompat) bindings[5]
                , (SwitchCompat) bindings[8]
                , (SwitchCompat) bindings[7]
                , (TextView) bindings[2]
                , (TextView) bindings[10]
                , (TextView) bindings[1]
                , (TextView) bindings[9]
                , (TextView) bindings[4]
                , (TextView) bindings[12]
                , (TextView) bindings[3]
                , (TextView) bindings[11]
        );

        ((ConstraintLayout) bindings[0]).setTag(null);

        // Clearing the tags after mapping keeps the layout's binding tags from staying on the
        // views.
        this.switchOption1.setTag(null);
        this.switchOption2.setTag(null);
        this.switchOption3.setTag(null);
        this.switchOption4.setTag(null);
        this.labelValue1.setTag(null);
        this.labelValue2.setTag(null);
        this.labelValue3.setTag(null);
        this.labelValue4.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setViewModel(@Nullable SignatureSelectorViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // 0x100 makes every section in executeBindings match, so all eight values are read
            // from the new model and the old observers are replaced.
            dirtyFlags |= 0x100L;
        }
        // 2 is the same variable id that setVariable accepts for the model.
        notifyPropertyChanged(2);
        // requestRebind defers the work, so executeBindings runs later rather than inside this
        // call.
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;

        // Any other id is reported as not set, so callers can tell the variable does not belong to
        // this layout.
        if (2 == variableId) {
            setViewModel((SignatureSelectorViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object Object, int fieldId) {
        // The slot numbers are those passed to updateLiveDataRegistration in executeBindings, so
        // each cast matches the LiveData type observed there; an unknown slot returns false and no
        // rebind follows.
        switch (localFieldId) {
            case 0 :
                // The cast holds only while slot 0 is registered with primaryEnabled in
                // executeBindings.
                return onChangeViewModelPrimaryEnabled((MutableLiveData<Boolean>) Object, fieldId);
            case 1 :
                return onChangeViewModelPrimaryVisible((MutableLiveData<Boolean>) Object, fieldId);
            case 2 :
                return onChangeViewModelStatusText((MutableLiveData<String>) Object, fieldId);
            case 3 :
                return onChangeViewModelSecondaryVisible((MutableLiveData<Boolean>) Object, fieldId);
            case 4 :
                return onChangeViewModelTimeText((MutableLiveData<String>) Object, fieldId);
            case 5 :
                return onChangeViewModelDescriptionText((MutableLiveData<String>) Object, fieldId);
            case 6 :
                return onChangeViewModelSecondaryEnabled((MutableLiveData<Boolean>) Object, fieldId);
            case 7 :
                return onChangeViewModelTitleText((MutableLiveData<String>) Object, fieldId);
        }
        return false;
    }
    // fieldId 0 means the whole observable changed
    private boolean onChangeViewModelPrimaryEnabled(MutableLiveData<Boolean> ViewModelPrimaryEnabled, int fieldId) {
        // Returning true asks the base to schedule executeBindings, where bit 0x1 refreshes only
        // switchOption1. Example: 0x1 & 0x301 is non-zero but 0x1 & 0x302 is 0, so primaryVisible
        // is not re-read.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 refreshes switchOption2 from primaryVisible.
     */
    private boolean onChangeViewModelPrimaryVisible(MutableLiveData<Boolean> ViewModelPrimaryVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 refreshes labelValue4 from the status text.
     */
    private boolean onChangeViewModelStatusText(MutableLiveData<String> ViewModelStatusText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 refreshes switchOption4 from secondaryVisible.
     */
    private boolean onChangeViewModelSecondaryVisible(MutableLiveData<Boolean> ViewModelSecondaryVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 refreshes labelValue2 from the time text.
     */
    private boolean onChangeViewModelTimeText(MutableLiveData<String> ViewModelTimeText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20 refreshes labelValue3 from the description text.
     */
    private boolean onChangeViewModelDescriptionText(MutableLiveData<String> ViewModelDescriptionText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40 refreshes switchOption3 from secondaryEnabled.
     */
    private boolean onChangeViewModelSecondaryEnabled(MutableLiveData<Boolean> ViewModelSecondaryEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x80 refreshes labelValue1 from the title text.
     */
    private boolean onChangeViewModelTitleText(MutableLiveData<String> ViewModelTitleText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x200 alone, without the model bit, still matches every 0x3xx mask, so a full
                // pass runs.
                dirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending while any change, model or invalidate bit remains.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The bits are copied and cleared under the lock, so a change arriving during binding sets
        // fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Boolean viewModelPrimaryEnabledGetValue = null;
        LiveData<String> viewModelStatusText = null;
        LiveData<Boolean> viewModelSecondaryVisible = null;
        // Reads the field once so every section sees the same model; a concurrent setViewModel
        // sets 0x100 again and another pass follows.
        SignatureSelectorViewModel viewModel = this.viewModel;
        String viewModelStatusTextGetValue = null;
        LiveData<Boolean> viewModelSecondaryEnabled = null;
        String viewModelDescriptionTextGetValue = null;
        LiveData<String> viewModelTimeText = null;
        LiveData<Boolean> viewModelPrimaryVisible = null;
        LiveData<String> viewModelDescriptionText = null;
        Boolean viewModelSecondaryVisibleGetValue1 = null;
        String viewModelTimeTextGetValue = null;
        Boolean viewModelSecondaryEnabledGetValue1 = null;
        LiveData<String> viewModelTitleText = null;
        LiveData<Boolean> viewModelPrimaryEnabled = null;
        String viewModelTitleTextGetValue = null;
        Boolean viewModelPrimaryVisibleGetValue1 = null;

        // 0x3ff covers all ten bits; with none set, no value is read.
        if ((dirtyFlags & 0x3ffL) != 0) {
                // 0x301 is the model bit 0x100, the invalidate bit 0x200 and primaryEnabled's 0x1;
                // each later section uses the same pattern with its own bit.
                if ((dirtyFlags & 0x301L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.primaryEnabled
                            viewModelPrimaryEnabled = viewModel.getPrimaryEnabled();
                        }
                        // Runs even with a null model, so passing null drops the observer an
                        // earlier model left on slot 0.
                        updateLiveDataRegistration(0, viewModelPrimaryEnabled);


                        // The value can still be null before the LiveData holds one.
                        if (viewModelPrimaryEnabled != null) {
                            // read viewModel.primaryEnabled.getValue()
                            viewModelPrimaryEnabledGetValue = viewModelPrimaryEnabled.getValue();
                        }
                }
                if ((dirtyFlags & 0x302L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.primaryVisible
                            viewModelPrimaryVisible = viewModel.getPrimaryVisible();
                        }
                        updateLiveDataRegistration(1, viewModelPrimaryVisible);


                        if (viewModelPrimaryVisible != null) {
                            // read viewModel.primaryVisible.getValue()
                            viewModelPrimaryVisibleGetValue1 = viewModelPrimaryVisible.getValue();
                        }
                }
                if ((dirtyFlags & 0x304L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.statusText
                            viewModelStatusText = viewModel.getStatusText();
                        }
                        updateLiveDataRegistration(2, viewModelStatusText);


                        if (viewModelStatusText != null) {
                            // read viewModel.statusText.getValue()
                            viewModelStatusTextGetValue = viewModelStatusText.getValue();
                        }
                }
                if ((dirtyFlags & 0x308L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.secondaryVisible
                            viewModelSecondaryVisible = viewModel.getSecondaryVisible();
                        }
                        updateLiveDataRegistration(3, viewModelSecondaryVisible);


                        if (viewModelSecondaryVisible != null) {
                            // read viewModel.secondaryVisible.getValue()
                            viewModelSecondaryVisibleGetValue1 = viewModelSecondaryVisible.getValue();
                        }
                }
                if ((dirtyFlags & 0x310L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.timeText
                            viewModelTimeText = viewModel.getTimeText();
                        }
                        updateLiveDataRegistration(4, viewModelTimeText);


                        if (viewModelTimeText != null) {
                            // read viewModel.timeText.getValue()
                            viewModelTimeTextGetValue = viewModelTimeText.getValue();
                        }
                }
                if ((dirtyFlags & 0x320L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.descriptionText
                            viewModelDescriptionText = viewModel.getDescriptionText();
                        }
                        updateLiveDataRegistration(5, viewModelDescriptionText);


                        if (viewModelDescriptionText != null) {
                            // read viewModel.descriptionText.getValue()
                            viewModelDescriptionTextGetValue = viewModelDescriptionText.getValue();
                        }
                }
                if ((dirtyFlags & 0x340L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.secondaryEnabled
                            viewModelSecondaryEnabled = viewModel.getSecondaryEnabled();
                        }
                        updateLiveDataRegistration(6, viewModelSecondaryEnabled);


                        if (viewModelSecondaryEnabled != null) {
                            // read viewModel.secondaryEnabled.getValue()
                            viewModelSecondaryEnabledGetValue1 = viewModelSecondaryEnabled.getValue();
                        }
                }
                if ((dirtyFlags & 0x380L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.titleText
                            viewModelTitleText = viewModel.getTitleText();
                        }
                        updateLiveDataRegistration(7, viewModelTitleText);


                        if (viewModelTitleText != null) {
                            // read viewModel.titleText.getValue()
                            viewModelTitleTextGetValue = viewModelTitleText.getValue();
                        }
                }
        }
        // Each view is written only under the same mask that read its value, so the null left by a
        // skipped section never reaches a view.
        if ((dirtyFlags & 0x340L) != 0) {
            // safeUnbox turns a null Boolean into false, leaving the switch unchecked when the
            // model or its value is null.
            CompoundButtonBindingAdapter.setChecked(this.switchOption3, ViewDataBinding.safeUnbox(viewModelSecondaryEnabledGetValue1));
        }
        if ((dirtyFlags & 0x301L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.switchOption1, ViewDataBinding.safeUnbox(viewModelPrimaryEnabledGetValue));
        }
        if ((dirtyFlags & 0x308L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.switchOption4, ViewDataBinding.safeUnbox(viewModelSecondaryVisibleGetValue1));
        }
        if ((dirtyFlags & 0x302L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.switchOption2, ViewDataBinding.safeUnbox(viewModelPrimaryVisibleGetValue1));
        }
        if ((dirtyFlags & 0x320L) != 0) {
            // The labels do not follow slot order: labelValue3 takes the description (0x20) and
            // labelValue1 the title (0x80).
            TextViewBindingAdapter.setText(this.labelValue3, viewModelDescriptionTextGetValue);
        }
        if ((dirtyFlags & 0x380L) != 0) {
            TextViewBindingAdapter.setText(this.labelValue1, viewModelTitleTextGetValue);
        }
        // labelValue4 takes the status text (0x4), and labelValue2 the time text (0x10).
        if ((dirtyFlags & 0x304L) != 0) {
            TextViewBindingAdapter.setText(this.labelValue4, viewModelStatusTextGetValue);
        }
        if ((dirtyFlags & 0x310L) != 0) {
            TextViewBindingAdapter.setText(this.labelValue2, viewModelTimeTextGetValue);
        }
    }
}
