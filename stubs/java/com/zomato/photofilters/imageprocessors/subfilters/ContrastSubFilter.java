// Stand-in for the photo-filter library's ContrastSubFilter: scales each channel around mid-grey.
package com.zomato.photofilters.imageprocessors.subfilters;

public class ContrastSubFilter extends ChannelSubFilter {
    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    float channel(int channel, int value, int pixel) {
        return (value - 128) * contrast + 128;
    }
}
