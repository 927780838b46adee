/*
 * Streams polyline coordinates out of a bundled XML resource and draws them on a GoogleMap as
 * dashed polylines, a few at a time. The constructor opens the resource parser and builds the dash
 * and gap pattern. render works on the static instance: it pulls parser events and hands the text
 * of each coordinates element to parseCoordinates, which turns it into points and calls addPolygon
 * to add the line and remember it in store. The parser position lives in parser and eventType, so
 * render must be called again and again until it closes the parser, and only then will setColor
 * recolor or hide the stored lines.
 */
package unnamed;

import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.Galrarel.etide.R;
import com.galrarel.tide.TideActivityMap;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

// Holds the KML overlay of the US state borders.
public final class KmlFile {

    /**
     * render reads and updates only this shared instance, and while it is null render returns at
     * once.
     */
    public static KmlFile instance;
    /**
     * Every polyline added by addPolygon is kept here so that setColor can recolor or hide them
     * all together.
     */
    public final Object store;
    /**
     * The open resource parser while rendering is unfinished; it is set to null once the document
     * end is reached or parsing fails, which is what lets setColor run.
     */
    public Object parser;
    /**
     * The dash and gap pattern list passed to each polyline; it is cleared after the last line is
     * drawn, so later render calls stop at their first check.
     */
    public Serializable shapes;
    public int color;
    /**
     * Last parser event seen, kept between render calls so that each call resumes where the
     * previous one stopped.
     */
    public int eventType;
    /**
     * Construction start time, used both for the constructor's own log and for the total duration
     * logged at the end of render.
     */
    public long timestamp;

    /**
     * Defaults are set before the try block so that, if anything in it throws, the object still
     * exists with no parser and render does nothing.
     */
    public KmlFile(int aColor, TideActivityMap map) {
        store = new ArrayList();
        timestamp = 0;
        color = Color.WHITE;
        eventType = 0; // XmlPullParser.START_DOCUMENT
        parser = null;
        shapes = null;
        try {
            timestamp = System.currentTimeMillis();
            color = aColor;
            // The base stroke of 3 is scaled by screen density and truncated, so density 2.75
            // gives (int) 8.25 = 8 px for both dash and gap.
            int w = 3;
            DisplayMetrics metrics = map.getResources().getDisplayMetrics();
            if (metrics != null) {
                w = (int) (w * metrics.density);
            }
            ArrayList list = new ArrayList<>();
            shapes = list;
            // Dash and gap lengths are clamped to at least 1, so a width that truncates to zero
            // still yields a usable pattern.
            list.add(new Dash(w < 1 ? 1f : w));
            list.add(new Gap(w < 1 ? 1f : w));
            XmlResourceParser xml = map.getResources().getXml(R.xml.us_states_fast);
            parser = xml;
            // Records the parser's starting event so that render's loop begins from it instead of
            // first calling next.
            eventType = xml != null ? xml.getEventType() : 0;
            TraceLog.logTrace(func, fmod + "KMLFile duration=" + (System.currentTimeMillis() - timestamp));
        } catch (Throwable e) {
            TraceLog.traceError(func, fmod + "KMLFile", e);
        }
    }

    private static final String func = "KMLFile";

    private static final String fmod = "";

    /**
     * Fixes the stroke width at 1, applies the pattern only when one is given, adds the line to
     * the map and keeps the returned Polyline in store; it returns false and adds nothing when the
     * map is null or any step throws.
     */
    public boolean addPolygon(PolylineOptions mPolygonOptions,
                              GoogleMap aMap, List aPx, int aColor) {
        if (aMap == null) {
            return false;
        }
        try {

            mPolygonOptions.width(1.0f);
            if (aPx != null) {
                mPolygonOptions.pattern(aPx);
            }
            mPolygonOptions.color(aColor);

            Polyline dp = aMap.addPolyline(mPolygonOptions);
            ((ArrayList) store).add(dp);
        } catch (Throwable e) {
            TraceLog.traceError(func, fmod + "KMLFile addPoligon B", e);
            return false;
        }
        return true;
    }

    /**
     * Scans the text once, character by character, building each number from its digits without
     * splitting the string; any character other than a digit, minus or point ends the current
     * number. Example "-12.5": the minus sets sign to -1, digits build num to 12, the point moves
     * 12 into decimal and restarts num, then 5 gives num 5 with numDec 10, so the value is (12 +
     * 5/10) * -1 = -12.5.
     */
    public void parseCoordinates(String c, GoogleMap aMap, ArrayList aPx, int aColor) {

        float crd;
        try {

            // A null string throws here and is caught by the handler at the end of the method.
            if ((aMap == null) || (c.length() <= 0)) {
                return;
            }
            ArrayList thisPoint = null;
            if (c.length() > 0) {

                boolean isInteger = true;
                boolean numberStart = false;
                boolean go = false;
                int sign = 1;
                int num = 0;
                // numDec tracks the power of ten of the fractional digits; it only matters after a
                // point sets it to 1.
                int numDec = 0;
                int decimal = 0;
                for (int j = 0, jl = c.length(); j < jl; j++) {

                    switch (c.charAt(j)) {
                        case '0':
                            num *= 10;
                            numDec *= 10;
                            numberStart = true;
                            break;

                        case '1':
                            num = num * 10 + 1;
                            numDec *= 10;
                            numberStart = true;
                            break;

                        case '2':
                            num = num * 10 + 2;
                            numDec *= 10;
                            numberStart = true;
                            break;

                        case '3':
                            num = num * 10 + 3;
                            numDec *= 10;
                            numberStart = true;
                            break;

                        case '4':
                            num = num * 10 + 4;
                            numDec *= 10;
                            numberStart = true;
                            break;

                        case '5':
                            num = num * 10 + 5;
                            numDec *= 10;
                            numberStart = true;
                            break;

                        case '6':
                            num = num * 10 + 6;
                            numDec *= 10;
                            numberStart = true;
                            break;

                        case '7':
                            num = num * 10 + 7;
                            numDec *= 10;
                            numberStart = true;
                            break;

                        case '8':
                            num = num * 10 + 8;
                            numDec *= 10;
                            numberStart = true;
                            break;

                        case '9':
                            num = num * 10 + 9;
                            numDec *= 10;
                            numberStart = true;
                            break;

                        // A minus anywhere inside a number makes the whole number negative.
                        case '-':
                            sign = -1;
                            numberStart = true;
                            break;

                        // The digits before the point are kept in decimal, and num restarts for
                        // the fractional part.
                        case '.':
                            isInteger = false;
                            decimal = num;
                            num = 0;
                            numberStart = true;
                            numDec = 1;
                            break;

                        default:
                            // a separator after digits closes the current number
                            go = numberStart;
                            break;
                    }

                    // Flushes a number that ends on the last character, since no separator follows
                    // it; trailing separators are therefore optional.
                    if (j == (jl - 1)) {
                        go = numberStart;
                    }
                    if (go) {
                        if (thisPoint == null) {
                            thisPoint = new ArrayList();
                        }

                        if (isInteger) {
                            crd = num * sign;
                        } else {
                            crd = decimal + num / (float) (numDec);
                            crd *= sign;
                        }
                        thisPoint.add(crd);

                        // Resets every accumulator so that each number is parsed independently of
                        // the one before.
                        num = 0;
                        decimal = 0;
                        numDec = 1;
                        numberStart = false;
                        go = false;
                        isInteger = true;
                        sign = 1;
                    }
                }
            }

            if (thisPoint != null) {

                int np = thisPoint.size();
                // Values are taken as longitude and latitude pairs, so an odd count or fewer than
                // two values draws nothing.
                if ((np % 2 == 1) || (np < 2)) {
                    return;
                }

                PolylineOptions mPolygonOptions = new PolylineOptions();
                // The loop starts at index 2, so the first pair is not added; points with latitude
                // outside -90..90 or longitude outside -360..360 are skipped.
                for (int j = 2; j < (np - 1); j += 2) {
                    Float lon = (Float) thisPoint.get(j);
                    Float lat = (Float) thisPoint.get(j + 1);
                    if ((lat < -90) || (lat > 90) || (lon < -360) || (lon > 360)) {
                        continue;
                    }
                    LatLng point = new LatLng(lat, lon);
                    mPolygonOptions.add(point);
                }
                addPolygon(mPolygonOptions, aMap, aPx, aColor);
            }
        } catch (Throwable e) {
            TraceLog.traceError(func, fmod + "KMLFile addPoligon A", e);
        }
    }

    /**
     * Sets every stored line to the given color and shows it, or hides them all when the color is
     * transparent. It returns untouched when aForce is true and the color is unchanged, and while
     * the parser is still open.
     */
    public void setColor(int aColor, boolean aForce) {

        if ((color == aColor) && aForce) {
            return;
        }

        if (parser != null) {
            TraceLog.logTrace(func, fmod + "KMLFile setColor no: mParser != null");
            return;
        }
        // The field is updated before the loop, so the new color is kept even if updating a line
        // throws.
        color = aColor;
        try {
            long timestamp = System.currentTimeMillis();
            for (Object aStore : (ArrayList) store) {
                Polyline dp = (Polyline) aStore;
                if (aColor == Color.TRANSPARENT) {
                    dp.setVisible(false);
                } else {
                    dp.setColor(aColor);
                    dp.setVisible(true);
                }
            }
            long duration = System.currentTimeMillis() - timestamp;
            TraceLog.logTrace(func, fmod + "KMLFile setColor to:" + Integer.toHexString(aColor) + " size=" + ((ArrayList) instance.store).size() + " duration =" + duration);
        } catch (Throwable e) {
            TraceLog.traceError(func, fmod + "KMLFile setColor", e);
        }
    }

    /**
     * Processes parser events until the document ends, but returns after any coordinates element
     * once more than 20 ms have passed since this call began. That leaves parser and eventType
     * where they are so the next call resumes, so callers must keep calling until the parser is
     * closed.
     */
    public static void render(GoogleMap aGoogleMap) {
        if (instance == null) {
            return;
        }

        try {
            if ((instance.parser == null) || (instance.shapes == null) || (aGoogleMap == null)) {
                return;
            }


            long timestamp = System.currentTimeMillis();
            // Collects the text between tags; every start or end tag clears it, so only text
            // directly before a closing coordinates tag is parsed.
            StringBuilder temp = new StringBuilder();
            while (instance.eventType != XmlPullParser.END_DOCUMENT) {
                switch (instance.eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        temp.setLength(0);
                        break;
                    case XmlPullParser.TEXT:
                        String text = ((XmlResourceParser) instance.parser).getText();
                        if (text != null) {
                            temp.append(text);
                        }
                        break;
                    case XmlPullParser.START_TAG:
                        temp.setLength(0);
                        break;
                    case XmlPullParser.END_TAG:
                        boolean parse = false;
                        String name = ((XmlResourceParser) instance.parser).getName();
                        if (name != null) {
                            if (name.compareTo("coordinates") == 0) {
                                parse = true;
                            }
                        }
                        if (parse) {
                            if (temp.length() > 0) {
                                instance.parseCoordinates(temp.toString(), aGoogleMap, (ArrayList) instance.shapes, instance.color);
                            }
                            temp.setLength(0);

                            // Advances here and skips the shared next at the loop bottom, so the
                            // time check runs after each drawn element without advancing the
                            // parser twice.
                            instance.eventType = ((XmlResourceParser) instance.parser).next();
                            long diff = System.currentTimeMillis() - timestamp;
                            if (diff > 20) {
                                return;
                            }
                            continue;
                        }
                        temp.setLength(0);
                        break;
                }
                instance.eventType = ((XmlResourceParser) instance.parser).next();
            }
            ((XmlResourceParser) instance.parser).close();
            instance.parser = null;

            try {
                PolylineOptions border = new PolylineOptions();
                // After the file, one extra fixed two-point line is drawn with the same pattern
                // and color.
                LatLng start = new LatLng(69.632062, -141.019801);
                border.add(start);
                LatLng end = new LatLng(60.300639, -141.044217);
                border.add(end);
                instance.addPolygon(border, aGoogleMap, (ArrayList) instance.shapes, instance.color);
            } catch (Throwable e) {
                TraceLog.traceError(func, fmod + "KMLFile addPoligon A", e);
            }
            // Clearing shapes makes any later render call return at its first check.
            instance.shapes = null;

            long duration = System.currentTimeMillis() - instance.timestamp;
            TraceLog.logTrace(func, fmod + "KMLFile render end" + ((ArrayList) instance.store).size() + " duration create=" + (duration));

            // aForce is false, so the call proceeds even though the color is unchanged; with
            // parser now null it gives all lines the current color and visibility.
            instance.setColor(instance.color, false);
        } catch (Throwable e) {
            TraceLog.traceError(func, fmod + "KMLFile render", e);
            // On failure the parser is closed and dropped, which ends rendering for good and lets
            // setColor run.
            if (instance.parser != null)
                ((XmlResourceParser) instance.parser).close();
            instance.parser = null;
        }
    }

}
