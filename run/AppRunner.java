import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import com.Galrarel.etide.SplashActivity;

/**
 * The program's start for this machine: launches the app from SplashActivity under Robolectric,
 * with the tide server stand-in of stubs/ started first, plays the steps given in the system
 * property run.input (separated by ';': click NAME, longclick NAME, type NAME TEXT, back,
 * wait MS, show; on the map: marker TITLE taps that station marker, longpress LAT LON long-presses
 * the map there, pan LAT LON [ZOOM] drags the map there; server down|up cuts the app off the
 * stand-in or puts it back, work WORKER runs that worker of the app once as WorkManager does, widget
 * KEY adds a home-screen widget for that station as a launcher does), and prints the screen after
 * each step: the activity on top and its visible texts, then the widgets' texts. NAME is a view id
 * name or a text shown on the screen. Started activities of the app are launched in turn; intents
 * to other apps are printed.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppRunner {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final java.util.List<Integer> widgets = new java.util.ArrayList<>();

    /** Before the application starts, so that it reads the stand-in's address. */
    @BeforeClass
    public static void startServer() {
        System.out.println("tide server stand-in: " + tideserver.TideServer.ensureStarted());
    }

    @Test
    public void run() throws Exception {
        stack.push(Robolectric.buildActivity(SplashActivity.class).setup());
        settle(1500);
        show();
        for (String step : System.getProperty("run.input", "").split(";")) {
            String[] words = step.trim().split("\\s+", 3);
            if (words[0].isEmpty()) continue;
            System.out.println("> " + step.trim());
            switch (words[0]) {
                case "click": find(step.trim().split("\\s+", 2)[1]).performClick(); break;
                case "longclick": find(step.trim().split("\\s+", 2)[1]).performLongClick(); break;
                case "type": ((EditText) find(words[1])).setText(words.length > 2 ? words[2] : ""); break;
                case "back": top().onBackPressed(); break;
                case "wait": settle(Long.parseLong(words[1])); break;
                case "show": break;
                case "marker": maphost.MapHost.last().clickMarker(step.trim().substring(6).trim()); break;
                case "longpress": maphost.MapHost.last().longClickMap(latLng(step)); break;
                case "pan": pan(step); break;
                case "server":
                    unnamed.NetRequest.defaultHost = words[1].equals("down") ? "localhost:1" : System.getProperty("tide.host");
                    unnamed.NetRequest.alternateHost = words[1].equals("down") ? "localhost:1" : System.getProperty("tide.althost");
                    break;
                case "work":
                    androidx.work.WorkManager.getInstance(RuntimeEnvironment.getApplication()).enqueue(androidx.work.OneTimeWorkRequest.from(
                            Class.forName("com.galrarel.bsvgmap." + words[1]).asSubclass(androidx.work.ListenableWorker.class)));
                    break;
                case "widget": widget(words[1]); break;
                default: System.out.println("unknown step " + words[0]);
            }
            settle(500);
            show();
        }
        // the screens are closed, so their timers do not run on into the tests after this one
        while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
    }

    /** The LAT LON after a step's keyword. */
    private static com.google.android.gms.maps.model.LatLng latLng(String step) {
        String[] w = step.trim().split("\\s+");
        return new com.google.android.gms.maps.model.LatLng(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
    }

    /** pan LAT LON [ZOOM]: the camera moves there as a drag (and pinch) would move it. */
    private static void pan(String step) {
        String[] w = step.trim().split("\\s+");
        maphost.MapHost.last().gesture(w.length > 3
                ? com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng(step), Float.parseFloat(w[3]))
                : com.google.android.gms.maps.CameraUpdateFactory.newLatLng(latLng(step)));
    }

    /** A widget placed for the station KEY: its settings name the station, then the provider draws it. */
    private void widget(String key) {
        Application app = RuntimeEnvironment.getApplication();
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(com.galrarel.tide.TideWidgetProvider.class, com.Galrarel.etide.R.layout.tide_widget);
        unnamed.PreferenceStore.getInstance(app).putWidgetStationKey(id, key, "WidgetTideStation");
        com.galrarel.tide.TideWidgetProvider.updateWidget(app, null, id, null, true);
        widgets.add(id);
    }

    private Activity top() {
        return stack.peek().get();
    }

    /** Lets the main looper and the app's background work run for about ms milliseconds. */
    private void settle(long ms) throws InterruptedException {
        long end = SystemClock.uptimeMillis() + ms;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
        } while (SystemClock.uptimeMillis() < end);
    }

    /** Launches what the app started and drops what finished. */
    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                try {
                    Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
                    if (!stack.isEmpty() && !top().isFinishing()) stack.peek().pause().stop();
                    stack.push(Robolectric.buildActivity(cls, intent).setup());
                    System.out.println("started " + cls.getSimpleName());
                } catch (ClassNotFoundException e) {
                    System.out.println("started " + component.getClassName() + " (not in the build yet)");
                }
            } else {
                System.out.println("started outside the app: " + intent + " " + intent.getExtras());
            }
        }
        while (!stack.isEmpty() && top().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) stack.peek().start().resume();
        }
    }

    private View find(String name) {
        for (View root : roots()) {
            int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
            View view = id != 0 ? root.findViewById(id) : null;
            if (view == null) view = findText(root, name);
            if (view != null) return view;
        }
        throw new IllegalArgumentException("no view " + name);
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The windows of the activity on top (its own and its dialogs'), the newest first. */
    private java.util.List<View> roots() {
        java.util.List<View> roots = new java.util.ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            android.content.Context context = root.getContext();
            while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper) {
                context = ((android.content.ContextWrapper) context).getBaseContext();
            }
            if (stack.isEmpty() || context == top() || root == top().getWindow().getDecorView()) roots.add(0, root);
        }
        return roots;
    }

    private void show() {
        if (stack.isEmpty()) {
            System.out.println("== (no activity)");
            return;
        }
        System.out.println("== " + top().getClass().getSimpleName());
        for (View root : roots()) print(root);
        for (int id : widgets) {
            System.out.println("== widget " + id);
            print(shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id));
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
            System.out.println("  " + id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
