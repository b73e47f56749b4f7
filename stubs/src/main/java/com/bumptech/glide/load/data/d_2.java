// Plain stand-in for an internal Glide data fetcher type (no public name).
package com.bumptech.glide.load.data;

public interface d_2 {
}
