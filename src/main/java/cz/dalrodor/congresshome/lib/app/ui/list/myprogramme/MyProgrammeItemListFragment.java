/*
 * Programme-item list variant filled by the repository's loadForHallFavorites for the hall given
 * in its arguments.
 */
package cz.dalrodor.congresshome.lib.app.ui.list.myprogramme;

import cz.dalrodor.congresshome.lib.app.ui.list.ProgrammeItemListBaseFragment;
import cz.dalrodor.congresshome.lib.db.model.entity.Programme;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeDay;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeHall;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeItem;
import cz.dalrodor.congresshome.lib.db.repository.ProgrammeItemRepository;

import io.reactivex.Single;

import java.util.List;

/** A hall's favourite items. */
public class MyProgrammeItemListFragment extends ProgrammeItemListBaseFragment {

    /** Used by the framework when it re-creates the fragment. */
    public MyProgrammeItemListFragment() {
    }

    /**
     * Stores its values as arguments rather than fields, so the framework's no-argument
     * re-creation restores them.
     */
    public MyProgrammeItemListFragment(Programme programme, ProgrammeDay programmeDay, ProgrammeHall programmeHall) {
        setArguments(arguments(programme, programmeDay, programmeHall));
    }

    @Override
    protected Single<List<ProgrammeItem>> load(ProgrammeItemRepository repository) {
        // Notes are not shown, because showNotes keeps its default.
        return repository.loadForHallFavorites(programmeHall.id);
    }
}
