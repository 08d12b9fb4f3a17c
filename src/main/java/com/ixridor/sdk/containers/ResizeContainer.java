/*
 * Wraps one SingleInnerContainer, fixed at construction and read back through its getter.
 */
package com.ixridor.sdk.containers;

/**
 * Holds the container that is shown resized.
 */
public class ResizeContainer {

    private final SingleInnerContainer singleInnerContainer;

    public ResizeContainer(SingleInnerContainer singleInnerContainer) {
        this.singleInnerContainer = singleInnerContainer;
    }

    public SingleInnerContainer getSingleInnerContainer() {
        return singleInnerContainer;
    }
}
