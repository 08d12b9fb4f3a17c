/*
 * Stand-in for the consent SDK (not served by any registry reachable here), with the members the
 * app calls: it keeps the user's consent per purpose on the device, reports it, runs the ready
 * callbacks, shows a plain consent notice and a preferences dialog listing the purposes, and tells
 * its listeners when the consent changes and when the preferences close.
 */
package io.didomi.sdk;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HidePreferencesEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Didomi {
    /**
     * This is a fixed list of purpose ids, whereas the Didomi SDK takes its purposes from the
     * notice configuration.
     */
    static final String[] PURPOSES = {"select_basic_ads", "create_ads_profile", "select_personalized_ads",
            "select_personalized_content", "measure_ad_performance", "market_research", "improve_products"};
    private static final String ENABLED_PURPOSES = "enabled_purposes";
    private static Didomi instance;

    private final List<DidomiCallable> readyCallbacks = new ArrayList<>();
    private final List<EventListener> listeners = new ArrayList<>();
    private SharedPreferences preferences;
    private int logLevel = Log.WARN;

    public static synchronized Didomi getInstance() {
        if (instance == null) instance = new Didomi();
        return instance;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * The waiting ready callbacks run at once on the calling thread, and only noticeId is read,
     * for the log line. In the Didomi SDK, initialize works in the background and fires onReady
     * only after its configuration has loaded.
     */
    public void initialize(Application application, DidomiInitializeParameters parameters) {
        preferences = application.getSharedPreferences("didomi_consent", Context.MODE_PRIVATE);
        if (logLevel <= Log.INFO) Log.i("Didomi", "initialized for notice " + parameters.noticeId);
        List<DidomiCallable> ready = new ArrayList<>(readyCallbacks);
        readyCallbacks.clear();
        for (DidomiCallable callable : ready) callable.call();
    }

    public boolean isInitialized() {
        return preferences != null;
    }

    public void onReady(DidomiCallable callable) {
        if (isInitialized()) callable.call();
        else readyCallbacks.add(callable);
    }

    public UserStatus getUserStatus() {
        Set<String> enabled = isInitialized() ? preferences.getStringSet(ENABLED_PURPOSES, null) : null;
        return new UserStatus(enabled == null ? Collections.emptySet() : new HashSet<>(enabled));
    }

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeEventListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Shows the consent notice, unless the user has already made a choice.
     */
    public void setupUI(FragmentActivity activity) {
        if (preferences.contains(ENABLED_PURPOSES)) return;
        new AlertDialog.Builder(activity)
                .setTitle("Your consent")
                .setMessage("We and our partners use your data to: " + String.join(", ", PURPOSES))
                .setPositiveButton("Agree", (dialog, which) -> save(new HashSet<>(Arrays.asList(PURPOSES))))
                .setNegativeButton("Disagree", (dialog, which) -> save(new HashSet<>()))
                .setNeutralButton("Learn more", (dialog, which) -> showPreferences(activity))
                .show();
    }

    public void showPreferences(FragmentActivity activity) {
        Set<String> enabled = getUserStatus().getPurposes().getGlobal().getEnabled();
        boolean[] checked = new boolean[PURPOSES.length];
        for (int i = 0; i < PURPOSES.length; i++) checked[i] = enabled.contains(PURPOSES[i]);
        new AlertDialog.Builder(activity)
                .setTitle("Purposes")
                .setMultiChoiceItems(PURPOSES, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton("Save", (dialog, which) -> {
                    Set<String> chosen = new HashSet<>();
                    for (int i = 0; i < PURPOSES.length; i++) if (checked[i]) chosen.add(PURPOSES[i]);
                    save(chosen);
                })
                .setOnDismissListener(dialog -> {
                    for (EventListener listener : new ArrayList<>(listeners)) listener.hidePreferences(new HidePreferencesEvent());
                })
                .show();
    }

    private void save(Set<String> enabled) {
        preferences.edit().putStringSet(ENABLED_PURPOSES, enabled).apply();
        for (EventListener listener : new ArrayList<>(listeners)) listener.consentChanged(new ConsentChangedEvent());
    }
}
