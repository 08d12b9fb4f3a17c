/*
 * Robolectric tests of the consent flow, from the Privacy tab through the Didomi preferences
 * dialog to the consent state that DidomiConsentManager.INSTANCE reports. Tapping the tab only
 * records an intent, so each test builds DidomiConsentTabbarActivity from that intent itself, and
 * that screen shows the preferences as an AlertDialog. The choose helper ticks a purpose in that
 * dialog, saves, and idles the main looper, so listeners have run before the next assertion. The
 * Didomi and consent manager singletons are shared state, so each test checks its own before and
 * after values rather than absolute ones.
 */
package com.velrotor.custom.modules.didomi_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotor.reader.DynamicActivity;
import com.velrotor.reader.R;

import host.AppHost;

import io.didomi.sdk.Didomi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    @Test
    public void privacyTabShowsThePreferencesKeepsTheChoiceAndClosesWithThem() throws Exception {
        DynamicActivity main = (DynamicActivity) AppHost.launch();
        // Consent starts out missing, so the later assertTrue shows that the saved choice set it.
        assertFalse(DidomiConsentManager.INSTANCE.hasMeasureAdPerformanceConsent());
        tab(main, "Privacy").performClick();
        // Robolectric records started activities instead of running them; the intent must name the
        // consent screen before it is built by hand.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DidomiConsentTabbarActivity.class.getName(), next.getComponent().getClassName());
        // setup() drives the screen through create, start and resume, which is when it puts up the
        // preferences dialog read on the next line.
        Activity consent = Robolectric.buildActivity(DidomiConsentTabbarActivity.class, next).setup().get();

        choose(ShadowAlertDialog.getLatestAlertDialog(), "measure_ad_performance");

        assertTrue(DidomiConsentManager.INSTANCE.hasMeasureAdPerformanceConsent());
        // After the choice is saved, the consent screen closes itself.
        assertTrue(consent.isFinishing());
    }

    /** Back from the background the screen keeps its one dialog; once destroyed, it hears no more. */
    @Test
    public void theConsentScreenOpensThePreferencesOnceAndLetsGoWhenDestroyed() throws Exception {
        DynamicActivity main = (DynamicActivity) AppHost.launch();
        tab(main, "Privacy").performClick();
        ActivityController<DidomiConsentTabbarActivity> screen = Robolectric.buildActivity(
                DidomiConsentTabbarActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Counts the dialogs shown so far; a trip to the background and back must not add a second
        // preferences dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        screen.pause().stop().restart().start().resume();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // Once destroyed, the screen must no longer react to a consent change, so a save through
        // Didomi directly leaves it not finishing.
        screen.pause().stop().destroy();
        Didomi.getInstance().showPreferences(main);
        choose(ShadowAlertDialog.getLatestAlertDialog(), "measure_ad_performance");
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void aConsentChangeRunsTheDenyOrTheAllowAction() throws Exception {
        DynamicActivity main = (DynamicActivity) AppHost.launch();
        // Records which action ran and in which order; the lambdas return Unit.INSTANCE because
        // the manager takes Kotlin functions.
        List<String> actions = new ArrayList<>();
        // The first function is the allow action and the second the deny action, as the recorded
        // names show.
        DidomiConsentManager.INSTANCE.performActionAfterConsentChange(() -> {
            actions.add("allow");
            return Unit.INSTANCE;
        }, () -> {
            actions.add("deny");
            return Unit.INSTANCE;
        });

        DidomiConsentManager.INSTANCE.showConsentUi(main);
        // Declining in the consent UI is the change that is expected to record "deny".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idles so the decline is delivered before the preferences open again.
        shadowOf(Looper.getMainLooper()).idle();
        Didomi.getInstance().showPreferences(main);
        // Granting the purpose afterwards is the change that is expected to record "allow".
        choose(ShadowAlertDialog.getLatestAlertDialog(), "measure_ad_performance");

        // Each change ran exactly one action, in the order the changes were made.
        assertEquals(Arrays.asList("deny", "allow"), actions);
    }

    /** Ticks the purpose in the preferences and saves them. */
    private static void choose(AlertDialog preferences, String purpose) {
        // Items are matched by their toString; every match is clicked, and when none matches the
        // dialog is still saved unchanged.
        ListView purposes = preferences.getListView();
        for (int i = 0; i < purposes.getCount(); i++) {
            if (purpose.equals(purposes.getItemAtPosition(i).toString())) shadowOf(purposes).performItemClick(i);
        }
        preferences.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Saving notifies listeners through the main looper, so idling is needed before callers
        // assert on the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the tab-bar child whose text equals the title; every child is cast to TextView, and
     * an AssertionError names a tab that is missing.
     */
    private static View tab(DynamicActivity main, String title) {
        ViewGroup bar = main.findViewById(R.id.tab_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (((TextView) bar.getChildAt(i)).getText().toString().equals(title)) return bar.getChildAt(i);
        }
        throw new AssertionError("no tab " + title);
    }
}
