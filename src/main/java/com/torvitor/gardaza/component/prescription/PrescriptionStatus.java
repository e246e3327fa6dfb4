/*
 * Integer codes for a prescription's state, grouped under @IntDef so lint can flag an int
 * annotated with PrescriptionStatus that is not one of these eight values.
 */
package com.torvitor.gardaza.component.prescription;

import androidx.annotation.IntDef;

@IntDef({
        PrescriptionStatus.TO_SEND,
        PrescriptionStatus.UNDER_REVIEWING,
        PrescriptionStatus.UNDER_REVIEW_PRESCRIPTION,
        PrescriptionStatus.REVIEWED,
        PrescriptionStatus.WILL_SEND_DRUG,
        PrescriptionStatus.SEND_DRUG,
        PrescriptionStatus.INVALID,
        PrescriptionStatus.NOT_PASSED,
})
public @interface PrescriptionStatus{
    // The values run consecutively from 100 to 107, and the detail screen compares against
    // REVIEWED and INVALID.
    int TO_SEND = 100;
    int UNDER_REVIEWING = 101;
    int UNDER_REVIEW_PRESCRIPTION = 102;

    int REVIEWED = 103;

    int WILL_SEND_DRUG = 104;
    int SEND_DRUG = 105;
    int INVALID = 106;

    int  NOT_PASSED = 107;
}
