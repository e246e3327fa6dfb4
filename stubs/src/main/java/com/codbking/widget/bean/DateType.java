// Stand-in for codbking PickTime's DateType (com.codbking.widget.bean): which fields the date dialog picks.
package com.codbking.widget.bean;

public enum DateType {
    TYPE_YMD, TYPE_YMDHM
}
