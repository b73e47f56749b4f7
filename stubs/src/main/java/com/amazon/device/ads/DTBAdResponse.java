// Plain stand-in for com.amazon.device.ads.DTBAdResponse.
package com.amazon.device.ads;

public class DTBAdResponse {
}
