/*
 * Lets several watchers share one Android FileObserver per path, handing each watcher only the
 * events that match its own mask. startWatching and stopWatching keep a set of watchers for each
 * File in the WatcherRegistry map. Both lock on that map while they change it. The first watcher
 * on a path creates the observer, and later watchers reuse it. The observer copies the current
 * set, then calls onFileEvent on every member whose mask overlaps the event. stopWatching must
 * follow startWatching; on a watcher that never started it does nothing.
 */
package com.tellavio.utility.instadownloader.utils;

import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public abstract class FileWatcher
{
    /**
     * Bit mask compared with each event by AND: a watcher with mask CREATE gets CREATE events but
     * not MODIFY ones.
     */
    private final int eventMask;
    private final File file;
    private FileObserver observer;
    
    /**
     * The mask takes effect only when events are handed out; the shared FileObserver is built from
     * the path alone, so it receives every event kind.
     */
    public FileWatcher(final String path, final int eventMask) {
        super();
        Intrinsics.checkParameterIsNotNull(path, "path");
        this.eventMask = eventMask;
        this.file = new File(path);
    }
    
    public abstract void onFileEvent(final int event, final String fileName);
    
    public final void startWatching() {
        // The registry map is the one lock for the map and for every watcher set in it, so
        // registering and removing on different threads cannot interleave.
        synchronized (WatcherRegistry.getWatchers()) {
            if (!WatcherRegistry.getWatchers().containsKey(this.file)) {
                WatcherRegistry.getWatchers().put(this.file, new LinkedHashSet<FileWatcher>());
            }
            final Set<FileWatcher> set = WatcherRegistry.getWatchers().get(this.file);
            // The entry was put just above under the same lock, so this null branch only throws.
            if (set == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            final Set<FileWatcher> set2 = set;
            // All watchers of the same path share one FileObserver
            FileObserver observer;
            // An empty set also happens after every watcher has stopped, because the entry stays
            // in the map; the earlier observer was stopped then, so a fresh one is built.
            if (set2.isEmpty()) {
                observer = new FileObserver(this.file.getPath()) {
                    @Override
                    public void onEvent(final int event, final String fileName) {
                        // The set changes under the registry's lock on other threads: tell the watchers of that moment
                        final List<FileWatcher> watchers;
                        synchronized (WatcherRegistry.getWatchers()) {
                            watchers = new ArrayList<FileWatcher>(set2);
                        }
                        for (final FileWatcher fileWatcher : watchers) {
                            // An event goes to a watcher only if it shares at least one bit with
                            // that watcher's mask.
                            if ((fileWatcher.eventMask & event) != 0x0) {
                                fileWatcher.onFileEvent(event, fileName);
                            }
                        }
                    }
                };
            }
            else {
                // Every member of the set holds the same observer, so any member's field will do.
                observer = ((FileWatcher)set2.iterator().next()).observer;
            }
            this.observer = observer;
            // The set ignores a repeat add, so starting the same watcher twice leaves a single
            // entry.
            set2.add(this);
            final FileObserver observer2 = this.observer;
            if (observer2 == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // Called on every registration, including when the shared observer is already running
            // for earlier watchers.
            observer2.startWatching();
            Unit unit = Unit.INSTANCE;
        }
    }
    
    public final void stopWatching() {
        synchronized (WatcherRegistry.getWatchers()) {
            final Set<FileWatcher> set = WatcherRegistry.getWatchers().get(this.file);
            if (set != null) {
                // A watcher that never started, or has already stopped, has a null observer and
                // leaves the set untouched.
                if (this.observer == null) {
                    return;
                }
                final Set<FileWatcher> set2 = set;
                set2.remove(this);
                // The shared observer stops only when no watcher is left on the path
                if (set2.isEmpty()) {
                    final FileObserver observer = this.observer;
                    if (observer == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    observer.stopWatching();
                }
                // Clearing the field makes a second stopWatching return at the null check above.
                this.observer = null;
                Unit unit = Unit.INSTANCE;
            }
        }
    }
}
