/*
 * Defines the app-wide singleton graph that BaseApplication.onCreate builds through Builder, which
 * binds the Application instance. AppModule provides the database and its repositories from that
 * instance. BuildersModule adds the fragment injector, and the AndroidInjection modules give the
 * dispatching injectors. The inject methods fill the @Inject fields of the three types named. The
 * provision methods let code that is not injected get the same objects through
 * BaseApplication.componentApplication().
 */
package cz.dalrodor.congresshome.lib.app.di;

import android.app.Application;

import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.sync.SynchronizationProcessor;
import cz.dalrodor.congresshome.lib.app.ui.BaseActivity;
import cz.dalrodor.congresshome.lib.app.worker.SynchronizeAllWorker;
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

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.AndroidInjectionModule;
import dagger.android.support.AndroidSupportInjectionModule;

import javax.inject.Singleton;

/** The application's Dagger component: the database, its repositories and the synchronization. */
@Singleton
@Component(modules = {AndroidInjectionModule.class, AndroidSupportInjectionModule.class, AppModule.class, BuildersModule.class})
public interface AppComponent {

    // Fills fragmentInjector; it must run before supportFragmentInjector is asked for it.
    void inject(BaseApplication application);

    void inject(BaseActivity activity);

    void inject(SynchronizeAllWorker worker);

    // The provider is @Singleton, so every call returns the one database of this component.
    AppDatabase database();

    // SynchronizationProcessor is @Singleton with an @Inject constructor, so all callers share one
    // instance.
    SynchronizationProcessor synchronizationProcessor();

    // The repository providers are unscoped, so each call asks the singleton database for its
    // repository again.
    EventRepository repositoryEvent();

    IntroRepository repositoryIntro();

    MenuItemRepository repositoryMenuItem();

    ProgrammeRepository repositoryProgramme();

    ProgrammeDayRepository repositoryProgrammeDay();

    ProgrammeHallRepository repositoryProgrammeHall();

    ProgrammeItemRepository repositoryProgrammeItem();

    PersonRepository repositoryPerson();

    InstituteRepository repositoryInstitute();

    PersonResourceRepository repositoryPersonResource();

    ListCategoryRepository repositoryListCategory();

    ListItemRepository repositoryListItem();

    @Component.Builder
    interface Builder {
        /**
         * Binding the Application makes it available to AppModule's providers; build() fails if it
         * was not given.
         */
        @BindsInstance
        Builder application(Application application);

        AppComponent build();
    }
}
