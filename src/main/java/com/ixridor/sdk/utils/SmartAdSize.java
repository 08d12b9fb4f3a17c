/*
 * An AdSize that is 0 by 0 until its real size is filled in.
 */
package com.ixridor.sdk.utils;

/**
 * An ad size that follows the screen: AdvertisingParameterController fills in width and height.
 */
public class SmartAdSize extends AdSize {

    public SmartAdSize() {
        super(0, 0);
    }
}
