package eu.bratavex.espas.data.harvest.csw.common;

/**
 * A CSW version number, written "major.minor.revision" (e.g. "2.0.2") in request URLs.
 */
public class Version {

    private final int major;
    private final int minor;
    private final int revision;

    public Version(int major, int minor, int revision) {
        this.major = major;
        this.minor = minor;
        this.revision = revision;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + revision;
    }
}
