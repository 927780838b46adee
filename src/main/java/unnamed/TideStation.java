/*
 * Holds one tide station's data, parsed from server XML, and decides whether to load it again from
 * a cache file or from the network. loadFromParser turns the tdm/tdg/tdastro header, the
 * single-event tags and the tdd day blocks into TideItem maps and a date-sorted list of TideDay
 * objects. It then adds daily markers, copies height indexes and snapshots items into allItems.
 * getItemsFiltered builds cached app and widget lists from allItems, and refreshNowItem puts a
 * moving "now" item into them. refresh, loadFromInternet and loadFromInternetSync share the
 * loading flags (isLoading, loadingSync, listener), so a new load is refused while one is reported
 * as running. The raw XML kept in fullName is what needsUpdate writes to the cache file.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Pair;

import com.Galrarel.etide.R;
import com.galrarel.bsvgmap.BsvGeoPoint;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * latitude, longitude, position, stationId, listener, isLoading, fileLoaded, parsing, fullName,
 * visible and selected are not declared here, so they come from the superclass chain and are
 * shared with its code.
 */
public final class TideStation extends BsvGeoPoint {

    /**
     * Видимый элемент который выбрал пользователь
     */
    public TideItem selectedItem;
    /**
     * По дням приливы
     */
    public ArrayList days;
    /**
     * All tides
     */
    public TideItemMap items;
    /**
     * Copy of all tides, source for the filtered lists
     */
    public TideItemMap allItems;
    /**
     * Filtered for the app
     */
    public TideItemMap appItems;
    /**
     * Для виджета
     */
    public TideItemMap widgetItems;
    /**
     * Items of type 1, read from tdh tags by addTide; each one is also put into items.
     */
    public TideItemMap highs;
    /**
     * Items of type 2, read from tdl tags; like highs, they need a height attribute to be
     * accepted.
     */
    public TideItemMap lows;
    /**
     * Items of type 3 from tsr tags, accepted without a height.
     */
    public TideItemMap sunrises;
    /**
     * Items of type 4 from tss tags, accepted without a height.
     */
    public TideItemMap sunsets;
    /**
     * Items of type 5 from tmr tags, accepted without a height.
     */
    public TideItemMap moonRises;
    /**
     * Items of type 6 from tms tags, accepted without a height.
     */
    public TideItemMap moonSets;
    /**
     * Type-10 markers, one per calendar day, built by fillDailyItems. They are also held in items,
     * so they are removed from there before being rebuilt.
     */
    public TideItemMap dailyItems;
    /**
     * Item for the current time
     */
    public TideItem nowItem;
    /**
     * URL of the last request. loadFromInternet compares it with the new URL to choose the reentry
     * delay.
     */
    public String lastUrl;
    /**
     * True only while loadFromInternetSync runs. It makes hasData report a running load, so
     * refresh refuses to start another one meanwhile.
     */
    public boolean loadingSync;
    /**
     * Offset from the diffMinutes attribute, applied to the tide times
     */
    public int diffMinutes;
    /**
     * Height multiplier in 1/10000
     */
    public int heightMult;
    /**
     * Added after the heightMult scaling, in the same units as the stored heights. It is only
     * applied when heightMult is non-zero.
     */
    public int heightAdd;
    /**
     * Zone that the daily markers were last built in. refreshDates compares its current offset
     * with the preferred zone to decide whether to rebuild them.
     */
    public ZoneInfo timeZone;
    /**
     * Read from the tdtzoff attribute. getTimeZoneOffset divides it by 60 and uses the result as
     * minutes.
     */
    public int tzOffset;
    /**
     * Show-now preferences as last applied by refreshNowItem. A change in either one forces the
     * now item to be rebuilt.
     */
    public boolean showNowWidget;
    public boolean showNowApp;
    /**
     * The async cache file load was started once; refresh then goes straight to the network.
     */
    public boolean asyncLoadStarted;

    /**
     * Id and load flags, for the log.
     */
    public final String getShortInfo() {
        // Built only for trace messages. It calls isLoaded, which reads allItems, so it has no
        // side effects.
        return getIdString() + " loaded=" + isLoaded() + " fileLoaded=" + fileLoaded + " isLoading=" + isLoading;
    }

    /**
     * Linear search by getId. The position returned is the list index, because index and i always
     * advance together.
     */
    public static int indexOfItem(TideItem find, ArrayList items) {
        if (find == null || items == null)
            return -1;
        long id = find.getId();
        // An id of 0 is treated as "no id", so such an item is never found, even if another item
        // also has id 0.
        if (id == 0)
            return -1;
        int index = 0;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            TideItem item = (TideItem) items.get(i);
            if (item.getId() == id)
                return index;
            index++;
        }
        return -1;
    }

    @Override
    public final boolean isLoaded() {
        // Only loadFromParser assigns allItems, so a station counts as loaded after at least one
        // successful parse that produced items.
        if (allItems == null)
            return false;
        return allItems.size() > 0;
    }

    /**
     * Used as "a load is running". It is true while the current request has requestState 3 without
     * allowRepeat, or while a synchronous load runs.
     */
    @Override
    public final boolean hasData() {
        // listener is the NetRequest started by loadFromInternet. A request stays counted here
        // until its requestState leaves 3 or allowRepeat is set.
        return (listener != null && listener.requestState == 3 && !listener.allowRepeat) || loadingSync;
    }

    @Override
    public final boolean loadFromParser(String xml, XmlPullParser xpp) {
        // A null parser logs an error and reports failure, without touching any station state.
        if (xpp == null) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStation", this), "parse empty xml", null);
            return false;
        }
        try {
            long timeIn = System.currentTimeMillis();
            xpp.setInput(new StringReader(xml));
            int eventType = xpp.getEventType();
            long timeParseItems = 0;
            long timeParse = 0;
            long timeParseItemsSet = 0;
            long timeParseItemsInsert = 0;
            long timeParseItemsAttr = 0;

            // START_DOCUMENT and nameless events, such as text, are skipped. Only start tags are
            // matched below.
            for (; eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
                String name = xpp.getName();
                if ((eventType != XmlPullParser.START_DOCUMENT) && !TextUtils.isEmpty(name)) {

                    // The header tag comes before its child tags in the XML, so diffMinutes,
                    // heightMult and heightAdd are set before addTide and the tdd blocks use them.
                    if (eventType == XmlPullParser.START_TAG && (TextUtils.equals("tdm", name) || TextUtils.equals("tdg", name) || TextUtils.equals("tdastro", name))) {
                        double lat = BsvBase.parseDoubleOrNaN(xpp.getAttributeValue(null, "tdlat"));
                        // Latitude is accepted in [-90, 90) and must differ from the current
                        // value. position is cleared only on a real change, so an unchanged header
                        // keeps the computed position.
                        if ((lat >= -90) && (lat < 90) && !Double.isNaN(lat) && (latitude != lat)) {
                            position = null; // сбрасываем значение и пересчитаем в первый раз когда будет запрос
                            latitude = lat;
                        }

                        double lon = BsvBase.parseDoubleOrNaN(xpp.getAttributeValue(null, "tdlon"));
                        // Longitude is accepted in the wider range [-360, 360), with the same rule
                        // about change and NaN.
                        if ((lon >= -360) && (lon < 360) && !Double.isNaN(lon) && (longitude != lon)) {
                            position = null; // сбрасываем значение и пересчитаем в первый раз когда будет запрос
                            longitude = lon;
                        }

                        TextUtils.isEmpty(xpp.getAttributeValue(null, "tdtzid"));

                        // Integer.MIN_VALUE marks an absent or unparsable attribute, so an
                        // existing tzOffset is kept in that case.
                        int i = BsvBase.parseIntOrDefault(Integer.MIN_VALUE, xpp.getAttributeValue(null, "tdtzoff"));
                        if (i != Integer.MIN_VALUE) {
                            tzOffset = i;
                        }

                        Double.isNaN(BsvBase.parseDoubleOrNaN(xpp.getAttributeValue(null, "tddst")));

                        String stationName = xpp.getAttributeValue(null, "tdnm");
                        // An empty name leaves the current name as it is. setName strips an "x "
                        // prefix.
                        if (!TextUtils.isEmpty(stationName)) {
                            setName(stationName);
                        }
                        if (TextUtils.equals("tdm", name) || TextUtils.equals("tdg", name)) {
                            // These three are read only from tdm and tdg headers. A missing
                            // attribute resets the value to 0, which turns the time shift and the
                            // height scaling off.
                            diffMinutes = BsvBase.parseIntOrDefault(0, xpp.getAttributeValue(null, "diffMinutes"));
                            heightMult = BsvBase.parseIntOrDefault(0, xpp.getAttributeValue(null, "HeightMult"));
                            heightAdd = BsvBase.parseIntOrDefault(0, xpp.getAttributeValue(null, "HeightAdd"));
                        }
                    } else if (eventType == XmlPullParser.START_TAG && TextUtils.equals("tdh", name)) {
                        highs = addTide(highs, 1, true, xpp);
                    } else if (eventType == XmlPullParser.START_TAG && TextUtils.equals("tdl", name)) {
                        lows = addTide(lows, 2, true, xpp);
                    } else if (eventType == XmlPullParser.START_TAG && TextUtils.equals("tmr", name)) {
                        moonRises = addTide(moonRises, 5, false, xpp);
                    } else if (eventType == XmlPullParser.START_TAG && TextUtils.equals("tms", name)) {
                        moonSets = addTide(moonSets, 6, false, xpp);
                    } else if (eventType == XmlPullParser.START_TAG && TextUtils.equals("tsr", name)) {
                        sunrises = addTide(sunrises, 3, false, xpp);
                    } else if (eventType == XmlPullParser.START_TAG && TextUtils.equals("tss", name)) {
                        sunsets = addTide(sunsets, 4, false, xpp);
                    } else if (eventType == XmlPullParser.START_TAG && TextUtils.equals("tdd", name)) {
                        // Each tdd element becomes one TideDay. The min/max start at the opposite
                        // extremes, so the first height found replaces them.
                        long timeParseItemsAttrStart = System.currentTimeMillis();

                        TideDay day = new TideDay();
                        day.mSize = 0;

                        day.mMinHeight = Integer.MAX_VALUE;
                        day.mMaxHeight = Integer.MIN_VALUE;

                        day.station = this;

                        ZonedDate beginDate = BsvBase.parseDate(xpp.getAttributeValue(null, "tdbeg"));
                        if (beginDate != null) {
                            // The day's begin date is shifted by the same diffMinutes as the
                            // single tide events, so both stay aligned.
                            if ((diffMinutes != 0) && (diffMinutes != 0)) {
                                beginDate = beginDate.addMinutes(diffMinutes);
                            }
                            day.beginDate = beginDate;
                        }

                        // tdsz gives the item count that TideParser.parse is told to expect.
                        // Without it mSize stays 0.
                        int i = BsvBase.parseIntOrDefault(Integer.MIN_VALUE, xpp.getAttributeValue(null, "tdsz"));
                        if (i != Integer.MIN_VALUE)
                            day.mSize = i;

                        BsvBase.parseIntOrDefault(Integer.MIN_VALUE, xpp.getAttributeValue(null, "tdst"));

                        // nextText moves the parser to the element's end tag. The loop's
                        // xpp.next() therefore continues after this day block.
                        String s = xpp.nextText();
                        timeParseItemsAttr += (System.currentTimeMillis() - timeParseItemsAttrStart);
                        if (!TextUtils.isEmpty(s)) {
                            long timeParseStart = System.currentTimeMillis();
                            // One leading CR or LF is dropped, and only when more text follows.
                            // For example, "\n12..." becomes "12...", while a lone "\n" is kept.
                            if (s.length() > 1 && (s.charAt(0) == '\r' || s.charAt(0) == '\n'))
                                s = s.substring(1);

                            long timeParseDayStart = System.currentTimeMillis();
                            ArrayList items = TideParser.parse(day.mSize, s);
                            long timeParseDayAdd = System.currentTimeMillis();

                            day.setItems(items);

                            long timeParseDayInsertStart = System.currentTimeMillis();
                            ArrayList days = this.days;
                            // insert the day, a day with the same begin date is not added twice
                            if (day.getCount() > 0) {
                                ZonedDate dayBegin = day.beginDate;
                                if (dayBegin != null) {
                                    int index = 0;
                                    // Sorted insert by beginDate. With existing days beginning on
                                    // the 1st and the 3rd, a new day for the 2nd passes the 1st
                                    // (index becomes 1) and is inserted before the 3rd. A second
                                    // day for the 3rd hits isSameAs and is dropped. An entry with
                                    // a null date stops the walk, and the new day goes in at that
                                    // index.
                                    while (true) {
                                        if (index < days.size()) {
                                            TideDay dayAdded = (TideDay) days.get(index);
                                            if ((dayAdded != null) && (dayAdded.beginDate != null)) {
                                                if (dayAdded.beginDate.isSameAs(dayBegin))
                                                    break;
                                                if (!dayBegin.isBefore(dayAdded.beginDate)) {
                                                    index++;
                                                    continue;
                                                }
                                            }
                                        }
                                        days.add(index, day);
                                        break;
                                    }
                                }
                            }
                            long timeParseDayInsertFinish = System.currentTimeMillis();

                            // These timing sums only feed the trace line below; they have no
                            // effect on the data.
                            timeParse += (timeParseDayAdd - timeParseDayStart);
                            timeParseItems += (timeParseDayStart - timeParseStart);
                            timeParseItemsInsert += (timeParseDayInsertFinish - timeParseDayInsertStart);
                            timeParseItemsSet += (timeParseDayInsertStart - timeParseDayAdd);
                        }
                    }
                }
            }

            // Order matters: the daily markers must exist in items before allItems is copied from
            // it, and updateItemIndexes needs the days that were just parsed.
            fillDailyItems();
            updateItemIndexes();

            // allItems becomes a fresh copy of items with filter modes 0. appItems and widgetItems
            // are cleared so the next getItemsFiltered calls rebuild them from the new data.
            if ((items != null) && !items.isEmpty()) {
                TideItemMap all = new TideItemMap(0);
                all.widgetFilterMode = 0;
                all.appFilterMode = 0;
                if (items != null) {
                    all.putAll(items);
                }

                allItems = all;
                appItems = null;
                widgetItems = null;
            }

            // Forced, so the now item is recomputed from the new days, even if its date would
            // still match.
            refreshNowItem(null, true);

            // An existing selection survives a reload. Only a station with no selection gets the
            // now item selected.
            if (selectedItem == null) {
                setSelectedItem(nowItem);
            }

            // fullName keeps the raw XML for needsUpdate to write into the cache file. parsing
            // marks data that has not been saved, and needsUpdate clears it.
            fullName = xml;
            parsing = true;

            TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "parse mHi count=" + (highs == null ? "null" : highs.size()) + TraceLog.formatDuration(timeIn) + " timeParseItems=" + timeParseItems + " / " + timeParse + " / " + timeParseItemsSet + " / " + timeParseItemsInsert + " / " + timeParseItemsAttr + " " + stationId);
            return true;
        } catch (Throwable e) {
            // The XML in the error log is cut to 15000 characters by TraceLog.truncate.
            TraceLog.traceError(TraceLog.formatWithHash("TideStation", this), "parse failed: " + TraceLog.truncate(15000, xml), e);
            return false;
        }
    }

    /**
     * Reads the dt date and, when invalidTime is set, the l height of one event tag, then hands
     * them to addItem. invalidTime is true for types 1 and 2, so those items are rejected without
     * a height.
     */
    public final TideItemMap addTide(TideItemMap items, int type, boolean invalidTime, XmlPullParser xpp) {
        int i;
        ZonedDate date = null;
        int heightTide = Integer.MIN_VALUE;
        if (xpp != null) {

            date = BsvBase.parseDate(xpp.getAttributeValue(null, "dt"));
            if (invalidTime) {
                i = BsvBase.parseIntOrDefault(Integer.MIN_VALUE, xpp.getAttributeValue(null, "l"));
                if (i != Integer.MIN_VALUE)
                    heightTide = i;
            }
        }
        // Only types 1 and 2 get the station's time shift and height scaling. Sun and moon events
        // keep their raw times.
        if ((type == 1) || (type == 2)) {
            if ((date != null) && (diffMinutes != 0) && (diffMinutes != 0)) {
                date = date.addMinutes(diffMinutes);
            }

            // heightMult is in units of 1/10000. For example, heightMult 12000, l=150 and
            // heightAdd 5 give 1.2 × 150 + 5 = 185. The float result is truncated toward zero by
            // the int cast.
            if ((heightMult != 0) && (heightTide != Integer.MIN_VALUE)) {
                heightTide = (int) (heightMult / 10000.0f * heightTide + heightAdd);
            }
        }
        items = addItem(items, type, invalidTime, date, heightTide);
        return items;
    }

    /**
     * Adds one item to the given type map and to the shared items map, creating either map on
     * first use. It returns the given map, or the new one, so callers must store the result.
     */
    public final TideItemMap addItem(TideItemMap items, int type, boolean invalidTime, ZonedDate date, int heightTide) {
        // Dates are accepted only for years 2019 to 2099. Height-bearing types also need a height;
        // for the other types Integer.MIN_VALUE is allowed.
        if ((date != null) && (date.year() >= 2019) && (date.year() <= 2099) && ((heightTide != Integer.MIN_VALUE) || !invalidTime)) {
            // Duplicate check on a key made from the time with its low 4 bits cleared, combined
            // with the type in those bits. For example, timeMillis 1000 gives 992 | 1 = 993 for
            // type 1. The check is made only against the per-type map.
            if ((items != null) && items.containsKey(((date.timeMillis >>> 4) << 4) | (type & 15))) { // don't add dup
                return items;
            }
            TideItem tide = new TideItem(type, date, heightTide, this);
            if (items == null) {
                items = new TideItemMap();
            }
            items.put(tide);

            if (this.items == null) {
                this.items = new TideItemMap();
            }
            this.items.put(tide);
        }
        return items;
    }

    /**
     * Starts a load when the data does not cover the wanted window, or always when isAlways is
     * set. The order is: the cache file (once, asynchronously), otherwise the network. It returns
     * true when a load was started or the data already covers the window.
     */
    public final boolean refresh(ZonedDate dtFrom, ZonedDate dtTo, boolean isAlways, boolean isSaveToFile, Context context, TideLoadListener holder) {
        ZonedDate from = dtFrom;
        // Without a stationId no URL can be built, so nothing is started.
        if (TextUtils.isEmpty(stationId)) {
            TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "refresh false: mKey is null " + toString());
            return false;
        }

        boolean loading = hasData();
        boolean loadingFromFile = isLoading;
        if (loading || loadingFromFile) {
            TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "refresh false: isLoading= " + loading + " isLoadingFromFile=" + loadingFromFile + " " + toString());
            return false;
        }

        // With both dates null, checkFrom and checkTo are both now + 12 h (720 min), so the
        // coverage check tests that single instant.
        ZonedDate now = ZonedDate.now(ZoneInfo.defaultZone);

        ZonedDate checkFrom = dtFrom == null ? now.addHours(12) : from;
        ZonedDate checkTo = dtTo == null ? now.addMinutes(720) : dtTo;

        // Request start is at most now - 24 h. A later dtFrom is moved back to it, and a null
        // dtFrom leaves dt at now - 24 h.
        ZonedDate dt = now.addHours(-24);
        if (dtFrom != null && dtFrom.isAfter(dt))
            from = dt;
        // When from is null, dtTo is ignored. The request then runs from now − 24 h to now + 24 h,
        // which is what loadFromServer asks for.
        ZonedDate to;
        if (from == null) {
            to = null;
        } else {
            dt = from;
            to = dtTo;
        }

        // Request end is at least now + 1440 min (24 h). A given dtTo at or after that is used as
        // it is.
        ZonedDate dateMinTo = now.addMinutes(1440);
        if (to != null && to.isBefore(dateMinTo))
            to = dateMinTo;
        // From here dateMinTo is the request end passed to both loaders: now + 24 h, or a later
        // dtTo.
        if (to != null)
            dateMinTo = to;

        // The file is tried only when nothing has been loaded yet. The listener carries both the
        // check window and the request window, so the load can go on after the file is read.
        if (!fileLoaded && !isLoaded()) {
            TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "refresh will loadFomFileAsync " + this);
            FileLoadListener fileListener = new FileLoadListener(this, isAlways, context, checkFrom, checkTo, holder, dt, dateMinTo, isSaveToFile);
            try {
                // asyncLoadStarted is set before the checks below and is never cleared here. Later
                // refresh calls therefore skip the file and go straight to the network.
                if (asyncLoadStarted) {
                    TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "loadFomFileAsync skip. already loaded async. " + getShortInfo());
                } else {
                    asyncLoadStarted = true;
                    if (fileLoaded) {
                        TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "loadFomFileAsync skip. already loaded sync. " + getShortInfo() + " mTryToLoadFromFile=" + fileLoaded + " isLoadingFromFile=" + isLoading);
                    } else if (isLoading) {
                        TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "loadFomFileAsync skip. already loading " + getShortInfo());
                    } else {
                        File file = getCacheFile(context);
                        if (file == null) {
                            TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "loadFomFileAsync wrong file " + getShortInfo());
                        } else {
                            if (file.exists()) {
                                // isLoading is set before the thread starts, so a refresh made
                                // meanwhile is refused until AsyncFileLoader finishes.
                                isLoading = true;
                                new Thread(new AsyncFileLoader(this, context, fileListener, 1)).start();
                                return true;
                            }
                            TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "loadFomFileAsync not exist " + getShortInfo());
                        }
                    }
                }
            } catch (Throwable e) {
                TraceLog.traceError(TraceLog.formatWithHash("TideStation", this), "loadFomFileAsync " + getShortInfo(), e);
            }
            TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "refresh will loadFromInternet " + this);
            return loadFromInternet(dt, dateMinTo, isAlways, isSaveToFile, context, holder);
        }

        // Once data exists, a refresh without isAlways that already covers both check points
        // reports success to the holder at once, without any request.
        if (!isAlways && isLoadedBetween(context, checkFrom, checkTo)) {
            TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "refresh OK. loadFromInternet skip: isLoaded already from=" + checkFrom + " to=" + checkTo + " " + this);
            if (holder != null) {
                holder.tideLoadingFinished(true, this, null);
            }
            return true;
        }
        TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "refresh will loadFromInternet " + this);
        return loadFromInternet(dt, dateMinTo, isAlways, isSaveToFile, context, holder);
    }

    /**
     * Adds one type-10 marker item per calendar day from the first item date onward, into
     * dailyItems and items. The loop runs at most 10010 times. The zone used is stored in timeZone
     * so refreshDates can tell when it changes. The items of an earlier call are dropped first, as
     * they may stand at noon of another zone.
     */
    public final void fillDailyItems() {
        // dateFirst and dateLast come from items after the old markers are removed. Otherwise old
        // markers could widen the range.
        ZonedDate dateFirst, dateLast;

        if (this.items == null)
            return;
        if (this.dailyItems != null) {
            this.items.values().removeAll(this.dailyItems.values());
            this.dailyItems = null;
        }

        dateFirst = getFirstDate(null);
        dateLast = getLastDate(null);
        if ((dateFirst == null) || (dateLast == null))
            return;

        ZoneInfo d = getTimeZone(null);
        ZonedDate dateFirstNoon = new ZonedDate(dateFirst.year(), dateFirst.month(), dateFirst.day(), d);

        // For example, a last item 2.5 days after the first marker gives days = 2, then 12. The
        // loop adds markers for offsets 0, 1 and 2 and stops at offset 3, which is past dateLast.
        long days = (dateLast.timeMillis - dateFirstNoon.timeMillis) / TideDay.DAY_MILLIS;
        if (days > 10000) {
            days = 10000;
        }
        days += 10;

        for (long i = 0; i < days; i++) {
            ZonedDate date = dateFirstNoon.addDays((int) i);
            if (date.isAfter(dateLast)) {
                break;
            }
            // Type 10 is added with invalidTime false, so it needs no height. addItem also puts
            // each marker into items.
            this.dailyItems = addItem(this.dailyItems, 10, false, date, Integer.MIN_VALUE);
        }
        timeZone = d;
    }

    public final ZoneInfo getTimeZone(Context context) {
        // getTimeZoneOffset gives whole minutes for the current preference, and the zone is a
        // fixed offset built from them. For example, 120 minutes gives 7,200,000 ms.
        int tzMinutes = getTimeZoneOffset(PreferenceStore.getInstance(context).getTimeZoneMode());
        return ZoneInfo.fromOffsetMillis(tzMinutes * 60000);
    }

    /**
     * Sentinel that means "not computed". getIndexBeforeNow recomputes only when the cached pair
     * holds index −1.
     */
    public static final Pair emptyIndex = new Pair<>(-1, null);

    /**
     * @return cached index and item of the first entry at or before now, recalculated when reset
     */
    public final Pair getIndexBeforeNow(Context context) {
        int i = 0;
        TideItemMap itemsLimited = getItemsFiltered(context, false);
        // The cache is reset to emptyIndex by refreshNowItem and when the app filter mode changes,
        // so the scan below runs once per reset.
        if ((itemsLimited != null) && ((Integer) firstBeforeNow.first == -1)) {
            ZonedDate dtNow;
            // The now item's date is preferred, so the index agrees with the now item that the
            // lists show.
            if (nowItem == null) {
                dtNow = ZonedDate.now(ZoneInfo.defaultZone);
            } else {
                dtNow = nowItem.date;
            }
            if ((itemsLimited.size() == 0) || (dtNow == null))
                firstBeforeNow = emptyIndex;
            else {
                TideItem tide1 = null;
                int indexBefore = 0;
                // Walks the app list in its own order and stops at the first entry, past index 0,
                // that is not before now. The result is the last high or low (type 1 or 2) seen
                // before that point, or entry 0 when none was seen.
                for (TideItem tide : itemsLimited.values()) {
                    // For example, with [A type 3, B type 1, C type 4] before now and D type 2
                    // after now: A is kept at 0, B replaces it at 1, C is skipped, and D stops the
                    // walk. The result is (1, B).
                    if (!tide.date.isBefore(dtNow) && i != 0)
                        break;
                    int type = tide.type;
                    if (i == 0 || type == 2 || type == 1) {
                        indexBefore = i;
                        tide1 = tide;
                    }
                    i++;
                }
                firstBeforeNow = new Pair<>(indexBefore, tide1);
            }
            TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "getIndexForFirstItemBeforeNow set to " + firstBeforeNow);
        }
        return firstBeforeNow;
    }

    /**
     * Returns a cached filtered list from allItems, for the widget or for the app, and rebuilds it
     * when its inputs change. It returns null while nothing is loaded.
     */
    public final TideItemMap getItemsFiltered(Context context, boolean forWidget) {
        if (forWidget) {
            if ((allItems == null) || allItems.isEmpty())
                return null;
            ZoneInfo d = getTimeZone(context);
            ZonedDate now = ZonedDate.now(d);
            ZonedDate dateTodayNoons = new ZonedDate(now.year(), now.month(), now.day(), d);
            // The widget list is rebuilt when the widget filter mode differs from the one stored
            // in the list, or when the day has changed in the preferred zone. filterDate holds the
            // day the list was built for.
            if (widgetItems != null && (PreferenceStore.getInstance(context).getFilterMode(context, true) != widgetItems.widgetFilterMode || !dateTodayNoons.isSameAs(filterDate))) {
                widgetItems = null;
            }
            if (widgetItems == null) {
                // refreshDates runs before filtering so the daily markers already have the current
                // zone. refreshNowItem runs after it so the now item is put into the new list.
                refreshDates(context);
                filterDate = dateTodayNoons;
                widgetItems = allItems.filter(dateTodayNoons, context, true);
                refreshNowItem(context, true);
                TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "getItemsFilteredForWidget created new list for widget " + toString());
            }
            return widgetItems;
        } else {
            if ((allItems == null) || allItems.isEmpty()) {
                return null;
            }
            // A change in the app filter mode drops the list and the cached before-now index,
            // which was counted on that list.
            if ((appItems != null) && (PreferenceStore.getInstance(context).getFilterMode(context, false) != appItems.appFilterMode)) {
                firstBeforeNow = emptyIndex;
                appItems = null;
            }
            if (appItems == null) {
                refreshDates(context);
                appItems = allItems.filter(null, context, false);
                refreshNowItem(context, true);
                if (selectedItem != null) {
                    // A selection that the new filter removed is cleared, so selectedItem always
                    // refers to an item in the app list or is null.
                    if ((appItems != null) && !appItems.containsKey(selectedItem.getId())) {
                        setSelectedItem(null); // снимаем выбранное значение
                    }
                }
                TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "getItemsFilteredForApp created new list for app " + toString());
            }
            return appItems;
        }
    }

    /**
     * Pair of (index, item) set by getIndexBeforeNow and reset to emptyIndex by refreshNowItem and
     * by getItemsFiltered.
     */
    public Pair firstBeforeNow;
    /**
     * Date of the day the widget list was built for, compared in getItemsFiltered.
     */
    public ZonedDate filterDate;

    public final ZonedDate getLastDate(Context context) {
        if (items == null)
            return null;
        if (items.isEmpty())  // if empty list
            return null;
        // items is ordered, so its last entry is the latest item, daily markers included.
        return items.lastEntry().getValue().getDate(context);
    }

    /**
     * Highest mMaxHeight over all days. It returns Integer.MIN_VALUE for no days; a day that found
     * no heights keeps its own Integer.MIN_VALUE and does not raise the result.
     */
    public final int getMaxDayHeight() {
        int maxHeight = Integer.MIN_VALUE;
        ArrayList days = this.days;
        if (days.size() <= 0) // if empty list
            return Integer.MIN_VALUE;

        try {
            for (int i = 0; i < days.size(); i++) {
                TideDay day = (TideDay) days.get(i);
                if (maxHeight < day.mMaxHeight)
                    maxHeight = day.mMaxHeight;
            }
        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStation", this), "getTideItemForDate", e);
        }

        return maxHeight;
    }

    /**
     * Lowest mMinHeight over all days. It returns Integer.MAX_VALUE for no days.
     */
    public final int getMinDayHeight() {
        int minHeight = Integer.MAX_VALUE;
        ArrayList days = this.days;
        if (days.size() <= 0) // if empty list
            return Integer.MAX_VALUE;

        try {
            for (int i = 0; i < days.size(); i++) {
                TideDay day = (TideDay) days.get(i);
                if (minHeight > day.mMinHeight)
                    minHeight = day.mMinHeight;
            }
        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStation", this), "getTideItemForDate", e);
        }
        return minHeight;
    }

    @Override
    public final String toString() {
        // Used in many trace lines. It lists the name, the load flags, the XML length, the item
        // count and the day count.
        return getNameOrLoading(null, this) + " loaded=" + isLoaded() + " modified=" + parsing + " xml=" + (fullName == null ? "null" : fullName.length()) + " items=" + (allItems == null ? "null" : allItems.size()) + " arrayListGraph=" + (days != null ? days.size() : "null");
    }

    @Override
    public final String getDescription(Context context) {
        try {
            String title1 = getDescriptionHeader(context);
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(title1))
                sb.append(title1);
            sb.append("\n");
            // The second argument tells whether the present moment lies inside loaded day data.
            // The third is whether a load is running.
            String title2 = getInfoText(context, hasDataGap(context, new ZonedDate()), hasData());
            if (!TextUtils.isEmpty(title2)) {
                sb.append(title2);
                sb.append("\n");
            }

            ArrayList<TideItem> array = getItemsList(context, new ArrayList<TideItem>(), true);
            int size = array.size();
            for (int i = 0; i < size; i++) {
                TideItem item = array.get(i);
                int type = item.type;
                // Types 7, 8 and 9 are framed with ">>>>" markers. Type-10 daily markers become
                // "=== date ===" separator lines.
                boolean hightest = (type == 7) || (type == 8) || (type == 9);
                String text;
                if (hightest) {
                    text = ">>>> " + item.getText(context, true) + " <<<< ";
                } else if (type == 10) {
                    text = "=== " + Constants.formatDate(item.getDate(context)) + " ===";
                } else {
                    text = item.getText(context, true);
                }
                // Items whose text is empty are left out, so they do not produce blank lines.
                if (TextUtils.isEmpty(text)) {
                    continue;
                }
                sb.append(text);
                sb.append("\n");
            }

            sb.append("\n");
            sb.append(context.getString(R.string.Attention)).append(": ").append(context.getString(R.string.Risk_disclaimer)).append("\n");
            sb.append(PreferenceStore.getInstance(context).getAppName()).append(": ").append(BsvBase.getStoreUrl(BsvBase.getAppPackageName(context), false)).append("\n");
            return sb.toString();
        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStation", this), "getDescriptionForShare", e);
            return null;
        }
    }

    /**
     * Produces "name, zone label GMT±h[:m], unit name". A missing name becomes "?", and an
     * out-of-range unit preference leaves the unit part as "?".
     */
    public final String getDescriptionHeader(Context context) {
        String title = getDisplayName();
        if (TextUtils.isEmpty(title))
            title = "?";
        String title2 = "?";
        int timeZoneMode = PreferenceStore.getInstance(context).getTimeZoneMode();
        String timeZoneName = null;
        // Only modes 0 to 2 have a label in timeLabelIds. Another mode gives an empty label, but
        // the GMT offset is still added.
        if (context != null && timeZoneMode >= 0 && timeZoneMode < 3) {
            try {
                timeZoneName = context.getString(PreferenceStore.timeLabelIds[timeZoneMode]);
            } catch (Throwable e) {
                TraceLog.traceError("BsvActivity", "getStringFromStringArray", e);
            }
        }
        if (timeZoneName == null) timeZoneName = "";
        int offsetMinutes = getTimeZoneOffset(timeZoneMode);
        // For example, −330 minutes gives " GMT-", then 330 / 60 = 5 and 330 % 60 = 30, so
        // "GMT-5:30". Whole hours leave out the ":m" part.
        String offsetMinutesS = timeZoneName + (offsetMinutes >= 0 ? " GMT+" : " GMT-");
        if (offsetMinutes < 0) {
            offsetMinutes = -offsetMinutes;
        }
        offsetMinutesS += offsetMinutes / 60;
        int minutes = offsetMinutes % 60;
        if (minutes != 0) {
            offsetMinutesS += ":" + minutes;
        }
        if (!TextUtils.isEmpty(offsetMinutesS))
            title = StringUtils.join(title, ", ", offsetMinutesS);

        int unit = PreferenceStore.getInstance(context).getTideUnit(context);
        if ((unit >= 0) && (unit < 4) && (context != null)) {
            title2 = context.getString(PreferenceStore.unitNameIds[unit]);
        }
        return !TextUtils.isEmpty(title2) ? StringUtils.join(title, ", ", title2) : title;
    }

    /**
     * Returns the offset in minutes for a time zone mode: 1 uses the device zone, 2 gives 0, and
     * any other value uses the station's tzOffset.
     */
    public final int getTimeZoneOffset(int timeZoneMode) {
        switch (timeZoneMode) {
            case 1:
                // The device offset is computed once and cached in a static field for the whole
                // process. A later device zone or daylight-saving change is not seen while the
                // value stays cached.
                if (Constants.cachedOffsetMinutes == Integer.MIN_VALUE) {
                    ZoneInfo dateTimeZone = ZoneInfo.getDefault();
                    if (dateTimeZone != null) {
                        Constants.cachedOffsetMinutes = dateTimeZone.getOffsetMillis(System.currentTimeMillis()) / 60_000;
                    }
                }
                return Constants.cachedOffsetMinutes == Integer.MIN_VALUE ? 0 : Constants.cachedOffsetMinutes;
            case 2:
                return 0;
            default:
                return tzOffset / 60;
        }
    }

    /**
     * Refills the caller's list, or a new one when arr is null, with the filtered values in map
     * order. It returns an empty list when nothing is loaded.
     */
    public final ArrayList getItemsList(Context context, ArrayList arr, boolean forWidget) {
        if (arr == null) {
            arr = new ArrayList<TideItem>();
        }
        arr.clear();

        TideItemMap allItems = getItemsFiltered(context, forWidget);
        if (allItems != null) {
            arr.addAll(allItems.values());
        }
        return arr;
    }

    public final boolean isLoadedBetween(Context context, ZonedDate dtFirst, ZonedDate dtLast) {
        // Both ends must fall inside some loaded day. A hole between the two ends is not detected.
        return hasDataGap(context, dtFirst) && hasDataGap(context, dtLast);
    }

    /**
     * True when the date is not after getLastDate and not before getFirstDate, and some day has
     * the date not before its beginDate and not after the date of its last item. That last item
     * date is computed once per day and kept in cachedDate.
     */
    public final boolean hasDataGap(Context context, ZonedDate date) {
        // For example, with days 1st 00:00–23:00 and 2nd 00:00–23:00, 1st 23:30 passes the
        // first/last item check but lies inside neither day, so the result is false.
        boolean result = false;
        ArrayList days = this.days;
        ZonedDate dtLast = getLastDate(context);
        if ((dtLast != null) && !date.isAfter(dtLast)) {
            ZonedDate dt = getFirstDate(context);
            if ((dt != null) && !date.isBefore(dt) && (days != null)) {
                for (int i = 0; i < days.size(); i++) {
                    TideDay dayTest = (TideDay) days.get(i);
                    if ((dayTest.beginDate == null) || date.isBefore(dayTest.beginDate)) {
                        continue;
                    }
                    int count = dayTest.getCount();
                    // cachedDate is filled once per day object. A day that is replaced on a later
                    // parse is a new object, so its cache starts empty.
                    if (dayTest.cachedDate == null && dayTest.beginDate != null && count > 0) {
                        count--;
                        dayTest.cachedDate = dayTest.getDateAt(count);
                    }
                    dt = dayTest.cachedDate;
                    if (dt == null || date.isAfter(dt))
                        continue;
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public final ZonedDate getFirstDate(Context context) {
        if (items == null)
            return null;
        if (items.isEmpty())  // if empty list
            return null;
        return items.firstEntry().getValue().getDate(context);
    }

    /**
     * Starts an asynchronous network request unless the window is already covered (and bAlways is
     * off) or an earlier request is not yet stale. The parsed response arrives through
     * StationResponse.
     */
    public final boolean loadFromInternet(ZonedDate dtFrom, ZonedDate dtTo, boolean bAlways, boolean saveToFile, Context context, TideLoadListener holder) {
        String url;
        if (TextUtils.isEmpty(stationId)) {
            TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "loadFromInternet false. wrong params. " + toString());
            return false;
        }
        if (!bAlways && isLoadedBetween(context, dtFrom, dtTo)) {
            TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "loadFromInternet skipped: isLoaded already from=" + Constants.DATE_FORMAT.format(dtFrom) + " to=" + Constants.DATE_FORMAT.format(dtTo) + " " + toString());
            return false;
        }

        url = buildRequestUrl(dtFrom, dtTo);
        // The same URL requested again without bAlways waits until the earlier request is stale by
        // 5000. A different URL uses a delay of 0.
        long reentryTime = 0;
        if (!bAlways && (lastUrl != null) &&
                lastUrl.compareTo(url) == 0) {
            reentryTime = 5000;
        }
        if ((listener != null) && !listener.isStale(reentryTime)) {
            TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "loadFromInternet false: mBsvRequest.isReadyForNewRequest() waitDelay=" + reentryTime + " " + toString());
            return false;
        }

        // lastUrl and listener are replaced before the request starts, so hasData reflects the new
        // request from here on.
        lastUrl = url;
        listener = new NetRequest();
        return listener.requestXmlObject(this, context, url, new StationResponse(this, context, saveToFile, holder), 0);
    }

    /**
     * Loads on the calling thread under the station's monitor, so two such calls on the same
     * station run one after the other.
     */
    public final boolean loadFromInternetSync(ZonedDate dtFrom, ZonedDate dtTo, boolean bAlways, Context context, boolean isSaveToFile) {
        synchronized (this) {
            try {
                String url;
                if (TextUtils.isEmpty(stationId)) {
                    TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "loadFromInternetSync false: wrong key " + this);
                    return false;
                }
                if (!bAlways && isLoadedBetween(context, dtFrom, dtTo)) {
                    TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "loadFromInternetSync false: isLoaded already from=" + dtFrom + " to=" + dtTo + " " + this);
                    return false;
                }
                if (hasData()) {
                    TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "loadFromInternetSync false: isLoading now from=" + dtFrom + " to=" + dtTo + "  isSaveToFile=" + isSaveToFile + " isAlways=" + bAlways + " " + this);
                    return false;
                }
                boolean bResult;
                // loadingSync makes hasData true for the whole load, which blocks refresh and the
                // second hasData check of another call.
                loadingSync = true;
                url = buildRequestUrl(dtFrom, dtTo);
                lastUrl = url;
                BsvRequestString loader = new BsvRequestString();
                bResult = loader.load(url, this, context);
                // On success the station is marked unsaved, given a load time and added to the
                // loaded repository, and it is written to the cache when isSaveToFile is set. On
                // failure the loader's error text is kept for display.
                if (bResult) {
                    parsing = true;
                    loadedTime = new ZonedDate();
                    TideStationRepository.getLoadedInstance().addToList(this);
                    if (isSaveToFile) {
                        needsUpdate(context);
                    }
                    statusText = null;
                } else {
                    statusText = loader.getErrorText();
                }
                loadingSync = false;
                // lastLoadTime counts the finished attempts, successful or not, and markerChanged
                // flags that the map marker should be redrawn.
                lastLoadTime++;
                markerChanged = true;
                return bResult;
            } catch (Throwable e) {
                // loadingSync is cleared on this path too. Otherwise hasData would report a
                // running load for good.
                loadingSync = false;
                TraceLog.traceError(TraceLog.formatWithHash("TideStation", this), "loadFromInternetSync " + this, e);
            }
            return false;
        }
    }

    public final String buildRequestUrl(ZonedDate dtFrom, ZonedDate dtTo) {
        String url;
        // The hour formatter is created lazily and shared through Constants. Minutes and seconds
        // are always written as 00, so the request window is widened to whole hours.
        if (Constants.hourFormatter == null) Constants.hourFormatter = DateFormatter.create("yyyy-MM-dd'T'HH:00:00");
        String sTimeFrom = Constants.hourFormatter.format(dtFrom);
        if (Constants.hourFormatter == null) Constants.hourFormatter = DateFormatter.create("yyyy-MM-dd'T'HH:00:00");
        String sTimeTo = Constants.hourFormatter.format(dtTo);
        // A "%_" in the station id becomes "%25_", so the literal percent sign is escaped in the
        // query. For example, "A%_B" becomes "A%25_B". Locale.US keeps the formatting independent
        // of the device locale.
        url = String.format(Locale.US, "galrarel://tide/tideservices.aspx?mode=gas&loc=%1$s&start=%2$s&end=%3$s", this.stationId.replace("%_", "%25_"), sTimeFrom, sTimeTo);
        return url;
    }

    /**
     * Waits for the cache file load for up to 1000 × 10 ms, about 10 s. It skips the network when
     * now to now + 14 h (840 min) is covered and bAlways is off. Otherwise it requests now - 24 h
     * to now + 24 h synchronously, as refresh does without dates.
     */
    public final boolean refreshFromInternetSync(Context context, boolean bAlways, boolean saveToFile) {
        try {
            // The file load may run asynchronously; it sets isLoading, and the loop waits for it
            // to clear.
            loadFromFile(context);
            int i = 0;
            while (isLoading) {
                Thread.sleep(10);

                if (i == 0)
                    TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "refreshFromInternetSync wating for load from File");
                i++;
                if (i > 1000) {
                    TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "refreshFromInternetSync wating for load from File cancelled for timeout");
                    break;
                }
            }
            if (!bAlways) {
                ZonedDate now = ZonedDate.now(ZoneInfo.defaultZone);
                ZonedDate dateUTCMax = now.addMinutes(840);
                if (isLoadedBetween(context, now, dateUTCMax)) {
                    TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "loadFromInternetSync false: isLoaded already from=" + now + " to=" + dateUTCMax + " " + this);
                    return false;
                }
            }
            ZonedDate dateUTCFrom = ZonedDate.now(ZoneInfo.defaultZone);
            dateUTCFrom = dateUTCFrom.addHours(-24);
            // The window is 2880 minutes (48 h) from the start, so it ends at now + 24 h.
            ZonedDate dateUTCTo = dateUTCFrom.addMinutes(2880);

            boolean result = loadFromInternetSync(dateUTCFrom, dateUTCTo, bAlways, context, saveToFile);
            return result;
        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStation", this), "refreshFromInternetSync " + this, e);
        }
        return false;
    }

    /**
     * Copies the height index from the daily graphs to items that have none
     */
    public final void updateItemIndexes() {
        // Also records in expiredTime the latest item date. It starts at epoch 0, so any dated
        // item replaces it.
        ZonedDate timeLast;

        if ((this.items == null) || (this.items.isEmpty()) || (days == null) || (days.size() <= 0))
            return;

        timeLast = new ZonedDate(0L);

        for (TideItem item : items.values()) {
            if ((item == null))
                continue;
            if ((item.date != null) && (item.date.isAfter(timeLast))) {
                timeLast = item.date;
            }
            // Items that already have a height index keep it. Only items still at
            // Integer.MIN_VALUE are looked up in the days.
            if (item.heightIndex != Integer.MIN_VALUE)
                continue;

            for (int i = 0; i < days.size(); i++) {
                TideDay day = (TideDay) days.get(i);
                if ((day == null))
                    continue;
                // The first day whose findItem returns an item with an index wins, and the
                // remaining days are not searched.
                TideItem itemRes = day.findItem(item.date, day.station);
                if (itemRes == null || (itemRes.heightIndex == Integer.MIN_VALUE)) {
                    continue;
                }
                item.heightIndex = itemRes.heightIndex;

                break;
            }
        }
        expiredTime = timeLast;
    }

    /**
     * Marker drawables, in the order of the kind index used by createIcon: 0 and 1 for not
     * selected, 2 and 3 for selected, 4 for visible. Within each pair the second is the loaded
     * state.
     */
    public static final int[] tideIconIds = new int[]{R.drawable.tides_with_shadow_4,
            R.drawable.tides_with_transparent_green_4, R.drawable.tides_with_transparent_blue_dark_4,
            R.drawable.tides_with_transparent_green_dark_4, R.drawable.tides_with_transparent_red_4};

    @Override
    public final BitmapDescriptor createIcon(Resources res) {
        BitmapDescriptor result;
        try {
            boolean visible = this.visible;
            boolean lastloaded = isLoaded();
            boolean selected = this.selected;
            int colorIndex = 0;
            int heightColor, widthColor;

            // Without resources, or with a dimension id of 0, the sizes fall back to 100 and 75
            // pixels.
            if ((res == null) || ((widthColor = iconHeightRes) == 0))
                widthColor = 100;
            else
                widthColor = res.getDimensionPixelSize(widthColor);

            if ((res == null) || ((heightColor = iconWidthRes) == 0))
                heightColor = 75;
            else
                heightColor = res.getDimensionPixelSize(heightColor);

            // Visible or selected markers grow by a quarter with integer division. For example,
            // 100 becomes 125 and 75 becomes 93.
            if (visible || selected) {
                widthColor += widthColor / 4;
                heightColor += heightColor / 4;
            }

            int kindForCache = visible ? 4 : selected ? (lastloaded ? 3 : 2) : (lastloaded ? 1 : 0);

            String key = kindForCache + "_" + heightColor + "_" + widthColor + '_' + colorIndex + "_";
            result = (BitmapDescriptor) BsvGeoPoint.sCache.get(key);
            // When res is null a cache miss returns null, because no bitmap can be decoded.
            if ((result != null) || (res == null))
                return result;

            int iconIndex = visible ? 4 : selected ? (lastloaded ? 3 : 2) : (lastloaded ? 1 : 0);

            if (iconIndex >= 0 && iconIndex < tideIconIds.length) {
                Bitmap bmpCache = BitmapFactory.decodeResource(res, tideIconIds[iconIndex]);
                if ((heightColor > 1) && (widthColor > 1)) {
                    bmpCache = bmpCache != null ? Bitmap.createScaledBitmap(bmpCache, heightColor, widthColor, false) : null;
                }
                result = bmpCache == null ? null : BitmapDescriptorFactory.fromBitmap(bmpCache);
                // The result is stored even when decoding gave null, so a later call with the same
                // key returns that null from the cache.
                BsvGeoPoint.sCache.put(key, result);
                return result;
            }
            return null;
        } catch (Exception ex) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStation", this), "getBitmapDescriptor", ex);
            return null;
        }
    }

    @Override
    public final String getTitle(Context context, int typeStr, Resources res) {
        TideItem now;

        boolean paidVersion = PreferenceStore.getInstance(context).isGoogleStoreBlocked();

        // An unloaded station starts a refresh for now to tomorrow and shows a loading text.
        // refresh moves the start back to now − 24 h.
        if (!isLoaded() && (typeStr == 0) && (res != null)) {
            ZonedDate tomorrow = new ZonedDate();
            refresh(new ZonedDate(), tomorrow.addDays(1), false, false, context, null);
            return BsvBase.addAnimatedDots(res.getString(paidVersion ? R.string.loading_short : R.string.id_ProFastDataLoading));
        }
        String result = null;
        if (((typeStr == 0) || (typeStr == 1)) && (res != null)) {
            // While a file or network load is running, and the store flag is off, needsRefresh
            // asks the caller to redraw later. typeStr 0 shows a loading text and typeStr 1 shows
            // nothing.
            if ((isLoading || (this.listener != null && !this.listener.isStale(5_000))) && !paidVersion) {
                needsRefresh = true;
                if (typeStr == 0)
                    return BsvBase.addAnimatedDots(res.getString(R.string.id_ProFastDataLoading));
                return result;
            }
            needsRefresh = false;

            now = nowItem;
            if (typeStr == 0) {
                if (now != null)
                    return now.getText(context, false);
            } else if ((context.getResources() != null) && (now != null)) {
                TideItem forNow = null;
                TideItemMap items = this.allItems;
                ZonedDate dtNow = now.date;
                if ((items != null) && (items.size() != 0) && (dtNow != null)) {
                    // first high or low that is not before now
                    for (TideItem tide : items.values()) {
                        int type = tide.type;
                        if ((type == 2 || type == 1) && !tide.date.isBefore(dtNow)) {
                            forNow = tide;
                            break;
                        }
                    }
                }
                if (forNow != null)
                    result = forNow.getText(context, false);
            }
        }
        return result;
    }

    /**
     * Stores the value for this station id in the static map, which is shared by all stations. NaN
     * and an empty id are ignored.
     */
    public final void setMeasurementHeightStatic(float value) {
        try {
            String stationId = this.stationId;
            if (!TextUtils.isEmpty(stationId) && (!Float.isNaN(value))) {
                measurementHeights.put(stationId, value);
            }
        } catch (Throwable e) {
            TraceLog.traceError("TideStation", "getMeasurementHeightStatic", e);
        }
    }

    public static final HashMap<String, Float> measurementHeights = new HashMap<>();

    /**
     * Lookup order: the per-station value, then the preference TideGraphMeasurementHeight. The
     * preference is read once into measurementHeightCache, where NaN marks "not read yet", and it
     * defaults to 0.
     */
    public final float getMeasurementHeightStatic(Context context) {
        try {
            String stationId = this.stationId;
            Float value;
            if (TextUtils.isEmpty(stationId))
                return 0;
            if ((value = measurementHeights.get(stationId)) != null) {
                return value;
            }
            PreferenceStore options = PreferenceStore.getInstance(context);
            if (Float.isNaN(options.measurementHeightCache)) {
                options.measurementHeightCache = options.getFloat("TideGraphMeasurementHeight", 0);
            }
            return options.measurementHeightCache;
        } catch (Throwable e) {
            TraceLog.traceError("TideStation", "getMeasurementHeightStatic", e);
        }
        return 0;
    }

    /**
     * With searchInDays, returns the first day's item that findItem matches, or null. Otherwise
     * returns the app-list item nearest in time, skipping type-10 markers.
     */
    public final TideItem getItemForDate(ZonedDate date, Context context, boolean searchInDays) {
        if (date == null)
            return null;
        TideItemMap itemsM = null;
        ArrayList days = null;
        if (searchInDays) {
            days = this.days;
            if (days.size() <= 0) // if empty list
                return null;
        } else {
            itemsM = getItemsFiltered(context, false);
            if ((itemsM == null) || itemsM.isEmpty())
                return null;
        }
        try {
            if (searchInDays)
                for (int i = 0; i < days.size(); i++) {
                    TideDay day = (TideDay) days.get(i);
                    TideItem result = day.findItem(date, this);
                    if (result != null) {
                        return result;
                    }
                }
            else {
                long dateMinDiff = Long.MAX_VALUE;
                TideItem tideMin = null;
                long dateb;
                for (Map.Entry<Long, TideItem> entry : itemsM.entrySet()) {
                    boolean countTides = entry.getValue().type != 10;
                    if (!countTides)
                        continue;

                    // The distance is the absolute difference in milliseconds. Only a strictly
                    // smaller distance replaces the best item, so on a tie (11:00 and 13:00 for
                    // 12:00) the one met first is kept.
                    dateb = entry.getValue().date.timeMillis - date.timeMillis;
                    if (dateb < 0)
                        dateb = -dateb;
                    if (dateMinDiff > dateb) {
                        dateMinDiff = dateb;
                        tideMin = entry.getValue();
                        // An exact match ends the scan early, because no distance can be smaller.
                        if (dateb == 0)
                            break;
                    }
                }
                if (tideMin != null)
                    return tideMin;
            }
        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStation", this), "getTideItemForDate", e);
        }

        return null;
    }

    /**
     * Moves the selected flag, so that at most the current selectedItem carries it. null clears
     * the selection.
     */
    public final void setSelectedItem(TideItem val) {
        if (selectedItem != null) selectedItem.selected = false;
        if (val != null) val.selected = true;
        selectedItem = val;
    }

    /**
     * Rebuilds each daily marker's date in the preferred zone, keeping its year, month and day,
     * and clears its cached text and time. It does nothing when no markers exist.
     */
    public final void refreshDates(Context context) {
        if (dailyItems == null)
            return;

        ZoneInfo newOffset = getTimeZone(context);
        if ((timeZone != null) && (newOffset != null)) {
            long now = System.currentTimeMillis();
            int offsetMseconds = newOffset.getOffsetMillis(now);
            int oldOffsetMseconds = timeZone.getOffsetMillis(now);
            // Offsets are compared at the current instant. A zone with the same offset right now
            // does not cause a rebuild.
            if (offsetMseconds == oldOffsetMseconds)
                return;
        }
        timeZone = newOffset;
        for (TideItem item : dailyItems.values()) {
            item.date = new ZonedDate(item.date.year(), item.date.month(), item.date.day(), newOffset);
            item.cachedText = null;
            item.cachedTime = 0;
        }
        TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "refreshDates to " + timeZone.zoneId);
    }

    /**
     * Recomputes the now item from the day data. The same nowItem object is updated in place, so
     * code that holds a reference to it sees the new values.
     */
    public final void refreshNowItem(Context context, boolean bForce) {
        try {
            long start = System.currentTimeMillis();
            if (!isLoaded())
                return;
            ZonedDate dtNow = ZonedDate.now(ZoneInfo.defaultZone);
            PreferenceStore options = PreferenceStore.getInstance(context);
            boolean showNowWidget = options.isShowNowWidget(true);
            boolean showNowApp = options.getBoolean("ShowTideNowApp", true);
            // A rebuild happens when there is no now item, when it is forced, when a show-now
            // preference changed, or when the now item no longer matches the current time.
            if ((nowItem == null) || bForce || (this.showNowWidget != showNowWidget) || (this.showNowApp != showNowApp) || !nowItem.matchesDate(dtNow)) {
                this.showNowApp = showNowApp;
                this.showNowWidget = showNowWidget;
                TideItem nowItemTemp = getItemForDate(dtNow, context, true);

                if (nowItemTemp == null) {
                    // When no day covers the present moment, a type-7 item with no height stands
                    // in as the now item.
                    nowItemTemp = new TideItem(7, dtNow, Integer.MIN_VALUE, this);
                }

                String logstat;
                if (nowItem == null) {
                    nowItem = new TideItem(nowItemTemp);
                    logstat = "created mTideItemNow";
                } else { // remove the old now item from the filtered lists before it is updated
                    if (appItems != null) {
                        // The item is removed under its id from before updateFrom and put back
                        // afterwards. This way a changed id does not leave an old entry in the
                        // lists.
                        TideItem removed = appItems.remove(nowItem.getId());
                        logstat = "updated ItemsFilteredApp Old=" + (removed == null ? "null" : removed.toString());
                    } else
                        logstat = "ItemsFilteredApp is null ";
                    if (widgetItems != null) {
                        TideItem removed2 = widgetItems.remove(nowItem.getId());
                        logstat += " updated mItemsFilteredWidget Old=" + (removed2 == null ? "null" : removed2.toString());
                    } else
                        logstat += " mItemsFilteredWidget is null ";

                    // updateFrom would overwrite the selection state, so it is saved and restored
                    // around the call.
                    boolean selected = nowItem.selected; // save selected
                    nowItem.updateFrom(nowItemTemp);
                    nowItem.selected = selected; // restore selected
                }
                if (nowItem != null) {
                    int type = nowItem.type;
                    if (type == -1) {
                        if (type != 7) {
                            nowItem.cachedTime = 0;
                        }
                        nowItem.type = 7;
                    }

                    // The now item is added to a list only when the matching show-now preference
                    // is on. When the preference is off, the removal above keeps it out of that
                    // list.
                    if ((appItems != null) && showNowApp) {
                        appItems.put(nowItem);
                    }

                    if ((widgetItems != null) && showNowWidget) {
                        widgetItems.put(nowItem);
                    }
                }
                // Any change to the now item invalidates the cached before-now index.
                firstBeforeNow = emptyIndex;
                long finish = System.currentTimeMillis();
                TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "refreshNow time=" + (finish - start) + " isShowNowWidget=" + showNowWidget + " isShowNowApp=" + showNowApp + " mItemsFilteredApp=" + (appItems == null ? "null" : appItems.size()) + " " + logstat + " " + (nowItem != null ? nowItem.toString() : "null"));
            }
        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStation", this), "refreshNow", e);
        }
    }

    @Override
    public final boolean loadFromServer(Context context, boolean always, RefreshCallback holder) {
        if (!always && isLoaded()) {
            ZonedDate now = ZonedDate.now(ZoneInfo.defaultZone);
            if (isLoadedBetween(context, now, now.addMinutes(840))) {
                return false;
            }
        }
        return refresh(null, null, always, true, context, new RefreshCallbackAdapter(21, holder));
    }

    @Override
    public final boolean needsUpdate(Context context) {
        boolean res = false;
        if ((context == null)) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStation", this), "saveAsync false context = null " + toString(), null);
        } else if (!isLoaded()) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStation", this), "saveAsync false !isLoaded " + toString(), null);
        } else if (TextUtils.isEmpty(fullName)) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStation", this), "saveAsync false mXML == null " + toString(), null);
        } else {
            TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "save");
            // parsing and fileLoaded are set before the write. A failed write therefore still
            // counts as saved and as file-loaded.
            parsing = false;
            fileLoaded = true;
            res = FileUtils.writeFile(context, getCacheFileName(), fullName, TraceLog.formatWithHash("TideStation", this));
        }
        if (!res) {
            return false;
        }
        return true;
    }

    @Override
    public final void setName(String value) {
        // An "x " prefix is removed only when the name is longer than 3 characters. For example,
        // "x Pier" becomes "Pier", while "x A" stays as it is.
        if (!TextUtils.isEmpty(value) && (value.length() > 3) && value.startsWith("x ")) {
            value = value.substring(2);
        }
        customName = value;
    }

}
