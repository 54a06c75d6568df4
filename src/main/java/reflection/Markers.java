/*
 * Holds RELEASED, one shared Callback instance with no members of its own.
 */
package reflection;

import core.Callback;

/**
 * Marker values.
 */
public final class Markers {

    public static final Callback<Object> RELEASED = new Callback<Object>() {
    };
}
