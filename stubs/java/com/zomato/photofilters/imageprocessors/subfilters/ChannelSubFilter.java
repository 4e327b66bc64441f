// Part of the stand-in for the photo-filter library: the per-pixel loop its sub-filters share.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

abstract class ChannelSubFilter implements SubFilter {
    /** The new value of one colour channel (0 red, 1 green, 2 blue) of the pixel; clamped after. */
    abstract float channel(int channel, int value, int pixel);

    @Override
    public Bitmap process(Bitmap inputImage) {
        int width = inputImage.getWidth();
        int height = inputImage.getHeight();
        int[] pixels = new int[width * height];
        inputImage.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int result = p & 0xFF000000;
            for (int c = 0; c < 3; c++) {
                int shift = 16 - 8 * c;
                int value = Math.round(channel(c, (p >> shift) & 0xFF, p));
                result |= Math.max(0, Math.min(255, value)) << shift;
            }
            pixels[i] = result;
        }
        inputImage.setPixels(pixels, 0, width, 0, 0, width, height);
        return inputImage;
    }
}
