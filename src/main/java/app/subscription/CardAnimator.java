/*
 * Drives the repeating attention animations on CreditFragment5's continue button. Action 0 sweeps
 * a translucent white layer across the button and hands off to CardSweepEndAction when the sweep
 * ends. Any other action scales the button up by 5% over 300 ms. CardScaleStep then scales it back
 * and re-posts this same runnable on the fragment's handler, so the pulse repeats.
 */
package app.subscription;

import com.norrania.gemmy.ui.subscription.CreditFragment5;

public final class CardAnimator implements Runnable {
    public final int action;
    public final CreditFragment5 fragment;


    public CardAnimator(CreditFragment5 credit5, int action) {
        this.action = action;
        this.fragment = credit5;
    }


    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                CreditFragment5 credit5 = this.fragment;
                // The layer starts one full layer width to the left of its laid-out position and
                // ends at the button's width. For example, a 200px layer on a 300px button travels
                // from -200 to 300 while its alpha rises from 0.2 to 0.6 over 2 s.
                credit5.whiteLayer.setTranslationX(-credit5.whiteLayer.getWidth());
                credit5.whiteLayer.setAlpha(0.2f);
                credit5.whiteLayer.animate()
                        .translationX(credit5.continueButton.getWidth())
                        .alpha(0.6f)
                        .setDuration(2000)
                        .withEndAction(new CardSweepEndAction(this, 0))
                        .start();
                return;
            default:
                this.fragment.continueButton.animate()
                        .scaleX(1.05f).scaleY(1.05f)
                        .setDuration(300)
                        .withEndAction(new CardScaleStep(this, 0))
                        .start();
                return;
        }
    }
}
