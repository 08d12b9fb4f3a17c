package com.ixridor.sdk.controllers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.ixridor.adform_advertising_sdk.R;
import com.ixridor.sdk.components.AbsOverlayBehavior;
import com.ixridor.sdk.network.entities.AdformEnum;

import java.util.EnumSet;

/**
 * Abstract overlay controller class.
 *
 */
public abstract class AbsOverlayController {
    public final static String INSTANCE_LOCK = "INSTANCE_LOCK";
    public static final String INSTANCE_SHOWING = "INSTANCE_SHOWING";

    public static final boolean DEBUG = true;
    /**
     * Milliseconds without touch before the overlay fades out.
     */
    private static final int DEFAULT_USER_INACTIVE_TIME = 4000;

    protected EnumSet<ViewShowRule> showRules = ViewShowRule.ALL;
    protected AdformEnum.VideoPlayerSkinType videoPlayerSkinType = AdformEnum.VideoPlayerSkinType.DEFAULT;
    protected final AdformEnum.VideoPlayerType playerType;

    protected VideoOverlayController.Listener listener;
    protected boolean lock;
    protected boolean showing = true;
    /**
     * While this is true, hide, lock, the dim timer and touch handling all return early, so the
     * overlay stays visible until a subclass clears the flag.
     */
    protected boolean alwaysShow = true;

    protected SparseArray<ViewShowRule> viewRuleBind;
    protected AbsOverlayBehavior overlayBehavior;
    private long skipOffsetSeconds;

    private final transient Context context;
    transient Handler inactiveHandler;
    final AbsOverlayBehavior.OptionalEventListener optionalEventListener = new AbsOverlayBehavior.OptionalEventListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            touchEventHandling(event);
        }
    };

    /**
     * @param context               Application context
     * @param view        Root view of Overlay view.
     * @param listener              Listener for events in Overlay.
     * @param skinType Type of used Skin.
     * @param playerType            Player type.
     * @param skipButton Custom skip button.
     */
    public AbsOverlayController(Context context, ViewGroup view, VideoOverlayController.Listener listener,
                                AdformEnum.VideoPlayerSkinType skinType, AdformEnum.VideoPlayerType playerType, Button skipButton) {
        this.context = context;
        this.listener = listener;
        this.playerType = playerType;
        if (skinType != null)
            this.videoPlayerSkinType = skinType;
        // new Handler() binds to the constructing thread's Looper, so the controller must be built
        // on a thread that has one.
        this.inactiveHandler = new Handler();
        viewRuleBind = new SparseArray<>();
        // initBehavior is called from this constructor, before subclass fields are set. The layout
        // must be inflated before initComponents looks up views in it, and viewRuleBind must exist
        // before initShowRules fills it.
        overlayBehavior = initBehavior();
        inflateLayout(overlayBehavior.getOverlayLayout(), view);
        overlayBehavior.initComponents(view, skipButton);
        overlayBehavior.initShowRules(viewRuleBind);
        overlayBehavior.setOverlayListener(listener);
        overlayBehavior.setOptionalEventListener(optionalEventListener);
    }

    /**
     * Hide Overlay.
     * @param inactivity Inactivity tracker.
     * @param views      All overlay views.
     */
    void hideOverlay(boolean inactivity, View... views) {
        if (alwaysShow)
            return;

        for (View view : views) {
            if (view == null) continue;
            // Views whose rule is allowed become INVISIBLE and keep their layout space; all others
            // become GONE. They fade only when hidden for inactivity.
            ViewShowRule rule = viewRuleBind.get(view.getId());
            if (rule != null && showRules.contains(rule)) {
                if (inactivity)
                    view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
        showing = false;
    }

    /**
     * Inflate layout.
     * @param layout Layout ID.
     * @param root  Root ViewGroup (usually in VideoView).
     */
    View inflateLayout(int layout, ViewGroup root) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, inflate returns root, so the "overlay" tag is set on the
        // root view.
        final View view = inflater.inflate(layout, root, true);
        view.setTag("overlay");
        return view;
    }

    /**
     * Init default overlay behavior.
     * @return Overlay behavior.
     */
    protected abstract AbsOverlayBehavior initBehavior();

    public void restoreInstance(Bundle state) {
        // A null bundle leaves the current state unchanged. Only the lock and showing flags are
        // restored, not the visibility of individual views.
        if (state == null) return;
        lock = state.getBoolean(INSTANCE_LOCK);
        showing = state.getBoolean(INSTANCE_SHOWING);
    }

    public Bundle saveInstance() {
        final Bundle state = new Bundle();
        state.putBoolean(INSTANCE_LOCK, lock);
        state.putBoolean(INSTANCE_SHOWING, showing);
        return state;
    }


    /**
     * Lock(disable) controller from extra controlling (removing all visible components from screen).
     * @param lock Lock status
     */
    public void setLock(boolean lock) {
        if (alwaysShow)
            return;

        this.lock = lock;
        // Locking while shown hides at once, without a fade.
        if (lock && showing) hideOverlay(false, overlayBehavior.getComponentList());
    }

    /**
     * Can be used for setting specific overlay views visibility rules according with a {@link VideoOverlayController.Listener}
     * state.
     * @param flags      can be used like {@link AbsOverlayController.ViewShowRule#RESET}
     *                   {@link AbsOverlayController.ViewShowRule#ALL} or any custom defined by {@link EnumSet}
     * @param offsetTime very important, because {@code {@link ViewShowRule#SKIP}} by default is invisible and must be set to 0 for interact
     */
    public void setShowRules(EnumSet<ViewShowRule> flags, long offsetTime) {
        this.showRules = flags;
        for (View view : overlayBehavior.getComponentList()) {
            if (view == null) continue;

            ViewShowRule rule = viewRuleBind.get(view.getId());
            // A positive offset keeps the skip view hidden until updateTime reveals it.
            if (rule == ViewShowRule.SKIP && offsetTime > 0) {
                view.setVisibility(View.GONE);
                continue;
            }
            view.setVisibility(rule != null && showRules.contains(rule) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Show force controller.
     */
    public void show() {
        if (lock) return;

        showOverlay(skipOffsetSeconds, overlayBehavior.getComponentList());
        // The dim timer starts only when the overlay is allowed to hide.
        if (!alwaysShow) startDimCounter();
    }

    /**
     * Show force all visible overlay view components.
     * @param skipOffsetSeconds Time to show&hide Skip button.
     * @param views see {@link #hideOverlay(boolean, View...)}
     */
    void showOverlay(final long skipOffsetSeconds, View... views) {
        // Pending hides are cancelled so a hide posted earlier cannot fire right after showing.
        inactiveHandler.removeCallbacksAndMessages(null);
        showing = true;

        for (View view : views) {
            if (view == null) continue;

            ViewShowRule rule = viewRuleBind.get(view.getId());
            if (rule == ViewShowRule.SKIP && skipOffsetSeconds > 0)
                view.setVisibility(View.GONE);
            else if (rule != null && showRules.contains(rule))
                view.setVisibility(View.VISIBLE);
            else
                view.setVisibility(View.GONE); // force
        }
    }

    /**
     * Start dim counter.
     */
    void startDimCounter() {
        if (alwaysShow)
            return;

        // Any earlier timer is cleared first, so only one hide is ever pending.
        inactiveHandler.removeCallbacksAndMessages(null);
        inactiveHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideOverlay(true, overlayBehavior.getComponentList());
            }
        }, DEFAULT_USER_INACTIVE_TIME);
    }

    /**
     * Handling click events on overlay view components.
     * @param event click event.
     */
    public void touchEventHandling(MotionEvent event) {
        if (lock) return;
        if (alwaysShow) return;

        // Touch down shows the overlay and touch up restarts the timer, so the overlay stays
        // visible while a finger is down.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            showOverlay(skipOffsetSeconds, overlayBehavior.getComponentList());
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            startDimCounter();
        }
    }

    /**
     * Update view that is associated with Skip offset seconds.
     * @param totalTime     Current playback time in milliseconds.
     * @param totalDuration Total duration of the video.
     */
    public void updateTime(long totalTime, long totalDuration) {
        // This runs only when a skip offset is set. A view bound to SKIP must be a TextView,
        // because it is cast before setText.
        if (skipOffsetSeconds > 0)
            for (View view : overlayBehavior.getComponentList())
                if (view != null && viewRuleBind.get(view.getId()) == ViewShowRule.SKIP) {
                    view.setVisibility(View.VISIBLE);

                    // Integer division counts whole seconds. With skipOffsetSeconds 5 and
                    // totalTime 2300, 2300/1000 = 2, so the view shows "3". From 5000
                    // onward it shows the skip label.
                    if (totalTime / 1000 >= skipOffsetSeconds) {
                        ((TextView) view).setText(R.string.adform_skip);
                    } else {
                        final long skip = skipOffsetSeconds - (int) totalTime / 1000;
                        ((TextView) view).setText(String.valueOf(skip));
                    }
                }
    }

    /**
     * Get Skip offset seconds.
     * @return Seconds to skip.
     */
    public long getSkipOffsetSeconds() {
        return skipOffsetSeconds;
    }

    /**
     * Set Skip offset seconds.
     * @param skipOffsetSeconds Seconds to skip.
     */
    public void setSkipOffsetSeconds(long skipOffsetSeconds) {
        this.skipOffsetSeconds = skipOffsetSeconds;
    }

    /**
     * Overlay view visibility Enumerations.
     */
    @SuppressWarnings("unchecked")
    public enum ViewShowRule {
        SKIP,
        BACKGROUND,
        PLAY,
        START_TIME,
        SEEK,
        END_TIME,
        AUDIO,
        FULLSCREEN;

        public static final EnumSet<ViewShowRule> UNAVAILABLE = EnumSet.of(BACKGROUND);
        /**
         * RESET leaves only the background and play views, and UNAVAILABLE only the background.
         */
        public static final EnumSet<ViewShowRule> RESET = EnumSet.of(BACKGROUND, PLAY);
        public static final EnumSet<ViewShowRule> ALL_WO_SKIP = EnumSet.of(BACKGROUND, PLAY, START_TIME, SEEK, END_TIME, AUDIO, FULLSCREEN);
        public static final EnumSet<ViewShowRule> ALL_WO_FULLSCREEN = EnumSet.of(BACKGROUND, PLAY, START_TIME, SEEK, END_TIME, AUDIO, SKIP);
        public static final EnumSet<ViewShowRule> ALL_WO_SKIP_FULLSCREEN = EnumSet.of(BACKGROUND, PLAY, START_TIME, SEEK, END_TIME, AUDIO);
        public static final EnumSet<ViewShowRule> ALL = EnumSet.allOf(ViewShowRule.class);

    }
}
