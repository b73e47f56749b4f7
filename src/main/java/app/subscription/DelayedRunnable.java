/*
 * Each run plays one cycle and then posts this same Runnable again on fragment.handler. The mode
 * never changes, so the loop repeats as long as that handler keeps running it. A sweep cycle takes
 * 2000 + 500 ms of animation plus a 1000 ms wait; a pulse takes 300 + 300 ms plus a 2000 ms wait.
 */
package app.subscription;

import com.norrania.gemmy.ui.subscription.CreditFragment1;

/**
 * Continue-button animation of the first paywall. Mode 0: the white layer sweeps across the
 * button, fades back and the sweep repeats. Any other mode: the button pulses and the pulse
 * repeats.
 */
public final class DelayedRunnable implements Runnable {

    public final CreditFragment1 fragment;
    public final int mode;

    public DelayedRunnable(CreditFragment1 target, int mode) {
        this.mode = mode;
        this.fragment = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // The layer starts one layer-width left of its place, hidden beyond the button's
                // left edge, and is reset on every pass so each sweep starts from the same point.
                fragment.whiteLayerImage.setTranslationX(-fragment.whiteLayerImage.getWidth());
                fragment.whiteLayerImage.setAlpha(0.2f);
                // The layer moves to the button's width while brightening from 0.2 to 0.6, so it
                // crosses the whole button.
                fragment.whiteLayerImage.animate()
                        .translationX(fragment.continueButton.getWidth())
                        .alpha(0.6f)
                        .setDuration(2000)
                        .withEndAction(() -> fragment.whiteLayerImage.animate()
                                .alpha(0.2f)
                                .setDuration(500)
                                .withEndAction(() -> fragment.handler.postDelayed(this, 1000))
                                .start())
                        .start();
                return;
            default:
                // Scales up by 5% in 300 ms and back in 300 ms; the next pulse is posted 2000 ms
                // after that.
                fragment.continueButton.animate()
                        .scaleX(1.05f)
                        .scaleY(1.05f)
                        .setDuration(300)
                        .withEndAction(() -> fragment.continueButton.animate()
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setDuration(300)
                                .withEndAction(() -> fragment.handler.postDelayed(this, 2000))
                                .start())
                        .start();
                return;
        }
    }
}
