/*
 * Shares the sweep loop with CardAnimator. Action 0 runs when a sweep ends. It fades whiteLayer to
 * 0.2 over 500 ms, then runs action 1, which posts the animator back on fragment.handler after
 * 1000 ms.
 */
package app.subscription;

/**
 * Tail of the CardAnimator sweep: action 0 fades the white layer back, any other action reposts
 * the sweep.
 */
public final class CardSweepEndAction implements Runnable {
    public final int action;
    public final CardAnimator animator;

    public CardSweepEndAction(CardAnimator cardAnimator, int action) {
        this.action = action;
        this.animator = cardAnimator;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                CardAnimator cardAnimator = this.animator;
                cardAnimator.fragment.whiteLayer.animate()
                        .alpha(0.2f)
                        .setDuration(500)
                        .withEndAction(new CardSweepEndAction(cardAnimator, 1))
                        .start();
                return;
            default:
                CardAnimator cardAnimator2 = this.animator;
                // The animator itself is the Runnable posted here, so the next sweep starts on the
                // fragment's handler.
                cardAnimator2.fragment.handler.postDelayed(cardAnimator2, 1000);
                return;
        }
    }
}
