/*
 * Turns the player's playback state plus the current VideoSettings into two calls on a required
 * Updater. One call says whether the close control is shown. The other gives the set of overlay
 * show rules, passed with the stored skipSeconds. The caller sets the skip, full screen and skip
 * seconds flags through the setters, then calls handle on each state change, and the rule sets for
 * paused and playing follow those flags at the time of the call. A null state does nothing, while
 * null settings hide the close control before the state's rule update.
 */
package com.ixridor.sdk.controllers;

import com.ixridor.sdk.utils.LogUtils;

import java.util.EnumSet;

/**
 * Visibility rule configuration for additional Ad Views on top of Player View. Typically
 * reflect current video playing state and additional rules for showing Ad Views.
 */
public class VideoOverlayStateController {

    public static final boolean DEBUG = false;

    final Updater updater;

    /**
     * Defaults to true, so PLAYING takes the set from getAllShowRulesSet until setSkip(false) is
     * called.
     */
    boolean skip = true;

    /**
     * Read by both rule-set getters to choose between the variant with the full screen entry and
     * the one without.
     */
    boolean showFullScreenButton = true;

    /**
     * handle never changes this; only setSkipSeconds writes it, and every onRuleUpdate call
     * forwards its current value as the progress argument.
     */
    private long skipSeconds;

    public VideoOverlayStateController(Updater updater) {
        // Every result of handle goes to the updater, so a missing one fails here at construction
        // rather than on the first state change.
        if (updater == null)
            throw new IllegalArgumentException("Cannot function properly without a listener");

        this.updater = updater;
    }

    public EnumSet<AbsOverlayController.ViewShowRule> getAllShowRulesSet() {
        if (showFullScreenButton)
            return AbsOverlayController.ViewShowRule.ALL;
        else
            return AbsOverlayController.ViewShowRule.ALL_WO_FULLSCREEN;
    }

    public EnumSet<AbsOverlayController.ViewShowRule> getNoSkipShowRulesSet() {
        if (showFullScreenButton)
            return AbsOverlayController.ViewShowRule.ALL_WO_SKIP;
        else
            return AbsOverlayController.ViewShowRule.ALL_WO_SKIP_FULLSCREEN;
    }

    /**
     * Close visibility works like this: ALWAYS shows it in every state, AFTER_COMPLETE only in
     * PLAYBACK_COMPLETE, and HIDE never. For example, AFTER_COMPLETE gives onCloseUpdate(false)
     * while PLAYING and then true on PLAYBACK_COMPLETE. Each call with a non-null state makes
     * exactly one close update and one rule update.
     */
    public void handle(VideoSettings settings, State state) {
        if (state == null)
            return;

        LogUtils.d("Video OverlayState:" + state.name() + "/" + settings);

        // With no settings the close control is hidden here, and each case below skips its own
        // close update, so there is still only one onCloseUpdate per call.
        if (settings == null)
            updater.onCloseUpdate(false);

        switch (state) {
            case PREPARING:
                if (settings != null) {
                    updater.onCloseUpdate(settings.getCloseButtonShowBehavior() ==
                            VideoSettings.CloseButtonShowBehavior.ALWAYS);
                }
                updater.onRuleUpdate(AbsOverlayController.ViewShowRule.UNAVAILABLE,
                        skipSeconds);
                break;

            case NO_VIDEO:
                if (settings != null) {
                    updater.onCloseUpdate(settings.getCloseButtonShowBehavior() ==
                            VideoSettings.CloseButtonShowBehavior.ALWAYS);
                }
                updater.onRuleUpdate(AbsOverlayController.ViewShowRule.UNAVAILABLE,
                        skipSeconds);
                break;

            case PAUSED:
                if (settings != null) {
                    updater.onCloseUpdate(settings.getCloseButtonShowBehavior() ==
                            VideoSettings.CloseButtonShowBehavior.ALWAYS);
                }
                // Pausing uses the no-skip variant whatever isSkip returns.
                updater.onRuleUpdate(getNoSkipShowRulesSet(), skipSeconds);
                break;

            case PLAYING:
                if (settings != null) {
                    updater.onCloseUpdate(settings.getCloseButtonShowBehavior() ==
                            VideoSettings.CloseButtonShowBehavior.ALWAYS);
                }
                // With skip off, playing shows the same rules as paused; the full screen flag
                // still picks the variant in both branches.
                updater.onRuleUpdate(
                        isSkip() ?
                                getAllShowRulesSet() :
                                getNoSkipShowRulesSet(),
                        skipSeconds);
                break;

            case PLAYBACK_COMPLETE:
                if (settings != null) {
                    updater.onCloseUpdate(
                            settings.getCloseButtonShowBehavior() ==
                                    VideoSettings.CloseButtonShowBehavior.ALWAYS ||
                                    settings.getCloseButtonShowBehavior() ==
                                            VideoSettings.CloseButtonShowBehavior.AFTER_COMPLETE);
                }
                updater.onRuleUpdate(AbsOverlayController.ViewShowRule.RESET,
                        skipSeconds);
                break;
        }
    }

    public long getSkipSeconds() {
        return skipSeconds;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setShowFullScreenButton(boolean showFullScreenButton) {
        this.showFullScreenButton = showFullScreenButton;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public void setSkipSeconds(long skipSeconds) {
        this.skipSeconds = skipSeconds;
    }

    public enum State {
        NO_VIDEO,
        PREPARING,
        PAUSED,
        PLAYING,
        PLAYBACK_COMPLETE

    }

    public interface Updater {
        void onRuleUpdate(EnumSet<AbsOverlayController.ViewShowRule> rules,
                          long progress);

        void onCloseUpdate(boolean showClose);
    }
}
