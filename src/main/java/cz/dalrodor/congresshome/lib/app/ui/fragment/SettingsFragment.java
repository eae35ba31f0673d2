/*
 * Shows a preference screen chosen by a resource id passed in the arguments, and links several
 * entries to live data. These cover the app version, the root event's last update time, a
 * notification ringtone kept in SharedPreferences, and list preferences whose summaries show the
 * chosen entry. Dependencies are injected in onAttach before the base attach, and the fragment is
 * registered on the event bus for the same attached span. Reloading the root event refreshes the
 * update time through onLoadOwner. On Android O and newer, the per-app sound, LED, vibration and
 * ringtone entries are hidden and replaced by a link to the system settings for the messaging
 * notification channel.
 */
package cz.dalrodor.congresshome.lib.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.busevent.LoadItem;
import cz.dalrodor.congresshome.lib.app.ui.dialog.DialogBuilderAboutApplication;
import cz.dalrodor.congresshome.lib.app.utils.DatabaseUtils;
import cz.dalrodor.congresshome.lib.app.utils.ProgrammeUtils;
import cz.dalrodor.congresshome.lib.app.utils.support.DatabaseFetchListenerAdapter;
import cz.dalrodor.congresshome.lib.db.model.entity.Event;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.AndroidSupportInjection;
import dagger.android.support.HasSupportFragmentInjector;

import java.text.DateFormat;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;

/**
 * Also acts as an injector for child fragments, through the injected dispatching injector.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements HasSupportFragmentInjector {

    /**
     * Matches the ringtone picker's result in onActivityResult.
     */
    public static final int REQUEST_CODE_ALERT_RINGTONE = 0;

    @Inject
    DispatchingAndroidInjector<Fragment> androidInjector;
    @Inject
    SharedPreferences preferences;

    /**
     * Set by the constructor but read back from the arguments in onCreatePreferences, so a
     * fragment re-created by the framework still gets it.
     */
    int preferencesId;

    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        return androidInjector;
    }

    /** Used by the framework when it re-creates the fragment. */
    public SettingsFragment() {
    }

    /**
     * Stores the id in the arguments, because the framework re-creates fragments with the empty
     * constructor.
     */
    public SettingsFragment(int preferencesId) {
        this.preferencesId = preferencesId;
        Bundle arguments = new Bundle();
        arguments.putInt("preferencesId", preferencesId);
        setArguments(arguments);
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so preferences are available before any preference
        // callback runs.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);

        // Registered here and unregistered in onDetach, so bus events reach the fragment only
        // while it is attached.
        BaseApplication.getEventBus().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        BaseApplication.getEventBus().unregister(this);
    }

    @Subscribe
    public void onLoadOwner(LoadItem<Event> event) {
        // Only a loaded Event whose code equals the application's root event code refreshes the
        // last-update summary.
        if (Event.class.equals(event.getType()) && (event.getItem().code.equals(BaseApplication.getApplication().getRootEventCode()))) {
            setEventUpdateTime();
        }
    }

    private void setEventUpdateTime() {
        // The last-update entry may be absent from a given preference resource, and then nothing
        // is loaded.
        final Preference preferenceLastUpdate = findPreference(getString(R.string.pref_key_information_last_update));
        if (preferenceLastUpdate != null) {
            final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);

            // The summary is set on the UI thread inside runOnUiThread, because this callback may
            // run elsewhere.
            DatabaseUtils.onLoadRootEvent(new DatabaseFetchListenerAdapter<Event>() {
                @Override
                public void onFetch(Event item) {
                    // A fragment detached meanwhile has no activity and no summary to show.
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            preferenceLastUpdate.setSummary(dateFormat.format(item.dateSync));
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflates whichever screen the id names, and every lookup below tolerates a missing
        // entry.
        preferencesId = getArguments().getInt("preferencesId");
        addPreferencesFromResource(preferencesId);

        Preference preferenceInformationApp = findPreference(getString(R.string.pref_key_information_app));
        if (preferenceInformationApp != null) {
            preferenceInformationApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    DialogBuilderAboutApplication.showAboutDialog(getContext());
                    return true;
                }
            });
        }

        Preference preferenceVersion = findPreference(getString(R.string.pref_key_information_version));
        if (preferenceVersion != null) {
            try {
                // Shows the installed versionName. If the package lookup fails, the summary is
                // left unchanged.
                PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                preferenceVersion.setSummary(packageInfo.versionName);
            } catch (PackageManager.NameNotFoundException exception) {
                exception.printStackTrace();
            }
        }

        // Fills the last-update time at first display; later root event loads refresh it through
        // onLoadOwner.
        setEventUpdateTime();

        // bind ringtone
        String ringtoneUri = preferences.getString(getString(R.string.pref_key_notifications_ringtone), null);
        // The stored value has three states: null (never set) means the default notification
        // sound, an empty string means silent (null Uri), and anything else is parsed as a Uri.
        Uri uri = Settings.System.DEFAULT_NOTIFICATION_URI;
        if (ringtoneUri != null) {
            if (ringtoneUri.length() == 0) {
                uri = null;
            } else {
                uri = Uri.parse(ringtoneUri);
            }
        }
        // Binding also writes the resolved value back, so an unset key becomes the default URI's
        // string.
        bindRingtonePreference(uri);

        bindListPreferences();

        // From Android O, sound, LED and vibration are set per notification channel, so these
        // entries are hidden and only the channel settings link is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Preference preferenceLed = findPreference(getString(R.string.pref_key_notifications_led));
            if (preferenceLed != null) {
                preferenceLed.setVisible(false);
            }

            Preference preferenceVibration = findPreference(getString(R.string.pref_key_notifications_vibration));
            if (preferenceVibration != null) {
                preferenceVibration.setVisible(false);
            }

            Preference preferenceSound = findPreference(getString(R.string.pref_key_notifications_sound));
            if (preferenceSound != null) {
                preferenceSound.setVisible(false);
            }

            Preference preferenceRingtone = findPreference(getString(R.string.pref_key_notifications_ringtone));
            if (preferenceRingtone != null) {
                preferenceRingtone.setVisible(false);
            }

            Preference preferenceNotificationSettings = findPreference(getString(R.string.pref_key_notifications_settings));
            if (preferenceNotificationSettings != null) {
                preferenceNotificationSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                        intent.putExtra(Settings.EXTRA_CHANNEL_ID, getString(R.string.channel_id_messaging));
                        startActivity(intent);
                        // Returning false leaves the click to default handling as well.
                        return false;
                    }
                });
            }
        } else {
            Preference preferenceNotificationSettings = findPreference(getString(R.string.pref_key_notifications_settings));
            if (preferenceNotificationSettings != null) {
                preferenceNotificationSettings.setVisible(false);
            }
        }
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        super.onDisplayPreferenceDialog(preference);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Intercepts the ringtone entry to open the system picker with default and silent choices
        // instead of a preference dialog.
        if (preference.getKey().equals(getString(R.string.pref_key_notifications_ringtone))) {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
            // Pre-selects the current choice with the same three-state reading as
            // onCreatePreferences.
            String ringtoneUri = preferences.getString(getString(R.string.pref_key_notifications_ringtone), null);
            if (ringtoneUri != null) {
                if (ringtoneUri.length() == 0) {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                } else {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ringtoneUri));
                }
            } else {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
            }
            startActivityForResult(intent, REQUEST_CODE_ALERT_RINGTONE);
            return true;
        }

        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result, such as a cancelled picker, falls through to super and leaves the stored
        // ringtone unchanged.
        if (requestCode == REQUEST_CODE_ALERT_RINGTONE && data != null) {
            // A picked silent entry comes back as a null Uri and is stored as an empty string.
            Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            bindRingtonePreference(ringtone);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void bindRingtonePreference(Uri ringtone) {
        // The title of the resolved ringtone becomes the summary; when no ringtone is found, the
        // summary is cleared.
        Ringtone r = RingtoneManager.getRingtone(getContext(), ringtone);
        String name = r != null ? r.getTitle(getContext()) : null;
        // a silent ringtone is stored as an empty string
        String value = ringtone != null ? ringtone.toString() : "";

        Preference preferenceNotificationRingtone = findPreference(getString(R.string.pref_key_notifications_ringtone));
        if (preferenceNotificationRingtone != null) {
            preferenceNotificationRingtone.setSummary(name);
            preferenceNotificationRingtone.setDefaultValue(value);
        }
        // The value is persisted directly in SharedPreferences, since the entry is not a list or
        // text preference that would save itself.
        preferences.edit().putString(getString(R.string.pref_key_notifications_ringtone), value).apply();
    }

    private void bindListPreferences() {
        // interval pro notifikace programu
        final ListPreference preferenceNotifyProgrammeInterval = findPreference(getString(R.string.pref_key_notifications_programme_minutes_before));
        if (preferenceNotifyProgrammeInterval != null) {
            // The summary shows the human-readable entry at the index of the stored value.
            preferenceNotifyProgrammeInterval.setSummary(preferenceNotifyProgrammeInterval.getEntries()[preferenceNotifyProgrammeInterval.findIndexOfValue(preferenceNotifyProgrammeInterval.getValue())]);
            preferenceNotifyProgrammeInterval.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    preferenceNotifyProgrammeInterval.setSummary(preferenceNotifyProgrammeInterval.getEntries()[preferenceNotifyProgrammeInterval.findIndexOfValue(newValue.toString())]);
                    // Re-registers programme notifications with the new number of minutes, parsed
                    // from the entry value, which must be numeric.
                    ProgrammeUtils.registerProgrammeNotifications(Integer.valueOf(newValue.toString()));
                    return true;
                }
            });
        }

        // interval pro automatickou synchronizaci novinek
        final ListPreference preferenceSyncNewsInterval = findPreference(getString(R.string.pref_key_synchronization_news_frequency));
        if (preferenceSyncNewsInterval != null) {

            // A stored value not among the entry values gives index -1. It then falls back to the
            // first entry and saves that value. For example, a value no longer offered is replaced
            // by entry 0.
            int indexOfValue = preferenceSyncNewsInterval.findIndexOfValue(preferenceSyncNewsInterval.getValue());
            if (indexOfValue < 0) {
                indexOfValue = 0;
                preferenceSyncNewsInterval.setValueIndex(indexOfValue);
            }
            preferenceSyncNewsInterval.setSummary(preferenceSyncNewsInterval.getEntries()[indexOfValue]);

            preferenceSyncNewsInterval.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Only the summary changes here; the listener's true lets the new value be
                    // saved.
                    preferenceSyncNewsInterval.setSummary(preferenceSyncNewsInterval.getEntries()[preferenceSyncNewsInterval.findIndexOfValue(newValue.toString())]);
                    return true;
                }
            });
        }

        // interval pro automatickou synchronizaci vsech dat
        final ListPreference preferenceSyncAllInterval = findPreference(getString(R.string.pref_key_synchronization_all_frequency));
        if (preferenceSyncAllInterval != null) {

            // Uses the same fallback as the news interval: a stored value not among the entries is
            // replaced by the first entry, and that value is saved.
            int indexOfValue = preferenceSyncAllInterval.findIndexOfValue(preferenceSyncAllInterval.getValue());
            if (indexOfValue < 0) {
                indexOfValue = 0;
                preferenceSyncAllInterval.setValueIndex(indexOfValue);
            }
            preferenceSyncAllInterval.setSummary(preferenceSyncAllInterval.getEntries()[indexOfValue]);

            preferenceSyncAllInterval.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Only the summary changes here; returning true lets the new value be saved.
                    preferenceSyncAllInterval.setSummary(preferenceSyncAllInterval.getEntries()[preferenceSyncAllInterval.findIndexOfValue(newValue.toString())]);
                    return true;
                }
            });
        }
    }

}
