// Library members that were merged into KmlFile (Compose pointer input, time zone periods): out of the build.
    public PointerEventHolder toPointerInputEvent(MotionEvent motionEvent, AndroidComposeView density) {
        // In a pointer-input instance the three slots hold the per-event pointer list, a map from
        // Android pointer id to a stable input id, and a per-id flag. The flag is set for mouse
        // tools and hover, and it keeps a pointer's id when that pointer lifts.
        ArrayList pointers = (ArrayList) shapes;
        SparseLongArray idToPointerId = (SparseLongArray) store;
        SparseBooleanArray isStylus = (SparseBooleanArray) parser;

        int actionMasked = motionEvent.getActionMasked();
        // Cancel or outside drops every mapping and flag and yields null, so the next gesture
        // starts with fresh ids.
        if (actionMasked == MotionEvent.ACTION_CANCEL || actionMasked == MotionEvent.ACTION_OUTSIDE) {
            idToPointerId.clear();
            isStylus.clear();
            return null;
        } else {
            // here color and eventType keep the last tool type and source
            if (motionEvent.getPointerCount() == 1) {
                // color and eventType start at -1 and tool types are 0 to 4, so the first
                // single-pointer event always counts as a change. A later change of tool or
                // source, such as finger to mouse, clears all mappings.
                int toolType = motionEvent.getToolType(0);
                int source = motionEvent.getSource();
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
                // New ids come from the timestamp counter. For example, with the counter at 5, a
                // first finger maps to 5 and a second finger to 6, leaving the counter at 7.
                if (idToPointerId.indexOfKey(pointerId) < 0) {
                    long nextId = this.timestamp;
                    this.timestamp = 1 + nextId;
                    idToPointerId.put(pointerId, nextId);
                    if (motionEvent.getToolType(actionIndex) == MotionEvent.TOOL_TYPE_MOUSE) {
                        isStylus.put(pointerId, true);
                    }
                }
            } else if (downAction == MotionEvent.ACTION_HOVER_ENTER) {
                // Hover enter maps pointer 0 if it has no id yet, but it does not flag it here.
                int hoverId = motionEvent.getPointerId(0);
                if (idToPointerId.indexOfKey(hoverId) < 0) {
                    idToPointerId.put(hoverId, this.timestamp++);
                }
            }

            // Hover actions report every pointer as not down and flag the action's pointer.
            boolean isMouse = (actionMasked == MotionEvent.ACTION_HOVER_ENTER ||
                    actionMasked == MotionEvent.ACTION_HOVER_MOVE ||
                    actionMasked == MotionEvent.ACTION_HOVER_EXIT);
            boolean isScroll = (actionMasked == MotionEvent.ACTION_SCROLL);
            if (isMouse) {
                isStylus.put(motionEvent.getPointerId(motionEvent.getActionIndex()), true);
            }
            // The pointer lifting on UP or POINTER_UP is still listed but reported as not down.
            int skipPointerIndex = -1;
            if (actionMasked == MotionEvent.ACTION_UP) {
                skipPointerIndex = 0;
            } else if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
                skipPointerIndex = motionEvent.getActionIndex();
            }
            pointers.clear();
            for (int index = 0; index < motionEvent.getPointerCount(); index++) {
                boolean down = !isMouse;
                if (skipPointerIndex == index) {
                    down = false;
                }
                // A scroll with no button pressed reports the pointer as not down.
                if (isScroll && motionEvent.getButtonState() == 0) {
                    down = false;
                }
                int rawId = motionEvent.getPointerId(index);
                int indexOfKey = idToPointerId.indexOfKey(rawId);
                // A pointer seen without a prior down, such as a move, gets a fresh id here.
                long inputId = indexOfKey >= 0 ? idToPointerId.valueAt(indexOfKey) : this.timestamp++;
                idToPointerId.put(rawId, inputId);
                float pressure = motionEvent.getPressure(index);
                // Packs x's float bits into the high 32 bits and y's into the low 32; the mask
                // stops y's sign from filling the high half. For example, x 1.0f and y 2.0f give
                // 0x3F80000040000000.
                long position = (((long) Float.floatToRawIntBits(motionEvent.getX(index))) << 32) | (Float.floatToRawIntBits(motionEvent.getY(index)) & 4294967295L);
                // Unpacking and repacking the same bits leaves originalPosition equal to the local
                // position, captured before position is replaced below.
                long originalPosition = (((long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (position >> 32)))) << 32) | (Float.floatToRawIntBits(Float.intBitsToFloat((int) (position & 4294967295L))) & 4294967295L);
                long positionOnScreen;
                // Index 0 uses the event's raw screen coordinates, and position is recomputed from
                // them by density.C. On Android Q or later every index has raw coordinates. Before
                // Q, other indexes derive the screen position from the local one with density.r.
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
                // Finger and unknown keep 1 and 0, stylus (2) becomes 3, mouse (3) becomes 2,
                // eraser stays 4, and anything else becomes 0.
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
                // For ACTION_SCROLL (8), AXIS_HSCROLL (10) goes high and the negated AXIS_VSCROLL
                // (9) goes low; adding 0.0f turns -0.0f into 0.0f.
                if (motionEvent.getActionMasked() == 8) {
                    float axisValue = motionEvent.getAxisValue(10);
                    float axisValue2 = -motionEvent.getAxisValue(9) + 0.0f;
                    scrollDelta = (((long) Float.floatToRawIntBits(axisValue)) << 32) | (Float.floatToRawIntBits(axisValue2) & 4294967295L);
                }
                pointers.add(new PointerData(inputId, motionEvent.getEventTime(), positionOnScreen, position, down, pressure, pointerType, isStylus.get(motionEvent.getPointerId(index), false), history, scrollDelta, originalPosition));
            }
            int upAction = motionEvent.getActionMasked();
            // The lifted pointer loses its id unless it is flagged, so a flagged pointer keeps one
            // id across presses.
            if (upAction == MotionEvent.ACTION_UP || upAction == MotionEvent.ACTION_POINTER_UP) {
                int upId = motionEvent.getPointerId(motionEvent.getActionIndex());
                if (!isStylus.get(upId, false)) {
                    idToPointerId.delete(upId);
                    isStylus.delete(upId);
                }
            }
            // Drops ids for pointers no longer in the event, walking backwards so removeAt does
            // not shift entries not yet checked.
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
     * Periods form a chain through parser. A time at or after the next period's start is passed
     * down the chain; otherwise the name is computed once from the zone rules at this period's
     * start and cached in shapes.
     */
    public String getString(long aTimeValue) {
        KmlFile next = (KmlFile) parser;
        if ((next != null) && (aTimeValue >= next.timestamp)) {
            return next.getString(aTimeValue);
        }
        if (shapes == null) {
            shapes = ((DateZoneRules) store).nameKey(timestamp);
        }
        return (String) shapes;
    }

    public int getIntValue(long aTimeValue) {
        KmlFile next = (KmlFile) parser;
        if ((next != null) && (aTimeValue >= next.timestamp)) {
            return next.getIntValue(aTimeValue);
        }
        // Integer.MIN_VALUE marks the offset as not yet computed; the value is then cached for
        // later calls.
        if (color == Integer.MIN_VALUE) {
            color = ((DateZoneRules) store).offset(timestamp);
        }
        return color;
    }

    /**
     * Same lazy caching as getIntValue, using eventType for the standard offset.
     */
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
     * Sets up the pointer-input slots, with tool type and source at -1 so the first single-pointer
     * event resets state.
     */
    public KmlFile() {
        store = new SparseLongArray();
        parser = new SparseBooleanArray();
        shapes = new ArrayList<>();
        color = -1;
        eventType = -1;
    }

    /**
     * Sets up a time-zone period starting at periodStart, with both offsets marked as not yet
     * computed.
     */
    public KmlFile(DateZone zone, long periodStart) {
        color = Integer.MIN_VALUE;
        eventType = Integer.MIN_VALUE;
        this.timestamp = periodStart;
        this.store = zone;
    }
