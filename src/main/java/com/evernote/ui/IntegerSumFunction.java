/*
 * RxJava BiFunction that adds two Integer values, usable as a reduce step: 3 and 4 give 7.
 */
package com.evernote.ui;

import io.reactivex.functions.BiFunction;

class IntegerSumFunction implements BiFunction {
    IntegerSumFunction(SmartNotebookSettingsActivity smartNotebookSettingsActivity) {
    }

    public Object apply(Object obj, Object obj2) throws Exception {
        return Integer.valueOf(((Integer) obj).intValue() + ((Integer) obj2).intValue());
    }
}
