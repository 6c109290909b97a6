/*
 * Writes four measurement rows over plain JDBC, then builds the SOS service context with a base
 * URL and a temporary directory given as system properties. It serves the provider handlers, the
 * hqi and cxs server beans and a catalogue servlet from one Jetty instance on a free port. Each
 * test sends HTTP GETs through get and checks the status code and body. GET_RESULT is the shared
 * request, asking for the density capability over a two-hour period. stop removes the same date
 * range of measurements that start cleared.
 */
package eu.bratavex.espas.sosservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.web.HttpRequestHandler;

/**
 * The SOS endpoints of the three data providers as the app serves them (spring/sosservice.xml),
 * against rows of sos_provider.measurement in the test database, the stand-ins of the hqi and cxs
 * servers, and a catalogue that answers one record.
 */
public class SOSServiceTest {

	/**
	 * The record id plus '#density', the name of the capability in record() that the service must
	 * find.
	 */
	private static final String OFFERING = "http://resources.espas-fp7.eu/computation/LocalSos/PlasmaModel/1#density";
	private static final String DENSITY = "http://ontology.espas-fp7.eu/observedProperty/Density";
	/**
	 * The catalogue answers only this Id, so the test that changes the request's 1 to 2 gets the
	 * error document.
	 */
	private static final String RECORD_ID = "http://resources.espas-fp7.eu/computation/LocalSos/PlasmaModel/1";
	// 00:00 to 02:00 UTC, the start given in UTC+1
	private static final String GET_RESULT = "?service=SOS&version=2.0.0&request=GetResult&offering=" + enc(OFFERING) + "&observedProperty="
			+ enc(DENSITY) + "&temporalFilter=" + enc("om:phenomenonTime,2001-01-01T01:00:00+01:00/2001-01-01T02:00:00Z") + "&namespaces="
			+ enc("xmlns(om,http://www.opengis.net/om/2.0)");

	/**
	 * The server, context and base are set in start and shared by every test and by get.
	 */
	private static Server server;
	private static GenericXmlApplicationContext context;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Clears leftovers in the range first. The null density at 01:00 tests missing values, and
		// the row on 2001-01-03 lies outside the requested period.
		execute("delete from sos_provider.measurement where time between '2001-01-01' and '2001-01-04'");
		Connection conn = connect();
		PreparedStatement insert = conn.prepareStatement("insert into sos_provider.measurement (time, density) values (?, ?)");
		Object[][] rows = { { "2001-01-01 00:00:00", 1.5 }, { "2001-01-01 01:00:00", null }, { "2001-01-01 02:00:00", 2.25 }, { "2001-01-03 00:00:00", 9.0 } };
		for (Object[] row : rows) {
			insert.setTimestamp(1, Timestamp.valueOf((String) row[0]));
			// setObject with Types.DOUBLE stores the null of the 01:00 row as an SQL NULL.
			insert.setObject(2, row[1], java.sql.Types.DOUBLE);
			insert.executeUpdate();
		}
		conn.close();

		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		base = "http://localhost:" + port + "/espas";
		System.setProperty("espas.base.url", base);
		// A fresh temporary directory for each run, given to the context through this property.
		System.setProperty("sos.cxs.output.dir", Files.createTempDirectory("cxs").toString());
		// Built after both properties are set, so the wiring can use them.
		context = new GenericXmlApplicationContext("classpath:spring/sosservice-test.xml");

		server = new Server(port);
		ServletContextHandler handler = new ServletContextHandler();
		handler.setContextPath("/espas");
		handler.addServlet(serve("sosJdbc"), "/sos/jdbc");
		handler.addServlet(serve("sosHqi"), "/sos/hqi");
		handler.addServlet(serve("sosCxs"), "/sos/cxs");
		handler.addServlet(serve("hqiServer"), "/hqi");
		handler.addServlet(serve("cxsServer"), "/cxs/*");
		handler.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				resp.setContentType("application/xml");
				resp.getWriter().write(RECORD_ID.equals(req.getParameter("Id")) ? record() : "<Error> Resource not found.</Error>");
			}
		}), "/csw");
		server.setHandler(handler);
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		// Null checks let stop run even if start failed before creating these.
		if (server != null) server.stop();
		if (context != null) context.close();
		// Opens its own connection, since it does not go through the closed context.
		execute("delete from sos_provider.measurement where time between '2001-01-01' and '2001-01-04'");
	}

	@Test
	public void jdbcGetResultGivesTheRowsOfThePeriodWithTheFillValue() throws Exception {
		// 01:00+01:00 is 00:00Z, so the period holds the rows at 00:00, 01:00 and 02:00 (the
		// leading 3), both ends included. The null at 01:00 is written as the record's fill value
		// -1.0E31, and 2001-01-03 is left out.
		String[] answer = get("/sos/jdbc" + GET_RESULT);
		assertEquals(answer[1], "200", answer[0]);
		assertTrue(answer[1], answer[1].contains(
				"<sos:resultValues>3@@2001-01-01T00:00:00Z,1.5@@2001-01-01T01:00:00Z,-1.0E31@@2001-01-01T02:00:00Z,2.25@@</sos:resultValues>"));
	}

	@Test
	public void getResultStripsTheTrailingTokenSeparator() throws Exception {
		// Runs against both the jdbc and the hqi provider, each with its own configuration bean.
		for (String provider : new String[] { "jdbc", "hqi" }) {
			java.util.Properties settings = context.getBean(provider + "SOSConfiguration", SOSConfiguration.class).getProperties();
			// The properties object is shared with the running service, so the old separator is
			// saved and put back in finally.
			String separator = settings.getProperty(provider + ".sos.tokenseparator");
			settings.setProperty(provider + ".sos.tokenseparator", "|");
			try {
				String[] answer = get("/sos/" + provider + GET_RESULT);
				// With '|' the separator follows each time; the 01:00 value is not checked,
				// because jdbc writes the fill value there and hqi writes nothing.
				assertTrue(answer[1], answer[1].contains("3@@2001-01-01T00:00:00Z|1.5@@2001-01-01T01:00:00Z|"));
				// After the last value comes @@ directly, with no trailing '|'.
				assertTrue(answer[1], answer[1].contains("@@2001-01-01T02:00:00Z|2.25@@</sos:resultValues>"));
			} finally {
				settings.setProperty(provider + ".sos.tokenseparator", separator);
			}
		}
	}

	@Test
	public void getResultTemplateDescribesTheCapability() throws Exception {
		// The same request, asking for the template of the capability instead of its values.
		String[] answer = get("/sos/jdbc" + GET_RESULT.replace("GetResult", "GetResultTemplate"));
		assertEquals(answer[1], "200", answer[0]);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// Parsing throws if the body is not well-formed XML, which fails the test.
		dbf.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(answer[1].getBytes("UTF-8")));
		assertTrue(answer[1], answer[1].contains("<swe:Quantity definition=\"" + DENSITY + "\">"));
		assertTrue(answer[1], answer[1].contains("<swe:uom code=\"cm-3\"/>"));
		assertTrue(answer[1], answer[1].contains("<swe:TextEncoding tokenSeparator=\",\" blockSeparator=\"@@\"/>"));
	}

	@Test
	public void refusedRequestsAnswerAnOwsException() throws Exception {
		// An unsupported request type gets status 501 and names the request in the locator.
		String[] answer = get("/sos/jdbc?service=SOS&request=GetCapabilities");
		assertEquals("501", answer[0]);
		assertTrue(answer[1], answer[1].contains("exceptionCode=\"OperationNotSupported\" locator=\"GetCapabilities\""));

		// Leaving out offering gets status 400 and names the missing parameter.
		answer = get("/sos/jdbc?service=SOS&request=GetResult&observedProperty=" + enc(DENSITY));
		assertEquals("400", answer[0]);
		assertTrue(answer[1], answer[1].contains("exceptionCode=\"MissingParameterValue\" locator=\"offering\""));

		// a record without the capability
		answer = get("/sos/jdbc" + GET_RESULT.replace("PlasmaModel%2F1", "PlasmaModel%2F2"));
		// The catalogue answers with an error document, so the service cannot find the capability
		// and answers 500.
		assertEquals("500", answer[0]);
		assertTrue(answer[1], answer[1].contains("exceptionCode=\"NoApplicableCode\""));
	}

	@Test
	public void hqiGetResultReadsTheVOTable() throws Exception {
		String[] answer = get("/sos/hqi" + GET_RESULT);
		assertEquals(answer[1], "200", answer[0]);
		// hqi leaves the missing 01:00 value empty instead of writing a fill value.
		assertTrue(answer[1], answer[1].contains(
				"<sos:resultValues>3@@2001-01-01T00:00:00Z,1.5@@2001-01-01T01:00:00Z,@@2001-01-01T02:00:00Z,2.25@@</sos:resultValues>"));
	}

	@Test
	public void cxsGetResultReadsTheJobOutput() throws Exception {
		String[] answer = get("/sos/cxs" + GET_RESULT);
		assertEquals(answer[1], "200", answer[0]);
		// The cxs answer has the same form as the hqi one.
		assertTrue(answer[1], answer[1].contains(
				"<sos:resultValues>3@@2001-01-01T00:00:00Z,1.5@@2001-01-01T01:00:00Z,@@2001-01-01T02:00:00Z,2.25@@</sos:resultValues>"));
	}

	private static String record() {
		// Temperature has no units element here; density has cm-3 and the fill value -1.0E31 that
		// the jdbc test expects.
		return "<csw:Record xmlns:csw=\"http://www.opengis.net/cat/csw/2.0.2\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:espas=\"http://schemas.espas-fp7.eu\""
				+ " xmlns:xlink=\"http://www.w3.org/1999/xlink\"><dc:identifier>" + RECORD_ID + "</dc:identifier><espas:ESPAS_Computation>"
				+ "<espas:capability><espas:ESPAS_ProcessCapability><espas:name>temperature</espas:name>"
				+ "<espas:observedProperty xlink:href=\"http://ontology.espas-fp7.eu/observedProperty/Temperature\"/><espas:fillValue>0</espas:fillValue>"
				+ "</espas:ESPAS_ProcessCapability></espas:capability>"
				+ "<espas:capability><espas:ESPAS_ProcessCapability><espas:name>density</espas:name>"
				+ "<espas:observedProperty xlink:href=\"" + DENSITY + "\"/><espas:units xlink:href=\"cm-3\"/><espas:fillValue>-1.0E31</espas:fillValue>"
				+ "</espas:ESPAS_ProcessCapability></espas:capability></espas:ESPAS_Computation></csw:Record>";
	}

	/**
	 * Wraps a handler bean in a servlet. The ServletException is wrapped in an IOException, which
	 * is the only checked exception this service override declares.
	 */
	private static ServletHolder serve(String beanId) {
		final HttpRequestHandler bean = context.getBean(beanId, HttpRequestHandler.class);
		return new ServletHolder(new HttpServlet() {
			@Override
			protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				try {
					bean.handleRequest(req, resp);
				} catch (javax.servlet.ServletException e) {
					throw new IOException(e);
				}
			}
		});
	}

	/** status and body */
	private static String[] get(String path) throws IOException {
		// Statuses of 400 and above are read from the error stream, which can be null; a null
		// stream gives an empty body.
		HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
		int status = conn.getResponseCode();
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		return new String[] { String.valueOf(status), in == null ? "" : IOUtils.toString(in, "UTF-8") };
	}

	private static Connection connect() throws Exception {
		// The db.url system property replaces the default connection URL.
		return DriverManager.getConnection(System.getProperty("db.url", "jdbc:postgresql://127.0.0.1:5432/dnet_espas_test"), "dnet", "dnet");
	}

	private static void execute(String sql) throws Exception {
		try (Connection conn = connect(); Statement stmt = conn.createStatement()) {
			stmt.executeUpdate(sql);
		}
	}

	private static String enc(String value) {
		try {
			// UTF-8 must be supported by every Java platform, so the catch does not fire on a
			// standard runtime.
			return URLEncoder.encode(value, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
