package com.torvitor.gardaza.component.afterSale.model

/**
 * Posted when an after-sale order changed; the detail screen reloads on it.
 */
class AfterSaleEvent
