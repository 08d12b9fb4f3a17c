/*
 * Robolectric tests of the settings tab as it is opened from the app's start, with a tall window
 * so that every entry is laid out at once. Before each test, the application's AppResources is
 * replaced by one that first looks in the config map, so a test can switch a boolean or string
 * resource; config and the stored preferences must be set before openSettings, because the screen
 * reads them when it is built. The tap and find helpers work on the visible text of the shown
 * views: find lays the window out again and searches it depth-first, and tap climbs from the text
 * to the row that takes the click. The effects are checked in the application-wide default
 * SharedPreferences, JobScheduler and NotificationManager, and in the activities started from the
 * main screen.
 */
package dk.velrotor.news_modules.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.Application_MembersInjector;
import com.velrotor.reader.DynamicActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.network.DownloadJobService;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.ui.WebActivity;

import dk.velrotor.news_modules.ui.VersionPreferenceFragment;

import host.AppHost;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The settings tab as a user opens it from the app's start, with each group's entries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class SettingsTest {
    /**
     * The preference keys of the auto-download and push-messaging checkboxes.
     */
    private static final String AUTO_DOWNLOAD = "com.velrotor.reader.use_auto_download";
    private static final String PUSH = "com.velrotor.reader.google_push_messaging";

    /**
     * All four come from the one test application, so they show what the settings screen did.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final JobScheduler jobs = app.getSystemService(JobScheduler.class);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    /** Resource values the app is configured with instead of its own, by resource id. */
    private final Map<Integer, Object> config = new HashMap<>();

    @Before
    public void configure() {
        // The injector puts the overriding resources into the application, so everything built
        // after this reads them.
        Application_MembersInjector.injectAppResources((Application) app, new AppResources(app) {
            @Override
            public boolean getBoolean(int id) {
                // getOrDefault reads the real resource even when config has a value, so the id
                // must exist; a config value for a bool id must be a Boolean.
                return (Boolean) config.getOrDefault(id, super.getBoolean(id));
            }

            @Override
            public String getString(int id) {
                return (String) config.getOrDefault(id, super.getString(id));
            }
        });
        // Starts switched off so that the About test can see it switched on.
        L.enabled = false;
    }

    @Test
    public void appInfoEntriesOpenTheStoreLicencesPrivacyPolicyVersionAndSignOut() throws Exception {
        // Signed-in state is read when the screen is built, so it is stored before launch.
        prefs.edit().putBoolean(User.SIGNED_IN, true).apply();
        DynamicActivity main = openSettings();

        tap(main, "Subscriptions");
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        // The store entry opens the store's subscription page for the app's package.
        assertEquals("https://play.google.com/store/account/subscriptions?package=com.velrotor.reader", store.getDataString());

        tap(main, "Open-source licences");
        // The licences dialog is a fragment of the settings fragment, found by its tag, and is
        // dismissed before the next tap.
        DialogFragment licences = (DialogFragment) settings(main).getChildFragmentManager().findFragmentByTag("dialog_licenses");
        assertTrue(licences.getDialog().isShowing());
        licences.dismiss();

        tap(main, "Privacy policy");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Privacy policy", page.getTitle());
        // The web view is the first child of the activity's content view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/privacy", shadowOf(web).getLastLoadedUrl());

        // About replaces the settings with the version page, shows the version and switches L on.
        tap(main, "About");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof VersionPreferenceFragment);
        assertNotNull(find(main, "1.0"));
        assertTrue(L.enabled);
        // Going back brings the settings fragment back into the content container.
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof SettingsFragment);

        tap(main, "Sign out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(User.isLoggedIn());
        assertNull(find(main, "Sign out"));
    }

    @Test
    public void signOutIsShownOnlyWhenSignedInAndCancelKeepsTheReaderSignedIn() throws Exception {
        // Not signed in: the entry is not shown.
        assertNull(find(openSettings(), "Sign out"));

        prefs.edit().putBoolean(User.SIGNED_IN, true).apply();
        DynamicActivity main = openSettings();
        tap(main, "Sign out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(User.isLoggedIn());
        assertNotNull(find(main, "Sign out"));
    }

    @Test
    public void emptyUrlsAndTheDisabledFlagRemoveTheirEntries() throws Exception {
        // An empty URL removes its entry, while licences are still offered.
        config.put(R.string.SUBSCRIPTION_CENTER_URL, "");
        config.put(R.string.PRIVACY_POLICY_URL, "");
        DynamicActivity main = openSettings();
        assertNull(find(main, "Subscriptions"));
        assertNull(find(main, "Privacy policy"));
        assertNotNull(find(main, "Open-source licences"));

        config.clear();
        // The flag removes only the subscriptions entry, even with its URL set.
        config.put(R.bool.SUBSCRIPTION_CENTER_ENABLED, false);
        main = openSettings();
        assertNull(find(main, "Subscriptions"));
        assertNotNull(find(main, "Privacy policy"));
    }

    @Test
    public void autoDownloadOnSchedulesTheJobAndOffCancelsIt() throws Exception {
        DynamicActivity main = openSettings();
        CheckBoxPreference box = settings(main).findPreference(AUTO_DOWNLOAD);
        // Auto download starts off when nothing is stored.
        assertFalse(box.isChecked());

        tap(main, "Download new issues");
        assertTrue(prefs.getBoolean(AUTO_DOWNLOAD, false));
        // Turning it on stores the choice and schedules DownloadJobService as a periodic job.
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertEquals(DownloadJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());

        // Turning it off again cancels the job.
        tap(main, "Download new issues");
        assertFalse(prefs.getBoolean(AUTO_DOWNLOAD, true));
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }

    @Test
    public void autoDownloadShowsTheStoredChoiceAndIsRemovedWhenUnavailable() throws Exception {
        prefs.edit().putBoolean(AUTO_DOWNLOAD, true).apply();
        assertTrue(((CheckBoxPreference) settings(openSettings()).findPreference(AUTO_DOWNLOAD)).isChecked());

        // When unavailable, both the row and the preference itself are removed.
        config.put(R.bool.AUTO_DOWNLOAD_AVAILABLE, false);
        DynamicActivity main = openSettings();
        assertNull(find(main, "Auto download"));
        assertNull(settings(main).findPreference(AUTO_DOWNLOAD));
    }

    @Test
    public void pushMessagingFollowsTheStoredChoiceAndTheCheckbox() throws Exception {
        DynamicActivity main = openSettings();
        // With nothing stored, the push channel exists and the entry is offered.
        assertNotNull(notifications.getNotificationChannel("push_messages"));
        assertNotNull(find(main, "Get news as notifications"));

        // Turning push off deletes the channel, stores false and also unchecks the other push
        // checkbox.
        tap(main, "Push messages");
        assertNull(notifications.getNotificationChannel("push_messages"));
        assertFalse(prefs.getBoolean(PUSH, true));
        assertFalse(((CheckBoxPreference) settings(main).findPreference("com.velrotor.reader.google_cloud_messaging_enabled")).isChecked());

        // Turning it on again recreates the channel and stores true.
        tap(main, "Push messages");
        assertNotNull(notifications.getNotificationChannel("push_messages"));
        assertTrue(prefs.getBoolean(PUSH, false));
    }

    @Test
    public void hiddenOrUnavailablePushMessagingIsRemovedAndLeftAsItWas() throws Exception {
        // Hidden: the group is gone and the channel is left in place, although false is stored.
        prefs.edit().putBoolean(PUSH, false).apply();
        config.put(R.bool.PUSH_MESSAGING_HIDDEN, true);
        notifications.createNotificationChannel(new NotificationChannel("push_messages", "Push messages", NotificationManager.IMPORTANCE_DEFAULT));
        assertNull(find(openSettings(), "Notifications"));
        assertNotNull(notifications.getNotificationChannel("push_messages"));

        prefs.edit().putBoolean(PUSH, true).apply();
        notifications.deleteNotificationChannel("push_messages");
        config.clear();
        // Unavailable: the group is gone and the channel stays missing, although true is stored.
        config.put(R.bool.PUSH_MESSAGING_AVAILABLE, false);
        assertNull(find(openSettings(), "Notifications"));
        assertNull(notifications.getNotificationChannel("push_messages"));
    }

    @Test
    public void downloadOnMobileDataDrivesTheDialogCheckboxAndReschedulesAutoDownload() throws Exception {
        prefs.edit().putBoolean(AUTO_DOWNLOAD, true).apply();
        DynamicActivity main = openSettings();
        CheckBoxPreference download = settings(main).findPreference("download_on_mobile_network");
        CheckBoxPreference dialog = settings(main).findPreference("see_mobile_network_dialog");
        // At first mobile downloads are off and the warning checkbox is on and can be changed.
        assertFalse(download.isChecked());
        assertTrue(dialog.isEnabled());
        assertTrue(dialog.isChecked());

        // Allowing mobile data disables and unchecks the warning, removes its stored value and
        // moves the auto-download job to any network.
        tap(main, "Download on mobile data");
        assertTrue(prefs.getBoolean("download_on_mobile_network", false));
        assertTrue(download.isChecked());
        assertFalse(dialog.isEnabled());
        assertFalse(dialog.isChecked());
        assertFalse(prefs.contains("see_mobile_network_dialog"));
        assertEquals(JobInfo.NETWORK_TYPE_ANY, jobs.getAllPendingJobs().get(0).getNetworkType());

        // Forbidding it again restores the warning and moves the job back to unmetered networks.
        tap(main, "Download on mobile data");
        assertFalse(download.isChecked());
        assertTrue(dialog.isEnabled());
        assertTrue(dialog.isChecked());
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, jobs.getAllPendingJobs().get(0).getNetworkType());

        // The warning checkbox on its own stores only its own choice.
        tap(main, "Warn before mobile downloads");
        assertFalse(prefs.getBoolean("see_mobile_network_dialog", true));
        assertFalse(dialog.isChecked());
    }

    @Test
    public void theConnectionTypeDecidesWhetherTheNetworkGroupShowsAndWorks() throws Exception {
        // On Ethernet the mobile network group is not shown.
        connect(ConnectivityManager.TYPE_ETHERNET);
        assertNull(find(openSettings(), "Mobile network"));

        // Without a connection the warning starts unchecked and tapping the mobile-data entry
        // stores nothing.
        connect(-1);
        DynamicActivity main = openSettings();
        CheckBoxPreference dialog = settings(main).findPreference("see_mobile_network_dialog");
        assertFalse(dialog.isChecked());
        tap(main, "Download on mobile data");
        assertFalse(prefs.contains("download_on_mobile_network"));
        assertTrue(dialog.isEnabled());

        // On Wi-Fi the group is shown, the warning starts checked and the tap is stored.
        connect(ConnectivityManager.TYPE_WIFI);
        main = openSettings();
        assertTrue(((CheckBoxPreference) settings(main).findPreference("see_mobile_network_dialog")).isChecked());
        tap(main, "Download on mobile data");
        assertTrue(prefs.getBoolean("download_on_mobile_network", false));
    }

    @Test
    public void dialogCheckboxIsLeftAloneWithoutItsFlagAndNothingIsRescheduledWithoutAutoDownload() throws Exception {
        // With the dialog flag off, the warning checkbox ignores its stored true and stays
        // disabled through both taps.
        config.put(R.bool.SHOW_MOBILE_NETWORK_DIALOG, false);
        // With auto download disabled by resource, changing mobile data schedules nothing,
        // although auto download is stored as on.
        config.put(R.bool.AUTO_DOWNLOAD_ENABLED, false);
        prefs.edit().putBoolean(AUTO_DOWNLOAD, true).putBoolean("see_mobile_network_dialog", true).apply();
        DynamicActivity main = openSettings();
        CheckBoxPreference dialog = settings(main).findPreference("see_mobile_network_dialog");
        assertFalse(dialog.isChecked());
        tap(main, "Download on mobile data");
        tap(main, "Download on mobile data");
        assertFalse(dialog.isEnabled());
        assertTrue(jobs.getAllPendingJobs().isEmpty());

        // With default resources and auto download off, the choice is stored and still no job is
        // scheduled.
        config.clear();
        prefs.edit().putBoolean(AUTO_DOWNLOAD, false).apply();
        main = openSettings();
        tap(main, "Download on mobile data");
        assertTrue(prefs.getBoolean("download_on_mobile_network", false));
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }

    /** Starts the app as a user does and taps the Settings tab of the main screen. */
    private static DynamicActivity openSettings() throws Exception {
        // Each call launches the app again, so a test can reopen settings after changing config or
        // preferences.
        DynamicActivity main = (DynamicActivity) AppHost.launch();
        tap(main, "Settings");
        return main;
    }

    private static SettingsFragment settings(DynamicActivity main) {
        // Only valid while the settings fragment fills the content container; after About it is
        // the version page.
        return (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    /** Taps the shown view that holds the text, as a finger does on its row. */
    private static void tap(Activity activity, String text) {
        View view = find(activity, text);
        assertNotNull(text, view);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private static TextView find(Activity activity, String text) {
        // Idles first so that pending changes are shown, then lays the window out again at its own
        // size so that rows added or removed are in place.
        idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        return find(root, text);
    }

    private static TextView find(View view, String text) {
        // A view that is not visible hides its whole subtree, so hidden entries count as absent.
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the text as a CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the device's connection one of ConnectivityManager's types, or none for -1. */
    private void connect(int type) {
        // -1 leaves no active network; any other type becomes a connected network of that type.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
