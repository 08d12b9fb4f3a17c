/*
 * Base activity that injects DebugSettingsActivity's members once a context is available. The
 * constructor registers a listener that calls inject(), and the injected flag keeps repeat calls
 * from reaching the component again.
 */
package com.velrotor.reader;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_DebugSettingsActivity extends BaseActivity {
    private boolean injected = false;

    Hilt_DebugSettingsActivity() {
        registerContextListener();
    }

    @Override
    protected void inject() {
        // The flag is set before the component call, so only the first call to inject() injects,
        // wherever it comes from.
        if (!injected) {
            injected = true;
            ((DebugSettingsActivity_GeneratedInjector) generatedComponent())
                    .injectDebugSettingsActivity(UnsafeCasts.unsafeCast(this));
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
