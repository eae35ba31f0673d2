/*
 * Pairs one programme day with its halls. The list is stored as given, not copied, so the caller's
 * later changes to it show through.
 */
package cz.dalrodor.congresshome.lib.app.bean;

import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeDay;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeHall;

import java.util.List;

/** A programme day with the halls loaded for it. */
public class ProgrammeDayWithHalls {

    public final ProgrammeDay day;
    public final List<ProgrammeHall> halls;

    public ProgrammeDayWithHalls(ProgrammeDay day, List<ProgrammeHall> halls) {
        this.day = day;
        this.halls = halls;
    }
}
