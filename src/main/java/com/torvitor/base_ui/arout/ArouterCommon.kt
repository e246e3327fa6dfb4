/*
 * Defines a shared string constant whose value equals its own name.
 */
package com.torvitor.base_ui.arout

const val ONLYREMOTE = "ONLYREMOTE"
