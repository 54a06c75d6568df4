/*
 * Tests RevealAnimators.createRevealAnimator on a Material CircularRevealFrameLayout whose
 * subclass records each reveal-cache build and destroy in calls. The first test checks that, with
 * RevealAnimatorListener attached, the cache is built when the animation starts and destroyed when
 * it ends, and that the radius ends at the target. The second test checks that a view with no
 * RevealInfo set causes an IllegalStateException with its exact message.
 */
package reveal;

import static org.junit.Assert.assertEquals;

import android.animation.Animator;
import android.app.Activity;

import com.google.android.material.circularreveal.CircularRevealFrameLayout;
import com.google.android.material.circularreveal.CircularRevealWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RevealAnimatorsTest {

    /**
     * JUnit creates a new instance for each test, so every test starts with an empty log.
     */
    final ArrayList<String> calls = new ArrayList<>();

    CircularRevealFrameLayout revealView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CircularRevealFrameLayout view = new CircularRevealFrameLayout(activity) {
            @Override
            public void buildCircularRevealCache() {
                calls.add("build");
                super.buildCircularRevealCache();
            }

            @Override
            public void destroyCircularRevealCache() {
                calls.add("destroy");
                super.destroyCircularRevealCache();
            }
        };
        // The view is attached and laid out before any animator is created.
        activity.setContentView(view);
        ShadowLooper.idleMainLooper();
        return view;
    }

    @Test
    public void animatesRevealToEndRadiusWithCacheAroundIt() {
        CircularRevealFrameLayout view = revealView();
        // The reveal starts at centre (50, 60) with radius 0, and the animator grows it to 70
        // around the same centre.
        view.setRevealInfo(new CircularRevealWidget.RevealInfo(50, 60, 0));
        Animator animator = RevealAnimators.createRevealAnimator(view, 50, 60, 70);
        animator.addListener(new RevealAnimatorListener(view));
        animator.start();
        // The cache is built synchronously on start, before any frame runs.
        assertEquals("[build]", calls.toString());
        // One second is enough for the animation to end; at the end the radius is 70 and the cache
        // has been destroyed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(70f, view.getRevealInfo().radius, 0.01f);
        assertEquals("[build, destroy]", calls.toString());
    }

    @Test
    public void throwsWithoutRevealInfo() {
        try {
            // A new view has no RevealInfo set yet.
            RevealAnimators.createRevealAnimator(revealView(), 1, 1, 10);
            // Reaching this line means nothing was thrown, which fails the test.
            throw new AssertionError("no exception");
        } catch (IllegalStateException e) {
            assertEquals("Caller must set a non-null RevealInfo before calling this.", e.getMessage());
        }
    }
}
