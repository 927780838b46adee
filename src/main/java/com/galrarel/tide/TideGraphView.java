/*
 * Draws one station's tide data against time and maps taps back to tide items. The visible range
 * starts at getStartMillis (startTime, or the current clock while it is null) and lasts timeSpan
 * ms. timeToX spreads that range linearly over the view's width; onDraw places every point with
 * it, and onTouchEvent applies its inverse, so a tap resolves to the time drawn under the finger.
 * The selection is written through station.setSelectedItem and read from station.selectedItem, so
 * it is kept on the station rather than in a field of this view. The setters store their value and
 * call invalidate, and drawing happens in the next onDraw.
 */
package com.galrarel.tide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import unnamed.ZonedDate;
import unnamed.ZoneInfo;
import unnamed.PreferenceStore;
import unnamed.TideDay;
import unnamed.TideItem;
import unnamed.TideItemMap;
import unnamed.TideStation;
import unnamed.TraceLog;

/**
 * Tide graph of a station (R.id.tideGraph) for the table screen and the station dialog: the day
 * graphs as a curve of heights, the highs and lows, the now line and the selected item, from
 * startTime over timeSpan. A tap selects the item nearest in time.
 */
public class TideGraphView extends View {

    public interface OnItemClickListener {
        void onItemClick(ZonedDate date);
    }

    public TideStation station;
    /**
     * Left edge of the visible range; null is now.
     */
    public ZonedDate startTime;
    /**
     * Length of the visible range in ms, two days by default.
     */
    public long timeSpan = 2 * TideDay.DAY_MILLIS;
    /**
     * Smaller labels, for the station dialog.
     */
    public boolean compact;
    public OnItemClickListener onItemClickListener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();

    public TideGraphView(Context context) {
        super(context);
    }

    public TideGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setTideStation(Context context, TideStation station, boolean compact) {
        this.station = station;
        this.compact = compact;
        invalidate();
    }

    public void setTimeSpan(Context context, long span) {
        // A zero or negative span is ignored and the previous one kept, so the divisor in timeToX
        // stays positive.
        if (span > 0) timeSpan = span;
        invalidate();
    }

    public void refreshGraph(Context context) {
        invalidate();
    }

    /**
     * Marks the item on the graph: it becomes the station's selected item.
     */
    public void setCurrentItem(TideItem item) {
        if (station != null) station.setSelectedItem(item);
        invalidate();
    }

    public long getStartMillis() {
        return startTime == null ? System.currentTimeMillis() : startTime.timeMillis;
    }

    public float timeToX(long time) {
        // Example: width 1000 px and a two-day span put a time 12 hours after the start at 12 *
        // 1000 / 48 = 250 px; times before the start give negative x, off the left edge.
        return (float) ((time - getStartMillis()) * (double) getWidth() / timeSpan);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN has to be consumed, or the view is not sent the rest of the gesture,
        // including the ACTION_UP that does the work.
        if (event.getAction() == MotionEvent.ACTION_DOWN) return true;
        if (event.getAction() != MotionEvent.ACTION_UP) return super.onTouchEvent(event);
        try {
            if ((station == null) || !station.isLoaded() || (getWidth() <= 0)) return true;
            // This inverts timeToX: on a 1000 px view with a two-day span, x = 250 gives start +
            // 12 hours.
            long time = getStartMillis() + (long) (event.getX() * (double) timeSpan / getWidth());
            TideItem item = station.getItemForDate(new ZonedDate(time, ZoneInfo.defaultZone), getContext(), false);
            // Without an item for that time the tap is still consumed and nothing changes.
            if (item == null) return true;
            setCurrentItem(item);
            // performClick runs the standard click handling, such as accessibility events, for the
            // tap.
            performClick();
            if (onItemClickListener != null) onItemClickListener.onItemClick(item.date);
        } catch (Throwable e) {
            TraceLog.traceError("TideGraphView", "onTouchEvent", e);
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Context context = getContext();
        PreferenceStore store = PreferenceStore.getInstance(context);
        // The background is painted before the guards, so a graph with no data still shows its
        // background colour.
        canvas.drawColor(store.getColor(context, 1, 0));
        int width = getWidth();
        int height = getHeight();
        if ((station == null) || !station.isLoaded() || (station.days == null) || (width <= 0) || (height <= 0))
            return;
        try {
            int min = station.getMinDayHeight();
            int max = station.getMaxDayHeight();
            // A flat or inverted height range has no height to scale over, so only the background
            // is drawn.
            if (min >= max) return;
            float density = getResources().getDisplayMetrics().density;
            float textSize = (compact ? 10 : 12) * density;
            // room for the labels above and below the curve
            float top = textSize * 2;
            float plot = height - textSize * 4;
            // Example: height 400, density 2, not compact: textSize 24, top 48, plot 304; with min
            // 0 and max 500 the scale is 0.608 px per unit, so max lands at y 48 and min at y 352,
            // leaving two text heights free above and below.
            float scale = plot / (max - min);
            long start = getStartMillis();
            long end = start + timeSpan;

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setColor(store.getColor(context, 61, 0));
            // the days in the range as one line, each day joined to the next
            ArrayList days = station.days;
            path.reset();
            boolean first = true;
            for (int d = 0; d < days.size(); d++) {
                TideDay day = (TideDay) days.get(d);
                int count = day.getCount();
                if ((day.beginDate == null) || (count <= 0) || (day.mSize <= 0)) continue;
                // A day is skipped only when it begins after the range or ends (begin plus one
                // day) before it; a day crossing an edge is drawn whole, with its outer points off
                // the view.
                if ((day.beginDate.timeMillis > end) || (day.beginDate.timeMillis + TideDay.DAY_MILLIS < start)) continue;
                for (int i = 0; i < count; i++) {
                    float x = timeToX(day.getDateAt(i).timeMillis);
                    // y grows downward, so the highest height sits at top and lower heights
                    // further down.
                    float y = top + (max - day.heights.get(i)) * scale;
                    // Only the very first point moves the pen; every later point, including the
                    // first one of the next day, is joined by a line.
                    if (first) path.moveTo(x, y);
                    else path.lineTo(x, y);
                    first = false;
                }
            }
            canvas.drawPath(path, paint);

            // highs and lows with their time and height
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            TideItemMap items = station.getItemsFiltered(context, false);
            if (items != null) {
                for (TideItem item : items.values()) {
                    // Only types 1 and 2 are marked, and Integer.MIN_VALUE stands for an item with
                    // no height.
                    if (((item.type != 1) && (item.type != 2)) || (item.height == Integer.MIN_VALUE)) continue;
                    if ((item.date.timeMillis < start) || (item.date.timeMillis > end)) continue;
                    float x = timeToX(item.date.timeMillis);
                    float y = top + (max - item.height) * scale;
                    paint.setColor(store.getColor(context, 61, 0));
                    canvas.drawCircle(x, y, 3 * density, paint);
                    paint.setColor(store.getColor(context, 3, 0));
                    // Type 1 labels sit above their dot and the others below; the larger offset
                    // below leaves room for the text, which is drawn up from its baseline.
                    canvas.drawText(item.getText(context, false), x, item.type == 1 ? y - textSize * 0.6f : y + textSize * 1.4f, paint);
                }
            }

            // the now line, then the selected item
            paint.setStrokeWidth(density);
            paint.setColor(store.getColor(context, 63, 0));
            // The now line is drawn even when the current time is outside the range, where its x
            // falls off the view.
            float nowX = timeToX(System.currentTimeMillis());
            canvas.drawLine(nowX, 0, nowX, height, paint);
            TideItem selected = station.selectedItem;
            if ((selected != null) && (selected.date != null)) {
                float x = timeToX(selected.date.timeMillis);
                paint.setStrokeWidth(2 * density);
                paint.setColor(store.getColor(context, 62, 0));
                canvas.drawLine(x, 0, x, height, paint);
                // A selected item with no height gets only its vertical line.
                if (selected.height != Integer.MIN_VALUE)
                    canvas.drawCircle(x, top + (max - selected.height) * scale, 5 * density, paint);
            }
        } catch (Throwable e) {
            TraceLog.traceError("TideGraphView", "onDraw", e);
        }
    }
}
