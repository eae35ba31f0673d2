/*
 * Builds and shows an alert with the application name as its title, a version message taken from
 * the package's versionName, and a Close button.
 */
package cz.dalrodor.congresshome.lib.app.ui.dialog;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.utils.DialogUtils;

/** The "about" dialog: application name and version. */
public class DialogBuilderAboutApplication {

    public static void showAboutDialog(Context context) {
        // Stays empty when the package lookup fails, so the message is then formatted with an
        // empty version.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
        }
        // A null listener on the positive button means the button only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(context.getString(R.string.dialog_text_about_version, version))
                .setPositiveButton(R.string.button_close, null);
        // Display is left to DialogUtils.showCustomColoredDialog instead of builder.show().
        DialogUtils.showCustomColoredDialog(builder);
    }
}
