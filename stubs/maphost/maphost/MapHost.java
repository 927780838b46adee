// Stand-in for the Google Play services map renderer, for local runs and tests: it draws nothing.
// MapHost: the factory delegates behind CameraUpdateFactory / BitmapDescriptorFactory, the list of
// the maps made by MapViews (hooks for tests and the runner) and small proxy helpers.
package maphost;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MapHost {
    private MapHost() {}

    /** A camera change made by CameraUpdateFactory: the factory method's name and arguments. */
    public static final class Update {
        public final String kind;
        public final Object[] args;
        Update(String kind, Object[] args) { this.kind = kind; this.args = args == null ? new Object[0] : args; }
        @Override public String toString() { return kind + Arrays.toString(args); }
    }

    /** A marker icon made by BitmapDescriptorFactory: defaultMarker, asset, bitmap, file, path, resource. */
    public static final class Icon {
        public final String kind;
        public final Object arg;
        Icon(String kind, Object arg) { this.kind = kind; this.arg = arg; }
        @Override public String toString() {
            if (arg instanceof Bitmap) return kind + "(" + ((Bitmap) arg).getWidth() + "x" + ((Bitmap) arg).getHeight() + ")";
            return arg == null ? kind : kind + "(" + arg + ")";
        }
    }

    static final ICameraUpdateFactoryDelegate CAMERA_UPDATES = proxy(ICameraUpdateFactoryDelegate.class,
            (p, m, a) -> ObjectWrapper.wrap(new Update(m.getName(), a)));

    static final com.google.android.gms.internal.maps.zzi ICONS = proxy(com.google.android.gms.internal.maps.zzi.class, (p, m, a) -> {
        switch (m.getName()) {
            case "zzd": return ObjectWrapper.wrap(new Icon("defaultMarker", null));
            case "zze": return ObjectWrapper.wrap(new Icon("defaultMarker", a[0]));
            case "zzf": return ObjectWrapper.wrap(new Icon("asset", a[0]));
            case "zzg": return ObjectWrapper.wrap(new Icon("bitmap", a[0]));
            case "zzh": return ObjectWrapper.wrap(new Icon("file", a[0]));
            case "zzi": return ObjectWrapper.wrap(new Icon("path", a[0]));
            case "zzj": return ObjectWrapper.wrap(new Icon("resource", a[0]));
            default: return null;
        }
    });

    private static final List<FakeMap> maps = new ArrayList<>();
    private static Object owner;

    /** The maps of this test / run: a new Application (the next test) starts an empty list. */
    static synchronized List<FakeMap> current() {
        Object app = org.robolectric.RuntimeEnvironment.getApplication();
        if (owner != app) {
            maps.clear();
            owner = app;
        }
        return maps;
    }

    /** Sets the static delegates of CameraUpdateFactory and BitmapDescriptorFactory. */
    public static void install() {
        CameraUpdateFactory.zza(CAMERA_UPDATES);
        BitmapDescriptorFactory.zza(ICONS);
    }

    /** The map of the MapView created last (null before any): its markers, camera, listeners, gestures. */
    public static FakeMap last() {
        List<FakeMap> all = current();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** All maps created in this test / run, oldest first. */
    public static List<FakeMap> maps() { return new ArrayList<>(current()); }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, InvocationHandler h) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "equals": return p == a[0];
                    case "hashCode": return System.identityHashCode(p);
                    default: return type.getSimpleName() + "@maphost";
                }
            }
            if (m.getName().equals("asBinder")) return null;
            Object r = h.invoke(p, m, a);
            return r != null || !m.getReturnType().isPrimitive() ? r : zero(m.getReturnType());
        });
    }

    static Object zero(Class<?> t) {
        if (t == boolean.class) return false;
        if (t == int.class) return 0;
        if (t == float.class) return 0f;
        if (t == long.class) return 0L;
        if (t == double.class) return 0d;
        return null;
    }

    /** Calls the method `name` of a listener stub the real GoogleMap handed over (null: nothing). */
    static Object call(Object target, String name, Object... args) {
        if (target == null) return null;
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    Throwable c = e.getCause();
                    if (c instanceof RuntimeException) throw (RuntimeException) c;
                    if (c instanceof Error) throw (Error) c;
                    throw new RuntimeException(c);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new IllegalArgumentException(target.getClass() + " has no " + name);
    }
}
