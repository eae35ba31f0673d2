package cz.dalrodor.congresshome.lib.db.model.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

import java.util.Date;

import cz.dalrodor.congresshome.lib.db.model.BaseEntity;

/** A talk in a hall; favorite and note are the user's own. */
@Entity
public class ProgrammeItem extends BaseEntity {

    @ColumnInfo(index = true)
    public Long hallId;
    public String title;
    public Date timeFrom;
    public Date timeTo;
    public String abstractText;
    public boolean favorite;
    public String note;

    public ProgrammeItem() {
    }
}
