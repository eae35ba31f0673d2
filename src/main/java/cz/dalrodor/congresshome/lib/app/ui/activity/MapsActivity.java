/*
 * Shows the list items of a menu item's categories as markers on a Google map, with pickers for
 * the category and the map type. On create it wires two LiveData holders. One holds the category
 * list and picks the first category when none is chosen; the other holds the chosen category and
 * reloads its items as markers. The map fragment is set up once the location permission is
 * settled. When the map is ready, the menu item's categories are loaded and posted to the list
 * holder, and category lists for the same menu item arriving on the event bus replace it. Tapping
 * a marker opens a bottom sheet with its list item.
 */
package cz.dalrodor.congresshome.lib.app.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.MutableLiveData;

import butterknife.BindView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.R2;
import cz.dalrodor.congresshome.lib.app.busevent.LoadChildren;
import cz.dalrodor.congresshome.lib.app.ui.BaseActivity;
import cz.dalrodor.congresshome.lib.app.ui.bottomsheet.BottomSheetListItemFragment;
import cz.dalrodor.congresshome.lib.app.utils.DatabaseUtils;
import cz.dalrodor.congresshome.lib.app.utils.DialogUtils;
import cz.dalrodor.congresshome.lib.app.utils.UiUtils;
import cz.dalrodor.congresshome.lib.app.utils.support.BundleBuilder;
import cz.dalrodor.congresshome.lib.app.utils.support.DatabaseFetchListenerAdapter;
import cz.dalrodor.congresshome.lib.core.rx.DisposableSingleObserverAdapter;
import cz.dalrodor.congresshome.lib.core.utils.GraphicsUtils;
import cz.dalrodor.congresshome.lib.core.utils.TextUtils;
import cz.dalrodor.congresshome.lib.db.model.BaseEntity;
import cz.dalrodor.congresshome.lib.db.model.entity.ListCategory;
import cz.dalrodor.congresshome.lib.db.model.entity.ListItem;
import cz.dalrodor.congresshome.lib.db.model.entity.MenuItem;
import cz.dalrodor.congresshome.lib.db.model.enums.MenuType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapsActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to this
     * screen's location request.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;

    /**
     * Both fine and coarse location must be granted for hasPermissions to pass.
     */
    private final static String[] RUNTIME_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    @BindView(R2.id.actual_category_text_view)
    AppCompatTextView actualCategoryTextView;

    /**
     * Null until onMapReady; the marker, camera and map-type code all use it.
     */
    GoogleMap map;

    /**
     * Categories of the current menu item; each new list may choose a default category.
     */
    private final MutableLiveData<List<ListCategory>> liveCategories = new MutableLiveData<>();
    /**
     * Category whose items are on the map; each non-null value reloads the markers.
     */
    private final MutableLiveData<ListCategory> liveActualCategory = new MutableLiveData<>();

    boolean permissionRequestShowed = false;

    @Override
    protected int layoutRes() {
        return R.layout.activity_maps;
    }

    @Override
    public MenuType getMenuType() {
        return MenuType.messages;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Marker icon built once from a drawable and shared by every marker.
        final BitmapDescriptor marker = BitmapDescriptorFactory.fromBitmap(GraphicsUtils.getBitmap(this, R.drawable._marker));
        actualCategoryTextView.setVisibility(View.GONE);
        actualCategoryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Categories are reloaded on each tap, so the picker lists the current set.
                BaseApplication.componentApplication().repositoryListCategory()
                        .loadForParent(menuItem.id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DisposableSingleObserverAdapter<List<ListCategory>>() {

                            @Override
                            public void onSuccess(List<ListCategory> items) {
                                super.onSuccess(items);
                                dispose();

                                // Captions fill the dialog entries in list order, so a checked
                                // index maps straight back to items.
                                final String[] locations = new String[items.size()];
                                int j = 0;
                                for (ListCategory item : items) {
                                    locations[j++] = item.caption;
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this, R.style.AppTheme_AlertDialogChoice);
                                builder.setCustomTitle(DialogUtils.getTitleView(MapsActivity.this, R.layout.dialog_title_select_locations));
                                // indexOf matches the current category with equals; -1, when it is
                                // not in the list or none is chosen, leaves nothing checked.
                                builder.setSingleChoiceItems(locations, items.indexOf(liveActualCategory.getValue()), null);
                                builder.setCancelable(true);
                                builder.setNeutralButton(R.string.button_cancel, null);
                                builder.setPositiveButton(R.string.button_choose_location, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                        // nothing is checked when no category was preselected and the user picked none
                                        if (selectedPosition >= 0) {
                                            liveActualCategory.postValue(items.get(selectedPosition));
                                        }
                                    }
                                });

                                DialogUtils.showCustomColoredDialog(builder);
                            }

                            @Override
                            public void onError(Throwable error) {
                                super.onError(error);
                                dispose();
                            }
                        });
            }
        });

        liveActualCategory.observe(this, category -> {
            // A null value, as before any category is chosen, changes nothing on the map.
            if (category != null) {
                // The caption is rendered as HTML in the category label.
                UiUtils.makeTextViewAsHtml(actualCategoryTextView, category.caption);

                BaseApplication.componentApplication().repositoryListItem()
                        .loadForParent(category.id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DisposableSingleObserverAdapter<List<ListItem>>() {

                            @Override
                            public void onSuccess(List<ListItem> listItems) {
                                super.onSuccess(listItems);
                                dispose();

                                // Old markers are removed before new ones are added, so only the
                                // chosen category's items show.
                                map.clear();

                                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                                int geoPointsCount = 0;
                                for (ListItem listItem : listItems) {
                                    // Items without coordinates or with empty latitude or
                                    // longitude text are skipped; non-empty texts must parse as
                                    // doubles.
                                    if (listItem.mapCoordinates != null) {
                                        if (TextUtils.hasText(listItem.mapCoordinates.latitude) && TextUtils.hasText(listItem.mapCoordinates.longitude)) {
                                            LatLng position = new LatLng(Double.parseDouble(listItem.mapCoordinates.latitude),
                                                    Double.parseDouble(listItem.mapCoordinates.longitude));

                                            // Each point moves the camera to zoom 15 on itself, so
                                            // with a single point the view ends centered on it.
                                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 15));

                                            Marker itemMarker = map.addMarker(new MarkerOptions()
                                                    .title(listItem.caption)
                                                    .icon(marker)
                                                    .position(position));
                                            // The tag carries the list item, so onMarkerClick can
                                            // get it back.
                                            itemMarker.setTag(listItem);

                                            builder.include(itemMarker.getPosition());
                                            geoPointsCount++;
                                        }
                                    }
                                }

                                // With two or more points the camera then fits all of them; with
                                // one the zoom-15 view stays, and with none this load leaves the
                                // camera where it was.
                                if(geoPointsCount > 1) {
                                    // 70 px of padding around the bounds.
                                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 70);
                                    map.animateCamera(cu);
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                super.onError(error);
                                dispose();
                            }
                        });
            }
        });

        liveCategories.observe(this, listCategories -> {
            // The first category is chosen only when none is selected yet, so later lists, such as
            // from a sync, keep the current choice; an empty list changes nothing.
            if (!listCategories.isEmpty() && liveActualCategory.getValue() == null) {
                liveActualCategory.postValue(listCategories.get(0));
            }
        });

        // With both permissions the map is set up now; otherwise setup waits for the permission
        // answer.
        if (hasPermissions(this, RUNTIME_PERMISSIONS)) {
            initMapFragment();
        } else {
            ActivityCompat.requestPermissions(this, RUNTIME_PERMISSIONS, REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    /**
     * True below API 23, where permissions are granted at install, or when permissions is null;
     * from API 23 on it returns false at the first permission not granted.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // The map is set up whatever the answer; onMapReady turns on the my-location layer
                // only if both permissions were granted.
                initMapFragment();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The map fragment must sit in the layout under R.id.map; the map arrives later through
     * onMapReady.
     */
    private void initMapFragment() {
        // вызываем метод для инициализации карт
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;

        // Toolbar and all gestures are on; the zoom buttons are off.
        map.getUiSettings().setMapToolbarEnabled(true);
        map.getUiSettings().setScrollGesturesEnabled(true);
        map.getUiSettings().setAllGesturesEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);

        // This activity handles marker taps through onMarkerClick.
        map.setOnMarkerClickListener(this);

        if (hasPermissions(this, RUNTIME_PERMISSIONS)) {
            map.setMyLocationEnabled(true);
        }

        // Data loads only after the map exists, so the marker code has a map to draw on.
        initDataWhenMapReady();
    }

    /**
     * Resolves the current menu item through DatabaseUtils, then loads its categories on the IO
     * thread. postValue hands the list to the main thread, since no observeOn is used here.
     */
    public void initDataWhenMapReady() {
        DatabaseUtils.onLoadMenuItem(menuItem.id, new DatabaseFetchListenerAdapter<MenuItem>() {
            @Override
            public void onFetch(MenuItem item) {
                BaseApplication.componentApplication().repositoryListCategory()
                        .loadForParent(item.id)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new DisposableSingleObserverAdapter<List<ListCategory>>() {
                            @Override
                            public void onSuccess(List<ListCategory> categories) {
                                super.onSuccess(categories);
                                dispose();

                                liveCategories.postValue(categories);
                            }

                            @Override
                            public void onError(Throwable error) {
                                super.onError(error);
                                dispose();
                            }
                        });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_maps_menu, menu);
        // Menu icons are tinted by the base activity's colorizeOptionsMenu.
        colorizeOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The superclass result is not used; this handler returns true for every item.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.action_map_type) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this, R.style.AppTheme_AlertDialogChoice);
            builder.setCustomTitle(DialogUtils.getTitleView(MapsActivity.this, R.layout.dialog_title_select_map_type));
            // Map type constants start at 1 (normal) while list positions start at 0, so the type
            // minus one marks the checked entry and the choice plus one sets it. For example,
            // hybrid is 4, which checks position 3. The array order must follow the constants.
            builder.setSingleChoiceItems(getResources().getStringArray(R.array.map_types), map.getMapType() - 1, null);
            builder.setCancelable(true);
            builder.setNeutralButton(R.string.button_cancel, null);
            builder.setPositiveButton(R.string.button_choose_map, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    map.setMapType(selectedPosition + 1);
                }
            });

            DialogUtils.showCustomColoredDialog(builder);
        }

        return true;
    }

    @SuppressLint("CheckResult")
    @Override
    public boolean onMarkerClick(Marker marker) {
        ListItem item = (ListItem) marker.getTag();

        BottomSheetListItemFragment bottomSheetDialogFragment = new BottomSheetListItemFragment();
        // The tapped list item is passed to the sheet under the key "listItem".
        Bundle bundle = new BundleBuilder().put("listItem", item).build();
        bottomSheetDialogFragment.setArguments(bundle);
        bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());

        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadChildren(LoadChildren<BaseEntity, ListCategory> childrenLoad) {
        if (childrenLoad.getParent().id.equals(menuItem.id) && childrenLoad.getChildrenType().equals(ListCategory.class)) {
            liveCategories.postValue(childrenLoad.getItems());
        }
    }

    @Override
    public String getSyncCode() {
        return "syncListCategories";
    }
}
