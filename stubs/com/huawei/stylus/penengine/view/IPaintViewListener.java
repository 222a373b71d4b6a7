// Plain stand-in for the Huawei pen engine (com.huawei.stylus.penengine): only the members this app calls.
package com.huawei.stylus.penengine.view;

public interface IPaintViewListener {
    void onEngineInit();

    void onStepChanged(int step);

    void onLoaded();
}
