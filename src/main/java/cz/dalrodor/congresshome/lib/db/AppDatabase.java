/*
 * Declares the Room database of fourteen entity tables, two of them link tables, at schema version
 * 1, with Date columns stored through Converters. create builds an instance on the file
 * "congresshome.db" and, through a creation callback, inserts the root Event row with id 1 when
 * the file is first made. Callers reach data only through the repository accessors, whose
 * implementations Room generates.
 */
package cz.dalrodor.congresshome.lib.db;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.sqlite.db.SupportSQLiteDatabase;

import cz.dalrodor.congresshome.lib.db.model.entity.Event;
import cz.dalrodor.congresshome.lib.db.model.entity.Institute;
import cz.dalrodor.congresshome.lib.db.model.entity.Intro;
import cz.dalrodor.congresshome.lib.db.model.entity.ListCategory;
import cz.dalrodor.congresshome.lib.db.model.entity.ListItem;
import cz.dalrodor.congresshome.lib.db.model.entity.MenuItem;
import cz.dalrodor.congresshome.lib.db.model.entity.Person;
import cz.dalrodor.congresshome.lib.db.model.entity.Programme;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeDay;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeHall;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeItem;
import cz.dalrodor.congresshome.lib.db.model.entity.link.PersonInstitute;
import cz.dalrodor.congresshome.lib.db.model.entity.link.ProgrammeItemPerson;
import cz.dalrodor.congresshome.lib.db.model.entity.resource.PersonResource;
import cz.dalrodor.congresshome.lib.db.repository.EventRepository;
import cz.dalrodor.congresshome.lib.db.repository.InstituteRepository;
import cz.dalrodor.congresshome.lib.db.repository.IntroRepository;
import cz.dalrodor.congresshome.lib.db.repository.ListCategoryRepository;
import cz.dalrodor.congresshome.lib.db.repository.ListItemRepository;
import cz.dalrodor.congresshome.lib.db.repository.MenuItemRepository;
import cz.dalrodor.congresshome.lib.db.repository.PersonRepository;
import cz.dalrodor.congresshome.lib.db.repository.PersonResourceRepository;
import cz.dalrodor.congresshome.lib.db.repository.ProgrammeDayRepository;
import cz.dalrodor.congresshome.lib.db.repository.ProgrammeHallRepository;
import cz.dalrodor.congresshome.lib.db.repository.ProgrammeItemRepository;
import cz.dalrodor.congresshome.lib.db.repository.ProgrammeRepository;

/** The app's Room database; created holding the root event. */
@Database(entities = {Event.class, Intro.class, MenuItem.class, Programme.class, ProgrammeDay.class, ProgrammeHall.class,
        ProgrammeItem.class, Person.class, Institute.class, PersonResource.class, ListCategory.class, ListItem.class,
        ProgrammeItemPerson.class, PersonInstitute.class}, version = 1, exportSchema = false)
@TypeConverters(Converters.class)
public abstract class AppDatabase extends RoomDatabase {

    // Each call builds a separate instance; the application context is used so the database holds
    // no activity.
    public static AppDatabase create(Context context, final String rootEventCode, final String rootEventColor) {
        return Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "congresshome.db")
                .addCallback(new Callback() {
                    // onCreate runs only when the database file is created, not on later opens, so
                    // changing rootEventCode or rootEventColor afterwards does not update the
                    // stored row.
                    @Override
                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                        // The values are bound as arguments rather than built into the SQL text.
                        // loaderTotalCount is the unprefixed column of the embedded EventCounters,
                        // and columns not named, such as caption and image_uri, stay NULL.
                        db.execSQL("INSERT INTO Event (id, code, color, loaderTotalCount, dateSync) VALUES (?, ?, ?, 0, NULL)",
                                new Object[]{1L, rootEventCode, rootEventColor});
                    }
                })
                .build();
    }

    // Room generates each accessor below, and each returns the repository for its group of
    // entities.
    public abstract EventRepository eventRepository();

    public abstract IntroRepository introRepository();

    public abstract MenuItemRepository menuItemRepository();

    public abstract ProgrammeRepository programmeRepository();

    public abstract ProgrammeDayRepository programmeDayRepository();

    public abstract ProgrammeHallRepository programmeHallRepository();

    public abstract ProgrammeItemRepository programmeItemRepository();

    public abstract PersonRepository personRepository();

    public abstract InstituteRepository instituteRepository();

    public abstract PersonResourceRepository personResourceRepository();

    public abstract ListCategoryRepository listCategoryRepository();

    public abstract ListItemRepository listItemRepository();
}
