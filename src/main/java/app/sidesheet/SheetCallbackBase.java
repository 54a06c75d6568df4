/*
 * Abstract base implementing SheetListener that adds no members of its own.
 */
package app.sidesheet;

public abstract class SheetCallbackBase implements SheetListener {
}
