/*
 * Runs the search page's RPC services against a Spring context built from the search, spatial,
 * SOS, local download and base bean files. Fixture rows are written straight into the test
 * database through a JdbcTemplate. A Jetty server on the same loopback port stands in for outside
 * systems: it serves fixed text for result files, hands /sos/jdbc to the context's sosJdbc
 * handler, and answers catalogue lookups for one model record. start sets system properties,
 * refreshes the context, initialises the four servlets, starts Jetty, then clears and inserts the
 * fixture; stop reverses this. Fixture rows are found again by the srchtest prefix, the test
 * provider namespace or the test user.
 */
package eu.bratavex.espas.gui.server.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import eu.bratavex.espas.gui.server.SearchOptionsServiceImpl;
import eu.bratavex.espas.gui.server.download.DownloadServiceImpl;
import eu.bratavex.espas.gui.server.utils.ObservationUtils;
import eu.bratavex.espas.gui.shared.BrowseCategory;
import eu.bratavex.espas.gui.shared.BrowseResults;
import eu.bratavex.espas.gui.shared.DataDownloadStatus;
import eu.bratavex.espas.gui.shared.DataProviderStatus;
import eu.bratavex.espas.gui.shared.DateRange;
import eu.bratavex.espas.gui.shared.DownloadManagerException;
import eu.bratavex.espas.gui.shared.DownloadRequest;
import eu.bratavex.espas.gui.shared.DownloadStatus;
import eu.bratavex.espas.gui.shared.LocationFormValues;
import eu.bratavex.espas.gui.shared.LocationQueryStatus;
import eu.bratavex.espas.gui.shared.PlotData;
import eu.bratavex.espas.gui.shared.Query;
import eu.bratavex.espas.gui.shared.QueryOptions;
import eu.bratavex.espas.gui.shared.RefineOption;
import eu.bratavex.espas.gui.shared.ResultObservation;
import eu.bratavex.espas.gui.shared.SearchOptions;
import eu.bratavex.espas.gui.shared.SearchResults;
import eu.bratavex.espas.gui.shared.SphericalCoordinatesFormValues;
import eu.bratavex.espas.gui.shared.TimePeriodElementValues;
import eu.bratavex.espas.gui.shared.TimePeriodQueryOption;
import eu.bratavex.espas.gui.shared.Vocabulary;
import eu.bratavex.espas.spatial.shared.SpatialQueryStatus.QueryStatus;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;
import javax.xml.bind.DatatypeConverter;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.HttpRequestHandler;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * The RPC servlets of the search page (search, locationSearch, searchOptions, download) as web.xml
 * starts them, over the Spring files of the parts they use and observations inserted into the test
 * database. A Jetty on a loopback port serves the files of the file downloads, the app's SOS service
 * (jdbc provider) and the catalogue record its data values need.
 */
public class SearchPageTest {

	/**
	 * Every download request, saved search and spatial query of the tests is filed under this
	 * user, and deleteData and stop find them by it.
	 */
	private static final String USER = "srchtest@example.org";
	/**
	 * Namespace of the test data provider; the identifier rows tie each test observation to it.
	 */
	private static final String PROVIDER = "srchtest.provider";
	/**
	 * Process whose capability the catalogue stub describes and whose values insertModelData
	 * stores.
	 */
	private static final String PROCESS = "http://resources.espas-fp7.eu/computation/SrchTest/PlasmaModel/1";
	/**
	 * Observed property set on every test observation and on the model's density capability.
	 */
	private static final String DENSITY = "http://ontology.srchtest.test/observedProperty/Density";
	/**
	 * Spatial reference system name stored with the station's location and extent.
	 */
	private static final String GEO = "http://ontology.espas-fp7.eu/crs/GEOspherical";

	private static XmlWebApplicationContext context;
	private static JdbcTemplate db;
	private static Server server;
	private static String base;
	private static SearchServiceImpl searchService;
	private static LocationSearchServiceImpl locationSearchService;
	private static SearchOptionsServiceImpl searchOptionsService;
	private static DownloadServiceImpl downloadService;

	@BeforeClass
	public static void start() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The free port is used for both Jetty and base, so every URL stored in the fixture points
		// at the stub server.
		base = "http://127.0.0.1:" + port + "/espas";
		// A new temporary directory on each run becomes espas.data.dir.
		File workDir = Files.createTempDirectory("srchtest").toFile();
		System.setProperty("espas.data.dir", workDir.getPath());
		System.setProperty("espas.base.url", base);
		// Like the properties above, these are set before refresh so beans that read them at
		// startup see them; stop clears the same four.
		System.setProperty("spatial.satellite.enabled", "false");
		System.setProperty("localdm.delay.ms", "0");

		MockServletContext servletContext = new MockServletContext();
		context = new XmlWebApplicationContext();
		context.setServletContext(servletContext);
		context.setConfigLocations("classpath:spring/espas-base.xml", "classpath:spring/framework.xml", "classpath:spring/pep.xml",
				"classpath:spring/spatial.xml", "classpath:spring/sosclient.xml", "classpath:spring/sosservice.xml",
				"classpath:spring/localdm.xml", "classpath:spring/search.xml");
		context.refresh();
		// Registered as the root context before the servlets are initialised, which is where
		// Spring's WebApplicationContextUtils finds it.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		// Uses the same data source as the services, so fixture rows and service queries meet in
		// one database.
		db = new JdbcTemplate(context.getBean("espasDataSource", DataSource.class));
		searchService = new SearchServiceImpl();
		searchService.init(new MockServletConfig(servletContext, "search"));
		locationSearchService = new LocationSearchServiceImpl();
		locationSearchService.init(new MockServletConfig(servletContext, "locationSearch"));
		searchOptionsService = new SearchOptionsServiceImpl();
		searchOptionsService.init(new MockServletConfig(servletContext, "searchOptions"));
		downloadService = new DownloadServiceImpl();
		downloadService.init(new MockServletConfig(servletContext, "download"));

		// The probing socket above is already closed, so Jetty can bind this port.
		server = new Server(new InetSocketAddress("127.0.0.1", port));
		ServletContextHandler handler = new ServletContextHandler();
		handler.setContextPath("/espas");
		// Every GET under /files/ returns a line naming the requested path, so file downloads get
		// content without real files.
		handler.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				resp.setContentType("text/plain");
				resp.getWriter().write("contents of " + req.getPathInfo());
			}
		}), "/files/*");
		// service is overridden rather than doGet, so requests of every HTTP method reach the
		// sosJdbc bean. That is where the provider's sosserviceurl leads.
		final HttpRequestHandler sosService = context.getBean("sosJdbc", HttpRequestHandler.class);
		handler.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException, javax.servlet.ServletException {
				sosService.handleRequest(req, resp);
			}
		}), "/sos/jdbc");
		// Returns the model record only when the Id parameter equals PROCESS; any other id gets an
		// error body.
		handler.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				resp.setContentType("application/xml");
				resp.getWriter().write(PROCESS.equals(req.getParameter("Id")) ? record() : "<Error> Resource not found.</Error>");
			}
		}), "/csw");
		server.setHandler(handler);
		server.start();

		// Clearing before inserting removes rows left by an earlier run that never reached stop,
		// so the inserts do not collide with them.
		deleteData();
		insertData();
	}

	@AfterClass
	public static void stop() throws Exception {
		// Each of the user's spatial queries goes through the database's cleanup function before
		// the squery rows themselves are deleted.
		for (String queryId : db.queryForList("select queryid from spatial_query.squery where userid = ?", String.class, USER)) {
			db.queryForList("select spatial_query.cleanupexpiredquery(?)", queryId);
		}
		db.update("delete from spatial_query.squery where userid = ?", USER);
		// Runs before context.close because db uses the context's data source.
		deleteData();
		server.stop();
		context.close();
		for (String property : new String[] {"espas.data.dir", "espas.base.url", "spatial.satellite.enabled", "localdm.delay.ms"}) {
			System.clearProperty(property);
		}
	}

	private static void insertData() {
		// Both the provider's url and its SOS service URL point at the stub server.
		db.update("insert into dataprovider (namespace, name, shortname, url, sosserviceurl) values (?, 'SrchTest provider', 'SRCHTEST', ?, ?)",
				PROVIDER, base, base + "/sos/jdbc");
		resource("srchtest-instrument", "SrchTest Instrument");
		resource("srchtest-platform-a", "SrchTest Platform A");
		resource("srchtest-platform-b", "SrchTest Platform B");
		resource("srchtest-collection", "SrchTest Collection");
		// three files of one instrument, two of them from platform A
		for (int i = 1; i <= 3; i++) {
			observation("srchtest-obs-" + i, "2001-03-01T00:00:00Z", "2001-03-01T01:00:00Z", false);
			facet("instrument", "srchtest-obs-" + i, "srchtest-instrument");
			// With i < 3, obs-1 and obs-2 go to platform A and obs-3 to platform B. This gives the
			// counts of 3 and 2 that refineNarrowsTheMetadataSearch checks.
			facet("platform", "srchtest-obs-" + i, i < 3 ? "srchtest-platform-a" : "srchtest-platform-b");
		}
		// a ground station at Athens
		observation("srchtest-station", "2001-04-01T00:00:00Z", "2001-04-01T12:00:00Z", false);
		// The point's first two coordinates lie within the ranges that
		// locationSearchFindsTheStation submits, so the spatial query finds the station.
		db.update("insert into views.location (id, location, srsname) values ('srchtest-athens', ST_GeomFromGML(?), ?)",
				"<gml:Point xmlns:gml=\"http://www.opengis.net/gml/3.2\" srsName=\"EPSG:4326\"><gml:pos srsDimension=\"3\">37.9 23.7 6371</gml:pos></gml:Point>", GEO);
		db.update("insert into views.observation_location (observation, location) values ('srchtest-station', 'srchtest-athens')");
		// The extent's geometry is copied from the Athens location by a subquery, so both tables
		// hold the same point.
		db.update("insert into public.geovertextent (id, geometryextent, srsname) values ('srchtest-station-extent', (select location from views.location where id = 'srchtest-athens'), ?)", GEO);
		db.update("insert into public.observation_extent (observation, geovertextent) values ('srchtest-station', 'srchtest-station-extent')");
	}

	/** Data values of a model served by the app's SOS service (jdbc provider). */
	private static void insertModelData() {
		// Unlike the file observations, this one is marked extracted. The extra row in the
		// observation table ties it to PROCESS over the same time span.
		observation("srchtest-values", "2003-03-01T00:00:00Z", "2003-03-31T00:00:00Z", true);
		db.update("insert into observation (id, \"procedure\", startphenomenontime, endphenomenontime) values ('srchtest-values', ?, ?, ?)",
				PROCESS, time("2003-03-01T00:00:00Z"), time("2003-03-31T00:00:00Z"));
		// The capability id is PROCESS plus #density. deleteData removes it by the PROCESS# prefix
		// and removes the link by PROCESS.
		db.update("insert into process_processcapability (process, capability) values (?, ?)", PROCESS, PROCESS + "#density");
		db.update("insert into processcapability (id, observedproperty) values (?, ?)", PROCESS + "#density", DENSITY);
		// Two density values are stored within the day the data test requests, the later time
		// first. Both fall inside that day, which gives the two plot values
		// dataValueRequestCompletes expects.
		db.update("insert into sos_provider.measurement (time, density) values (?, 7.2), (?, 7.1)",
				Timestamp.valueOf("2003-03-03 12:00:00"), Timestamp.valueOf("2003-03-03 06:00:00"));
	}

	private static void deleteData() {
		// Rows that point at others are deleted first: request detail tables before sos_request,
		// link tables before the rows they join, and identifiers before the provider. Each
		// statement does nothing when nothing matches, so it also runs on a clean database.
		db.update("delete from downloadrequests where userid = ?", USER);
		db.update("delete from searchoptions where userid = ?", USER);
		db.update("delete from download.downloadjob where userid = ?", USER);
		for (String table : Arrays.asList("sos_obsrequest", "sos_providerrequest", "sos_transformation")) {
			db.update("delete from sos_requests." + table + " where requestid in (select requestid from sos_requests.sos_request where userid = ?)", USER);
		}
		db.update("delete from sos_requests.sos_request where userid = ?", USER);
		// Measurements have no test prefix to match on, so they are found by the time window they
		// are inserted in.
		db.update("delete from sos_provider.measurement where time between '2003-03-03' and '2003-03-04'");
		db.update("delete from processcapability where id like ?", PROCESS + "#%");
		db.update("delete from process_processcapability where process = ?", PROCESS);
		// This is the observation table that insertModelData fills, which is separate from
		// views.observation.
		db.update("delete from observation where id like 'srchtest-%'");
		db.update("delete from public.observation_extent where observation like 'srchtest-%'");
		db.update("delete from public.geovertextent where id like 'srchtest-%'");
		db.update("delete from views.observation_location where observation like 'srchtest-%'");
		db.update("delete from views.location where id like 'srchtest-%'");
		for (String facet : Arrays.asList("instrument", "platform", "observationcollection")) {
			db.update("delete from views.observation_" + facet + " where observation like 'srchtest-%'");
		}
		db.update("delete from views.resource where id like 'srchtest-%'");
		db.update("delete from views.observation where id like 'srchtest-%'");
		db.update("delete from identifier where provider = ?", PROVIDER);
		db.update("delete from dataprovider where namespace = ?", PROVIDER);
	}

	private static void resource(String id, String name) {
		// The name is stored as both name and shortname.
		db.update("insert into views.resource (id, name, shortname) values (?, ?, ?)", id, name, name);
	}

	private static void facet(String facet, String observation, String value) {
		// The facet name is spliced into both the table and the column name, so it must be one of
		// the fixed names used in this class. The values go through placeholders.
		db.update("insert into views.observation_" + facet + " (observation, " + facet + ") values (?, ?)", observation, value);
	}

	/**
	 * An observation of the collection, of the test provider, with one result file at the test
	 * server.
	 */
	private static void observation(String id, String start, String end, boolean extracted) {
		// results is a one-element text array whose entry joins four values with ||: id-file, the
		// file URL on the stub server, the file name and text/plain. For srchtest-obs-1 the URL is
		// base + /files/srchtest-obs-1.txt, which refineNarrowsTheMetadataSearch checks.
		db.update("insert into views.observation (id, startdate, enddate, results, extracted, observedproperty) values (?, ?, ?, ?::text[], ?, ?)",
				id, time(start), time(end), "{\"" + id + "-file||" + base + "/files/" + id + ".txt||" + id + ".txt||text/plain\"}", extracted, DENSITY);
		db.update("insert into identifier (espasid, provider, type) values (?, ?, 'observation')", id, PROVIDER);
		facet("observationcollection", id, "srchtest-collection");
	}

	private static Timestamp time(String iso) {
		// Parses an ISO 8601 instant, including its Z zone, into a Timestamp with the same epoch
		// milliseconds.
		return new Timestamp(DatatypeConverter.parseDateTime(iso).getTimeInMillis());
	}

	/** The catalogue record of the model: its density capability. */
	private static String record() {
		// PROCESS and DENSITY are spliced in so the record matches the process and property of the
		// model rows.
		return "<csw:Record xmlns:csw=\"http://www.opengis.net/cat/csw/2.0.2\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:espas=\"http://schemas.espas-fp7.eu\""
				+ " xmlns:xlink=\"http://www.w3.org/1999/xlink\"><dc:identifier>" + PROCESS + "</dc:identifier><espas:ESPAS_Computation>"
				+ "<espas:capability><espas:ESPAS_ProcessCapability><espas:name>density</espas:name>"
				+ "<espas:observedProperty xlink:href=\"" + DENSITY + "\"/><espas:units xlink:href=\"cm-3\"/><espas:fillValue>-1.0E31</espas:fillValue>"
				+ "</espas:ESPAS_ProcessCapability></espas:capability></espas:ESPAS_Computation></csw:Record>";
	}

	private static Vocabulary vocabulary(String id) {
		Vocabulary vocabulary = new Vocabulary();
		vocabulary.setId(id);
		return vocabulary;
	}

	/** The query of the search form: the test instrument in March 2001. */
	private static Query instrumentQuery() {
		QueryOptions queryOptions = new QueryOptions();
		queryOptions.setInstruments(Collections.singletonList(vocabulary("srchtest-instrument")));
		TimePeriodQueryOption period = new TimePeriodQueryOption();
		period.setStartDate("2001-03-01 00:00:00");
		period.setEndDate("2001-03-31 00:00:00");
		// Seconds 0 to 86400 span a whole day.
		period.setFromSeconds("0");
		period.setToSeconds("86400");
		queryOptions.setTimePeriods(Collections.singletonList(period));
		return new Query(queryOptions);
	}

	private static RefineOption option(BrowseResults browseResults, String category, String id) {
		// Matches on the category's display name and the option id. Throwing AssertionError fails
		// the test just as an assert would.
		for (BrowseCategory browseCategory : browseResults.getBrowseCategories()) {
			for (RefineOption option : browseCategory.getAvailableOptions()) {
				if (category.equals(option.getCategoryName()) && id.equals(option.getOptionId())) {
					return option;
				}
			}
		}
		throw new AssertionError("no refine option " + category + " " + id);
	}

	private static Set<String> ids(SearchResults searchResults) {
		// A set, so the order of results on the page does not affect the comparisons.
		Set<String> ids = new HashSet<String>();
		for (ResultObservation observation : searchResults.getResults()) {
			ids.add(observation.getId());
		}
		return ids;
	}

	@Test
	public void refineNarrowsTheMetadataSearch() {
		Query query = instrumentQuery();
		// With no refines and no date range, all three instrument observations match.
		BrowseResults all = searchService.getBrowseResults(query, new ArrayList<RefineOption>(), null);
		assertEquals(3, all.getNoOfObservations());
		RefineOption platformA = option(all, "Platform", "srchtest-platform-a");
		assertEquals(2, platformA.getOptionCount());

		// Kept mutable because the collection option is appended below.
		List<RefineOption> refines = new ArrayList<RefineOption>(Collections.singletonList(platformA));
		BrowseResults refined = searchService.getBrowseResults(query, refines, null);
		assertEquals(2, refined.getNoOfObservations());

		// the results page of the collection: the collection's option comes last
		refines.add(option(refined, "Observation Collection", "srchtest-collection"));
		SearchResults page = searchService.getSearchResults(query, refines, null, 1);
		assertEquals(new HashSet<String>(Arrays.asList("srchtest-obs-1", "srchtest-obs-2")), ids(page));
		// Both results fit on one page.
		assertEquals(1, page.getTotalPages());
		// The segment URL comes from the results string that observation stored.
		assertEquals(base + "/files/srchtest-obs-1.txt", page.getResults().get(0).getSegments().get(0).getSegmentURL());
	}

	@Test
	public void locationSearchFindsTheStation() throws Exception {
		QueryOptions queryOptions = new QueryOptions();
		queryOptions.setLocationFormValues(new LocationFormValues("GEO", false, null,
				new SphericalCoordinatesFormValues(true, "35", "20", "40", "25", "", "", "", "", "")));
		queryOptions.setLocationTimePeriod(period("2001-04-01T00:00:00Z", "2001-04-02T00:00:00Z"));
		LocationQueryStatus status = locationSearchService.submitLocationQuery(new Query(queryOptions), USER);
		Query query = status.getQuery();
		assertNotNull(query.getQueryId());
		String resultsId = status.getResultsId();
		// Polls every 200 ms for up to 600 rounds, about two minutes, until the spatial query
		// leaves the submitted, pending and running states.
		for (int i = 0; i < 600 && !ended(status.getSpatialQueryStatus().getStatus()); i++) {
			Thread.sleep(200);
			status = locationSearchService.getLocationQueryStatus(query, USER);
		}
		assertEquals(QueryStatus.COMPLETED, status.getSpatialQueryStatus().getStatus());

		// Results are read with the query returned in the status, which carries the query id.
		BrowseResults browseResults = locationSearchService.getBrowseResults(query, new ArrayList<RefineOption>(), null);
		RefineOption collection = option(browseResults, "Observation Collection", "srchtest-collection");
		assertEquals(1, collection.getOptionCount());
		SearchResults page = locationSearchService.getSearchResults(query, Collections.singletonList(collection), null, 1);
		assertEquals(Collections.singleton("srchtest-station"), ids(page));

		// the submission is the user's saved location search, which My Account lists and reopens
		SearchOptions saved = searchOptionsService.getSearchOptionsById(resultsId);
		assertEquals("locationResults", saved.getType());
		assertTrue(saved.isInitialLocationSubmit());
		assertEquals(query.getQueryId(), saved.getBrowseResults().getQuery().getQueryId());
	}

	@Test
	public void sharedResultsReopen() {
		Query query = instrumentQuery();
		BrowseResults browseResults = searchService.getBrowseResults(query, new ArrayList<RefineOption>(), null);
		SearchOptions searchOptions = new SearchOptions();
		searchOptions.setUserId(USER);
		searchOptions.setDate(new Date());
		searchOptions.setType("results");
		searchOptions.setBrowseResults(browseResults);
		// Saves the results view with a one-day date range selected.
		searchOptions.setSelectedDateRange(new DateRange(time("2001-03-01T00:00:00Z"), time("2001-03-02T00:00:00Z")));
		String id = searchOptionsService.saveSearchOptions(searchOptions);

		// search.html#results.<id>
		SearchOptions reopened = searchOptionsService.getSearchOptionsById(id);
		assertEquals("results", reopened.getType());
		assertEquals(time("2001-03-01T00:00:00Z"), reopened.getSelectedDateRange().getMinDate());
		// Re-running the saved query and refines with the saved range still finds all three,
		// because the observations lie inside that day.
		BrowseResults again = searchService.getBrowseResults(reopened.getBrowseResults().getQuery(), reopened.getBrowseResults().getRefineOptions(),
				reopened.getSelectedDateRange());
		assertEquals(3, again.getNoOfObservations());
	}

	@Test
	public void fileDownloadRequestCompletes() throws Exception {
		Query query = instrumentQuery();
		BrowseResults browseResults = searchService.getBrowseResults(query, new ArrayList<RefineOption>(), null);
		List<RefineOption> refines = Collections.singletonList(option(browseResults, "Platform", "srchtest-platform-a"));
		// no licences to agree to
		assertTrue(downloadService.getLicences(query, refines, null, false).isEmpty());
		downloadService.download(USER, "srchtest files", query, refines, null, new ArrayList<TimePeriodElementValues>(), new ArrayList<Vocabulary>(), browseResults);

		// get(0) assumes this is the user's only file request; deleteData cleared any older ones
		// at start.
		DownloadRequest request = downloadService.getRequestsByUserAndType(USER, "file").get(0);
		assertEquals("srchtest files", request.getRequestName());
		DownloadStatus status = null;
		// Polls every 200 ms for up to 600 rounds until the request completes or fails.
		for (int i = 0; i < 600; i++) {
			status = downloadService.getRequestStatus(request.getRequestId(), USER);
			if (status.getStatus() == DownloadStatus.Status.COMPLETED || status.getStatus() == DownloadStatus.Status.FAILED) {
				break;
			}
			Thread.sleep(200);
		}
		assertEquals(status.getMessage(), DownloadStatus.Status.COMPLETED, status.getStatus());
		// The bundle URL is built from base, the request id and the user.
		assertEquals(base + "/myAccount/downloadBundle?dJobId=" + request.getRequestId() + "&user=" + USER, status.getDownloadURL());

		// the same files again: the completed request is found by its digest
		try {
			downloadService.download(USER, "srchtest files again", query, refines, null, new ArrayList<TimePeriodElementValues>(), new ArrayList<Vocabulary>(), browseResults);
			fail("a completed request was submitted again");
		} catch (DownloadManagerException e) {
			assertEquals(DownloadManagerException.ErrorCode.REQUEST_ALREADY_EXISTS, e.getErrorCode());
		}
	}

	/** A query comes back from the browser with SQL text; the server runs the SQL of its options. */
	@Test
	public void downloadFollowsTheQueryOptionsNotTheQueryText() throws Exception {
		Query query = instrumentQuery();
		query.setQuery("select * from views.observation as obs where false");
		// providers are listed once they have a status
		db.update("insert into dataprovider_status (dataprovider, status, date) values (?, true, ?)", PROVIDER, time("2001-03-01T00:00:00Z"));
		// PROVIDER is reached through the identifier rows of the instrument's observations, even
		// though the query text selects nothing.
		List<DataProviderStatus> providers = downloadService.getInvolvedDataProvidersStatus(query, new ArrayList<RefineOption>(), null);
		assertEquals(1, providers.size());
		assertEquals(PROVIDER, providers.get(0).getNamespace());
	}

	@Test
	public void dataValueRequestCompletes() throws Exception {
		// The model rows are inserted here rather than in start. Only srchtest-values covers the
		// requested day, because the file observations fall outside it.
		insertModelData();
		QueryOptions queryOptions = new QueryOptions();
		queryOptions.setObservedProperties(Collections.singletonList(vocabulary(DENSITY)));
		TimePeriodQueryOption period = new TimePeriodQueryOption();
		period.setStartDate("2003-03-03 00:00:00");
		period.setEndDate("2003-03-04 00:00:00");
		period.setFromSeconds("0");
		period.setToSeconds("86400");
		queryOptions.setTimePeriods(Collections.singletonList(period));
		Query query = new Query(queryOptions);
		BrowseResults browseResults = searchService.getBrowseResults(query, new ArrayList<RefineOption>(), null);
		assertEquals(1, browseResults.getNoOfObservations());
		downloadService.downloadData(USER, query, new ArrayList<RefineOption>(), null, "srchtest values", Collections.singletonList(vocabulary(DENSITY)),
				Collections.singletonList(period("2003-03-03T00:00:00Z", "2003-03-04T00:00:00Z")), new ArrayList<Vocabulary>(), browseResults);

		// listed once the SOS client's worker has stored the request (it runs in the background)
		List<DownloadRequest> requests = downloadService.getRequestsByUserAndType(USER, "data");
		// Up to 100 checks, 100 ms apart, which is about ten seconds.
		for (int i = 0; i < 100 && requests.isEmpty(); i++) {
			Thread.sleep(100);
			requests = downloadService.getRequestsByUserAndType(USER, "data");
		}
		DownloadRequest request = requests.get(0);
		DataDownloadStatus status = null;
		for (int i = 0; i < 600; i++) {
			status = downloadService.getDataRequestStatus(request.getRequestId(), USER);
			// Stops on failure, or once both the request and its ascii_csv transformation have
			// completed, so the plot below can read the CSV.
			if (status.getStatus() == DataDownloadStatus.RequestStatus.FAILED || (status.getStatus() == DataDownloadStatus.RequestStatus.COMPLETED
					&& status.getTransformationStatusMap().get("ascii_csv") == DataDownloadStatus.RequestStatus.COMPLETED)) {
				break;
			}
			Thread.sleep(200);
		}
		assertEquals(status.getDescription(), DataDownloadStatus.RequestStatus.COMPLETED, status.getStatus());
		// the values for the plot of My Account
		PlotData plot = downloadService.getDataForPlot(request.getRequestId(), "ascii_csv", USER);
		// One series for density, holding the two inserted measurements.
		assertEquals(1, plot.getPlotSeries().size());
		assertEquals(2, plot.getPlotSeries().get(0).getValues().size());
	}

	/** A 15-minute observation from 00:00 and a period from 00:05: the files of 00:15 and 00:30. */
	@Test
	public void measurementDatesKeepTheObservationGrid() {
		ResultObservation observation = new ResultObservation();
		observation.setFromDate(time("2001-03-01T00:00:00Z"));
		observation.setToDate(time("2001-03-01T01:00:00Z"));
		// 900 seconds is a 15-minute step.
		observation.setTemporalResolution(900);
		// The grid runs from the observation start: 00:00 falls before the period and 00:45 after
		// it. The result therefore shows the dates follow the observation's grid, not the period's
		// 00:05 start.
		Set<Date> dates = ObservationUtils.getMeasurementDates(observation, period("2001-03-01T00:05:00Z", "2001-03-01T00:40:00Z"));
		assertEquals(new HashSet<Date>(Arrays.asList(new Date(time("2001-03-01T00:15:00Z").getTime()),
				new Date(time("2001-03-01T00:30:00Z").getTime()))), dates);
	}

	private static boolean ended(QueryStatus status) {
		// Any other status, whether completed or a failure, ends the polling; the assert after the
		// loop tells them apart.
		return status != QueryStatus.SUBMITTED && status != QueryStatus.PENDING && status != QueryStatus.RUNNING;
	}

	private static TimePeriodElementValues period(String from, String to) {
		TimePeriodElementValues period = new TimePeriodElementValues();
		period.setFromDate(time(from));
		period.setToDate(time(to));
		// The seconds always span the full day, 0 to 86400, whatever dates are passed.
		period.setFromSecs(0);
		period.setToSecs(86400);
		return period;
	}
}
