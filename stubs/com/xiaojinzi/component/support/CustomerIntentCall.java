// Stand-in for the xiaojinzi component router (com.xiaojinzi.component.support): only the members
// this app calls.
package com.xiaojinzi.component.support;

import android.content.Intent;

import com.xiaojinzi.component.impl.RouterRequest;

/** Makes the intent of a route from the request; null when the call has done the job itself. */
public interface CustomerIntentCall {
    Intent get(RouterRequest request);
}
