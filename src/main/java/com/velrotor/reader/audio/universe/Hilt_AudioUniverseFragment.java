package com.velrotor.reader.audio.universe;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.velrotor.reader.base.BaseFragment;

import dagger.hilt.android.internal.managers.g_2;

import e9.c_2;
import e9.d_2;
import e9.e_2;

import z8.a_2;

public abstract class Hilt_AudioUniverseFragment extends BaseFragment {
    private ContextWrapper componentContext;
    private boolean hasHiltContext;
    private boolean injected = false;

    /**
     * The wrapper is built only once, on the first call after a context exists.
     */
    private void ensureComponent() {
        if (componentContext == null) {
            componentContext = g_2.b(super.getContext(), this);
            hasHiltContext = a_2.a(super.getContext());
        }
    }

    @Override
    protected void inject() {
        if (!injected) {
            injected = true;
            ((AudioUniverseFragment_GeneratedInjector) ((c_2) e_2.a(this)).h())
                    .injectAudioUniverseFragment(((AudioUniverseFragment) e_2.a(this)));
        }
    }

    @Override
    public Context getContext() {
        // Before attach there is no base context, so null is returned unless a Hilt context was
        // recorded.
        if (super.getContext() == null && !hasHiltContext) {
            return null;
        }
        ensureComponent();
        return componentContext;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureComponent();
        inject();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = componentContext;
        // Since the wrapper is built only once, a repeated attach must be to the same activity as
        // the first.
        d_2.d(contextWrapper == null || g_2.d(contextWrapper) == activity, "onAttach called multiple times with different Context! " +
                "Hilt Fragments should not be retained.");
        ensureComponent();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated by this fragment use a cloned inflater, leaving the host's inflater
        // unchanged.
        return inflater.cloneInContext(g_2.c(inflater, this));
    }
}
