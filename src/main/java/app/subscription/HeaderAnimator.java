/*
 * Runs the repeating animations of CreditFragment2's continue button, timed through the fragment's
 * mainHandler. Action 0 sweeps the white overlay creditWhiteV across the button and continues in
 * HeaderFadeStep. Any other action scales the button up by 5% and continues in HeaderScaleStep.
 * Both chains later post this same runnable again.
 */
package app.subscription;

import com.norrania.gemmy.ui.subscription.CreditFragment2;

public final class HeaderAnimator implements Runnable {
    public final int action;
    public final CreditFragment2 fragment;


    public HeaderAnimator(CreditFragment2 credit, int action) {
        this.action = action;
        this.fragment = credit;
    }


    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                CreditFragment2 credit = this.fragment;
                // The overlay starts one own width to the left and slides to the button's width,
                // so it enters on the left and leaves on the right while brightening from 0.2 to
                // 0.6 alpha over 2 s.
                credit.creditWhiteV.setTranslationX(-credit.creditWhiteV.getWidth());
                credit.creditWhiteV.setAlpha(0.2f);
                credit.creditWhiteV.animate()
                        .translationX(credit.continueBtn.getWidth())
                        .alpha(0.6f)
                        .setDuration(2000)
                        .withEndAction(new HeaderFadeStep(this, 0))
                        .start();
                return;
            default:
                this.fragment.continueBtn.animate()
                        .scaleX(1.05f).scaleY(1.05f)
                        .setDuration(300)
                        .withEndAction(new HeaderScaleStep(this, 0))
                        .start();
                return;
        }
    }
}
