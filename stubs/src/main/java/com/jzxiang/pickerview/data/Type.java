// Stand-in for jzxiang pickerview's Type (com.jzxiang.pickerview.data): which wheels to show.
package com.jzxiang.pickerview.data;

public enum Type {
    ALL
}
