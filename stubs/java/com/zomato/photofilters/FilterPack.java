// Stand-in for the photo-filter library's FilterPack: the ready-made filters, built from the sub-filters.
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter;

import java.util.ArrayList;
import java.util.List;

public class FilterPack {
    /**
     * The context argument is ignored here, and these eight filters with their names and settings
     * are this stub's own rather than the library's ready-made presets.
     */
    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        filters.add(filter("Grayscale", new SaturationSubFilter(0f)));
        filters.add(filter("Sepia", new SaturationSubFilter(0f), new ColorOverlaySubFilter(40, 1f, 0.5f, -0.5f)));
        filters.add(filter("Bright", new BrightnessSubFilter(40)));
        filters.add(filter("Dark", new BrightnessSubFilter(-40)));
        filters.add(filter("Contrast", new ContrastSubFilter(1.4f)));
        filters.add(filter("Vivid", new SaturationSubFilter(1.6f), new ContrastSubFilter(1.1f)));
        filters.add(filter("Warm", new ColorOverlaySubFilter(30, 1f, 0.5f, -0.3f)));
        filters.add(filter("Cool", new ColorOverlaySubFilter(30, -0.3f, 0.2f, 1f)));
        return filters;
    }

    private static Filter filter(String name, SubFilter... subFilters) {
        Filter filter = new Filter(name);
        for (SubFilter subFilter : subFilters) {
            filter.addSubFilter(subFilter);
        }
        return filter;
    }
}
