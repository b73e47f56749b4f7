// Plain stand-in for com.amazon.device.ads.AdError.
package com.amazon.device.ads;

public class AdError {
    private final String message;

    public AdError(String message) { this.message = message; }

    public String getMessage() { return message; }

    public int getCode() { return 3; }
}
