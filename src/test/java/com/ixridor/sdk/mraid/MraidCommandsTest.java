/*
 * Sends MRAID commands to an ad placed through PlacedAd and checks what each one does on the
 * device: the intents started, the dialogs shown, the files written and the script sent back to
 * the page. setUp fixes the default time zone to UTC and restores it in tearDown, so calendar
 * times convert the same on every machine. It also turns on opening in the in-app browser, which
 * one test turns off. A click listener records click and left-application callbacks in order.
 * MediaStoreProvider, registered under the media store authority, records the files the picture
 * download asks to scan.
 */
package com.ixridor.sdk.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.MediaStore;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.activities.AdformBrowserActivity;
import com.ixridor.sdk.interfaces.AdClickListener;
import com.ixridor.sdk.pub.views.AdInline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.Await;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdWebView.class)
public class MraidCommandsTest {
    /**
     * Captured before setUp changes it, so tearDown can put it back.
     */
    private final TimeZone timeZone = TimeZone.getDefault();
    private PlacedAd placed;
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // A static SDK setting, set again in every setUp because a test may turn it off.
        AdformSDK.setOpenAdInInAppBrowser(true);
        placed = new PlacedAd();
        placed.ad.setAdClickListener(new AdClickListener() {
            @Override
            public void onAdClick(AdInline adInline) {
                clicks.add("click");
            }

            @Override
            public void onAdLeftApplication(AdInline adInline) {
                clicks.add("left");
            }
        });
    }

    @After
    public void tearDown() {
        placed.stop();
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void openShowsTheUrlInTheInAppBrowserAndReportsTheClick() {
        // A full http URL opens the in-app browser activity with the URL as an extra, and the
        // click is reported before the left-application callback.
        placed.command("open", "{\"url\":\"http://example.com/offer\"}");

        Intent browser = placed.nextStarted();
        assertEquals(new ComponentName(placed.activity, AdformBrowserActivity.class), browser.getComponent());
        assertEquals("http://example.com/offer", browser.getStringExtra("url"));
        assertEquals(List.of("click", "left"), clicks);
    }

    @Test
    public void openUsesTheDeviceBrowserWhenTheSettingSaysSo() {
        AdformSDK.setOpenAdInInAppBrowser(false);
        placed.command("open", "{\"url\":\"example.com/offer\"}");

        Intent browser = placed.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/offer", browser.getDataString());
        assertEquals(List.of("click", "left"), clicks);
    }

    @Test
    public void telAndSmsLinksOpenTheirApps() {
        // A tel link is passed on unchanged as an ACTION_VIEW intent.
        placed.command("open", "{\"url\":\"tel:+4512345678\"}");
        Intent dial = placed.nextStarted();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:+4512345678", dial.getDataString());

        placed.command("open", "{\"url\":\"sms://+4512345678?body=sms me\"}");
        assertEquals("smsto:+4512345678?body=sms me", placed.nextStarted().getDataString());
        placed.command("open", "{\"url\":\"smsto:+4512345678\"}");
        assertEquals("smsto:+4512345678", placed.nextStarted().getDataString());
        // Phone and message links report no click callbacks.
        assertTrue(clicks.isEmpty());
    }

    @Test
    public void createCalendarEventInsertsTheEvent() throws Exception {
        // A calendar activity that handles ACTION_INSERT for the event type is registered so that
        // the command finds an app to start.
        IntentFilter insert = new IntentFilter(Intent.ACTION_INSERT);
        insert.addDataType("vnd.android.cursor.item/event");
        ComponentName calendar = new ComponentName("org.example.calendar", "org.example.calendar.Insert");
        shadowOf(placed.activity.getPackageManager()).addActivityIfNotPresent(calendar);
        shadowOf(placed.activity.getPackageManager()).addIntentFilterForActivity(calendar, insert);

        // description becomes the event title and summary its description; start has no seconds
        // while end has them, and both forms are accepted.
        placed.command("createCalendarEvent", "{\"description\":\"Book fair\",\"summary\":\"Meet the authors\",\"location\":\"Hall 2\","
                + "\"start\":\"2026-05-01T10:00+02:00\",\"end\":\"2026-05-01T12:30:00+02:00\",\"transparency\":\"opaque\",\"status\":\"confirmed\","
                + "\"frequency\":\"weekly\",\"interval\":\"2\",\"daysInWeek\":\"1,5\",\"expires\":\"2026-06-30T23:59+00:00\"}");

        Intent event = placed.nextStarted();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals("Book fair", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Meet the authors", event.getStringExtra(CalendarContract.Events.DESCRIPTION));
        assertEquals("Hall 2", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // 10:00 at +02:00 is 08:00 UTC, and the end at 12:30 +02:00 is 9,000,000 ms (2.5 hours)
        // later.
        assertEquals(1777622400000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(1777631400000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        // opaque transparency maps to busy availability.
        assertEquals(CalendarContract.Events.AVAILABILITY_BUSY, event.getIntExtra(CalendarContract.Events.AVAILABILITY, -1));
        assertEquals(CalendarContract.Events.STATUS_CONFIRMED, event.getIntExtra(CalendarContract.Events.STATUS, -1));
        // daysInWeek 1 and 5 become MO and FR, and expires becomes UNTIL in UTC, here 23:59 giving
        // 235900.
        assertEquals("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,FR;UNTIL=20260630T235900;", event.getStringExtra(CalendarContract.Events.RRULE));

        // An unparseable start starts no activity and sends an error event naming the command.
        placed.command("createCalendarEvent", "{\"description\":\"Book fair\",\"start\":\"1 May 2026\"}");
        assertNull(placed.nextStarted());
        assertTrue(placed.lastScript(), placed.lastScript().startsWith("mraid.fireErrorEvent(") && placed.lastScript().endsWith("\"createCalendarEvent\");"));
    }

    @Test
    public void calendarEventWithoutACalendarAppIsAnError() {
        // Without a registered calendar activity the command only sends an error back to the page.
        placed.command("createCalendarEvent", "{\"description\":\"Book fair\",\"start\":\"2026-05-01T10:00+02:00\"}");

        assertNull(placed.nextStarted());
        assertEquals("mraid.fireErrorEvent(\"CALENDAR_EVENT is not supported on this device.This action is supported only in Android ICS and above\",\"createCalendarEvent\");", placed.lastScript());
    }

    @Test
    public void storePictureSavesThePictureAfterTheUserAgrees() {
        // The storage is marked mounted, without which storePicture refuses, as the refusal test
        // shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES, "cover.png");

        // scanned is static, so entries left from other tests are cleared first.
        MediaStoreProvider.scanned.clear();
        // Registers the provider under the media store authority so that scans of the saved file
        // reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

        placed.command("storePicture", "{\"uri\":\"" + placed.server.getBaseUrl() + "/pictures/cover.png\"}");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to save this image to photos?", shadowOf(dialog).getMessage().toString());
        // The download starts only after the positive button is clicked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The scan comes after the file is written, so waiting for it means the download has
        // finished.
        Await.until(() -> MediaStoreProvider.scanned.contains(picture.getAbsolutePath()));
        // More than 8 bytes shows that real content was written, not an empty file.
        assertTrue(picture.length() > 8);
        assertTrue(placed.server.getHits().contains("/pictures/cover.png"));
    }

    /**
     * The device's media store: it notes each file it is asked to scan into the gallery.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The test polls this list while call adds to it, so a copy-on-write list is used.
         */
        static final List<String> scanned = new CopyOnWriteArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only scan_file calls are recorded; every call returns a content URI numbered by the
            // scan count.
            if ("scan_file".equals(method)) scanned.add(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + scanned.size()));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as created successfully.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void storePictureRefusalsAndFailures() {
        // Storage is still unmounted here, so no dialog appears and a permission error is sent
        // instead.
        placed.command("storePicture", "{\"uri\":\"" + placed.server.getBaseUrl() + "/pictures/cover.png\"}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("mraid.fireErrorEvent(\"Image store function requires external storage write permissions.\",\"storePicture\");", placed.lastScript());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        placed.command("storePicture", "{\"uri\":\"" + placed.server.getBaseUrl() + "/pictures/cover.png\"}");
        // After a refusal nothing is downloaded; idle time lets any stray request show up before
        // the hit check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        PlacedAd.idle(1000);
        assertFalse(placed.server.getHits().contains("/pictures/cover.png"));

        // A URL that can't be fetched ends in an "Error saving to file!" event after the user
        // agrees.
        placed.command("storePicture", "{\"uri\":\"http://127.0.0.1:1/pictures/cover.png\"}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> placed.lastScript().startsWith("mraid.fireErrorEvent(\"Error saving to file!"));
        assertTrue(placed.lastScript().endsWith(",\"storePicture\");"));
    }

    @Test
    public void playVideoOpensThePlayer() {
        placed.command("playVideo", "{\"uri\":\"" + placed.server.getBaseUrl() + "/media/trailer.mp4\"}");

        Intent player = placed.nextStarted();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals(placed.server.getBaseUrl() + "/media/trailer.mp4", player.getDataString());
        // The player intent carries the video/mp4 type along with the URI.
        assertEquals("video/mp4", player.getType());
    }

    @Test
    public void getScreenshotSendsTheSavedImage() {
        placed.command("getScreenshot", "{}");

        String script = placed.lastScript();
        assertTrue(script, script.startsWith("mraid.fireScreenshotLoadedEvent(\"file:"));
        // Cuts the "file:" prefix and the trailing quote, bracket and semicolon (3 characters),
        // then unescapes "\/" to get the saved file's path.
        String path = script.substring("mraid.fireScreenshotLoadedEvent(\"file:".length(), script.length() - 3).replace("\\/", "/");
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void missingParametersAndUnknownCommandsAreErrors() {
        placed.command("open", "{}");
        assertEquals("mraid.fireErrorEvent(\"Url can not be null.\",\"open\");", placed.lastScript());
        placed.command("playVideo", "{}");
        assertEquals("mraid.fireErrorEvent(\"Play video function requires video uri to work.\",\"playVideo\");", placed.lastScript());
        // An empty uri gets a different message from a missing one.
        placed.command("playVideo", "{\"uri\":\"\"}");
        assertEquals("mraid.fireErrorEvent(\"Play video function requires a valid video uri.\",\"playVideo\");", placed.lastScript());
        placed.command("storePicture", "{}");
        assertEquals("mraid.fireErrorEvent(\"Image store function requires image uri to work.\",\"storePicture\");", placed.lastScript());
        placed.command("unload", "{}");
        // An unknown command's error names an empty action.
        assertEquals("mraid.fireErrorEvent(\"Unsupported command: unload\",\"\");", placed.lastScript());
        // None of these commands started an activity.
        assertNull(placed.nextStarted());
    }
}
