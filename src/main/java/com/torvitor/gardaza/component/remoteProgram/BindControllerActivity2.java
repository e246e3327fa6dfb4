/*
 * Second step of binding: shows binding instructions for the controller type passed as
 * controller_type. Type 701 shows a single static layout. Types 702 and 802 show a four-page
 * ViewPager2 that moves only through the left and right arrows or the next button, and the page
 * callback sets arrow visibility and button text for each page. On the last page, or at once for
 * 701, next opens BindControllerActivity3 with the same type. A static weak reference, as in step
 * one, lets later steps close this screen via finishActivity.
 */
package com.torvitor.gardaza.component.remoteProgram;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.utils.ComponentUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * 功能描述：功能描述：绑定-控制器-2
 */
public class BindControllerActivity2 extends BaseActivity {
    /**
     * Weak reference to the latest instance, set in build and used by finishActivity.
     */
    private static WeakReference<BindControllerActivity2> mActivityRef = null;
    @BindView(R.id.contactslayout_c701)
    ConstraintLayout contactsLayoutC701;
    @BindView(R.id.r802Cl)
    ConstraintLayout r802Cl;
    @BindView(R.id.r802ViewPager)
    ViewPager2 r802ViewPager;
    @BindView(R.id.img_bind_right)
    ImageView bindRightImg;
    @BindView(R.id.img_bind_left)
    ImageView bindLeftImg;
    @BindView(R.id.tv_next)
    Button tvNextBt;

    /**
     * Set from the intent in build; 0 when the extra is missing, which matches no case below, so
     * neither layout's visibility is changed.
     */
    int controllerType;

    /**
     * False hides the top tip and the next button, leaving only the arrows for moving between
     * pages.
     */
    private boolean mIsInBindingProcess = true;

    /**
     * Page indices; the adapter turns each one into an instruction image.
     */
    List<Integer> alertIntList = Arrays.asList(0,1,2,3);
    BaseQuickAdapter mAdapter = new BaseQuickAdapter<Integer, BaseViewHolder>(R.layout.item_full_img) {
        @Override
        protected void convert(BaseViewHolder holder, Integer item) {
            ImageView imageView = holder.getView(R.id.fullImg);
            // Pages 0, 2 and 3 use the 802 images for both types; only page 1 differs, and for any
            // other type page 1 gets no image set.
            switch (item){
                case 0:
                    imageView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_bind2_r802_1));
                    break;
                case 1:
                    switch (controllerType){
                        case 702:
                            imageView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_bind2_r702_2));
                            break;
                        case 802:
                            imageView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_bind2_r802_2));
                            break;
                    }
                    break;
                case 2:
                    imageView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_bind2_r802_3));
                    break;
                case 3:
                    imageView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_bind2_r802_4));
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_controller_2;
    }

    @Override
    protected void build() {
        mActivityRef = new WeakReference<>(this);

        setTitle("绑定患者控制设备");
        // Must be read before the pager lays out its pages, because convert reads controllerType
        // for page 1.
        controllerType = getIntent().getIntExtra("controller_type", 0);

        mIsInBindingProcess = getIntent().getBooleanExtra("isInBindingProcess", true);
        if (!mIsInBindingProcess) {
            findViewById(R.id.tv_bind_top_tip).setVisibility(View.GONE);
            findViewById(R.id.tv_next).setVisibility(View.GONE);
        }

        r802ViewPager.setAdapter(mAdapter);
        mAdapter.setList(alertIntList);
        mAdapter.notifyDataSetChanged();

        // Swiping is off, so the page changes only through changePage and clickNext.
        r802ViewPager.setUserInputEnabled(false);

        r802ViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // For example, page 3 hides the right arrow and labels the button 下一步, while pages
                // 0 to 2 show 继续.
                switch (position){
                    case 0:
                        bindLeftImg.setVisibility(View.INVISIBLE);
                        bindRightImg.setVisibility(View.VISIBLE);
                        tvNextBt.setText("继续");
                        break;
                    case 1:
                    case 2:
                        bindLeftImg.setVisibility(View.VISIBLE);
                        bindRightImg.setVisibility(View.VISIBLE);
                        tvNextBt.setText("继续");
                        break;
                    case 3:
                        bindLeftImg.setVisibility(View.VISIBLE);
                        bindRightImg.setVisibility(View.INVISIBLE);
                        tvNextBt.setText("下一步");
                        break;
                }
                super.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        // Type 701 uses its own layout and hides r802Cl; types 802 and 702 do the reverse.
        switch (controllerType) {
            case 701:
                contactsLayoutC701.setVisibility(View.VISIBLE);
                r802Cl.setVisibility(View.GONE);
                break;
            case 802:
            case 702:
                contactsLayoutC701.setVisibility(View.GONE);
                r802Cl.setVisibility(View.VISIBLE);
                break;
        }
    }

    public static void finishActivity() {
        if (mActivityRef != null && mActivityRef.get() != null) {
            mActivityRef.get().finish();
        }
    }

    @OnClick({R.id.img_bind_left, R.id.img_bind_right})
    protected void changePage(View view) {
        switch (view.getId()) {
            case R.id.img_bind_left:
                // ViewPager2 clamps setCurrentItem into 0 to 3, so stepping past either end stays
                // on the end page, and the arrow at that end is hidden anyway.
                r802ViewPager.setCurrentItem(r802ViewPager.getCurrentItem()-1);
                break;

            case R.id.img_bind_right:
                r802ViewPager.setCurrentItem(r802ViewPager.getCurrentItem()+1);
                break;
        }
    }

    @OnClick(R.id.tv_next)
    protected void clickNext() {
        // 701 goes straight to step three. For 702 and 802, each tap advances one page until page
        // 3: from page 0, three taps reach the last page, and the fourth tap opens step three.
        switch (controllerType) {
            case 701:
                ComponentUtils.openActivity(context, BindControllerActivity3.class,
                        "controller_type", controllerType);
                break;
            case 702:
            case 802:
                switch (r802ViewPager.getCurrentItem()){
                    case 3:
                        ComponentUtils.openActivity(context, BindControllerActivity3.class,
                                "controller_type", controllerType);
                        break;
                    case 0:
                    case 1:
                    case 2:
                        r802ViewPager.setCurrentItem(r802ViewPager.getCurrentItem() + 1);
                        break;
                }
                break;
        }
    }
}
