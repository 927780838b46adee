/*
 * Longitude/latitude rectangle in degrees, split into lonDivisions by latDivisions cells. isValid
 * checks the ranges, containsPoint tests points, and isSimilarTo compares two rectangles within a
 * tenth of one cell.
 */
package unnamed;

public final class GeoRect {
    public double west;
    public double north;
    public double east;
    public double south;

    public int lonDivisions;
    public int latDivisions;

    public GeoRect(double west, double north, double east, double south, int lonDivisions, int latDivisions) {
        this.west = west;
        this.north = north;
        this.east = east;
        this.south = south;
        this.lonDivisions = lonDivisions;
        this.latDivisions = latDivisions;
    }

    public GeoRect() {}

    /**
     * Bounds are inclusive. When west is not below east, the longitude test wraps across ±180:
     * west 170 and east -170 contain 175 and -175 but not 0. With west equal to east, every
     * longitude passes.
     */
    public final boolean containsPoint(double lon, double lat) {
        if (Double.isNaN(lon) || Double.isNaN(lat)) return false;

        if (west < east) {

            return lon >= west && lon <= east && lat >= south && lat <= north;
        } else {

            return (lon >= west || lon <= east) && lat >= south && lat <= north;
        }
    }

    public final boolean isSimilarTo(GeoRect rect) {
        if (rect == null) {
            return false;
        }

        if (!isValid()) {
            return !rect.isValid();
        }
        if (!rect.isValid()) {
            return false;
        }

        // A tenth of one cell's span: west 0, east 10 and 10 divisions give 10 * 10 / 1000 = 0.1
        // degrees. The isValid checks above ensure the divisions are not zero.
        double lonTolerance = Math.abs(east - west) * 10.0d / (100 * lonDivisions);
        double latTolerance = Math.abs(north - south) * 10.0d / (100 * latDivisions);

        return Math.abs(west - rect.west) <= lonTolerance &&
                Math.abs(east - rect.east) <= lonTolerance &&
                Math.abs(north - rect.north) <= latTolerance &&
                Math.abs(south - rect.south) <= latTolerance;
    }

    public final boolean isValid() {
        if (lonDivisions <= 0 || latDivisions <= 0) return false;
        if (west < -180.0 || west > 180.0 || east < -180.0 || east > 180.0) return false;
        if (north < -90.0 || north > 90.0 || south < -90.0 || south > 90.0) return false;
        // The comparisons are strict, so a rectangle with zero width or height is invalid.
        return west < east && south < north;
    }

    @Override
    public final String toString() {
        // The numbers are joined with no separators between them.
        return !isValid() ? "BsvRect is not valid. dx=" + lonDivisions + "" + latDivisions : "" + lonDivisions + "" + latDivisions + "" + west + "" + east + "" + north + "" + south;
    }
}
