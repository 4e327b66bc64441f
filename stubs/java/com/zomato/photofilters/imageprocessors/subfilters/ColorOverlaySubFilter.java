// Stand-in for the photo-filter library's ColorOverlaySubFilter: adds depth times a factor to each
// colour channel.
package com.zomato.photofilters.imageprocessors.subfilters;

public class ColorOverlaySubFilter extends ChannelSubFilter {
    private final int[] overlay;

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        overlay = new int[] {Math.round(depth * red), Math.round(depth * green), Math.round(depth * blue)};
    }

    @Override
    float channel(int channel, int value, int pixel) {
        return value + overlay[channel];
    }
}
