package app.sidesheet;

/**
 * Marker for side sheet listeners.
 */
public interface SheetListener {
}
