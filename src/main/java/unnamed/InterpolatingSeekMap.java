/*
 * Seeker that maps between times and positions by linear interpolation over two parallel arrays.
 * It is always seekable, reports -1 as its data end and returns a fixed constant as its average
 * bitrate.
 */
package unnamed;

import android.util.Pair;

/**
 * A thin wrapper around a pair of timestamp and seek point arrays that implements the {@link
 * Seeker} interface.
 */
public final class InterpolatingSeekMap implements Seeker {
    public final long[] timesUs;
    public final long[] positions;
    public final long durationUs;

    public InterpolatingSeekMap(
            long durationUs, long[] timesUs, long[] positions) {
        this.timesUs = timesUs;
        this.positions = positions;
        // When durationUs equals this specific constant, the duration is instead taken from the
        // last positions entry, converted with msToUs.
        this.durationUs = durationUs == -9223372036854775807L ? MediaUtil.msToUs(positions[positions.length - 1])
                : durationUs;
    }

    @Override
    public final SeekPoints getSeekPoints(long timeUs) {
        long clamped;
        Pair result;
        String deviceInfo = MediaUtil.DEVICE_INFO;
        clamped = Math.max(0L, Math.min(timeUs, durationUs));
        clamped = MediaUtil.usToMs(clamped);
        // Here positions is the array searched and timesUs supplies the paired value, the reverse
        // of the order getTimeUs uses. result.first is converted back to microseconds, and the
        // same point is returned as both seek points.
        result = interpolate(clamped, positions, timesUs);
        timeUs = MediaUtil.msToUs((Long) result.first);
        SeekPoint point = new SeekPoint(timeUs, (Long) result.second);
        return new SeekPoints(point, point);
    }

    // Linearly interpolates the value paired with targetTimeUs between the surrounding entries.
    public static Pair interpolate(long targetTimeUs, long[] times, long[] offsets) {
        int idx = MediaUtil.binarySearchFloor(times, targetTimeUs, true);
        long clamped = times[idx];
        long before = offsets[idx];
        // At the last entry there is no interpolation, and the pair holds that entry's own time
        // rather than the target.
        if (++idx == times.length) {
            return Pair.create(clamped, before);
        }
        long after = times[idx];
        long startOffset = offsets[idx];
        // Equal neighbouring times give a ratio of 0, which avoids a division by zero. Example:
        // times {0,1000,2000}, offsets {0,500,1500}, target 1500 gives idx 1 and ratio 0.5, so the
        // value is 500 + 0.5*1000 = 1000 and the pair is (1500, 1000).
        double ratio = (after == clamped) ? 0.0d : ((double) targetTimeUs - clamped) / (after - clamped);
        long interpolated = (long) (ratio * (startOffset - before)) + before;
        return Pair.create(targetTimeUs, interpolated);
    }

    @Override
    public final long getTimeUs(long t) {
        Pair pair = interpolate(t, timesUs, positions);
        return MediaUtil.msToUs((Long) pair.second);
    }

    @Override
    public final boolean isSeekable() {
        return true;
    }

    @Override
    public final long getDurationUs() {
        return durationUs;
    }

    @Override
    public final long getDataEndPosition() {
        return -1L;
    }

    @Override
    public final int getAverageBitrate() {
        return -2147483647;
    }
}
