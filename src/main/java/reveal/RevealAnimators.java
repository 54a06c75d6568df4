/*
 * Builds the animator for a circular reveal that grows or shrinks toward endRadius around a given
 * center.
 */
package reveal;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.google.android.material.circularreveal.CircularRevealWidget;

public final class RevealAnimators {
   public static Animator createRevealAnimator(CircularRevealWidget host, float centerX, float centerY, float endRadius) {
      Animator animator = ObjectAnimator.ofObject(host, CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL, CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL, new CircularRevealWidget.RevealInfo(centerX, centerY, endRadius));
      // Before Lollipop only the property animation on the widget's reveal state runs.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
         return animator;
      } else {
         // From Lollipop on, the widget's current reveal must be set, because its radius is where
         // the platform reveal starts.
         CircularRevealWidget.RevealInfo revealInfo = host.getRevealInfo();
         if (revealInfo != null) {
            AnimatorSet set = new AnimatorSet();
            // Both animations run together. The center is cast to int, so 10.7 becomes 10, and
            // host must be a View for the cast.
            set.playTogether(animator, ViewAnimationUtils.createCircularReveal((View)host, (int)centerX, (int)centerY, revealInfo.radius, endRadius));
            return set;
         } else {
            throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
         }
      }
   }
}
