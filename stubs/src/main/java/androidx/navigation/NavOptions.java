// Stand-in for androidx.navigation.NavOptions: how a navigate() call treats the back stack.
package androidx.navigation;

public final class NavOptions {
    private final int popUpToId;
    private final boolean popUpToInclusive;
    private final boolean singleTop;

    NavOptions(int popUpToId, boolean popUpToInclusive, boolean singleTop) {
        this.popUpToId = popUpToId;
        this.popUpToInclusive = popUpToInclusive;
        this.singleTop = singleTop;
    }

    public int getPopUpToId() { return popUpToId; }
    public boolean isPopUpToInclusive() { return popUpToInclusive; }
    public boolean shouldLaunchSingleTop() { return singleTop; }

    public static final class Builder {
        private int popUpToId = -1;
        private boolean inclusive;
        private boolean singleTop;

        public Builder setPopUpTo(int destinationId, boolean inclusive) {
            this.popUpToId = destinationId;
            this.inclusive = inclusive;
            return this;
        }

        public Builder setPopUpTo(int destinationId, boolean inclusive, boolean saveState) {
            // saveState is ignored here; androidx keeps the popped entries' state for a later
            // restoreState.
            return setPopUpTo(destinationId, inclusive);
        }

        public Builder setLaunchSingleTop(boolean singleTop) {
            this.singleTop = singleTop;
            return this;
        }

        public NavOptions build() { return new NavOptions(popUpToId, inclusive, singleTop); }
    }
}
