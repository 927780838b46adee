package unnamed;

import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Build;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.SparseLongArray;
import android.view.MotionEvent;

import androidx.compose.ui.platform.AndroidComposeView;

import com.Galrarel.etide.R;
import com.galrarel.tide.TideActivityMap;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

// Depending on the constructor, holds a KML overlay, the pointer bookkeeping for motion events,
// or one cached period of a time zone.
public final class KmlFile {

    public static KmlFile instance;
    public final Object store;
    public Object parser;
    public Serializable shapes;
    public int color;
    public int eventType;
    public long timestamp;

    /**
     * Builds the KML overlay state: a stroke pattern from a 3-pixel base scaled by screen density,
     * and an XML parser positioned at its first event. Any failure is only logged and leaves the
     * fields at the defaults set before the try.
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
            int w = 3;
            DisplayMetrics metrics = map.getResources().getDisplayMetrics();
            if (metrics != null) {
                w = (int) (w * metrics.density);
            }
            ArrayList list = new ArrayList<>();
            shapes = list;
            // The width is clamped to at least 1. A density below 1/3 would otherwise give no
            // width: 3 * 0.3 = 0.9, which truncates to 0.
            list.add(new StrokePatternItem(0, w < 1 ? 1f : w));
            list.add(new StrokePatternItem(1, w < 1 ? 1f : w));
            XmlResourceParser xml = map.getResources().getXml(R.xml.us_states_fast);
            parser = xml;
            // Stored so that render can resume from the current event on its next call.
            eventType = xml != null ? xml.getEventType() : 0;
            TraceLog.logTrace(func, fmod + "KMLFile duration=" + (System.currentTimeMillis() - timestamp));
        } catch (Throwable e) {
            TraceLog.traceError(func, fmod + "KMLFile", e);
        }
    }

    private static final String func = "KMLFile";

    private static final String fmod = "";

    /**
     * Draws one polyline from the collected points with width 1 and keeps its handle in store, so
     * setColor can recolor or hide it later. Returns false when the map is null or the call
     * throws. A null pattern keeps whatever pattern the options already had.
     */
    public boolean addPolygon(ShapeOptions mPolygonOptions,
                              DelegatingHolder aMap, List aPx, int aColor) {
        if (aMap == null) {
            return false;
        }
        try {

            mPolygonOptions.strokeWidth = 1.0f;
            if (aPx != null) {
                mPolygonOptions.strokePattern = aPx;
            }
            mPolygonOptions.strokeColor = aColor;

            ShapeHandle dp = aMap.getPolylineDelegate(mPolygonOptions);
            ((ArrayList) store).add(dp);
        } catch (Throwable e) {
            TraceLog.traceError(func, fmod + "KMLFile addPoligon B", e);
            return false;
        }
        return true;
    }

    /**
     * Parses a KML coordinate string with a hand-written scanner instead of Float.parseFloat. Any
     * character other than a digit, '-' or '.' ends a number, so runs of commas and spaces just
     * separate values. An empty string or a null map draws nothing.
     */
    public void parseCoordinates(String c, DelegatingHolder aMap, ArrayList aPx, int aColor) {

        float crd;
        try {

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

                        // The sign applies to the whole number, however far into it the '-'
                        // appears.
                        case '-':
                            sign = -1;
                            numberStart = true;
                            break;

                        // The digits read so far become the integer part, and numDec then grows
                        // tenfold per fraction digit. For "12.75": decimal = 12, num = 75, numDec
                        // = 100, giving 12 + 75 / 100 = 12.75.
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

                    // The last character closes a number too, since no separator follows it.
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

                        // Resets every accumulator so the next number starts clean.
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
                // Values are taken as longitude, latitude pairs, so an odd count or fewer than two
                // values draws nothing.
                if ((np % 2 == 1) || (np < 2)) {
                    return;
                }

                ShapeOptions mPolygonOptions = new ShapeOptions();
                // Pairs are read from index 2 on, so the first pair is not added. The bound j < np
                // - 1 keeps j + 1 in range.
                for (int j = 2; j < (np - 1); j += 2) {
                    Float lon = (Float) thisPoint.get(j);
                    Float lat = (Float) thisPoint.get(j + 1);
                    // A pair outside latitude -90..90 or longitude -360..360 is dropped on its
                    // own, and the rest of the line is still drawn.
                    if ((lat < -90) || (lat > 90) || (lon < -360) || (lon > 360)) {
                        continue;
                    }
                    LatLng point = new LatLng(lat, lon);
                    List points = mPolygonOptions.points;
                    Checks.notNull("point must not be null.", points);
                    points.add(point);
                }
                addPolygon(mPolygonOptions, aMap, aPx, aColor);
            }
        } catch (Throwable e) {
            TraceLog.traceError(func, fmod + "KMLFile addPoligon A", e);
        }
    }

    /**
     * Applies a color to every stored shape. With aForce true an unchanged color is skipped. With
     * aForce false it is always reapplied, which render relies on at its end.
     */
    public void setColor(int aColor, boolean aForce) {

        if ((color == aColor) && aForce) {
            return;
        }

        // While the parser is set, shapes are still being created, and render applies the color
        // once parsing is finished.
        if (parser != null) {
            TraceLog.logTrace(func, fmod + "KMLFile setColor no: mParser != null");
            return;
        }
        color = aColor;
        try {
            long timestamp = System.currentTimeMillis();
            for (Object aStore : (ArrayList) store) {
                ShapeHandle dp = (ShapeHandle) aStore;
                // Transparent hides the shapes rather than recoloring them, and any other color
                // makes them visible again.
                if (aColor == Color.TRANSPARENT) {
                    dp.setVisible(false);
                } else {
                    // passes the color to the remote shape delegate of the map
                    try {
                        RemoteProxy proxy = (PolygonDelegateProxy) dp.delegate;
                        Parcel data = proxy.obtainParcel();
                        data.writeInt(aColor);
                        proxy.transact(7, data);
                    } catch (RemoteException e) {
                        throw new RemoteCallException(e);
                    }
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
     * Parses the shared instance's XML a slice at a time. After each coordinates element it
     * returns once more than 20 ms have passed since this call began, and the next call resumes
     * from the saved eventType. Returns at once when there is no instance, parsing is finished, or
     * the map is null.
     */
    public static void render(DelegatingHolder aGoogleMap) {
        if (instance == null) {
            return;
        }

        try {
            if ((instance.parser == null) || (instance.shapes == null) || (aGoogleMap == null)) {
                return;
            }


            long timestamp = System.currentTimeMillis();
            StringBuilder temp = new StringBuilder();
            while (instance.eventType != XmlPullParser.END_DOCUMENT) {
                switch (instance.eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        temp.setLength(0);
                        break;
                    // Text may arrive as several events, so it is accumulated until the closing
                    // tag.
                    case XmlPullParser.TEXT:
                        String text = ((XmlResourceParser) instance.parser).getText();
                        if (text != null) {
                            temp.append(text);
                        }
                        break;
                    // Clearing on every start tag and on every other end tag leaves only the text
                    // that sits directly inside a coordinates element.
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

                            // The parser is advanced before the time check, so a resumed call does
                            // not parse the same coordinates again. The continue skips the advance
                            // at the bottom of the loop.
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
            // A null parser marks parsing as done. Later calls return at the guard, and setColor
            // no longer defers.
            instance.parser = null;

            try {
                // A fixed two-point line is added once, after the whole document has been read.
                ShapeOptions border = new ShapeOptions();
                List points = border.points;
                LatLng start = new LatLng(69.632062, -141.019801);
                Checks.notNull("point must not be null.", points);
                points.add(start);
                LatLng end = new LatLng(60.300639, -141.044217);
                Checks.notNull("point must not be null.", points);
                points.add(end);
                instance.addPolygon(border, aGoogleMap, (ArrayList) instance.shapes, instance.color);
            } catch (Throwable e) {
                TraceLog.traceError(func, fmod + "KMLFile addPoligon A", e);
            }
            instance.shapes = null;

            long duration = System.currentTimeMillis() - instance.timestamp;
            TraceLog.logTrace(func, fmod + "KMLFile render end" + ((ArrayList) instance.store).size() + " duration create=" + (duration));

            // Passing false makes the color apply even though it equals the current one.
            instance.setColor(instance.color, false);
        } catch (Throwable e) {
            TraceLog.traceError(func, fmod + "KMLFile render", e);
            // Clearing the parser after an error stops later calls from retrying the document.
            instance.parser = null;
        }
    }

    /**
     * Translates a MotionEvent into pointer data, keeping per-pointer state in store, parser and
     * shapes (see the no-argument constructor). On cancel or outside it drops all state and
     * returns null.
     */
    public PointerEventHolder toPointerInputEvent(MotionEvent motionEvent, AndroidComposeView density) {
        ArrayList pointers = (ArrayList) shapes;
        SparseLongArray idToPointerId = (SparseLongArray) store;
        SparseBooleanArray isStylus = (SparseBooleanArray) parser;

        int actionMasked = motionEvent.getActionMasked();
        if (actionMasked == MotionEvent.ACTION_CANCEL || actionMasked == MotionEvent.ACTION_OUTSIDE) {
            idToPointerId.clear();
            isStylus.clear();
            return null;
        } else {
            // here color and eventType keep the last tool type and source
            if (motionEvent.getPointerCount() == 1) {
                int toolType = motionEvent.getToolType(0);
                int source = motionEvent.getSource();
                // A change of tool type or source between single-pointer events drops every mapped
                // id, so fresh ids are handed out.
                if (toolType != color || source != eventType) {
                    color = toolType;
                    eventType = source;
                    isStylus.clear();
                    idToPointerId.clear();
                }
            }

            int downAction = motionEvent.getActionMasked();
            if (downAction == MotionEvent.ACTION_DOWN || downAction == MotionEvent.ACTION_POINTER_DOWN) {
                int actionIndex = motionEvent.getActionIndex();
                int pointerId = motionEvent.getPointerId(actionIndex);
                // Each new pointer id gets the next value of the counter held in timestamp. The
                // counter only grows, so ids given out are never reused.
                if (idToPointerId.indexOfKey(pointerId) < 0) {
                    long nextId = this.timestamp;
                    this.timestamp = 1 + nextId;
                    idToPointerId.put(pointerId, nextId);
                    // Mouse pointers are flagged, and flagged ids survive their up event below.
                    if (motionEvent.getToolType(actionIndex) == MotionEvent.TOOL_TYPE_MOUSE) {
                        isStylus.put(pointerId, true);
                    }
                }
            } else if (downAction == MotionEvent.ACTION_HOVER_ENTER) {
                int hoverId = motionEvent.getPointerId(0);
                if (idToPointerId.indexOfKey(hoverId) < 0) {
                    idToPointerId.put(hoverId, this.timestamp++);
                }
            }

            boolean isMouse = (actionMasked == MotionEvent.ACTION_HOVER_ENTER ||
                    actionMasked == MotionEvent.ACTION_HOVER_MOVE ||
                    actionMasked == MotionEvent.ACTION_HOVER_EXIT);
            boolean isScroll = (actionMasked == MotionEvent.ACTION_SCROLL);
            if (isMouse) {
                isStylus.put(motionEvent.getPointerId(motionEvent.getActionIndex()), true);
            }
            int skipPointerIndex = -1;
            if (actionMasked == MotionEvent.ACTION_UP) {
                skipPointerIndex = 0;
            } else if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
                skipPointerIndex = motionEvent.getActionIndex();
            }
            pointers.clear();
            for (int index = 0; index < motionEvent.getPointerCount(); index++) {
                boolean down = !isMouse;
                // The pointer being lifted is still reported, but as not down.
                if (skipPointerIndex == index) {
                    down = false;
                }
                // A scroll with no button pressed counts as not down.
                if (isScroll && motionEvent.getButtonState() == 0) {
                    down = false;
                }
                int rawId = motionEvent.getPointerId(index);
                int indexOfKey = idToPointerId.indexOfKey(rawId);
                // An id not yet mapped gets a fresh counter value here.
                long inputId = indexOfKey >= 0 ? idToPointerId.valueAt(indexOfKey) : this.timestamp++;
                idToPointerId.put(rawId, inputId);
                float pressure = motionEvent.getPressure(index);
                // Packs x into the high 32 bits and y into the low 32 bits as raw float bits.
                // Without the mask, a negative y's bits would sign-extend and fill x's half with
                // ones.
                long position = (((long) Float.floatToRawIntBits(motionEvent.getX(index))) << 32) | (Float.floatToRawIntBits(motionEvent.getY(index)) & 4294967295L);
                // Unpacks and repacks the same bits, so this keeps the position from before the
                // screen conversion below replaces it.
                long originalPosition = (((long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (position >> 32)))) << 32) | (Float.floatToRawIntBits(Float.intBitsToFloat((int) (position & 4294967295L))) & 4294967295L);
                long positionOnScreen;
                // Pointer 0 uses the raw screen coordinates. Other pointers have per-index raw
                // coordinates only from Android Q on; before that, their screen position is
                // derived from the local one.
                if (index == 0) {
                    positionOnScreen = (((long) Float.floatToRawIntBits(motionEvent.getRawX())) << 32) | (((long) Float.floatToRawIntBits(motionEvent.getRawY())) & 4294967295L);
                    position = density.C(positionOnScreen);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    positionOnScreen = (((long) Float.floatToRawIntBits(MotionEventHelper.rawX(motionEvent, index))) << 32) | (((long) Float.floatToRawIntBits(MotionEventHelper.rawY(motionEvent, index))) & 4294967295L);
                    position = density.C(positionOnScreen);
                } else {
                    positionOnScreen = density.r(position);
                }
                int pointerToolType = motionEvent.getToolType(index);
                // Tool types 0, 1 and 4 keep their value, 2 (stylus) becomes 3, 3 (mouse) becomes
                // 2, and anything else becomes 0.
                int pointerType = pointerToolType == 0 ? 0 : pointerToolType == 1 ? 1 : pointerToolType == 2 ? 3 : pointerToolType == 3 ? 2 : pointerToolType == 4 ? 4 : 0;
                ArrayList history = new ArrayList(motionEvent.getHistorySize());
                int historySize = motionEvent.getHistorySize();
                for (int historyIndex = 0; historyIndex < historySize; historyIndex++) {
                    float historicalX = motionEvent.getHistoricalX(index, historyIndex);
                    float historicalY = motionEvent.getHistoricalY(index, historyIndex);
                    // only samples with finite coordinates are kept
                    if ((Float.floatToRawIntBits(historicalX) & Integer.MAX_VALUE) < 2139095040 && (Float.floatToRawIntBits(historicalY) & Integer.MAX_VALUE) < 2139095040) {
                        long historicalPosition = (((long) Float.floatToRawIntBits(historicalX)) << 32) | (4294967295L & ((long) Float.floatToRawIntBits(historicalY)));
                        history.add(new HistorySample(motionEvent.getHistoricalEventTime(historyIndex), historicalPosition, historicalPosition));
                    }
                }
                long scrollDelta = 0;
                // 8 is ACTION_SCROLL, axis 10 is AXIS_HSCROLL and axis 9 is AXIS_VSCROLL. The
                // vertical value is negated, and adding 0.0f turns -0.0 into 0.0.
                if (motionEvent.getActionMasked() == 8) {
                    float axisValue = motionEvent.getAxisValue(10);
                    float axisValue2 = -motionEvent.getAxisValue(9) + 0.0f;
                    scrollDelta = (((long) Float.floatToRawIntBits(axisValue)) << 32) | (Float.floatToRawIntBits(axisValue2) & 4294967295L);
                }
                pointers.add(new PointerData(inputId, motionEvent.getEventTime(), positionOnScreen, position, down, pressure, pointerType, isStylus.get(motionEvent.getPointerId(index), false), history, scrollDelta, originalPosition));
            }
            int upAction = motionEvent.getActionMasked();
            if (upAction == MotionEvent.ACTION_UP || upAction == MotionEvent.ACTION_POINTER_UP) {
                int upId = motionEvent.getPointerId(motionEvent.getActionIndex());
                // A lifted pointer's id is dropped unless it is flagged, so a mouse keeps its id
                // between presses.
                if (!isStylus.get(upId, false)) {
                    idToPointerId.delete(upId);
                    isStylus.delete(upId);
                }
            }
            // Removes ids whose pointer no longer appears in the event. The walk goes backwards so
            // removeAt does not shift entries still to be visited.
            if (idToPointerId.size() > motionEvent.getPointerCount()) {
                for (int size = idToPointerId.size() - 1; size > -1; size--) {
                    int keyAt = idToPointerId.keyAt(size);
                    int pointerCount = motionEvent.getPointerCount();
                    int k = 0;
                    while (true) {
                        if (k >= pointerCount) {
                            idToPointerId.removeAt(size);
                            isStylus.delete(keyAt);
                            break;
                        } else if (motionEvent.getPointerId(k) == keyAt) {
                            break;
                        } else {
                            k++;
                        }
                    }
                }
            }
            motionEvent.getEventTime();
            return new PointerEventHolder(13, pointers, motionEvent, false);
        }
    }


    /**
     * In time zone mode, parser links to the next cached period, and any time at or past that
     * period's start is answered by it. The name is fetched once per period and kept in shapes.
     */
    public String getString(long aTimeValue) {
        KmlFile next = (KmlFile) parser;
        if ((next != null) && (aTimeValue >= next.timestamp)) {
            return next.getString(aTimeValue);
        }
        if ((String) shapes == null) {
            shapes = ((DateZoneRules) store).nameKey(timestamp);
        }
        return (String) shapes;
    }

    public int getIntValue(long aTimeValue) {
        KmlFile next = (KmlFile) parser;
        if ((next != null) && (aTimeValue >= next.timestamp)) {
            return next.getIntValue(aTimeValue);
        }
        // Integer.MIN_VALUE marks an offset that has not been fetched yet.
        if (color == Integer.MIN_VALUE) {
            color = ((DateZoneRules) store).offset(timestamp);
        }
        return color;
    }

    public int getSecondIntValue(long aTimeValue) {
        KmlFile next = (KmlFile) parser;
        if ((next != null) && (aTimeValue >= next.timestamp)) {
            return next.getSecondIntValue(aTimeValue);
        }
        if (eventType == Integer.MIN_VALUE) {
            eventType = ((DateZoneRules) store).standardOffset(timestamp);
        }
        return eventType;
    }

    /**
     * Pointer mode: store maps pointer ids to counter ids, parser flags pointers, and shapes holds
     * the output list. -1 matches no tool type or source, so the first single-pointer event always
     * resets the state.
     */
    public KmlFile() {
        store = new SparseLongArray();
        parser = new SparseBooleanArray();
        shapes = new ArrayList<>();
        color = -1;
        eventType = -1;
    }

    /**
     * Time zone mode for the period starting at periodStart. The MIN_VALUE fields are filled on
     * first read.
     */
    public KmlFile(DateZone zone, long periodStart) {
        color = Integer.MIN_VALUE;
        eventType = Integer.MIN_VALUE;
        this.timestamp = periodStart;
        this.store = zone;
    }
}
