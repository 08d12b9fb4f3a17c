/*
 * Stand-in for the consent SDK's event listener (the consent SDK is not served by any registry
 * reachable here): override the events to hear.
 */
package io.didomi.sdk.events;

public class EventListener {
    public void consentChanged(ConsentChangedEvent event) {
    }

    public void hidePreferences(HidePreferencesEvent event) {
    }
}
