// Plain stand-in for com.google.android.ump.ConsentRequestParameters.
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {}

    public static final class Builder {
        /**
         * Drops the tag, which UMP stores.
         */
        public Builder setTagForUnderAgeOfConsent(boolean tag) { return this; }

        public ConsentRequestParameters build() { return new ConsentRequestParameters(); }
    }
}
