/*
 * Stand-in, not part of the app: the data and rules of a local replacement for the DJ-set web
 * server and the app's update server, which can't be had here. MxlStandInServer serves it over
 * HTTP. Everything loads from a small JSON file (mxl-standin-data.json beside this file) and lives
 * in memory; logins, votes, bookmarks, comments, plays and disabled sets change it until the
 * server stops. Uses only the JDK and Gson.
 */
package de.MellaNo.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.stream.Collectors;

class MxlStandInStore {

    /** The client's wire format (de.zaltevio.mischungxl.rest.client.Gson.DATE_FORMAT); written in UTC. */
    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final String[] READ_FORMATS = {DATE_FORMAT, "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
    private static final long DAY = 24L * 3600 * 1000;

    /** Thrown for a request that cannot be answered; the server sends the code. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class User { int uid; String name, password, mail; Map<String, String> roles; }
    static class Genre { int tid; String name; }
    static class Dj { int id, nid; String name, country; Date modified, lastfmTimestamp; List<Integer> genres; JsonElement lastfm, similar; }
    static class Track { String filename; int filesize; String artist, title; Integer duration; }
    static class SetNode { int nid, uid, dj, status = 1, score; String title; Date created, changed, setcreated, scorechanged; List<Integer> genres; List<Track> tracks; }
    static class Vote { int uid, nid, vote; Date date; }
    static class Comment { long cid; int uid, nid; Date timestamp; String subject, comment; }
    /** A bookmark or a play of a set by a user. */
    static class Mark { int uid, nid; Date date; }
    static class Release { long versionCode, versionTimestamp; String versionName, buildType; }
    static class Data {
        List<User> users; List<Genre> genres; List<Dj> djs; List<SetNode> sets; List<Vote> votes;
        List<Comment> comments; List<Mark> bookmarks, plays; Map<String, Release> releases;
    }

    final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            out.value(formatDate(value));
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            return parseDate(in.nextString());
        }
    }.nullSafe()).create();

    private final Data d;
    private final Map<String, Integer> tokens = new HashMap<>();

    MxlStandInStore(Path dataFile) throws IOException {
        try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            d = gson.fromJson(r, Data.class);
        }
        for (SetNode s : d.sets) {
            if (s.scorechanged == null) s.scorechanged = s.changed;
            if (s.genres == null) s.genres = new ArrayList<>();
        }
    }

    static String formatDate(Date date) {
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    /** Accepts the client format, ISO-8601, "yyyy-MM-dd HH:mm:ss" (UTC) and epoch seconds or milliseconds. */
    static Date parseDate(String value) {
        String v = value.trim();
        if (v.matches("\\d+")) {
            long n = Long.parseLong(v);
            return new Date(v.length() <= 10 ? n * 1000 : n);
        }
        // A '+' of the offset that arrived unencoded in a query reads as a space.
        v = v.replaceFirst("(T\\d\\d:\\d\\d:\\d\\d) (\\d\\d)", "$1+$2");
        for (String format : READ_FORMATS) {
            SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date date = f.parse(v, pos);
            if (date != null && pos.getIndex() == v.length()) return date;
        }
        throw new Fail(400, "bad date: " + value);
    }

    // ---- login and tokens

    synchronized Map<String, Object> login(String name, String password) {
        for (User u : d.users) {
            if (u.name.equals(name) && u.password.equals(password)) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, u.uid);
                return map("user", map("uid", u.uid, "name", u.name, "mail", u.mail, "token", token, "roles", u.roles));
            }
        }
        return null;
    }

    synchronized Integer uidForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    // ---- reading

    synchronized List<Map<String, Object>> nodes(int uid, Collection<Integer> nids) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Integer nid : nids) {
            SetNode s = findSet(nid);
            if (s != null) result.add(node(s, uid));
        }
        return result;
    }

    synchronized List<Integer> modifiedSets(Date since) {
        return d.sets.stream().filter(s -> !s.changed.before(since)).map(s -> s.nid).collect(Collectors.toList());
    }

    synchronized List<Map<String, Object>> modifiedScores(Date since) {
        return d.sets.stream().filter(s -> !s.scorechanged.before(since))
                .map(s -> map("nid", s.nid, "score", s.score)).collect(Collectors.toList());
    }

    synchronized List<Integer> modifiedArtists(Date since) {
        return d.djs.stream().filter(dj -> !dj.modified.before(since)).map(dj -> dj.id).collect(Collectors.toList());
    }

    synchronized Map<String, Object> artist(Integer id, Integer nid) {
        for (Dj dj : d.djs) {
            if ((id == null || dj.id == id) && (nid == null || dj.nid == nid) && (id != null || nid != null)) {
                return artist(dj);
            }
        }
        throw new Fail(404, "no such artist");
    }

    synchronized Track track(int nid, String filename) {
        SetNode s = findSet(nid);
        if (s != null) {
            for (Track t : s.tracks) {
                if (t.filename.equals(filename)) return t;
            }
        }
        return null;
    }

    synchronized Release release(String name) {
        return d.releases.get(name);
    }

    // ---- changes

    synchronized Map<String, Object> vote(int uid, int nid, int value, Date date) {
        SetNode s = set(nid);
        if (value < 0 || value > 5) throw new Fail(400, "vote must be 0..5");
        Vote old = myVote(uid, nid);
        int oldValue = old == null ? 0 : old.vote;
        d.votes.remove(old);
        if (value > 0) {
            Vote v = new Vote();
            v.uid = uid;
            v.nid = nid;
            v.vote = value;
            v.date = date != null ? date : new Date();
            d.votes.add(v);
        }
        s.changed = new Date();
        if (scoreOf(value) != scoreOf(oldValue)) {
            s.score += scoreOf(value) - scoreOf(oldValue);
            s.scorechanged = s.changed;
        }
        return node(s, uid);
    }

    synchronized int vote(int uid, int nid) {
        Vote mine = myVote(uid, nid);
        return mine == null ? 0 : mine.vote;
    }

    synchronized int plays(int nid) {
        return (int) d.plays.stream().filter(p -> p.nid == nid).count();
    }

    synchronized void play(int uid, int nid, Date date) {
        SetNode s = set(nid);
        d.plays.add(mark(uid, nid, date));
        s.changed = new Date();
    }

    synchronized List<Map<String, Object>> bookmark(int uid, Collection<Integer> nids, boolean add, Date date) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Integer nid : nids) {
            SetNode s = findSet(nid);
            if (s == null) continue;
            d.bookmarks.removeIf(m -> m.uid == uid && m.nid == nid);
            if (add) d.bookmarks.add(mark(uid, nid, date));
            s.changed = new Date();
            result.add(node(s, uid));
        }
        return result;
    }

    synchronized Map<String, Object> disable(int uid, int nid) {
        if (!user(uid).roles.containsValue("m-admin")) throw new Fail(403, "m-admin only");
        SetNode s = set(nid);
        s.status = 0;
        s.changed = new Date();
        return node(s, uid);
    }

    synchronized Map<String, Object> comment(int uid, JsonObject body, String baseUrl) {
        if (body == null || !body.has("nid")) throw new Fail(400, "nid missing");
        SetNode s = set(body.get("nid").getAsInt());
        Comment c = new Comment();
        c.cid = d.comments.stream().mapToLong(x -> x.cid).max().orElse(0) + 1;
        c.uid = uid;
        c.nid = s.nid;
        c.timestamp = body.has("timestamp") ? parseDate(body.get("timestamp").getAsString()) : new Date();
        c.subject = body.has("subject") ? body.get("subject").getAsString() : "";
        c.comment = body.has("comment") ? body.get("comment").getAsString() : "";
        d.comments.add(c);
        s.changed = new Date();
        return map("cid", c.cid, "uri", baseUrl + "/comment/" + c.cid);
    }

    // ---- filtercheck

    /**
     * Evaluates the filter keys of ManitobaFilter.buildSearchMap for the user. entriesperartist
     * keeps the newest sets of each DJ among all matches; then only the ids of the body are kept,
     * unless it is empty. Disabled sets never match.
     */
    synchronized List<Integer> filter(int uid, Map<String, List<String>> q, Collection<Integer> body) {
        long now = System.currentTimeMillis();
        Set<Integer> myFavDjs = new HashSet<>(), mxlFavDjs = new HashSet<>(), myVotedDjs = new HashSet<>();
        Set<Integer> votedRecentDjs = new HashSet<>(), heardRecentDjs = new HashSet<>();
        int votedDays = intParam(q, "ignore_entries_from_artists_voted_last_x_days", 0);
        int heardDays = intParam(q, "ignore_entries_from_artists_listened_last_x_days", 0);
        Map<Integer, int[]> djVotes = new HashMap<>();
        for (Vote v : d.votes) {
            int dj = set(v.nid).dj;
            int[] sumCount = djVotes.computeIfAbsent(dj, k -> new int[2]);
            sumCount[0] += v.vote;
            sumCount[1]++;
            if (v.uid != uid) continue;
            myVotedDjs.add(dj);
            if (v.vote == 5) myFavDjs.add(dj);
            if (v.date.getTime() > now - votedDays * DAY) votedRecentDjs.add(dj);
        }
        djVotes.forEach((dj, sc) -> {
            if (sc[0] >= 4 * sc[1]) mxlFavDjs.add(dj);
        });
        for (Mark p : d.plays) {
            if (p.uid == uid && p.date.getTime() > now - heardDays * DAY) heardRecentDjs.add(set(p.nid).dj);
        }
        int votings = intParam(q, "votings", 0);
        List<Integer> myvotes = intList(q, "myvotes[]"), djs = intList(q, "djs[]"), uids = intList(q, "uid[]");
        List<Integer> genres = intList(q, "genre[]");
        boolean notGenre = "true".equals(param(q, "not_genre"));
        String s = param(q, "s"), ns = param(q, "ns");
        int perArtist = intParam(q, "entriesperartist", 0);

        List<SetNode> sets = new ArrayList<>(d.sets);
        sets.sort(Comparator.comparing((SetNode x) -> x.setcreated).reversed().thenComparing(x -> x.nid));
        Map<Integer, Integer> perDj = new HashMap<>();
        List<Integer> result = new ArrayList<>();
        for (SetNode set : sets) {
            Vote mine = myVote(uid, set.nid);
            int my = mine == null ? 0 : mine.vote;
            boolean heard = d.plays.stream().anyMatch(p -> p.uid == uid && p.nid == set.nid);
            boolean match = set.status == 1 && base(votings, set, uid, my, myFavDjs, mxlFavDjs, myVotedDjs, now)
                    && (!"true".equals(param(q, "bookmarked")) || d.bookmarks.stream().anyMatch(b -> b.uid == uid && b.nid == set.nid))
                    && (!"true".equals(param(q, "lastheard")) || heard)
                    && (!"true".equals(param(q, "notheard")) || !heard)
                    && (votedDays <= 0 || !votedRecentDjs.contains(set.dj))
                    && (heardDays <= 0 || !heardRecentDjs.contains(set.dj))
                    && (myvotes.isEmpty() || myvotes.contains(my))
                    && (djs.isEmpty() || djs.contains(set.dj))
                    && (uids.isEmpty() || uids.contains(set.uid))
                    && (genres.isEmpty() || notGenre == Collections.disjoint(genres, set.genres))
                    && (s == null || set.title.toLowerCase(Locale.ROOT).contains(s.toLowerCase(Locale.ROOT)))
                    && (ns == null || !set.title.toLowerCase(Locale.ROOT).contains(ns.toLowerCase(Locale.ROOT)));
            if (match && (perArtist <= 0 || perDj.merge(set.dj, 1, Integer::sum) <= perArtist)) {
                result.add(set.nid);
            }
        }
        if (!body.isEmpty()) result.retainAll(body);
        return result;
    }

    /** The base filters ("votings"). Favourite DJs: a 5 of mine, or an average of 4 and more over all votes. */
    private boolean base(int votings, SetNode set, int uid, int my, Set<Integer> myFavDjs, Set<Integer> mxlFavDjs,
                         Set<Integer> myVotedDjs, long now) {
        switch (votings) {
            case 0: return true;
            case 4: return my == 5;
            case 5: return d.votes.stream().anyMatch(v -> v.nid == set.nid && v.uid != uid && v.vote == 5);
            case 6: return myFavDjs.contains(set.dj);
            case 7: return myFavDjs.contains(set.dj) && my == 0;
            case 8: return mxlFavDjs.contains(set.dj);
            case 9: return mxlFavDjs.contains(set.dj) && my == 0;
            case 11: return !myVotedDjs.contains(set.dj);
            case 12: Vote first = firstGoodVote(set.nid);
                return first != null && first.date.getTime() > now - 30 * DAY;
            case 13: return set.score < 0;
            default: throw new Fail(400, "unknown votings " + votings);
        }
    }

    // ---- JSON shapes as the app's model classes read them

    private Map<String, Object> node(SetNode s, int uid) {
        List<Vote> votes = d.votes.stream().filter(v -> v.nid == s.nid)
                .sorted(Comparator.comparing(v -> v.date)).collect(Collectors.toList());
        int sum = votes.stream().mapToInt(v -> v.vote).sum();
        Vote mine = myVote(uid, s.nid), first = firstGoodVote(s.nid);
        List<Mark> plays = d.plays.stream().filter(p -> p.nid == s.nid).collect(Collectors.toList());
        List<Mark> myPlays = plays.stream().filter(p -> p.uid == uid).collect(Collectors.toList());
        User uploader = findUser(s.uid);
        return map("nid", s.nid, "uid", s.uid, "name", uploader == null ? null : uploader.name,
                "status", s.status, "title", s.title, "created", s.created, "changed", s.changed,
                "setcreated", s.setcreated,
                "lastheard", myPlays.stream().map(p -> p.date).max(Date::compareTo).orElse(null),
                "duration", s.tracks.stream().mapToInt(t -> t.duration == null ? 0 : t.duration).sum(),
                "bookmarked", d.bookmarks.stream().anyMatch(b -> b.uid == uid && b.nid == s.nid),
                "myplaycount", myPlays.size(), "allplaycount", plays.size(), "score", s.score,
                "dj", artist(findDj(s.dj)),
                "votes", map("myvote", mine == null ? 0 : mine.vote,
                        "average", votes.isEmpty() ? null : (double) sum / votes.size(),
                        "count", votes.size(), "sum", sum,
                        "first_good_vote", first == null ? null : userVote(first),
                        "list", votes.stream().map(this::userVote).collect(Collectors.toList())),
                "trackinfo", s.tracks,
                "comments", d.comments.stream().filter(c -> c.nid == s.nid).map(c -> map("cid", c.cid, "uid", c.uid,
                        "nid", c.nid, "name", user(c.uid).name, "timestamp", c.timestamp, "subject", c.subject,
                        "comment", c.comment)).collect(Collectors.toList()),
                "taxonomy", taxonomy(s.genres));
    }

    private Map<String, Object> artist(Dj dj) {
        if (dj == null) return null;
        return map("id", dj.id, "nid", dj.nid, "name", dj.name, "country", dj.country, "modified", dj.modified,
                "taxonomy", taxonomy(dj.genres), "lastfm_artistinfo_timestamp", dj.lastfmTimestamp,
                "lastfm_artistinfo", dj.lastfm, "similar_artists", dj.similar);
    }

    private Map<String, Object> userVote(Vote v) {
        return map("uid", v.uid, "name", user(v.uid).name, "date", v.date, "vote", v.vote);
    }

    private Map<String, Object> taxonomy(List<Integer> tids) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Genre g : d.genres) {
            if (tids != null && tids.contains(g.tid)) result.put(String.valueOf(g.tid), g);
        }
        return result;
    }

    // ---- helpers

    private static int scoreOf(int vote) {
        return vote > 0 ? vote - 3 : 0;
    }

    private Vote myVote(int uid, int nid) {
        return d.votes.stream().filter(v -> v.uid == uid && v.nid == nid).findFirst().orElse(null);
    }

    private Vote firstGoodVote(int nid) {
        return d.votes.stream().filter(v -> v.nid == nid && v.vote >= 4).min(Comparator.comparing(v -> v.date)).orElse(null);
    }

    private static Mark mark(int uid, int nid, Date date) {
        Mark m = new Mark();
        m.uid = uid;
        m.nid = nid;
        m.date = date != null ? date : new Date();
        return m;
    }

    private SetNode findSet(int nid) {
        return d.sets.stream().filter(s -> s.nid == nid).findFirst().orElse(null);
    }

    private SetNode set(int nid) {
        SetNode s = findSet(nid);
        if (s == null) throw new Fail(404, "no such set " + nid);
        return s;
    }

    private Dj findDj(int id) {
        return d.djs.stream().filter(dj -> dj.id == id).findFirst().orElse(null);
    }

    private User findUser(int uid) {
        return d.users.stream().filter(u -> u.uid == uid).findFirst().orElse(null);
    }

    private User user(int uid) {
        User u = findUser(uid);
        if (u == null) throw new Fail(500, "no such user " + uid);
        return u;
    }

    static String param(Map<String, List<String>> q, String key) {
        List<String> values = q.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    static int intParam(Map<String, List<String>> q, String key, int fallback) {
        String v = param(q, key);
        try {
            return v == null ? fallback : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Fail(400, "bad number for " + key);
        }
    }

    private static List<Integer> intList(Map<String, List<String>> q, String key) {
        List<Integer> result = new ArrayList<>();
        for (String v : q.getOrDefault(key, Collections.emptyList())) {
            try {
                result.add(Integer.parseInt(v));
            } catch (NumberFormatException e) {
                throw new Fail(400, "bad number for " + key);
            }
        }
        return result;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }
}
