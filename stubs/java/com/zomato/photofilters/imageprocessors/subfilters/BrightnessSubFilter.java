// Stand-in for the photo-filter library's BrightnessSubFilter: adds a value to each colour channel.
package com.zomato.photofilters.imageprocessors.subfilters;

public class BrightnessSubFilter extends ChannelSubFilter {
    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    float channel(int channel, int value, int pixel) {
        return value + brightness;
    }
}
