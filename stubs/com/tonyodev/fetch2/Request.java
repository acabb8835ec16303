// Stand-in for Fetch 2's Request (com.tonyodev.fetch2), not served by any registry: only the members this app calls.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Extras;

/** What to download (url) and where to write it (file path). */
public class Request {
    private final String url;
    private final String file;
    private final int id;
    private NetworkType networkType = NetworkType.ALL;
    private Priority priority = Priority.NORMAL;
    private Extras extras = new Extras();

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
        this.id = url.hashCode() * 31 + file.hashCode();
    }

    public int getId() { return id; }
    public String getUrl() { return url; }
    public String getFile() { return file; }
    public void setNetworkType(NetworkType networkType) { this.networkType = networkType; }
    public void setPriority(Priority priority) { this.priority = priority; }
    public void setExtras(Extras extras) { this.extras = extras == null ? new Extras() : extras; }
    public Extras getExtras() { return extras; }

    @Override
    public String toString() {
        return "Request(id=" + id + ", url=" + url + ", file=" + file
                + ", networkType=" + networkType + ", priority=" + priority + ")";
    }
}
