/*
 * Background style choice passed to the parameter row and title holders.
 */
package com.torvitor.gardaza.view.PulserParam;

/**
 * 背景颜色样式
 */
public enum ColorStyle {
    blue,
    green,
    yellow
}
