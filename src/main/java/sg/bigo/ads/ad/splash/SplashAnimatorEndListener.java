/*
 * Loops an AnimatorSet: whenever an animation it listens to ends, the set starts again while the
 * shared SplashAnimations flag is true, and is cancelled once the flag is false.
 */
package sg.bigo.ads.ad.splash;

import android.animation.Animator;
import android.animation.AnimatorSet;

final class SplashAnimatorEndListener extends sg.bigo.ads.common.utils.AnimationHelper.SimpleAnimatorListener {
    final AnimatorSet animatorSet;

    public SplashAnimatorEndListener(AnimatorSet animatorset) {
        super();
        animatorSet = animatorset;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // The parent's end handling runs first, before the set is restarted or cancelled.
        super.onAnimationEnd(animator);
        // Restart the animation while it is still enabled, otherwise stop it.
        if (SplashAnimations.animatorEnabled != false) {
            animatorSet.start();
        } else {
            animatorSet.cancel();
        }
    }
}
