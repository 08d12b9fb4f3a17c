/*
 * Chooses one media file from a VAST MediaFiles list for the current device. pickWithBestPick
 * copies the list and drops files whose MIME type is not supported at the running API level. It
 * then picks by network: on Wi-Fi it takes the file whose size is closest to the screen, otherwise
 * the file with the smallest area. getVersion and getNetworkStatus wrap the platform lookups
 * behind these choices.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.os.Build;

import com.ixridor.sdk.entities.vast.VASTMediaFiles;
import com.ixridor.sdk.entities.vast.VASTMediaFiles.VASTMediaFile;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.utils.NetworkUtils;

import java.util.ArrayList;

public class VASTMediaPicker {
    private Context context;

    public VASTMediaPicker(Context context) {
        this.context = context;
    }


    /**
     * Supported MIME types with the lowest API level each one needs; entries built without a level
     * keep minVersion 0, so they pass on every version.
     */
    private ArrayList<SupportVideoFormat> supportVideoFormat = new ArrayList<SupportVideoFormat>() {{
        add(new SupportVideoFormat(Build.VERSION_CODES.GINGERBREAD_MR1, "video/x-vnd.on2.vp8"));
        add(new SupportVideoFormat(Build.VERSION_CODES.KITKAT, "video/x-vnd.on2.vp9"));
        add(new SupportVideoFormat("video/avc"));
        add(new SupportVideoFormat(Build.VERSION_CODES.LOLLIPOP, "video/hevc"));
        add(new SupportVideoFormat("video/mp4v-es"));
        add(new SupportVideoFormat("video/3gpp"));
        add(new SupportVideoFormat("video/mpeg2"));
        add(new SupportVideoFormat("video/raw"));
        add(new SupportVideoFormat("video/mp4"));
        add(new SupportVideoFormat(Build.VERSION_CODES.ICE_CREAM_SANDWICH, "video/webm"));
    }};


    /**
     * selecting most adequate screen and position
     */
    VASTMediaFile pickMediaFileFittestScreen(Dimen screenSize, ArrayList<VASTMediaFile> mediaFiles) {
        // Lowest mean deviation wins, and the earlier file wins ties because the comparison is
        // strict. A 1080x1920 screen against a 720x1280 file scores (640 + 360) / 2 = 500. An
        // empty list gives null.
        if (screenSize == null) return null;
        float bestMatch = Float.MAX_VALUE;
        VASTMediaFile bestMediaFileMatch = null;
        for (VASTMediaFile model : mediaFiles) {
            Dimen modelDimen = new Dimen(model.getWidth(), model.getHeight());
            float match = meanDeviationBetweenSizes(screenSize, modelDimen);
            if (match < bestMatch) {
                bestMediaFileMatch = model;
                bestMatch = match;
            }
        }
        return bestMediaFileMatch;
    }

    /**
     * selecting mediaFile with smallest dimension
     */
    VASTMediaFile pickMediaFileWithSmallestDimen(ArrayList<VASTMediaFile> mediaFiles) {
        float bestMatch = Float.MAX_VALUE;
        VASTMediaFile bestMediaFileMatch = null;
        for (VASTMediaFile model : mediaFiles) {
            // Area as width times height; the smallest area wins, the first file wins ties, and an
            // empty list gives null.
            float smallestSquare = model.getWidth() * model.getHeight();
            if (smallestSquare < bestMatch) {
                bestMediaFileMatch = model;
                bestMatch = smallestSquare;
            }
        }
        return bestMediaFileMatch;
    }

    /**
     * picking by connection mechanims. Larger files are loaded over wifi
     * smaller ones over cellular
     */

    VASTMediaFile pickMediaFileByNetwork(Dimen screenSize, ArrayList<VASTMediaFile> mediaFiles) {
        // Any status other than Wi-Fi takes the smallest-file path, which ignores the screen size.
        if (getNetworkStatus() == NetworkUtils.NetworkStatus.ReachableViaWiFiNetwork) {
            return pickMediaFileFittestScreen(screenSize, mediaFiles);
        } else {
            return pickMediaFileWithSmallestDimen(mediaFiles);
        }
    }

    /**
     * mean deviation between source and target sizes
     */

    float meanDeviationBetweenSizes(Dimen source, Dimen target) {
        float heightDif = Math.abs(source.height - target.height);
        float widthDif = Math.abs(source.width - target.width);

        // Average of the absolute height and width gaps: a file 100 wider and 100 taller scores
        // (100 + 100) / 2 = 100, the same as one 200 wider only.
        return (heightDif + widthDif) / 2;
    }

    ArrayList<VASTMediaFile> filterBySupportFormat(ArrayList<VASTMediaFile> mediaModels) {
        ArrayList<VASTMediaFile> filteredModels = new ArrayList<>();
        for (VASTMediaFile mediaModel : mediaModels) {
            if (isFormatValid(mediaModel.getType())) {
                filteredModels.add(mediaModel);
            }
        }
        return filteredModels;
    }

    boolean isFormatValid(String mimeType) {
        if (mimeType == null) {
            return false;
        }

        // A type passes if any table entry with exactly the same string, case included, has a
        // minimum level at or below the running API level; video/hevc, for example, needs Lollipop
        // or newer.
        for (SupportVideoFormat format : supportVideoFormat) {
            if (format.mimeType.equals(mimeType)) {
                if (format.minVersion <= getVersion()) {
                    return true;
                }
            }
        }

        return false;
    }

    int getVersion() {
        return Build.VERSION.SDK_INT;
    }

    NetworkUtils.NetworkStatus getNetworkStatus() {
        return NetworkUtils.getInstance(context).getCurrentNetworkStatus();
    }


    /**
     * method that merges all picking functionality
     */
    public VASTMediaFile pickWithBestPick(Dimen screenSize, VASTMediaFiles mediaFiles) {
        // Returns null for a missing or empty list or no screen size. A list with no supported
        // formats reaches the picker empty and also yields null.
        if (mediaFiles == null) {
            return null;
        }
        if (mediaFiles.getMediaFiles().size() == 0) {
            return null;
        }
        if (screenSize == null) {
            return null;
        }
        ArrayList<VASTMediaFile> mediaModels = new ArrayList<VASTMediaFile>(mediaFiles.getMediaFiles());

        //filtering by format
        mediaModels = filterBySupportFormat(mediaModels);

        return pickMediaFileByNetwork(screenSize, mediaModels);
    }

    public class SupportVideoFormat {
        int minVersion;
        String mimeType;

        public SupportVideoFormat(String mimeType) {
            this.mimeType = mimeType;
        }

        public SupportVideoFormat(int minVersion, String mimeType) {
            this.minVersion = minVersion;
            this.mimeType = mimeType;
        }
    }
}
