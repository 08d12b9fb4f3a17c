/*
 * Holds the player options (close after completion, muted start, close button behavior and an
 * optional banner size) and carries them between components by Parcel, Java serialization or
 * clone. The Parcel form is a fixed sequence of ints followed by an optional Dimen. writeToParcel
 * and CREATOR must keep the same order because values are read back by position. Defaults are
 * close on complete, muted, close button hidden and no banner size.
 */
package com.ixridor.sdk.controllers;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixridor.sdk.network.entities.Dimen;

import java.io.Serializable;

/**
 * Class for managing VideoPlayer settings.
 */
public class VideoSettings implements Cloneable, Serializable, Parcelable {

    boolean closeOnComplete = true;

    boolean muteOnInit = true;

    CloseButtonShowBehavior closeButtonShowBehavior = CloseButtonShowBehavior.HIDE;

    Dimen bannerSize;

    /**
     * Reads in write order: two booleans stored as 1 or 0, the behavior code, then a presence flag
     * before the Dimen. Any int other than 1 reads as false, and an unknown behavior code reads as
     * HIDE.
     */
    public static final Creator<VideoSettings> CREATOR = new Creator<VideoSettings>() {
        @Override
        public VideoSettings createFromParcel(Parcel source) {
            VideoSettings videoSettings = new VideoSettings();

            videoSettings.closeOnComplete = source.readInt() == 1;
            videoSettings.muteOnInit = source.readInt() == 1;
            videoSettings.closeButtonShowBehavior =
                    CloseButtonShowBehavior.parseType(source.readInt());

            // Without this flag the reader could not tell whether a Dimen follows, and every later
            // read would shift.
            boolean isBannerParamsExists = source.readInt() == 1;

            if (isBannerParamsExists)
                videoSettings.bannerSize = source.readParcelable(Dimen.class.getClassLoader());

            return videoSettings;
        }

        @Override
        public VideoSettings[] newArray(int size) {
            return new VideoSettings[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(closeOnComplete ? 1 : 0);
        dest.writeInt(muteOnInit ? 1 : 0);

        // Writes the enum's numeric code rather than its name, which parseType decodes;
        // AFTER_COMPLETE writes 1.
        dest.writeInt(closeButtonShowBehavior.value);

        dest.writeInt(bannerSize != null ? 1 : 0);
        if (bannerSize != null)
            dest.writeParcelable(bannerSize, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Clone settings object.
     * @return independent copy of VideoSettings
     */
    @Override
    public VideoSettings clone() {
        // The Dimen goes through its copy constructor, so the clone gets its own size object; the
        // enum and booleans are plain values.
        VideoSettings clone = new VideoSettings();
        clone.closeButtonShowBehavior = closeButtonShowBehavior;
        clone.closeOnComplete = closeOnComplete;
        clone.muteOnInit = muteOnInit;

        if (bannerSize != null)
            clone.setBannerSize(new Dimen(bannerSize));

        return clone;
    }

    public Dimen getBannerSize() {
        return bannerSize;
    }

    public CloseButtonShowBehavior getCloseButtonShowBehavior() {
        return closeButtonShowBehavior;
    }

    public boolean isCloseOnComplete() {
        return closeOnComplete;
    }

    public boolean isMuteOnInit() {
        return muteOnInit;
    }

    /**
     * Sets size of the banner.
     * @param bannerSize size of the banner
     */
    public void setBannerSize(Dimen bannerSize) {
        this.bannerSize = bannerSize;
    }

    /**
     * Sets up close button show rules.
     * @param closeButtonShowBehavior show rules
     * @see CloseButtonShowBehavior
     */
    public void setCloseButtonShowBehavior(CloseButtonShowBehavior closeButtonShowBehavior) {
        this.closeButtonShowBehavior = closeButtonShowBehavior;
    }

    /**
     * Closes player object when video playback is finished.
     * @param closeOnComplete true if you want to close player automatically when video playback is finished
     *                        false otherwise.
     */
    public void setCloseOnComplete(boolean closeOnComplete) {
        this.closeOnComplete = closeOnComplete;
    }

    /**
     * Mute video at start.
     * @param muteOnInit true if player muted at start, false otherwise.
     */
    public void setMuteOnInit(boolean muteOnInit) {
        this.muteOnInit = muteOnInit;
    }

    @Override
    public String toString() {
        return "VideoSettings{" +
                "closeOnComplete=" + closeOnComplete +
                ", muteOnInit=" + muteOnInit +
                ", closeButtonShowBehavior=" + closeButtonShowBehavior +
                ", bannerSize=" + bannerSize +
                '}';
    }

    /**
     * Enum for Close Button show behavior in {@link VideoSettings}.
     */
    public enum CloseButtonShowBehavior{
        /**
         * These codes are what goes into a Parcel, so changing them breaks reading of settings
         * written before.
         */
        HIDE(0),
        AFTER_COMPLETE(1),
        ALWAYS(2);

        int value;

        CloseButtonShowBehavior(int value) {
            this.value = value;
        }

        /**
         * Maps a stored code back to a value; anything outside 0 to 2, such as 7 or -1, falls back
         * to HIDE, the same as the field default.
         */
        public static CloseButtonShowBehavior parseType(int value) {
            switch (value) {
                case 0:
                    return HIDE;
                case 1:
                    return AFTER_COMPLETE;
                case 2:
                    return ALWAYS;
                default:
                    return HIDE;
            }
        }

        public int getValue() {
            return value;
        }
    }

}
