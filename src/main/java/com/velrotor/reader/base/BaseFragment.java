/*
 * An abstract fragment that serves as its own component manager, reaching the application's
 * component through its context.
 */
package com.velrotor.reader.base;

import androidx.fragment.app.Fragment;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

/**
 * A fragment of the app, injected from the application's component once it is attached.
 */
public abstract class BaseFragment extends Fragment implements GeneratedComponentManagerHolder {

    protected void inject() {
    }

    @Override
    public GeneratedComponentManager<?> componentManager() {
        return this;
    }

    @Override
    public Object generatedComponent() {
        // requireContext throws while the fragment is not attached, so the component is available
        // only after attachment.
        return ((GeneratedComponentManager<?>) requireContext().getApplicationContext()).generatedComponent();
    }
}
