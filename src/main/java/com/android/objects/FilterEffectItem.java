/*
 * One filter choice: a preview image, a display name and the photofilters Filter object.
 */
package com.android.objects;

import com.zomato.photofilters.imageprocessors.Filter;

public class FilterEffectItem
{
    public String image;
    public String filterName;
    public Filter filter;
}
