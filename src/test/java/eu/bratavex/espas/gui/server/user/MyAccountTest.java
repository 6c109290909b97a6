/*
 * Integration test that builds the account pages' server side from Spring XML files over the
 * shared test database. Around it, it starts a GreenMail SMTP server and a Jetty server on
 * loopback ports; Jetty answers any /espas/files/ path with "contents of" followed by that path.
 * The start method sets system properties, refreshes the context, publishes it in a mock servlet
 * context and only then initialises the RPC services. The tests call the shared static services
 * and check their results in the database, in zip bytes or in received mail. Every row they write
 * carries the run suffix, so deleteData can clear it before and after the class.
 */
package eu.bratavex.espas.gui.server.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import eu.bratavex.espas.gui.server.dataaccess.DataAccessServiceImpl;
import eu.bratavex.espas.gui.server.download.DownloadBundleServletImpl;
import eu.bratavex.espas.gui.server.download.DownloadManagerIF;
import eu.bratavex.espas.gui.server.download.DownloadServiceImpl;
import eu.bratavex.espas.gui.server.download.impl.DownloadStatusMonitor;
import eu.bratavex.espas.gui.server.search.SearchServiceImpl;
import eu.bratavex.espas.gui.server.user.dataregistration.DataEntryServiceImpl;
import eu.bratavex.espas.gui.shared.BrowseResults;
import eu.bratavex.espas.gui.shared.ContactInfo;
import eu.bratavex.espas.gui.shared.DownloadRequest;
import eu.bratavex.espas.gui.shared.DownloadStatus;
import eu.bratavex.espas.gui.shared.Identifier;
import eu.bratavex.espas.gui.shared.Individual;
import eu.bratavex.espas.gui.shared.Location;
import eu.bratavex.espas.gui.shared.Organization;
import eu.bratavex.espas.gui.shared.Platform;
import eu.bratavex.espas.gui.shared.PlotData;
import eu.bratavex.espas.gui.shared.PlotSeries;
import eu.bratavex.espas.gui.shared.Query;
import eu.bratavex.espas.gui.shared.QueryOptions;
import eu.bratavex.espas.gui.shared.RefineOption;
import eu.bratavex.espas.gui.shared.TimePeriodElementValues;
import eu.bratavex.espas.gui.shared.ValidityStatus;
import eu.bratavex.espas.gui.shared.Vocabulary;
import eu.bratavex.espas.sos.client.utils.DiskUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.internet.MimeMessage;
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
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * The server side of myAccount.html as web.xml starts it (RPC download, dataEntry, dataAccess, the
 * bundle servlet, the download monitor of spring/account.xml), over the test database, a GreenMail
 * SMTP server and a Jetty on loopback ports that serves the files of the file downloads.
 */
public class MyAccountTest {

	/** Names of this run, apart from those of any other run on the same test database. */
	private static final String RUN = Long.toString(System.nanoTime() % 100000000L);
	/**
	 * Unique per run, so the per-user deletes in deleteData touch only rows this run created.
	 */
	private static final String USER = "accttest" + RUN + "@example.org";
	private static final String PROVIDER_A = "accttest.provider.a" + RUN;
	private static final String PROVIDER_B = "accttest.provider.b" + RUN;
	/**
	 * Namespace used both as a column value and as a path segment of saved resource ids, which is
	 * why deleteData matches ids with "%/" + NS + "/%".
	 */
	private static final String NS = "AcctTest" + RUN;
	private static final String INSTRUMENT = "accttest-instrument-" + RUN;
	/**
	 * A string: tests append a digit by concatenation, so with RUN "12345678" the jobs become
	 * "77123456781" to "77123456784". These are distinct per test and still small enough for
	 * Long.valueOf.
	 */
	private static final String JOB = "77" + RUN;

	private static GreenMail greenMail;
	private static XmlWebApplicationContext context;
	private static MockServletContext servletContext;
	private static JdbcTemplate db;
	private static Server server;
	private static String base;
	private static DownloadServiceImpl downloadService;
	private static DataEntryServiceImpl dataEntryService;
	private static DataAccessServiceImpl dataAccessService;

	@BeforeClass
	public static void start() throws Exception {
		// Two separate free ports, one for Jetty and the base URL, one for SMTP.
		int port = freePort();
		int smtpPort = freePort();
		base = "http://127.0.0.1:" + port + "/espas";
		greenMail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		// These properties are set before the context refresh so that beans built during the
		// refresh can see this run's mail port, temporary data directory and base URL.
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(smtpPort));
		System.setProperty("espas.data.dir", Files.createTempDirectory("accttest").toFile().getPath());
		System.setProperty("espas.base.url", base);
		System.setProperty("spatial.satellite.enabled", "false");
		System.setProperty("localdm.delay.ms", "0");

		servletContext = new MockServletContext();
		context = new XmlWebApplicationContext();
		context.setServletContext(servletContext);
		context.setConfigLocations("classpath:spring/espas-base.xml", "classpath:spring/framework.xml", "classpath:spring/pep.xml",
				"classpath:spring/spatial.xml", "classpath:spring/sosclient.xml", "classpath:spring/localdm.xml", "classpath:spring/gml.xml",
				"classpath:spring/portal.xml", "classpath:spring/browse.xml", "classpath:spring/search.xml", "classpath:spring/account.xml");
		// Builds every bean of the eleven configuration files, including the download status
		// monitor, which has its own timer.
		context.refresh();
		// the monitor's own timer runs first after 10 s: the test runs it itself
		context.getBean("downloadStatusMonitor", DownloadStatusMonitor.class).cancel();
		// Set before the service init calls below, so code that finds the root web application
		// context through the servlet context gets this one.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		db = new JdbcTemplate(context.getBean("espasDataSource", DataSource.class));
		downloadService = new DownloadServiceImpl();
		downloadService.init(new MockServletConfig(servletContext, "download"));
		dataEntryService = new DataEntryServiceImpl();
		dataEntryService.init(new MockServletConfig(servletContext, "dataEntry"));
		dataAccessService = new DataAccessServiceImpl();
		dataAccessService.init(new MockServletConfig(servletContext, "dataAccess"));

		server = new Server(new InetSocketAddress("127.0.0.1", port));
		ServletContextHandler handler = new ServletContextHandler();
		handler.setContextPath("/espas");
		// Stands in for provider download servers: a GET of /espas/files/a.zip returns "contents
		// of /a.zip", which the bundle test reads back out of the zip.
		handler.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				resp.setContentType("text/plain");
				resp.getWriter().write("contents of " + req.getPathInfo());
			}
		}), "/files/*");
		server.setHandler(handler);
		server.start();

		// Clears rows a failed earlier run with the same names may have left, before inserting the
		// providers.
		deleteData();
		// Provider A's url is the local Jetty base; the bundle report later refers to B by its
		// name.
		db.update("insert into dataprovider (namespace, name, shortname, url) values (?, 'AcctTest provider A', 'A', ?), (?, 'AcctTest provider B', 'B', ?)",
				PROVIDER_A, base, PROVIDER_B, "http://127.0.0.1:1/nowhere");
		// Provider row under the registration namespace built from NS.
		db.update("insert into dataprovider (namespace, name) values (?, 'AcctTest registration')", "http://ns.registry.example/provider/" + NS);
	}

	@AfterClass
	public static void stop() throws Exception {
		deleteData();
		server.stop();
		context.close();
		greenMail.stop();
	}

	/**
	 * Port 0 lets the operating system choose a free port; the socket is closed when the try block
	 * ends, so the port can be bound again by GreenMail or Jetty.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Removes rows by user, instrument, observation id prefix, namespace path segment or provider
	 * id; it runs both before setup inserts and after all tests.
	 */
	private static void deleteData() {
		db.update("delete from downloadrequests where userid = ?", USER);
		db.update("delete from searchoptions where userid = ?", USER);
		db.update("delete from download.downloadjob where userid = ?", USER);
		db.update("delete from sos_requests.sos_transformation where userid = ?", USER);
		db.update("delete from sos_requests.sos_request where userid = ?", USER);
		db.update("delete from espasuser where email = ?", USER);
		db.update("delete from views.observation_instrument where instrument = ?", INSTRUMENT);
		db.update("delete from views.observation where id like ?", "accttest-" + RUN + "-%");
		db.update("delete from views.resource where id = ? or id like ?", INSTRUMENT, "%/" + NS + "/%");
		db.update("delete from identifier where provider in (?, ?) or namespace = ?", PROVIDER_A, PROVIDER_B, NS);
		// The table names are fixed literals; individual and organization rows are keyed by their
		// party column, the others by id, each matched on the NS path segment.
		for (String table : Arrays.asList("party", "individual", "organization", "contactinfo", "onlineresource", "location", "platform")) {
			db.update("delete from " + table + " where " + ("individual".equals(table) || "organization".equals(table) ? "party" : "id") + " like ?", "%/" + NS + "/%");
		}
		db.update("delete from party_contactinfo where party like ?", "%/" + NS + "/%");
		db.update("delete from dataprovider where namespace in (?, ?, ?)", PROVIDER_A, PROVIDER_B, "http://ns.registry.example/provider/" + NS);
	}

	/**
	 * Version "1" is why the expected resource ids in the tests end in "/1", as in
	 * ".../individual/" + NS + "/Jane/1".
	 */
	private static Identifier identifier(String localId) {
		Identifier identifier = new Identifier();
		identifier.setNamespace(NS);
		identifier.setLocalId(localId);
		identifier.setVersion("1");
		identifier.setCreationDate(new Date());
		identifier.setLastModificationDate(new Date());
		return identifier;
	}

	/**
	 * Polls every 200 ms for at most 600 rounds, about 120 s, and returns as soon as the status is
	 * COMPLETED or FAILED. On timeout it returns the last status seen, so the caller's assertion
	 * shows the state it got stuck in. The loop runs at least once, so the result is not null.
	 */
	private static DownloadStatus waitForEnd(String requestId) throws InterruptedException {
		DownloadStatus status = null;
		for (int i = 0; i < 600; i++) {
			status = downloadService.getRequestStatus(requestId, USER);
			if (status.getStatus() == DownloadStatus.Status.COMPLETED || status.getStatus() == DownloadStatus.Status.FAILED) {
				break;
			}
			Thread.sleep(200);
		}
		return status;
	}

	/**
	 * Two observations of one instrument, each with a single result whose fields are separated by
	 * "||" and whose url points at the local Jetty, so the file download can fetch them.
	 */
	@Test
	public void fileRequestIsCancelledAndResubmitted() throws Exception {
		db.update("insert into views.resource (id, name) values (?, 'AcctTest Instrument')", INSTRUMENT);
		for (int i = 1; i <= 2; i++) {
			String id = "accttest-" + RUN + "-obs-" + i;
			db.update("insert into views.observation (id, startdate, enddate, results, extracted) values (?, ?, ?, ?::text[], false)", id,
					Timestamp.valueOf("2002-05-01 00:00:00"), Timestamp.valueOf("2002-05-01 01:00:00"),
					"{\"" + id + "-file||" + base + "/files/" + id + ".txt||" + id + ".txt||text/plain\"}");
			db.update("insert into identifier (espasid, provider, type) values (?, ?, 'observation')", id, PROVIDER_A);
			db.update("insert into views.observation_instrument (observation, instrument) values (?, ?)", id, INSTRUMENT);
		}
		QueryOptions queryOptions = new QueryOptions();
		Vocabulary instrument = new Vocabulary();
		instrument.setId(INSTRUMENT);
		queryOptions.setInstruments(Collections.singletonList(instrument));
		Query query = new Query(queryOptions);
		SearchServiceImpl searchService = new SearchServiceImpl();
		searchService.init(new MockServletConfig(servletContext, "search"));
		// The browse results of the same query are handed to download, which builds the file
		// request from them.
		BrowseResults browseResults = searchService.getBrowseResults(query, new ArrayList<RefineOption>(), null);
		downloadService.download(USER, "accttest files", query, new ArrayList<RefineOption>(), null, new ArrayList<TimePeriodElementValues>(),
				new ArrayList<Vocabulary>(), browseResults);

		// Only the first file request is taken; deleteData removed any earlier ones of this user,
		// so this run's single request is the one found.
		DownloadRequest request = downloadService.getRequestsByUserAndType(USER, "file").get(0);
		assertEquals(DownloadStatus.Status.COMPLETED, waitForEnd(request.getRequestId()).getStatus());

		// The request is cancelled after it has completed, and the status read right after must be
		// CANCELED.
		downloadService.cancelDownload(request.getRequestId(), USER);
		assertEquals(DownloadStatus.Status.CANCELED, downloadService.getRequestStatus(request.getRequestId(), USER).getStatus());

		// Resubmission keeps the same request id, so waitForEnd polls that id again. The final url
		// is built from the base url, the request id and the user.
		downloadService.resubmitDownload(request.getRequestId(), USER);
		DownloadStatus status = waitForEnd(request.getRequestId());
		assertEquals(status.getMessage(), DownloadStatus.Status.COMPLETED, status.getStatus());
		assertEquals(base + "/myAccount/downloadBundle?dJobId=" + request.getRequestId() + "&user=" + USER, status.getDownloadURL());
	}

	@Test
	public void jobOfAnotherUserIsNeitherCancelledNorRemoved() {
		db.update("insert into download.downloadjob (jobid, userid, status, creationdate, espasexpirationdate) values (?, ?, 'COMPLETED', now(), now() + interval '1 day')", JOB + 4, USER);
		downloadService.cancelDownload(JOB + 4, "someone.else@example.org");
		context.getBean("downloadManager", DownloadManagerIF.class).removeDownloadJob(Long.valueOf(JOB + 4), "someone.else@example.org");
		assertEquals(DownloadStatus.Status.COMPLETED, downloadService.getRequestStatus(JOB + 4, USER).getStatus());
	}

	@Test
	public void bundleHoldsTheFilesOfEveryCompletedProviderAndTheReport() throws Exception {
		db.update("insert into download.downloadjob (jobid, userid, status, creationdate, espasexpirationdate) values (?, ?, 'COMPLETED', now(), now() + interval '1 day')", JOB + 1, USER);
		db.update("insert into download.providerjob (jobid, providerid, status, lastupdateon, expirationdate, downloadurl) values "
				+ "(?, ?, 'COMPLETED', now(), now() + interval '1 day', ?), (?, ?, 'COMPLETED', now(), now() + interval '1 day', ?)",
				JOB + 1, PROVIDER_A, base + "/files/a.zip", JOB + 1, PROVIDER_B, base + "/files/b.zip");
		DownloadBundleServletImpl bundleServlet = new DownloadBundleServletImpl();
		bundleServlet.init(new MockServletConfig(servletContext, "downloadBundle"));
		// The request carries the two parameters that the resubmit test expects in a download url:
		// the job id and the user.
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/myAccount/downloadBundle");
		request.setParameter("dJobId", JOB + 1);
		request.setParameter("user", USER);
		MockHttpServletResponse response = new MockHttpServletResponse();
		bundleServlet.service(request, response);

		assertEquals("application/zip", response.getContentType());
		Map<String, String> entries = new HashMap<String, String>();
		// Reads every entry into a map of name to text; entries are named by provider id, then
		// "/", then the file name of the url.
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.getContentAsByteArray()))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				entries.put(entry.getName(), IOUtils.toString(zip, StandardCharsets.UTF_8));
			}
		}
		assertEquals("contents of /a.zip", entries.get(PROVIDER_A + "/a.zip"));
		assertEquals("contents of /b.zip", entries.get(PROVIDER_B + "/b.zip"));
		String report = entries.get("DownloadRequestReport.txt");
		// JOB + 1 concatenates here too, so the text matches the same job id as the inserted row.
		assertTrue(report, report.contains("Download request with id:" + JOB + 1 + " has status :COMPLETED"));
		assertTrue(report, report.contains("AcctTest provider B has COMPLETED"));
	}

	@Test
	public void plotSeriesComeFromTheCsvOfTheDataRequest() throws Exception {
		// A completed request with a completed ascii_csv transformation; the csv file itself is
		// written to the path the disk utils bean computes for that pair.
		db.update("insert into sos_requests.sos_request (requestid, userid, status, submittedon, lastupdate, expirationdate) values (?, ?, 'COMPLETED', now(), now(), now() + interval '1 day')", JOB + 2, USER);
		db.update("insert into sos_requests.sos_transformation (requestid, transformation, userid, status, submittedon, lastupdate) values (?, 'ascii_csv', ?, 'COMPLETED', now(), now())", JOB + 2, USER);
		File csv = context.getBean("sosDiskUtils", DiskUtils.class).getRequestTransformationFile(JOB + 2, "ascii_csv", "xml", false);
		// The parent directories may not exist under the fresh temporary data directory.
		csv.getParentFile().mkdirs();
		// The "%%" line names the columns as "name - (unit)". The rows hold two providers and two
		// value columns, so 2 × 2 = 4 series are expected. ProvA density has values 7.1 and 7.2,
		// and the temperature of its second row is empty.
		Files.write(csv.toPath(), ("# data values\n%% time, provider, density - (cm-3), temperature - (K);\n"
				+ "2003-03-03T06:00:00Z, ProvA, 7.1, 1200;\n2003-03-03T12:00:00Z, ProvA, 7.2, ;\n2003-03-03T09:00:00Z, ProvB, 6.5, 900;\n")
				.getBytes(StandardCharsets.UTF_8));

		PlotData plot = downloadService.getDataForPlot(JOB + 2, "ascii_csv", USER);
		assertEquals(4, plot.getPlotSeries().size());
		PlotSeries density = null;
		for (PlotSeries series : plot.getPlotSeries()) {
			if ("ProvA".equals(series.getDataProvider()) && "density".equals(series.getName())) {
				density = series;
			}
		}
		assertEquals("cm-3", density.getUnit());
		assertEquals(2, density.getValues().size());
		assertEquals(7.2, density.getValues().get(1).getSecond(), 0.0);
		// The ProvB row at 09:00 comes last in the file, yet the plot runs from 06:00 to 12:00:
		// the range comes from the earliest and latest times, not from the first and last rows.
		assertEquals(java.time.Instant.parse("2003-03-03T06:00:00Z").toEpochMilli(), plot.getStartDate().getTime());
		assertEquals(java.time.Instant.parse("2003-03-03T12:00:00Z").toEpochMilli(), plot.getEndDate().getTime());
	}

	@Test
	public void savedIndividualIsReadBack() throws Exception {
		Organization organization = new Organization();
		organization.setIdentifier(identifier("Lab"));
		organization.setName("AcctTest Lab & Co");
		organization.setShortname("ATL");
		// The organisation is saved first so the individual can point at it by id alone; its id
		// follows from namespace, local id and version.
		organization = dataEntryService.saveOrganization(organization, true);
		assertEquals(ValidityStatus.Valid, organization.getValidityStatus());
		String organizationId = "http://resources.espas-fp7.eu/organisation/" + NS + "/Lab/1";

		Individual individual = new Individual();
		individual.setIdentifier(identifier("Jane"));
		individual.setName("Jane Doe");
		individual.setPositionName("Observer");
		// Only the id is set on the employer; the name checked at read-back must come from the
		// saved organisation.
		Organization employer = new Organization();
		employer.setId(organizationId);
		individual.setOrganization(employer);
		ContactInfo contact = new ContactInfo();
		contact.setCity("Athens");
		contact.setEmail("jane@example.org");
		individual.setContactInfos(Collections.singletonList(contact));
		individual = dataEntryService.saveIndividual(individual, true);
		assertEquals(ValidityStatus.Valid, individual.getValidityStatus());
		assertTrue(individual.getTemplate(), individual.getTemplate().contains("<name>Jane Doe</name>"));

		String id = "http://resources.espas-fp7.eu/individual/" + NS + "/Jane/1";
		// Reads back the record by the id built from the identifier, checking fields, the linked
		// organisation and the contact info.
		Individual saved = dataAccessService.getIndividual(id);
		assertEquals("Jane Doe", saved.getName());
		assertEquals("Observer", saved.getPositionName());
		assertEquals("AcctTest Lab & Co", saved.getOrganization().getName());
		assertEquals("Jane", saved.getIdentifier().getLocalId());
		assertEquals("Athens", saved.getContactInfos().get(0).getCity());
		assertEquals("jane@example.org", saved.getContactInfos().get(0).getEmail());
		// a backup file of the record
		assertTrue(new File(System.getProperty("espas.data.dir"), "dataregistration/" + NS + "-Jane-Individual.xml").isFile());

		// the same identifier again is refused
		Individual again = new Individual();
		// Same namespace, local id and version as the saved individual; the refusal is reported on
		// the identifier's validity status.
		again.setIdentifier(identifier("Jane"));
		again.setName("Other");
		assertEquals(ValidityStatus.Invalid, dataEntryService.saveIndividual(again, true).getIdentifier().getValidityStatus());

		// deleted: gone from the database
		saved.setDeleted(true);
		// Saving with the deleted flag set removes the party row under that id.
		dataEntryService.updateIndividual(saved, true);
		assertEquals(0, (int) db.queryForObject("select count(*) from party where id = ?", Integer.class, id));
	}

	@Test
	public void platformWithAnInvalidLocationIsRefused() throws Exception {
		Platform platform = new Platform();
		platform.setIdentifier(identifier("Sat"));
		platform.setName("AcctTest Satellite");
		Location location = new Location();
		// not well-formed: the position is never closed
		location.setLocationGml("<gml:Point xmlns:gml=\"http://www.opengis.net/gml/3.2\" srsName=\"EPSG:4326\"><gml:pos>37.9 23.7</gml:Point>");
		platform.setLocation(location);

		platform = dataEntryService.savePlatform(platform, true);
		assertEquals(ValidityStatus.Invalid, platform.getValidityStatus());
		assertEquals(ValidityStatus.Invalid, platform.getLocation().getValidityStatus());
		// No template is produced and no identifier row is written for the refused platform.
		assertNull(platform.getTemplate());
		assertEquals(0, (int) db.queryForObject("select count(*) from identifier where namespace = ? and localid = 'Sat'", Integer.class, NS));
	}

	@Test
	public void monitorMailsACompletedRequestOnce() throws Exception {
		// The user row and the request name give the monitor a recipient and a name to put in the
		// mail text.
		db.update("insert into espasuser (email, name, activated) values (?, 'AcctTest User', true)", USER);
		db.update("insert into download.downloadjob (jobid, userid, status, creationdate, espasexpirationdate, emailnotified) values (?, ?, 'COMPLETED', now(), now() + interval '1 day', false)", JOB + 3, USER);
		db.update("insert into downloadrequests (userid, requestid, type, name) values (?, ?, 'file', 'accttest monitored files')", USER, JOB + 3);
		DownloadStatusMonitor monitor = context.getBean("downloadStatusMonitor", DownloadStatusMonitor.class);

		// Two runs: the first mails and sets emailnotified, and the second must find the flag set
		// and send nothing more.
		monitor.run();
		monitor.run();

		int mails = 0;
		// Messages to other recipients are not counted; only those whose first recipient is this
		// run's user are checked.
		for (MimeMessage message : greenMail.getReceivedMessages()) {
			if (message.getAllRecipients()[0].toString().equals(USER)) {
				mails++;
				assertEquals("Download file request update", message.getSubject());
				String text = (String) message.getContent();
				assertTrue(text, text.contains("accttest monitored files") && text.contains("COMPLETED"));
			}
		}
		assertEquals(1, mails);
		// The flag that stops a second mail is stored on the download job row itself.
		assertTrue(db.queryForObject("select emailnotified from download.downloadjob where jobid = ?", Boolean.class, JOB + 3));
	}
}
