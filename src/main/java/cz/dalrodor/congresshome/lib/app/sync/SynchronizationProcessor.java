/*
 * Synchronizes the local database with the server for the root event. The public methods wrap
 * synchronize in an Observable that runs on the io scheduler when it is subscribed. synchronize
 * downloads the JSON for the root event code and parses all of it into a Document before touching
 * the database. store then runs inside one transaction: it keeps favourites and notes, deletes
 * every content table, inserts the new rows, posts a LoadCount after each table and updates the
 * root event row. Only afterwards are the event bus and the live data told about the new root
 * event.
 */
package cz.dalrodor.congresshome.lib.app.sync;

import android.util.Log;

import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.busevent.LoadChildren;
import cz.dalrodor.congresshome.lib.app.busevent.LoadCount;
import cz.dalrodor.congresshome.lib.app.busevent.LoadItem;
import cz.dalrodor.congresshome.lib.app.worker.SynchronizeAllWorker;
import cz.dalrodor.congresshome.lib.core.di.GeneralApplication;
import cz.dalrodor.congresshome.lib.db.AppDatabase;
import cz.dalrodor.congresshome.lib.db.model.embeds.MapCoordinates;
import cz.dalrodor.congresshome.lib.db.model.embeds.ResourceFile;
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
import cz.dalrodor.congresshome.lib.db.model.enums.MenuType;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the root event's document from the API and stores it in the database in one
 * transaction, keeping the user's favourites and notes; reports its progress on the event bus.
 */
@Singleton
public class SynchronizationProcessor {

    /**
     * Log tag for synchronization failures.
     */
    public static final String TAG = SynchronizationProcessor.class.getSimpleName();

    private final AppDatabase database;

    @Inject
    public SynchronizationProcessor(AppDatabase database) {
        this.database = database;
    }

    /** Full synchronization ("autosync_all"): emits the updated root event, then completes. */
    public Observable<Event> syncAllNow() {
        // Uses the sync code of the full-sync worker, so progress counts are reported under that
        // worker's code.
        return syncAll(SynchronizeAllWorker.syncCodeAll);
    }

    /** Full synchronization whose progress is reported under the given sync code. */
    public Observable<Event> syncAll(String syncCode) {
        // Nothing runs until subscription, and each subscription downloads and stores everything
        // again.
        return Observable.<Event>create(emitter -> {
            try {
                Document document = synchronize(syncCode);
                // Groups the stored rows by menu item with a full scan for each menu. Example:
                // menus 5 and 7 with programmes whose menuItemId is 5, 5 and 7 post lists of 2 and
                // 1 programmes. A menu with no programmes or categories still gets an empty list
                // posted.
                for (MenuItem menuItem : document.menuItems) {
                    List<Programme> programmes = new ArrayList<>();
                    for (Programme programme : document.programmes) {
                        // parse sets menuItemId from the menu under which each programme was
                        // nested, so each programme lands in exactly that menu's list.
                        if (menuItem.id.equals(programme.menuItemId)) {
                            programmes.add(programme);
                        }
                    }
                    List<ListCategory> categories = new ArrayList<>();
                    for (ListCategory category : document.categories) {
                        if (menuItem.id.equals(category.menuItemId)) {
                            categories.add(category);
                        }
                    }
                    post(new LoadChildren<>(menuItem, Programme.class, programmes));
                    post(new LoadChildren<>(menuItem, ListCategory.class, categories));
                }
                // document.event is the stored root row that store put back into the document,
                // carrying its id, counters and sync time, not the bare parsed event.
                emitter.onNext(document.event);
                emitter.onComplete();
            } catch (Exception e) {
                Log.e(TAG, "synchronization failed", e);
                // tryOnError does not deliver the error when the subscriber has already disposed.
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    /** Synchronization from a programme screen: emits the programme as stored anew, then completes. */
    public Observable<Programme> syncProgramme(Programme programme, String syncCode) {
        return Observable.<Programme>create(emitter -> {
            try {
                // Runs the full synchronization even for one programme; the returned document is
                // not used here.
                synchronize(syncCode);
                // When the load yields null, nothing is emitted and the observable only completes.
                Programme stored = database.programmeRepository().load(programme.id).blockingGet();
                if (stored != null) {
                    post(new LoadItem<>(stored, Programme.class));
                    emitter.onNext(stored);
                }
                emitter.onComplete();
            } catch (Exception e) {
                Log.e(TAG, "synchronization failed", e);
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Called on the io thread that runs the synchronization.
     */
    private static void post(Object event) {
        GeneralApplication.getEventBus().post(event);
    }

    /** Fetches and parses the document, stores it with the root event's new state, and announces the event. */
    private Document synchronize(String syncCode) throws Exception {
        String code = BaseApplication.getApplication().getRootEventCode();
        // The address is plain concatenation, so the base string from resources must supply the
        // separator before "events/". The whole response is downloaded and parsed before the
        // transaction starts, so a network, JSON or date error throws before any table is touched.
        Document document = parse(new JSONObject(fetch(BaseApplication.getApplication().getString(R.string.target_api_congresshome) + "events/" + code)));
        database.runInTransaction(() -> store(document, code, syncCode));
        // Posted only after runInTransaction has returned, so listeners that read the database see
        // the new rows.
        post(new LoadItem<>(document.event, Event.class));
        BaseApplication.liveDataHolder().getEventLiveData().postValue(document.event);
        return document;
    }

    private void store(Document document, String code, String syncCode) {
        // Relies on a root event row with this code already existing; AppModule creates the
        // database with this code.
        Event root = database.eventRepository().getByCode(code);
        // the first synchronization knows no total yet: its progress is reported as unknown (-1)
        boolean totalKnown = root.counters.loaderTotalCount > 0;

        // User data is read before the deletes below remove it. The new item with the same id gets
        // the old favourite and note; for example, old item 42 marked favourite makes new item 42
        // a favourite. Items that the document no longer contains lose their data.
        Map<Long, ProgrammeItem> userData = new HashMap<>();
        for (ProgrammeItem item : database.programmeItemRepository().getUserData()) {
            userData.put(item.id, item);
        }
        for (ProgrammeItem item : document.items) {
            ProgrammeItem old = userData.get(item.id);
            if (old != null) {
                item.favorite = old.favorite;
                item.note = old.note;
            }
        }
        // parse does not set eventId, so intros and menu items are attached to the stored root's
        // id here.
        for (Intro intro : document.intros) {
            intro.eventId = root.id;
        }
        for (MenuItem menuItem : document.menuItems) {
            menuItem.eventId = root.id;
        }

        // The deletes run from link rows and children to their parents. The inserts below run the
        // other way: parents first, then children, and link rows only after both ends exist.
        database.instituteRepository().deleteAllPersonInstitutes();
        database.personRepository().deleteAllItemPersons();
        database.personResourceRepository().deleteAll();
        database.instituteRepository().deleteAll();
        database.personRepository().deleteAll();
        database.listItemRepository().deleteAll();
        database.listCategoryRepository().deleteAll();
        database.programmeItemRepository().deleteAll();
        database.programmeHallRepository().deleteAll();
        database.programmeDayRepository().deleteAll();
        database.programmeRepository().deleteAll();
        database.menuItemRepository().deleteAll();
        database.introRepository().deleteAll();

        // Each table's insert is followed by one LoadCount. Example: with a known total, 3 intros
        // post a count of 3, while on the first synchronization they post -1. total sums the real
        // sizes in both cases.
        database.introRepository().insert(document.intros);
        int total = progress(syncCode, document.intros, totalKnown);
        database.menuItemRepository().insert(document.menuItems);
        total += progress(syncCode, document.menuItems, totalKnown);
        database.programmeRepository().insert(document.programmes);
        total += progress(syncCode, document.programmes, totalKnown);
        database.programmeDayRepository().insert(document.days);
        total += progress(syncCode, document.days, totalKnown);
        database.programmeHallRepository().insert(document.halls);
        total += progress(syncCode, document.halls, totalKnown);
        database.programmeItemRepository().insert(document.items);
        total += progress(syncCode, document.items, totalKnown);
        database.personRepository().insert(document.persons);
        total += progress(syncCode, document.persons, totalKnown);
        database.instituteRepository().insert(document.institutes);
        total += progress(syncCode, document.institutes, totalKnown);
        database.personResourceRepository().insert(document.personResources);
        total += progress(syncCode, document.personResources, totalKnown);
        database.personRepository().insertItemPersons(document.itemPersons);
        total += progress(syncCode, document.itemPersons, totalKnown);
        database.instituteRepository().insertPersonInstitutes(document.personInstitutes);
        total += progress(syncCode, document.personInstitutes, totalKnown);
        database.listCategoryRepository().insert(document.categories);
        total += progress(syncCode, document.categories, totalKnown);
        database.listItemRepository().insert(document.listItems);
        total += progress(syncCode, document.listItems, totalKnown);

        // Only caption, colour and load-screen image are taken from the server; the root's id,
        // code and other fields are kept.
        root.caption = document.event.caption;
        root.color = document.event.color;
        root.imageLoadScreen = document.event.imageLoadScreen;
        // Storing the sum lets the next synchronization see a total above 0 and report real
        // counts.
        root.counters.loaderTotalCount = total;
        root.dateSync = new Date();
        database.eventRepository().update(root);
        // Hands the stored root back so that synchronize and syncAll emit and post it.
        document.event = root;
    }

    private static int progress(String syncCode, List<?> stored, boolean totalKnown) {
        post(new LoadCount(syncCode, totalKnown ? stored.size() : -1));
        // Returns the real size even when the posted count is -1.
        return stored.size();
    }

    private static String fetch(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            // Any status other than 200 fails, including 204 and redirects that are not followed,
            // with the code and address in the message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + address);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Reads 8 KB chunks until read returns -1 at end of stream.
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
                // The body is always decoded as UTF-8, whatever charset the response declares.
                return out.toString("UTF-8");
            }
        } finally {
            // Runs on success and on failure alike, so the connection is always released.
            connection.disconnect();
        }
    }

    private static Document parse(JSONObject json) throws Exception {
        // Created for each call because SimpleDateFormat is not thread-safe. Locale.US fixes the
        // digits. Dates are read in the device's default time zone, and text that does not match
        // throws ParseException, which fails the whole synchronization.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        Document document = new Document();

        // "event" is required and getJSONObject throws without it. Nested arrays go through
        // array(), so a missing array just means no children.
        JSONObject e = json.getJSONObject("event");
        document.event = new Event();
        document.event.caption = text(e, "caption");
        document.event.color = text(e, "color");
        document.event.imageLoadScreen = file(e, "imageLoadScreen");

        JSONArray intros = array(json, "intros");
        for (int i = 0; i < intros.length(); i++) {
            JSONObject o = intros.getJSONObject(i);
            Intro intro = new Intro();
            intro.id = o.getLong("id");
            // A missing position falls back to the index; for example, a third intro without one
            // gets position 2.
            intro.position = o.optInt("position", i);
            intro.caption = text(o, "caption");
            intro.uri = text(o, "uri");
            document.intros.add(intro);
        }

        JSONArray menuItems = array(json, "menuItems");
        for (int i = 0; i < menuItems.length(); i++) {
            JSONObject o = menuItems.getJSONObject(i);
            MenuItem menuItem = new MenuItem();
            menuItem.id = o.getLong("id");
            menuItem.caption = text(o, "caption");
            menuItem.position = o.optInt("position", i);
            // The type must match a MenuType constant name exactly, or valueOf throws
            // IllegalArgumentException and the synchronization fails.
            menuItem.type = MenuType.valueOf(o.getString("type"));
            document.menuItems.add(menuItem);

            JSONArray programmes = array(o, "programmes");
            for (int j = 0; j < programmes.length(); j++) {
                JSONObject p = programmes.getJSONObject(j);
                Programme programme = new Programme();
                programme.id = p.getLong("id");
                // Parent ids come from the enclosing object, not from the JSON, so each child
                // always points to the parent it was nested in.
                programme.menuItemId = menuItem.id;
                programme.caption = text(p, "caption");
                programme.position = p.optInt("position", j);
                document.programmes.add(programme);
                JSONArray days = array(p, "days");
                for (int k = 0; k < days.length(); k++) {
                    JSONObject d = days.getJSONObject(k);
                    ProgrammeDay day = new ProgrammeDay();
                    day.id = d.getLong("id");
                    day.programmeId = programme.id;
                    day.day = dayFormat.parse(d.getString("day"));
                    document.days.add(day);
                    JSONArray halls = array(d, "halls");
                    for (int l = 0; l < halls.length(); l++) {
                        JSONObject h = halls.getJSONObject(l);
                        ProgrammeHall hall = new ProgrammeHall();
                        hall.id = h.getLong("id");
                        hall.dayId = day.id;
                        hall.caption = text(h, "caption");
                        hall.position = h.optInt("position", l);
                        document.halls.add(hall);
                        JSONArray items = array(h, "items");
                        for (int m = 0; m < items.length(); m++) {
                            JSONObject t = items.getJSONObject(m);
                            ProgrammeItem item = new ProgrammeItem();
                            item.id = t.getLong("id");
                            item.hallId = hall.id;
                            item.title = text(t, "title");
                            item.timeFrom = timeFormat.parse(t.getString("from"));
                            item.timeTo = timeFormat.parse(t.getString("to"));
                            item.abstractText = text(t, "abstract");
                            document.items.add(item);
                            JSONArray persons = array(t, "persons");
                            for (int n = 0; n < persons.length(); n++) {
                                // Each element of "persons" is a person id; getLong throws for a
                                // value that is not a number.
                                document.itemPersons.add(new ProgrammeItemPerson(item.id, persons.getLong(n)));
                            }
                        }
                    }
                }
            }

            JSONArray categories = array(o, "categories");
            for (int j = 0; j < categories.length(); j++) {
                JSONObject c = categories.getJSONObject(j);
                ListCategory category = new ListCategory();
                category.id = c.getLong("id");
                category.menuItemId = menuItem.id;
                category.caption = text(c, "caption");
                category.position = c.optInt("position", j);
                document.categories.add(category);
                JSONArray items = array(c, "items");
                for (int k = 0; k < items.length(); k++) {
                    JSONObject t = items.getJSONObject(k);
                    ListItem item = new ListItem();
                    item.id = t.getLong("id");
                    item.categoryId = category.id;
                    item.caption = text(t, "caption");
                    item.description = text(t, "description");
                    item.mapCoordinates = new MapCoordinates();
                    // Coordinates are kept as text, and each one may be null.
                    item.mapCoordinates.latitude = text(t, "latitude");
                    item.mapCoordinates.longitude = text(t, "longitude");
                    item.image = file(t, "image");
                    document.listItems.add(item);
                }
            }
        }

        // Persons and institutes are top-level lists linked to items and to each other only by
        // ids; those ids are not checked against the lists.
        JSONArray persons = array(json, "persons");
        for (int i = 0; i < persons.length(); i++) {
            JSONObject o = persons.getJSONObject(i);
            Person person = new Person();
            person.id = o.getLong("id");
            person.firstName = text(o, "firstName");
            person.lastName = text(o, "lastName");
            person.descriptionShort = text(o, "descriptionShort");
            person.descriptionLong = text(o, "descriptionLong");
            person.photo = file(o, "photo");
            document.persons.add(person);
            JSONArray institutes = array(o, "institutes");
            for (int j = 0; j < institutes.length(); j++) {
                document.personInstitutes.add(new PersonInstitute(person.id, institutes.getLong(j)));
            }
            JSONArray resources = array(o, "resources");
            for (int j = 0; j < resources.length(); j++) {
                JSONObject r = resources.getJSONObject(j);
                PersonResource resource = new PersonResource();
                resource.id = r.getLong("id");
                resource.personId = person.id;
                resource.caption = text(r, "caption");
                resource.file = file(r, "uri");
                document.personResources.add(resource);
            }
        }

        JSONArray institutes = array(json, "institutes");
        for (int i = 0; i < institutes.length(); i++) {
            JSONObject o = institutes.getJSONObject(i);
            Institute institute = new Institute();
            institute.id = o.getLong("id");
            institute.title = text(o, "title");
            document.institutes.add(institute);
        }
        return document;
    }

    /** Text of a field, null when missing or JSON null (optString would give "null"). */
    private static String text(JSONObject o, String key) {
        // optString turns non-text values into text, so {"a":5} gives "5", while a missing key or
        // a JSON null gives null.
        return o.isNull(key) ? null : o.optString(key);
    }

    private static ResourceFile file(JSONObject o, String key) {
        // A missing or null value gives no ResourceFile; any other value becomes its uri as text.
        if (o.isNull(key)) {
            return null;
        }
        ResourceFile file = new ResourceFile();
        file.uri = o.optString(key);
        return file;
    }

    private static JSONArray array(JSONObject o, String key) {
        JSONArray array = o.optJSONArray(key);
        // optJSONArray gives null when the key is missing or holds no array, and an empty array
        // then makes the caller's loop run zero times.
        return array != null ? array : new JSONArray();
    }

    /** The parsed event document as entity lists, in storing order. */
    private static class Document {
        /**
         * Holds the parsed event until store replaces it with the stored root row.
         */
        Event event;
        final List<Intro> intros = new ArrayList<>();
        final List<MenuItem> menuItems = new ArrayList<>();
        final List<Programme> programmes = new ArrayList<>();
        final List<ProgrammeDay> days = new ArrayList<>();
        final List<ProgrammeHall> halls = new ArrayList<>();
        final List<ProgrammeItem> items = new ArrayList<>();
        final List<Person> persons = new ArrayList<>();
        final List<Institute> institutes = new ArrayList<>();
        final List<PersonResource> personResources = new ArrayList<>();
        final List<ProgrammeItemPerson> itemPersons = new ArrayList<>();
        final List<PersonInstitute> personInstitutes = new ArrayList<>();
        final List<ListCategory> categories = new ArrayList<>();
        final List<ListItem> listItems = new ArrayList<>();
    }
}
