package com.torvitor.base_common.utils;

/**
 * Result text and severity degree of a self-diagnosis questionnaire. Degrees 1-4 are severity
 * levels, 5 shows the score without a level, 0 shows no score. No module here has severity
 * bands, so every scored result gets degree 5.
 */
public class DiagnosisDescriptionUtils {

    public static int getDegree(int module, float score) {
        return 5;
    }

    public static String getPatientText(int module, float score) {
        return "感谢您的认真作答，评估结果会上传给您的医生，作为长期跟踪随访您的病情变化的参考，您也可以咨询您的医生来了解评估结果的意义。";
    }
}
