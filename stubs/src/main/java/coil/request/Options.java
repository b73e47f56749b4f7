// Stand-in for Coil's image request options (Coil ships only as an AAR): no option is read here.
package coil.request;

public final class Options {
}
