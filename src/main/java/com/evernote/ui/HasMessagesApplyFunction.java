/*
 * Stores the Boolean it receives into the splash state's failed field, logs it and passes the same
 * value on unchanged.
 */
package com.evernote.ui;

import io.reactivex.functions.Function;
import app.text.CommonUtils;

class HasMessagesApplyFunction implements Function {

    final HomeActivity.SplashState holder;

    HasMessagesApplyFunction(HomeActivity.SplashState holder) {
        this.holder = holder;
    }

    @Override
    public Object apply(Object o) throws Exception {
        // A non-Boolean value throws ClassCastException here, before the state is touched.
        Boolean aBoolean = (Boolean) o;
        this.holder.failed = aBoolean;
        HomeActivity.LOG.logDebug(CommonUtils.newStringBuilder("messageCheckObs/checkHasMessagesCompleted - OEMEngine - mHasMessagesReturnValue = ").append(this.holder.failed).toString(), null);
        return aBoolean;
    }
}
