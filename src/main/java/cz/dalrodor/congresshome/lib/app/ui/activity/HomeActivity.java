/*
 * Shows the app's main menu. After the base setup it loads the root event through DatabaseUtils,
 * then loads that event's menu items on an io thread, and lists their captions on the main thread.
 * A tap dispatches on the item's type and passes the item as the "menuItem" extra, so the target
 * screen's toolbar takes its title from it. A programmes item first loads its programmes, then
 * opens ProgrammesActivity directly or through a choice dialog.
 */
package cz.dalrodor.congresshome.lib.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.R2;
import cz.dalrodor.congresshome.lib.app.ui.BaseActivity;
import cz.dalrodor.congresshome.lib.app.utils.DatabaseUtils;
import cz.dalrodor.congresshome.lib.app.utils.DialogUtils;
import cz.dalrodor.congresshome.lib.app.utils.support.DatabaseFetchListenerAdapter;
import cz.dalrodor.congresshome.lib.core.rx.DisposableSingleObserverAdapter;
import cz.dalrodor.congresshome.lib.db.model.entity.Event;
import cz.dalrodor.congresshome.lib.db.model.entity.MenuItem;
import cz.dalrodor.congresshome.lib.db.model.entity.Programme;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/** The menu: the root event's menu items; a tap opens the screen of the item's type. */
public class HomeActivity extends BaseActivity {

    /**
     * Filled by ButterKnife inside super.onCreate.
     */
    @BindView(R2.id.menu_list)
    ListView menuList;

    @Override
    protected int layoutRes() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate has to run first, because it installs the support action bar. The null
        // check covers a layout without a toolbar.
        super.onCreate(savedInstanceState);
        // Home is the top of the app: no navigation icon.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        DatabaseUtils.onLoadRootEvent(new DatabaseFetchListenerAdapter<Event>() {
            @Override
            public void onFetch(Event event) {
                // The query runs on the io scheduler, and the result is delivered on the main
                // thread, where the list adapter may be touched.
                BaseApplication.componentApplication().repositoryMenuItem().loadForEvent(event.id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DisposableSingleObserverAdapter<List<MenuItem>>() {
                            @Override
                            public void onSuccess(List<MenuItem> items) {
                                super.onSuccess(items);
                                // The single result has arrived, so the subscription is released
                                // right away.
                                dispose();
                                showMenuItems(items);
                            }
                        });
            }
        });
    }

    private void showMenuItems(List<MenuItem> items) {
        // Captions are built in the same order as items, so a list position also indexes items.
        List<String> captions = new ArrayList<>();
        for (MenuItem item : items) {
            captions.add(item.caption);
        }
        menuList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, captions));
        // Position 2 in the list opens items.get(2), because the adapter was built from the same
        // ordered list.
        menuList.setOnItemClickListener((parent, view, position, id) -> openMenuItem(items.get(position)));
    }

    private void openMenuItem(MenuItem item) {
        // An item without a type does nothing on tap. This also avoids switching on null, which
        // would throw.
        if (item.type == null) {
            return;
        }
        switch (item.type) {
            case programmes:
                openProgrammes(item);
                break;
            case messages:
                startActivity(new Intent(this, MapsActivity.class).putExtra("menuItem", item));
                break;
            case settings:
                startActivity(new Intent(this, SettingsActivity.class).putExtra("menuItem", item));
                break;
            // Every type not listed above opens the tabbed programme screen.
            default:
                startActivity(new Intent(this, ProgrammeTabsActivity.class).putExtra("menuItem", item));
        }
    }

    /** One programme opens at once; several are offered in a choice dialog first. */
    private void openProgrammes(MenuItem item) {
        BaseApplication.componentApplication().repositoryProgramme().loadForMenuItem(item.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserverAdapter<List<Programme>>() {
                    @Override
                    public void onSuccess(List<Programme> programmes) {
                        super.onSuccess(programmes);
                        dispose();
                        // 0 programmes shows a toast, 1 opens it directly, and 3 shows a dialog of
                        // three captions. In the dialog, `which` is the index of the tapped row,
                        // so row 1 opens programmes.get(1).
                        if (programmes.isEmpty()) {
                            Toast.makeText(HomeActivity.this, R.string.toast_no_programmes, Toast.LENGTH_SHORT).show();
                        } else if (programmes.size() == 1) {
                            openProgramme(item, programmes.get(0));
                        } else {
                            String[] captions = new String[programmes.size()];
                            for (int i = 0; i < captions.length; i++) {
                                captions[i] = programmes.get(i).caption;
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this)
                                    .setTitle(item.caption)
                                    .setItems(captions, (dialog, which) -> openProgramme(item, programmes.get(which)))
                                    .setNeutralButton(R.string.button_cancel, null);
                            DialogUtils.showCustomColoredDialog(builder);
                        }
                    }
                });
    }

    private void openProgramme(MenuItem item, Programme programme) {
        // The menu item titles the toolbar through BaseActivity, and the programme tells the
        // target screen what to show.
        startActivity(new Intent(this, ProgrammesActivity.class).putExtra("menuItem", item).putExtra("programme", programme));
    }
}
