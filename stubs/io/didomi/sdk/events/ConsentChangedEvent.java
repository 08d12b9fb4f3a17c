/*
 * Stand-in for the consent SDK's event: the user's consent changed.
 */
package io.didomi.sdk.events;

public class ConsentChangedEvent {
}
