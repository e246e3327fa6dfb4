/*
 * Defines fourteen after-sale state codes, 101 to 114, and six SparseArray tables that map each
 * code to display text. Fields of an annotation type are implicitly public static final, so each
 * table is one shared instance filled once by a double-brace initialiser. Every table puts all
 * fourteen codes, so get on any of them returns a string, possibly empty, while any other key
 * returns null.
 */
package com.torvitor.gardaza.component.afterSale.model;

import android.util.SparseArray;

public @interface AfterSaleStateNameCode {


        /**
         * The constants are declared out of numeric order, but every table below puts them in
         * ascending order from SUBMIT_APPLY (101) to RETURN_MORTGAGE_MONEY (114).
         */
        int APPLY_PASS=103;
        int APPLY_REFUSE=102;
        int HAD_GET_BACKUP_PRODUCT_PATIENT=106;
        int HAD_GET_BACKUP_PRODUCT_PINS=113;//已收到患者寄回的备品
        int HAD_GET_PROBLEM_PRODUCT=108;
        int HAD_GET_REPAIR_PRODUCT=111;
        int HAD_PAY_MORTGAGE_MONEY=104;
        int HAD_PAY_REPAIR_MONEY=109;
        int HAD_SEND_BACKUP_PRODUCT_PATIENT=112;
        int HAD_SEND_BACKUP_PRODUCT_PINS=105;
        int HAD_SEND_PROBLEM_PRODUCT=107;
        int HAD_SEND_REPAIR_PRODUCT=110;
        int RETURN_MORTGAGE_MONEY=114;
        int SUBMIT_APPLY=101;

    /**
     * Neighbouring codes share a title, so the fourteen codes collapse onto eight distinct titles.
     * For example, 101 and 102 share the first title, and 104, 105 and 106 share another.
     */
    SparseArray<String> StepView_title=new SparseArray<String>()

    {{
        put(SUBMIT_APPLY,"提交申请");
        put(APPLY_REFUSE,"提交申请");
        put(APPLY_PASS,"支付押金");

        put(HAD_PAY_MORTGAGE_MONEY,"收备品");
        put(HAD_SEND_BACKUP_PRODUCT_PINS,"收备品");
        put(HAD_GET_BACKUP_PRODUCT_PATIENT,"收备品");


        put(HAD_SEND_PROBLEM_PRODUCT,"寄问题产品");
        put(HAD_GET_PROBLEM_PRODUCT,"寄问题产品");
        put(HAD_PAY_REPAIR_MONEY,"支付维修费");

        put(HAD_SEND_REPAIR_PRODUCT,"收维修产品");
        put(HAD_GET_REPAIR_PRODUCT,"收维修产品");

        put(HAD_SEND_BACKUP_PRODUCT_PATIENT,"寄备品");
        put(HAD_GET_BACKUP_PRODUCT_PINS,"寄备品");
        put(RETURN_MORTGAGE_MONEY,"押金退回");

    }};

    /**
     * All fourteen labels here are distinct and non-empty, and RETURN_MORTGAGE_MONEY gets the
     * completion label that the other three tables give to an earlier code.
     */
    SparseArray<String> list_record_title_101=new SparseArray<String>(){{
        put(SUBMIT_APPLY,"待审核");
        put(APPLY_REFUSE,"审核未通过");
        put(APPLY_PASS,"待支付押金");

        put(HAD_PAY_MORTGAGE_MONEY,"备品待发货");
        put(HAD_SEND_BACKUP_PRODUCT_PINS,"备品待收货");
        put(HAD_GET_BACKUP_PRODUCT_PATIENT,"问题产品待邮寄");


        put(HAD_SEND_PROBLEM_PRODUCT,"问题产品待收货");
        put(HAD_GET_PROBLEM_PRODUCT,"待支付维修费");
        put(HAD_PAY_REPAIR_MONEY,"维修产品待邮寄");

        put(HAD_SEND_REPAIR_PRODUCT,"维修产品待收货");
        put(HAD_GET_REPAIR_PRODUCT,"返还备品待邮寄");

        put(HAD_SEND_BACKUP_PRODUCT_PATIENT,"返还备品待收货");
        put(HAD_GET_BACKUP_PRODUCT_PINS,"待押金退回");
        put(RETURN_MORTGAGE_MONEY,"已完成");

    }};

    /**
     * This table matches table 101 with three changes. APPLY_PASS reuses the label of
     * HAD_PAY_MORTGAGE_MONEY, HAD_GET_BACKUP_PRODUCT_PINS carries the completion label, and
     * RETURN_MORTGAGE_MONEY is empty.
     */
    SparseArray<String> list_record_title_102=new SparseArray<String>(){{
        put(SUBMIT_APPLY,"待审核");
        put(APPLY_REFUSE,"审核未通过");
        put(APPLY_PASS,"备品待发货");

        put(HAD_PAY_MORTGAGE_MONEY,"备品待发货");
        put(HAD_SEND_BACKUP_PRODUCT_PINS,"备品待收货");
        put(HAD_GET_BACKUP_PRODUCT_PATIENT,"问题产品待邮寄");


        put(HAD_SEND_PROBLEM_PRODUCT,"问题产品待收货");
        put(HAD_GET_PROBLEM_PRODUCT,"待支付维修费");
        put(HAD_PAY_REPAIR_MONEY,"维修产品待邮寄");

        put(HAD_SEND_REPAIR_PRODUCT,"维修产品待收货");
        put(HAD_GET_REPAIR_PRODUCT,"返还备品待邮寄");

        put(HAD_SEND_BACKUP_PRODUCT_PATIENT,"返还备品待收货");
        put(HAD_GET_BACKUP_PRODUCT_PINS,"已完成");
        put(RETURN_MORTGAGE_MONEY,"");

    }};
    /**
     * Codes 104–106 and 112–114 are empty. APPLY_PASS reuses table 101's label for
     * HAD_GET_BACKUP_PRODUCT_PATIENT, and HAD_GET_REPAIR_PRODUCT carries the completion label.
     */
    SparseArray<String> list_record_title_103=new SparseArray<String>(){{
        put(SUBMIT_APPLY,"待审核");
        put(APPLY_REFUSE,"审核未通过");
        put(APPLY_PASS,"问题产品待邮寄");

        put(HAD_PAY_MORTGAGE_MONEY,"");
        put(HAD_SEND_BACKUP_PRODUCT_PINS,"");
        put(HAD_GET_BACKUP_PRODUCT_PATIENT,"");


        put(HAD_SEND_PROBLEM_PRODUCT,"问题产品待收货");
        put(HAD_GET_PROBLEM_PRODUCT,"待支付维修费");
        put(HAD_PAY_REPAIR_MONEY,"维修产品待邮寄");

        put(HAD_SEND_REPAIR_PRODUCT,"维修产品待收货");
        put(HAD_GET_REPAIR_PRODUCT,"已完成");

        put(HAD_SEND_BACKUP_PRODUCT_PATIENT,"");
        put(HAD_GET_BACKUP_PRODUCT_PINS,"");
        put(RETURN_MORTGAGE_MONEY,"");

    }};

    /**
     * Codes 104–108 and 112–114 are empty. APPLY_PASS reuses table 101's label for
     * HAD_GET_PROBLEM_PRODUCT.
     */
    SparseArray<String> list_record_title_104=new SparseArray<String>(){{
        put(SUBMIT_APPLY,"待审核");
        put(APPLY_REFUSE,"审核未通过");
        put(APPLY_PASS,"待支付维修费");

        put(HAD_PAY_MORTGAGE_MONEY,"");
        put(HAD_SEND_BACKUP_PRODUCT_PINS,"");
        put(HAD_GET_BACKUP_PRODUCT_PATIENT,"");


        put(HAD_SEND_PROBLEM_PRODUCT,"");
        put(HAD_GET_PROBLEM_PRODUCT,"");
        put(HAD_PAY_REPAIR_MONEY,"维修产品待邮寄");

        put(HAD_SEND_REPAIR_PRODUCT,"维修产品待收货");
        put(HAD_GET_REPAIR_PRODUCT,"已完成");

        put(HAD_SEND_BACKUP_PRODUCT_PATIENT,"");
        put(HAD_GET_BACKUP_PRODUCT_PINS,"");
        put(RETURN_MORTGAGE_MONEY,"");

    }};

    /**
     * Codes 105, 108, 110 and 113 map to empty strings, so a caller that skips blank entries must
     * test for empty text, not null.
     */
    SparseArray<String> after_sale_record=new SparseArray<String>(){{
        put(SUBMIT_APPLY,"已提交申请");
        put(APPLY_REFUSE,"审核未通过");
        put(APPLY_PASS,"审核已通过");

        put(HAD_PAY_MORTGAGE_MONEY,"押金已支付");
        put(HAD_SEND_BACKUP_PRODUCT_PINS,"");
        put(HAD_GET_BACKUP_PRODUCT_PATIENT,"备品已收到");


        put(HAD_SEND_PROBLEM_PRODUCT,"问题产品已邮寄");
        put(HAD_GET_PROBLEM_PRODUCT,"");
        put(HAD_PAY_REPAIR_MONEY,"维修费已支付");

        put(HAD_SEND_REPAIR_PRODUCT,"");
        put(HAD_GET_REPAIR_PRODUCT,"维修产品已收到");

        put(HAD_SEND_BACKUP_PRODUCT_PATIENT,"备品已寄回");
        put(HAD_GET_BACKUP_PRODUCT_PINS,"");
        put(RETURN_MORTGAGE_MONEY,"押金已退回");

    }};
}
