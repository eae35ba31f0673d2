package cz.dalrodor.congresshome.lib.app.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.R;

/** Dialog helpers: a coloured custom title, accent-coloured buttons and a plain background. */
public class DialogUtils {

    /** Inflates a dialog title layout on the app's primary colour. */
    public static View getTitleView(Context context, int layoutRes) {
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        view.setBackgroundColor(BaseApplication.getApplication().getPrimaryColor());
        return view;
    }

    /** Creates and shows the dialog, then colours its buttons with the accent colour. */
    public static AlertDialog showCustomColoredDialog(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        dialog.show();
        int accentColor = BaseApplication.getApplication().getAccentColor();
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null) {
                button.setTextColor(accentColor);
            }
        }
        return dialog;
    }

    public static void setDefaultBackground(AlertDialog dialog, Resources resources) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ResourcesCompat.getColor(resources, R.color.colorWhite, null)));
        }
    }
}
