/*
 * Describes one change to a list: operate holds one of the DATA_ codes, mList the affected items
 * and position the index where the change applies.
 */
package com.obnevio.lightnote.bean;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class ListDataWrapper<T> {

    public static int DATA_ADD = 0;
    public static int DATA_UPDATE = 1;
    public static int DATA_REMOVE = 2;
    public static int DATA_CLEAR = 3;
    public static int DATA_REFRESH = 4;

    public int operate;
    public ArrayList<T> mList = new ArrayList<>();
    public int position;
}
