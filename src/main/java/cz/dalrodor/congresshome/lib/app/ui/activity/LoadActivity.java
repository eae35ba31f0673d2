/*
 * Shows a splash screen while the root event's data syncs, then opens the intro or home screen. On
 * create it loads the root event from the repository on an IO thread. On the UI thread it then
 * paints the event's load-screen image and color, schedules periodic sync and starts an immediate
 * full sync. The sync observer listens on the event bus for LoadCount progress, which drives the
 * progress bar and percent text, and it stops listening once it completes or fails. The first
 * emitted event leads to an intro count check that picks the next screen; a sync failure shows a
 * snackbar whose action closes this screen.
 */
package cz.dalrodor.congresshome.lib.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.snackbar.Snackbar;

import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.R2;
import cz.dalrodor.congresshome.lib.app.busevent.LoadCount;
import cz.dalrodor.congresshome.lib.app.di.module.GlideApp;
import cz.dalrodor.congresshome.lib.app.ui.BaseActivity;
import cz.dalrodor.congresshome.lib.app.worker.SynchronizeAllWorker;
import cz.dalrodor.congresshome.lib.core.di.GeneralApplication;
import cz.dalrodor.congresshome.lib.core.rx.DisposableMaybeObserverAdapter;
import cz.dalrodor.congresshome.lib.core.rx.DisposableSingleObserverAdapter;
import cz.dalrodor.congresshome.lib.core.rx.ObserverAdapter;
import cz.dalrodor.congresshome.lib.db.model.entity.Event;
import cz.dalrodor.congresshome.lib.db.model.enums.MenuType;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoadActivity extends BaseActivity {

    @BindView(R2.id.load_info_wrapper)
    RelativeLayout loadInfoWrapper;
    @BindView(R2.id.load_screen_image)
    ImageView loadScreenImage;
    @BindView(R2.id.progress_bar_load)
    ProgressBar progressBarLoad;
    @BindView(R2.id.text_loading)
    TextView textLoading;
    @BindView(R2.id.text_percent)
    TextView textPercent;

    /**
     * Window's root view, kept so the background can be repainted once the event's own color is
     * known.
     */
    View decorView;

    @Override
    protected int layoutRes() {
        return R.layout.activity_load;
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        decorView = getWindow().getDecorView();
        // Paints the window with the current primaryColor at once, so the screen has a background
        // before the event's color arrives.
        decorView.setBackgroundColor(primaryColor);

        // Loading label and percent stay hidden, keeping their space, until the sync observer
        // subscribes and shows them.
        textLoading.setVisibility(View.INVISIBLE);
        textPercent.setVisibility(View.INVISIBLE);

        final String rootEventCode = ((BaseApplication) getApplication()).getRootEventCode();

        // The Maybe runs on the IO scheduler with no observeOn, so its callbacks arrive off the
        // main thread and all view work below is posted with runOnUiThread.
        BaseApplication.componentApplication().repositoryEvent().load(rootEventCode)
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableMaybeObserverAdapter<Event>() {
                    // Holds the loaded event for onComplete; onSuccess stores it and calls
                    // onComplete itself so both endings share one path.
                    Event event;
                    @Override
                    public void onSuccess(Event event) {
                        this.event = event;
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The image is requested only when the event has a load-screen
                                // image with a URI; the URI is appended to the API base string.
                                if (event.imageLoadScreen != null && event.imageLoadScreen.uri != null) {
                                    // DiskCacheStrategy.ALL caches both the source and the decoded
                                    // image, and SIZE_ORIGINAL keeps the image at full resolution
                                    // instead of fitting it to the view.
                                    GlideApp.with(LoadActivity.this).load(getString(R.string.target_api_congresshome) + event.imageLoadScreen.uri)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .transition(DrawableTransitionOptions.withCrossFade())
                                            .override(Target.SIZE_ORIGINAL)
                                            .into(new CustomTarget<Drawable>() {

                                                @Override
                                                public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                                                    // With a CustomTarget Glide does not touch the view,
                                                    // so the ready drawable is set here by hand.
                                                    loadScreenImage.setImageDrawable(resource);
                                                }

                                                // Left empty, so the image view keeps its drawable
                                                // when Glide clears the request.
                                                @SuppressLint("CheckResult")
                                                @Override
                                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                                }
                                            });
                                }

                                // event.color must be a string Color.parseColor accepts, such as
                                // "#RRGGBB"; the result replaces the shared primaryColor field and
                                // repaints both the window and the info box.
                                primaryColor = Color.parseColor(event.color);
                                decorView.setBackgroundColor(primaryColor);
                                loadInfoWrapper.setBackgroundColor(primaryColor);

                                // Periodic background sync is scheduled before the immediate sync
                                // below starts.
                                SynchronizeAllWorker.schedulePeriodicWork();

                                // safeSubscribe routes exceptions thrown inside the observer's
                                // callbacks to onError instead of letting them escape.
                                synchronizationProcessor.syncAllNow().safeSubscribe(new ObserverAdapter<Event>() {
                                    // actual sums the counts reported so far; total is the
                                    // expected count from the event's counters, read once when
                                    // this observer is created.
                                    int actual = 0;
                                    int total = event.counters.loaderTotalCount;

                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        super.onSubscribe(d);

                                        // Registering in onSubscribe lets progress posted from the
                                        // very start of the sync reach onLoadCount.
                                        GeneralApplication.getEventBus().register(this);

                                        textLoading.setVisibility(View.VISIBLE);
                                        textPercent.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onNext(Event item) {
                                        // onComplete first, to stop listening to progress, then
                                        // the next screen is chosen for the emitted event.
                                        onComplete();
                                        startNextActivity(item);
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        onComplete();
                                        // The snackbar attaches to whichever activity the
                                        // application reports as current; with none, nothing is
                                        // shown.
                                        final Activity activity = BaseApplication.getApplication().getCurrentActivity();
                                        if (activity != null) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressBarLoad.setVisibility(View.GONE);
                                                    textLoading.setVisibility(View.GONE);
                                                    textPercent.setVisibility(View.GONE);
                                                    // LENGTH_INDEFINITE keeps the message up until the
                                                    // user taps the action, which finishes this screen.
                                                    Snackbar snackbar = Snackbar
                                                            .make(activity.findViewById(android.R.id.content), R.string.snack_synchronization_failed, Snackbar.LENGTH_INDEFINITE);
                                                    snackbar.setActionTextColor(ResourcesCompat.getColor(getResources(), R.color.colorWhite, null));
                                                    snackbar.setAction(R.string.button_exit_app, new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            LoadActivity.this.finish();
                                                        }
                                                    });
                                                    snackbar.show();
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onComplete() {
                                        super.onComplete();
                                        // Unregisters from the bus so no further LoadCount events
                                        // reach this observer; onNext and onError both end up
                                        // here.
                                        GeneralApplication.getEventBus().unregister(this);
                                    }

                                    // ThreadMode.MAIN delivers the event on the main thread, so
                                    // the views can be updated directly.
                                    @SuppressLint("CheckResult")
                                    @Subscribe(threadMode = ThreadMode.MAIN)
                                    public void onLoadCount(LoadCount count) {
                                        // Only progress reported for the "autosync_all" sync code
                                        // moves the bar; other sync codes are ignored.
                                        if ("autosync_all".equals(count.getSyncCode())) {
                                            // A negative count, or no expected total (as before the
                                            // first sync), turns the bar indeterminate instead.
                                            if (count.getCount() >= 0 && total > 0) {
                                                // Each event adds to the running total: counts of 20
                                                // then 17 with total 120 put the bar at 37 of 120.
                                                actual += count.getCount();
                                                progressBarLoad.setIndeterminate(false);
                                                progressBarLoad.setMax(total);
                                                progressBarLoad.setProgress(actual);
                                                // Percent is actual / total * 100, cut to an int: 37
                                                // of 120 gives 30.
                                                textPercent.setText(getString(R.string.text_percent, (int) (actual * 1.0f / total * 100.0f)));
                                            } else {
                                                progressBarLoad.setIndeterminate(true);
                                            }
                                        }
                                    }
                                });

                            }
                        });
                    }
                });
    }

    /**
     * Counts intro records for the synced event on the IO thread, opening IntroActivity when at
     * least one exists and HomeActivity otherwise, including when the count fails. Every branch
     * finishes this activity, so going back does not return to the splash.
     */
    private void startNextActivity(Event event) {
        BaseApplication.componentApplication().repositoryIntro()
                .countForEvent(event.id)
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableSingleObserverAdapter<Long>() {
                    @Override
                    public void onSuccess(Long count) {
                        super.onSuccess(count);
                        // A Single delivers only once, so the observer is disposed right after its
                        // result.
                        dispose();

                        // A null or zero count means no intro, so the home screen opens.
                        if (count != null && count > 0) {
                            Intent intentIntro = new Intent(LoadActivity.this, IntroActivity.class);
                            LoadActivity.this.startActivity(intentIntro);
                            LoadActivity.this.finish();
                        } else {
                            Intent intentHome =  new Intent(LoadActivity.this, HomeActivity.class);
                            LoadActivity.this.startActivity(intentHome);
                            LoadActivity.this.finish();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        dispose();
                        Intent intentHome =  new Intent(LoadActivity.this, HomeActivity.class);
                        LoadActivity.this.startActivity(intentHome);
                        LoadActivity.this.finish();
                    }
                });
    }

    @Override
    public MenuType getMenuType() {
        // The splash screen has no menu type.
        return null;
    }
}
