package com.torvitor.gardaza.utils;

import android.app.Application;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torvitor.base_common.utils.SystemTools;
import com.torvitor.gardaza.view.recycleView.decoration.SpacesItemDecoration;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 鸡肋工具类 - 已弃用
 */
@Deprecated
public class ChickenRibsUtils {
    /**
     * 最后一项
     * <p>
     * list=null 返回null
     * list=[] 返回null
     * list=[x] 返回x
     * list=[x, y] 返回y
     * list=[x, y, z] 返回z
     *
     * @param <T>
     * @return
     */
    public static <T> T getLast(List<T> list) {
        if (list == null) {
            return null;
        }
        if (list.isEmpty()) {
            return null;
        }

        return list.get(list.size() - 1);
    }

    /**
     * 获取年龄
     *
     * @param birthday 出生年月日
     * @return
     */
    public static int getAge(Date birthday) {
        if (birthday == null) {
            // A null birthday gives age 0.
            return 0;
        }
        Calendar birDate = Calendar.getInstance();
        birDate.setTime(birthday);

        Calendar nowDate = Calendar.getInstance();
        // The two year fields are subtracted, minus one if this year's birthday has not yet come.
        int age = nowDate.get(Calendar.YEAR) - birDate.get(Calendar.YEAR);
        if (nowDate.get(Calendar.MONTH) < birDate.get(Calendar.MONTH)
                || (nowDate.get(Calendar.MONTH) == birDate.get(Calendar.MONTH)
                && nowDate.get(Calendar.DAY_OF_MONTH) < birDate.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }

        return age;
    }
    public static  boolean isListEmpty(List list) {
        if (list == null ||  list.size() == 0) {
            return true;
        }
        return false;
    }

    public static String toString(List<String> list, String join) {
        String result="";
        for ( String s : list) {
            result += (join + s);
        }
        // Each element is prefixed with join, and the leading join is then cut off. For example,
        // ["a","b"] with "," becomes ",a,b" and then "a,b". An empty list gives "".
        return result.isEmpty() ? result : result.substring(join.length());
    }

    public static int getCharLength(List<String> list)
    {
        int charNum = 0;
        for ( String s : list) {

            // Counts UTF-16 chars, summed over all elements.
            charNum=charNum+s.length();
        }

        return charNum;
    }

    public static int longTel(String tel){
        return tel.length();
    }

    public static  int getNextPageNum(List list) {
        int  pageNum = list.size() / 10 + 1;

        if (list.size() % 10 > 0){
            pageNum++;
        }
        return  pageNum;
    }


    public static int getColor(int res) {
        // The application context is used, so an Activity context is not needed.
        return ContextCompat.getColor(SystemTools.getApplication(), res);
    }

    public static Drawable getDrawable(int res) {
        return ContextCompat.getDrawable(SystemTools.getApplication(), res);
    }

    public static RecyclerView.ItemDecoration getOrderItemSpaceDecoration() {
        Application context = SystemTools.getApplication();
        // Both arguments are 15 dp converted to px.
        return new SpacesItemDecoration(
                UiUtils.dip2px(context, 15), UiUtils.dip2px(context, 15));
    }

    public static RecyclerView.ItemDecoration getOrderItemDividerDecoration () {
        Application context = SystemTools.getApplication();
        return new SpacesItemDecoration(
                0, UiUtils.dip2px(context, 1));
    }

    public static boolean isDebug() {
        // Constant false.
        return false;
    }

    /**
     * 是否是需要评分的订单状态
     * 已取消(204)及已关闭(210)的订单状态，不需要评分
     * @param status
     * @return true:需要评分
     */
    public static boolean isHasScore(int status) {
        // Any status other than 204 or 210 counts as needing a score.
        if (status == 204||
                status == 210){
            return false;
        }else {
            return true;
        }
    }
}
