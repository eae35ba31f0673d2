/*
 * Turns a person's PersonResource list into vertical rows of accent-coloured captions.
 * setObservableContent only builds the stream from the repository; rows are drawn once the caller
 * subscribes, and each emission rebuilds every row on the main thread. Rows whose resource has a
 * file URI open it with an ACTION_VIEW intent.
 */
package cz.dalrodor.congresshome.lib.app.ui.view.resources;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.db.model.entity.Person;
import cz.dalrodor.congresshome.lib.db.model.entity.resource.PersonResource;
import cz.dalrodor.congresshome.lib.db.repository.PersonResourceRepository;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

/** A person's resource files, one caption row each; a tap opens the file from the API server. */
public class ResourcesListView extends LinearLayout {

    public ResourcesListView(Context context) {
        this(context, null);
    }

    public ResourcesListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The person's resources; each emitted list is shown here on the main thread before it goes on. */
    public Observable<List<PersonResource>> setObservableContent(Person person, PersonResourceRepository repository, LifecycleOwner lifecycleOwner) {
        // Nothing is loaded until the returned Observable is subscribed; observeOn comes before
        // doOnNext so that setResources touches views on the main thread.
        return repository.loadForPerson(person.id).toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::setResources);
    }

    private void setResources(List<PersonResource> resources) {
        // Each emitted list replaces the previous rows instead of adding to them; an empty list
        // leaves the view empty.
        removeAllViews();
        // 12 dp in pixels, e.g. 24 px at density 2.0.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        TypedValue background = new TypedValue();
        // Resolves the theme's touch-feedback background so that rows show press feedback; its
        // resource id is reused on every row.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true);
        for (PersonResource resource : resources) {
            TextView row = new TextView(getContext());
            row.setText(resource.caption);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(BaseApplication.getApplication().getAccentColor());
            row.setPadding(0, padding, 0, padding);
            row.setBackgroundResource(background.resourceId);
            // Rows without a file stay visible but do nothing when tapped.
            if (resource.file != null && resource.file.uri != null) {
                // The relative uri is appended to the API base string as is, with no separator
                // added.
                String url = getContext().getString(R.string.target_api_congresshome) + resource.file.uri;
                row.setOnClickListener(v -> {
                    try {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // no app on the device opens this file
                    }
                });
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
