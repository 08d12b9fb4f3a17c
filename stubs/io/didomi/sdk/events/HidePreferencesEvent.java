/*
 * Stand-in for the consent SDK's event: the preferences screen was closed.
 */
package io.didomi.sdk.events;

public class HidePreferencesEvent {
}
