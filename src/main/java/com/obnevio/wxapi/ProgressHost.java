/*
 * Something that can hide a progress indicator and supply its Context.
 */
package com.obnevio.wxapi;

import android.content.Context;

public interface ProgressHost {
    void hideProgress();

    Context getContext();
}
