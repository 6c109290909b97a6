/*
 * Runs the local download manager end to end. start serves provider files from a JDK HttpServer on
 * loopback, points the localdm properties at it and at a temporary store folder, inserts a
 * dataprovider row, then builds the root web context and a DispatcherServlet named dm on top of
 * it. The blackboard tests write the portal's job rows with newJob and post a CREATE job through
 * postAndWait; the /download test calls the dm endpoints through dmRequest. Results are checked in
 * the database, in the zip files in the store and in the HTTP responses, and stop deletes only the
 * rows that belong to this run's provider namespace.
 */
package eu.bratavex.espas.dm.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import eu.bratavex.enabling.tools.blackboard.ActionStatus;
import eu.bratavex.enabling.tools.blackboard.BlackboardClientHandler;
import eu.bratavex.enabling.tools.blackboard.BlackboardJob;
import eu.bratavex.espas.dm.local.impl.DMQuotaMonitor;
import eu.bratavex.espas.dm.local.impl.DMQuotaMonitor.RequestQuotaStatus;
import eu.bratavex.espas.dm.local.service.LocalDownlodManagerServiceImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * The local download manager as the web app joins it (spring/localdm.xml, the framework stand-ins,
 * the DispatcherServlet of /dm/*), on the test database, with the provider's files served from
 * loopback: download jobs posted on the blackboard the way the workflow posts them.
 */
public class LocalDownloadManagerTest {

	/**
	 * nanoTime makes the namespace unique per run, so stop's deletes find only the rows made here.
	 */
	private static final String PROVIDER = "http://ns.test.example/provider/ldm" + System.nanoTime();
	private static final String NAME = "ldmtest";

	private static HttpServer files;
	private static File store;
	private static String providerUrl;
	private static XmlWebApplicationContext root;
	private static DispatcherServlet dm;

	@BeforeClass
	public static void start() throws Exception {
		files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The name is everything after /files/ plus any query, and the body is "content of "
		// followed by that name, so each zip entry shows which URL was fetched. Names that start
		// with "named" get a quoted Content-Disposition file name; names that start with "missing"
		// get 404, still with a body.
		files.createContext("/files/", exchange -> {
			String name = exchange.getRequestURI().getPath().substring("/files/".length())
					+ (exchange.getRequestURI().getQuery() != null ? "?" + exchange.getRequestURI().getQuery() : "");
			byte[] body = ("content of " + name).getBytes(StandardCharsets.UTF_8);
			if (name.startsWith("named")) {
				exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"provided.txt\"");
			}
			// The exact body length is given, so each answer carries a fixed Content-Length.
			exchange.sendResponseHeaders(name.startsWith("missing") ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		files.start();
		// The registered provider URL only has to be unique per run; the request rows point
		// straight at /files/.
		providerUrl = "http://127.0.0.1:" + files.getAddress().getPort() + "/" + NAME + System.nanoTime();
		store = Files.createTempDirectory("localdm").toFile();
		System.setProperty("localdm.store.dir", store.getAbsolutePath());
		System.setProperty("localdm.dataprovider.name", NAME);
		System.setProperty("localdm.dataprovider.url", providerUrl);
		// This becomes the prefix of the download URL: the first test expects it followed by
		// /dm/getBundle?requestId= and the job id.
		System.setProperty("localdm.servlet.path", "http://127.0.0.1/espas");
		System.setProperty("localdm.delay.ms", "0");
		// The provider row is written before the context starts, over a plain JDBC connection on
		// db.url.
		update("insert into public.dataprovider (namespace, name, url) values (?, ?, ?)", PROVIDER, NAME, providerUrl);

		MockServletContext servletContext = new MockServletContext();
		root = new XmlWebApplicationContext();
		root.setServletContext(servletContext);
		root.setConfigLocation("classpath:localdm-test.xml");
		root.refresh();
		// Registering root under the standard attribute lets the DispatcherServlet find it as its
		// parent context during init.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, root);
		MockServletConfig config = new MockServletConfig(servletContext, "dm");
		// The dm servlet builds its own child context from localdm-servlet.xml.
		config.addInitParameter("contextConfigLocation", "classpath:spring/localdm-servlet.xml");
		dm = new DispatcherServlet();
		dm.init(config);
	}

	@AfterClass
	public static void stop() throws Exception {
		// The servlet goes down before the root context it depends on, and the file server after
		// both.
		dm.destroy();
		root.close();
		files.stop(0);
		// Download jobs are found through this provider's providerjob rows, so only this run's
		// jobs are deleted, and this happens before the provider row goes.
		update("delete from download.downloadjob where jobid in (select jobid from download.providerjob where providerid = ?)", PROVIDER);
		update("delete from public.dataprovider where namespace = ?", PROVIDER);
		for (String p : new String[] { "localdm.store.dir", "localdm.dataprovider.name", "localdm.dataprovider.url", "localdm.servlet.path", "localdm.delay.ms" }) {
			System.clearProperty(p);
		}
		// deleteQuietly throws nothing if the folder cannot be removed.
		FileUtils.deleteQuietly(store);
	}

	/** Job 1 and job 2: both files are fetched, zipped and recorded; /dm/getBundle serves the zip. */
	@Test
	public void blackboardJobDownloadsZipsAndServesTheFiles() throws Exception {
		String jobId = newJob("a.txt", "b.txt");

		BlackboardJob job = postAndWait(jobId);

		assertEquals(ActionStatus.DONE, job.getActionStatus());
		// The job's reply parameters carry the final status and the download URL built from
		// localdm.servlet.path.
		assertEquals("COMPLETED", job.getParameters().get("localRequestStatus"));
		String url = "http://127.0.0.1/espas/dm/getBundle?requestId=" + jobId;
		assertEquals(url, job.getParameters().get("localRequestDownloadUrl"));
		// The || concatenation joins status and URL, so one query checks both providerjob columns.
		assertEquals("COMPLETED " + url, query("select status || ' ' || downloadurl from download.providerjob where jobid = ?", jobId));
		// Distinct statuses joined by commas, then the row count: "COMPLETED:2" means both request
		// rows exist and share the one status, while a mixed job would list two statuses.
		assertEquals("COMPLETED:2", query("select string_agg(distinct status, ',') || ':' || count(*) from download.request where jobid = ?", jobId));
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("a.txt", "content of a.txt");
		expected.put("b.txt", "content of b.txt");
		// Archives are written as archives/<NAME>-<jobId>.zip under the store folder.
		try (InputStream zip = new FileInputStream(new File(store, "archives/" + NAME + "-" + jobId + ".zip"))) {
			assertEquals(expected, unzip(zip));
		}

		MockHttpServletResponse response = dmRequest("/getBundle", "requestId", jobId);
		assertEquals(200, response.getStatus());
		// The file name in the served Content-Disposition header is unquoted.
		assertEquals("attachment; filename=" + NAME + "-" + jobId + ".zip", response.getHeader("Content-Disposition"));
		assertEquals(expected, unzip(new ByteArrayInputStream(response.getContentAsByteArray())));
	}

	/** A file the provider does not have fails alone; the job completes with the other file. */
	@Test
	public void fileNotFoundAtTheProviderFails() throws Exception {
		String jobId = newJob("c.txt", "missing.txt");

		// The job still ends DONE although one of its files failed.
		assertEquals(ActionStatus.DONE, postAndWait(jobId).getActionStatus());
		assertEquals("COMPLETED", query("select status from download.request where jobid = ? and filenamesuffix = 'c.txt'", jobId));
		assertEquals("FAILED", query("select status from download.request where jobid = ? and filenamesuffix = 'missing.txt'", jobId));
		try (InputStream zip = new FileInputStream(new File(store, "archives/" + NAME + "-" + jobId + ".zip"))) {
			// The archive holds only c.txt; the 404 file adds no entry.
			assertEquals(1, unzip(zip).size());
		}
	}

	/** The file name the provider sends quoted in Content-Disposition is used without its quotes. */
	@Test
	public void quotedProviderFileNameIsUsedWithoutQuotes() throws Exception {
		String jobId = newJob("named.txt");

		assertEquals(ActionStatus.DONE, postAndWait(jobId).getActionStatus());
		try (InputStream zip = new FileInputStream(new File(store, "archives/" + NAME + "-" + jobId + ".zip"))) {
			// The provider's name provided.txt replaces named.txt, and its quotes are dropped.
			assertEquals(Collections.singleton("provided.txt"), unzip(zip).keySet());
		}
	}

	/** Quotas written in capitals are read; the provider quota can be used to its last byte. */
	@Test
	public void quotasInCapitalsAreKept() {
		// The monitor is built directly, outside the Spring context.
		DMQuotaMonitor monitor = new DMQuotaMonitor();
		monitor.setRequestDownloadQuota("1KB");
		monitor.setProviderDownloadQuota("2KB");

		// Before anything is consumed, request "a" is under its quota.
		assertEquals(RequestQuotaStatus.RequestQuotaUnderflow, monitor.requestFreeSpace("a").getSpaceStatus());
		// 1024 bytes is exactly 1KB, so the call succeeds and fills "a" to its quota.
		assertTrue(monitor.consumedRequestQuota("a", 1024));
		assertEquals(RequestQuotaStatus.RequestQuotaOverflow, monitor.requestFreeSpace("a").getSpaceStatus());
		// "a" and "b" together use 2048 bytes, exactly 2KB of provider quota, and the last call
		// still returns true.
		assertTrue(monitor.consumedRequestQuota("b", 1024));
	}

	/**
	 * Job 2, /dm/download: a request as its JSON says, its URL templates filled with their dates;
	 * /dm/getStatus follows it to COMPLETED and /dm/getBundle serves the zip of both files.
	 */
	@Test
	public void downloadTakesTheJsonRequestAndServesItsStatusAndBundle() throws Exception {
		String jobId = String.valueOf(System.nanoTime());
		String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/files/";
		// descriptors is a JSON array of two entries: d.txt's URL carries the template
		// {exactDate:format="yyyyMMdd"} and the date 2010-01-02T00:00:00Z, while e.txt has
		// neither; each \\\" in the Java string ends up as \" inside the JSON string.
		MockHttpServletResponse response = dmRequest("/download", "timeToLive", "60", "descriptors", "[{\"url\":\"" + url
				+ "d.txt?day={exactDate:format=\\\"yyyyMMdd\\\"}\",\"localfilenameSuffix\":\"d.txt\",\"date\":\"2010-01-02T00:00:00Z\",\"downloadJobId\":\"" + jobId
				+ "\"}, {\"url\":\"" + url + "e.txt\",\"localfilenameSuffix\":\"e.txt\",\"downloadJobId\":\"" + jobId + "\"}]");
		assertEquals(200, response.getStatus());
		// The reply body is the job id as a JSON string.
		assertEquals("\"" + jobId + "\"", response.getContentAsString());

		String status = null;
		// Polls getStatus every 100 ms, up to 300 times, until the body contains a quoted
		// COMPLETED; the assertion after the loop checks that it is the status field.
		for (int i = 0; i < 300 && (status == null || !status.contains("\"COMPLETED\"")); i++) {
			Thread.sleep(100);
			response = dmRequest("/getStatus", "requestId", jobId);
			assertEquals(200, response.getStatus());
			status = response.getContentAsString();
		}
		assertTrue(status, status.contains("\"status\":\"COMPLETED\""));

		response = dmRequest("/getBundle", "requestId", jobId);
		assertEquals(200, response.getStatus());
		Map<String, String> expected = new HashMap<String, String>();
		// A dated file's entry is named by its date, a dash and its suffix, and the filled
		// template gives day=20100102, which the server echoes in the content. e.txt had no date
		// and keeps its bare suffix.
		expected.put("2010-01-02T00:00:00Z-d.txt", "content of d.txt?day=20100102");
		expected.put("e.txt", "content of e.txt");
		assertEquals(expected, unzip(new ByteArrayInputStream(response.getContentAsByteArray())));
	}

	/** A GET of /espas/dm + path, served by the DispatcherServlet of /dm/*. */
	private static MockHttpServletResponse dmRequest(String path, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/espas/dm" + path);
		request.setContextPath("/espas");
		request.setServletPath("/dm");
		request.setPathInfo(path);
		// params are read as name/value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		dm.service(request, response);
		return response;
	}

	/** The rows the portal writes for a download job of one provider (006 DownloadDBUtils). */
	private static String newJob(String... fileNames) throws Exception {
		// Writes one RUNNING downloadjob row, one SUBMITTING providerjob row for PROVIDER, and one
		// SUBMITTING request row per file that points at /files/<name> on the loopback server.
		// Each request id is "ReqK" plus the hashCode of the file name.
		String jobId = String.valueOf(System.nanoTime());
		update("insert into download.downloadjob (jobid, status, creationdate) values (?, 'RUNNING', now())", jobId);
		update("insert into download.providerjob (jobid, providerid, status, lastupdateon) values (?, ?, 'SUBMITTING', now())", jobId, PROVIDER);
		for (String fileName : fileNames) {
			update("insert into download.request (requestid, jobid, providerid, url, filenamesuffix, status) values (?, ?, ?, ?, ?, 'SUBMITTING')",
					"ReqK" + fileName.hashCode(), jobId, PROVIDER, "http://127.0.0.1:" + files.getAddress().getPort() + "/files/" + fileName, fileName);
		}
		return jobId;
	}

	private static BlackboardJob postAndWait(String jobId) throws Exception {
		// The service id is read from the bean's EPR, and the blackboard client comes from the
		// same root context.
		String serviceId = root.getBean(LocalDownlodManagerServiceImpl.class).getServiceEPR().getParameter("serviceId");
		BlackboardClientHandler client = root.getBean(BlackboardClientHandler.class);
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("downloadJob", jobId);
		parameters.put("providerJob", PROVIDER);
		// downloadJob and providerJob name the rows newJob wrote, so the service can find the job
		// id and provider namespace.
		String id = client.postJob(serviceId, "CREATE", parameters);
		// Polls every 100 ms, up to 300 times (about 30 s), then gives up with an AssertionError.
		for (int i = 0; i < 300; i++) {
			BlackboardJob job = client.getJob(serviceId, id);
			if (job.getActionStatus() == ActionStatus.DONE || job.getActionStatus() == ActionStatus.FAILED) {
				return job;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("blackboard job " + id + " did not end");
	}

	private static Map<String, String> unzip(InputStream in) throws Exception {
		Map<String, String> entries = new HashMap<String, String>();
		ZipInputStream zip = new ZipInputStream(in);
		// Each entry is read to its end as UTF-8 text and stored under its name, so a repeated
		// name keeps the last content; the caller closes the stream.
		for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
			entries.put(e.getName(), IOUtils.toString(zip, StandardCharsets.UTF_8));
		}
		return entries;
	}

	private static Connection connect() throws Exception {
		// Each call opens a new connection on the db.url system property, which this class reads
		// but never sets.
		return DriverManager.getConnection(System.getProperty("db.url"), "dnet", "dnet");
	}

	/**
	 * Every value is bound as a string, in order, starting at parameter 1.
	 */
	private static void update(String sql, String... values) throws Exception {
		try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 1, values[i]);
			}
			ps.executeUpdate();
		}
	}

	/**
	 * Returns the first column of the first row, or null when the query finds no row.
	 */
	private static String query(String sql, String value) throws Exception {
		try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setString(1, value);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}
