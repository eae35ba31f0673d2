/*
 * Fills the shared programme-item list with the hall's items as returned by the repository's
 * loadForHall.
 */
package cz.dalrodor.congresshome.lib.app.ui.list.liveprogramme;

import cz.dalrodor.congresshome.lib.app.ui.list.ProgrammeItemListBaseFragment;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeItem;
import cz.dalrodor.congresshome.lib.db.repository.ProgrammeItemRepository;

import io.reactivex.Single;

import java.util.List;

/** Today's items of the hall given in the "programmeHall" argument. */
public class LiveProgrammeItemListFragment extends ProgrammeItemListBaseFragment {

    @Override
    protected Single<List<ProgrammeItem>> load(ProgrammeItemRepository repository) {
        // programmeHall is non-null here, because the base onStart skips loading when there is no
        // hall.
        return repository.loadForHall(programmeHall.id);
    }
}
