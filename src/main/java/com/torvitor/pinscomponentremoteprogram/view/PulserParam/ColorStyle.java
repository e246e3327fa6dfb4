/*
 * Color styles that detail viewholders receive; consecutive parameter sections alternate blue and
 * green.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam;

public enum ColorStyle {
    blue,
    green,
    yellow
}
