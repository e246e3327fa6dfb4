/*
 * Fills a medicine detail screen from a medicine item and a shared cart view model, and keeps two
 * cart counters on screen in step with the view model's ObservableInt values. The constructor maps
 * the inflated view tree into an indexed array, hands the views to the base class and marks
 * everything dirty. Setters and observable callbacks then OR bits into mDirtyFlags and request a
 * rebind. executeBindings takes a snapshot of those bits under the instance lock, recomputes and
 * writes only the views whose masks match, and ends each pass by running the included toolbar's
 * own bindings.
 */
package com.torvitor.gardaza.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FragmentMedicineDetailBindingImpl extends FragmentMedicineDetailBinding {

    /**
     * Describes the included toolbar: inside the root layout (index 0) the include occupies
     * binding slot 9, and 28 is the total size of the bindings array.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 10 to 27 for views reached only by id, with no expression of their
     * own; slots 1 to 8 hold the eight views whose tags are cleared in the constructor.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(28);
        sIncludes.setIncludes(0, 
            new String[] {"include_toolbar"},
            new int[] {9},
            new int[] {com.torvitor.gardaza.R.layout.include_toolbar});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.torvitor.gardaza.R.id.medicineCl, 10);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.ll_prescription, 11);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.priceTv, 12);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.descriptionTv, 13);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.instructionLl, 14);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.addCartImg, 15);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.plusMinusView, 16);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.gapView1, 17);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.storeLl, 18);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.stockTv, 19);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.bottomRl, 20);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.addedMedicineRl, 21);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.tv1, 22);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.tv2, 23);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.tv3, 24);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.tv4, 25);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.emptyTv, 26);
        sViewsWithIds.put(com.torvitor.gardaza.R.id.goShoppingCartTv, 27);
    }
    /**
     * Root ConstraintLayout from slot 0; the constructor clears its binding tag.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentMedicineDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root once and puts each tagged, id-listed or included view into
        // its slot, so the private constructor can cast by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private FragmentMedicineDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observable slots this binding watches: 0 for the total count, 1
        // for the toolbar and 2 for the type count, matching onFieldChange. Each cast relies on
        // the layout putting a view of that type in that slot, so moving a view in the layout
        // breaks the cast at inflation.
        super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[15]
            , (android.widget.RelativeLayout) bindings[21]
            , (android.widget.RelativeLayout) bindings[20]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[26]
            , (android.view.View) bindings[17]
            , (android.widget.TextView) bindings[27]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (com.torvitor.gardaza.view.PlusMinusView) bindings[16]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[19]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.TextView) bindings[6]
            , (com.torvitor.gardaza.databinding.IncludeToolbarBinding) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[7]
            );
        // The layout tags only served mapBindings, so each is cleared to leave the view's tag
        // empty.
        this.companyTv.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.medicineImg.setTag(null);
        this.nameTv.setTag(null);
        this.prescriptionTv.setTag(null);
        this.specificationTv.setTag(null);
        this.storeTv.setTag(null);
        // Links the included toolbar binding to this one so that a rebind requested by the toolbar
        // is routed through this binding.
        setContainedBinding(this.toolbar);
        this.totalNumTv.setTag(null);
        this.typeNumTv.setTag(null);
        // Stores this binding as the root view's tag so it can be found again from the view.
        setRootTag(root);
        // The first pass therefore runs with bit 0x20, which writes every view, including the
        // fixed prescription background.
        invalidateAll();
    }

    /**
     * Replaces the flags instead of ORing them, because 0x20 alone is enough: each mask tested in
     * executeBindings contains it, except 0x80, which is set during the pass itself.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        // The toolbar is invalidated separately because its views are bound by its own binding and
        // not by these flags.
        toolbar.invalidateAll();
        requestRebind();
    }

    /**
     * Bindings are pending if any local bit is set or if the included toolbar has pending work of
     * its own.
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
     * Variable id 1 takes the medicine item and id 2 the shared view model. Any other id is
     * ignored and returns false. A non-null value of the wrong type under a known id throws
     * ClassCastException at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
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

    /**
     * The field is stored before the bit is set, so the next executeBindings reads the new item.
     * notifyPropertyChanged(1) informs property listeners and requestRebind schedules the pass. A
     * null item is allowed and gives null text in the company, name, specification and store
     * views.
     */
    public void setItem(@Nullable com.torvitor.gardaza.component.buymedicine.data.model.MedicineBean Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    /**
     * Bit 0x10 is part of both the 0x31 and 0x34 masks, so a new view model makes the next pass
     * re-read both counters and move both listeners to the new model's observables.
     */
    public void setSharedViewModel(@Nullable com.torvitor.gardaza.component.buymedicine.vm.ShoppingCartViewModel SharedViewModel) {
        this.mSharedViewModel = SharedViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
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
     * Dispatches callbacks from registered observables by slot. fieldId 0 means the whole object
     * changed, which is how an ObservableInt reports a new value. Returning true asks for a
     * rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSharedViewModelMedicineTotalNum((androidx.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onChangeToolbar((com.torvitor.gardaza.databinding.IncludeToolbarBinding) object, fieldId);
            case 2 :
                return onChangeSharedViewModelMedicineTypeNum((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    /**
     * Slot 0: a new total count sets bit 0x1, which only the 0x31 mask matches, so only totalNumTv
     * is rewritten on the next pass.
     */
    private boolean onChangeSharedViewModelMedicineTotalNum(androidx.databinding.ObservableInt SharedViewModelMedicineTotalNum, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 1 sets bit 0x2, which no mask in executeBindings tests; the toolbar's views are
     * refreshed by executeBindingsOn(toolbar) at the end of every pass.
     */
    private boolean onChangeToolbar(com.torvitor.gardaza.databinding.IncludeToolbarBinding Toolbar, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 2: a new type count sets bit 0x4, which only the 0x34 mask matches, so only typeNumTv
     * is rewritten.
     */
    private boolean onChangeSharedViewModelMedicineTypeNum(androidx.databinding.ObservableInt SharedViewModelMedicineTypeNum, int fieldId) {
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
        // Taking a snapshot and clearing under the lock means a bit set by a setter or callback
        // while this pass runs stays in the field and starts another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The item and view model are read once into locals so every view in this pass sees the
        // same pair, even if a setter runs during the pass.
        com.torvitor.gardaza.component.buymedicine.data.model.MedicineBean item = mItem;
        java.util.List<java.lang.String> itemImgUrl = null;
        java.lang.String itemGenericName = null;
        java.lang.String itemStoreName = null;
        java.lang.String sharedViewModelMedicineTypeNumInt = null;
        java.lang.String itemName = null;
        java.lang.String sharedViewModelMedicineTotalNumInt = null;
        int itemImgUrlSize = 0;
        java.lang.String itemManufacturer = null;
        java.lang.String drugSpecification = null;
        java.lang.String itemImgUrlItemPlaceHolder = null;
        boolean itemPlaceHolder = false;
        java.lang.String itemImgUrlGet0 = null;
        java.lang.String itemDrugName = null;
        com.torvitor.gardaza.component.buymedicine.vm.ShoppingCartViewModel sharedViewModel = mSharedViewModel;
        androidx.databinding.ObservableInt sharedViewModelMedicineTypeNum1 = null;
        androidx.databinding.ObservableInt sharedViewModelMedicineTotalNum1 = null;

        // 0x28 is the item bit or the full-invalidation bit, and it gates everything derived from
        // the item. For example, name Aspirin with generic name Acetylsalicylic acid shows as
        // [Aspirin]Acetylsalicylic acid; a null part becomes an empty string inside that pattern,
        // and a null item gives null.
        if ((dirtyFlags & 0x28L) != 0) {



                // With a null item every derived string stays null, the image list stays null and
                // its size stays 0.
                if (item != null) {
                    // read item.manufacturer
                    itemManufacturer = item.getManufacturer();
                    // read item.img_url
                    itemImgUrl = item.getImg_url();
                    // read item.drug_specification
                    drugSpecification = item.getDrug_specification();
                    // read item.generic_name
                    itemGenericName = item.getGeneric_name();
                    // read item.name
                    itemName = item.getName();
                    // read item.store_name
                    itemStoreName = item.getStore_name();
                }


                // A null image list counts as size 0, the same as an empty list.
                if (itemImgUrl != null) {
                    // read item.img_url.size()
                    itemImgUrlSize = itemImgUrl.size();
                }


                // read (item.img_url.size()) > (0)
                itemPlaceHolder = (itemImgUrlSize) > (0);
            // The result of size > 0 is stored in the local copy as bit 0x80 (true) or 0x40
            // (false). A list ["a.png"] gives size 1, bit 0x80 and the URL a.png; an empty or null
            // list gives bit 0x40 and a null URL.
            if((dirtyFlags & 0x28L) != 0) {
                    if(itemPlaceHolder) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
            }


                // read ((("[") + (itemName)) + ("]")) + (itemGenericName)
                itemDrugName = item != null ? (((("[") + (itemName != null ? itemName : "")) + ("]")) + (itemGenericName != null ? itemGenericName : "")) : null;
        }
        // 0x35 covers both counters, the view model and full invalidation. The inner masks split
        // it, so a change to one counter leaves the other view untouched.
        if ((dirtyFlags & 0x35L) != 0) {


            if ((dirtyFlags & 0x31L) != 0) {
                    if (sharedViewModel != null) {
                        // read sharedViewModel.medicineTotalNum
                        sharedViewModelMedicineTotalNum1 = sharedViewModel.getMedicineTotalNum();
                    }
                    // Registering on every matching pass points slot 0 at the ObservableInt of the
                    // current view model. With no view model the observable is null, the listener
                    // is dropped and the text falls back to "0"; a total of 3 gives "3".
                    updateRegistration(0, sharedViewModelMedicineTotalNum1);

                    // read ("") + (sharedViewModel.medicineTotalNum.int)
                    sharedViewModelMedicineTotalNumInt = ("") + (sharedViewModelMedicineTotalNum1 != null ? sharedViewModelMedicineTotalNum1.get() : 0);
                }


            if ((dirtyFlags & 0x34L) != 0) {
                    if (sharedViewModel != null) {
                        // read sharedViewModel.medicineTypeNum
                        sharedViewModelMedicineTypeNum1 = sharedViewModel.getMedicineTypeNum();
                    }
                    // Same as slot 0, for the type count: slot 2 follows the current model's
                    // observable, and the text is "0" when there is none.
                    updateRegistration(2, sharedViewModelMedicineTypeNum1);

                    // read ("") + (sharedViewModel.medicineTypeNum.int)
                    sharedViewModelMedicineTypeNumInt = ("") + (sharedViewModelMedicineTypeNum1 != null ? sharedViewModelMedicineTypeNum1.get() : 0);
                }
        }
        // Element 0 is read only under bit 0x80, which is set only when size > 0, so the get never
        // runs on an empty list.
        if ((dirtyFlags & 0x80L) != 0) {
                if (itemImgUrl != null) {
                    // read item.img_url[0]
                    itemImgUrlGet0 = itemImgUrl.get(0);
                }
        }
        // batch finished
        if ((dirtyFlags & 0x28L) != 0) {
                // read itemPlaceHolder ? item.img_url[0] : null
                itemImgUrlItemPlaceHolder = itemPlaceHolder ? itemImgUrlGet0 : null;
        }

        // Writes the item-derived views; loadImage receives the first URL, or null when the list
        // is empty or missing.
        if ((dirtyFlags & 0x28L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.companyTv, itemManufacturer);
            com.torvitor.gardaza.base.adapter.CommonBindingAdapterKt.loadImage(this.medicineImg, itemImgUrlItemPlaceHolder, 0);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameTv, itemDrugName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.specificationTv, drugSpecification);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.storeTv, itemStoreName);
        }
        // The prescription background depends on no variable, so it is set only under the
        // full-invalidation bit 0x20, which invalidateAll sets.
        if ((dirtyFlags & 0x20L) != 0) {
            tech.linjiang.android.drawable.Drawables.setViewBackground(this.prescriptionTv, 0, 0xfff0f5ff, 0, 0f, 0f, 0f, 4f, 0f, 0f, 0f, 0f, null, null, null, 0, 0, null, null, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0, null, 0, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, null, null, null, 0, 0, null, null, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0, null, 0, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, null, null, null, 0, 0, null, null, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0, null, 0, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, null, null, null, 0, 0, null, null, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0, null, 0, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, null, null, null, 0, 0, null, null, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0, null, 0, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, null, null, null, 0, 0, null, null, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0, null, 0, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, null, null, null, 0, 0, null, null, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, null, null, null, null, null, null, null);
        }
        // Each counter text is written only when its own bit, the view model bit or the full bit
        // is set.
        if ((dirtyFlags & 0x31L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.totalNumTv, sharedViewModelMedicineTotalNumInt);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.typeNumTv, sharedViewModelMedicineTypeNumInt);
        }
        // Runs the toolbar binding on every pass; the toolbar decides from its own state what to
        // rewrite.
        androidx.databinding.ViewDataBinding.executeBindingsOn(toolbar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): sharedViewModel.medicineTotalNum
        flag 1 (0x2L): toolbar
        flag 2 (0x4L): sharedViewModel.medicineTypeNum
        flag 3 (0x8L): item
        flag 4 (0x10L): sharedViewModel
        flag 5 (0x20L): null
        flag 6 (0x40L): item.img_url.size() > 0 is false
        flag 7 (0x80L): item.img_url.size() > 0 is true
    flag mapping end*/
}
