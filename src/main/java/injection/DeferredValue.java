/*
 * Calls the factory on the first get and returns the kept value after that. Holding the object's
 * lock makes concurrent first calls build only once. A null result is not kept.
 */
package injection;

import javax.inject.Provider;

/**
 * A value built on its first use and kept after that.
 */
public class DeferredValue<T> {
    private final Provider<T> factory;
    private T value;

    public DeferredValue(Provider<T> factory) {
        this.factory = factory;
    }

    public synchronized T get() {
        if (value == null) {
            value = factory.get();
        }
        return value;
    }
}
