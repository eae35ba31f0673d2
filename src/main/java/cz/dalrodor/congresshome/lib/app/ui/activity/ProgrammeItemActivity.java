/*
 * Detail screen for one programme item. The required "programmeItem" extra and the optional
 * "programmeHall" extra fill the title, the time and the hall. The favourite checkbox and the note
 * button each change the in-memory item and then write it through the repository on an io thread.
 * Persons load asynchronously and appear as rows that open PersonActivity. The abstract fragment
 * is added only on the first creation and only when there is abstract text. Up closes the screen.
 */
package cz.dalrodor.congresshome.lib.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.R2;
import cz.dalrodor.congresshome.lib.app.ui.BaseActivity;
import cz.dalrodor.congresshome.lib.app.ui.fragment.ProgrammeItemAbstractFragment;
import cz.dalrodor.congresshome.lib.app.utils.ProgrammeUtils;
import cz.dalrodor.congresshome.lib.app.utils.support.BundleBuilder;
import cz.dalrodor.congresshome.lib.core.rx.DisposableSingleObserverAdapter;
import cz.dalrodor.congresshome.lib.core.utils.TextUtils;
import cz.dalrodor.congresshome.lib.db.model.entity.Person;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeHall;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.util.List;

/** A programme item (extra "programmeItem", optional "programmeHall"): time, favourite, note, persons, abstract. */
public class ProgrammeItemActivity extends BaseActivity {

    /**
     * Hides the base class TAG, so this screen's log lines carry its own class name.
     */
    public static final String TAG = ProgrammeItemActivity.class.getSimpleName();

    @BindView(R2.id.item_title)
    TextView titleTextView;
    @BindView(R2.id.item_time)
    TextView timeTextView;
    @BindView(R2.id.item_hall)
    TextView hallTextView;
    @BindView(R2.id.item_favorite)
    CheckBox favoriteCheckBox;
    @BindView(R2.id.item_note)
    EditText noteEditText;
    @BindView(R2.id.button_save_note)
    Button saveNoteButton;
    @BindView(R2.id.persons_label)
    View personsLabel;
    @BindView(R2.id.persons_list)
    LinearLayout personsList;

    /**
     * The listeners edit this object in place alongside the database writes, so it mirrors what
     * was last saved.
     */
    ProgrammeItem programmeItem;

    @Override
    protected int layoutRes() {
        return R.layout.activity_programme_item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required: a null here throws when the title is read just below. The hall is optional.
        programmeItem = (ProgrammeItem) getIntent().getSerializableExtra("programmeItem");
        ProgrammeHall hall = (ProgrammeHall) getIntent().getSerializableExtra("programmeHall");

        titleTextView.setText(programmeItem.title);
        // Shown only when both ends are known. The start shows date and time and the end shows
        // time only, for example the start date with 9:00, a dash, then 10:30, formatted for the
        // device locale.
        if (programmeItem.timeFrom != null && programmeItem.timeTo != null) {
            timeTextView.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(programmeItem.timeFrom)
                    + " – " + DateFormat.getTimeInstance(DateFormat.SHORT).format(programmeItem.timeTo));
        }
        // Without a hall extra, the hall view keeps the visibility set in the layout.
        if (hall != null) {
            hallTextView.setText(hall.caption);
            hallTextView.setVisibility(View.VISIBLE);
        }

        // Set before the listener is attached, so filling in the stored state does not trigger a
        // write.
        favoriteCheckBox.setChecked(programmeItem.favorite);
        favoriteCheckBox.setOnCheckedChangeListener((button, checked) -> {
            programmeItem.favorite = checked;
            // There is no observeOn, so the completion callback below runs on the io thread.
            BaseApplication.componentApplication().repositoryProgrammeItem().updateFavorite(programmeItem.id, checked)
                    .subscribeOn(Schedulers.io())
                    .subscribe(() -> {
                        // Unchecking first cancels this item's notification. In both cases the
                        // notifications are registered again afterwards.
                        if (!checked) {
                            ProgrammeUtils.cancelProgrammeNotification(programmeItem);
                        }
                        ProgrammeUtils.registerProgrammeNotifications();
                    }, error -> Log.e(TAG, "favourite not saved", error));
        });

        noteEditText.setText(programmeItem.note);
        saveNoteButton.setOnClickListener(view -> {
            // Input is trimmed, and text without content is saved as null, so "   " becomes "" and
            // then null.
            String note = noteEditText.getText().toString().trim();
            programmeItem.note = TextUtils.hasText(note) ? note : null;
            BaseApplication.componentApplication().repositoryProgrammeItem().updateNote(programmeItem.id, programmeItem.note)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> Toast.makeText(this, R.string.toast_note_saved, Toast.LENGTH_SHORT).show(),
                            error -> Log.e(TAG, "note not saved", error));
        });

        BaseApplication.componentApplication().repositoryPerson().loadForItem(programmeItem.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserverAdapter<List<Person>>() {
                    @Override
                    public void onSuccess(List<Person> persons) {
                        super.onSuccess(persons);
                        // The single result has arrived, so the subscription is released.
                        dispose();
                        showPersons(persons);
                    }
                });

        // On recreation the fragment manager restores the fragment added earlier, so adding it
        // again would show the abstract twice.
        if (savedInstanceState == null && TextUtils.hasText(programmeItem.abstractText)) {
            ProgrammeItemAbstractFragment fragment = new ProgrammeItemAbstractFragment();
            fragment.setArguments(new BundleBuilder().put("programmeItem", programmeItem).build());
            getSupportFragmentManager().beginTransaction().add(R.id.abstract_container, fragment).commit();
        }
    }

    private void showPersons(List<Person> persons) {
        // The label is hidden when the item has no persons.
        personsLabel.setVisibility(persons.isEmpty() ? View.GONE : View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (Person person : persons) {
            // Inflating with the parent gives the row correct layout params, and attachToRoot
            // false leaves the adding to addView. The rows are appended to whatever personsList
            // already holds.
            TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, personsList, false);
            row.setText(person.getName());
            // Each row captures its own person and opens that person's screen.
            row.setOnClickListener(view -> startActivity(new Intent(this, PersonActivity.class).putExtra("person", person)));
            personsList.addView(row);
        }
    }

    @Override
    public boolean isMenuButtonHamburger() {
        // Up only finishes this screen and returns to the one that opened it.
        return false;
    }
}
