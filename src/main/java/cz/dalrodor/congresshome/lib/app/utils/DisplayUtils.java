package cz.dalrodor.congresshome.lib.app.utils;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.appcompat.content.res.AppCompatResources;

import cz.dalrodor.congresshome.lib.app.BaseApplication;

/** Colour and display-unit helpers. */
public class DisplayUtils {

    public static ColorStateList getColorStateList(int colorRes) {
        return AppCompatResources.getColorStateList(BaseApplication.getApplication(), colorRes);
    }

    /** Converts pixels to density-independent pixels, rounded. */
    public static int px2dip(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
