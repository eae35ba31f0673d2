/*
 * Programme-item list variant whose query is the repository's loadForHallNotes and whose rows show
 * each item's note.
 */
package cz.dalrodor.congresshome.lib.app.ui.list.mynotes;

import cz.dalrodor.congresshome.lib.app.ui.list.ProgrammeItemListBaseFragment;
import cz.dalrodor.congresshome.lib.db.model.entity.Programme;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeDay;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeHall;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeItem;
import cz.dalrodor.congresshome.lib.db.repository.ProgrammeItemRepository;

import io.reactivex.Single;

import java.util.List;

/** A hall's items that carry a note, shown with the note. */
public class MyNotesListFragment extends ProgrammeItemListBaseFragment {

    /** Used by the framework when it re-creates the fragment. */
    public MyNotesListFragment() {
    }

    /**
     * Packs the programme, day and hall into the arguments, so they come back through the base
     * onCreate after re-creation as well.
     */
    public MyNotesListFragment(Programme programme, ProgrammeDay programmeDay, ProgrammeHall programmeHall) {
        setArguments(arguments(programme, programmeDay, programmeHall));
    }

    @Override
    protected Single<List<ProgrammeItem>> load(ProgrammeItemRepository repository) {
        return repository.loadForHallNotes(programmeHall.id);
    }

    @Override
    protected boolean showNotes() {
        // Turns on the note line of the base adapter; the note still shows only when it has text.
        return true;
    }
}
