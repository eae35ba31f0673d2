package cz.dalrodor.congresshome.lib.core.utils;

/** Text helpers. */
public class TextUtils {

    /** True when the text holds something other than white space. */
    public static boolean hasText(String text) {
        return text != null && text.trim().length() > 0;
    }
}
