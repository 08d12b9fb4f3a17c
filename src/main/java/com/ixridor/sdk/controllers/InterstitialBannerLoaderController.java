/*
 * Wraps an InterstitialNativeLoaderController. Load, show and display settings are forwarded to
 * it, and its banner callbacks are turned into LoadListener success or failure. The isLoading flag
 * is set when a load starts and cleared by either callback. The flag blocks overlapping loads and
 * blocks showing while a load is running. An ad counts as loaded when any of three sources holds
 * content, and then load does nothing until reset clears them.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.os.Bundle;

import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.ContractEntity;

public class InterstitialBannerLoaderController {
    private final transient LoadListener loadListener;
    transient InterstitialMediationLoader interstitialMediationLoader;
    transient InterstitialNativeLoaderController interstitialNativeLoaderController;
    private boolean isLoading = false;
    /**
     * Both callbacks clear isLoading before notifying, so a listener may start a new load from
     * inside its callback.
     */
    InterstitialNativeLoaderController.Listener nativeLoaderListener = new InterstitialNativeLoaderController.Listener() {
        @Override
        public void onBannerLoadFail(final String errorMessage) {
            isLoading = false;
            if (loadListener != null) {
                loadListener.onLoadFail(errorMessage);
            }
        }

        @Override
        public void onBannerLoadFinish(BaseInnerContainer container) {
            isLoading = false;
            if (loadListener != null) {
                loadListener.onLoadSuccess();
            }

        }
    };

    /**
     * The native controller is created here and given the forwarding listener, so every later call
     * can rely on it being non-null.
     */
    public InterstitialBannerLoaderController(final Context context,
                                              final String id,
                                              final LoadListener loadListener,
                                              final InterstitialNativeLoaderController.InterstitialSettingsListener interstitialStateListener) {
        this.loadListener = loadListener;
        interstitialNativeLoaderController = new InterstitialNativeLoaderController(context, id, interstitialStateListener);
        interstitialNativeLoaderController.setListener(nativeLoaderListener);
    }

    public boolean isLoaded() {
        // True when a mediation loader exists, or when the native controller holds a regular or a
        // video container.
        return interstitialMediationLoader != null ||
                interstitialNativeLoaderController.getInnerContainer() != null ||
                interstitialNativeLoaderController.getVideoInnerContainer() != null;
    }

    public void load(ContractEntity contractEntity) {
        // Already loaded content makes load a no-op; reset must run before a fresh load can start.
        if (isLoaded()) {
            return;
        }

        if (isLoading) {
            return;
        }

        // The flag is raised before delegating, so a callback that arrives synchronously still
        // clears it afterwards.
        isLoading = true;
        interstitialNativeLoaderController.load(contractEntity);
    }

    public void onPause() {

    }

    /**
     * Destroys any mediation loader and drops it, so isLoaded falls back to the native
     * controller's containers only.
     */
    public void reset() {
        interstitialNativeLoaderController.reset();
        if (interstitialMediationLoader != null) {
            interstitialMediationLoader.destroy();
        }
        interstitialMediationLoader = null;
    }

    public void show() {
        // Show needs loaded content and no load in progress; otherwise the call is ignored without
        // any callback.
        if (!isLoaded()) {
            return;
        }
        if (isLoading) {
            return;
        }
        interstitialNativeLoaderController.show();
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void onResume() {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void setDimOverlayEnabled(boolean enabled) {
        interstitialNativeLoaderController.setDimOverlayEnabled(enabled);
    }

    public void setPresentationStyle(AdformEnum.AnimationType presentationStyle) {
        interstitialNativeLoaderController.setPresentationStyle(presentationStyle);
    }

    public void setUniqueId(String uniqueId) {
        interstitialNativeLoaderController.setUniqueId(uniqueId);
    }


    public interface LoadListener {
        void onLoadSuccess();

        void onLoadFail(String errorMessage);
    }
}
