/*
 * Runs VideoPlayer's pre-, mid- and post-rolls around content served by a local ad server, reading
 * what plays from the media player shadows. setUp registers 20-second ads and 60-second content
 * and collects every player created; each test then builds a player, resumes it and advances the
 * main looper in steps through play(). Helpers tell what plays, where the content stands, whether
 * the mid-roll schedule has arrived and which tags were requested. The last tests use an outside
 * content player and a host screen that passes its lifecycle on.
 */
package com.ixridor.sdk.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ixridor.sdk.entities.CuePoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import adserver.AdServer;
import adserver.Await;
import adserver.Screen;

/**
 * The content player with its rolls, built into a screen of the test's own as an app would.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private static final int PRE = 4001, MID = 4002, POST = 4003;
    /**
     * Static because Host is built by Robolectric and cannot take it in a constructor; setUp sets
     * it before any Host is built.
     */
    private static String base;
    private AdServer server;
    private FrameLayout frame;
    private VideoPlayer player;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /**
     * A screen that shows a video with a pre-roll, passing its lifecycle on to the player.
     */
    public static class Host extends Activity {
        FrameLayout frame;
        VideoPlayer player;

        @Override
        protected void onCreate(Bundle saved) {
            super.onCreate(saved);
            frame = new FrameLayout(this);
            setContentView(frame);
            player = new VideoPlayer.Builder().setVideoUrl(base + "/media/content.mp4").setContext(this).setContainer(frame)
                    .setPreRollMasterTag(PRE).build();
            // A recreated screen restores the player's saved state, which lets an ad in progress
            // go on.
            if (saved != null) player.onRestoreInstanceState(saved);
        }

        @Override
        protected void onResume() {
            super.onResume();
            player.onResume();
        }

        @Override
        protected void onPause() {
            super.onPause();
            player.onPause();
        }

        @Override
        protected void onSaveInstanceState(Bundle out) {
            super.onSaveInstanceState(out);
            player.onSaveInstanceState(out);
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            player.onDestroy();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = AdServer.start().useForSdk();
        base = server.getBaseUrl();
        for (int tag : new int[]{PRE, MID, POST}) server.setVideo(tag);
        Screen.media(server, 20000, "small.mp4", "large.mp4");
        Screen.media(server, 60000, "content.mp4");
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a fresh screen whose content is a single frame, and a builder already set to play the
     * content into it.
     */
    private VideoPlayer.Builder builder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        frame = new FrameLayout(activity);
        activity.setContentView(frame);
        return new VideoPlayer.Builder().setVideoUrl(base + "/media/content.mp4").setContext(activity).setContainer(frame);
    }

    /**
     * The media playing now: "ad", "content" or both.
     */
    private String playing() {
        List<String> names = new ArrayList<>();
        for (ShadowMediaPlayer p : players) {
            if (p.getState() == ShadowMediaPlayer.State.STARTED) {
                // Content is told apart by its data source and any other started player counts as
                // an ad; two started players give "content ad" or "ad content" in creation order.
                names.add(p.getDataSource().equals(DataSource.toDataSource(base + "/media/content.mp4")) ? "content" : "ad");
            }
        }
        return String.join(" ", names);
    }

    private int contentPosition() {
        for (ShadowMediaPlayer p : players) {
            // Released players are in END and skipped; -1 means no live content player.
            if (p.getDataSource().equals(DataSource.toDataSource(base + "/media/content.mp4")) && p.getState() != ShadowMediaPlayer.State.END) {
                return p.getCurrentPositionRaw();
            }
        }
        return -1;
    }

    private void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // Creates surfaces for the video views now under the frame, then runs the work that
        // queued.
        Screen.createSurfaces(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitAd() {
        // Once the roll's answer is handled the state moves on from WAITING_FOR_AD, to SHOWING_AD
        // or, with no ad, back to INITIAL.
        Await.until(() -> player.getPlayerState() != VideoPlayer.PlayerState.WAITING_FOR_AD);
        play(0);
    }

    /**
     * Whether the mid-roll schedule has come, as the player's saved state tells.
     */
    private boolean scheduled() {
        Bundle state = new Bundle();
        player.onSaveInstanceState(state);
        return state.getSerializable("adform_schedule") != null;
    }

    private List<String> contractTags() {
        List<String> tags = new ArrayList<>();
        // Keeps only the digits after master_tag_id; a body holding "master_tag_id":4002 gives
        // "4002", and a body without it is kept whole.
        for (String body : server.getContractBodies()) tags.add(body.replaceAll(".*\"master_tag_id\":(\\d+).*", "$1"));
        return tags;
    }

    @Test
    public void preMidAndPostRollsPlayAroundTheContent() {
        // The schedule asks for cue points, so the mid-roll comes at the cue point passed below,
        // 10 s into the content as the position check shows.
        server.setMidRollSchedule("CUE_POINT", 1);
        LinkedList<CuePoint> cuePoints = new LinkedList<>();
        cuePoints.add(new CuePoint(1, 10));
        player = builder().setPreRollMasterTag(PRE).setMidRollMasterTag(MID).setPostRollMasterTag(POST).setCuePoints(cuePoints).build();
        player.onResume();
        // The mid-roll schedule is requested before any roll, so the test waits for it before
        // starting the content.
        Await.until(this::scheduled);
        play(0);
        player.playContent();
        awaitAd();
        assertEquals("the pre-roll first", "ad", playing());
        assertEquals(VideoPlayer.RollType.PREROLL, player.getActiveRoll());

        // 21 s covers the 20-second pre-roll.
        play(21000);
        assertEquals("the content after it", "content", playing());
        Await.until(() -> server.getHits().containsAll(List.of("/impression/video", "/track/start", "/track/complete")));

        // Content runs from 0, so 10.5 s takes it past the 10 s cue point.
        play(10500);
        awaitAd();
        assertEquals("the mid-roll at the cue point", "ad", playing());
        int position = contentPosition();
        assertTrue(position >= 10000 && position < 11000);

        play(21000);
        assertEquals("the content goes on where it stopped", "content", playing());
        // Content resumes within 1.5 s of where it paused, not from its start.
        assertTrue(contentPosition() < position + 1500);

        // 51 s takes the content past its 60-second end, about 50 s away, and the post-roll
        // starts.
        play(51000);
        awaitAd();
        assertEquals("the post-roll at the end", "ad", playing());
        play(21000);
        assertEquals("and nothing after it", "", playing());
        // The first request is the schedule, made with the mid-roll tag, then one request per
        // roll.
        assertEquals("the schedule, then the rolls", List.of("" + MID, "" + PRE, "" + MID, "" + POST), contractTags());
    }

    @Test
    public void aMidRollTheShowControlRefusesIsNotShown() {
        server.setMidRollSchedule("FIXED", 5);
        List<String> asked = new ArrayList<>();
        // asked.add returns true, so the control always answers false after recording the call.
        player = builder().setMidRollMasterTag(MID).setMidRollShowControl(() -> asked.add("at 5 s") && false).build();
        player.onResume();
        Await.until(this::scheduled);
        play(0);
        player.playContent();
        play(0);

        // 8 s passes the fixed 5 s mid-roll point; the control is asked once and the content plays
        // on with no ad requested.
        play(8000);
        assertEquals(List.of("at 5 s"), asked);
        assertEquals("content", playing());
        assertEquals(VideoPlayer.PlayerState.INITIAL, player.getPlayerState());
        assertEquals("the schedule only", List.of("" + MID), contractTags());
    }

    @Test
    public void contentPausedWhileItPreparesPlaysWhenAskedAgain() {
        // A 1000 ms preparation delay keeps the content unprepared while pause and play are
        // called.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/media/content.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 1000));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            players.add(shadow);
            // starting a player that is not prepared fails, as on a device
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        player = builder().build();
        player.onResume();
        play(0);
        player.pauseContent();
        player.playContent();

        // 1.5 s outlasts the preparation, after which the content plays as last asked.
        play(1500);
        assertEquals("content", playing());
    }

    @Test
    public void theAppIsNotToldOfPreparedContentThatFailed() {
        // A negative preparation delay keeps the content from ever preparing on its own, so the
        // error below reaches it first.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/media/content.mp4"), new ShadowMediaPlayer.MediaInfo(60000, -1));
        List<String> told = new ArrayList<>();
        player = builder().setContentPlayerPreparedListener(() -> told.add("prepared")).build();
        player.onResume();
        play(0);
        players.get(0).invokeErrorListener(1, -1004);
        play(0);
        assertEquals(List.of(), told);
    }

    @Test
    public void destroyingTheScreenReleasesThePlayers() {
        ActivityController<Host> screen = hostPlayingAnAd();
        play(1000);
        assertEquals("ad", playing());

        screen.pause().stop().destroy();
        // Every player, ad and content alike, ends released.
        for (ShadowMediaPlayer p : players) assertEquals(ShadowMediaPlayer.State.END, p.getState());
    }

    /** A host screen whose player has started its content and is showing the pre-roll. */
    private ActivityController<Host> hostPlayingAnAd() {
        ActivityController<Host> screen = Robolectric.buildActivity(Host.class).setup();
        frame = screen.get().frame;
        player = screen.get().player;
        play(0);
        player.playContent();
        awaitAd();
        return screen;
    }

    /**
     * Counts the reads of the outside player's position, which shows whether the player is polling
     * it.
     */
    private int polls;

    private VideoPlayer outsidePlayer(List<String> calls) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        frame = new FrameLayout(activity);
        activity.setContentView(frame);
        // The outside playback reports a fixed 60 s duration, stays at 1 s and logs each pause and
        // play call.
        return new VideoPlayer.ExternalBuilder().setContentPlayback(new ContentPlayback() {
            public long getContentDuration() {
                return 60000;
            }

            public long getCurrentTimePosition() {
                polls++;
                return 1000;
            }

            public void pauseContent() {
                calls.add("pause");
            }

            public void playContent() {
                calls.add("play");
            }

            public boolean isFullscreen() {
                return false;
            }

            public void setFullscreen(boolean fullscreen) {
            }
        }).setContext(activity).setContainer(frame).setPreRollMasterTag(PRE).setPostRollMasterTag(POST).build();
    }

    @Test
    public void anOutsidePlayerIsPausedForTheAdsAndResumedAfter() {
        List<String> calls = new ArrayList<>();
        player = outsidePlayer(calls);
        player.onResume();
        play(0);

        // onPlayStart reports that the outside content began, which brings the pre-roll and pauses
        // the outside player first.
        player.onPlayStart();
        awaitAd();
        play(200);
        assertEquals("ad", playing());
        assertEquals("pause", calls.get(0));
        play(21000);
        assertEquals("", playing());
        assertEquals("play", calls.get(calls.size() - 1));

        calls.clear();
        // The post-roll follows the end of the content; the outside player is paused for it and
        // not told to play afterwards.
        player.onVideoPlaybackCompleted();
        awaitAd();
        assertEquals("the post-roll", "ad", playing());
        play(21000);
        assertEquals("the outside player stays at its end", List.of("pause"), calls);
    }

    @Test
    public void anOutsidePlayerGoesOnWhenItsRollHasNoAd() {
        // With no fill for the pre-roll the outside player is told to play, and the state returns
        // to INITIAL.
        server.setNoFill(PRE);
        List<String> calls = new ArrayList<>();
        player = outsidePlayer(calls);
        player.onResume();
        player.onPlayStart();
        Screen.runUntil(frame, () -> calls.contains("play"));
        assertEquals(VideoPlayer.PlayerState.INITIAL, player.getPlayerState());
    }

    @Test
    public void anOutsidePlayerIsNotPolledWhileTheScreenIsPausedOrGone() {
        player = outsidePlayer(new ArrayList<>());
        player.onResume();
        player.onPlayStart();
        play(1000);
        assertTrue(polls > 0);

        // Pausing stops the polls and resuming starts them again; destroying stops them for good.
        player.onPause();
        int paused = polls;
        play(2000);
        assertEquals("none while paused", paused, polls);
        player.onResume();
        play(1000);
        assertTrue("again once resumed", polls > paused);

        player.onDestroy();
        int destroyed = polls;
        play(2000);
        assertEquals("none once gone", destroyed, polls);
    }

    @Test
    public void theAdGoesOnWhenTheScreenIsMadeAgain() {
        ActivityController<Host> screen = hostPlayingAnAd();
        // 5 s into the 20-second pre-roll.
        play(5000);

        // recreate builds a new Host, so its frame and player must be fetched again.
        screen.recreate();
        frame = screen.get().frame;
        player = screen.get().player;
        play(1000);
        assertEquals(VideoPlayer.PlayerState.SHOWING_AD, player.getPlayerState());
        assertEquals("the same ad plays on", "ad", playing());
        // The ad goes on without a new request.
        assertEquals(1, server.getContractBodies().size());

        // 5 + 1 + 15 = 21 s covers the ad, so the content then plays from its beginning.
        play(15000);
        assertEquals("content", playing());
        assertTrue("from its start", contentPosition() < 1000);
    }
}
