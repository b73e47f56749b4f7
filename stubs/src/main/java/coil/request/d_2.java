// Plain stand-in for an internal coil request type (no public name): a marker its implementers carry.
package coil.request;

public interface d_2 {
}
