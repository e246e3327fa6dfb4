/*
 * Four after-sale type codes, 101 to 104, held as annotation constants.
 */
package com.torvitor.gardaza.component.afterSale.model;

public @interface AfterSaleTypeCode{
    int BACKUP1_MONEY1=101;
    int BACKUP1_MONEY0=102;
    int BACKUP0_MONEY0=103;
    int BUY_PART=104;
}
