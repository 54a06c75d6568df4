package tasks;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Applies a side sheet state when run, e.g. after a pending layout pass.
 */
public final class StateRunnable implements Runnable {

    public StateRunnable(int state, int kind, SideSheetBehavior sheet) {
        this.state = state;
        this.kind = kind;
        this.sheet = sheet;
    }

    @Override
    public final void run() {
        // SideSheetBehavior rejects STATE_DRAGGING and STATE_SETTLING with
        // IllegalArgumentException, so the state must be a resting one.
        sheet.setState(state);
    }

    public final int state;
    public final int kind;
    public final SideSheetBehavior sheet;
}
