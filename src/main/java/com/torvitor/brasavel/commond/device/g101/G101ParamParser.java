/*
 * Static helpers that turn raw G101 values into results for the app: a delay in milliseconds, a
 * battery state string and icon, a voltage, an impedance figure, and readings of an electrode
 * bitmask in which bit i pairs with bit i+4 to mark pole i+1 as plus or minus. getProbe repeats
 * the plus/minus rules that hasPlus and hasMin test, so a change to that rule must be made in all
 * three.
 */
package com.torvitor.brasavel.commond.device.g101;

import com.torvitor.brasavel.R;
import com.torvitor.brasavel.commond.FinalString;
import com.torvitor.brasavel.utils.MyAPIs;
import com.torvitor.brasavel.utils.NumberFormatUtils;

public class G101ParamParser {


    /********
     * 获取延迟时间
     *
     * @param shellAndUp 脉宽
     * @param amplitude 脉冲幅度
     * @param tog 操作模式
     */
    public static int getDelayTime(int shellAndUp, int amplitude, int tog){
        // Integer division happens before clamping to 2..6: shellAndUp 59 gives 1, raised to 2,
        // and 200 gives 9, cut to 6.
        int delayTime = (shellAndUp - 20) / 20;
        delayTime = delayTime <= 2 ? 2 : delayTime;
        delayTime = delayTime >= 6 ? 6 : delayTime;

        double temp = delayTime;
        if (tog < 1) {
            temp = delayTime * 1.5;
        }

        // Truncation comes before the amplitude step: delay 5 with tog 0 gives 7.5, cut to 7, then
        // amplitude under 20 gives 10.5, cut to 10, so 10000; results run from 2000 to 13000.
        int temp2 = (int) temp;
        if (amplitude < 20) {
            temp2 = (int) (temp2 * 1.5);
        }
        return temp2 * 1000;
    }


    /**
     * 获取剩余电量
     * @param data 剩余电量计算值
     * @return 剩余电量 (高,中,低)
     */
    public static String getRemainPower(int data){
        // The voltage is rounded with NumberFormatUtils.DECIMAL before comparing: raw 165 gives
        // 2.65 and index 0, 150 gives 2.5 and index 1, 140 gives 2.4 and index 2.
        double powerIndex = getVoltage(data);
        powerIndex = Double.parseDouble(NumberFormatUtils.DECIMAL.format(powerIndex));
        if (powerIndex >= G101ConstData.VOLTAGE_LOW_G101) {
            return FinalString.strButtState[0]; // 高
        } else if (powerIndex < G101ConstData.VOLTAGE_EOS_G101) {
            return FinalString.strButtState[2];  // 低
        } else {
            return FinalString.strButtState[1];  // 中
        }
    }





    /**
     * 返回 电压
     * @param remain 剩余电量
     * @return 电压
     */
    public static double getVoltage(int remain) {
        return (double) (remain + 100) / 100.0;
    }

    /**
     * Pole 1 accepts a mask with at least one minus and no plus; any other pole value needs at
     * least one of each.
     */
    public static boolean checkPramResult(int resource, int pole, int length){
        if (pole  == 1){
            return !hasPlus(resource, length) && hasMin(resource, length);
        }else {
            return hasPlus(resource, length) && hasMin(resource, length);
        }
    }

    /**
     * 是否有 加极
     * @param resource 数据源
     * @param length 数据源长度
     * @return 是否有 加极
     */
    static boolean hasPlus(int resource, int length){
        // Odd poles invert the even rule, so bit i set with bit i+4 clear counts as plus; a pair
        // with equal bits is neither.
        for (int i = 0; i < length; i++) {
            //偶数极
            if (i % 2 == 0){
                //加极的逻辑是 bit[i] == 0 && bit[i + 4] == 1
                if (MyAPIs.getBit(resource, i) == 0 && MyAPIs.getBit(resource, i + 4) == 1){
                    return true;
                }
            }
            else{
                if (MyAPIs.getBit(resource, i) == 1 && MyAPIs.getBit(resource, i + 4) == 0){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否有 减极
     * @param resource 数据源
     * @param length 数据源长度
     * @return 是否有 减极
     */
    static boolean hasMin(int resource, int length){
        for (int i = 0; i < length; i++) {
            //偶数极
            if (i % 2 == 0){
                //减极的逻辑是 bit[i] == 1 && bit[i + 4] == 0
                if (MyAPIs.getBit(resource, i) == 1 && MyAPIs.getBit(resource, i + 4) == 0){
                    return true;
                }
            }
            else{
                // For odd poles, minus is bit i clear with bit i+4 set, the even plus pattern.
                if (MyAPIs.getBit(resource, i ) == 0 && MyAPIs.getBit(resource, i + 4) == 1){
                    return true;
                }
            }
        }
        return false;
    }



    /**
     * 获取 极
     * @param resource 数据源
     * @param length 数据源长度
     * @return 极性描述, 编号 0 - 7 映射到 1 - 8
     */
    public static String getProbe(int resource, int length){
        // With bits 4 and 5 set, bits 0 to 3 clear and length 4, pole 1 reads plus and pole 2
        // minus, giving "1+2-"; no matching pair gives an empty string.
        StringBuilder results = new StringBuilder();
        for (int i = 0; i < length; i++) {
            //偶数极
            if (i % 2 == 0){
                if (MyAPIs.getBit(resource, i) == 0 && MyAPIs.getBit(resource, i + 4) == 1){
                    results.append(i+1);    //加极
                    results.append("+");
                }
                else if (MyAPIs.getBit(resource, i) == 1 && MyAPIs.getBit(resource, i + 4) == 0){
                    results.append(i+1);   //减极
                    results.append("-");
                }
            }
            else{
                if (MyAPIs.getBit(resource, i) == 1 && MyAPIs.getBit(resource, i + 4) == 0){
                    results.append(i+1);   //加极
                    results.append("+");
                }
                else if (MyAPIs.getBit(resource, i) == 0 && MyAPIs.getBit(resource, i + 4) == 1){
                    results.append(i+1);   //减极
                    results.append("-");
                }
            }

        }
        return results.toString();
    }

    public static int getBatteryResId(String state){
        int batteryResId = R.mipmap.icon_battery_over95;
        // Only "LOW" and "EOS" change the icon; any other string keeps the over-95 icon, and a
        // null state throws NullPointerException from the string switch.
        switch (state) {
            case "LOW": {
                batteryResId = R.mipmap.icon_battery_over0;
                break;
            }
            case "EOS": {
                batteryResId = R.mipmap.icon_battery_0;
                break;
            }
        }
        return batteryResId;
    }


    public static String getCan(int data){
        if (data == 1) {
            return "C+";
        } else {
            return "";
        }
    }

    /******
     * 获取阻抗结果
     * @param impKValue 阻抗 K 值
     * @param i 设定幅度
     * @return 阻抗结果
     */
    public static int getElecResult(int impKValue, int i){
        // Worked case: impKValue 4095 gives imp 1.236, setting i 40 gives 2.0 - 1.236 = 0.764, and
        // 0.764 / (1.236 / 20) truncates to 12.
        double imp = impKValue * 1.236 / 4095;

        /*** 输出阻抗 **/
        int outImp = 20;

        double voltage = (float) (i * 0.05 - imp);

        // A near-zero imp, such as from impKValue 0, returns 100000 before the division below
        // would divide by zero.
        if (imp < 1e-6) {
            return 100000;
        }

        // A setting too small to exceed imp yields 0 instead of a negative result.
        if (voltage < 1e-6) {
            voltage = 0;
        }

        return (int) (voltage / (imp / outImp));

    }
}
