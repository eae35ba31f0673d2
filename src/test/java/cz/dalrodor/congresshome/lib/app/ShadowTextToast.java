package cz.dalrodor.congresshome.lib.app;

import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** The host's toasts get the framework's text-toast view, as a device gives apps at targetSdk 29. */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

    @Implementation
    protected View getView() {
        if (super.getView() == null) {
            setView(View.inflate(RuntimeEnvironment.getApplication(), Resources.getSystem().getIdentifier("transient_notification", "layout", "android"), null));
        }
        return super.getView();
    }
}
