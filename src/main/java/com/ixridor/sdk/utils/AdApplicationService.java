/*
 * Keeps one optional inner container that callers set and read. Its presence alone decides whether
 * the service counts as expanded. The nested listener interface lets other objects hand out the
 * shared instance.
 */
package com.ixridor.sdk.utils;

import com.ixridor.sdk.containers.BaseInnerContainer;

/**
 * A context-less wrapper for a container.
 */
public class AdApplicationService{
    private BaseInnerContainer innerContainer;

    // private constructor
    private AdApplicationService(){}

    // init AdApplicationService
    public static AdApplicationService init() {
        return new AdApplicationService();
    }

    public BaseInnerContainer getInnerContainer() {
        return innerContainer;
    }

    /**
     * Only the stored reference is checked, so calling setInnerContainer(null) makes this false
     * again.
     */
    public boolean isExpanded() {
        return innerContainer != null;
    }

    public void setInnerContainer(BaseInnerContainer innerContainer) {
        this.innerContainer = innerContainer;
    }

    public interface ServiceListener {
        AdApplicationService getAdService();
    }
}
