/*
 * Four first-level status codes, 101 to 104, held as annotation constants.
 */
package com.torvitor.gardaza.component.afterSale.model;

public @interface FirstStatusCode{
    int WAIT_CHECK=101;
    int ON_GOING=102;
    int HAVE_STOP=103;
    int COMPLETE=104;
}
