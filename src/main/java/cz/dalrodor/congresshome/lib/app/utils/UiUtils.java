/*
 * Binds content to Android views: it tints toasts, renders HTML into TextViews with links that
 * have no underline and use the accent colour, and loads remote images through Glide. Each binder
 * makes its view visible when the input has text and sets it to GONE otherwise, so the same view
 * can be bound again after being hidden. The ResourceFile overloads turn a relative uri into a
 * full address by putting the target_api_congresshome string in front of it. They then pass it to
 * the String overloads, which build the Glide request.
 */
package cz.dalrodor.congresshome.lib.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;

import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.di.module.GlideApp;
import cz.dalrodor.congresshome.lib.app.di.module.GlideRequest;
import cz.dalrodor.congresshome.lib.app.utils.support.URLSpanNoUnderline;
import cz.dalrodor.congresshome.lib.core.utils.TextUtils;
import cz.dalrodor.congresshome.lib.db.model.embeds.ResourceFile;

public class UiUtils {

  /**
   * Tints the toast background with SRC_IN, which keeps the drawable's shape and alpha but
   * replaces its colours with colorDarkGray. It also sets the message text, found under
   * android.R.id.message, to colorWhite. Both colours are read from the application's resources,
   * so no caller context is needed.
   */
  public static Toast colorizeToast(@NonNull Toast toast) {
    toast.getView().getBackground().setColorFilter(new PorterDuffColorFilter(ResourcesCompat.getColor(BaseApplication.getApplication().getResources(), R.color.colorDarkGray, null), PorterDuff.Mode.SRC_IN));
    TextView text = toast.getView().findViewById(android.R.id.message);
    text.setTextColor(ResourcesCompat.getColor(BaseApplication.getApplication().getResources(), R.color.colorWhite, null));
    return toast;
  }

  /**
   * Does the same tinting as colorizeToast, but uses fixed red for the background and white for
   * the text instead of theme resources.
   */
  public static Toast colorizeErrorToast(@NonNull Toast toast) {
    toast.getView().getBackground().setColorFilter(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN));
    TextView text = toast.getView().findViewById(android.R.id.message);
    text.setTextColor(Color.WHITE);
    return toast;
  }

  /**
   * Links become clickable by default; the three-argument overload lets a caller skip that.
   */
  public static void makeTextViewAsHtml(@NonNull TextView textView, @Nullable String text) {
    makeTextViewAsHtml(textView, text, false);
  }

  public static void makeTextViewAsHtml(@NonNull TextView textView, @Nullable String text, boolean skipMovementMethod) {
    // Null text, or text that hasText rejects, hides the view instead of leaving an empty line.
    if(TextUtils.hasText(text)) {
      textView.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
      textView.setLinkTextColor(BaseApplication.getApplication().getAccentColor());
      // LinkMovementMethod sends taps on link spans to their URLs; with skipMovementMethod set,
      // taps are left to whatever handles clicks on the view.
      if(!skipMovementMethod) textView.setMovementMethod(LinkMovementMethod.getInstance());
      // Must run after setText, because it rebuilds the text the view now holds.
      stripUnderlines(textView);
      textView.setVisibility(View.VISIBLE);
    }
    else {
      textView.setVisibility(View.GONE);
    }
  }

  /**
   * SIZE_ORIGINAL loads the image at its full pixel size instead of downsampling it to the view.
   * centerInside then scales it down to fit without cropping, and the cross-fade animates its
   * arrival. DiskCacheStrategy.ALL keeps both the source and the transformed image on disk.
   */
  public static void makeImageViewAsUrl(@NonNull ImageView imageView, @Nullable String url) {
    if(TextUtils.hasText(url)) {
      imageView.setVisibility(View.VISIBLE);

      GlideApp.with(imageView).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        .transition(DrawableTransitionOptions.withCrossFade())
        .centerInside()
        .into(imageView);
    }
    else {
      imageView.setVisibility(View.GONE);
    }
  }

  public static void makeImageViewAsUri(@NonNull ImageView imageView, @Nullable String uri) {
    // The empty check happens here because the flag overload it calls does not check again.
    if(!TextUtils.hasText(uri)) {
      imageView.setVisibility(View.GONE);
    }
    else {
      makeImageViewAsUri(imageView, uri, false);
    }
  }

  public static void makeImageViewAsUri(@NonNull ImageView imageView, @Nullable ResourceFile image) {
    makeImageViewAsUri(imageView, image, false);
  }

  /**
   * For an image.uri of "a.jpg", the request goes to the target_api_congresshome string followed
   * by "a.jpg". A null image or an empty uri hides the view.
   */
  public static void makeImageViewAsUri(@NonNull ImageView imageView, @Nullable ResourceFile image, boolean circleCrop) {
    if(image != null && TextUtils.hasText(image.uri)) {
      makeImageViewAsUri(imageView, imageView.getContext().getString(R.string.target_api_congresshome) + image.uri, circleCrop);
    }
    else {
      imageView.setVisibility(View.GONE);
    }
  }

  /**
   * Expects a non-empty uri from its caller. The view is made visible before loading so that one
   * hidden by an earlier call shows again. The request matches makeImageViewAsUrl, with an
   * optional circle crop.
   */
  public static void makeImageViewAsUri(@NonNull ImageView imageView, String uri, boolean circleCrop) {
    imageView.setVisibility(View.VISIBLE);

    GlideRequest<Drawable> request = GlideApp.with(imageView).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL)
      .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
      .transition(DrawableTransitionOptions.withCrossFade())
      .centerInside();

    if(circleCrop) request.circleCrop().into(imageView);
    else request.into(imageView);
  }

  public static void makeGalleryImageViewAsUri(@NonNull ImageView imageView, @Nullable ResourceFile image) {
    makeGalleryImageViewAsUri(imageView, image, false);
  }

  public static void makeGalleryImageViewAsUri(@NonNull ImageView imageView, @Nullable ResourceFile image, boolean circleCrop) {
    if(image != null && TextUtils.hasText(image.uri)) {
      // Builds the address with the same prefix rule as makeImageViewAsUri; a null image or an
      // empty uri hides the view.
      makeGalleryImageViewAsUri(imageView, imageView.getContext().getString(R.string.target_api_congresshome) + image.uri, circleCrop);
    }
    else {
      imageView.setVisibility(View.GONE);
    }
  }

  /**
   * Gallery variant with no size override, so Glide sizes the image to the view. It shows
   * _placeholder_photo while loading and uses centerCrop to fill the frame, cutting off edges
   * rather than leaving bars.
   */
  public static void makeGalleryImageViewAsUri(@NonNull ImageView imageView, String uri, boolean circleCrop) {
    imageView.setVisibility(View.VISIBLE);

    GlideRequest<Drawable> request = GlideApp.with(imageView).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL)
      .transition(DrawableTransitionOptions.withCrossFade())
      .placeholder(R.drawable._placeholder_photo)
      .centerCrop();

    if(circleCrop) request.circleCrop().into(imageView);
    else request.into(imageView);
  }

  public static void makeImageViewAsUri(@NonNull Context context, @NonNull CustomTarget<Drawable> target, @Nullable ResourceFile image) {
    makeImageViewAsUri(context, target, image, false);
  }

  /**
   * Delivers the drawable to a CustomTarget instead of a view, with the request tied to the given
   * Context. With a null image or an empty uri, nothing is loaded and the target gets no callback
   * at all.
   */
  public static void makeImageViewAsUri(@NonNull Context context, @NonNull CustomTarget<Drawable> target, @Nullable ResourceFile image, boolean circleCrop) {
    if(image != null && TextUtils.hasText(image.uri)) {
      GlideRequest<Drawable> request = GlideApp.with(context).load(context.getString(R.string.target_api_congresshome) + image.uri).diskCacheStrategy(DiskCacheStrategy.ALL)
        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        .transition(DrawableTransitionOptions.withCrossFade())
        .centerInside();

      if(circleCrop) request.circleCrop().into(target);
      else request.into(target);
    }
  }

  /**
   * Copies the view's current text into a new SpannableString. It then replaces each URLSpan with
   * a URLSpanNoUnderline over the same start and end, keeping the URL. The span array is taken
   * before the loop, so removing spans does not disturb the iteration. Text without links is set
   * back as it was.
   */
  public static void stripUnderlines(@NonNull TextView textView) {
    Spannable s = new SpannableString(textView.getText());
    URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
    for(URLSpan span : spans) {
      int start = s.getSpanStart(span);
      int end = s.getSpanEnd(span);
      s.removeSpan(span);
      span = new URLSpanNoUnderline(span.getURL());
      s.setSpan(span, start, end, 0);
    }
    textView.setText(s);
  }

}
