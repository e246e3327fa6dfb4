package com.torvitor.gardaza;

/**
 * The ids of the data-binding variables, in name order after _all (which stands for every
 * property), as the binding classes use them.
 */
public class BR {
    public static final int _all = 0;
    public static final int item = 1;
    public static final int sharedViewModel = 2;
}
