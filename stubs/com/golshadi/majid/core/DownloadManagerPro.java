// Stand-in for the unavailable com.golshadi.majid download manager, written from the app's calls (DownloaderServiceImpl, DownloaderEventManager).
package com.golshadi.majid.core;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.golshadi.majid.report.ReportStructure;
import com.golshadi.majid.report.listener.DownloadManagerListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads files over HTTP into folders, a few at a time, each on its own thread.
 * <p>
 * A task (addTask) saves to {@code <folder>/<name><ext>}; the extension is taken at the first
 * connection from, in this order, the Content-Disposition file name, the URL's last path segment, the
 * URL's query values (last first), the Content-Type. While it runs the data goes to
 * {@code <folder>/<name>.part}, so the final name only exists once the file is whole; a paused task
 * resumes with a Range request. Each task downloads in one stream (the chunk count is accepted only).
 * <p>
 * Queue: addDownloadTaskToQueue marks a task; while the queue is enabled (startQueueDownload) up to
 * {@value #MAX_RUNNING} queued, unfinished tasks run, priority tasks first, then by id.
 * addDownloadTaskToQueueAndStart starts a task at once. pauseQueueDownload pauses the running ones
 * (they stay queued); pauseDownload pauses one task and takes it off the queue. A task that fails is
 * taken off the queue too.
 * <p>
 * The task list is kept in {@code files/download_manager_pro.json} and read back by the next
 * instance, with the states as they were (a task that was running stays in state 2 until
 * pauseDownload or refreshQueue). After a restart no task is queued until refreshQueue.
 * init must be called before a task starts.
 */
public class DownloadManagerPro {
    public static final int STATE_WAITING = 0, STATE_READY = 1, STATE_DOWNLOADING = 2, STATE_PAUSED = 3,
            STATE_REBUILDING = 4, STATE_FINISHED = 5, STATE_ERROR = 6;
    static final int MAX_RUNNING = 2;
    private static final String TAG = "DownloadManagerPro";
    private static final int STOP_PAUSE = 1, STOP_DELETE = 2, STOP_DISPOSE = 3;
    private static final Pattern EXTENSION = Pattern.compile(".(\\.[A-Za-z0-9]{1,5})$");

    private static final class Task {
        int id, chunks;
        String name, url, folder, ext;
        boolean overwrite, priority, queued, running, startAgain, deleteFiles;
        volatile int state, stop;
        volatile long size, done;
        volatile HttpURLConnection connection;
    }

    private final File store;
    private final Map<Integer, Task> tasks = new TreeMap<>();
    private DownloadManagerListener listener;
    private int nextId = 1;
    private boolean queueEnabled, disposed;

    public DownloadManagerPro(Context context) {
        store = new File(context.getFilesDir(), "download_manager_pro.json");
        load();
    }

    public void init(DownloadManagerListener listener) {
        this.listener = listener;
    }

    /** Adds a task in state 0; returns its id (ids are never reused). */
    public synchronized int addTask(String name, String url, int chunks, String folder, boolean overwrite, boolean priority) {
        Task t = new Task();
        t.id = nextId++;
        t.name = name;
        t.url = url;
        t.chunks = chunks;
        t.folder = folder;
        t.overwrite = overwrite;
        t.priority = priority;
        t.state = STATE_WAITING;
        tasks.put(t.id, t);
        save();
        return t.id;
    }

    public synchronized void addDownloadTaskToQueue(int id) {
        Task t = tasks.get(id);
        if (t == null) return;
        t.queued = true;
        schedule();
    }

    /** Queues the task and starts it now, whether or not the queue is enabled or full. */
    public synchronized void addDownloadTaskToQueueAndStart(int id) {
        Task t = tasks.get(id);
        if (t == null || disposed) return;
        t.queued = true;
        if (t.running) t.startAgain = t.stop != 0;
        else if (t.state != STATE_FINISHED) start(t);
    }

    public synchronized void startQueueDownload() {
        queueEnabled = true;
        schedule();
    }

    public synchronized void pauseQueueDownload() {
        queueEnabled = false;
        for (Task t : tasks.values()) if (t.running) stop(t, STOP_PAUSE);
    }

    public synchronized boolean isQueueEnabled() {
        return queueEnabled;
    }

    /** Puts every unfinished task (back) on the queue; tasks left in a running state by a former instance become paused. */
    public synchronized void refreshQueue() {
        for (Task t : tasks.values()) {
            if (t.running || t.state == STATE_FINISHED) continue;
            if (t.state == STATE_READY || t.state == STATE_DOWNLOADING || t.state == STATE_REBUILDING) t.state = STATE_PAUSED;
            t.queued = true;
        }
        save();
        schedule();
    }

    /** Pauses the task and takes it off the queue; a running task reports OnDownloadPaused when its thread stops. */
    public synchronized void pauseDownload(int id) {
        Task t = tasks.get(id);
        if (t == null) return;
        t.queued = false;
        t.startAgain = false;
        if (t.running) stop(t, STOP_PAUSE);
        else if (t.state < STATE_PAUSED || t.state == STATE_REBUILDING) t.state = STATE_PAUSED;
        save();
    }

    public synchronized ReportStructure singleDownloadStatus(int id) {
        Task t = tasks.get(id);
        return t == null ? null : report(t);
    }

    public synchronized List<ReportStructure> downloadTasksInSameState(int state) {
        List<ReportStructure> result = new ArrayList<>();
        for (Task t : tasks.values()) if (t.state == state) result.add(report(t));
        return result;
    }

    /** Every task not finished, by id. */
    public synchronized List<ReportStructure> unfinishedTasks() {
        List<ReportStructure> result = new ArrayList<>();
        for (Task t : tasks.values()) if (t.state != STATE_FINISHED) result.add(report(t));
        return result;
    }

    /**
     * Removes the task (stopping it if it runs). With deleteFiles its partial data goes, and for a
     * finished task its file; without, the files stay.
     */
    public synchronized void delete(int id, boolean deleteFiles) {
        Task t = tasks.remove(id);
        if (t == null) return;
        save();
        t.deleteFiles = deleteFiles;
        if (t.running) {
            stop(t, STOP_DELETE);
        } else if (deleteFiles) {
            partFile(t).delete();
            if (t.state == STATE_FINISHED) targetFile(t).delete();
        }
    }

    /** Removes the task and its partial data. */
    public void deleteDownload(int id) {
        delete(id, true);
    }

    /** Stops all downloads (they become paused, without callbacks) and saves the task list. */
    public synchronized void dispose() {
        disposed = true;
        queueEnabled = false;
        for (Task t : tasks.values()) if (t.running) stop(t, STOP_DISPOSE);
        save();
    }

    // ---- running tasks

    private void schedule() {
        if (!queueEnabled || disposed) return;
        int running = 0;
        List<Task> waiting = new ArrayList<>();
        for (Task t : tasks.values()) {
            if (t.running) running++;
            else if (t.queued && t.state != STATE_FINISHED) waiting.add(t);
        }
        waiting.sort(Comparator.comparing((Task t) -> !t.priority).thenComparingInt(t -> t.id));
        for (int i = 0; i < waiting.size() && running < MAX_RUNNING; i++, running++) start(waiting.get(i));
    }

    private void start(Task t) {
        t.running = true;
        t.stop = 0;
        t.startAgain = false;
        t.state = STATE_READY;
        Thread thread = new Thread(() -> run(t), TAG + "-" + t.id);
        thread.setDaemon(true);
        thread.start();
    }

    private void stop(Task t, int how) {
        t.stop = how;
        // The task's thread sees the flag after its next read. A stalled read is cut off by closing the
        // connection on another thread: closing waits for the read, and this lock must not wait with it.
        HttpURLConnection c = t.connection;
        if (c != null) new Thread(c::disconnect, TAG + "-stop-" + t.id).start();
    }

    private void run(Task t) {
        File part = partFile(t);
        String error = null, lost = null;
        boolean streaming = false;
        try {
            long have = part.length();
            if (t.ext == null || t.size <= 0 || have != t.size) {
                HttpURLConnection c = (HttpURLConnection) new URL(t.url).openConnection();
                t.connection = c;
                c.setConnectTimeout(20000);
                c.setReadTimeout(30000);
                if (have > 0) c.setRequestProperty("Range", "bytes=" + have + "-");
                int code = c.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    if (code == 416) part.delete();
                    throw new IOException("HTTP " + code + " " + c.getResponseMessage());
                }
                boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                long length = c.getContentLengthLong();
                synchronized (this) {
                    if (t.stop != 0) throw new IOException("stopped");
                    t.done = append ? have : 0;
                    t.size = length < 0 ? 0 : t.done + length;
                    t.ext = extension(c);
                    t.state = STATE_DOWNLOADING;
                    save();
                }
                listener.OnDownloadStarted(t.id);
                streaming = true;
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part, append)) {
                    byte[] buffer = new byte[16384];
                    long lastReport = System.currentTimeMillis();
                    for (int n; t.stop == 0 && (n = in.read(buffer)) >= 0; ) {
                        out.write(buffer, 0, n);
                        t.done += n;
                        if (System.currentTimeMillis() - lastReport >= 500) {
                            lastReport = System.currentTimeMillis();
                            listener.OnDownloadProcess(t.id, report(t).getPercent(), t.done);
                        }
                    }
                }
                if (t.stop == 0 && t.size > 0 && t.done != t.size)
                    throw new IOException("connection closed after " + t.done + " of " + t.size + " bytes");
                if (t.stop == 0) listener.OnDownloadProcess(t.id, report(t).getPercent(), t.done);
                streaming = false;
            }
            if (t.stop == 0) {
                t.size = t.done = part.length();
                listener.OnDownloadFinished(t.id);
                t.state = STATE_REBUILDING;
                synchronized (this) { save(); }
                listener.OnDownloadRebuildStart(t.id);
                File target = targetFile(t);
                if (target.exists() && (!t.overwrite || !target.delete())) throw new IOException(target + " exists");
                if (!part.renameTo(target)) throw new IOException("cannot rename " + part + " to " + target);
            }
        } catch (IOException | RuntimeException e) {
            if (t.stop == 0) {
                Log.w(TAG, "task " + t.id + ": " + e);
                if (streaming) lost = String.valueOf(e.getMessage());
                else error = e.getMessage() == null ? e.toString() : e.getMessage();
            }
        }
        int stop;
        boolean again;
        synchronized (this) {
            stop = t.stop;
            again = t.startAgain;
            t.stop = 0;
            t.startAgain = false;
            t.running = false;
            t.connection = null;
            if (stop == STOP_DELETE) {
                if (t.deleteFiles) part.delete();
            } else {
                if (stop != 0 || lost != null) {
                    t.state = STATE_PAUSED;
                } else if (error != null) {
                    t.state = STATE_ERROR;
                    t.queued = false;
                } else {
                    t.state = STATE_FINISHED;
                    t.queued = false;
                }
                save();
            }
            if (disposed) return;
        }
        if (stop == STOP_PAUSE) listener.OnDownloadPaused(t.id);
        else if (stop == 0 && lost != null) listener.connectionLost(t.id, lost);
        else if (stop == 0 && error != null) listener.OnDownloadError(t.id, error);
        else if (stop == 0) {
            listener.OnDownloadRebuildFinished(t.id);
            listener.OnDownloadCompleted(t.id);
        }
        synchronized (this) {
            if (again) addDownloadTaskToQueueAndStart(t.id);
            schedule();
        }
    }

    /** The saved file's extension with its dot, from the response and URL (see the class comment); "" if none is found. */
    private static String extension(HttpURLConnection c) throws IOException {
        List<String> names = new ArrayList<>();
        String disposition = c.getHeaderField("Content-Disposition");
        if (disposition != null) {
            Matcher m = Pattern.compile("filename\\*?=\"?(?:UTF-8'')?([^\";]+)", Pattern.CASE_INSENSITIVE).matcher(disposition);
            if (m.find()) names.add(m.group(1).trim());
        }
        URL url = c.getURL();
        String path = url.getPath();
        names.add(path.substring(path.lastIndexOf('/') + 1));
        if (url.getQuery() != null) {
            String[] params = url.getQuery().split("&");
            for (int i = params.length - 1; i >= 0; i--) names.add(params[i].substring(params[i].indexOf('=') + 1));
        }
        for (String name : names) {
            try {
                name = URLDecoder.decode(name, "UTF-8");
            } catch (IllegalArgumentException malformed) {
                // keep it as it is
            }
            Matcher m = EXTENSION.matcher(name);
            if (m.find()) return m.group(1);
        }
        String type = c.getContentType();
        String ext = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type.split(";")[0].trim());
        return ext == null ? "" : "." + ext;
    }

    private static File partFile(Task t) {
        return new File(t.folder, t.name + ".part");
    }

    private static File targetFile(Task t) {
        return new File(t.folder, t.name + (t.ext == null ? "" : t.ext));
    }

    private static ReportStructure report(Task t) {
        return new ReportStructure(t.id, t.name, t.state, t.size, t.done, targetFile(t).getPath());
    }

    // ---- persistence

    private void save() {
        try {
            JSONArray list = new JSONArray();
            for (Task t : tasks.values()) {
                list.put(new JSONObject().put("id", t.id).put("name", t.name).put("url", t.url).put("chunks", t.chunks)
                        .put("folder", t.folder).put("ext", t.ext == null ? JSONObject.NULL : t.ext)
                        .put("overwrite", t.overwrite).put("priority", t.priority).put("state", t.state).put("size", t.size));
            }
            File tmp = new File(store.getPath() + ".tmp");
            Files.write(tmp.toPath(), new JSONObject().put("nextId", nextId).put("tasks", list).toString().getBytes(StandardCharsets.UTF_8));
            if (!tmp.renameTo(store)) throw new IOException("cannot write " + store);
        } catch (IOException | JSONException e) {
            Log.e(TAG, "saving the task list failed", e);
        }
    }

    private void load() {
        if (!store.exists()) return;
        try {
            JSONObject root = new JSONObject(new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8));
            nextId = root.getInt("nextId");
            JSONArray list = root.getJSONArray("tasks");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                Task t = new Task();
                t.id = o.getInt("id");
                t.name = o.getString("name");
                t.url = o.getString("url");
                t.chunks = o.getInt("chunks");
                t.folder = o.getString("folder");
                t.ext = o.isNull("ext") ? null : o.getString("ext");
                t.overwrite = o.getBoolean("overwrite");
                t.priority = o.getBoolean("priority");
                t.state = o.getInt("state");
                t.size = o.getLong("size");
                t.done = t.state == STATE_FINISHED ? targetFile(t).length() : partFile(t).length();
                tasks.put(t.id, t);
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "reading the task list failed", e);
        }
    }
}
