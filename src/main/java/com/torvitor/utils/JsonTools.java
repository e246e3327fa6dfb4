package com.torvitor.utils;

/**
 * base_common's JsonTools under this package's name.
 */
public class JsonTools extends com.torvitor.base_common.utils.JsonTools {
}
