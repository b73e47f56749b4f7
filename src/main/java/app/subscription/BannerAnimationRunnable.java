package app.subscription;

import android.view.View;

import com.norrania.gemmy.ui.subscription.CreditFragment3;

/**
 * Mode 0: the white layer sweeps across the button, then fades out.
 * Any other mode: the button is scaled up as a pulse.
 */
public final class BannerAnimationRunnable implements Runnable {

    public final CreditFragment3 fragment;
    public final int mode;

    /**
     * Creates a runnable for the continue-button animation steps.
     *
     * @param target the fragment whose button is animated
     * @param mode   the animation phase to execute
     */
    public BannerAnimationRunnable(CreditFragment3 target, int mode) {
        this.mode = mode;
        this.fragment = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                View view = fragment.whiteLayer;
                // The layer starts one layer-width to the left, just off the button. A width of 0
                // before layout makes this a no-op offset.
                int width = view.getWidth();
                view.setTranslationX(-width);
                fragment.whiteLayer.setAlpha(0.2f);
                int buttonWidth = fragment.buttonContinue.getWidth();
                // The layer travels to the button's width, so it ends just past the right edge,
                // brightening to 0.6 over 2 s.
                float translation = buttonWidth;
                fragment.whiteLayer.animate()
                        .translationX(translation)
                        .alpha(0.6f)
                        .setDuration(2000)
                        .withEndAction(new AnimationStepRunnable(this, 0))
                        .start();
                return;
            default:
                // Any mode other than 0 runs the pulse: a 5% scale-up over 300 ms, and the
                // AnimationRunnable end action continues from there.
                fragment.buttonContinue.animate()
                        .scaleX(1.05f)
                        .scaleY(1.05f)
                        .setDuration(300)
                        .withEndAction(new AnimationRunnable(this, 0))
                        .start();
                return;
        }
    }
}
