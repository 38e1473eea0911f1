/*
 * Names the four audio samples used for vote feedback, each with a preference key string and a URI
 * to a sound in the app's raw resources. The vote reminder plays REMINDER before asking for a
 * vote. It maps votes 1–2 to VOTE_BAD, 3 to VOTE_NEUTRAL and 4–5 to VOTE_GOOD.
 */
package de.MellaNo.ManiDroid.services.player;

import android.content.ContentResolver;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.R;

public enum  SampleTypes {
    REMINDER {
        @Override
        public String getPreferencesKey() {
            return "pref_vote_reminder_sample";
        }

        @Override
        public String getDefaultResourceUri() {
            return ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                    + AppController.getInstance().getPackageName() + "/" + R.raw.vote_reminder_red;
        }
    },
    VOTE_GOOD {
        @Override
        public String getPreferencesKey() {
            return "pref_vote_good_sample";
        }

        @Override
        public String getDefaultResourceUri() {
            return ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                    + AppController.getInstance().getPackageName() + "/" + R.raw.vote_good;
        }
    },
    VOTE_NEUTRAL {
        @Override
        public String getPreferencesKey() {
            return "pref_vote_neutral_sample";
        }

        @Override
        public String getDefaultResourceUri() {
            return ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                    + AppController.getInstance().getPackageName() + "/" + R.raw.vote_neutral;
        }
    },
    VOTE_BAD {
        @Override
        public String getPreferencesKey() {
            return "pref_vote_bad_sample";
        }

        @Override
        public String getDefaultResourceUri() {
            return ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                    + AppController.getInstance().getPackageName() + "/" + R.raw.vote_bad;
        }
    };

    /**
     * Both methods are abstract, so every constant has to supply its own key and URI.
     */
    public abstract String getPreferencesKey();
    public abstract String getDefaultResourceUri();
}
