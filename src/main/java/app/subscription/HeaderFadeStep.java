/*
 * Completes HeaderAnimator's sweep. Action 0 fades the overlay back to 0.2 alpha over 500 ms and
 * chains action 1. Action 1 posts the animator on mainHandler again after 1 s, so each sweep cycle
 * takes about 3.5 s: a 2 s slide, a 0.5 s fade and a 1 s pause.
 */
package app.subscription;

public final class HeaderFadeStep implements Runnable {
    public final int action;
    public final HeaderAnimator animator;


    public HeaderFadeStep(HeaderAnimator headerAnimator, int action) {
        this.action = action;
        this.animator = headerAnimator;
    }


    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                HeaderAnimator headerAnimator = this.animator;
                headerAnimator.fragment.creditWhiteV.animate()
                        .alpha(0.2f)
                        .setDuration(500)
                        .withEndAction(new HeaderFadeStep(headerAnimator, 1))
                        .start();
                return;
            default:
                HeaderAnimator headerAnimator2 = this.animator;
                // Only HeaderAnimator's action-0 branch creates this step, so the posted animator
                // runs another sweep.
                headerAnimator2.fragment.mainHandler.postDelayed(headerAnimator2, 1000);
                return;
        }
    }
}
