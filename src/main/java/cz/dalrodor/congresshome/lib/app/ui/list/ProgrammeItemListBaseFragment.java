/*
 * Base for lists of one hall's programme items, in which each variant only chooses the query that
 * fills the list. onCreate reads the programme, day and hall from the arguments built by
 * arguments(). onCreateView builds a RecyclerView around an adapter kept for the fragment's
 * lifetime. onStart runs the subclass's load on an I/O thread and puts the result into the
 * adapter, and onStop disposes that load. Rows show the time range, the title and, when showNotes
 * allows, the note.
 */
package cz.dalrodor.congresshome.lib.app.ui.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.ui.activity.ProgrammeItemActivity;
import cz.dalrodor.congresshome.lib.core.rx.DisposableSingleObserverAdapter;
import cz.dalrodor.congresshome.lib.core.utils.TextUtils;
import cz.dalrodor.congresshome.lib.db.model.entity.Programme;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeDay;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeHall;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeItem;
import cz.dalrodor.congresshome.lib.db.repository.ProgrammeItemRepository;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of one hall's programme items; a row tap opens the item. The data comes from the arguments
 * "programme", "programmeDay", "programmeHall" and is reloaded on every start, so changes made in
 * the item's detail show on return.
 */
public abstract class ProgrammeItemListBaseFragment extends Fragment {

    /**
     * Filled from the arguments in onCreate and read by the subclasses' load, which runs later, in
     * onStart.
     */
    protected Programme programme;
    protected ProgrammeDay programmeDay;
    protected ProgrammeHall programmeHall;
    /**
     * Created once with the fragment, so rows loaded earlier survive when the view is rebuilt and
     * the same adapter is attached again.
     */
    private final ItemAdapter adapter = new ItemAdapter();
    /**
     * The running load, kept so onStop can dispose it; null until the first start, and it stays
     * null when there is no hall.
     */
    private Disposable loading;

    /** The items to show, queried from the repository. */
    protected abstract Single<List<ProgrammeItem>> load(ProgrammeItemRepository repository);

    /** Whether the rows show the item's note. */
    protected boolean showNotes() {
        // Defaults to false; the notes list overrides it to return true.
        return false;
    }

    /** Arguments of a list of one hall's items. */
    protected static Bundle arguments(Programme programme, ProgrammeDay programmeDay, ProgrammeHall programmeHall) {
        // The keys here must match those read in onCreate; subclass constructors pass this bundle,
        // sometimes with extra keys, to setArguments.
        Bundle bundle = new Bundle();
        bundle.putSerializable("programme", programme);
        bundle.putSerializable("programmeDay", programmeDay);
        bundle.putSerializable("programmeHall", programmeHall);
        return bundle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException when the fragment was made without
        // arguments.
        Bundle args = requireArguments();
        programme = (Programme) args.getSerializable("programme");
        programmeDay = (ProgrammeDay) args.getSerializable("programmeDay");
        programmeHall = (ProgrammeHall) args.getSerializable("programmeHall");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built in code rather than inflated; it fills its parent and gets a divider line between
        // its vertical rows.
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(inflater.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a hall no query is made, and the list keeps whatever it last showed, which is
        // empty on the first start.
        if (programmeHall == null) return;
        // Runs again on every start; subscribeWith returns the observer itself, so it can be
        // disposed in onStop.
        loading = load(BaseApplication.componentApplication().repositoryProgrammeItem())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserverAdapter<List<ProgrammeItem>>() {
                    @Override
                    public void onSuccess(List<ProgrammeItem> items) {
                        super.onSuccess(items);
                        // Replaces all rows with the new result.
                        adapter.setItems(items);
                    }
                });
    }

    @Override
    public void onStop() {
        // Disposing here drops a result that would arrive while the fragment is stopped; the next
        // start loads again.
        if (loading != null) loading.dispose();
        super.onStop();
    }

    /** Rows of time, title and (when shown) the note. */
    private class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private final List<ProgrammeItem> items = new ArrayList<>();
        /**
         * Formats times as 24-hour hours and minutes in the device locale, e.g. a time of 9:05
         * becomes 09:05.
         */
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        /**
         * Copies the given list into the adapter's own list, so later changes to the caller's list
         * do not reach the rows until setItems is called again.
         */
        void setItems(List<ProgrammeItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_programme_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            ProgrammeItem item = items.get(position);
            // E.g. an item from 9:00 to 10:30 shows 09:00–10:30; a missing end time shows 09:00–
            // because format returns an empty string for null.
            holder.time.setText(format(item.timeFrom) + "–" + format(item.timeTo));
            holder.title.setText(item.title);
            boolean noteShown = showNotes() && TextUtils.hasText(item.note);
            holder.note.setVisibility(noteShown ? View.VISIBLE : View.GONE);
            // Holders are reused, so the text is cleared whenever no note is shown, which keeps an
            // earlier row's note from appearing.
            holder.note.setText(noteShown ? item.note : null);
            // The tapped item and this list's hall go to ProgrammeItemActivity as extras.
            holder.itemView.setOnClickListener(v -> startActivity(new Intent(v.getContext(), ProgrammeItemActivity.class).putExtra("programmeItem", item).putExtra("programmeHall", programmeHall)));
        }

        private String format(Date date) {
            return date != null ? timeFormat.format(date) : "";
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /** One programme item row. */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * The time range, title and note views of the item_programme_item layout.
         */
        final TextView time;
        final TextView title;
        final TextView note;

        ItemViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.programme_item_time);
            title = itemView.findViewById(R.id.programme_item_title);
            note = itemView.findViewById(R.id.programme_item_note);
        }
    }
}
