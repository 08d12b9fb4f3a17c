/*
 * Exposes an AdInline ad to Unity, placed either at an offset from the top-left of a full-screen
 * container or at one of nine fixed spots. The constructor posts creation of the ad and container
 * to the main thread. showAbsolute and showAtPosition each post a runnable that queues behind that
 * setup. The runnable clears the container, applies new layout params, loads the ad and adds it
 * back, so each call replaces the previous placement.
 */
package com.ixridor.sdk.unity;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.pub.views.AdInline;

public class AdInlineUnityPlugin extends BaseUnityPlugin {
    public AdInlineUnityPlugin(final Activity activity, final int masterTag) {
        super(activity);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                relativeLayout = new RelativeLayout(activity);
                ad = new AdInline(activity);
                ad.setMasterTagId(masterTag);
                activity.addContentView(relativeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    /**
     * Builds wrap-content params whose left and top margins are x and y, converted from dp with
     * the screen density. Without a context the density is taken as 1. Right and bottom margins
     * are always 0.
     */
    private static RelativeLayout.LayoutParams createAbsoluteLayoutParams(int x, int y, Context context) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        float scale = 1;
        if (context != null) {
            scale = context.getResources().getDisplayMetrics().density;
        }
        layoutParams.setMargins(CoreUtils.dpToPx(x, scale), CoreUtils.dpToPx(y, scale), 0, 0);

        return layoutParams;
    }

    /**
     * Maps position to a 3x3 grid read row by row: 0-2 along the top (left, center, right), 3-5
     * across the middle and 6-8 along the bottom. Any other value falls back to top center, the
     * same as 1.
     */
    private static RelativeLayout.LayoutParams createLayoutParams(int position) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        switch (position) {
            case 0:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 1:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                break;
            case 2:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                break;
            case 3:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                break;
            case 4:
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                break;
            case 5:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                break;
            case 6:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
            case 7:
                // Bottom center: CENTER_IN_PARENT supplies the horizontal centering, and
                // ALIGN_PARENT_BOTTOM pins the ad to the bottom edge.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
            case 8:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
            default:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                break;
        }
        return layoutParams;
    }

    /**
     * x and y are in dp. Each call captures its own values in a new runnable, so the placements
     * are applied in call order on the main thread.
     */
    public void showAbsolute(int x, int y) {
        mainHandler.post(new ShowAbsoluteRunnable(x, y));
    }

    public void showAtPosition(int position) {
        mainHandler.post(new ShowAtPositionRunnable(position));
    }


    /**
     * Inner rather than static, because run uses the outer plugin's relativeLayout, ad and
     * activity, which the constructor's posted task must already have set.
     */
    public class ShowAbsoluteRunnable implements Runnable {
        int x;
        int y;

        public ShowAbsoluteRunnable(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public void run() {
            relativeLayout.removeAllViews();
            ((AdInline) ad).setLayoutParams(createAbsoluteLayoutParams(x, y, activity));
            ad.loadAd();
            relativeLayout.addView((AdInline) ad);
        }
    }

    public class ShowAtPositionRunnable implements Runnable {
        int position;

        public ShowAtPositionRunnable(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            // Follows the same sequence as ShowAbsoluteRunnable and differs only in taking its
            // params from createLayoutParams.
            relativeLayout.removeAllViews();
            ((AdInline) ad).setLayoutParams(createLayoutParams(position));
            ad.loadAd();
            relativeLayout.addView((AdInline) ad);
        }
    }

}
