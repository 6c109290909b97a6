/*
 * Integration test of the location query engine against the test database. The class setup writes
 * a TLE file and a satellite list into a temporary work directory and sets the system properties.
 * It then builds the Spring context and inserts fixture rows whose ids all start with "sptest-".
 * Each test submits a query under USER, polls its status until it leaves the submitted, pending
 * and running states, and reads the rows of that query's own table,
 * spatial_query.<queryId>_result. The static context, engine and JdbcTemplate are shared by all
 * tests, and the class teardown drops every query of USER before deleting the fixtures.
 */
package eu.bratavex.espas.spatial.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import eu.bratavex.espas.spatial.QBoundingBox;
import eu.bratavex.espas.spatial.QCircularArea;
import eu.bratavex.espas.spatial.QRectangularArea;
import eu.bratavex.espas.spatial.QShape;
import eu.bratavex.espas.spatial.QueryCRS;
import eu.bratavex.espas.spatial.SpatialQueryIF;
import eu.bratavex.espas.spatial.TimePeriodConstraint;
import eu.bratavex.espas.spatial.shared.SpatialQueryStatus.QueryStatus;
import eu.bratavex.espas.spatial.utils.SQDiskMonitor;

import com.github.amsacode.predict4java.SatPos;
import com.github.amsacode.predict4java.Satellite;
import com.github.amsacode.predict4java.SatelliteFactory;
import com.github.amsacode.predict4java.TLE;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import javax.xml.bind.DatatypeConverter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The location query engine as the portal uses it (bean "espas.spatial.queryEngine" of
 * spring/spatial.xml), on observations inserted into the test database. One query runs at a time
 * (pool size 1), so a query submitted later ends after the earlier ones.
 */
public class QueryEngineImplTest {

    /**
     * Every query is submitted under this user, so the teardown can find and drop exactly the
     * queries these tests created.
     */
    private static final String USER = "sptest@example.org";
    /**
     * Stored as the srsname of every fixture location and extent.
     */
    private static final String GEO = "http://ontology.espas-fp7.eu/crs/GEOspherical";
    /**
     * Two-line element set for a made-up satellite. It is written to the work directory for the
     * engine and also parsed directly by the satellite test to work out where the satellite should
     * be.
     */
    private static final String[] TLE_LINES = {"SPTESTSAT",
            "1 99001U 26001A   26350.50000000  .00000000  00000-0  00000-0 0  9999",
            "2 99001  51.6400 200.0000 0001000  90.0000 270.0000 15.50000000 10000"};

    private static GenericXmlApplicationContext context;
    private static SpatialQueryIF engine;
    private static JdbcTemplate db;

    @BeforeClass
    public static void setUp() throws Exception {
        File workDir = Files.createTempDirectory("spatial-test").toFile();
        File tleDir = new File(workDir, "tle");
        tleDir.mkdirs();
        Files.write(new File(tleDir, "sptestsat.tle").toPath(), Arrays.asList(TLE_LINES));
        // The title on the left, "SPTEST Sat", is the same as the title of the platform row
        // inserted further down, which links the satellite observation to sptestsat.tle.
        Files.write(new File(tleDir, "satellites.txt").toPath(), Arrays.asList("# title=TLE file", "SPTEST Sat=sptestsat.tle"));
        // Both properties have to be set before the context below is built, or they are not there
        // when the context reads its configuration.
        System.setProperty("spatial.work.dir", workDir.getPath());
        // With a pool of one, queries run strictly in submission order, which the cancel test
        // depends on.
        System.setProperty("spatial.query.pool.size", "1");
        context = new GenericXmlApplicationContext("classpath:spring/spatial-test.xml");
        engine = context.getBean("espas.spatial.queryEngine", SpatialQueryIF.class);
        db = new JdbcTemplate(context.getBean("espasDataSource", DataSource.class));
        // Clears rows left by an earlier run that stopped before its teardown, so the fixed
        // fixture ids can be inserted again.
        tearDownData();

        // Ground instruments: locations as the metadata GML gives them (latitude longitude r, km).
        location("sptest-loc-athens", "37.9 23.7 6371");
        // Latitude -30, longitude -70 lies outside every area these tests query, so sptest-outside
        // must never be found.
        location("sptest-loc-chile", "-30.0 -70.0 6371");
        observation("sptest-inside", "2026-01-10T00:00:00Z", "2026-01-10T12:00:00Z", null, "sptest-loc-athens");
        observation("sptest-outside", "2026-01-10T00:00:00Z", "2026-01-10T12:00:00Z", null, "sptest-loc-chile");
        // A one-hour resolution turns this observation into hourly time points rather than one
        // interval.
        observation("sptest-periodic", "2026-01-10T00:00:00Z", "2026-01-10T12:00:00Z", "1 hour", "sptest-loc-athens");
        // A zero interval, starting at 03:00, which is inside the first test's 00:00 to 06:00
        // period.
        observation("sptest-zero-interval", "2026-01-10T03:00:00Z", "2026-01-10T05:00:00Z", "0", "sptest-loc-athens");

        // A satellite-borne observation.
        db.update("insert into views.platform (id, title, shortlabel, type) values ('sptest-platform', 'SPTEST Sat', 'SPT', 'http://ontology.espas-fp7.eu/platformType/Satellite')");
        // The satellite observation gets no location or extent rows, unlike the ground ones; the
        // satellite test expects it to be found through its orbit alone.
        db.update("insert into views.observation (id, startdate, enddate) values ('sptest-satobs', ?, ?)",
                time("2026-12-16T00:00:00Z"), time("2026-12-17T00:00:00Z"));
        db.update("insert into views.observation_platform (observation, platform) values ('sptest-satobs', 'sptest-platform')");
        db.update("insert into public.observation_context (observation, role) values ('sptest-satobs', 'http://ontology.espas-fp7.eu/relatedObservationRole/satellite')");
    }

    @AfterClass
    public static void tearDown() {
        // The cleanup function is called through a select, so it runs as a query; update would get
        // back a result row it does not expect.
        for (String queryId : db.queryForList("select queryid from spatial_query.squery where userid = ?", String.class, USER)) {
            db.queryForList("select spatial_query.cleanupexpiredquery(?)", queryId);
        }
        db.update("delete from spatial_query.squery where userid = ?", USER);
        tearDownData();
        context.close();
    }

    /**
     * Link rows are deleted before the rows they point to: observation_location and
     * observation_extent before location and geovertextent, and observation_platform before
     * platform and observation.
     */
    private static void tearDownData() {
        db.update("delete from views.observation_location where observation like 'sptest-%'");
        db.update("delete from public.observation_extent where observation like 'sptest-%'");
        db.update("delete from public.geovertextent where id like 'sptest-%'");
        db.update("delete from public.observation_context where observation like 'sptest-%'");
        db.update("delete from views.observation_platform where observation like 'sptest-%'");
        db.update("delete from views.platform where id like 'sptest-%'");
        db.update("delete from views.location where id like 'sptest-%'");
        db.update("delete from views.observation where id like 'sptest-%'");
    }

    private static void location(String id, String latLonR) {
        // The GML position is written as latitude, longitude, radius in km, as in the metadata;
        // the srsName attribute says EPSG:4326 while the srsname column says GEO.
        db.update("insert into views.location (id, location, srsname) values (?, ST_GeomFromGML(?), ?)", id,
                "<gml:Point xmlns:gml=\"http://www.opengis.net/gml/3.2\" srsName=\"EPSG:4326\"><gml:pos srsDimension=\"3\">" + latLonR + "</gml:pos></gml:Point>", GEO);
    }

    private static void observation(String id, String start, String end, String resolution, String locationId) {
        // A null resolution becomes a null interval; "0" becomes a zero-length interval.
        db.update("insert into views.observation (id, startdate, enddate, temporalresolution) values (?, ?, ?, ?::interval)",
                id, time(start), time(end), resolution);
        db.update("insert into views.observation_location (observation, location) values (?, ?)", id, locationId);
        // The extent copies the location's geometry under the id observationId + "-extent", for
        // example sptest-inside-extent, so the 'sptest-%' cleanup also removes it.
        db.update("insert into public.geovertextent (id, geometryextent, srsname) values (?, (select location from views.location where id = ?), ?)",
                id + "-extent", locationId, GEO);
        db.update("insert into public.observation_extent (observation, geovertextent) values (?, ?)", id, id + "-extent");
    }

    private static Timestamp time(String iso) {
        // The trailing Z makes the string UTC, and going through epoch milliseconds keeps the
        // instant the same whatever the JVM's time zone is.
        return new Timestamp(DatatypeConverter.parseDateTime(iso).getTimeInMillis());
    }

    private static TimePeriodConstraint period(String from, String to) {
        TimePeriodConstraint period = new TimePeriodConstraint();
        period.setFromDate(time(from));
        period.setToDate(time(to));
        return period;
    }

    /**
     * Polls up to 600 times at 200 ms, about two minutes in all, and returns the first status
     * outside the three running states, such as COMPLETED or CANCELED.
     */
    private static QueryStatus waitForEnd(String queryId) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            QueryStatus status = engine.getQueryStatus(queryId, USER).getStatus();
            if (status != QueryStatus.SUBMITTED && status != QueryStatus.PENDING && status != QueryStatus.RUNNING)
                return status;
            Thread.sleep(200);
        }
        throw new AssertionError("query " + queryId + " did not end");
    }

    private static List<Map<String, Object>> results(String queryId) {
        // The query id is pasted into the table name. Only fixture rows are kept, so other data in
        // the test database does not change the counts.
        return db.queryForList("select observationid, starttimepoint, endtimepoint from spatial_query." + queryId
                + "_result where observationid like 'sptest-%' order by starttimepoint");
    }

    @Test
    public void fixedLocationsInsideTheShapeAreFound() throws Exception {
        // The box covers latitudes 35 to 40 and longitudes 20 to 25, so it holds Athens (37.9,
        // 23.7) and not Chile (-30, -70).
        String queryId = engine.findObservationsByLocation(new QRectangularArea(35, 20, 40, 25, 0, 0), QueryCRS.GEOSpherical,
                period("2026-01-10T00:00:00Z", "2026-01-10T06:00:00Z"), USER);
        assertEquals(QueryStatus.COMPLETED, waitForEnd(queryId));

        HashSet<Object> found = new HashSet<Object>();
        int zeroIntervalRows = 0;
        for (Map<String, Object> row : results(queryId)) {
            found.add(row.get("observationid"));
            if (row.get("observationid").equals("sptest-zero-interval"))
                zeroIntervalRows++;
        }
        // sptest-outside must be missing. For sptest-periodic, the hourly points 00:00, 01:00, …,
        // 06:00 with both ends included make seven rows.
        assertEquals(new HashSet<Object>(Arrays.asList("sptest-inside", "sptest-periodic", "sptest-zero-interval")), found);
        // A zero resolution gives the start time alone.
        assertEquals(1, zeroIntervalRows);
        // The periodic observation: one row a repetition inside the query period, 00:00 to 06:00.
        assertEquals(7, (int) db.queryForObject("select count(*) from spatial_query." + queryId
                + "_result where observationid = 'sptest-periodic'", Integer.class));
    }

    @Test
    public void fixedLocationInsideACartesianBoxIsFound() throws Exception {
        // Athens, lat 37.9 lon 23.7 r 6371 km: x = r cos(lat) cos(lon) = 4603.3, y = r cos(lat) sin(lon) = 2020.7,
        // z = r sin(lat) = 3913.6 (km, GEO cartesian)
        String queryId = engine.findObservationsByLocation(new QBoundingBox(4550, 1970, 3860, 4650, 2070, 3960), QueryCRS.GEOCartesian,
                period("2026-01-10T00:00:00Z", "2026-01-10T01:00:00Z"), USER);
        assertEquals(QueryStatus.COMPLETED, waitForEnd(queryId));
        HashSet<Object> found = new HashSet<Object>();
        for (Map<String, Object> row : results(queryId))
            found.add(row.get("observationid"));
        // The box reaches 50 km on each side of Athens's computed cartesian point, while the Chile
        // point is thousands of km away.
        assertTrue(found.toString(), found.contains("sptest-inside"));
        assertTrue(found.toString(), !found.contains("sptest-outside"));
    }

    @Test
    public void satellitePassingThroughTheShapeIsFound() throws Exception {
        TimePeriodConstraint period = period("2026-12-16T12:00:00Z", "2026-12-16T13:00:00Z");
        TimePeriodCalculator calculator = new TimePeriodCalculator();
        // Splits the hour into the same time slots the engine uses; each slot is a pair of dates,
        // start then end.
        List<Date[]> slots = calculator.findPeriodicTimestamps(period.getFromDate(), period.getToDate(), calculator.estimatePeriod(period));
        // Slot 30 lies well inside the hour; this needs at least 31 slots.
        Date[] slot = slots.get(30);
        Satellite satellite = SatelliteFactory.createSatellite(new TLE(TLE_LINES));
        // The expected position is computed at the slot's end time.
        satellite.calculateSatelliteVectors(slot[1]);
        SatPos position = satellite.calculateSatelliteGroundTrack();
        double longitude = Math.toDegrees(position.getLongitude());
        // The library gives the longitude in radians from 0 to 2π; after conversion to degrees,
        // values above 180 are shifted into -180 to 180 so the circle is centred on the ground
        // track.
        QShape shape = new QCircularArea(Math.toDegrees(position.getLatitude()), longitude > 180 ? longitude - 360 : longitude, 300, 100, 1000);

        String queryId = engine.findObservationsByLocation(shape, QueryCRS.GEOSpherical, period, USER);
        assertEquals(QueryStatus.COMPLETED, waitForEnd(queryId));

        List<Map<String, Object>> rows = results(queryId);
        // The satellite should be inside the circle for at least one slot, but for fewer than a
        // quarter of them, since it passes through rather than staying.
        assertTrue("passes through", rows.size() > 0 && rows.size() < slots.size() / 4);
        HashSet<Object> starts = new HashSet<Object>();
        for (Map<String, Object> row : rows) {
            assertEquals("sptest-satobs", row.get("observationid"));
            starts.add(((Date) row.get("starttimepoint")).getTime());
        }
        // The slot used to centre the circle must itself appear, matched by its start time.
        assertTrue(starts.contains(slot[0].getTime()));
    }

    @Test
    public void canceledQueryStaysCanceledWithoutResults() throws Exception {
        QShape shape = new QRectangularArea(35, 20, 40, 25, 0, 0);
        // With the pool of one, this query cannot have run before it is cancelled unless the
        // engine starts it at once.
        String canceled = engine.findObservationsByLocation(shape, QueryCRS.GEOSpherical, period("2026-01-10T00:00:00Z", "2026-01-10T01:00:00Z"), USER);
        engine.cancelLocationQuery(canceled);
        String next = engine.findObservationsByLocation(shape, QueryCRS.GEOSpherical, period("2026-01-10T01:00:00Z", "2026-01-10T02:00:00Z"), USER);
        // Waiting for the next query to finish means the queue has already dealt with the
        // cancelled query.
        assertEquals(QueryStatus.COMPLETED, waitForEnd(next));

        assertEquals(QueryStatus.CANCELED, engine.getQueryStatus(canceled, USER).getStatus());
        // to_regclass gives null for a table that does not exist, so this checks that no result
        // table was ever created.
        assertNull(db.queryForObject("select to_regclass(?)::text", String.class, "spatial_query." + canceled + "_result"));
    }

    @Test
    public void sameQueryAgainInTheSameSecondIsRefused() throws Exception {
        // The query id hashes the request and the time to the second, so a repeat within the
        // second cannot be registered under its own id.
        QShape shape = new QRectangularArea(35, 20, 40, 25, 0, 0);
        String first;
        String second;
        // The loop retries until both submissions fall in the same second. Then the second one is
        // either refused, which ends the loop with null, or gets the first one's id, which ends
        // the loop and fails the assertion. Different ids mean the second changed in between, so
        // the loop tries again.
        do {
            first = engine.findObservationsByLocation(shape, QueryCRS.GEOSpherical, period("2026-01-10T02:00:00Z", "2026-01-10T03:00:00Z"), USER);
            try {
                second = engine.findObservationsByLocation(shape, QueryCRS.GEOSpherical, period("2026-01-10T02:00:00Z", "2026-01-10T03:00:00Z"), USER);
                waitForEnd(second);
            } catch (IllegalStateException refused) {
                second = null;
            }
            // The first query is waited for so the next round does not queue up behind it.
            waitForEnd(first);
        } while (second != null && !second.equals(first));
        assertNull("one query id handed out twice", second);
    }

    @Test
    public void expiredQueryIsCleanedUp() throws Exception {
        String queryId = engine.findObservationsByLocation(new QRectangularArea(35, 20, 40, 25, 0, 0), QueryCRS.GEOSpherical,
                period("2025-06-01T00:00:00Z", "2025-06-01T01:00:00Z"), USER);
        assertEquals(QueryStatus.COMPLETED, waitForEnd(queryId));
        // Moves the expiration a day into the past so the cleanup below treats the query as
        // expired.
        db.update("update spatial_query.squery set expirationdate = current_timestamp - interval '1 day' where queryid = ?", queryId);

        // Runs the disk monitor's cleanup directly instead of waiting for it to run on its own.
        context.getBean("espas.spatial.diskMonitor", SQDiskMonitor.class).cleanupExpiredQueries();

        assertEquals(QueryStatus.EXPIRED, engine.getQueryStatus(queryId, USER).getStatus());
        // Both the query's own table and its result table must have been dropped.
        assertNull(db.queryForObject("select to_regclass(?)::text", String.class, "spatial_query." + queryId));
        assertNull(db.queryForObject("select to_regclass(?)::text", String.class, "spatial_query." + queryId + "_result"));
    }
}
