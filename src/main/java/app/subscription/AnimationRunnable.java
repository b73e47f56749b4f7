/*
 * Chains two steps for a BannerAnimationRunnable. Mode 0 animates the fragment's continue button
 * back to scale 1.0 over 300 ms. When that animation ends, a mode 1 instance posts the
 * BannerAnimationRunnable on the fragment's main handler after 2000 ms.
 */
package app.subscription;

public final class AnimationRunnable implements Runnable {
    public final int mode;
    public final BannerAnimationRunnable target;

    public AnimationRunnable(BannerAnimationRunnable target, int i) {
        this.mode = i;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                BannerAnimationRunnable bannerAnimationRunnable = this.target;
                // The re-post waits for withEndAction, so the target runs no sooner than about
                // 2300 ms after this step starts: 300 ms of animation plus the 2000 ms delay.
                bannerAnimationRunnable.fragment.buttonContinue.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300L).withEndAction(new AnimationRunnable(bannerAnimationRunnable, 1)).start();
                return;
            default:
                BannerAnimationRunnable repeatingRunnable = this.target;
                repeatingRunnable.fragment.mainHandler.postDelayed(repeatingRunnable, 2000L);
                return;
        }
    }
}
