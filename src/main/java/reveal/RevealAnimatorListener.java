package reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Forwards reveal animator start and end events to the host so it can react to the reveal
 * lifecycle.
 */
public final class RevealAnimatorListener extends AnimatorListenerAdapter {
    public final RevealHost owner;

    public RevealAnimatorListener(RevealHost host) {
        this.owner = host;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.owner.onRevealEnd();
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        this.owner.onRevealStart();
    }
}
