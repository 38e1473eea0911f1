/*
 * Lists the keys a filter can sort sets by, pairing each with a database column and a German label
 * that toString returns. Each constant turns one set's value for its key into a literal ready to
 * paste into SQL text. Date keys go through the database helper's date formatter and
 * sqlEscapeString, so they come back quoted. SCORE comes back as a bare number.
 */
package de.MellaNo.ManiDroid.services.db;

import android.database.DatabaseUtils;

import de.MellaNo.ManiDroid.services.DatabaseHelper;

import java.util.Date;

public enum enumManitobaFilterSort {
    CREATED("created","Upload Zeitpunkt") {
        @Override
        public String getEscapedCmpValue(ManitobaSet set) {
            return DatabaseUtils.sqlEscapeString(DatabaseHelper.getDateFormatter().format(coalesce(set.getCreated())));
        }
    },
    SETCREATED("setcreated","Release Datum") {
        @Override
        public String getEscapedCmpValue(ManitobaSet set) {
            return DatabaseUtils.sqlEscapeString(DatabaseHelper.getDateFormatter().format(coalesce(set.getSetCreated())));
        }
    },
    FIRSTGOODVOTED("first_good_vote","erster guten Bewertung") {
        @Override
        public String getEscapedCmpValue(ManitobaSet set) {
            return DatabaseUtils.sqlEscapeString(DatabaseHelper.getDateFormatter().format(coalesce(set.getFirstGoodVote())));
        }
    },
    LASTHEARD("metastatus","Abspielzeitpunkt") {
        @Override
        public String getEscapedCmpValue(ManitobaSet set) {
            return DatabaseUtils.sqlEscapeString(DatabaseHelper.getDateFormatter().format(coalesce(set.getLastheard())));
        }
    },
    SCORE("score","Empfehlung") {
        @Override
        public String getEscapedCmpValue(ManitobaSet set) {
            // A null score becomes -1, the same literal getEscapedCoalesceValue returns for SCORE.
            return set.getScore() != null ? set.getScore().toString() : "-1";
        }
    };

    /**
     * Column name used directly in ORDER BY by the auto downloader.
     */
    public String column;
    public String description;

    private enumManitobaFilterSort(String column, String description) {
        this.column = column;
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }

    /**
     * Gives the fallback literal that matches what getEscapedCmpValue produces for a null value:
     * -1 for SCORE, and the epoch date formatted and quoted for every date key.
     */
    public String getEscapedCoalesceValue() {
        switch (this) {
            case SCORE: {
                return "-1";
            }
            default: {
                return DatabaseUtils.sqlEscapeString(DatabaseHelper.getDateFormatter().format(new Date(0)));
            }
        }
    }

    /**
     * Replacing null with new Date(0) makes a missing date format to the same literal as the
     * default branch of getEscapedCoalesceValue.
     */
    private static Date coalesce(Date val) {
        return val != null ? val : new Date(0);
    }

    abstract public String getEscapedCmpValue(ManitobaSet set);
}
