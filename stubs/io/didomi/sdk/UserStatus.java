/*
 * Stand-in for the consent SDK's user status (the consent SDK is not served by any registry
 * reachable here): the purposes the user has enabled.
 */
package io.didomi.sdk;

import java.util.Set;

public class UserStatus {
    private final Purposes purposes;

    UserStatus(Set<String> enabled) {
        purposes = new Purposes(new Ids(enabled));
    }

    public Purposes getPurposes() {
        return purposes;
    }

    public static class Purposes {
        private final Ids global;

        Purposes(Ids global) {
            this.global = global;
        }

        public Ids getGlobal() {
            return global;
        }
    }

    public static class Ids {
        private final Set<String> enabled;

        Ids(Set<String> enabled) {
            this.enabled = enabled;
        }

        public Set<String> getEnabled() {
            return enabled;
        }
    }
}
