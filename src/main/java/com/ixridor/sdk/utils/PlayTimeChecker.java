/*
 * Polls video playback every DELAY_MS on a Handler and decides when to preload or play ads. Each
 * tick reads the position and duration from the DataListener and converts them to whole seconds.
 * It preloads a postroll near the end and walks the mid-roll schedule to preload or trigger
 * mid-rolls through the RollPlayListener. Both listeners must be set before startChecking.
 * mLoadedTimes and the schedule's shown times keep each preload and each mid-roll from firing more
 * than once.
 */
package com.ixridor.sdk.utils;

import android.os.Handler;

import com.ixridor.sdk.entities.CuePoint;
import com.ixridor.sdk.entities.MidRollType;
import com.ixridor.sdk.entities.vast.VASTMidRollSchedule;
import com.ixridor.sdk.entities.vast.VASTOffset;
import com.ixridor.sdk.pub.VideoPlayer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class PlayTimeChecker {

    public static final int DELAY_MS = 350;

    private Handler handler;
    /**
     * Seconds of lead time for preloading. A load fires when 1 to 4 whole seconds remain before
     * the target.
     */
    private static final long LOAD_THRESHOLD = 5;
    private RollPlayListener mRollPlayListener;
    /**
     * Second marks that have already caused a preload. Postroll durations and mid-roll show times
     * share this one list.
     */
    private ArrayList<Long> mLoadedTimes = new ArrayList<>();

    public PlayTimeChecker() {

    }

    public void startChecking() {

        // A Handler built with no arguments binds to the calling thread's Looper, so the first
        // call must come from a thread that has one. Ticks then run on that thread.
        if (handler == null)
            handler = new Handler();

        if (handler != null) {
            // Pending ticks are cleared first, so calling startChecking again restarts the loop
            // instead of running two loops at once.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(checker, DELAY_MS);
        }
    }

    public void stopChecking() {

        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }


    DataListener dataListener;

    /**
     * Each run reschedules itself at the end, so ticks go on until stopChecking clears the
     * handler. Ticks made before playback starts, or with an unknown duration, do nothing else.
     */
    private final Runnable checker = new Runnable() {
        @Override
        public void run() {

            if (dataListener != null) {

                long currentTimePosition = dataListener.getCurrentTimePosition();
                long contentDuration = dataListener.getContentDuration();


                if (currentTimePosition > 0 && contentDuration > 0) {

                    // Conversion truncates, so 12,999 ms becomes 12 s. With ticks 350 ms apart,
                    // each second is seen about three times.
                    final long toSecondsCurrent = TimeUnit.SECONDS.convert(currentTimePosition, TimeUnit.MILLISECONDS);
                    long toSecondsDuration = TimeUnit.SECONDS.convert(contentDuration, TimeUnit.MILLISECONDS);

                    if (dataListener.isPreloadAds() &&
                            !mLoadedTimes.contains(toSecondsDuration)) {

                        long tillEnd = toSecondsDuration - toSecondsCurrent;
                        // Example: duration 60 s and position 56 s give tillEnd 4, which is inside
                        // the window, so a POSTROLL preload fires once for duration 60.
                        boolean isAboutToStartTheEnd = (tillEnd < LOAD_THRESHOLD) && (tillEnd > 0);

                        if (isAboutToStartTheEnd) {
                            mLoadedTimes.add(toSecondsDuration);
                            mRollPlayListener.preloadAd(VideoPlayer.RollType.POSTROLL);
                        }
                    }

                    // The schedule is read twice from the listener, so the second call must return
                    // the same schedule that was just checked for null.
                    if (dataListener.getSchedule() != null) {
                        if (timeHasComeToShowMidRollAd(dataListener.getSchedule(), toSecondsCurrent, toSecondsDuration)) {
                            if (mRollPlayListener != null) {
                                mRollPlayListener.playMidRoll();
                            }
                        }
                    }
                }
            }

            // This runs after the checks, so the loop keeps going even when there is no listener
            // or playback has not started.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(checker, DELAY_MS);
        }
    };

    /**
     * Returns true at most once per show time, because the time is recorded as shown first. An
     * offset with no show time (-1) is passed over; a bad number ends the scan with false.
     */
    boolean timeHasComeToShowMidRollAd(VASTMidRollSchedule schedule, long currentSeconds, long totalLength) {

        if (schedule == null) return false;


        for (VASTOffset value : schedule.getOffsets().getOffsets()) {

            // The schedule type is the same for every offset but is parsed again on each pass.
            MidRollType type = MidRollType.parse(schedule.getType().getValue());
            long showTime = -1;

            try {
                showTime = prepareShowTimeByOffset(type, value.getValue(), currentSeconds, totalLength);
                if (showTime == -1) {
                    continue;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return false;
            }

            long tillStart = showTime - currentSeconds;


            if (dataListener != null) {
                // Example: show time 30 and current second 27 give tillStart 3, so one MIDROLL
                // preload fires. It fires at most once, because 30 is then kept in mLoadedTimes.
                if (dataListener.isPreloadAds() && !schedule.isAlreadyShown(showTime) &&
                        (tillStart < LOAD_THRESHOLD) && (tillStart > 0)&&
                        !mLoadedTimes.contains(showTime)) {
                    mLoadedTimes.add(showTime);
                    mRollPlayListener.preloadAd(VideoPlayer.RollType.MIDROLL);
                }
            }

            if (!schedule.isAlreadyShown(showTime)) {
                // Exact equality is needed, so a show time only triggers if a tick lands within
                // that whole second.
                if (currentSeconds == showTime) {
                    schedule.addShownTime(showTime);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the second at which this offset is due, or -1 when it has no show time now. The
     * repeating and cue-point types only return a time equal to currentSeconds.
     */
    private long prepareShowTimeByOffset(MidRollType type, Integer offset, long currentSeconds, long totalLength) throws NumberFormatException {

        if (type == null || offset == null) return -1;


        switch (type) {

            case PERCENTAGE:
                // Integer math: a 25 percent offset over 130 s gives 3250 / 100 = 32.
                return totalLength * offset / 100;

            case FIXED:
                return Long.valueOf(offset);

            case EVERY_X_SECONDS:

                long time = Long.valueOf(offset);

                // Example: offset 30 at 60 s returns 60. At 61 s, or at second 0, it returns -1.
                if (currentSeconds > 0) {

                    if (currentSeconds % time == 0) {

                        return currentSeconds;

                    } else
                        return -1;
                } else
                    return -1;

            case CUE_POINT:

                LinkedList<CuePoint> cuePoints = getCuePoints();

                if (cuePoints != null) {
                    for (CuePoint cuePoint : cuePoints) {

                        // A cue point matches when its identifier equals the offset and its value
                        // is the current second.
                        if (offset == cuePoint.getIdentifier() && cuePoint.getValue() == currentSeconds) {
                            return cuePoint.getValue();
                        }
                    }
                }
                return -1;

            case EVERY_X_CUE_POINTS:

                LinkedList<CuePoint> cuePoints2 = getCuePoints();

                int counter = 0;
                if (cuePoints2 != null) {
                    for (CuePoint cuePoint : cuePoints2) {

                        // Counts positions in the list, so an offset of 2 picks the cue points at
                        // indexes 0, 2, 4 and so on.
                        if (counter % offset == 0)

                            if (cuePoint.getValue() == currentSeconds) {
                                return cuePoint.getValue();
                            }

                        counter++;
                    }
                }

                return -1;

        }

        return -1;

    }

    /**
     * Calls dataListener directly. On the checker path it has already been checked to be set.
     */
    private LinkedList<CuePoint> getCuePoints() {
        return dataListener.getCuePoints();
    }

    public interface DataListener {
        VASTMidRollSchedule getSchedule();

        LinkedList<CuePoint> getCuePoints();

        long getCurrentTimePosition();

        long getContentDuration();

        boolean isPreloadAds();
    }

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void setRollPlayListener(RollPlayListener rollPlayListener) {
        this.mRollPlayListener = rollPlayListener;
    }

    public interface RollPlayListener {
        void playMidRoll();

        void preloadAd(VideoPlayer.RollType rollType);
    }
}
