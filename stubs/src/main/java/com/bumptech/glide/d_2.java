// Plain stand-in for an internal class R8 placed in Glide's package (no public name): a reCAPTCHA call wrapper that goes on with a token.
package com.bumptech.glide;

public class d_2 {
    public Object o(String token) {
        return token;
    }
}
