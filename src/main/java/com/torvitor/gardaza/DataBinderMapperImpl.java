package com.torvitor.gardaza;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torvitor.gardaza.databinding.FragmentAddToShoppingCartBindingImpl;
import com.torvitor.gardaza.databinding.FragmentMedicineDetailBindingImpl;
import com.torvitor.gardaza.databinding.FragmentMedicineListBindingImpl;
import com.torvitor.gardaza.databinding.FragmentMedicineListSearchBindingImpl;
import com.torvitor.gardaza.databinding.FragmentShoppingCartBindingImpl;
import com.torvitor.gardaza.databinding.IncludeToolbarBindingImpl;
import com.torvitor.gardaza.databinding.ItemBuyMedicineBindingImpl;
import com.torvitor.gardaza.databinding.ItemShoppingCartBindingImpl;
import com.torvitor.gardaza.databinding.ViewPlusMinusBindingImpl;
import com.torvitor.gardaza.databinding.ViewSearchbarBindingImpl;

/**
 * Makes the binding of a data-binding layout from its inflated root, whose tag is
 * "layout/<layout name>_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final String[] BR_NAMES = {"_all", "item", "sharedViewModel"};

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        if (layoutId == R.layout.fragment_add_to_shopping_cart && "layout/fragment_add_to_shopping_cart_0".equals(tag)) {
            return new FragmentAddToShoppingCartBindingImpl(component, view);
        }
        if (layoutId == R.layout.fragment_medicine_detail && "layout/fragment_medicine_detail_0".equals(tag)) {
            return new FragmentMedicineDetailBindingImpl(component, view);
        }
        if (layoutId == R.layout.fragment_medicine_list && "layout/fragment_medicine_list_0".equals(tag)) {
            return new FragmentMedicineListBindingImpl(component, view);
        }
        if (layoutId == R.layout.view_plus_minus && "layout/view_plus_minus_0".equals(tag)) {
            return new ViewPlusMinusBindingImpl(component, view);
        }
        if (layoutId == R.layout.view_searchbar && "layout/view_searchbar_0".equals(tag)) {
            return new ViewSearchbarBindingImpl(component, view);
        }
        if (layoutId == R.layout.fragment_medicine_list_search && "layout/fragment_medicine_list_search_0".equals(tag)) {
            return new FragmentMedicineListSearchBindingImpl(component, view);
        }
        if (layoutId == R.layout.fragment_shopping_cart && "layout/fragment_shopping_cart_0".equals(tag)) {
            return new FragmentShoppingCartBindingImpl(component, view);
        }
        if (layoutId == R.layout.include_toolbar && "layout/include_toolbar_0".equals(tag)) {
            return new IncludeToolbarBindingImpl(component, view);
        }
        if (layoutId == R.layout.item_buy_medicine && "layout/item_buy_medicine_0".equals(tag)) {
            return new ItemBuyMedicineBindingImpl(component, view);
        }
        if (layoutId == R.layout.item_shopping_cart && "layout/item_shopping_cart_0".equals(tag)) {
            return new ItemShoppingCartBindingImpl(component, view);
        }
        return null;
    }

    /**
     * No layout of the app has a merge root.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/fragment_add_to_shopping_cart_0":
                return R.layout.fragment_add_to_shopping_cart;
            case "layout/fragment_medicine_detail_0":
                return R.layout.fragment_medicine_detail;
            case "layout/fragment_medicine_list_0":
                return R.layout.fragment_medicine_list;
            case "layout/view_plus_minus_0":
                return R.layout.view_plus_minus;
            case "layout/view_searchbar_0":
                return R.layout.view_searchbar;
            case "layout/fragment_medicine_list_search_0":
                return R.layout.fragment_medicine_list_search;
            case "layout/fragment_shopping_cart_0":
                return R.layout.fragment_shopping_cart;
            case "layout/include_toolbar_0":
                return R.layout.include_toolbar;
            case "layout/item_buy_medicine_0":
                return R.layout.item_buy_medicine;
            case "layout/item_shopping_cart_0":
                return R.layout.item_shopping_cart;
            default:
                return 0;
        }
    }

    @Override
    public String convertBrIdToString(int id) {
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }
}
