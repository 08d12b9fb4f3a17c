/*
 * Base activity for SpreadActivity whose constructor registers a context listener that triggers
 * member injection. This happens once a context is available.
 */
package com.velrotor.reader;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.UnsafeCasts;

abstract class Hilt_SpreadActivity extends BaseActivity {
    private boolean injected = false;

    Hilt_SpreadActivity() {
        registerContextListener();
    }

    @Override
    protected void inject() {
        // Repeat calls are ignored after the first, so the component injects this instance only
        // once.
        if (!injected) {
            injected = true;
            ((SpreadActivity_GeneratedInjector) generatedComponent())
                    .injectSpreadActivity(UnsafeCasts.unsafeCast(this));
        }
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }
}
