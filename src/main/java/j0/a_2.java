package j0;

/**
 * The application's injected app dependency; nothing in the app reads it.
 */
public final class a_2 {
}
