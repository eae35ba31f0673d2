/*
 * Loads a ColorStateList resource through AppCompat with the application context, so theme
 * attributes in it come from the application theme.
 */
package cz.dalrodor.congresshome.lib.app.utils;

import android.content.res.ColorStateList;

import androidx.appcompat.content.res.AppCompatResources;

import cz.dalrodor.congresshome.lib.app.BaseApplication;

/** Colour helpers. */
public class DisplayUtils {

    public static ColorStateList getColorStateList(int colorRes) {
        return AppCompatResources.getColorStateList(BaseApplication.getApplication(), colorRes);
    }
}
