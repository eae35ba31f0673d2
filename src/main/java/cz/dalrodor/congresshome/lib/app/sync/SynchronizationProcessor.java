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
import cz.dalrodor.congresshome.lib.db.model.embeds.EventCounters;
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
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Downloads the root event's document from the API and stores it in the database in one transaction. */
@Singleton
public class SynchronizationProcessor {
    private static final String TAG = SynchronizationProcessor.class.getSimpleName();

    private final AppDatabase database;

    @Inject
    public SynchronizationProcessor(AppDatabase database) {
        this.database = database;
    }

    /** Full synchronization ("autosync_all"): emits the updated root event, then completes. */
    public Observable<Event> syncAllNow() {
        return Observable.create(new ObservableOnSubscribe<Event>() {
            @Override
            public void subscribe(ObservableEmitter<Event> emitter) {
                try {
                    Document document = synchronize(SynchronizeAllWorker.syncCodeAll);
                    for (MenuItem menuItem : document.menuItems) {
                        GeneralApplication.getEventBus().post(new LoadChildren<MenuItem, Programme>(menuItem, Programme.class, document.programmesShownBy(menuItem)));
                        GeneralApplication.getEventBus().post(new LoadChildren<MenuItem, ListCategory>(menuItem, ListCategory.class, document.categoriesOf(menuItem)));
                    }
                    publishEvent(document.event);
                    emitter.onNext(document.event);
                    emitter.onComplete();
                } catch (Exception e) {
                    Log.e(TAG, "synchronization failed", e);
                    emitter.tryOnError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /** Synchronization started from a programme screen: emits the programme re-read from the database, then completes. */
    public Observable<Programme> syncProgramme(final Programme programme, final String syncCode) {
        return Observable.create(new ObservableOnSubscribe<Programme>() {
            @Override
            public void subscribe(ObservableEmitter<Programme> emitter) {
                try {
                    Document document = synchronize(syncCode);
                    publishEvent(document.event);
                    // the programme may be gone from the new document: then nothing is emitted
                    Programme stored = database.programmeRepository().load(programme.id).blockingGet();
                    if (stored != null) {
                        GeneralApplication.getEventBus().post(new LoadItem<Programme>(stored, Programme.class));
                        emitter.onNext(stored);
                    }
                    emitter.onComplete();
                } catch (Exception e) {
                    Log.e(TAG, "synchronization of programme " + programme.id + " failed", e);
                    emitter.tryOnError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /** Fetches and parses the document, then stores it (and updates the root event row) in one transaction. */
    private Document synchronize(final String syncCode) throws IOException, JSONException, ParseException {
        BaseApplication application = BaseApplication.getApplication();
        final String code = application.getRootEventCode();
        final Document document = parse(new JSONObject(fetch(application.getString(R.string.target_api_congresshome) + "events/" + code)));
        database.runInTransaction(new Runnable() {
            @Override
            public void run() {
                store(document, code, syncCode);
            }
        });
        return document;
    }

    private void store(Document document, String code, String syncCode) {
        Event root = database.eventRepository().getByCode(code);
        // a stored total of 0 is unknown: the progress is then reported as indeterminate (-1)
        boolean totalKnown = root != null && root.counters != null && root.counters.loaderTotalCount > 0;
        boolean rootStored = root != null;
        if (root == null) {
            root = new Event();
            root.id = document.event.id;
            root.code = code;
        }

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
        for (Intro intro : document.intros) {
            intro.eventId = root.id;
        }
        for (MenuItem menuItem : document.menuItems) {
            menuItem.eventId = root.id;
        }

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

        int total = 0;
        database.introRepository().insert(document.intros);
        total += progress(syncCode, document.intros.size(), totalKnown);
        database.menuItemRepository().insert(document.menuItems);
        total += progress(syncCode, document.menuItems.size(), totalKnown);
        database.programmeRepository().insert(document.programmes);
        total += progress(syncCode, document.programmes.size(), totalKnown);
        database.programmeDayRepository().insert(document.days);
        total += progress(syncCode, document.days.size(), totalKnown);
        database.programmeHallRepository().insert(document.halls);
        total += progress(syncCode, document.halls.size(), totalKnown);
        database.programmeItemRepository().insert(document.items);
        total += progress(syncCode, document.items.size(), totalKnown);
        database.personRepository().insert(document.persons);
        total += progress(syncCode, document.persons.size(), totalKnown);
        database.instituteRepository().insert(document.institutes);
        total += progress(syncCode, document.institutes.size(), totalKnown);
        database.personResourceRepository().insert(document.personResources);
        total += progress(syncCode, document.personResources.size(), totalKnown);
        database.personRepository().insertItemPersons(document.itemPersons);
        total += progress(syncCode, document.itemPersons.size(), totalKnown);
        database.instituteRepository().insertPersonInstitutes(document.personInstitutes);
        total += progress(syncCode, document.personInstitutes.size(), totalKnown);
        database.listCategoryRepository().insert(document.categories);
        total += progress(syncCode, document.categories.size(), totalKnown);
        database.listItemRepository().insert(document.listItems);
        total += progress(syncCode, document.listItems.size(), totalKnown);

        root.caption = document.event.caption;
        root.color = document.event.color;
        root.imageLoadScreen = document.event.imageLoadScreen;
        if (root.counters == null) {
            root.counters = new EventCounters();
        }
        root.counters.loaderTotalCount = total;
        root.dateSync = new Date();
        if (rootStored) {
            database.eventRepository().update(root);
        } else {
            database.eventRepository().insert(root);
        }
        document.event = root;
    }

    private static int progress(String syncCode, int count, boolean totalKnown) {
        GeneralApplication.getEventBus().post(new LoadCount(syncCode, totalKnown ? count : -1));
        return count;
    }

    private static void publishEvent(Event event) {
        GeneralApplication.getEventBus().post(new LoadItem<Event>(event, Event.class));
        BaseApplication.liveDataHolder().getEventLiveData().postValue(event);
    }

    private static String fetch(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept", "application/json");
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + address);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static Document parse(JSONObject json) throws JSONException, ParseException {
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        dayFormat.setLenient(false);
        timeFormat.setLenient(false);
        Document document = new Document();

        JSONObject e = json.getJSONObject("event");
        document.event = new Event();
        document.event.id = e.getLong("id");
        document.event.code = optText(e, "code");
        document.event.caption = optText(e, "caption");
        document.event.color = optText(e, "color");
        document.event.imageLoadScreen = optFile(e, "imageLoadScreen");

        JSONArray intros = optArray(json, "intros");
        for (int i = 0; i < intros.length(); i++) {
            JSONObject o = intros.getJSONObject(i);
            Intro intro = new Intro();
            intro.id = o.getLong("id");
            intro.position = position(o, i);
            intro.caption = optText(o, "caption");
            intro.uri = optText(o, "uri");
            document.intros.add(intro);
        }

        JSONArray menuItems = optArray(json, "menuItems");
        for (int i = 0; i < menuItems.length(); i++) {
            JSONObject o = menuItems.getJSONObject(i);
            MenuItem menuItem = new MenuItem();
            menuItem.id = o.getLong("id");
            menuItem.caption = optText(o, "caption");
            menuItem.position = position(o, i);
            try {
                menuItem.type = MenuType.valueOf(o.getString("type"));
            } catch (IllegalArgumentException unknown) {
                Log.w(TAG, "menu item " + menuItem.id + " of unknown type skipped: " + o.optString("type"));
                continue;
            }
            document.menuItems.add(menuItem);
            parseProgrammes(document, menuItem, optArray(o, "programmes"), dayFormat, timeFormat);
            parseCategories(document, menuItem, optArray(o, "categories"));
        }

        JSONArray persons = optArray(json, "persons");
        for (int i = 0; i < persons.length(); i++) {
            JSONObject o = persons.getJSONObject(i);
            Person person = new Person();
            person.id = o.getLong("id");
            person.firstName = optText(o, "firstName");
            person.lastName = optText(o, "lastName");
            person.descriptionShort = optText(o, "descriptionShort");
            person.descriptionLong = optText(o, "descriptionLong");
            person.photo = optFile(o, "photo");
            document.persons.add(person);
            JSONArray institutes = optArray(o, "institutes");
            for (int j = 0; j < institutes.length(); j++) {
                document.personInstitutes.add(new PersonInstitute(person.id, institutes.getLong(j)));
            }
            JSONArray resources = optArray(o, "resources");
            for (int j = 0; j < resources.length(); j++) {
                JSONObject r = resources.getJSONObject(j);
                PersonResource resource = new PersonResource();
                resource.id = r.getLong("id");
                resource.personId = person.id;
                resource.caption = optText(r, "caption");
                resource.file = optFile(r, "uri");
                document.personResources.add(resource);
            }
        }

        JSONArray institutes = optArray(json, "institutes");
        for (int i = 0; i < institutes.length(); i++) {
            JSONObject o = institutes.getJSONObject(i);
            Institute institute = new Institute();
            institute.id = o.getLong("id");
            institute.title = optText(o, "title");
            document.institutes.add(institute);
        }
        return document;
    }

    private static void parseProgrammes(Document document, MenuItem menuItem, JSONArray programmes, SimpleDateFormat dayFormat, SimpleDateFormat timeFormat) throws JSONException, ParseException {
        for (int i = 0; i < programmes.length(); i++) {
            JSONObject o = programmes.getJSONObject(i);
            Programme programme = new Programme();
            programme.id = o.getLong("id");
            programme.menuItemId = menuItem.id;
            programme.caption = optText(o, "caption");
            programme.position = position(o, i);
            document.programmes.add(programme);
            JSONArray days = optArray(o, "days");
            for (int j = 0; j < days.length(); j++) {
                JSONObject d = days.getJSONObject(j);
                ProgrammeDay day = new ProgrammeDay();
                day.id = d.getLong("id");
                day.programmeId = programme.id;
                day.day = dayFormat.parse(d.getString("day"));
                document.days.add(day);
                JSONArray halls = optArray(d, "halls");
                for (int k = 0; k < halls.length(); k++) {
                    JSONObject h = halls.getJSONObject(k);
                    ProgrammeHall hall = new ProgrammeHall();
                    hall.id = h.getLong("id");
                    hall.dayId = day.id;
                    hall.caption = optText(h, "caption");
                    hall.position = position(h, k);
                    document.halls.add(hall);
                    JSONArray items = optArray(h, "items");
                    for (int l = 0; l < items.length(); l++) {
                        JSONObject t = items.getJSONObject(l);
                        ProgrammeItem item = new ProgrammeItem();
                        item.id = t.getLong("id");
                        item.hallId = hall.id;
                        item.title = optText(t, "title");
                        item.timeFrom = optDate(t, "from", timeFormat);
                        item.timeTo = optDate(t, "to", timeFormat);
                        item.abstractText = optText(t, "abstract");
                        document.items.add(item);
                        JSONArray persons = optArray(t, "persons");
                        for (int m = 0; m < persons.length(); m++) {
                            document.itemPersons.add(new ProgrammeItemPerson(item.id, persons.getLong(m)));
                        }
                    }
                }
            }
        }
    }

    private static void parseCategories(Document document, MenuItem menuItem, JSONArray categories) throws JSONException {
        for (int i = 0; i < categories.length(); i++) {
            JSONObject o = categories.getJSONObject(i);
            ListCategory category = new ListCategory();
            category.id = o.getLong("id");
            category.menuItemId = menuItem.id;
            category.caption = optText(o, "caption");
            category.position = position(o, i);
            document.categories.add(category);
            JSONArray items = optArray(o, "items");
            for (int j = 0; j < items.length(); j++) {
                JSONObject t = items.getJSONObject(j);
                ListItem item = new ListItem();
                item.id = t.getLong("id");
                item.categoryId = category.id;
                item.caption = optText(t, "caption");
                item.description = optText(t, "description");
                item.mapCoordinates = new MapCoordinates();
                item.mapCoordinates.latitude = optText(t, "latitude");
                item.mapCoordinates.longitude = optText(t, "longitude");
                item.image = optFile(t, "image");
                document.listItems.add(item);
            }
        }
    }

    /** Text of a field, null when missing or JSON null (org.json's optString would give "null"). */
    private static String optText(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }

    private static ResourceFile optFile(JSONObject o, String key) {
        String uri = optText(o, key);
        if (uri == null || uri.trim().isEmpty()) {
            return null;
        }
        ResourceFile file = new ResourceFile();
        file.uri = uri;
        return file;
    }

    private static Date optDate(JSONObject o, String key, SimpleDateFormat format) throws ParseException {
        String text = optText(o, key);
        return text == null || text.trim().isEmpty() ? null : format.parse(text);
    }

    private static JSONArray optArray(JSONObject o, String key) {
        JSONArray array = o.optJSONArray(key);
        return array != null ? array : new JSONArray();
    }

    private static int position(JSONObject o, int index) {
        return o.has("position") && !o.isNull("position") ? o.optInt("position", index) : index;
    }

    /** The parsed event document as entity lists, in storing order. */
    private static class Document {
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

        /** Programmes a menu item's screen shows: its own, or for my programme/notes/live those of every programmes menu item. */
        List<Programme> programmesShownBy(MenuItem menuItem) {
            boolean shared = menuItem.type == MenuType.myProgramme || menuItem.type == MenuType.myNotes || menuItem.type == MenuType.liveProgramme;
            Map<Long, MenuType> types = new LinkedHashMap<>();
            for (MenuItem m : menuItems) {
                types.put(m.id, m.type);
            }
            List<Programme> result = new ArrayList<>();
            for (Programme programme : programmes) {
                if (shared ? types.get(programme.menuItemId) == MenuType.programmes : menuItem.id.equals(programme.menuItemId)) {
                    result.add(programme);
                }
            }
            return result;
        }

        List<ListCategory> categoriesOf(MenuItem menuItem) {
            List<ListCategory> result = new ArrayList<>();
            for (ListCategory category : categories) {
                if (menuItem.id.equals(category.menuItemId)) {
                    result.add(category);
                }
            }
            return result;
        }
    }
}
