/*
 * Throws a NullPointerException with no message when the given value is null.
 */
package util;

/**
 * Argument checks.
 */
public final class Checks {

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
