/*
 * Programme-item list variant that takes its query from the hosting activity's current search data
 * when there is any, and otherwise shows all of the hall's items.
 */
package cz.dalrodor.congresshome.lib.app.ui.list.programmeitem;

import cz.dalrodor.congresshome.lib.app.ui.activity.IProgrammeSearchable;
import cz.dalrodor.congresshome.lib.app.ui.list.ProgrammeItemListBaseFragment;
import cz.dalrodor.congresshome.lib.db.bean.SearchProgrammeData;
import cz.dalrodor.congresshome.lib.db.model.entity.Programme;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeDay;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeHall;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeItem;
import cz.dalrodor.congresshome.lib.db.repository.ProgrammeItemRepository;

import io.reactivex.Single;

import java.util.List;

/** A hall's items, narrowed by the activity's search when it has one. */
public class ProgrammeItemListFragment extends ProgrammeItemListBaseFragment {

    /** Used by the framework when it re-creates the fragment. */
    public ProgrammeItemListFragment() {
    }

    /**
     * The arguments carry the programme, day and hall; the search itself is never stored in this
     * fragment.
     */
    public ProgrammeItemListFragment(Programme programme, ProgrammeDay programmeDay, ProgrammeHall programmeHall) {
        setArguments(arguments(programme, programmeDay, programmeHall));
    }

    @Override
    protected Single<List<ProgrammeItem>> load(ProgrammeItemRepository repository) {
        // The search is read from the activity's LiveData at each load, which means at each start,
        // so a search made elsewhere takes effect on return. An activity that does not implement
        // IProgrammeSearchable gives null.
        SearchProgrammeData data = getActivity() instanceof IProgrammeSearchable ? ((IProgrammeSearchable) getActivity()).getLiveSearchData().getValue() : null;
        // Any non-null value goes to searchInHall, including the empty data the filter view sends
        // on Reset.
        return data != null ? repository.searchInHall(programmeHall.id, data) : repository.loadForHall(programmeHall.id);
    }
}
