/*
 * Renders a drawable resource into a new ARGB_8888 bitmap.
 */
package cz.dalrodor.congresshome.lib.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** Graphics helpers. */
public class GraphicsUtils {

    /** Draws a drawable resource into a bitmap of its intrinsic size. */
    public static Bitmap getBitmap(Context context, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes below 1,
        // so such a drawable becomes a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds equal to the canvas make the drawable fill the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
