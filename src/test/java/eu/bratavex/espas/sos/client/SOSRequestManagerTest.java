/*
 * Starts Jetty on a free loopback port and serves two things there: the app's JDBC SOS handler and
 * a catalogue servlet that knows one process record. It then seeds database rows that link two
 * observations to a provider whose service URL points at that Jetty endpoint. The tests drive the
 * shared sosManager through submission, status polling, result streams, policy refusal, quotas,
 * thread cleanup and resubmission. All tests share the static context, manager, database template
 * and server, and all requests run under one user id. tearDownData uses that user id and the
 * provider and process keys to remove what setUp and the requests left behind.
 */
package eu.bratavex.espas.sos.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import eu.bratavex.espas.sos.client.SOSRequestStatus.RequestStatus;
import eu.bratavex.espas.sos.client.utils.QuotaMonitor;
import eu.bratavex.espas.sos.client.utils.SOSRequestStatusListenerIF;

import eu.bratavex.espas.sosservice.SOSConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.HttpRequestHandler;

/**
 * The SOS client as the portal uses it (bean "sosManager"), against a provider served by the app's
 * own SOS service (bean "sosJdbc" of spring/sosservice.xml, on rows of sos_provider.measurement),
 * with a catalogue that answers the provider's process record, on a loopback port.
 */
public class SOSRequestManagerTest {

    private static final String PROVIDER = "soctest.provider";
    /**
     * Shared by the observation rows, the capability ids built in setUp and the catalogue record;
     * the catalogue servlet answers with the record only for this Id.
     */
    private static final String PROCESS = "http://resources.espas-fp7.eu/computation/LocalSos/PlasmaModel/1";
    private static final String DENSITY = "http://ontology.soctest.test/observedProperty/Density";
    private static final String TEMPERATURE = "http://ontology.soctest.test/observedProperty/Temperature";
    private static final String OBSERVATION = "soctest-observation";
    /**
     * Seeded exactly like OBSERVATION, but named in pep.denied.resources in setUp, so the policy
     * check refuses it.
     */
    private static final String DENIED_OBSERVATION = "soctest-denied-observation";
    /**
     * Every request is submitted under this id, and tearDownData finds the request rows to delete
     * by it.
     */
    private static final String USER = "soctest@example.org";

    /**
     * Built once in setUp and closed in tearDown; the tests fetch the QuotaMonitor and other beans
     * from it.
     */
    private static GenericXmlApplicationContext context;
    private static SOSRequestServiceIF sosManager;
    /**
     * Works on the same data source as the manager, so rows it writes are what the manager and the
     * JDBC provider read.
     */
    private static JdbcTemplate db;
    private static Server server;
    /**
     * Kept so that resubmittedRequestRunsAgain can restore the provider's URL after pointing it at
     * an unreachable port.
     */
    private static String sosServiceUrl;

    @BeforeClass
    public static void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the probe socket is closed before Jetty binds
        // the same number below.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String base = "http://localhost:" + port + "/espas";
        sosServiceUrl = base + "/sos/jdbc";
        // Both properties are set before the context is built, so the wiring can take them up;
        // tearDown clears them again.
        System.setProperty("espas.base.url", base);
        System.setProperty("pep.denied.resources", DENIED_OBSERVATION);
        context = new GenericXmlApplicationContext("classpath:spring/sosclient-test.xml");
        sosManager = context.getBean("sosManager", SOSRequestServiceIF.class);
        // The test writes its rows through the app's own data source bean, so they land in the
        // database that the beans use.
        db = new JdbcTemplate(context.getBean("espasDataSource", DataSource.class));
        // The jdbc provider's second capability of the process, on the same table.
        Properties providerSettings = context.getBean("jdbcSOSConfiguration", SOSConfiguration.class).getProperties();
        // The select returns the density scaled by 1000, so the 06:00 row with 5.1 yields 5100 as
        // temperature, which is what the CSV and sos_swe assertions expect.
        providerSettings.setProperty("jdbc.sos.PlasmaModel.temperature.select", "time, density * 1000");
        providerSettings.setProperty("jdbc.sos.PlasmaModel.temperature.from", "sos_provider.measurement");
        // The ${startdate} and ${enddate} placeholders are filled per request by the provider, so
        // only rows of the requested period are returned, ordered by time.
        providerSettings.setProperty("jdbc.sos.PlasmaModel.temperature.where", "time BETWEEN '${startdate}' AND '${enddate}' ORDER BY time");

        server = new Server(new InetSocketAddress("127.0.0.1", port));
        ServletContextHandler handler = new ServletContextHandler();
        handler.setContextPath("/espas");
        final HttpRequestHandler sosService = context.getBean("sosJdbc", HttpRequestHandler.class);
        // Adapts the Spring HttpRequestHandler to a servlet, so that requests of any HTTP method
        // on /sos/jdbc go to it.
        handler.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
                sosService.handleRequest(req, resp);
            }
        }), "/sos/jdbc");
        // Catalogue endpoint: a GET whose Id parameter equals PROCESS gets the record; any other
        // Id gets an error document.
        handler.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                resp.setContentType("application/xml");
                resp.getWriter().write(PROCESS.equals(req.getParameter("Id")) ? record() : "<Error> Resource not found.</Error>");
            }
        }), "/csw");
        server.setHandler(handler);
        server.start();

        // Clears rows left by an interrupted earlier run before inserting, so that they do not
        // double up with the new ones.
        tearDownData();
        // Measurements at 06:00 and 12:00 of the requested day, stored in reverse order.
        db.update("insert into sos_provider.measurement(time, density) values (?, ?)", Timestamp.valueOf("2002-02-02 12:00:00"), 5.2);
        db.update("insert into sos_provider.measurement(time, density) values (?, ?)", Timestamp.valueOf("2002-02-02 06:00:00"), 5.1);
        // The provider's sosserviceurl is the Jetty endpoint above, so the manager's requests go
        // to the app's own JDBC service.
        db.update("insert into dataprovider(namespace, name, shortname, sosserviceurl) values (?,?,?,?)", PROVIDER, "SOC test provider", "SOCTEST", sosServiceUrl);
        // Both observations get the same process, a year-long phenomenon period that covers the
        // requested day, the same provider and the same collection.
        for (String observation : Arrays.asList(OBSERVATION, DENIED_OBSERVATION)) {
            db.update("insert into observation(id, \"procedure\", startphenomenontime, endphenomenontime) values (?,?,?,?)", observation, PROCESS,
                    Timestamp.valueOf("2002-01-01 00:00:00"), Timestamp.valueOf("2002-12-31 00:00:00"));
            db.update("insert into identifier(espasid, provider) values (?,?)", observation, PROVIDER);
            db.update("insert into views.observation_observationcollection(observation, observationcollection) values (?,?)", observation, "soctest-collection");
        }
        for (String property : Arrays.asList(DENSITY, TEMPERATURE)) {
            // The capability id is the process plus '#' plus the lower-cased last path segment of
            // the property, e.g. .../Density gives PROCESS#density, which matches the capability
            // names in record().
            String capability = PROCESS + "#" + property.substring(property.lastIndexOf('/') + 1).toLowerCase();
            db.update("insert into process_processcapability(process, capability) values (?,?)", PROCESS, capability);
            db.update("insert into processcapability(id, observedproperty) values (?,?)", capability, property);
        }
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // Data is removed while the context's data source is still open; the server stops before
        // the context closes.
        tearDownData();
        server.stop();
        context.close();
        System.clearProperty("espas.base.url");
        System.clearProperty("pep.denied.resources");
    }

    private static void tearDownData() {
        // The child tables go first, selected by the request ids of USER, because those ids are
        // looked up in sos_request, which is deleted afterwards.
        for (String table : Arrays.asList("sos_obsrequest", "sos_providerrequest", "sos_transformation")) {
            db.update("delete from sos_requests." + table + " where requestid in (select requestid from sos_requests.sos_request where userid = ?)", USER);
        }
        db.update("delete from sos_requests.sos_request where userid = ?", USER);
        // Measurements have no test key, so they are removed by the day range of the inserted
        // rows.
        db.update("delete from sos_provider.measurement where time between '2002-02-02' and '2002-02-03'");
        db.update("delete from views.observation_observationcollection where observationcollection = 'soctest-collection'");
        // The capabilities are matched by the PROCESS# prefix that setUp uses to build their ids.
        db.update("delete from processcapability where id like ?", PROCESS + "#%");
        db.update("delete from process_processcapability where process = ?", PROCESS);
        db.update("delete from identifier where provider = ?", PROVIDER);
        db.update("delete from observation where \"procedure\" = ?", PROCESS);
        db.update("delete from dataprovider where namespace = ?", PROVIDER);
    }

    /** The catalogue record of the provider's process: its two capabilities. */
    private static String record() {
        // Temperature has units K and fill value 0, and density has cm-3 and -1.0E31; these units
        // appear in the CSV headers that the first test checks.
        return "<csw:Record xmlns:csw=\"http://www.opengis.net/cat/csw/2.0.2\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:espas=\"http://schemas.espas-fp7.eu\""
                + " xmlns:xlink=\"http://www.w3.org/1999/xlink\"><dc:identifier>" + PROCESS + "</dc:identifier><espas:ESPAS_Computation>"
                + "<espas:capability><espas:ESPAS_ProcessCapability><espas:name>temperature</espas:name>"
                + "<espas:observedProperty xlink:href=\"" + TEMPERATURE + "\"/><espas:units xlink:href=\"K\"/><espas:fillValue>0</espas:fillValue>"
                + "</espas:ESPAS_ProcessCapability></espas:capability>"
                + "<espas:capability><espas:ESPAS_ProcessCapability><espas:name>density</espas:name>"
                + "<espas:observedProperty xlink:href=\"" + DENSITY + "\"/><espas:units xlink:href=\"cm-3\"/><espas:fillValue>-1.0E31</espas:fillValue>"
                + "</espas:ESPAS_ProcessCapability></espas:capability></espas:ESPAS_Computation></csw:Record>";
    }

    /**
     * Asks for both properties of the given observations over one UTC day, from 2002-02-02 00:00
     * to 2002-02-03 00:00, which covers the two measurements at 06:00 and 12:00.
     */
    private static SOSRequestInfo requestFor(String... observations) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        TimePeriodConstraint period = new TimePeriodConstraint();
        period.setFromDate(format.parse("2002-02-02 00:00"));
        period.setToDate(format.parse("2002-02-03 00:00"));
        return new SOSRequestInfo(Arrays.asList(observations), Arrays.asList(DENSITY, TEMPERATURE), Collections.singletonList(period));
    }

    /** Waits until the request and all its transformations are done. */
    private static SOSRequestStatus awaitFinished(String requestId) throws InterruptedException {
        // Polls up to 300 times, 200 ms apart (about a minute), then fails the test. A FAILED
        // request is returned at once without waiting for its transformations. A COMPLETED one is
        // returned only when every transformation is COMPLETED or FAILED; an empty transformation
        // map counts as done.
        for (int i = 0; i < 300; i++) {
            SOSRequestStatus status = sosManager.getDataRequestStatus(requestId, USER);
            boolean transformationsDone = true;
            for (RequestStatus transformationStatus : status.getTransformationStatusMap().values()) {
                transformationsDone &= transformationStatus == RequestStatus.COMPLETED || transformationStatus == RequestStatus.FAILED;
            }
            if ((status.getStatus() == RequestStatus.COMPLETED && transformationsDone) || status.getStatus() == RequestStatus.FAILED) {
                return status;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("request " + requestId + " did not finish");
    }

    /**
     * Reads the request's ascii_csv result as UTF-8 lines, and fails if the manager returns no
     * stream.
     */
    private static List<String> csvLines(String requestId) throws Exception {
        try (InputStream csv = sosManager.getResponseStreamIn(requestId, "ascii_csv", USER)) {
            assertNotNull(csv);
            return IOUtils.readLines(csv, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void requestForTwoPropertiesEndsCompletedWithAllResults() throws Exception {
        // An empty vocabulary list is passed.
        String requestId = sosManager.submitDataRequest(requestFor(OBSERVATION), USER, new ArrayList<Vocabulary>());
        SOSRequestStatus status = awaitFinished(requestId);

        // The request description serves as the failure message, so a failed run shows why it
        // failed.
        assertEquals(status.getDescription(), RequestStatus.COMPLETED, status.getStatus());
        // Each of the four transformations run for the request must end COMPLETED.
        for (String transformation : Arrays.asList("ascii_csv", "sos_response", "sos_swe", "swe_bundle")) {
            assertEquals(transformation, RequestStatus.COMPLETED, status.getTransformationStatus(transformation));
        }
        // One section per property, its rows sorted by time.
        assertEquals(Arrays.asList(
                "%%Phenomenon Time, Provider Name, " + DENSITY + " cm-3 cm-3",
                "2002-02-02T06:00:00Z, SOCTEST, 5.1",
                "2002-02-02T12:00:00Z, SOCTEST, 5.2",
                "%%Phenomenon Time, Provider Name, " + TEMPERATURE + " K K",
                "2002-02-02T06:00:00Z, SOCTEST, 5100",
                "2002-02-02T12:00:00Z, SOCTEST, 5200"), csvLines(requestId));

        try (InputStream xml = sosManager.getResponseStreamIn(requestId, "sos_response", USER)) {
            // The leading 2 is the number of blocks, and @@ separates them: the 06:00 and 12:00
            // density rows.
            assertTrue(IOUtils.toString(xml, StandardCharsets.UTF_8).contains("2@@2002-02-02T06:00:00Z,5.1@@2002-02-02T12:00:00Z,5.2"));
        }
        try (InputStream swe = sosManager.getResponseStreamIn(requestId, "sos_swe", USER)) {
            // The temperature values are the densities times 1000, from the select set up in
            // setUp.
            assertTrue(IOUtils.toString(swe, StandardCharsets.UTF_8).contains("2002-02-02T06:00:00Z,5100@@2002-02-02T12:00:00Z,5200"));
        }
        try (ZipInputStream zip = new ZipInputStream(sosManager.getResponseStreamIn(requestId, "swe_bundle", USER))) {
            int entries = 0;
            while (zip.getNextEntry() != null) {
                entries++;
            }
            // The bundle must hold exactly two entries.
            assertEquals(2, entries);
        }
    }

    @Test
    public void finishedRequestLeavesNoThreadPoolsBehind() throws Exception {
        // A snapshot of the pool names alive before the request, so that only pools created by
        // this request are counted.
        Set<String> before = threadPools();
        awaitFinished(sosManager.submitDataRequest(requestFor(OBSERVATION), USER, new ArrayList<Vocabulary>()));
        // At most the manager's own pool is new: the worker's provider and transformation pools end with the request.
        Set<String> pools = null;
        // Rechecks up to 50 times, 100 ms apart, while more than one new pool name remains,
        // because the worker pools may end shortly after the request reports completion.
        for (int i = 0; i < 50 && (pools == null || pools.size() > 1); i++) {
            Thread.sleep(100);
            pools = threadPools();
            pools.removeAll(before);
        }
        // The assertion message lists the pools still alive.
        assertTrue(pools.toString(), pools.size() <= 1);
    }

    /**
     * Reduces thread names of the default executor form pool-N-thread-M to pool-N, so that each
     * such pool counts once however many threads it has; threads named otherwise are ignored.
     */
    private static Set<String> threadPools() {
        Set<String> pools = new HashSet<String>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().matches("pool-\\d+-thread-\\d+")) pools.add(thread.getName().replaceAll("-thread-\\d+", ""));
        }
        return pools;
    }

    @Test
    public void deniedObservationIsRefused() throws Exception {
        // Submission itself succeeds; the policy refusal shows up as the request's final status
        // and description.
        String requestId = sosManager.submitDataRequest(requestFor(DENIED_OBSERVATION), USER, new ArrayList<Vocabulary>());
        SOSRequestStatus status = awaitFinished(requestId);

        assertEquals(RequestStatus.FAILED, status.getStatus());
        assertTrue(status.getDescription(), status.getDescription().contains("policy"));
    }

    @Test
    public void requestPastQuotaIsRefused() throws Exception {
        // The quota bean is the one that the manager uses, so lowering it affects this request;
        // finally restores the configured value from espas.properties for later tests.
        QuotaMonitor quotaMonitor = context.getBean(QuotaMonitor.class);
        quotaMonitor.setRequestDownloadQuota("100");
        try {
            String requestId = sosManager.submitDataRequest(requestFor(OBSERVATION), USER, new ArrayList<Vocabulary>());
            SOSRequestStatus status = awaitFinished(requestId);

            assertEquals(RequestStatus.FAILED, status.getStatus());
            // The quota reason is read from the first provider status report.
            assertTrue(status.getRequestProviderStatus().iterator().next().getStatusReport().contains("quota"));
        } finally {
            quotaMonitor.setRequestDownloadQuota(PropertiesLoaderUtils.loadAllProperties("espas.properties").getProperty("sos.quota.request"));
        }
    }

    @Test
    public void transformationPostponedForTheStoreQuotaRunsOnceSpaceIsFreed() throws Exception {
        String requestId = sosManager.submitDataRequest(requestFor(OBSERVATION), USER, new ArrayList<Vocabulary>());
        // A completed request comes first, so that the transformation started below has a finished
        // request to work on.
        assertEquals(RequestStatus.COMPLETED, awaitFinished(requestId).getStatus());
        final QuotaMonitor quotaMonitor = context.getBean(QuotaMonitor.class);
        final BlockingQueue<RequestStatus> statuses = new LinkedBlockingQueue<RequestStatus>();
        // Only transformation reports matter here; the other callbacks ignore their input.
        SOSRequestStatusListenerIF listener = new SOSRequestStatusListenerIF() {
            public void reportSOSRequestStatus(SOSRequestStatus status) {
            }

            public void reportSOSRequestProviderStatus(String providerId, SOSRequestStatus status) {
            }

            public void reportSOSRequestObservationStatus(String providerId, String propertyId, String offeringId, String datetimerange,
                    SOSRequestStatus status) {
            }

            public void reportSOSTransformationStatus(SOSRequestStatus status, String userId, String transformationName, String description) {
                // When the handler reports the surpassed quota, the limit is replaced and the
                // waiters on pendingThreadsLock are notified from inside the callback.
                if (description.contains("server quota limit has been surpassed")) {
                    // space is freed and the waiting transformations are woken before this one waits
                    quotaMonitor.setProviderDownloadQuota("-1");
                    synchronized (QuotaMonitor.pendingThreadsLock) {
                        QuotaMonitor.pendingThreadsLock.notifyAll();
                    }
                }
                // Every reported status is queued in arrival order, so the assertion sees the
                // whole sequence.
                statuses.add(status.getStatus());
            }
        };
        // the store is full: the transformation is postponed
        quotaMonitor.setProviderDownloadQuota("1");
        try {
            // The handler runs directly on its own thread, under a name distinct from the four
            // standard transformations, with the CSV stylesheet that the manager supplies.
            Thread transformation = new Thread(new SOSTransformationHandler(requestId, USER, "postponed_csv",
                    sosManager.getSupportedXSLTStream("ascii_csv"), listener, quotaMonitor));
            // As a daemon thread, a transformation that is still waiting cannot keep the JVM alive
            // after the test.
            transformation.setDaemon(true);
            transformation.start();
            // Waits at most 10 s; if the thread is still alive after that, the assertion below
            // fails.
            transformation.join(10000);
            assertFalse("the transformation still waits for space", transformation.isAlive());
            // Expected: pending and running, then pending twice around the quota wait, then
            // running again and completed.
            assertEquals(Arrays.asList(RequestStatus.PENDING, RequestStatus.RUNNING, RequestStatus.PENDING, RequestStatus.PENDING,
                    RequestStatus.RUNNING, RequestStatus.COMPLETED), new ArrayList<RequestStatus>(statuses));
        } finally {
            // Restores the configured store quota even when an assertion fails.
            quotaMonitor.setProviderDownloadQuota(PropertiesLoaderUtils.loadAllProperties("espas.properties").getProperty("sos.quota.store"));
        }
    }

    @Test
    public void resubmittedRequestRunsAgain() throws Exception {
        // Nothing listens on port 1: the provider cannot be reached.
        db.update("update dataprovider set sosserviceurl = ? where namespace = ?", "http://127.0.0.1:1/sos", PROVIDER);
        String requestId;
        try {
            // The request runs against the unreachable URL, so it is expected to end FAILED.
            requestId = sosManager.submitDataRequest(requestFor(OBSERVATION), USER, new ArrayList<Vocabulary>());
            assertEquals(RequestStatus.FAILED, awaitFinished(requestId).getStatus());
            // the worker's own last report on the failed run
            for (int i = 0; i < 100 && !sosManager.getDataRequestStatus(requestId, USER).getDescription().startsWith("SOS request processing has failed"); i++) {
                Thread.sleep(100);
            }
        } finally {
            // Restored in finally so that the other tests never see the unreachable provider, even
            // if this part fails.
            db.update("update dataprovider set sosserviceurl = ? where namespace = ?", sosServiceUrl, PROVIDER);
        }

        // The URL now points at Jetty again, so the resubmitted run can reach the provider.
        sosManager.resubmitDataRequest(requestId, USER);
        // Waits until the status leaves FAILED; otherwise awaitFinished would return the old
        // failed status at once.
        for (int i = 0; i < 100 && sosManager.getDataRequestStatus(requestId, USER).getStatus() == RequestStatus.FAILED; i++) {
            Thread.sleep(100);
        }
        SOSRequestStatus status = awaitFinished(requestId);

        assertEquals(status.getDescription(), RequestStatus.COMPLETED, status.getStatus());
        // Six lines: one header and two rows for each of the two properties.
        assertEquals(6, csvLines(requestId).size());
    }
}
