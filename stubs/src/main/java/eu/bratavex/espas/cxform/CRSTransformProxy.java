/*
 * Stand-in for eu.bratavex.espas.cxform.CRSTransformProxy, the wrapper of a native coordinate
 * transformation library that no registry serves. Written from its one caller
 * (eu.bratavex.espas.util.PointCoordinateEditor) in plain Java, with the textbook formulas:
 * the Julian date of a Gregorian calendar date, cartesian to spherical, GEO <-> GEI by the
 * Greenwich mean sidereal time, GEI <-> GSE by the Sun's ecliptic longitude and the obliquity of the
 * ecliptic (low-precision solar coordinates of the Astronomical Almanac). J2000 is taken as GEI.
 * Spherical coordinates are {longitude, latitude[, r]} in degrees, the order the caller passes them.
 */
package eu.bratavex.espas.cxform;

public class CRSTransformProxy {

    /** The systems this stand-in transforms between. */
    public enum S_CRS {
        GEI, J2000, GEO, GSE
    }

    /** Julian date of a Gregorian calendar date and UTC time (month 1-12). */
    public double gregorianCalendar2JD(int year, int month, int day, int hour, int min, int sec) {
        int a = (14 - month) / 12;
        int y = year + 4800 - a;
        int m = month + 12 * a - 3;
        long jdn = day + (153 * m + 2) / 5 + 365L * y + y / 4 - y / 100 + y / 400 - 32045;
        return jdn - 0.5 + (hour + (min + sec / 60.0) / 60.0) / 24.0;
    }

    /** {x, y, z} to {longitude, latitude, r}, angles in degrees. */
    public double[] cart2spher(double[] xyz) {
        double r = Math.sqrt(xyz[0] * xyz[0] + xyz[1] * xyz[1] + xyz[2] * xyz[2]);
        return new double[] { Math.toDegrees(Math.atan2(xyz[1], xyz[0])), Math.toDegrees(Math.asin(xyz[2] / r)), r };
    }

    /**
     * Transforms spherical coordinates {longitude, latitude[, r]} from one system to another at the
     * given Julian date; the result has the same form (a rotation keeps r).
     */
    public double[] cxform(String fromSys, String toSys, double jd, double[] coords) {
        double lon = Math.toRadians(coords[0]), lat = Math.toRadians(coords[1]);
        double[] v = { Math.cos(lat) * Math.cos(lon), Math.cos(lat) * Math.sin(lon), Math.sin(lat) };
        v = fromGEI(S_CRS.valueOf(toSys), jd, toGEI(S_CRS.valueOf(fromSys), jd, v));
        double[] result = coords.clone();
        result[0] = Math.toDegrees(Math.atan2(v[1], v[0]));
        result[1] = Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, v[2]))));
        return result;
    }

    private double[] toGEI(S_CRS sys, double jd, double[] v) {
        switch (sys) {
        case GEO:
            return rotateZ(v, -gmst(jd));
        case GSE:
            return rotateX(rotateZ(v, -sunLongitude(jd)), -obliquity(jd));
        default:
            return v;
        }
    }

    private double[] fromGEI(S_CRS sys, double jd, double[] v) {
        switch (sys) {
        case GEO:
            return rotateZ(v, gmst(jd));
        case GSE:
            // T = <lambda, Z> * <epsilon, X>: X points to the Sun, Z to the ecliptic north pole
            return rotateZ(rotateX(v, obliquity(jd)), sunLongitude(jd));
        default:
            return v;
        }
    }

    /** Greenwich mean sidereal time, radians. */
    private static double gmst(double jd) {
        return Math.toRadians(280.46061837 + 360.98564736629 * (jd - 2451545.0));
    }

    /** Apparent ecliptic longitude of the Sun, radians. */
    private static double sunLongitude(double jd) {
        double n = jd - 2451545.0;
        double l = 280.460 + 0.9856474 * n;
        double g = Math.toRadians(357.528 + 0.9856003 * n);
        return Math.toRadians(l + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
    }

    /** Obliquity of the ecliptic, radians. */
    private static double obliquity(double jd) {
        return Math.toRadians(23.439 - 0.0000004 * (jd - 2451545.0));
    }

    /** The coordinates of v in axes turned by angle about Z. */
    private static double[] rotateZ(double[] v, double angle) {
        double c = Math.cos(angle), s = Math.sin(angle);
        return new double[] { c * v[0] + s * v[1], -s * v[0] + c * v[1], v[2] };
    }

    /** The coordinates of v in axes turned by angle about X. */
    private static double[] rotateX(double[] v, double angle) {
        double c = Math.cos(angle), s = Math.sin(angle);
        return new double[] { v[0], c * v[1] + s * v[2], -s * v[1] + c * v[2] };
    }
}
