package cz.dalrodor.congresshome.lib.db.model.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

import java.util.Date;

import cz.dalrodor.congresshome.lib.db.model.BaseEntity;

/** A day of a programme (day = local midnight). */
@Entity
public class ProgrammeDay extends BaseEntity {

    @ColumnInfo(index = true)
    public Long programmeId;
    public Date day;

    public ProgrammeDay() {
    }
}
