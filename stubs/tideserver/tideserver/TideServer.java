/*
 * This is a stand-in for the app's tide server, for local runs and tests (the real server
 * cannot be reached from the build machines). It computes tides from a harmonic model of the
 * stations listed in stations.txt (next to this file / on the class path as
 * /tideserver/stations.txt), plus sun and moon rise/set times from low-precision formulas.
 *
 * It answers GET https://localhost:PORT/tide/tideservices.aspx?<query> with:
 *   mode=gas&loc=ID&start=yyyy-MM-ddTHH:00:00&end=...   station tides, astro events, curve (UTC)
 *   top=..&left=..&bottom=..&right=..&numberX=..&numberY=..  stations in a box, one per grid cell
 *   filter=TEXT                                        stations whose name or id contains TEXT
 * Bad query -> 400, unknown station -> 404. Plain JDK only (com.sun.net.httpserver).
 */
package tideserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.DoubleUnaryOperator;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class TideServer {

    static final String PATH = "/tide/tideservices.aspx";
    static final DateTimeFormatter UTC_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
    static final int MAX_DAYS = 31;
    static final int MAX_SEARCH = 100;

    // ---------------------------------------------------------------- harmonic constituents

    static final String[] CON_NAMES = {"M2", "S2", "N2", "K2", "K1", "O1", "P1", "Q1", "M4"};
    /** Angular speeds in degrees per hour. */
    static final double[] CON_SPEEDS = {28.9841042, 30.0, 28.4397295, 30.0821373,
            15.0410686, 13.9430356, 14.9589314, 13.3986609, 57.9682084};
    /** Astronomical argument: multipliers of T (mean solar hour angle), s, h, p, then a constant in degrees. */
    static final double[][] CON_ARGS = {{2, -2, 2, 0, 0}, {2, 0, 0, 0, 0}, {2, -3, 2, 1, 0}, {2, 0, 2, 0, 0},
            {1, 0, 1, 0, 90}, {1, -2, 1, 0, -90}, {1, 0, -1, 0, -90}, {1, -3, 1, 1, -90}, {4, -4, 4, 0, 0}};
    /** Reference epoch of the model, 2000-01-01T00:00:00Z, in epoch seconds. */
    static final long EPOCH = 946_684_800L;
    /** Equilibrium argument V0 (degrees) of each constituent at EPOCH. */
    static final double[] V0 = new double[CON_NAMES.length];

    static {
        double d = -0.5; // days from J2000.0 (2000-01-01T12:00) to EPOCH
        double[] astro = {180.0,                      // T: mean sun hour angle at 0h UT
                218.3165 + 13.17639648 * d,           // s: mean longitude of the moon
                280.4665 + 0.98564736 * d,            // h: mean longitude of the sun
                83.3532 + 0.11140353 * d};            // p: longitude of lunar perigee
        for (int i = 0; i < CON_NAMES.length; i++) {
            double v = CON_ARGS[i][4];
            for (int k = 0; k < 4; k++) v += CON_ARGS[i][k] * astro[k];
            V0[i] = ((v % 360) + 360) % 360;
        }
    }

    // ---------------------------------------------------------------- stations

    record Station(String id, String fullName, double lat, double lon, ZoneId zone, double z0,
                   double[] amp, double[] speedRad, double[] phaseRad) {

        /** Height in mm above datum at the given instant (epoch seconds). */
        double height(double epochSec) {
            double t = (epochSec - EPOCH) / 3600.0, h = z0;
            for (int i = 0; i < amp.length; i++) h += amp[i] * Math.cos(speedRad[i] * t + phaseRad[i]);
            return h;
        }

        /** Time derivative of the height (mm per hour). */
        double slope(double epochSec) {
            double t = (epochSec - EPOCH) / 3600.0, s = 0;
            for (int i = 0; i < amp.length; i++) s -= amp[i] * speedRad[i] * Math.sin(speedRad[i] * t + phaseRad[i]);
            return s;
        }

        /** The name without its last part (state or country), for the tdm header. */
        String shortName() {
            int cut = fullName.lastIndexOf(", ");
            return cut > 0 ? fullName.substring(0, cut) : fullName;
        }
    }

    static final List<Station> STATIONS = loadStations();
    static final Map<String, Station> BY_ID = new HashMap<>();

    static {
        for (Station s : STATIONS) BY_ID.put(s.id(), s);
    }

    static List<Station> loadStations() {
        try (InputStream in = openStationFile();
             BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            List<Station> list = new ArrayList<>();
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                try {
                    list.add(parseStation(line));
                } catch (RuntimeException e) {
                    throw new IllegalStateException("bad line in stations.txt: " + line, e);
                }
            }
            return List.copyOf(list);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read stations.txt", e);
        }
    }

    static InputStream openStationFile() throws IOException {
        InputStream in = TideServer.class.getResourceAsStream("stations.txt");
        if (in != null) return in;
        Path p = Path.of("stubs/tideserver/tideserver/stations.txt");
        if (Files.isRegularFile(p)) return Files.newInputStream(p);
        throw new IOException("stations.txt not found on the class path nor at " + p.toAbsolutePath());
    }

    static Station parseStation(String line) {
        String[] f = line.split("\\|");
        if (f.length < 7) throw new IllegalArgumentException("expected 7 fields");
        String id = f[0].trim(), name = f[1].trim();
        String expectedId = "x_" + name.replace(", ", "%_").replace(' ', '_');
        if (!id.equals(expectedId)) throw new IllegalArgumentException("id should be " + expectedId);
        String[] triples = String.join(" ", List.of(f).subList(6, f.length)).trim().split("\\s+");
        double[] amp = new double[triples.length], speed = new double[triples.length], phase = new double[triples.length];
        for (int i = 0; i < triples.length; i++) {
            String[] c = triples[i].split(":");
            int k = List.of(CON_NAMES).indexOf(c[0]);
            if (k < 0 || c.length != 3) throw new IllegalArgumentException("bad constituent " + triples[i]);
            amp[i] = Double.parseDouble(c[1]);
            speed[i] = Math.toRadians(CON_SPEEDS[k]);
            phase[i] = Math.toRadians(V0[k] - Double.parseDouble(c[2]));
        }
        return new Station(id, name, Double.parseDouble(f[2].trim()), Double.parseDouble(f[3].trim()),
                ZoneId.of(f[4].trim()), Double.parseDouble(f[5].trim()), amp, speed, phase);
    }

    // ---------------------------------------------------------------- server

    /** Starts the HTTPS stand-in on 127.0.0.1:port (0 = any free port). Its threads are daemons. */
    public static HttpsServer start(int port) {
        try {
            HttpsServer server = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            server.createContext("/", TideServer::handle);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "tide-server-worker");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(pool);
            // The JDK's dispatcher thread inherits the daemon flag of the thread calling start(),
            // so start it from a daemon thread: the server then never keeps the JVM alive.
            Thread starter = new Thread(server::start, "tide-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("cannot start tide server on port " + port, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while starting tide server", e);
        }
    }

    static SSLContext sslContext() throws IOException {
        String path = System.getProperty("tide.keystore", "target/tide-stub.p12");
        char[] password = System.getProperty("tide.keystore.password", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(path)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw new IOException("cannot load keystore " + path + ": " + e.getMessage(), e);
        } catch (Exception e) {
            throw new IOException("cannot set up TLS from " + path, e);
        }
    }

    /**
     * Starts the server once per JVM and returns "localhost:PORT". The system property tide.host is
     * the JVM-wide flag, since this class may be loaded by several class loaders.
     */
    public static String ensureStarted() {
        // String literals are interned JVM-wide, so this lock is shared across class loaders too.
        synchronized ("tideserver.TideServer.ensureStarted") {
            String host = System.getProperty("tide.host");
            if (host != null) return host;
            host = "localhost:" + start(0).getAddress().getPort();
            System.setProperty("tide.host", host);
            System.setProperty("tide.althost", host);
            return host;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        HttpsServer server = start(port);
        System.out.println("tide server on localhost:" + server.getAddress().getPort());
        new CountDownLatch(1).await(); // the server threads are daemons: keep main alive until killed
    }

    /** An error answer with an HTTP status. */
    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body, type = "text/xml; charset=UTF-8";
        try {
            if (!ex.getRequestURI().getPath().equals(PATH)) throw new HttpError(404, "not found");
            if (!ex.getRequestMethod().equals("GET")) throw new HttpError(405, "only GET");
            body = answer(parseQuery(ex.getRequestURI().getRawQuery()));
        } catch (HttpError e) {
            status = e.status;
            body = e.getMessage() + "\n";
        } catch (IllegalArgumentException | DateTimeException e) {
            status = 400;
            body = "bad request: " + e.getMessage() + "\n";
        } catch (RuntimeException e) {
            status = 500;
            body = "server error: " + e + "\n";
        }
        if (status != 200) type = "text/plain; charset=UTF-8";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    static String answer(Map<String, String> q) {
        if (q.containsKey("mode")) {
            if (!q.get("mode").equals("gas")) throw new HttpError(400, "unknown mode");
            return stationTides(q);
        }
        if (q.containsKey("filter")) return search(q.get("filter"));
        if (q.containsKey("top")) return box(q);
        throw new HttpError(400, "unknown request");
    }

    static String required(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null || v.isBlank()) throw new HttpError(400, "missing parameter " + key);
        return v.trim();
    }

    // ---------------------------------------------------------------- station lists

    static String box(Map<String, String> q) {
        double top = Double.parseDouble(required(q, "top")), bottom = Double.parseDouble(required(q, "bottom"));
        double left = Double.parseDouble(required(q, "left")), right = Double.parseDouble(required(q, "right"));
        int nx = Integer.parseInt(required(q, "numberX")), ny = Integer.parseInt(required(q, "numberY"));
        if (!(top > bottom) || nx < 1 || ny < 1 || Double.isNaN(left) || Double.isNaN(right))
            throw new HttpError(400, "bad box");
        double width = right - left;
        if (width < 0) width += 360; // left > right: the box crosses 180 degrees
        Map<Long, Station> cells = new LinkedHashMap<>(); // first station in file order wins its cell
        for (Station s : STATIONS) {
            double dx = s.lon() - left;
            if (dx < 0) dx += 360;
            if (s.lat() > top || s.lat() < bottom || dx > width) continue;
            long col = width == 0 ? 0 : Math.min(nx - 1, (long) (dx / width * nx));
            long row = Math.min(ny - 1, (long) ((top - s.lat()) / (top - bottom) * ny));
            cells.putIfAbsent(row * nx + col, s);
        }
        return stationList(cells.values());
    }

    static String search(String filter) {
        String f = filter.trim().toLowerCase(Locale.ROOT);
        List<Station> found = new ArrayList<>();
        for (Station s : STATIONS) {
            if (f.isEmpty() || found.size() >= MAX_SEARCH) break;
            if (s.fullName().toLowerCase(Locale.ROOT).contains(f) || s.id().toLowerCase(Locale.ROOT).contains(f))
                found.add(s);
        }
        return stationList(found);
    }

    static String stationList(Iterable<Station> stations) {
        StringBuilder sb = new StringBuilder("<StationsList><ls>\n");
        for (Station s : stations) {
            sb.append("<l station=\"").append(xml(s.id())).append("\" FullName=\"").append(xml(s.fullName()))
              .append("\" lat=\"").append(deg(s.lat())).append("\" lon=\"").append(deg(s.lon())).append("\"/>\n");
        }
        return sb.append("</ls></StationsList>\n").toString();
    }

    static String deg(double v) {
        return String.format(Locale.US, "%.3f", v);
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    // ---------------------------------------------------------------- station tides

    /** One dated element of the answer, e.g. tdh with its height or tsr. */
    record Event(String tag, long epochSec, Long heightMm) {
        String toXml() {
            String dt = UTC_FORMAT.format(Instant.ofEpochSecond(epochSec));
            return " <" + tag + " dt=\"" + dt + "\"" + (heightMm == null ? "" : " l=\"" + heightMm + "\"") + "/>\n";
        }
    }

    static String stationTides(Map<String, String> q) {
        String loc = required(q, "loc");
        Instant start = LocalDateTime.parse(required(q, "start")).toInstant(ZoneOffset.UTC);
        Instant end = LocalDateTime.parse(required(q, "end")).toInstant(ZoneOffset.UTC);
        Station st = BY_ID.get(loc);
        if (st == null) throw new HttpError(404, "unknown station " + loc);
        if (end.isBefore(start)) {
            Instant t = start;
            start = end;
            end = t;
        }
        ZoneId zone = st.zone();
        LocalDate first = start.atZone(zone).toLocalDate(), last = end.atZone(zone).toLocalDate();
        if (last.isAfter(first.plusDays(MAX_DAYS - 1))) last = first.plusDays(MAX_DAYS - 1);

        List<Event> tides = new ArrayList<>(), astro = new ArrayList<>();
        StringBuilder curves = new StringBuilder();
        for (LocalDate day = first; !day.isAfter(last); day = day.plusDays(1)) {
            long from = day.atStartOfDay(zone).toEpochSecond();
            long to = day.plusDays(1).atStartOfDay(zone).toEpochSecond();
            tideEvents(st, from, to, tides);
            crossings(t -> sunAltitude(t, st.lat(), st.lon()) + 0.833, from, to, "tsr", "tss", astro);
            crossings(t -> moonAltitude(t, st.lat(), st.lon()), from, to, "tmr", "tms", astro);
            curves.append(" <tdd tdbeg=\"").append(UTC_FORMAT.format(Instant.ofEpochSecond(from)))
                  .append("\" tdsz=\"144\" tdst=\"10\">");
            for (int k = 0; k < 144; k++) curves.append('\n').append(Math.round(st.height(from + k * 600L)));
            curves.append("</tdd>\n");
        }
        tides.sort(Comparator.comparingLong(Event::epochSec));
        astro.sort(Comparator.comparingLong(Event::epochSec));

        int offset = zone.getRules().getOffset(start).getTotalSeconds();
        boolean dst = zone.getRules().isDaylightSavings(start);
        StringBuilder sb = new StringBuilder("<tide>\n");
        sb.append(" <tdm tdnm=\"").append(xml(st.shortName())).append("\" tdlat=\"").append(deg(st.lat()))
          .append("\" tdlon=\"").append(deg(st.lon())).append("\" tdtzid=\"").append(xml(zone.getId()))
          .append("\" tdtzoff=\"").append(offset).append("\" tddst=\"").append(dst ? 1 : 0)
          .append("\" diffMinutes=\"0\" HeightMult=\"0\" HeightAdd=\"0\"/>\n");
        tides.forEach(e -> sb.append(e.toXml()));
        sb.append(" <tdastro tdlat=\"").append(deg(st.lat())).append("\" tdlon=\"").append(deg(st.lon())).append("\"/>\n");
        astro.forEach(e -> sb.append(e.toXml()));
        return sb.append(curves).append("</tide>\n").toString();
    }

    /** Adds the highs (tdh) and lows (tdl) whose minute-rounded time lies in [from, to). */
    static void tideEvents(Station st, long from, long to, List<Event> out) {
        final long step = 360; // sample the slope every 6 minutes
        long a = from - 3600;
        double sa = st.slope(a);
        for (long b = a + step; b <= to + 3600; b += step) {
            double sb = st.slope(b);
            if ((sa > 0 && sb <= 0) || (sa < 0 && sb >= 0)) {
                double lo = a, hi = b;
                while (hi - lo > 1) { // bisect on the sign of the slope to one second
                    double mid = (lo + hi) / 2;
                    if ((st.slope(mid) > 0) == (sa > 0)) lo = mid; else hi = mid;
                }
                long t = Math.round(lo / 60.0) * 60;
                if (t >= from && t < to) out.add(new Event(sa > 0 ? "tdh" : "tdl", t, Math.round(st.height(t))));
            }
            a = b;
            sa = sb;
        }
    }

    /** Adds rise (f goes from below to above 0) and set events whose minute-rounded time lies in [from, to). */
    static void crossings(DoubleUnaryOperator f, long from, long to, String rise, String set, List<Event> out) {
        final long step = 600; // scan every 10 minutes
        long a = from - step;
        double fa = f.applyAsDouble(a);
        for (long b = a + step; b <= to + step; b += step) {
            double fb = f.applyAsDouble(b);
            if ((fa < 0) != (fb < 0)) {
                double lo = a, hi = b;
                while (hi - lo > 1) {
                    double mid = (lo + hi) / 2;
                    if ((f.applyAsDouble(mid) < 0) == (fa < 0)) lo = mid; else hi = mid;
                }
                long t = Math.round(lo / 60.0) * 60;
                if (t >= from && t < to) out.add(new Event(fa < 0 ? rise : set, t, null));
            }
            a = b;
            fa = fb;
        }
    }

    // ---------------------------------------------------------------- sun and moon

    /** Sun altitude in degrees (declination and equation of time from the fractional day of year). */
    static double sunAltitude(double epochSec, double lat, double lon) {
        double days = epochSec / 86400.0;
        long dayNumber = (long) Math.floor(days);
        LocalDate date = LocalDate.ofEpochDay(dayNumber);
        double hour = (days - dayNumber) * 24;
        double g = 2 * Math.PI / date.lengthOfYear() * (date.getDayOfYear() - 1 + (hour - 12) / 24);
        double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g)); // minutes
        double decl = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g); // radians
        double trueSolarMinutes = hour * 60 + eqTime + 4 * lon;
        double hourAngle = Math.toRadians(trueSolarMinutes / 4 - 180);
        return altitude(lat, decl, hourAngle);
    }

    /**
     * Geocentric moon altitude in degrees minus the rise/set altitude 0.7275*parallax - 0.5667
     * (about +0.125), from the short series for the moon's ecliptic longitude, latitude and parallax.
     */
    static double moonAltitude(double epochSec, double lat, double lon) {
        double d = epochSec / 86400.0 - 10957.5; // days from J2000.0
        double t = d / 36525;
        double l = 218.32 + 481267.881 * t + 6.29 * sind(134.9 + 477198.85 * t) - 1.27 * sind(259.2 - 413335.38 * t)
                + 0.66 * sind(235.7 + 890534.23 * t) + 0.21 * sind(269.9 + 954397.70 * t)
                - 0.19 * sind(357.5 + 35999.05 * t) - 0.11 * sind(186.6 + 966404.05 * t);
        double b = 5.13 * sind(93.3 + 483202.03 * t) + 0.28 * sind(228.2 + 960400.87 * t)
                - 0.28 * sind(318.3 + 6003.18 * t) - 0.17 * sind(217.6 - 407332.20 * t);
        double parallax = 0.9508 + 0.0518 * cosd(134.9 + 477198.85 * t) + 0.0095 * cosd(259.2 - 413335.38 * t)
                + 0.0078 * cosd(235.7 + 890534.23 * t) + 0.0028 * cosd(269.9 + 954397.70 * t);
        double eps = Math.toRadians(23.439 - 0.0000004 * d);
        double x = cosd(b) * cosd(l), y = cosd(b) * sind(l), z = sind(b);
        double ra = Math.atan2(y * Math.cos(eps) - z * Math.sin(eps), x);
        double decl = Math.asin(y * Math.sin(eps) + z * Math.cos(eps));
        double gmst = 280.46061837 + 360.98564736629 * d;
        double hourAngle = Math.toRadians(gmst + lon) - ra;
        return altitude(lat, decl, hourAngle) - (0.7275 * parallax - 0.5667);
    }

    static double altitude(double latDeg, double decl, double hourAngle) {
        double lat = Math.toRadians(latDeg);
        return Math.toDegrees(Math.asin(Math.sin(lat) * Math.sin(decl)
                + Math.cos(lat) * Math.cos(decl) * Math.cos(hourAngle)));
    }

    static double sind(double deg) {
        return Math.sin(Math.toRadians(deg));
    }

    static double cosd(double deg) {
        return Math.cos(Math.toRadians(deg));
    }
}
