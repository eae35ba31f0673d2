/*
 * Supplies the database as a singleton and hands out each repository by calling the matching
 * accessor on that database. The database is created with the root event code and the primary
 * colour as text. The repository and preference providers carry no scope, so each injection calls
 * them again.
 */
package cz.dalrodor.congresshome.lib.app.di;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.db.AppDatabase;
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

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/** Provides the database (created holding the root event), its repositories and the preferences. */
@Module
public class AppModule {

    @Provides
    @Singleton
    static AppDatabase database(Application application) {
        // The mask drops the alpha byte, so %06X prints exactly six hex digits. Example:
        // 0xFF1E88E5 becomes 0x1E88E5, which gives "#1E88E5", and 0x0000FF is padded to "#0000FF".
        // This is the form that BaseApplication.getPrimaryColor later passes to Color.parseColor.
        String color = String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(application, R.color.colorPrimary));
        return AppDatabase.create(application, application.getString(R.string.root_event_code), color);
    }

    @Provides
    static SharedPreferences preferences(Application application) {
        // The same default preferences file that BaseApplication.getSharedPreferences returns.
        return PreferenceManager.getDefaultSharedPreferences(application);
    }

    /**
     * Each repository comes from the single database instance, so all of them share its connection
     * and transactions.
     */
    @Provides
    static EventRepository repositoryEvent(AppDatabase database) {
        return database.eventRepository();
    }

    @Provides
    static IntroRepository repositoryIntro(AppDatabase database) {
        return database.introRepository();
    }

    @Provides
    static MenuItemRepository repositoryMenuItem(AppDatabase database) {
        return database.menuItemRepository();
    }

    @Provides
    static ProgrammeRepository repositoryProgramme(AppDatabase database) {
        return database.programmeRepository();
    }

    @Provides
    static ProgrammeDayRepository repositoryProgrammeDay(AppDatabase database) {
        return database.programmeDayRepository();
    }

    @Provides
    static ProgrammeHallRepository repositoryProgrammeHall(AppDatabase database) {
        return database.programmeHallRepository();
    }

    @Provides
    static ProgrammeItemRepository repositoryProgrammeItem(AppDatabase database) {
        return database.programmeItemRepository();
    }

    @Provides
    static PersonRepository repositoryPerson(AppDatabase database) {
        return database.personRepository();
    }

    @Provides
    static InstituteRepository repositoryInstitute(AppDatabase database) {
        return database.instituteRepository();
    }

    @Provides
    static PersonResourceRepository repositoryPersonResource(AppDatabase database) {
        return database.personResourceRepository();
    }

    @Provides
    static ListCategoryRepository repositoryListCategory(AppDatabase database) {
        return database.listCategoryRepository();
    }

    @Provides
    static ListItemRepository repositoryListItem(AppDatabase database) {
        return database.listItemRepository();
    }
}
