// Plain stand-in for a helper R8 merged into Room (no public name): the thrower for a `when` with no
// matching branch.
package androidx.room;

public final class a_2 {
    public static void b() {
        throw new kotlin.NoWhenBranchMatchedException();
    }
}
