/*
 * Exercises SheetStateSetter.perform against a real SideSheetBehavior in a Robolectric activity.
 * Each test lays the sheet out, calls perform with a target state, runs the main looper and checks
 * the reported state and the view's left edge. The cases are an immediate change, a change
 * deferred by a pending layout, a null view, and the two states that must be refused.
 */
package app.sidesheet;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SheetStateSetterTest {

    FrameLayout view;
    SideSheetBehavior<FrameLayout> sheet;

    /**
     * Builds a 200 × 300 px FrameLayout governed by a new SideSheetBehavior inside a
     * CoordinatorLayout and makes that the activity's content. It then settles, so the first
     * layout has run before a test acts.
     */
    void sheetOnScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoordinatorLayout parent = new CoordinatorLayout(activity);
        view = new FrameLayout(activity);
        sheet = new SideSheetBehavior<>(activity, null);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(200, 300);
        params.setBehavior(sheet);
        parent.addView(view, params);
        activity.setContentView(parent);
        settle();
    }

    static void settle() {
        // A hundred 16 ms idles advance the main looper 1.6 s in frame-sized steps, long enough
        // for settling animations to finish.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void movesSheetToRestingStateAtOnce() {
        sheetOnScreen();
        // The parent is 320 px wide here, so the sheet starts hidden with its left edge at 320,
        // fully off screen.
        assertEquals(320, view.getLeft());
        new SheetStateSetter(sheet, SideSheetBehavior.STATE_EXPANDED).perform(view, null);
        settle();
        assertEquals(SideSheetBehavior.STATE_EXPANDED, sheet.getState());
        // Expanded, the 200 px sheet sits flush right: 320 − 200 = 120.
        assertEquals(120, view.getLeft());
    }

    @Test
    public void waitsForPendingLayout() {
        sheetOnScreen();
        view.requestLayout();
        // With a layout still requested, perform is expected to defer the change, so the state
        // stays hidden until the looper runs.
        new SheetStateSetter(sheet, SideSheetBehavior.STATE_EXPANDED).perform(view, null);
        assertEquals(SideSheetBehavior.STATE_HIDDEN, sheet.getState());
        settle();
        assertEquals(SideSheetBehavior.STATE_EXPANDED, sheet.getState());
    }

    @Test
    public void withoutViewSetsStateDirectly() {
        sheetOnScreen();
        // A null view means no layout wait, and the state is set directly on the behavior.
        new SheetStateSetter(sheet, SideSheetBehavior.STATE_EXPANDED).perform(null, null);
        settle();
        assertEquals(SideSheetBehavior.STATE_EXPANDED, sheet.getState());
    }

    @Test
    public void rejectsDraggingAndSettling() {
        sheetOnScreen();
        try {
            new SheetStateSetter(sheet, SideSheetBehavior.STATE_DRAGGING).perform(view, null);
            // Reached only if perform returns normally; an AssertionError escapes the
            // IllegalArgumentException catch and fails the test.
            throw new AssertionError("no exception");
        } catch (IllegalArgumentException e) {
            assertEquals("STATE_DRAGGING should not be set externally.", e.getMessage());
        }
        try {
            new SheetStateSetter(sheet, SideSheetBehavior.STATE_SETTLING).perform(view, null);
            throw new AssertionError("no exception");
        } catch (IllegalArgumentException e) {
            assertEquals("STATE_SETTLING should not be set externally.", e.getMessage());
        }
    }
}
