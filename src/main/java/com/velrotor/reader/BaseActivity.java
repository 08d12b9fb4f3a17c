/*
 * An abstract activity that serves as its own component manager. Its component is the
 * application's, so the application context must be a GeneratedComponentManager or the cast throws
 * a ClassCastException.
 */
package com.velrotor.reader;

import androidx.appcompat.app.AppCompatActivity;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

/**
 * A screen of the app, injected from the application's component.
 */
public abstract class BaseActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {

    protected void inject() {
    }

    @Override
    public GeneratedComponentManager<?> componentManager() {
        return this;
    }

    @Override
    public Object generatedComponent() {
        return ((GeneratedComponentManager<?>) getApplicationContext()).generatedComponent();
    }
}
