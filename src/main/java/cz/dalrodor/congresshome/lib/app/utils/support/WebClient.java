/*
 * A WebViewClient that logs load errors and HTTP errors at info level and answers each SSL
 * certificate error with a dialog. Every way out of that dialog, whether the positive button, the
 * negative button, back or a touch outside, calls handler.cancel(). The handler is never told to
 * proceed, so a page with a certificate error does not load.
 */
package cz.dalrodor.congresshome.lib.app.utils.support;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.utils.DialogUtils;

public class WebClient extends WebViewClient {
  public static final String TAG = WebClient.class.getSimpleName();

  public WebClient() {}

  @Override
  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    // The super call keeps WebViewClient's default handling; logging is the only addition.
    super.onReceivedError(view, request, error);
    Log.i(TAG, error.toString());
  }

  @Override
  public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    super.onReceivedHttpError(view, request, errorResponse);
    // errorResponse.toString() logs the response object, not its status code or body.
    Log.i(TAG, errorResponse.toString());
  }

  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    // The dialog is built from the WebView's own context, so it appears over the screen that shows
    // the page.
    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
    builder.setMessage(R.string.dialog_text_invalid_ssl_certificate);
    //noinspection AlertDialogBuilderUsage
    builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        handler.cancel();
      }
    });
    //noinspection AlertDialogBuilderUsage
    builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        handler.cancel();
      }
    });
    // Back or a touch outside cancels the load too, so it never stays pending.
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        handler.cancel();
      }
    });
    AlertDialog dialog = builder.create();
    // Applies the shared dialog background after create and before show.
    DialogUtils.setDefaultBackground(dialog, view.getResources());
    dialog.show();
  }
}
