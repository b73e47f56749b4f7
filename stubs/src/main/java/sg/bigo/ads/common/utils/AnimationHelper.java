// Plain stand-in for the Bigo ad SDK's animation helper: a listener whose callbacks do nothing.
package sg.bigo.ads.common.utils;

import android.animation.Animator;

public class AnimationHelper {
    public static class SimpleAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animator) {}

        @Override
        public void onAnimationEnd(Animator animator) {}

        @Override
        public void onAnimationCancel(Animator animator) {}

        @Override
        public void onAnimationRepeat(Animator animator) {}
    }
}
