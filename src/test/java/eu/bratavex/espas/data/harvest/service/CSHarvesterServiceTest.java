/*
 * Starts the harvester's Spring context over a temporary catalogue folder and an in-memory HSQLDB
 * database, and puts its csServlet bean behind an embedded Jetty server on a free port. Each test
 * then posts a harvest job on the blackboard and polls it until it ends. start must run first: it
 * writes four records, waits until the catalogue has taken them out of the input folder, and fills
 * the static fields that harvest and the tests read (context, server, serviceId and the two
 * endpoint URLs). A maximum of two records per page makes the three Instrument records span two
 * pages, and the failure test depends on that split.
 */
package eu.bratavex.espas.data.harvest.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.bratavex.domain.EPR;
import eu.bratavex.enabling.tools.blackboard.ActionStatus;
import eu.bratavex.enabling.tools.blackboard.BlackboardClientHandler;
import eu.bratavex.enabling.tools.blackboard.BlackboardJob;
import eu.bratavex.miscutils.datetime.DateUtils;

import gr.zaltelin.di.driver.enabling.resultset.ResultSet;
import gr.zaltelin.di.driver.enabling.resultset.ResultSetFactory;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.web.HttpRequestHandler;

/**
 * Harvest jobs posted on the harvester service's blackboard, against the project's own catalogue
 * (record files in a temporary input folder) served by its csServlet bean over HTTP on a loopback
 * port; pages of two records, so three records take two GetRecords pages.
 */
public class CSHarvesterServiceTest {

	/**
	 * Prefix of the dc:identifier values the catalogue gives stored records; the harvest test
	 * builds each expected identifier from it plus type, namespace, local id and version.
	 */
	private static final String ID = "http://resources.espas-fp7.eu/";
	/**
	 * Kept as a constant because stop clears the same property that start sets.
	 */
	private static final String TRANSFORMER_FACTORY = "javax.xml.transform.TransformerFactory";

	/**
	 * These fields are shared by every test; start sets them once and stop releases them.
	 */
	private static GenericXmlApplicationContext context;
	private static Server server;
	private static String csw;
	/** The same catalogue, but every page after the first answers 503. */
	private static String cswFirstPageOnly;
	/**
	 * Blackboard address of the harvester service, read from its EPR; harvest posts and polls
	 * every job under it.
	 */
	private static String serviceId;

	@BeforeClass
	public static void start() throws Exception {
		File dataDir = Files.createTempDirectory("harvester").toFile();
		File input = new File(dataDir, "input");
		input.mkdirs();
		new File(dataDir, "store").mkdirs();
		// Three Instrument records and one Observatory record, so a harvest of type Instrument
		// must return exactly three and leave o1 out.
		writeRecord(input, "Instrument", "i1");
		writeRecord(input, "Instrument", "i2");
		writeRecord(input, "Instrument", "i3");
		writeRecord(input, "Observatory", "o1");

		// Set before the context is built below, so its beans are created with these values; with
		// a maximum of 2, the first page holds two Instrument records and the third comes on a
		// page that starts at position 3.
		System.setProperty("catalogue.data.dir", dataDir.getAbsolutePath());
		System.setProperty("catalogue.db.url", "jdbc:hsqldb:mem:harvester-test");
		System.setProperty("catalogue.watch.period", "1");
		System.setProperty("harvester.max.records", "2");
		// the JDK's XSLT processor, as in the app: Xalan comes onto the test class path with gwt-dev
		System.setProperty(TRANSFORMER_FACTORY, "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
		context = new GenericXmlApplicationContext("classpath:harvester-test.xml");
		serviceId = context.getBean("csHarvesterService", CSHarvesterServiceImpl.class).getServiceEPR().getParameter("serviceId");

		int port;
		// Port 0 asks the system for a free port; the socket is closed at once so that Jetty can
		// bind the same number.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = new Server(port);
		ServletContextHandler handler = new ServletContextHandler();
		handler.setContextPath("/espas");
		final HttpRequestHandler csServlet = context.getBean("csServlet", HttpRequestHandler.class);
		// Both servlets hand requests to the one csServlet bean, so the two URLs serve the same
		// catalogue.
		handler.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
				csServlet.handleRequest(req, resp);
			}
		}), "/csw");
		handler.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
				// Only a request whose startPosition is exactly "1" is answered, so the first page
				// passes and any later page, or a request without startPosition, gets 503.
				if ("1".equals(req.getParameter("startPosition"))) {
					csServlet.handleRequest(req, resp);
				} else {
					resp.sendError(503);
				}
			}
		}), "/csw-first-page-only");
		server.setHandler(handler);
		server.start();
		// Each endpoint joins the free port, the /espas context path and the servlet's mapping.
		csw = "http://127.0.0.1:" + port + "/espas/csw";
		cswFirstPageOnly = "http://127.0.0.1:" + port + "/espas/csw-first-page-only";

		// the monitor's first scan comes 10 s after the start; stored files leave the input folder
		for (int i = 0; i < 300 && input.list().length > 0; i++) {
			// At most 300 polls of 100 ms, about 30 s, which leaves room for the monitor's first
			// scan.
			Thread.sleep(100);
		}
		// An empty input folder means all four records were taken in; otherwise the class fails
		// here, before any test runs.
		assertEquals(0, input.list().length);
	}

	@AfterClass
	public static void stop() throws Exception {
		// Jetty stops before the context closes, so no request reaches csServlet after its context
		// is gone.
		server.stop();
		context.close();
		System.clearProperty(TRANSFORMER_FACTORY);
	}

	@Test
	public void harvestJobPutsEveryRecordOfTheTypeIntoAResultSet() throws Exception {
		// The window runs from one hour before now (3600000 ms) to a date far in the future, and
		// so covers the moment start stored the records.
		String from = new DateUtils(new Date(System.currentTimeMillis() - 3600000)).getDateAsISO8601String();
		BlackboardJob job = harvest(csw, "Instrument", from, "2100-01-01T00:00:00+0000");

		// job.getError() is the assertion message, so a failed run shows the service's own error
		// text.
		assertEquals(job.getError(), ActionStatus.DONE, job.getActionStatus());
		Map<String, String> reply = job.getParameters();
		assertEquals("COMPLETED", reply.get(BlackboardHarvestParameters.NAME_HARVESTING_STATUS));
		// Three records, collected over two pages.
		assertEquals("3", reply.get(BlackboardHarvestParameters.NAME_NUM_OF_HARVESTED_RECORDS));
		assertTrue(reply.get(BlackboardHarvestParameters.NAME_CSW_SEARCH_STATUS_TIMESTAMP).length() > 0);
		// Only the length of the GetRecords request id is checked, not its value.
		assertEquals(36, reply.get(BlackboardHarvestParameters.NAME_CSW_GET_RECORDS_REQUEST_ID).length());

		EPR epr = new EPR();
		epr.setParameter("ResourceIdentifier", reply.get(BlackboardHarvestParameters.NAME_RESULT_RESOURCE_IDENTIFIER));
		// The result set is opened through the context's own factory, located by the
		// ResourceIdentifier the job reported.
		ResultSet<String> rs = context.getBean("resultSetFactory", ResultSetFactory.class).createResultSet(epr);
		// Positions start at 1, so get(1, size) reads every element.
		List<String> records = rs.get(1, rs.size());
		rs.close();
		TreeSet<String> ids = new TreeSet<String>();
		for (String record : records) {
			assertTrue(record, record.contains("Record"));
			// (?s) lets .* cross line breaks, and the greedy leading .* makes the capture the text
			// of the last dc:identifier element; the whole record is replaced by that text. A
			// record without the element stays whole and fails the final comparison.
			ids.add(record.replaceAll("(?s).*<dc:identifier[^>]*>([^<]*)</dc:identifier>.*", "$1"));
		}
		// TreeSet sorts the identifiers; i1 with namespace ns and version 1 becomes ID +
		// "instrument/ns/i1/1".
		assertEquals("[" + ID + "instrument/ns/i1/1, " + ID + "instrument/ns/i2/1, " + ID + "instrument/ns/i3/1]", ids.toString());
	}

	@Test
	public void jobWhoseSecondPageFailsEndsFailed() throws Exception {
		String from = new DateUtils(new Date(System.currentTimeMillis() - 3600000)).getDateAsISO8601String();
		BlackboardJob job = harvest(cswFirstPageOnly, "Instrument", from, "2100-01-01T00:00:00+0000");

		// The second page answered 503, so the job as a whole fails.
		assertEquals(ActionStatus.FAILED, job.getActionStatus());
		assertEquals("FAILED", job.getParameters().get(BlackboardHarvestParameters.NAME_HARVESTING_STATUS));
		// The first page brought i1 and i2 before the 503 stopped the harvest at 2 of 3.
		assertTrue(job.getError(), job.getError().contains("Harvested 2 of 3 records"));
	}

	@Test
	public void jobWithABadUrlOrDateFails() throws Exception {
		// Nothing is expected to listen on port 1, so the GetRecords call gets no response; no to
		// date is sent in either case.
		BlackboardJob job = harvest("http://127.0.0.1:1/espas/csw", "Instrument", "2000-01-01T00:00:00+0000", null);
		assertEquals(ActionStatus.FAILED, job.getActionStatus());
		assertEquals("FAILED", job.getParameters().get(BlackboardHarvestParameters.NAME_HARVESTING_STATUS));
		assertTrue(job.getError(), job.getError().contains("No CSW GetRecords response"));

		// A date without a time part is refused, and the error names ISO 8601.
		job = harvest(csw, "Instrument", "2000-01-01", null);
		assertEquals(ActionStatus.FAILED, job.getActionStatus());
		assertTrue(job.getError(), job.getError().contains("ISO 8601"));
	}

	/**
	 * Posts a start-harvesting job and polls it every 100 ms, up to 300 times, returning the first
	 * state that is DONE or FAILED. The to date is sent only when it is not null, and after about
	 * 30 s with no end an AssertionError is thrown.
	 */
	private static BlackboardJob harvest(String url, String type, String from, String to) throws Exception {
		BlackboardClientHandler client = context.getBean("blackboardClientHandler", BlackboardClientHandler.class);
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(BlackboardHarvestParameters.NAME_URL, url);
		parameters.put(BlackboardHarvestParameters.NAME_RECORD_TYPE, type);
		parameters.put(BlackboardHarvestParameters.NAME_FROM_DATE, from);
		if (to != null) {
			parameters.put(BlackboardHarvestParameters.NAME_TO_DATE, to);
		}
		String jobId = client.postJob(serviceId, BlackboardHarvestParameters.VALUE_ACTION_START_HARVESTING, parameters);
		for (int i = 0; i < 300; i++) {
			BlackboardJob job = client.getJob(serviceId, jobId);
			if (job.getActionStatus() == ActionStatus.DONE || job.getActionStatus() == ActionStatus.FAILED) {
				return job;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no answer to job " + jobId);
	}

	/**
	 * Writes a minimal record with root element ESPAS_<type>, an identifier of localId, namespace
	 * ns and version 1, and a name; the file is named localId.xml and its UTF-8 bytes match the
	 * encoding in the XML declaration.
	 */
	private static void writeRecord(File dir, String type, String localId) throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<espas:ESPAS_" + type + " xmlns:espas=\"http://schemas.espas-fp7.eu\">"
				+ "<espas:identifier><espas:ESPAS_Identifier><espas:localID>" + localId + "</espas:localID>"
				+ "<espas:namespace>ns</espas:namespace><espas:version>1</espas:version>"
				+ "</espas:ESPAS_Identifier></espas:identifier><espas:name>" + localId + "</espas:name>"
				+ "</espas:ESPAS_" + type + ">";
		Files.write(new File(dir, localId + ".xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}
}
