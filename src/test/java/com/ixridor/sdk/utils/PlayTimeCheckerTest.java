/*
 * Tests when PlayTimeChecker calls for a mid-roll, with schedules parsed from small Schedule XMLs.
 * The data listener supplies three cue points and asks for ads to be preloaded; the roll play
 * listener records each preload request. shownAt asks the checker about every second of a video
 * and collects the seconds it answers true. JUnit makes a new instance per test, so the checker,
 * the cue points and the preload list start fresh each time.
 */
package com.ixridor.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixridor.sdk.entities.CuePoint;
import com.ixridor.sdk.entities.vast.VASTMidRollSchedule;
import com.ixridor.sdk.parsers.vast.XmlParser;
import com.ixridor.sdk.pub.VideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * When a mid-roll schedule's offsets call for a mid-roll, as the VAST Schedule extension gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTimeCheckerTest {
    private final PlayTimeChecker checker = new PlayTimeChecker();
    private final LinkedList<CuePoint> cuePoints = new LinkedList<>();
    private final List<VideoPlayer.RollType> preloads = new ArrayList<>();

    @Before
    public void setUp() {
        // Cue points 1 to 3 fall at 10, 20 and 30 seconds, as the CUE_POINT results show.
        cuePoints.add(new CuePoint(1, 10));
        cuePoints.add(new CuePoint(2, 20));
        cuePoints.add(new CuePoint(3, 30));
        checker.setDataListener(new PlayTimeChecker.DataListener() {
            public VASTMidRollSchedule getSchedule() {
                return null;
            }

            public LinkedList<CuePoint> getCuePoints() {
                return cuePoints;
            }

            // Position and duration stay 0 because the tests pass the time and the length straight
            // to timeHasComeToShowMidRollAd.
            public long getCurrentTimePosition() {
                return 0;
            }

            public long getContentDuration() {
                return 0;
            }

            public boolean isPreloadAds() {
                // Preloading is on, so the checker calls preloadAd, which is recorded into
                // preloads.
                return true;
            }
        });
        checker.setRollPlayListener(new PlayTimeChecker.RollPlayListener() {
            public void playMidRoll() {
            }

            public void preloadAd(VideoPlayer.RollType rollType) {
                preloads.add(rollType);
            }
        });
    }

    /**
     * Builds a Schedule with one Offset element per value and parses it with the same XmlParser
     * used for VAST.
     */
    private static VASTMidRollSchedule schedule(String type, int... offsets) throws Exception {
        StringBuilder xml = new StringBuilder("<Schedule><Type>" + type + "</Type><Offsets>");
        for (int offset : offsets) xml.append("<Offset>").append(offset).append("</Offset>");
        return new XmlParser<VASTMidRollSchedule>(VASTMidRollSchedule.class).parse(XmlParser.wrapStringAsInputStream(xml + "</Offsets></Schedule>"));
    }

    private String shownAt(VASTMidRollSchedule schedule, long totalSeconds) {
        StringBuilder seconds = new StringBuilder();
        // Asks about every second from 0 to the length inclusive, so a mid-roll due at the very
        // end is counted too.
        for (long second = 0; second <= totalSeconds; second++) {
            if (checker.timeHasComeToShowMidRollAd(schedule, second, totalSeconds)) seconds.append(second).append(' ');
        }
        return seconds.toString().trim();
    }

    @Test
    public void eachKindOfOffsetCallsForItsMidRolls() throws Exception {
        assertEquals("a fixed second", "15", shownAt(schedule("FIXED", 15), 120));
        // 25 percent of 120 seconds is 30.
        assertEquals("a share of the length", "30", shownAt(schedule("PERCENTAGE", 25), 120));
        // Every 30 seconds gives 30, 60, 90 and 120, but not 0.
        assertEquals("every so many seconds", "30 60 90 120", shownAt(schedule("EVERY_X_SECONDS", 30), 120));
        assertEquals("the cue point named", "20", shownAt(schedule("CUE_POINT", 2), 120));
        // Every second cue point, starting with the first, selects cue points 1 and 3, at 10 and
        // 30 seconds.
        assertEquals("every second cue point from the first", "10 30", shownAt(schedule("EVERY_X_CUE_POINTS", 2), 120));
        assertEquals("an unknown kind none", "", shownAt(schedule("SOMETIMES", 15), 120));
    }

    @Test
    public void eachOffsetOfAScheduleCallsForItsMidRoll() throws Exception {
        assertEquals("10 20", shownAt(schedule("CUE_POINT", 1, 2), 40));
    }

    @Test
    public void aMidRollComesOnceAndIsPreloadedOnceAFewSecondsAhead() throws Exception {
        VASTMidRollSchedule fixed = schedule("FIXED", 15);

        // At second 10, five seconds before the mid-roll, nothing is preloaded yet.
        assertFalse(checker.timeHasComeToShowMidRollAd(fixed, 10, 120));
        assertTrue(preloads.isEmpty());
        assertFalse(checker.timeHasComeToShowMidRollAd(fixed, 12, 120));
        assertFalse(checker.timeHasComeToShowMidRollAd(fixed, 13, 120));
        // By second 13 exactly one MIDROLL preload has been asked for, even though it was checked
        // twice.
        assertEquals(List.of(VideoPlayer.RollType.MIDROLL), preloads);

        assertTrue(checker.timeHasComeToShowMidRollAd(fixed, 15, 120));
        // Asking again at the same second gives false, because each mid-roll is shown only once.
        assertFalse("once", checker.timeHasComeToShowMidRollAd(fixed, 15, 120));
    }
}
