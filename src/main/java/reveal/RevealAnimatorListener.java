/*
 * Ties a circular reveal widget's drawing cache to an animation's lifetime.
 */
package reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.CircularRevealWidget;

public final class RevealAnimatorListener extends AnimatorListenerAdapter {
    public final CircularRevealWidget owner;

    public RevealAnimatorListener(CircularRevealWidget host) {
        this.owner = host;
    }

    /**
     * Frees the cache that onAnimationStart built.
     */
    @Override
    public final void onAnimationEnd(Animator animator) {
        this.owner.destroyCircularRevealCache();
    }

    /**
     * Builds the cache before the first animated frame.
     */
    @Override
    public final void onAnimationStart(Animator animator) {
        this.owner.buildCircularRevealCache();
    }
}
