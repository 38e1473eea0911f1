/*
 * Hosts the settings screen: a toolbar, a SettingsFragment with the preference list, and handlers
 * for maintenance actions that arrive as intent actions. Each recognised action opens a
 * confirmation dialog, and only the positive button starts the matching background job. The
 * negative button does nothing beyond closing the dialog. The injected DaoPool is read only when a
 * full set sync is confirmed, to fetch all filters. Leaving through the toolbar home button or
 * through back always finishes the activity.
 */
package de.MellaNo.ManiDroid.presentation.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import dagger.android.support.DaggerAppCompatActivity;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.services.AnalyticsEventLogger;
import de.MellaNo.ManiDroid.services.ManitobaDataProvider;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.jobs.DBCleanUpJob;
import de.MellaNo.ManiDroid.services.jobs.FetchModifiedArtistsInfosJob;
import de.MellaNo.ManiDroid.services.jobs.FetchModifiedScoresJob;
import de.MellaNo.ManiDroid.services.jobs.StorageCleanupJob;
import de.MellaNo.ManiDroid.services.jobs.filter.FullSetSyncJob;

import java.util.Date;

import javax.inject.Inject;

public class SettingsActivity extends DaggerAppCompatActivity {

	/**
	 * Intent action strings that onNewIntent dispatches on; sending one to this activity requests
	 * the matching confirmation dialog.
	 */
	public static final String ACTION_RESYNC_SET_DB         = "Action.db.set_resync";
	public static final String ACTION_RESYNC_ARTIST_DB      = "Action.db.artist_resync";
    public static final String ACTION_RESYNC_SCORES_DB      = "Action.db.scores_resync";
    public static final String ACTION_CLEANUP_STORAGE       = "Action.cleanup.storage";
    public static final String ACTION_CLEANUP_DB            = "Action.cleanup.database";
	/**
	 * Filled by SettingsActivity_MembersInjector during super.onCreate. It must stay non-private
	 * because the injector assigns the field directly.
	 */
	@Inject
	DaoPool daoPool;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.settings);

		Toolbar toolbar = findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);

		// PreferenceFragment is a framework fragment, so it goes through getFragmentManager rather
		// than the support manager. Using replace keeps a single settings fragment in the
		// container.
		getFragmentManager().beginTransaction().replace(R.id.pref_content, new SettingsFragment()).commit();

        AnalyticsEventLogger.logGotoFragment(this, "Settings");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
            	case ACTION_RESYNC_SET_DB:
                    AlertDialog.Builder builderSet = new AlertDialog.Builder(SettingsActivity.this);

                    // Confirming reads all filters from the database at click time and passes them
                    // to the full set sync job.
                    builderSet .setMessage("Möchten Sie eine vollständige Set-Synchronisation starten?")
                            .setPositiveButton("Ja", (dialog, id) -> FullSetSyncJob.run(this, ManitobaDataProvider.getAllFilters(daoPool), false))
                            .setNegativeButton("Nein", (dialog, id) -> {
                            })
                            .show();
                    break;
                case ACTION_RESYNC_ARTIST_DB:
                    AlertDialog.Builder builderArtist = new AlertDialog.Builder(SettingsActivity.this);

                    // Date(0) is the epoch, so every artist modified since then is fetched, which
                    // turns this into a full resync.
                    builderArtist.setMessage("Möchten Sie eine vollständige Artist-Synchronisation starten?")
                            .setPositiveButton("Ja", (dialog, id) -> FetchModifiedArtistsInfosJob.run(this, new Date(0)))
                            .setNegativeButton("Nein", (dialog, id) -> {
                            })
                            .show();
                    break;
                case ACTION_RESYNC_SCORES_DB:
                    AlertDialog.Builder builderScores = new AlertDialog.Builder(SettingsActivity.this);

                    // Uses the same epoch start as the artist resync, so all scores are fetched
                    // again.
                    builderScores.setMessage("Möchten Sie eine vollständige Set-Score-Synchronisation starten?")
                            .setPositiveButton("Ja", (dialog, id) -> FetchModifiedScoresJob.run(this, new Date(0)))
                            .setNegativeButton("Nein", (dialog, id) -> {
                            })
                            .show();
                    break;
                case ACTION_CLEANUP_STORAGE:
                    AlertDialog.Builder builderStorage = new AlertDialog.Builder(SettingsActivity.this);

                    builderStorage.setMessage("Möchten Sie das Storage bereinigen?")
                            .setPositiveButton("Ja", (dialog, id) -> StorageCleanupJob.run(this))
                            .setNegativeButton("Nein", (dialog, id) -> {
                            })
                            .show();
                    break;
                case ACTION_CLEANUP_DB:
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);

                    builder.setMessage("Möchten Sie die Datenbank bereinigen?")
                            .setPositiveButton("Ja", (dialog, id) -> DBCleanUpJob.run(this, true))
                            .setNegativeButton("Nein", (dialog, id) -> {
                            })
                            .show();
                    break;
            }
        }
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow is routed to onBackPressed, which finishes the activity.
			case android.R.id.home:
				this.onBackPressed();
				break;
		}
		// super still runs after the home case, and its return value is passed through.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Finishing directly skips the default back handling, so back always leaves the settings
		// screen.
		this.finish();
	}

}
