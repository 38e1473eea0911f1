/*
 * Preference fragment for the settings screen, loaded from an XML resource. In onCreate it fills
 * the download directory list with the app's music directory on each available storage volume,
 * plus internal storage. It also attaches a validator to both directory preferences and wires each
 * sample sound preference to post a change event on the EventBus. The validator rejects a path
 * that does not exist, is not a directory or cannot be written to, and shows an alert built by
 * createAlertDialog. setUpNestedScreen adds a toolbar with a title and a back arrow to a nested
 * preference screen's dialog.
 */
package de.MellaNo.ManiDroid.presentation.activities.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.services.events.SampleChangedEvent;
import de.MellaNo.ManiDroid.services.player.SampleTypes;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class SettingsFragment extends PreferenceFragment {



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addPreferencesFromResource(R.xml.preferences);

        ListPreference downloadDirectoryPref = (ListPreference) this.findPreference("pref_download_directory");
        if (downloadDirectoryPref != null) {
            // Returns one app-specific music directory per storage volume; an entry is null when
            // that volume is not available, hence the check below.
            File[] dirs = ContextCompat.getExternalFilesDirs(AppController.getInstance(), Environment.DIRECTORY_MUSIC);

            List<CharSequence> availablePaths = new ArrayList<>();
            for (File dir : dirs) {
                if (dir != null)
                    availablePaths.add(dir.getAbsolutePath());
            }
            // The internal files directory is always appended last, so the list is never empty;
            // for example, one external volume gives two choices.
            availablePaths.add(AppController.getInstance().getFilesDir().getAbsolutePath());
            CharSequence[] entries = availablePaths.toArray(new CharSequence[availablePaths.size()]);
            downloadDirectoryPref.setEntries(entries);
            // Entries and values are the same path strings, so the stored preference value is the
            // absolute path itself.
            downloadDirectoryPref.setEntryValues(entries);
            downloadDirectoryPref.setDefaultValue(AppController.getInstance().getExternalFilesDir(Environment.DIRECTORY_MUSIC));
            downloadDirectoryPref.setOnPreferenceChangeListener(new ValidateDirectoryPreferenceChangeListener());
        }

        EditTextPreference customDownloadPathPref = (EditTextPreference) this.getPreferenceScreen().findPreference("pref_download_directory_custom");
        // The free-text path gets the same validation as a choice from the list.
        customDownloadPathPref.setOnPreferenceChangeListener(new ValidateDirectoryPreferenceChangeListener());


        // Every SampleTypes value needs a ringtone preference under its key in the preferences
        // XML, or the listener call below fails on null.
        for (SampleTypes type : SampleTypes.values()) {
            RingtonePreference pref = (RingtonePreference) this.getPreferenceScreen().findPreference(type.getPreferencesKey());
            pref.setOnPreferenceChangeListener(new ReloadVoteSamplesChangeListener(type));
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        super.onPreferenceTreeClick(preferenceScreen, preference);
        // Always reports the click as unhandled, whatever super returned.
        return false;
    }

    public void setUpNestedScreen(PreferenceScreen preferenceScreen) {

        final Dialog dialog = preferenceScreen.getDialog();
        Toolbar bar;
        // Look for the ListView of the preference screen dialog
        View listView = dialog.findViewById(android.R.id.list);
        // If the ListView exists, the toolbar is added to its parent ViewGroup
        if (listView != null) {
            ViewGroup root = (ViewGroup) listView.getParent();
            // Inflated with attachToRoot false and then added at index 0, so the toolbar sits
            // above the list in the dialog's own layout.
            bar = (Toolbar) LayoutInflater.from(getActivity()).inflate(R.layout.settings_toolbar, root, false);
            root.addView(bar, 0);
        } else {
            /*
             Otherwise the first child of the content view is taken as the ListView and the
             toolbar is laid over it, with the list padded by the toolbar height
            */
            ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
            ListView content = (ListView) root.getChildAt(0);

            root.removeAllViews();

            bar = (Toolbar) LayoutInflater.from(getActivity()).inflate(R.layout.settings_toolbar, root, false);
            int height;
            TypedValue tv = new TypedValue();
            // The action bar size attribute gives the toolbar height as a dimension, which is
            // converted to pixels for the list's top padding.
            if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true))
                height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            else height = bar.getHeight();
            content.setPadding(0, height, 0, 0);

            root.addView(content);
            // Added after the list, so the toolbar is drawn over the padded area.
            root.addView(bar);
        }

        if (bar != null) {
            bar.setTitle(preferenceScreen.getTitle());
            bar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back arrow closes only the nested screen's dialog, which returns to the
                    // parent preference list.
                    dialog.dismiss();
                }
            });
        }
    }

    private void createAlertDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFragment.this.getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        // A null listener means OK just closes the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    private class ReloadVoteSamplesChangeListener implements Preference.OnPreferenceChangeListener {
        private SampleTypes type;

        public ReloadVoteSamplesChangeListener(SampleTypes type) {
            this.type = type;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object o) {
            // Posts the type whose sound changed so subscribers can reload that sample. Returning
            // true lets the new value be saved.
            EventBus.getDefault().post(new SampleChangedEvent(this.type));
            return true;
        }
    }

    private class ValidateDirectoryPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(Preference preference, Object o) {
            // An empty value is accepted without checks, which clears a custom path.
            if (o.toString().isEmpty())
                return true;

            File checkDirectory = new File(o.toString());
            if (checkDirectory.exists() && checkDirectory.isDirectory()) {
                // Writability is probed with a file named testFile in the chosen directory, for
                // example /x/music/testFile.
                File writeTest = new File(o + "/testFile");

                try {
                    // The value is rejected if the probe does not exist and cannot be created, or
                    // exists but is not writable. Returning false keeps the old preference value.
                    if (!writeTest.exists() && !writeTest.createNewFile()) {
                        createAlertDialog("Schreibfehler", "Es ist nicht möglich in die Datei zu schreiben!");
                        return false;
                    } else if (writeTest.exists() && !writeTest.canWrite()) {
                        createAlertDialog("Schreibfehler", "Es ist nicht möglich in die Datei zu schreiben!");
                        return false;
                    }
                } catch (IOException e) {
                    createAlertDialog("IO-Fehler", "Fehler beim Schreiben in die Datei:" + e.getMessage());
                    return false;
                }
                // The probe is removed before the path is accepted.
                writeTest.delete();
                return true;
            } else {
                createAlertDialog("Verzeichnis Fehler", "das gewählte Verzeichnis existiert nicht oder ist kein Verzeichnis!");
                return false;
            }
        }
    }

}
