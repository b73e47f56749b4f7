/*
 * Computes one value on call(), chosen by kind. Kind 0 takes the next job scheduler id from the
 * database preference "next_job_scheduler_id" and advances the stored counter. Every other kind
 * builds a result for a LottieAnimationView through c0.k.
 */
package androidx.work.impl.utils;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.Preference;

import c0.k;

import com.airbnb.lottie.LottieAnimationView;

import java.util.concurrent.Callable;

public final class b_2 implements Callable {
    public final int kind;
    /**
     * For kind 0, the largest id that may be returned. Other kinds pass it to c0.k.
     */
    public final int limit;
    public final Object target;

    public b_2(Object target, int limit, int kind) {
        this.kind = kind;
        this.target = target;
        this.limit = limit;
    }

    @Override
    public final Object call() {
        int it;
        switch (this.kind) {
            case 0:
                WorkDatabase workDatabase = ((IdGenerator) this.target).a;
                Long storedId = workDatabase.d().b("next_job_scheduler_id");
                if (storedId != null) {
                    it = (int) storedId.longValue();
                } else {
                    it = 0;
                }
                // A missing preference counts as 0, and the stored next value wraps from
                // Integer.MAX_VALUE to 0.
                int newNextId = it == Integer.MAX_VALUE ? 0 : it + 1;
                workDatabase.d().a(new Preference("next_job_scheduler_id", (long) newNextId));
                // An id outside the allowed range restarts the sequence at 0.
                if (it < 0 || it > this.limit) {
                    // With a limit of 100 and a stored 101, 102 is written and then replaced by 1,
                    // and 0 is returned.
                    workDatabase.d().a(new Preference("next_job_scheduler_id", (long) 1));
                    it = 0;
                }
                return Integer.valueOf(it);
            default:
                LottieAnimationView lottieAnimationView = (LottieAnimationView) this.target;
                // When m is true, the value from k.k is passed as the third argument; otherwise
                // null is passed.
                if (lottieAnimationView.m) {
                    return k.f(lottieAnimationView.getContext(), this.limit, k.k(lottieAnimationView.getContext(), this.limit));
                }
                return k.f(lottieAnimationView.getContext(), this.limit, null);
        }
    }
}
