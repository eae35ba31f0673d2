package cz.dalrodor.congresshome.lib.core.ui.utils;

import androidx.viewpager.widget.ViewPager;

/** Page transformers for view pagers. */
public class ViewPagerUtils {

    /** Pages fade out as they slide away from the centre. */
    public static ViewPager.PageTransformer getProgrammePageTransformer() {
        return (page, position) -> page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f - Math.abs(position));
    }
}
