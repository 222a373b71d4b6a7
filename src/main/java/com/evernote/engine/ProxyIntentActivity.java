package com.evernote.engine;

import android.app.Activity;
import android.os.Bundle;

import com.xiaojinzi.component.impl.Router;

/**
 * Started by the proxy intents that DeepLinkHelper builds: forwards the route they carry, with their
 * other extras as its parameters, then closes.
 */
public class ProxyIntentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(Router.PROXY_HOST_AND_PATH)) {
            String hostAndPath = extras.getString(Router.PROXY_HOST_AND_PATH);
            extras.remove(Router.PROXY_HOST_AND_PATH);
            Router.with(this).hostAndPath(hostAndPath).putAll(extras).forward();
        }
        finish();
    }
}
