// Stand-in for Fetch 2's download record (com.tonyodev.fetch2), not served by any registry: backs the Download interface.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Extras;

/** Mutable state of one download, owned by FetchImpl; callers only ever get copies. */
final class DownloadInfo implements Download {
    final Request request;
    Status status = Status.NONE;
    Error error = Error.NONE;
    long downloaded;
    long total = -1;
    long speed;
    private Extras extras;

    DownloadInfo(Request request) { this.request = request; }

    /** An unchanging snapshot of the current state. */
    DownloadInfo copy() {
        DownloadInfo c = new DownloadInfo(request);
        c.status = status;
        c.error = error;
        c.downloaded = downloaded;
        c.total = total;
        c.speed = speed;
        c.extras = new Extras(request.getExtras().getMap());
        return c;
    }

    /** Milliseconds left at the current speed, or -1 when unknown. */
    long eta() { return total > 0 && speed > 0 ? Math.max(0, total - downloaded) * 1000 / speed : -1; }

    @Override public int getId() { return request.getId(); }
    @Override public String getUrl() { return request.getUrl(); }
    @Override public String getFile() { return request.getFile(); }
    @Override public Status getStatus() { return status; }
    @Override public int getProgress() {
        return status == Status.COMPLETED ? 100 : total <= 0 ? -1 : (int) Math.min(100, downloaded * 100 / total);
    }
    @Override public Extras getExtras() { return extras != null ? extras : request.getExtras(); }
    @Override public Request getRequest() { return request; }
    @Override public long getDownloadedBytesPerSecond() { return speed; }
    @Override public long getDownloaded() { return downloaded; }
    @Override public long getTotal() { return total; }
    @Override public Error getError() { return error; }

    @Override public String toString() {
        return "Download(id=" + getId() + ", status=" + status + ", progress=" + getProgress()
                + ", downloaded=" + downloaded + ", total=" + total + ", error=" + error + ")";
    }
}
