/*
 * Drives the app under Robolectric as a scripted user session. run serves the Instagram posts
 * locally, then runApp sets up the device, opens the launcher activity and replays the
 * comma-separated steps. After the start and after each step, settle pumps the main looper and
 * carries out what the app asked Android for until a pass changes nothing. Then show prints the
 * visible views, menu, dialogs, toasts, notifications and services, and saves a screenshot. The
 * activities list serves as the back stack, with the top activity last. The services map, the
 * pending events and the toast and screen counters carry state from one step to the next.
 */
package com.tellavio.utility.instadownloader.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tellavio.utility.instadownloader.R;
import com.tellavio.utility.instadownloader.utils.FileWatcher;
import com.tellavio.utility.instadownloader.utils.StatusFolderPaths;
import com.tellavio.utility.instadownloader.utils.WatcherRegistry;

import com.instagram.standin.InstagramSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The start command: plays Android's part for the app as a user runs it. Starts the launcher activity
 * (MAIN/LAUNCHER of the manifest), prints the screen and writes target/screen-N.png, then does the steps of
 * -Dsteps=a,b,... and prints the screen after each: click:ID, type:ID=TEXT, menu:ID, item:N (row N of the
 * first list shown), back, wait:MS, clip:TEXT, allow (storage permission), tab:N (tab N of the tabs shown),
 * status:NAME (a WhatsApp status arrives: written beside the statuses folder, moved in, and MOVED_TO told to the
 * folder's observer; a picture for .jpg/.png, else a video). The phone has DCIM inside external storage and
 * Instagram and WhatsApp installed. A video view shown is prepared as Android would, with a 10 s video.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {
    /**
     * Back stack of activity controllers: the last entry is the screen on top, which top(), open
     * and settle rely on. An empty list means the app is closed and ends the step loop.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Running services keyed by full class name, in start order. A repeated start of the same name
     * reuses the existing controller and only delivers another start command.
     */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * Lines noted during settle (intents leaving the app, services started or stopped, videos
     * prepared). show prints and clears them, so each appears under the step that caused it.
     */
    private final List<String> events = new ArrayList<>();
    private Application app;
    /**
     * The permission request already answered by an allow step, so a second allow does not send
     * the same result again.
     */
    private ShadowActivity.PermissionsRequest answered;
    /**
     * Count of toasts already seen, so show prints a toast only when one appeared since the
     * previous screen.
     */
    private int toasts;
    /**
     * Numbers the screenshots: the first show writes screen-1.png, the next screen-2.png.
     */
    private int screens;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Instagram's web site: the stand-in, serving the posts of -Dposts (a sample post by default)
        InstagramSite site = InstagramSite.start();
        // The finally stops the server even when a step throws, so its port and threads are
        // released.
        try {
            // Media and profile picture files named in the properties are read relative to that
            // file's folder.
            site.addPosts(new File(System.getProperty("posts", "stubs/instagram/sample/posts.properties")));
            runApp();
        } finally {
            site.stop();
        }
    }

    private void runApp() throws Exception {
        // the phone has WhatsApp: its statuses folder exists (Robolectric's FileObserver throws on a missing one)
        new File(Environment.getExternalStorageDirectory(), StatusFolderPaths.INSTANCE.getStatusFolderPath()).mkdirs();
        // a device of this app's users: DCIM inside external storage, Instagram and WhatsApp installed
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Registering these package names makes the package manager report both apps as installed.
        for (String name : new String[]{"com.instagram.android", "com.whatsapp"}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(installed);
        }
        // Setting the package keeps the query to this app's own activities. get(0) takes the first
        // match as the launcher and throws if the manifest declares none.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        // setClassName makes the intent explicit, so open resolves it to exactly that activity.
        open(main.setClassName(app, launcher.activityInfo.name));
        settle();
        show("start");
        // With no -Dsteps, split yields one empty string, which is skipped, so only the start
        // screen is shown. For "click:btn, back" the second step is " back", trimmed before use.
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isBlank()) continue;
            step(step.trim());
            settle();
            show(step.trim());
            // Once the last activity has finished there is nothing left to act on, so any
            // remaining steps are dropped.
            if (activities.isEmpty()) break;
        }
    }

    private void step(String step) throws Exception {
        // The argument is everything after the first colon. For back and allow, which have no
        // colon, indexOf gives -1 and arg is the whole step, unused. "type:etUrl=a:b" gives arg
        // "etUrl=a:b", which the type branch splits at the first '=' into id etUrl and text "a:b".
        String arg = step.substring(step.indexOf(':') + 1);
        if (step.startsWith("click:")) {
            view(arg).performClick();
        } else if (step.startsWith("type:")) {
            ((TextView) view(arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
        } else if (step.startsWith("menu:")) {
            // The menu is rebuilt and prepared for the current state, so an item hidden during
            // preparation fails the step instead of being selected.
            MenuItem item = menu(top()).findItem(id(arg));
            if (item == null || !item.isVisible()) throw new IllegalStateException("no menu item shown: " + arg);
            // Selection goes through the activity as the options panel would, so fragments that
            // handle the item receive it too.
            top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        } else if (step.startsWith("item:")) {
            // roots lists dialogs before the activity, so a list inside a showing dialog wins.
            // orElseThrow fails the step when no list is visible.
            RecyclerView list = roots().stream().map(AppHost::list).filter(l -> l != null).findFirst().orElseThrow();
            // Scrolling first and then idling the looper lets the list lay out and bind the row.
            // Without this, an off-screen position would have no view holder to click.
            list.scrollToPosition(Integer.parseInt(arg));
            shadowOf(Looper.getMainLooper()).idle();
            list.findViewHolderForAdapterPosition(Integer.parseInt(arg)).itemView.performClick();
        } else if (step.equals("back")) {
            // Back goes to the topmost showing dialog if there is one; the activity gets it only
            // when no dialog is showing.
            List<Dialog> dialogs = dialogs();
            if (dialogs.isEmpty()) top().onBackPressed();
            else dialogs.get(dialogs.size() - 1).onBackPressed();
        } else if (step.startsWith("wait:")) {
            // The wait runs in 50 ms slices, each sleeping real time for background threads and
            // advancing the looper clock by the same amount. For wait:120, three slices run
            // (waited 0, 50, 100), so 150 ms pass.
            for (long waited = 0; waited < Long.parseLong(arg); waited += 50) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        } else if (step.startsWith("clip:")) {
            ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", arg));
        } else if (step.startsWith("tab:")) {
            // no frames are drawn to slide the pages: they jump first, so the tap finds the tab's page shown
            ((ViewPager) find(top().getWindow().getDecorView(), ViewPager.class)).setCurrentItem(Integer.parseInt(arg), false);
            // Selects tab N on the first shown tab bar, searching dialogs first, then the
            // activity.
            roots().stream().map(root -> (TabLayout) find(root, TabLayout.class)).filter(t -> t != null).findFirst().orElseThrow().getTabAt(Integer.parseInt(arg)).select();
        } else if (step.startsWith("status:")) {
            // WhatsApp writes the status beside the folder, then moves it in; Android tells the folder's observer
            File folder = new File(Environment.getExternalStorageDirectory(), StatusFolderPaths.INSTANCE.getStatusFolderPath());
            // The file is written in the folder's parent, so it appears inside the folder only
            // through the move, matching the MOVED_TO event sent below.
            File file = new File(folder.getParentFile(), arg);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Names ending .jpg or .png get a real 2×1 PNG image, so decoders can read it (PNG
                // bytes even under .jpg). Any other name gets 1024 zero bytes.
                if (arg.matches(".*\\.(jpg|png)")) Bitmap.createBitmap(new int[]{0xff3f51b5, 0xffff4081}, 2, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                else out.write(new byte[1024]);
            }
            Files.move(file.toPath(), new File(folder, arg).toPath());
            // Watchers are looked up by the folder's absolute file. If none are registered, the
            // file is moved in and no event is sent.
            Set<FileWatcher> watchers = WatcherRegistry.getWatchers().get(folder.getAbsoluteFile());
            if (watchers != null && !watchers.isEmpty()) {
                // The private field is read by reflection, and onEvent gets the bare file name,
                // since FileObserver reports paths relative to the watched folder.
                Field observer = FileWatcher.class.getDeclaredField("observer"); // the one FileObserver all watchers of the folder share
                observer.setAccessible(true);
                ((FileObserver) observer.get(watchers.iterator().next())).onEvent(FileObserver.MOVED_TO, arg);
            }
        } else if (step.equals("allow")) {
            // Granting first makes later permission checks pass; the result is then delivered to
            // the top activity's last request.
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
            // Only a request not yet answered gets a result. The zero-filled array reads as
            // PERMISSION_GRANTED for each permission, since that constant is 0.
            if (request != null && request != answered) {
                answered = request;
                top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
            }
        } else {
            // A misspelled step stops the run instead of being skipped.
            throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    /** Does what the app asked Android for: starts activities and services, stops services, closes finished activities. */
    private void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the user takes a moment: animations end
        // Passes repeat until one acts on nothing, since opening an activity or starting a service
        // can post more work or start more components. Every branch that acts sets more.
        for (boolean more = true; more; ) {
            shadowOf(Looper.getMainLooper()).idle();
            more = false;
            // Only the top activity's window is searched, and find returns the first shown
            // VideoView, so only that one is prepared.
            VideoView video = activities.isEmpty() ? null : (VideoView) find(top().getWindow().getDecorView(), VideoView.class);
            // Once prepared, a path is stored in the view's tag under R.id.vvVideo. A later pass
            // skips the same path but prepares a new one.
            if (video != null && shadowOf(video).getVideoPath() != null && !shadowOf(video).getVideoPath().equals(video.getTag(R.id.vvVideo))) {
                // Android prepares the file the video view was given, then calls its prepared listener
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(shadowOf(video).getVideoPath()), new ShadowMediaPlayer.MediaInfo(10_000, 0));
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(shadowOf(video).getVideoPath());
                player.prepare();
                player.start();
                // Gives the view the same 10 s that the player reports.
                shadowOf(video).setDuration(10_000);
                video.setTag(R.id.vvVideo, shadowOf(video).getVideoPath());
                if (shadowOf(video).getOnPreparedListener() != null) shadowOf(video).getOnPreparedListener().onPrepared(player);
                events.add("video prepared: " + shadowOf(video).getVideoPath());
                more = true;
            }
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; more = true) open(intent);
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; more = true) {
                String name = intent.getComponent().getClassName();
                // One controller per class name, created on first start. asSubclass throws if the
                // component is not a Service.
                if (!services.containsKey(name)) services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
                // Each delivery passes flags 0 and start id 1, whatever the number of starts.
                services.get(name).withIntent(intent).startCommand(0, 1);
                events.add("service started: " + simple(name));
            }
            // Services the app stopped with stopService.
            for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; more = true) stop(intent.getComponent().getClassName());
            // Iterates over a copy of the keys because stop removes entries from the map.
            for (String name : new ArrayList<>(services.keySet())) {
                if (shadowOf(services.get(name).get()).isStoppedBySelf()) { stop(name); more = true; }
            }
            // Walks from the top down so removals do not shift indexes still to visit. Only when
            // the top is removed is the one below restarted and resumed, as on returning to it.
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (!activities.get(i).get().isFinishing()) continue;
                boolean wasTop = i == activities.size() - 1;
                activities.remove(i).close();
                if (wasTop && !activities.isEmpty()) activities.get(activities.size() - 1).restart().resume();
                more = true;
            }
        }
    }

    private void open(Intent intent) throws Exception {
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        // An intent that resolves to nothing or to another package is only logged, with any
        // wrapped EXTRA_INTENT and its extras, so shares and links leaving the app show in the
        // output.
        if (resolved == null || !app.getPackageName().equals(resolved.activityInfo.packageName)) {
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            events.add("outside the app: " + intent + (inner != null ? " " + inner + " " + inner.getExtras() : ""));
            return;
        }
        // CLEAR_TASK closes the whole stack, top first. Otherwise the current top is paused and
        // stopped, as when a new screen covers it.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!activities.isEmpty()) activities.remove(activities.size() - 1).close();
        } else if (!activities.isEmpty()) {
            activities.get(activities.size() - 1).pause().stop();
        }
        // setup runs create, start, postCreate, resume and visible, so the new activity is ready
        // for the next settle pass.
        activities.add(Robolectric.buildActivity(Class.forName(resolved.activityInfo.name).asSubclass(Activity.class), intent).setup());
    }

    private void stop(String name) {
        ServiceController<? extends Service> service = services.remove(name);
        // The "service stopped" line is logged even when no controller existed for the name.
        if (service != null) service.destroy();
        events.add("service stopped: " + simple(name));
    }

    private void show(String step) {
        Activity activity = activities.isEmpty() ? null : top();
        System.out.println("== " + step + " -> " + (activity == null ? "the app is closed" : simple(activity.getClass().getName())));
        events.forEach(event -> System.out.println("  (" + event + ")"));
        events.clear();
        if (activity == null) return;
        print(activity.getWindow().getDecorView(), 1);
        Menu menu = menu(activity);
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) items.append(" #").append(name(menu.getItem(i).getItemId())).append(" \"").append(menu.getItem(i).getTitle()).append('"');
        }
        if (items.length() > 0) System.out.println("  menu:" + items);
        for (Dialog dialog : dialogs()) {
            System.out.println("  dialog " + name(dialog) + ":");
            print(dialog.getWindow().getDecorView(), 2);
        }
        // Comparing against the previous count prints only the newest toast; if several appeared
        // in one step, only the last is shown.
        if (shadowOf(app).getShownToasts().size() > toasts) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        toasts = shadowOf(app).getShownToasts().size();
        // Every posted notification is printed on every screen, not only new ones.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("  notification: " + n.extras.get(Notification.EXTRA_TITLE) + " | " + n.extras.get(Notification.EXTRA_TEXT));
        }
        if (!services.isEmpty()) System.out.println("  services running: " + services.keySet().stream().map(AppHost::simple).toList());
        picture(activity);
    }

    /** Every view on the screen (not hidden, not scrolled away) that has an id or a text (an image button: its word), indented by depth. */
    private void print(View view, int depth) {
        // A view that is not visible, or whose global visible rect is empty (clipped or scrolled
        // away), is skipped together with its children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        String id = view.getId() != View.NO_ID ? name(view.getId()) : null;
        String text = view instanceof TextView ? "\"" + ((TextView) view).getText() + "\"" : null;
        if ("\"\"".equals(text) && ((TextView) view).getHint() != null) text += " (hint \"" + ((TextView) view).getHint() + "\")";
        // CompoundButton extends TextView, so text is already set here and the state is appended
        // to it.
        if (view instanceof CompoundButton) text += ((CompoundButton) view).isChecked() ? " [on]" : " [off]";
        // A view with an id but no text, such as an image button, is described by its content
        // description.
        if (id != null && text == null && view.getContentDescription() != null) text = "(\"" + view.getContentDescription() + "\")";
        if (id != null || text != null) {
            // depth grows only when this view was printed, so unprinted layout containers add no
            // indentation for their children.
            System.out.println("  ".repeat(depth++) + simple(view.getClass().getName()) + (id != null ? " #" + id : "") + (text != null ? " " + text : ""));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), depth);
    }

    /** The activity's window with the showing dialogs over it, as a PNG (needs Robolectric's native graphics). */
    private void picture(Activity activity) {
        try {
            View decor = activity.getWindow().getDecorView();
            // createBitmap throws on a zero width or height. That case is caught below and
            // reported like a rendering failure.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            for (Dialog dialog : dialogs()) {
                View window = dialog.getWindow().getDecorView();
                // Each dialog dims everything drawn so far, then is drawn centred. setMatrix(null)
                // clears the translation before the next dialog.
                canvas.drawColor(0x99000000);
                canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.setMatrix(null);
            }
            File file = new File("target/screen-" + (++screens) + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  picture: " + file);
        } catch (Throwable e) {
            System.out.println("  (no picture: native graphics do not render here: " + e + ")");
        }
    }

    /** The options menu as Android builds it for the activity and its fragments. */
    private Menu menu(Activity activity) {
        // The PopupMenu only supplies an empty menu to fill and is never shown.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // Preparing after creating applies the visibility and enabled changes the activity and its
        // fragments make for the current state.
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** The view with that id name: in the showing dialogs first (the topmost first), then in the activity. */
    private View view(String name) {
        for (View root : roots()) {
            View view = root.findViewById(id(name));
            if (view != null) return view;
        }
        throw new IllegalStateException("no view on the screen with id " + name);
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        // Inserting each dialog at the front reverses the shown order, so the last shown comes
        // first and the activity's window comes last.
        for (Dialog dialog : dialogs()) roots.add(0, dialog.getWindow().getDecorView());
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private static View find(View view, Class<?> type) {
        // A match that is not shown is passed over, but its children are still searched.
        if (type.isInstance(view) && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static RecyclerView list(View view) {
        // Unlike find, a list must also have an on-screen rect, so a list scrolled out of view is
        // skipped.
        if (view instanceof RecyclerView && view.isShown() && view.getGlobalVisibleRect(new Rect())) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    private List<Dialog> dialogs() {
        // The shadow keeps every dialog ever shown; the filter keeps only those still showing, in
        // shown order.
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).toList();
    }

    private String name(Dialog dialog) {
        // Prefers the class name of the DialogFragment owning the dialog, falling back to the
        // dialog's own class. The cast throws if the top activity is not a FragmentActivity.
        for (Fragment fragment : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() == dialog) return simple(fragment.getClass().getName());
        }
        return simple(dialog.getClass().getName());
    }

    private Activity top() {
        // Throws when the stack is empty; show and settle check activities.isEmpty() before
        // calling it.
        return activities.get(activities.size() - 1).get();
    }

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        // getIdentifier returns 0 for an unknown name, so a typo in a step fails here with the
        // name given.
        if (id == 0) throw new IllegalArgumentException("no id named " + name);
        return id;
    }

    private String name(int id) {
        try {
            // Ids with no resource entry (such as ones generated at run time) yield null, so print
            // treats those views as having no id.
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String simple(String className) {
        // "com.example.MainActivity" gives "MainActivity"; a name without a dot is returned whole,
        // since lastIndexOf gives -1.
        return className.substring(className.lastIndexOf('.') + 1);
    }
}
