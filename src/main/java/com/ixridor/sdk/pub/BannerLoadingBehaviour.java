/*
 * Constants with no fields; NONE is the only one that does not wait for a page event.
 */
package com.ixridor.sdk.pub;

/**
 * When a banner counts as loaded: right away ({@link #NONE}) or on one of the page's events.
 */
public enum BannerLoadingBehaviour {
    NONE,
    WAIT_FOR_LOAD_EVENT,
    WAIT_FOR_DOM_CONTENT_LOADED_EVENT,
    WAIT_FOR_PAGE_SHOW_EVENT
}
