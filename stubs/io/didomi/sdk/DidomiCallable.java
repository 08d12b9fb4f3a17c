/*
 * Stand-in for the consent SDK's callback type (the consent SDK is not served by any registry
 * reachable here).
 */
package io.didomi.sdk;

public interface DidomiCallable {
    void call();
}
