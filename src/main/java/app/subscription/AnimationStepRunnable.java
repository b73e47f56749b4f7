/*
 * Second step of the continue-button shine loop. Mode 0 fades the white layer to 0.2 alpha over
 * 500 ms and then chains this class in mode 1. Any other mode reposts the banner runnable after
 * one second, so the sweep repeats.
 */
package app.subscription;

/**
 * Fades the white layer and schedules the next sweep.
 */
public final class AnimationStepRunnable implements Runnable {

    public final BannerAnimationRunnable runnable;
    public final int mode;

    public AnimationStepRunnable(BannerAnimationRunnable target, int mode) {
        this.mode = mode;
        this.runnable = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                runnable.fragment.whiteLayer.animate()
                        .alpha(0.2f)
                        .setDuration(500)
                        .withEndAction(new AnimationStepRunnable(runnable, 1))
                        .start();
                return;
            default:
                // The same banner runnable instance is reposted, so the loop restarts with the
                // mode it was built with.
                runnable.fragment.mainHandler.postDelayed(runnable, 1000L);
                return;
        }
    }
}
