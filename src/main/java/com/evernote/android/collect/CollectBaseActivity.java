/*
 * Base activity for collect screens: it attaches GpuSizeView, then resolves the collect component
 * and its data store before the platform onCreate runs. initComponents() is guarded by a flag, so
 * repeated calls do nothing after the first.
 */
package com.evernote.android.collect;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evernote.android.bitmap.ui.GpuSizeView;

import storage.DataStore;

public abstract class CollectBaseActivity extends AppCompatActivity {

    protected CollectComponent collectComponent;

    protected DataStore dataStore;
    private boolean initialized;

    protected final void initComponents() {
        // Later calls return early, so the component lookup happens only once per activity
        // instance.
        if (initialized) {
            return;
        }

        collectComponent = CollectComponent.from(this);
        dataStore = collectComponent.getDataStore();
        initialized = true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        GpuSizeView.attach(this);

        // Called before super.onCreate, so collectComponent and dataStore are already set while
        // the superclass restores state.
        initComponents();

        super.onCreate(savedInstanceState);
    }
}
