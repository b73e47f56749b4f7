// Plain stand-in for com.amazon.device.ads.DTBAdSize.
package com.amazon.device.ads;

public class DTBAdSize {
    private final int width, height;
    private final String slotUuid;

    public DTBAdSize(int width, int height, String slotUuid) {
        this.width = width;
        this.height = height;
        this.slotUuid = slotUuid;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public String getSlotUUID() { return slotUuid; }
}
