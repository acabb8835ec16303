// Stand-in for Fetch 2's downloader (com.tonyodev.fetch2), not served by any registry: the working Fetch behind Fetch.Impl.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;
import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** In-memory download queue; HTTP transfers on worker threads; all callbacks posted to the main looper. */
final class FetchImpl implements Fetch {
    /**
     * Downloads live only in this map and are lost when the process ends. Fetch itself stores its
     * downloads in a database and finds them again after a restart.
     */
    private final Map<Integer, DownloadInfo> downloads = new LinkedHashMap<>();
    private final Map<Integer, Job> jobs = new HashMap<>();
    private final Set<FetchListener> listeners = new CopyOnWriteArraySet<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "fetch-worker");
        t.setDaemon(true);
        return t;
    });
    private final int limit;
    private final long interval;

    FetchImpl(FetchConfiguration configuration) {
        this.limit = Math.max(1, configuration.concurrentLimit);
        this.interval = Math.max(0, configuration.progressReportingInterval);
    }

    private interface Event {
        void fire(FetchListener listener);
    }

    /** A running transfer; stop() makes its worker quit without reporting anything more. */
    private static final class Job {
        final DownloadInfo download;
        volatile boolean stopped;
        volatile HttpURLConnection connection;

        Job(DownloadInfo download) { this.download = download; }
    }

    private static final class FetchException extends IOException {
        private static final long serialVersionUID = 1L;
        final Error error;

        FetchException(String message, Error error, Throwable cause) {
            super(message, cause);
            this.error = error;
        }
    }

    private static final class Block implements DownloadBlock {
        private final int downloadId;
        private final long downloadedBytes;

        Block(int downloadId, long downloadedBytes) {
            this.downloadId = downloadId;
            this.downloadedBytes = downloadedBytes;
        }

        @Override public int getDownloadId() { return downloadId; }
        /**
         * Each download is reported as a single block at position 0. Fetch's parallel downloader
         * splits a file into several blocks, each with its own position.
         */
        @Override public int getBlockPosition() { return 0; }
        @Override public long getDownloadedBytes() { return downloadedBytes; }
    }

    private void emit(Event event) {
        main.post(() -> {
            for (FetchListener listener : listeners) {
                event.fire(listener);
            }
        });
    }

    @Override
    public synchronized Fetch enqueue(Request request, Func<Request> onSuccess, Func<Error> onError) {
        if (downloads.containsKey(request.getId())) {
            if (onError != null) {
                main.post(() -> onError.call(Error.REQUEST_ALREADY_EXIST));
            }
            return this;
        }
        DownloadInfo d = new DownloadInfo(request);
        downloads.put(d.getId(), d);
        d.status = Status.ADDED;
        DownloadInfo added = d.copy();
        emit(l -> l.onAdded(added));
        d.status = Status.QUEUED;
        DownloadInfo queued = d.copy();
        emit(l -> l.onQueued(queued, false));
        if (onSuccess != null) {
            main.post(() -> onSuccess.call(request));
        }
        startNext();
        return this;
    }

    @Override
    public synchronized Fetch pause(int id) {
        DownloadInfo d = downloads.get(id);
        if (d != null && (d.status == Status.DOWNLOADING || d.status == Status.QUEUED || d.status == Status.ADDED)) {
            stopJob(id);
            d.status = Status.PAUSED;
            d.speed = 0;
            DownloadInfo s = d.copy();
            emit(l -> l.onPaused(s));
            startNext();
        }
        return this;
    }

    @Override
    public synchronized Fetch resume(int id) {
        DownloadInfo d = downloads.get(id);
        if (d != null && d.status == Status.PAUSED) {
            d.status = Status.QUEUED;
            DownloadInfo s = d.copy();
            emit(l -> l.onResumed(s));
            emit(l -> l.onQueued(s, false));
            startNext();
        }
        return this;
    }

    @Override
    public synchronized Fetch retry(int id) {
        DownloadInfo d = downloads.get(id);
        if (d != null && (d.status == Status.FAILED || d.status == Status.CANCELLED)) {
            d.status = Status.QUEUED;
            d.error = Error.NONE;
            DownloadInfo s = d.copy();
            emit(l -> l.onQueued(s, false));
            startNext();
        }
        return this;
    }

    @Override public Fetch cancel(int id) { return end(id, Status.CANCELLED); }
    @Override public Fetch remove(int id) { return end(id, Status.REMOVED); }
    @Override public Fetch delete(int id) { return end(id, Status.DELETED); }
    @Override public Fetch cancel(List<Integer> ids) { return endAll(ids, Status.CANCELLED); }
    @Override public Fetch remove(List<Integer> ids) { return endAll(ids, Status.REMOVED); }
    @Override public Fetch delete(List<Integer> ids) { return endAll(ids, Status.DELETED); }

    private synchronized Fetch endAll(List<Integer> ids, Status target) {
        for (Integer id : new ArrayList<>(ids)) {
            if (id != null) {
                end(id, target);
            }
        }
        return this;
    }

    /** Cancel (kept in the list), remove (dropped, file kept) or delete (dropped, file deleted). */
    private synchronized Fetch end(int id, Status target) {
        DownloadInfo d = downloads.get(id);
        if (d == null || (target == Status.CANCELLED
                && (d.status == Status.COMPLETED || d.status == Status.CANCELLED))) {
            return this;
        }
        stopJob(id);
        d.status = target;
        d.speed = 0;
        if (target != Status.CANCELLED) {
            downloads.remove(id);
        }
        if (target == Status.DELETED) {
            new File(d.getFile()).delete();
        }
        DownloadInfo s = d.copy();
        if (target == Status.CANCELLED) {
            emit(l -> l.onCancelled(s));
        } else if (target == Status.REMOVED) {
            emit(l -> l.onRemoved(s));
        } else {
            emit(l -> l.onDeleted(s));
        }
        startNext();
        return this;
    }

    @Override public Fetch getDownloads(Func<List<? extends Download>> func) {
        return getDownloadsWithStatus(null, func);
    }

    @Override
    public synchronized Fetch getDownloadsWithStatus(Status status, Func<List<? extends Download>> func) {
        List<Download> list = new ArrayList<>();
        for (DownloadInfo d : downloads.values()) {
            if (status == null || d.status == status) {
                list.add(d.copy());
            }
        }
        main.post(() -> func.call(list));
        return this;
    }

    @Override public Fetch addListener(FetchListener listener) { return addListener(listener, false); }

    @Override
    public synchronized Fetch addListener(FetchListener listener, boolean notify) {
        listeners.add(listener);
        if (notify) {
            for (DownloadInfo d : downloads.values()) {
                DownloadInfo s = d.copy();
                main.post(() -> replay(listener, s));
            }
        }
        return this;
    }

    @Override
    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    private static void replay(FetchListener l, DownloadInfo s) {
        switch (s.status) {
            case ADDED: l.onAdded(s); break;
            case QUEUED: l.onQueued(s, false); break;
            case DOWNLOADING: l.onProgress(s, s.eta(), s.speed); break;
            case PAUSED: l.onPaused(s); break;
            case COMPLETED: l.onCompleted(s); break;
            case CANCELLED: l.onCancelled(s); break;
            case FAILED: l.onError(s, s.error, null); break;
            default: break;
        }
    }

    private void stopJob(int id) {
        Job job = jobs.remove(id);
        if (job != null) {
            job.stopped = true;
            HttpURLConnection c = job.connection;
            if (c != null) {
                executor.execute(c::disconnect); // unblocks a pending read, off the caller's thread
            }
        }
    }

    /** Starts queued downloads, in queue order, while fewer than the limit are running. */
    private synchronized void startNext() {
        int running = 0;
        for (DownloadInfo d : downloads.values()) {
            if (d.status == Status.DOWNLOADING) {
                running++;
            }
        }
        for (DownloadInfo d : downloads.values()) {
            if (running >= limit) {
                break;
            }
            if (d.status == Status.QUEUED) {
                d.status = Status.DOWNLOADING;
                Job job = new Job(d);
                jobs.put(d.getId(), job);
                executor.execute(() -> run(job));
                running++;
            }
        }
    }

    private void run(Job job) {
        DownloadInfo d = job.download;
        try {
            transfer(job);
            synchronized (this) {
                if (!job.stopped) {
                    jobs.remove(d.getId());
                    d.status = Status.COMPLETED;
                    d.total = d.downloaded;
                    DownloadInfo s = d.copy();
                    emit(l -> l.onCompleted(s));
                }
            }
        } catch (Exception e) {
            synchronized (this) {
                if (!job.stopped) {
                    jobs.remove(d.getId());
                    d.status = Status.FAILED;
                    d.speed = 0;
                    d.error = errorFor(e);
                    DownloadInfo s = d.copy();
                    emit(l -> l.onError(s, s.error, e));
                }
            }
        } finally {
            HttpURLConnection c = job.connection;
            if (c != null) {
                c.disconnect();
            }
            startNext();
        }
    }

    private static Error errorFor(Throwable t) {
        if (t instanceof FetchException) {
            return ((FetchException) t).error;
        } else if (t instanceof SocketTimeoutException) {
            return Error.CONNECTION_TIMED_OUT;
        } else if (t instanceof UnknownHostException) {
            return Error.UNKNOWN_HOST;
        } else if (t instanceof IOException) {
            return Error.CONNECTION_FAILED;
        }
        return Error.UNKNOWN;
    }

    /** Downloads into the file, resuming from the bytes on disk when the download had started before. */
    private void transfer(Job job) throws IOException {
        DownloadInfo d = job.download;
        File file = new File(d.getFile());
        long offset;
        synchronized (this) {
            offset = d.downloaded > 0 && file.exists() ? file.length() : 0;
        }
        HttpURLConnection conn = open(job, d.getUrl(), offset);
        int code = conn.getResponseCode();
        if (code == 416 && offset > 0) { // range not satisfiable: start over
            conn.disconnect();
            offset = 0;
            conn = open(job, d.getUrl(), 0);
            code = conn.getResponseCode();
        }
        if (code >= 400) {
            Error error = code == 404 ? Error.HTTP_NOT_FOUND : Error.REQUEST_NOT_SUCCESSFUL;
            throw new FetchException("HTTP " + code + " for " + d.getUrl(), error, null);
        }
        boolean append = offset > 0 && code == 206;
        long start = append ? offset : 0;
        long length = conn.getContentLengthLong();
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        OutputStream out;
        synchronized (this) { // file created under the lock so a concurrent delete() cannot be undone
            if (job.stopped) {
                return;
            }
            try {
                out = new FileOutputStream(file, append);
            } catch (IOException e) {
                throw new FetchException("Cannot write " + file, Error.WRITE_PERMISSION_DENIED, e);
            }
            d.downloaded = start;
            d.total = length >= 0 ? start + length : -1;
            DownloadInfo s = d.copy();
            List<DownloadBlock> blocks = Collections.singletonList(new Block(s.getId(), s.downloaded));
            emit(l -> l.onStarted(s, blocks, 1));
        }
        long begin = System.currentTimeMillis();
        long windowStart = begin;
        long windowBytes = 0;
        long lastReport = begin;
        byte[] buffer = new byte[16 * 1024];
        try (InputStream in = conn.getInputStream(); OutputStream o = out) {
            int n;
            while (!job.stopped && (n = in.read(buffer)) != -1) {
                try {
                    o.write(buffer, 0, n);
                } catch (IOException e) {
                    throw new FetchException("Cannot write " + file, Error.UNKNOWN_IO_ERROR, e);
                }
                long now = System.currentTimeMillis();
                windowBytes += n;
                synchronized (this) {
                    if (job.stopped) {
                        return;
                    }
                    d.downloaded += n;
                    if (now - windowStart >= 500) {
                        d.speed = windowBytes * 1000 / (now - windowStart);
                        windowStart = now;
                        windowBytes = 0;
                    }
                    if (now - lastReport >= interval) {
                        lastReport = now;
                        report(d);
                    }
                }
            }
        }
        synchronized (this) {
            if (job.stopped) {
                return;
            }
            if (d.total >= 0 && d.downloaded < d.total) {
                throw new IOException("Connection closed after " + d.downloaded + " of " + d.total + " bytes");
            }
            if (d.speed == 0) {
                d.speed = (d.downloaded - start) * 1000 / Math.max(1, System.currentTimeMillis() - begin);
            }
            d.total = d.downloaded;
            report(d);
        }
    }

    private void report(DownloadInfo d) {
        DownloadInfo s = d.copy();
        long eta = s.eta();
        emit(l -> { // Fetch's order: the block first, then the progress with its speed
            l.onDownloadBlockUpdated(s, new Block(s.getId(), s.downloaded), 1);
            l.onProgress(s, eta, s.speed);
        });
    }

    /** Opens the connection, following up to 10 redirects (also across http/https). */
    private static HttpURLConnection open(Job job, String address, long offset) throws IOException {
        URL url = new URL(address);
        for (int i = 0; i <= 10; i++) {
            if (job.stopped) {
                throw new IOException("Stopped");
            }
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setInstanceFollowRedirects(false);
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            if (offset > 0) {
                c.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            job.connection = c;
            int code = c.getResponseCode();
            String location = c.getHeaderField("Location");
            if (code < 300 || code > 308 || code == 304 || location == null) {
                return c;
            }
            c.disconnect();
            url = new URL(url, location);
        }
        throw new IOException("Too many redirects for " + address);
    }
}
