/*
 * Completes HeaderAnimator's pulse. Action 0 shrinks the continue button back to 1x over 300 ms
 * and chains action 1. Action 1 posts the animator on mainHandler again after 2 s, which starts
 * the next pulse.
 */
package app.subscription;

public final class HeaderScaleStep implements Runnable {
    public final int action;
    public final HeaderAnimator animator;


    public HeaderScaleStep(HeaderAnimator headerAnimator, int action) {
        this.action = action;
        this.animator = headerAnimator;
    }


    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                HeaderAnimator headerAnimator = this.animator;
                headerAnimator.fragment.continueBtn.animate()
                        .scaleX(1f).scaleY(1f)
                        .setDuration(300)
                        .withEndAction(new HeaderScaleStep(headerAnimator, 1))
                        .start();
                return;
            default:
                HeaderAnimator headerAnimator2 = this.animator;
                // One cycle is 300 ms up, 300 ms down and a 2000 ms pause, so a new pulse begins
                // about every 2.6 s.
                headerAnimator2.fragment.mainHandler.postDelayed(headerAnimator2, 2000);
                return;
        }
    }
}
