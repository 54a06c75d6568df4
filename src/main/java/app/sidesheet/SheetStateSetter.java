package app.sidesheet;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.sidesheet.SideSheetBehavior;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import tasks.StateRunnable;

/**
 * Accessibility action that moves a side sheet to a fixed target state, deferring the move while
 * the sheet's view awaits layout.
 */
public final class SheetStateSetter implements AccessibilityViewCommand {

    public SheetStateSetter(SideSheetBehavior sheet, int state) {
        this.sheet = sheet;
        this.state = state;
    }

    @Override
    public final boolean perform(View v, CommandArguments arguments) {

        // Dragging and settling are transient and are rejected here; only resting states may be
        // requested.
        if (state == SideSheetBehavior.STATE_DRAGGING || state == SideSheetBehavior.STATE_SETTLING) {
            throw new IllegalArgumentException(
                    "STATE_" + (state == SideSheetBehavior.STATE_DRAGGING ? "DRAGGING" : "SETTLING")
                            + " should not be set externally."
            );
        }

        // With no view the state is applied directly.
        if (v == null) {
            sheet.setState(state);
            return true;
        }

        StateRunnable runnable = new StateRunnable(state, 1, sheet);

        // Defer the state change until a pending layout pass has run
        boolean isLayoutPending = false;
        ViewParent parent = v.getParent();
        // Posting waits for the pending layout pass so the state change is not applied to stale
        // geometry.
        if (parent != null && parent.isLayoutRequested() && ViewCompat.isLaidOut(v)) {
            isLayoutPending = true;
        }

        if (isLayoutPending) {
            v.post(runnable);
        } else {
            runnable.run();
        }

        return true;
    }

    public final SideSheetBehavior sheet;
    public final int state;
}
