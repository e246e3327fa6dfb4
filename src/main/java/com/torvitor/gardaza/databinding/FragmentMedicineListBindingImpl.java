/*
 * Binds the medicine list screen to the shared cart view model: the model's type count and total
 * count are written into two text views and kept current through ObservableInt listeners. The
 * constructor maps the view tree, clears the layout tags, links the included toolbar and sets the
 * full-invalidation bit. setSharedViewModel and observable callbacks OR further bits into
 * mDirtyFlags. executeBindings takes and clears those bits under the lock, rewrites only the
 * counters whose masks match and then runs the toolbar's bindings.
 */
package com.torvitor.gardaza.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FragmentMedicineListBindingImpl extends FragmentMedicineListBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The bindings array has 19 slots, and the toolbar include in the root layout occupies
        // slot 3.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(19);
        sIncludes.setIncludes(0, 
            new String[] {"include_toolbar"},
            new int[] {3},
            new int[] {com.torvitor.gardaza.R.layout.include_toolbar});
        // Maps ids to slots 4 to 18 for views reached only by id; slot 1 holds typeNumTv and slot
        // 2 holds totalNumTv, the two views bound by expression.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.torvitor.gardaza.R.id.searchBar, 4);
        // This id comes from a different resource class than the other ids in this map.
        sViewsWithIds.put(com.netease.nim.uikit.R.id.mView, 5);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.explainTv, 6);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.clCsUnusedDes, 7);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.tv_prescription, 8);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.refreshLayout, 9);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.recyclerView, 10);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.bottomRl, 11);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.addedMedicineRl, 12);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.tv1, 13);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.tv2, 14);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.tv3, 15);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.tv4, 16);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.emptyTv, 17);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.goShoppingCartTv, 18);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentMedicineListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private FragmentMedicineListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three observable slots: 0 for the toolbar, 1 for the type count and 2 for the total
        // count. The order differs from the detail binding, so slot numbers are not
        // interchangeable between the two.
        super(bindingComponent, root, 3
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.RelativeLayout) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[18]
            , (android.view.View) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[10]
            , (com.scwang.smartrefresh.layout.SmartRefreshLayout) bindings[9]
            , (com.torvitor.gardaza.view.searchbar.SearchBar) bindings[4]
            , (com.torvitor.gardaza.databinding.IncludeToolbarBinding) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Links the toolbar binding to this one so a rebind it requests is routed here.
        setContainedBinding(this.toolbar);
        this.totalNumTv.setTag(null);
        this.typeNumTv.setTag(null);
        setRootTag(root);
        // The first pass runs with bit 0x10 and writes both counters.
        invalidateAll();
    }

    /**
     * Bit 0x10 is part of every mask executeBindings tests (0x1e, 0x1a, 0x1c), so setting it alone
     * rewrites both counters.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        toolbar.invalidateAll();
        requestRebind();
    }

    /**
     * Bindings are pending if any local bit is set or the toolbar has pending work.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Only id 2, the view model, is accepted. Id 1, which the detail binding uses for its item,
     * returns false here.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setSharedViewModel((com.torvitor.gardaza.component.buymedicine.vm.ShoppingCartViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x8 is in both counter masks, so a new model makes the next pass re-read both counters
     * and move both listeners. A null model shows "0" in both views.
     */
    public void setSharedViewModel(@Nullable com.torvitor.gardaza.component.buymedicine.vm.ShoppingCartViewModel SharedViewModel) {
        this.mSharedViewModel = SharedViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.toolbar.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Dispatches callbacks from registered observables by slot; fieldId 0 is the whole-object
     * change that an ObservableInt reports.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeToolbar((com.torvitor.gardaza.databinding.IncludeToolbarBinding) object, fieldId);
            case 1 :
                return onChangeSharedViewModelMedicineTypeNum((androidx.databinding.ObservableInt) object, fieldId);
            case 2 :
                return onChangeSharedViewModelMedicineTotalNum((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    /**
     * Slot 0 sets bit 0x1, which no mask tests; the toolbar is refreshed through executeBindingsOn
     * at the end of each pass.
     */
    private boolean onChangeToolbar(com.torvitor.gardaza.databinding.IncludeToolbarBinding Toolbar, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 1 sets bit 0x2, matched only by 0x1a, so only typeNumTv is rewritten.
     */
    private boolean onChangeSharedViewModelMedicineTypeNum(androidx.databinding.ObservableInt SharedViewModelMedicineTypeNum, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * For example, a total going from 4 to 5 arrives here as slot 2 and sets bit 0x4. The 0x1c
     * mask matches but 0x1a does not, so only totalNumTv changes, to "5".
     */
    private boolean onChangeSharedViewModelMedicineTotalNum(androidx.databinding.ObservableInt SharedViewModelMedicineTotalNum, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot is taken and cleared under the lock, so bits set during this pass stay in
        // the field for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.torvitor.gardaza.component.buymedicine.vm.ShoppingCartViewModel sharedViewModel = mSharedViewModel;
        java.lang.String sharedViewModelMedicineTypeNumInt = null;
        androidx.databinding.ObservableInt sharedViewModelMedicineTypeNum1 = null;
        androidx.databinding.ObservableInt sharedViewModelMedicineTotalNum1 = null;
        java.lang.String sharedViewModelMedicineTotalNumInt = null;

        if ((dirtyFlags & 0x1eL) != 0) {


            if ((dirtyFlags & 0x1aL) != 0) {
                    if (sharedViewModel != null) {
                        // read sharedViewModel.medicineTypeNum
                        sharedViewModelMedicineTypeNum1 = sharedViewModel.getMedicineTypeNum();
                    }
                    // Re-registering makes slot 1 follow the current model's ObservableInt; a null
                    // model drops the listener and shows "0".
                    updateRegistration(1, sharedViewModelMedicineTypeNum1);

                    // read ("") + (sharedViewModel.medicineTypeNum.int)
                    sharedViewModelMedicineTypeNumInt = ("") + (sharedViewModelMedicineTypeNum1 != null ? sharedViewModelMedicineTypeNum1.get() : 0);
                }


            if ((dirtyFlags & 0x1cL) != 0) {
                    if (sharedViewModel != null) {
                        // read sharedViewModel.medicineTotalNum
                        sharedViewModelMedicineTotalNum1 = sharedViewModel.getMedicineTotalNum();
                    }
                    // Slot 2 follows the total count in the same way, with "0" as the fallback.
                    updateRegistration(2, sharedViewModelMedicineTotalNum1);

                    // read ("") + (sharedViewModel.medicineTotalNum.int)
                    sharedViewModelMedicineTotalNumInt = ("") + (sharedViewModelMedicineTotalNum1 != null ? sharedViewModelMedicineTotalNum1.get() : 0);
                }
        }
        // batch finished
        if ((dirtyFlags & 0x1cL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.totalNumTv, sharedViewModelMedicineTotalNumInt);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.typeNumTv, sharedViewModelMedicineTypeNumInt);
        }
        // Runs the toolbar binding on every pass; the toolbar decides from its own state what to
        // rewrite.
        androidx.databinding.ViewDataBinding.executeBindingsOn(toolbar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): toolbar
        flag 1 (0x2L): sharedViewModel.medicineTypeNum
        flag 2 (0x4L): sharedViewModel.medicineTotalNum
        flag 3 (0x8L): sharedViewModel
        flag 4 (0x10L): null
    flag mapping end*/
}
