/*
 * Second screen of the controller-binding flow; its content depends on the "controller_type"
 * extra. For 701 it shows a single layout, and the next button opens BindOldControllerActivity3 at
 * once. For 702 and 802 it shows a four-page ViewPager2 of instruction images. Swiping is off, so
 * pages move only through the arrow images and the next button, and onPageSelected sets the arrows
 * and button label for each page. On the last page the next button opens
 * BindOldControllerActivity3 with the same type. When the "isInBindingProcess" extra is false, the
 * tip text and next button are hidden.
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

public class BindOldControllerActivity2 extends BaseActivity {
    @BindView(R.id.contactslayout_c701)
    ConstraintLayout contactsLayoutC701;
    @BindView(R.id.r802ViewPager)
    ViewPager2 r802ViewPager;
    @BindView(R.id.r802Cl)
    ConstraintLayout r802Cl;
    @BindView(R.id.bindLeftImg)
    ImageView bindLeftImg;
    @BindView(R.id.bindRightImg)
    ImageView bindRightImg;
    @BindView(R.id.tvNextBt)
    Button tvNextBt;
    /**
     * Set in build from the intent before the adapter is attached. The adapter reads it when
     * binding page 1, so it must already be set by then. The default 0 matches no case in build,
     * so both layouts keep their inflated visibility.
     */
    int controllerType;
    /**
     * Page keys 0 to 3. In the adapter's convert, each value selects the image for its page.
     */
    List<Integer> alertIntList = Arrays.asList(0, 1, 2, 3);

    private static WeakReference<BindOldControllerActivity2> mActivityRef;
    /**
     * True both by default here and when the extra is missing from the intent.
     */
    private boolean mIsInBindingProcess = true;

    @Override
    protected void build() {
        mActivityRef = new WeakReference<BindOldControllerActivity2>(this);
        setTitle("绑定患者控制设备");
        controllerType = getIntent().getIntExtra("controller_type", 0);
        mIsInBindingProcess = getIntent().getBooleanExtra("isInBindingProcess", true);
        if(!mIsInBindingProcess){
            findViewById(R.id.processTipTv).setVisibility(View.GONE);
            findViewById(R.id.tvNextBt).setVisibility(View.GONE);
        }
        r802ViewPager.setAdapter(mAdapter);
        mAdapter.setList(alertIntList);
        mAdapter.notifyDataSetChanged();
        // With swiping disabled, page changes come only from changePage and clickNext.
        r802ViewPager.setUserInputEnabled(false);
        r802ViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 hides the left arrow. Page 3 hides the right arrow and relabels the
                // button. The two middle pages show both arrows with the same label as page 0.
                switch (position){
                    case 0:
                        bindLeftImg.setVisibility(View.INVISIBLE);
                        bindRightImg.setVisibility(View.VISIBLE);
                        tvNextBt.setText("继续");
                        break;
                    case 1:
                        bindLeftImg.setVisibility(View.VISIBLE);
                        bindRightImg.setVisibility(View.VISIBLE);
                        tvNextBt.setText("继续");
                        break;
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
        // Any type other than 701, 702 or 802 changes neither layout's visibility.
        switch (controllerType) {
            case 701:
                contactsLayoutC701.setVisibility(View.VISIBLE);
                r802Cl.setVisibility(View.GONE);
                break;
            case 702:
            case 802:
                contactsLayoutC701.setVisibility(View.GONE);
                r802Cl.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Created as a field initializer when the activity is constructed, so it already exists when
     * build attaches it. Pages 0, 2 and 3 use the same images for 702 and 802, and only page 1
     * differs by type. For any other type, convert sets no image on page 1.
     */
    BaseQuickAdapter mAdapter = new BaseQuickAdapter<Integer, BaseViewHolder>(R.layout.item_full_img) {
        @Override
        protected void convert(com.chad.library.adapter.base.viewholder.BaseViewHolder holder, Integer item) {
            ImageView fullImg = holder.getView(R.id.fullImg);
            switch (item) {
                case 0:
                    fullImg.setImageDrawable(getResources().getDrawable(R.mipmap.icon_bind2_r802_1));

                    break;
                case 1:
                    switch (controllerType) {
                        case 802:
                            fullImg.setImageDrawable(getResources().getDrawable(R.mipmap.icon_bind2_r802_2));
                            break;
                        case 702:
                            fullImg.setImageDrawable(getResources().getDrawable(R.mipmap.icon_bind2_r702_2));
                            break;
                    }
                    break;
                case 2:
                    fullImg.setImageDrawable(getResources().getDrawable(R.mipmap.icon_bind2_r802_3));
                    break;
                case 3:
                    fullImg.setImageDrawable(getResources().getDrawable(R.mipmap.icon_bind2_r802_4));
                    break;
            }
        }
    };

    /**
     * Does nothing when no instance has been built or the last one has already been collected.
     */
    public static void finishActivity() {
        if (mActivityRef != null && mActivityRef.get() != null) {
            mActivityRef.get().finish();
        }
    }

    /**
     * Both arrows share this handler, and the clicked view's id picks the direction. ViewPager2
     * clamps setCurrentItem to the valid range, so stepping past either end stays on the first or
     * last page.
     */
    @OnClick({R.id.bindLeftImg, R.id.bindRightImg})
    protected void changePage(View view) {
        if (view.getId() == R.id.bindLeftImg) {
            r802ViewPager.setCurrentItem(r802ViewPager.getCurrentItem() - 1);
        } else {
            r802ViewPager.setCurrentItem(r802ViewPager.getCurrentItem() + 1);
        }
    }

    @OnClick(R.id.tvNextBt)
    protected void clickNext() {

        // Example: with type 802, a click on page 1 moves to page 2, and a click on page 3 opens
        // BindOldControllerActivity3 with "controller_type" 802. With type 701, the click opens
        // that screen directly, whatever page the pager is on. Any other type does nothing.
        switch (controllerType) {
            case 701:
                ComponentUtils.openActivity(context, BindOldControllerActivity3.class, "controller_type", controllerType);
                break;
            case 702:
            case 802:
                switch (r802ViewPager.getCurrentItem()) {
                    case 0:
                        r802ViewPager.setCurrentItem(r802ViewPager.getCurrentItem() + 1);
                        break;
                    case 1:
                        r802ViewPager.setCurrentItem(r802ViewPager.getCurrentItem() + 1);
                        break;
                    case 2:
                        r802ViewPager.setCurrentItem(r802ViewPager.getCurrentItem() + 1);
                        break;
                    case 3:
                        ComponentUtils.openActivity(context, BindOldControllerActivity3.class, "controller_type", controllerType);
                        break;
                }
                break;
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_controller_2;
    }
}
