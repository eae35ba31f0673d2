/*
 * Compound view with a text field, a Search button and a Reset button that turns a query into
 * SearchProgrammeData for the nearest IProgrammeSearchable context. setProgramme must be called
 * first, because search does nothing without a programme. Search counts the matching items of the
 * whole programme on an I/O thread and then passes on the text and the count; blank text or Reset
 * pass empty data instead. Either way the keyboard is hidden and any enclosing drawer is closed.
 */
package cz.dalrodor.congresshome.lib.app.ui.view.filter;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.ui.activity.IProgrammeSearchable;
import cz.dalrodor.congresshome.lib.core.rx.DisposableSingleObserverAdapter;
import cz.dalrodor.congresshome.lib.core.utils.TextUtils;
import cz.dalrodor.congresshome.lib.db.bean.SearchProgrammeData;
import cz.dalrodor.congresshome.lib.db.model.entity.Programme;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** Text search in a programme: Search hands the text and the matching items' count to the screen, Reset clears it. */
public class ProgrammeFilterView extends LinearLayout {

    private final EditText textView;
    /**
     * Set by setProgramme; its id limits the match count to this programme.
     */
    private Programme programme;

    public ProgrammeFilterView(Context context) {
        this(context, null);
    }

    public ProgrammeFilterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Defaults apply only when the XML gave none: a white background, and 16 dp padding when
        // both the left and top padding are zero.
        if (getBackground() == null) setBackgroundColor(Color.WHITE);
        if (getPaddingLeft() == 0 && getPaddingTop() == 0) {
            // Converts 16 dp to pixels, e.g. a density of 2.625 gives round(42.0) = 42 px.
            int padding = Math.round(16 * getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
        }
        LayoutInflater.from(context).inflate(R.layout.view_programme_filter, this, true);
        textView = findViewById(R.id.programme_filter_text);
        textView.setOnEditorActionListener((v, actionId, event) -> {
            // Other editor actions return false, so the field's default handling still runs.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
            search();
            return true;
        });
        findViewById(R.id.programme_filter_search).setOnClickListener(v -> search());
        findViewById(R.id.programme_filter_reset).setOnClickListener(v -> {
            textView.setText(null);
            IProgrammeSearchable searchable = getSearchable();
            // Reset informs the screen even when no programme is set, unlike search.
            if (searchable != null) searchable.onSearch(new SearchProgrammeData());
            close();
        });
    }

    public void setProgramme(Programme programme) {
        this.programme = programme;
    }

    private void search() {
        IProgrammeSearchable searchable = getSearchable();
        if (searchable == null || programme == null) return;
        String text = textView.getText().toString().trim();
        // Closing before the count is fetched makes the keyboard and drawer go away at once.
        close();
        if (!TextUtils.hasText(text)) {
            searchable.onSearch(new SearchProgrammeData());
            return;
        }
        // Counts matches in the whole programme; the 0 in the query is replaced by the result,
        // e.g. 12 matches give data with the text and 12.
        BaseApplication.componentApplication().repositoryProgrammeItem().countSearch(programme.id, new SearchProgrammeData(text, 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserverAdapter<Integer>() {
                    @Override
                    public void onSuccess(Integer count) {
                        super.onSuccess(count);
                        // Only one result is expected, so the observer is released after it.
                        dispose();
                        searchable.onSearch(new SearchProgrammeData(text, count));
                    }
                });
    }

    /** Hides the keyboard and closes the drawer holding this view, if any. */
    private void close() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
        // Walks up to the nearest DrawerLayout ancestor and closes all its drawers; when there is
        // none, only the keyboard is hidden.
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof DrawerLayout) {
                ((DrawerLayout) parent).closeDrawers();
                return;
            }
        }
    }

    private IProgrammeSearchable getSearchable() {
        Context context = getContext();
        // Unwraps context wrappers, e.g. a theme wrapper around the activity, until one implements
        // IProgrammeSearchable. A base context that is not a wrapper ends the loop and yields
        // null.
        while (context instanceof ContextWrapper && !(context instanceof IProgrammeSearchable)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof IProgrammeSearchable ? (IProgrammeSearchable) context : null;
    }
}
