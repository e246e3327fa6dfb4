/*
 * Declares one callback, cancelUpdate, taking no arguments and returning nothing.
 */
package com.torvitor.gardaza.view.dialog;

public interface ICancelUpdate {
    void cancelUpdate();
}
