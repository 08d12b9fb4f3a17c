/*
 * Adapter through which the SDK drives another network's ad object, which it holds only as Object.
 * Each step, setting the ad unit id, setting the response callbacks and loading, receives that
 * object.
 */
package com.ixridor.sdk.interfaces;

/**
 * Adapter to an outside ad network's interstitial; needs a public no-argument constructor.
 */
public interface AdformMediationCreation {
    /**
     * @return the network's class; it needs a public constructor taking a Context
     */
    Class<?> getMediationClass();

    void prepareMediationId(Object mediatedObject, String adUnitId);

    void prepareMediationNetwork(Object mediatedObject, MediationResponse response);

    void load(Object mediatedObject);
}
