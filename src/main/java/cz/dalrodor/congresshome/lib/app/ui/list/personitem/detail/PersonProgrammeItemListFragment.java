/*
 * Programme-item list variant that adds a person to the usual arguments and narrows the hall's
 * items by that person's id through loadForHallPerson.
 */
package cz.dalrodor.congresshome.lib.app.ui.list.personitem.detail;

import android.os.Bundle;

import androidx.annotation.Nullable;

import cz.dalrodor.congresshome.lib.app.ui.list.ProgrammeItemListBaseFragment;
import cz.dalrodor.congresshome.lib.db.model.entity.Person;
import cz.dalrodor.congresshome.lib.db.model.entity.Programme;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeDay;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeHall;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeItem;
import cz.dalrodor.congresshome.lib.db.repository.ProgrammeItemRepository;

import io.reactivex.Single;

import java.util.List;

/** A hall's items in which the person ("person" argument) takes part. */
public class PersonProgrammeItemListFragment extends ProgrammeItemListBaseFragment {

    /**
     * Read from the arguments in onCreate, and null until then.
     */
    Person person;

    /** Used by the framework when it re-creates the fragment. */
    public PersonProgrammeItemListFragment() {
    }

    public PersonProgrammeItemListFragment(Person person, Programme programme, ProgrammeDay programmeDay, ProgrammeHall programmeHall) {
        // Starts from the base bundle and adds "person", so one set of arguments carries all four
        // values.
        Bundle bundle = arguments(programme, programmeDay, programmeHall);
        bundle.putSerializable("person", person);
        setArguments(bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base onCreate has read the programme, day and hall; load, called from
        // onStart, needs person to be set by then.
        person = (Person) requireArguments().getSerializable("person");
    }

    @Override
    protected Single<List<ProgrammeItem>> load(ProgrammeItemRepository repository) {
        // Requires a "person" argument, since both ids go into the query.
        return repository.loadForHallPerson(programmeHall.id, person.id);
    }
}
