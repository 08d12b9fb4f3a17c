/*
 * Creates a mediated ad object by reflection from the class that AdformMediationCreation names,
 * calling its public constructor that takes a Context. The constructor passes the object an id and
 * a MediationResponse before any load. The response relays load completion or failure to the
 * MediationLoadListener and open or close events to the InnerStateListener. destroy, pause, resume
 * and show are looked up by name and invoked on the object, so the object's class needs no shared
 * interface.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;

import com.ixridor.sdk.interfaces.AdformMediationCreation;
import com.ixridor.sdk.interfaces.InnerStateListener;
import com.ixridor.sdk.interfaces.MediationLoadListener;
import com.ixridor.sdk.interfaces.MediationResponse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InterstitialMediationLoader {

    private final Object mediatedObject;
    private AdformMediationCreation mediationCreation;
    private InnerStateListener innerStateListener;
    private MediationLoadListener mediationLoadListener;

    /**
     * Passed to the mediated object in the constructor; it reads the listener fields when each
     * callback runs, so listeners set after construction still receive events.
     */
    private final MediationResponse mediationResponse = new MediationResponse() {
        @Override
        public void onLoadComplete() {
            // Completion and failure are dropped when no load listener is set. Completion reports
            // the mediated object itself.
            if (mediationLoadListener != null) {
                mediationLoadListener.onLoadComplete(mediatedObject);
            }
        }

        @Override
        public void onLoadFailed(final String errorMessage) {
            if (mediationLoadListener != null) {
                mediationLoadListener.onLoadFailed(errorMessage);
            }
        }

        @Override
        public void onOpen() {
            innerStateListener.onOpen();
        }

        @Override
        public void onClose() {
            innerStateListener.onClose();
        }
    };

    public InterstitialMediationLoader(Context context, AdformMediationCreation mediationCreation) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        this.mediationCreation = mediationCreation;
        // Any reflection failure, such as no public Context constructor, propagates out of this
        // constructor, and then no loader exists.
        mediatedObject = mediationCreation.getMediationClass().getConstructor(Context.class).newInstance(context);
        mediationCreation.prepareMediationId(mediatedObject, "/000000000/AD_UNIT_ID");
        mediationCreation.prepareMediationNetwork(mediatedObject, mediationResponse);
    }

    public void destroy() {
        try {
            // getMethod finds only public no-argument methods, inherited ones included; if the
            // object has no such method, the call does nothing.
            Method method = mediatedObject.getClass().getMethod("destroy");
            method.invoke(mediatedObject);
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

    public void onPause() {
        try {
            Method method = mediatedObject.getClass().getMethod("pause");
            method.invoke(mediatedObject);
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

    public void onResume() {
        try {
            Method method = mediatedObject.getClass().getMethod("resume");
            method.invoke(mediatedObject);
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

    /**
     * Unlike the lifecycle calls, a failed show prints its stack trace.
     */
    public void show() {
        try {
            Method show = mediatedObject.getClass().getMethod("show");
            show.invoke(mediatedObject);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void load() {
        // Loading is delegated to mediationCreation, which acts on the object that was prepared in
        // the constructor.
        mediationCreation.load(mediatedObject);
    }

    public void setInnerStateListener(final InnerStateListener innerStateListener) {
        this.innerStateListener = innerStateListener;
    }

    public void setMediationLoadListener(MediationLoadListener mediationLoadListener) {
        this.mediationLoadListener = mediationLoadListener;
    }
}
