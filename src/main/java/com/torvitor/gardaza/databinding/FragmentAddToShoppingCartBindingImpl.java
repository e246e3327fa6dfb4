/*
 * Concrete binding for fragment_add_to_shopping_cart. It maps the inflated tree into a 16-slot
 * array, hands the slots to the parent constructor, and tracks changed inputs in a bit mask.
 * Setters and change callbacks set bits under the object lock and ask for a rebind.
 * executeBindings later swaps the mask to zero, pushes the item into the included medicine row,
 * and then flushes both included bindings.
 */
package com.torvitor.gardaza.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class FragmentAddToShoppingCartBindingImpl extends FragmentAddToShoppingCartBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Sixteen slots in all: 0 is the root ConstraintLayout, 1 and 2 hold the included toolbar
        // and medicine row bindings, and 3 to 15 hold the views found by id below; the constructor
        // casts each slot to its field.
        sIncludes = new ViewDataBinding.IncludedLayouts(16);
        sIncludes.setIncludes(0, 
            new String[] {"include_toolbar", "item_buy_medicine"},
            new int[] {1, 2},
            new int[] {com.torvitor.gardaza.R.layout.include_toolbar,
                com.torvitor.gardaza.R.layout.item_buy_medicine});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.torvitor.gardaza.R.id.gapView, 3);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.tv_med_info, 4);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.onceDoseRl, 5);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.tv_1, 6);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.descriptionTv1, 7);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.onceDoseTv, 8);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.arrowImg1, 9);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.frequencyRl, 10);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.tv_2, 11);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.descriptionTv2, 12);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.frequencyTv, 13);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.arrowImg2, 14);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.addBt, 15);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentAddToShoppingCartBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and fills a 16-entry array using the two tables
        // above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private FragmentAddToShoppingCartBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed local fields, which are the two included bindings,
        // numbered 0 and 1 in onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.Button) bindings[15]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[12]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.TextView) bindings[13]
            , (android.view.View) bindings[3]
            , (com.torvitor.gardaza.databinding.ItemBuyMedicineBinding) bindings[2]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (com.torvitor.gardaza.databinding.IncludeToolbarBinding) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the marker tag the root carried for mapping; setRootTag then records this binding
        // on the root so that a later bind() can find it.
        this.mboundView0.setTag(null);
        // Makes this binding the container of the included one, so the included binding's pending
        // work runs inside this binding's executeBindings pass.
        setContainedBinding(this.medicineCl);
        setContainedBinding(this.toolbar);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, since 0x10 alone forces a full pass; for example, 0x10
                // & 0x14 is 0x10, so executeBindings pushes the item even while it is still null.
                mDirtyFlags = 0x10L;
        }
        toolbar.invalidateAll();
        medicineCl.invalidateAll();
        requestRebind();
    }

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
        if (medicineCl.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids follow the BR constants: 1 is item and 2 is sharedViewModel; any other id returns
        // false, meaning this layout has no such variable.
        if (1 == variableId) {
            setItem((com.torvitor.gardaza.component.buymedicine.data.model.MedicineBean) variable);
        }
        else if (2 == variableId) {
            setSharedViewModel((com.torvitor.gardaza.component.buymedicine.vm.ShoppingCartViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable com.torvitor.gardaza.component.buymedicine.data.model.MedicineBean Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // Reports BR id 1 to property listeners, then schedules a pass that will see dirty bit
        // 0x4.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setSharedViewModel(@Nullable com.torvitor.gardaza.component.buymedicine.vm.ShoppingCartViewModel SharedViewModel) {
        // Only stores the reference: no dirty bit is set and no rebind is requested, since
        // executeBindings reads only mItem.
        this.mSharedViewModel = SharedViewModel;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        toolbar.setLifecycleOwner(lifecycleOwner);
        medicineCl.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Ids 0 and 1 are the included toolbar and medicine row; returning true tells the base
        // class this binding needs a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeToolbar((com.torvitor.gardaza.databinding.IncludeToolbarBinding) object, fieldId);
            case 1 :
                return onChangeMedicineCl((com.torvitor.gardaza.databinding.ItemBuyMedicineBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeToolbar(com.torvitor.gardaza.databinding.IncludeToolbarBinding Toolbar, int fieldId) {
        switch (fieldId) {
            // Only a whole-binding change (BR._all) is recorded; a change to any single property
            // of the included binding returns false here.
            case com.torvitor.gardaza.BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeMedicineCl(com.torvitor.gardaza.databinding.ItemBuyMedicineBinding MedicineCl, int fieldId) {
        switch (fieldId) {
            case com.torvitor.gardaza.BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and then clearing under the lock means a setter that runs during the pass
            // sets fresh bits for the next pass instead of having them wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.torvitor.gardaza.component.buymedicine.data.model.MedicineBean item = mItem;
        // 0x14 combines the item bit 0x4 and the full-invalidate bit 0x10; for example, a
        // toolbar-only change leaves 0x1, and 0x1 & 0x14 is 0, so the row is not reset.
        if ((dirtyFlags & 0x14L) != 0) {
            this.medicineCl.setItem(item);
        }
        // The children run after setItem, so the medicine row binds the new item in this same
        // pass.
        executeBindingsOn(toolbar);
        executeBindingsOn(medicineCl);
    }
    // dirty bits: 0x1 toolbar, 0x2 medicineCl, 0x4 item, 0x10 invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
