// Stand-in for Fetch 2's Fetch (com.tonyodev.fetch2), not served by any registry: only the members this app calls.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Func;
import java.util.List;

/** Downloader: queues requests, transfers them over HTTP in the background, reports events on the main thread. */
public interface Fetch {
    /** Either func may be null. Both are called on the main thread. */
    Fetch enqueue(Request request, Func<Request> onSuccess, Func<Error> onError);
    Fetch pause(int id);
    Fetch resume(int id);
    Fetch retry(int id);
    Fetch cancel(int id);
    Fetch remove(int id);
    Fetch delete(int id);
    Fetch cancel(List<Integer> ids);
    Fetch remove(List<Integer> ids);
    Fetch delete(List<Integer> ids);
    Fetch getDownloads(Func<List<? extends Download>> func);
    Fetch getDownloadsWithStatus(Status status, Func<List<? extends Download>> func);
    Fetch addListener(FetchListener listener);
    Fetch addListener(FetchListener listener, boolean notify);
    Fetch removeListener(FetchListener listener);

    final class Impl {
        private Impl() { }

        /** A new, independent downloader for the given configuration. */
        public static Fetch getInstance(FetchConfiguration configuration) {
            return new FetchImpl(configuration);
        }
    }
}
