// Stand-in for androidx.navigation.NavArgs (marker of generated argument classes).
package androidx.navigation;

public interface NavArgs {
}
