package eu.bratavex.espas.util.sat;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.sql.Timestamp;

import org.junit.Test;

/**
 * Satellite positions are read one a line: a timestamp (date and time of day), x, y, z.
 */
public class SatLocationParserTest {

    @Test
    public void readsTimestampedPoints() throws Exception {
        SatLocationParser parser = new SatLocationParser();
        parser.parse(new ByteArrayInputStream("# positions\ncrs=GEO\n2013-01-01 10:00:00 1 -2.5 3e2\n".getBytes()));
        assertEquals(1, parser.getSatPoints().size());
        Point4D point = parser.getSatPoints().get(0);
        assertEquals(Timestamp.valueOf("2013-01-01 10:00:00"), point.getTime());
        assertEquals(-2.5, point.getY(), 0);
        assertEquals(300, point.getZ(), 0);
        assertEquals("GEO", point.getCoordinateSystem());
    }
}
