// Stand-in for the photo-filter library's SaturationSubFilter: moves each pixel from or towards its
// grey value (0 = greyscale, 1 = unchanged).
package com.zomato.photofilters.imageprocessors.subfilters;

public class SaturationSubFilter extends ChannelSubFilter {
    private final float level;

    public SaturationSubFilter(float level) {
        this.level = level;
    }

    @Override
    float channel(int channel, int value, int pixel) {
        float grey = 0.299f * ((pixel >> 16) & 0xFF) + 0.587f * ((pixel >> 8) & 0xFF) + 0.114f * (pixel & 0xFF);
        return grey + (value - grey) * level;
    }
}
