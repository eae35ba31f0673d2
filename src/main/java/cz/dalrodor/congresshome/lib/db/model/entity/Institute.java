package cz.dalrodor.congresshome.lib.db.model.entity;

import androidx.room.Entity;

import cz.dalrodor.congresshome.lib.db.model.BaseEntity;

/** An institute a person belongs to. */
@Entity
public class Institute extends BaseEntity {

    public String title;

    public Institute() {
    }
}
