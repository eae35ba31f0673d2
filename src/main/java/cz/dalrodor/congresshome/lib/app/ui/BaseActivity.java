/*
 * Base class for the app's screens. onCreate injects dependencies, reads the optional "menuItem"
 * extra, inflates the subclass's layout, binds its views and then sets up the toolbar if the
 * layout has one. Subclasses supply layoutRes and may override isMenuButtonHamburger, getSyncCode,
 * getSyncClickListener and getTabLayout to change navigation, sync and tabs. The bus registration
 * runs from onStart to onStop. The application's current activity is set in onResume and cleared
 * in onPause.
 */
package cz.dalrodor.congresshome.lib.app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.busevent.LoadCount;
import cz.dalrodor.congresshome.lib.app.sync.SynchronizationProcessor;
import cz.dalrodor.congresshome.lib.app.ui.activity.HomeActivity;
import cz.dalrodor.congresshome.lib.app.worker.SynchronizeAllWorker;
import cz.dalrodor.congresshome.lib.core.rx.ObserverAdapter;
import cz.dalrodor.congresshome.lib.db.model.entity.Event;
import cz.dalrodor.congresshome.lib.db.model.entity.MenuItem;
import cz.dalrodor.congresshome.lib.db.model.enums.MenuType;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of every screen: sets the layout and binds its views, keeps the toolbar, the drawer and
 * the menu item the screen was opened for, and listens on the event bus while started.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Filled by the inject call in onCreate, so it is null before super.onCreate has run.
     */
    @Inject
    public SynchronizationProcessor synchronizationProcessor;

    /**
     * Toolbar and drawer are null when the layout has no view with that id. menuItem is null when
     * the intent carried no "menuItem" extra.
     */
    protected Toolbar toolbar;
    protected DrawerLayout drawer;
    protected MenuItem menuItem;
    protected int primaryColor;

    protected abstract int layoutRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before anything that touches synchronizationProcessor, such as the sync click
        // listener.
        BaseApplication.componentApplication().inject(this);
        primaryColor = BaseApplication.getApplication().getPrimaryColor();
        menuItem = (MenuItem) getIntent().getSerializableExtra("menuItem");

        // The layout has to be set before ButterKnife.bind, which looks up the views in it. After
        // super.onCreate returns, the subclasses' @BindView fields are filled.
        setContentView(layoutRes());
        ButterKnife.bind(this);

        toolbar = findViewById(R.id.toolbar);
        drawer = findViewById(R.id.drawer_layout);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Every screen with a toolbar gets the navigation icon here. Home and Intro switch it
            // off again after calling super.onCreate.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (menuItem != null) {
                getSupportActionBar().setTitle(menuItem.caption);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so onLoadCount receives events only
        // while the screen is started. The two calls keep each other balanced.
        BaseApplication.getEventBus().register(this);
    }

    @Override
    protected void onStop() {
        BaseApplication.getEventBus().unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication.getApplication().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        // Clears the reference only if it still points at this screen, so a value set by another
        // screen is not replaced with null.
        if (BaseApplication.getApplication().getCurrentActivity() == this) {
            BaseApplication.getApplication().setCurrentActivity(null);
        }
        super.onPause();
    }

    public MenuType getMenuType() {
        return menuItem != null ? menuItem.type : null;
    }

    /** True: the navigation icon leads to the menu (Home); false: it closes the screen. */
    public boolean isMenuButtonHamburger() {
        return true;
    }

    /**
     * The default code covers a full synchronization. onLoadCount compares incoming counts against
     * this value, so an override narrows both the sync and the logging.
     */
    public String getSyncCode() {
        return SynchronizeAllWorker.syncCodeAll;
    }

    /** The toolbar's sync action: by default a full synchronization under {@link #getSyncCode()}. */
    public View.OnClickListener getSyncClickListener() {
        return view -> synchronizationProcessor.syncAll(getSyncCode()).safeSubscribe(new ObserverAdapter<Event>());
    }

    /**
     * Null means the screen has no tabs. PersonActivity returns its own.
     */
    public TabLayout getTabLayout() {
        return null;
    }

    /** Tints the menu icons white so they show on the primary-coloured toolbar. */
    public void colorizeOptionsMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getIcon() != null) {
                // mutate() gives this icon its own drawable state, so the white tint does not
                // spread to other users of the same drawable.
                menu.getItem(i).getIcon().mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == R.id.action_sync) {
            // The toolbar is passed in as the clicked view and may be null. The default listener
            // ignores its view argument.
            getSyncClickListener().onClick(toolbar);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            if (isMenuButtonHamburger()) {
                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing Home in the task and clears the
                // screens above it instead of stacking a new one. This screen is finished in both
                // branches.
                startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Logs the progress of this screen's synchronization. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadCount(LoadCount count) {
        // A count with a different or null code is ignored, because equals returns false for it.
        if (getSyncCode().equals(count.getSyncCode())) {
            Log.d(TAG, "synchronized " + count.getCount() + " items under " + count.getSyncCode());
        }
    }
}
