package com.evernote.eninkcontrol;

import inkapi.LayoutIds;
import inkapi.MenuIds;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Shows the MAIN layout. Returning true from onCreateOptionsMenu makes the inflated MAIN menu
 * display.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.MAIN);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.MAIN, menu);
        return true;
    }
}
