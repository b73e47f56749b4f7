/*
 * Continues CardAnimator's pulse. Action 0 returns the continue button to normal scale over 300 ms
 * and chains action 1. Action 1 posts the animator on the fragment's handler again after 2000 ms,
 * so one cycle is 300 ms up, 300 ms down and a 2 s pause.
 */
package app.subscription;

public final class CardScaleStep implements Runnable {
    public final int action;
    public final CardAnimator animator;


    public CardScaleStep(CardAnimator cardAnimator, int action) {
        this.action = action;
        this.animator = cardAnimator;
    }


    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                CardAnimator cardAnimator = this.animator;
                cardAnimator.fragment.continueButton.animate()
                        .scaleX(1f).scaleY(1f)
                        .setDuration(300)
                        .withEndAction(new CardScaleStep(cardAnimator, 1))
                        .start();
                return;
            default:
                CardAnimator cardAnimator2 = this.animator;
                // Only CardAnimator's pulse branch creates this step, so the posted animator keeps
                // a non-zero action and its next run starts another pulse, not a sweep.
                cardAnimator2.fragment.handler.postDelayed(cardAnimator2, 2000);
                return;
        }
    }
}
