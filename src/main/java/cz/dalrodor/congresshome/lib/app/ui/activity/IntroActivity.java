/*
 * Pages through the root event's intro pages in a WebView. The intros are loaded on an io thread
 * and handled on the main thread. Both the first result and each Next tap go through showNextPage,
 * which advances position. When position passes the end of the list, it opens Home and finishes. A
 * failed load leaves the list empty, which leads straight to Home.
 */
package cz.dalrodor.congresshome.lib.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.BindView;

import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.R2;
import cz.dalrodor.congresshome.lib.app.ui.BaseActivity;
import cz.dalrodor.congresshome.lib.app.utils.DatabaseUtils;
import cz.dalrodor.congresshome.lib.app.utils.support.DatabaseFetchListenerAdapter;
import cz.dalrodor.congresshome.lib.app.utils.support.WebClient;
import cz.dalrodor.congresshome.lib.core.rx.DisposableSingleObserverAdapter;
import cz.dalrodor.congresshome.lib.db.model.entity.Event;
import cz.dalrodor.congresshome.lib.db.model.entity.Intro;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/** The root event's intro pages one after another; after the last one comes Home. */
public class IntroActivity extends BaseActivity {

    @BindView(R2.id.web_view)
    WebView webView;
    @BindView(R2.id.button_next)
    Button nextButton;

    /**
     * Stays empty until the load succeeds, and stays empty on failure.
     */
    List<Intro> intros = new ArrayList<>();
    /**
     * -1 means no page has been shown yet, so the first showNextPage call shows index 0.
     */
    int position = -1;

    @Override
    protected int layoutRes() {
        return R.layout.activity_intro;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        webView.setWebViewClient(new WebClient());
        nextButton.setOnClickListener(view -> showNextPage());

        DatabaseUtils.onLoadRootEvent(new DatabaseFetchListenerAdapter<Event>() {
            @Override
            public void onFetch(Event event) {
                BaseApplication.componentApplication().repositoryIntro().loadForEvent(event.id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DisposableSingleObserverAdapter<List<Intro>>() {
                            @Override
                            public void onSuccess(List<Intro> list) {
                                super.onSuccess(list);
                                dispose();
                                intros = list;
                                // The button is enabled only once the list is in place.
                                nextButton.setEnabled(true);
                                showNextPage();
                            }

                            @Override
                            public void onError(Throwable error) {
                                super.onError(error);
                                dispose();
                                // intros is still empty here, so position becomes 0, 0 >= 0 holds,
                                // and the screen moves on to Home.
                                showNextPage();
                            }
                        });
            }
        });
    }

    private void showNextPage() {
        position++;
        // With 3 intros, calls show positions 0, 1 and 2. The fourth call gives 3 >= 3 and opens
        // Home.
        if (position >= intros.size()) {
            startActivity(new Intent(this, HomeActivity.class));
            // Finishing removes the intro from the back stack, so Back from Home does not return
            // to it.
            finish();
            return;
        }
        Intro intro = intros.get(position);
        if (toolbar != null) {
            toolbar.setSubtitle(intro.caption);
        }
        // The page URL is the API base string resource followed by the intro's uri.
        webView.loadUrl(getString(R.string.target_api_congresshome) + intro.uri);
    }
}
