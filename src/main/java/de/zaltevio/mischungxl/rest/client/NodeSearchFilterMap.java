/*
 * Builds query parameters for node searches as a fluent map: each builder method stores one server
 * key and returns this, so calls chain. Several builders skip empty lists or non-positive numbers,
 * so the key is then absent. When Retrofit reads the map, the entrySet override spreads list
 * values into one entry per element and rejects null keys or values.
 */
package de.zaltevio.mischungxl.rest.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NodeSearchFilterMap extends HashMap<String, Object> {

    /**
     * Include writes key "s" and exclude writes "ns"; a null or empty title adds nothing.
     */
    public NodeSearchFilterMap titlesearch(final String title, final boolean include) {
        if (title != null && !title.isEmpty()) {
            put(include ? "s" : "ns", title);
        }
        return this;
    }

    /**
     * With an empty list, nothing is stored, and that includes the not_genre flag.
     */
    public NodeSearchFilterMap genres(final List<Integer> genreIDs, final Boolean excludeOrInclude) {
        if (!genreIDs.isEmpty()) {
            put("genre[]", genreIDs);
            if (excludeOrInclude != null) {
                put("not_genre", excludeOrInclude);
            }
        }
        return this;
    }

    /**
     * Stores the list even when it is empty; entrySet then yields no entries for it, and a null
     * list makes entrySet throw.
     */
    public NodeSearchFilterMap excludeGenres(final List<Integer> excludedGenres) {
        put("genreexclude[]", excludedGenres);
        return this;
    }

    public NodeSearchFilterMap artists(final List<Integer> artistNids) {
        if (!artistNids.isEmpty()) {
            put("djs[]", artistNids);
        }
        return this;
    }

    public NodeSearchFilterMap users(final List<Integer> userNids) {
        if (!userNids.isEmpty()) {
            put("uid[]", userNids);
        }
        return this;
    }

    public NodeSearchFilterMap myvotes(final List<Integer> myvotes) {
        put("myvotes[]", myvotes);
        return this;
    }

    public NodeSearchFilterMap unvoted() {
        put("notvoted", true);
        return this;
    }

    /**
     * Picks one key by range: 32 or more sets lastheard, 0 sets notheard, and 1 to 31 sends the
     * mask itself as a day count. For example, 7 gives
     * ignore_entries_from_artists_listened_last_x_days=7. A negative mask adds nothing.
     */
    public NodeSearchFilterMap heardStatusMask(final int mask) {
        if (mask > 31) {
            put("lastheard", true);
        } else if (mask == 0) {
            put("notheard", true);
        } else if (mask > 0) {
            put("ignore_entries_from_artists_listened_last_x_days", mask);
        }
        return this;
    }


    public NodeSearchFilterMap unheard() {
        put("notheard", true);
        return this;
    }

    public NodeSearchFilterMap lastheard() {
        put("lastheard", true);
        return this;
    }

    public NodeSearchFilterMap bookmarked() {
        put("bookmarked", true);
        return this;
    }

    /**
     * Zero or negative counts leave the key out.
     */
    public NodeSearchFilterMap entriesPerArtist(final int nr) {
        if (nr > 0) {
            put("entriesperartist", nr);
        }
        return this;
    }

    public NodeSearchFilterMap ignoreSetsVotedRecent(final int days) {
        if (days > 0) {
            put("ignore_entries_from_artists_voted_last_x_days", days);
        }
        return this;
    }

    public NodeSearchFilterMap orderByScore() {
        put("score", true);
        return this;
    }

    /**
     * A null filtermode is stored as is, which makes entrySet throw once the map is read.
     */
    public NodeSearchFilterMap baseFilter(final Integer filtermode) {
        put("votings", filtermode);
        return this;
    }

    public NodeSearchFilterMap filter(final int filterId) {
        put("filterid", filterId);
        return this;
    }

    public NodeSearchFilterMap pagesize(final int size) {
        put("perpage", size);
        return this;
    }

    public NodeSearchFilterMap page(final int pageNr) {
        put("page", pageNr);
        return this;
    }

    /**
     * Flattens list values: "djs[]" mapped to [3, 5] becomes the two entries djs[]=3 and djs[]=5.
     * Null list elements are dropped, and because the result is a set, [3, 3] yields one entry.
     * Only this view changes; get and size still see the stored lists, and the new HashSet has no
     * fixed order.
     */
    @Override
    public Set<Entry<String, Object>> entrySet() {
        Set<Entry<String, Object>> originSet = super.entrySet();
        Set<Entry<String, Object>> newSet = new HashSet<>();
        for (Entry<String, Object> entry : originSet) {
            final String entryKey = entry.getKey();
            if (entryKey == null) {
                throw new IllegalArgumentException("Query map contained null key.");
            }
            final Object entryValue = entry.getValue();
            if (entryValue == null) {
                throw new IllegalArgumentException(
                        "Query map contained null value for key '" + entryKey + "'.");
            }
            if (entryValue instanceof List) {
                final List valueList = (List) entryValue;
                for (Object arrayValue : valueList) {
                    if (arrayValue != null) {
                        Entry<String, Object> newEntry = new SimpleEntry<String, Object>(entryKey, arrayValue);
                        newSet.add(newEntry);
                    }
                }
            } else {
                Entry<String, Object> newEntry = new SimpleEntry<String, Object>(entryKey, entryValue);
                newSet.add(newEntry);
            }
        }
        return newSet;
    }
}
