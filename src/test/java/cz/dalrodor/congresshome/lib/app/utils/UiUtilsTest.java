/*
 * Checks the HTML and toast helpers. An empty string hides the view, and HTML text shows the view
 * with links drawn without underline. A colorized toast gets a white message and a dark gray
 * background tint.
 */
package cz.dalrodor.congresshome.lib.app.utils;

import static org.junit.Assert.*;

import android.graphics.*;
import android.text.*;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.*;
import cz.dalrodor.congresshome.lib.app.*;
import org.junit.Test;

/** HTML text, links without underline; a coloured toast. */
public class UiUtilsTest extends AppTestSupport {

  @Test
  public void htmlTextAndToast() {
    BaseApplication c = BaseApplication.getApplication();
    TextView view = new TextView(c);
    UiUtils.makeTextViewAsHtml(view, "");
    assertEquals(View.GONE, view.getVisibility());
    UiUtils.makeTextViewAsHtml(view, "<b>Hi</b> <a href=\"x\">link</a>");
    assertEquals(View.VISIBLE, view.getVisibility());
    TextPaint paint = new TextPaint();
    ((Spanned) view.getText()).getSpans(0, 7, URLSpan.class)[0].updateDrawState(paint);
    assertFalse(paint.isUnderlineText());

    Toast toast = new Toast(c);
    // The toast gets a standard text toast view first, so the message view with the platform's id
    // exists for the colour helper.
    toast.setView(ToastPresenter.getTextToastView(c, "x"));
    TextView message = UiUtils.colorizeToast(toast).getView().findViewById(android.R.id.message);
    assertEquals(c.getColor(R.color.colorWhite), message.getCurrentTextColor());
    // The filter is compared by value, a dark gray colour with the SRC_IN mode.
    assertEquals(new PorterDuffColorFilter(c.getColor(R.color.colorDarkGray), PorterDuff.Mode.SRC_IN), toast.getView().getBackground().getColorFilter());
  }
}
