// Stand-in for Fetch 2's FetchConfiguration (com.tonyodev.fetch2), not served by any registry: only the members this app calls.
package com.tonyodev.fetch2;

import android.content.Context;

/** Settings for a Fetch instance. */
public class FetchConfiguration {
    final Context context;
    final int concurrentLimit;
    final long progressReportingInterval;

    private FetchConfiguration(Builder builder) {
        this.context = builder.context;
        this.concurrentLimit = builder.concurrentLimit;
        this.progressReportingInterval = builder.progressReportingInterval;
    }

    public static class Builder {
        private final Context context;
        private int concurrentLimit = 1;
        private long progressReportingInterval = 2000;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            // Clamps to 1; Fetch 2 throws FetchException on negatives and allows zero.
            this.concurrentLimit = Math.max(1, limit);
            return this;
        }

        public Builder setProgressReportingInterval(long ms) {
            // Clamps negatives to 0; Fetch 2 throws FetchException.
            this.progressReportingInterval = Math.max(0, ms);
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}
