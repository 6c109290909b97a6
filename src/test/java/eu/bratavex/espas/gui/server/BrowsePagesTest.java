/*
 * Starts a GreenMail SMTP server on a free loopback port and points mail.smtp.host and
 * mail.smtp.port at it. It then builds the root web context from three Spring files over a mock
 * servlet context and initialises six RPC servlets against that context. Each test inserts rows
 * through sql, calls one or more services and checks the objects they return, keeping only results
 * marked with T. Every inserted value contains T, the run-unique marker, so deleteRows can remove
 * these rows after each test without touching others. topic, question and id read back keys the
 * database generated, looked up by the name or text just inserted.
 */
package eu.bratavex.espas.gui.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import eu.bratavex.espas.gui.server.dataaccess.DataAccessServiceImpl;
import eu.bratavex.espas.gui.server.dataaccess.statistics.StatisticsServiceImpl;
import eu.bratavex.espas.gui.server.formdatasource.FormDataSourceServiceImpl;
import eu.bratavex.espas.gui.server.user.DataProviderAccessServiceImpl;
import eu.bratavex.espas.gui.shared.ActiveTopicQuestions;
import eu.bratavex.espas.gui.shared.ContactUsInfo;
import eu.bratavex.espas.gui.shared.DataProvider;
import eu.bratavex.espas.gui.shared.DataProviderPolicies;
import eu.bratavex.espas.gui.shared.DataProviderStatus;
import eu.bratavex.espas.gui.shared.FormRow;
import eu.bratavex.espas.gui.shared.Individual;
import eu.bratavex.espas.gui.shared.ObservedProperty;
import eu.bratavex.espas.gui.shared.Platform;
import eu.bratavex.espas.gui.shared.Project;
import eu.bratavex.espas.gui.shared.Question;
import eu.bratavex.espas.gui.shared.Statistics;
import eu.bratavex.espas.gui.shared.Tuple;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;
import javax.sql.DataSource;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * The browse, data policies and support pages through their RPC servlets as web.xml starts them,
 * over spring/portal.xml and spring/browse.xml, the test database (rows inserted here) and a GreenMail
 * SMTP server on a free loopback port.
 */
public class BrowsePagesTest {

	/**
	 * nanoTime makes the marker unique per run, so rows from other runs never match it.
	 */
	private static final String T = "brwtest" + System.nanoTime();
	/**
	 * Provider namespaces are NS + T, with a suffix when a test needs more than one.
	 */
	private static final String NS = "http://ns.registry.example/provider/";

	private static GreenMail greenMail;
	private static XmlWebApplicationContext context;
	private static DataSource dataSource;
	private static DataAccessServiceImpl dataAccess;
	private static FormDataSourceServiceImpl formDataSource;
	private static DataProviderAccessServiceImpl dataProviderAccess;
	private static FAQServiceImpl faqService;
	private static ContactUsServiceImpl contactUsService;
	private static StatisticsServiceImpl statistics;

	@BeforeClass
	public static void start() throws Exception {
		int port;
		// Port 0 gets a free port from the system; it is released at once for GreenMail to bind.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		// Set before the context is built, so its beans are created with the GreenMail address.
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(port));

		MockServletContext servletContext = new MockServletContext();
		context = new XmlWebApplicationContext();
		context.setServletContext(servletContext);
		context.setConfigLocations("classpath:spring/espas-base.xml", "classpath:spring/portal.xml",
				"classpath:spring/browse.xml");
		context.refresh();
		// Registering the context under the standard attribute lets each servlet's init find it
		// through the servlet context.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		dataSource = context.getBean("espasDataSource", DataSource.class);
		dataAccess = new DataAccessServiceImpl();
		// Each servlet is created and initialised with a config carrying its name, over the shared
		// servlet context.
		dataAccess.init(new MockServletConfig(servletContext, "dataAccess"));
		formDataSource = new FormDataSourceServiceImpl();
		formDataSource.init(new MockServletConfig(servletContext, "formDataSource"));
		dataProviderAccess = new DataProviderAccessServiceImpl();
		dataProviderAccess.init(new MockServletConfig(servletContext, "dataProviderAccess"));
		faqService = new FAQServiceImpl();
		faqService.init(new MockServletConfig(servletContext, "faqService"));
		contactUsService = new ContactUsServiceImpl();
		contactUsService.init(new MockServletConfig(servletContext, "contactUsService"));
		statistics = new StatisticsServiceImpl();
		statistics.init(new MockServletConfig(servletContext, "statistics"));
	}

	@AfterClass
	public static void stop() {
		// The context is closed before GreenMail stops, then the mail properties are cleared.
		context.close();
		greenMail.stop();
		System.clearProperty("mail.smtp.host");
		System.clearProperty("mail.smtp.port");
	}

	/** Every row this test inserts carries T in the first column. */
	@After
	public void deleteRows() throws Exception {
		// Each table gets its own connection and statement. row_to_json turns the whole row into
		// text, so one LIKE on %T% matches T in any column.
		for (String table : new String[] { "dataprovider", "identifier", "party", "individual", "organization",
				"contactinfo", "party_contactinfo", "platform", "platformtype", "location", "platform_citation",
				"citation", "platform_responsibleparty", "responsibleparty", "relatedpartyrole", "observedproperty",
				"phenomenon", "observedproperty_phenomenon", "unit", "licence", "views.observation_licence", "topic",
				"views.statistics", "views.mapstatistics", "project", "keyword", "project_keyword" }) {
			try (Connection con = dataSource.getConnection();
					PreparedStatement stmt = con.prepareStatement(
							"delete from " + table + " t where (row_to_json(t)::text) like ?")) {
				stmt.setString(1, "%" + T + "%");
				stmt.executeUpdate();
			}
		}
	}

	@Test
	public void metadataTreeAndEntitiesOfTwoTypes() throws Exception {
		// The ids are split on "/": for the platform the parts are http:, an empty part, the host,
		// platform, T, sat1 and 1, so index 5 (sat1) is stored as localid and returned by
		// getIdentifier().getLocalId().
		String org = "http://resources.example/organisation/" + T + "/uni/1";
		String person = "http://resources.example/individual/" + T + "/jdoe/1";
		String platform = "http://resources.example/platform/" + T + "/sat1/1";
		sql("insert into dataprovider (namespace, name) values (?, ?)", NS + T, "Provider " + T);
		sql("insert into party (id, name) values (?, ?), (?, ?)", org, "University " + T, person, "Jane Doe " + T);
		sql("insert into organization (party, description, shortname) values (?, ?, ?)", org, "A university", "UNI");
		sql("insert into individual (party, position, organization) values (?, ?, ?)", person, "Researcher", org);
		sql("insert into contactinfo (id, email, city) values (?, ?, ?)", T + "c", "jdoe@example.org", "Athens");
		sql("insert into party_contactinfo (party, contactinfo) values (?, ?)", person, T + "c");
		sql("insert into platformtype (id, title) values (?, ?)", T + "pt", "Satellite");
		sql("insert into location (id, code) values (?, ?)", T + "loc", "LEO");
		sql("insert into platform (id, name, shortname, description, url, type, location) values (?, ?, ?, ?, ?, ?, ?)",
				platform, "Satellite " + T, "SAT1", "A satellite", "http://sat.example", T + "pt", T + "loc");
		sql("insert into citation (id, title, edition) values (?, ?, ?)", T + "cit", "Satellite handbook", "2nd");
		sql("insert into platform_citation (platform, documentation) values (?, ?)", platform, T + "cit");
		sql("insert into relatedpartyrole (id, title) values (?, ?)", T + "role", "Operator");
		sql("insert into responsibleparty (id, party, partyfunction) values (?, ?, ?)", T + "rp", org, T + "role");
		sql("insert into platform_responsibleparty (platform, responsibleparty) values (?, ?)", platform, T + "rp");
		// Each identifier row ties its entity to provider NS + T and gives its type, with a
		// creation date at the epoch.
		for (String[] id : new String[][] { { org, "organisation" }, { person, "individual" }, { platform, "platform" } }) {
			sql("insert into identifier (espasid, localid, namespace, version, creationdate, provider, type) values (?, ?, ?, ?, ?, ?, ?)",
					id[0], id[0].split("/")[5], T, "1", new Timestamp(0), NS + T, id[1]);
		}

		// Type header rows have parent "-1", entity rows sit under their type name, and the
		// provider sits under "dataProvider".
		List<FormRow> tree = formDataSource.getAllEntries();
		assertRow(tree, "platform", "-1", true);
		assertRow(tree, platform, "platform", false);
		assertRow(tree, person, "individual", false);
		assertRow(tree, NS + T, "dataProvider", false);

		// The platform comes back with its type, location, identifier, citation and responsible
		// party resolved from the rows above.
		Platform p = dataAccess.getPlatform(platform);
		assertEquals("Satellite " + T, p.getName());
		assertEquals("SAT1", p.getShortName());
		assertEquals("Satellite", p.getPlatformType().getName());
		assertEquals("LEO", p.getLocation().getLocationName());
		assertEquals("sat1", p.getIdentifier().getLocalId());
		assertEquals("Satellite handbook", p.getCitations().get(0).getTitle());
		assertEquals("University " + T, p.getRelatedParties().get(0).getParty().getName());
		assertEquals("Operator", p.getRelatedParties().get(0).getRole().getName());

		Individual i = dataAccess.getIndividual(person);
		assertEquals("Jane Doe " + T, i.getName());
		assertEquals("Researcher", i.getPositionName());
		assertEquals("University " + T, i.getOrganization().getName());
		assertEquals("jdoe@example.org", i.getContactInfos().get(0).getEmail());

		DataProvider provider = dataProviderAccess.getDataProviderByNamespace(NS + T);
		assertEquals("Provider " + T, provider.getName());
	}

	/** A keyword as the registration import stores it: type = the list value alone. */
	@Test
	public void projectWithAKeywordOpens() throws Exception {
		String project = "http://resources.example/project/" + T + "/prj/1";
		sql("insert into project (id, name) values (?, ?)", project, "Project " + T);
		sql("insert into identifier (espasid, localid, namespace, version) values (?, ?, ?, ?)", project, "prj", T, "1");
		// The keyword reaches the project only through the project_keyword link row inserted next.
		sql("insert into keyword (id, keyword, type, thesaurus) values (?, ?, ?, ?)", project + "/keyword/1", "ionosphere", "region", "place");
		sql("insert into project_keyword (project, keyword) values (?, ?)", project, project + "/keyword/1");

		Project p = dataAccess.getProject(project);
		assertEquals("Project " + T, p.getName());
		// The first keyword set holds the single keyword ionosphere.
		assertEquals(Arrays.asList("ionosphere"), p.getKeywordSets().get(0).getKeywords());
	}

	@Test
	public void ontologyTreeAndObservedProperty() throws Exception {
		sql("insert into phenomenon (id, title, shortlabel) values (?, ?, ?)", T + "ph", "Electron " + T, "e");
		sql("insert into observedproperty (id, title, definition) values (?, ?, ?)", T + "op", "Density " + T, "Electron density");
		// op2 names op as its parent, so its tree row must sit under T + "op" rather than under
		// the type.
		sql("insert into observedproperty (id, title, parent) values (?, ?, ?)", T + "op2", "Peak density " + T, T + "op");
		sql("insert into observedproperty_phenomenon (observedproperty, phenomenon) values (?, ?)", T + "op", T + "ph");

		List<FormRow> tree = formDataSource.getAllOntologyEntries();
		assertRow(tree, "observedProperty", "-1", true);
		assertRow(tree, T + "op", "observedProperty", false);
		assertRow(tree, T + "op2", T + "op", false);
		assertRow(tree, T + "ph", "phenomenon", false);

		// The phenomenon reaches the property through the link table.
		ObservedProperty property = dataAccess.getObservedPropertyById(T + "op");
		assertEquals("Electron density", property.getObservedProperty().getDefinition());
		assertEquals("Electron " + T, property.getPhenomenons().get(0).getName());
		assertEquals("e", dataAccess.getPhenomenonById(T + "ph").getShortname());
	}

	@Test
	public void supportingVocabulariesTreeAndDetail() throws Exception {
		sql("insert into unit (id, title, shortlabel, definition) values (?, ?, ?, ?)", T + "u", "Kelvin " + T, "K", "Temperature");

		List<FormRow> tree = formDataSource.getAllSupportingVocabulariesEntries();
		assertRow(tree, "unit", "-1", true);
		assertRow(tree, T + "u", "unit", false);
		Vocabulary unit = dataAccess.getUnitById(T + "u");
		assertEquals("Kelvin " + T, unit.getName());
		assertEquals("Temperature", unit.getDefinition());
	}

	@Test
	public void licencesPerDataProvider() throws Exception {
		// Provider a has observations o1 and o2, provider b has o3. L1 comes from o1 and o2, L2
		// from o2 and o3, so a must list Academic and Open once each, and b only Academic.
		sql("insert into dataprovider (namespace, name) values (?, ?), (?, ?)", NS + T + "a", "A " + T, NS + T + "b", "B " + T);
		sql("insert into licence (id, title, definition) values (?, ?, ?), (?, ?, ?)", T + "L1", "Open", "Free use",
				T + "L2", "Academic", "Research only");
		sql("insert into identifier (espasid, provider, type) values (?, ?, 'observation'), (?, ?, 'observation'), (?, ?, 'observation')",
				T + "o1", NS + T + "a", T + "o2", NS + T + "a", T + "o3", NS + T + "b");
		sql("insert into views.observation_licence (observation, licence) values (?, ?), (?, ?), (?, ?), (?, ?)",
				T + "o1", T + "L1", T + "o2", T + "L1", T + "o2", T + "L2", T + "o3", T + "L2");

		Map<String, List<String>> licences = new HashMap<String, List<String>>();
		for (DataProviderPolicies policies : dataAccess.getDataProviderPolicies()) {
			List<String> titles = new ArrayList<String>();
			for (Vocabulary licence : policies.getLicences()) {
				titles.add(licence.getName());
			}
			// The titles are sorted because the service's order is not asserted.
			java.util.Collections.sort(titles);
			licences.put(policies.getDataProvider().getName(), titles);
		}
		assertEquals(Arrays.asList("Academic", "Open"), licences.get("A " + T));
		assertEquals(Arrays.asList("Academic"), licences.get("B " + T));
	}

	@Test
	public void faqHitsAreCountedAndOrderTopicsAndQuestions() throws Exception {
		// Topic weights 2 and 1 with ascending order put Accounts first; the Data topic orders its
		// questions by hit count.
		int heavy = topic("Data " + T, 2, "hitCount");
		int light = topic("Accounts " + T, 1, "weight");
		int first = question(heavy, "Where are the data? " + T, 2);
		int second = question(heavy, "How are they licensed? " + T, 1);
		question(light, "How do I register? " + T, 1);

		// second gets two hits and first gets one, so second must lead the Data topic's questions
		// with 2 hits, ahead of a question with 1.
		faqService.incrementQuestionHitCount(String.valueOf(second));
		faqService.incrementQuestionHitCount(String.valueOf(second));
		faqService.incrementQuestionHitCount(String.valueOf(first));

		List<ActiveTopicQuestions> faqs = new ArrayList<ActiveTopicQuestions>();
		// Only topics whose name ends with T are kept, since other topics may already be in the
		// database.
		for (ActiveTopicQuestions topic : faqService.getActiveFAQs()) {
			if (topic.getTopic().getTopicName().endsWith(T)) {
				faqs.add(topic);
			}
		}
		// topics in weight order (ascending), questions of a hitCount topic by hits
		assertEquals("Accounts " + T, faqs.get(0).getTopic().getTopicName());
		List<Question> questions = faqs.get(1).getQuestionList();
		assertEquals(second, questions.get(0).getId());
		assertEquals(2, questions.get(0).getHitCount());
		assertEquals(1, questions.get(1).getHitCount());
	}

	@Test
	public void contactMailReachesTheSupportAddress() throws Exception {
		ContactUsInfo info = new ContactUsInfo();
		info.setName("Jane Doe");
		info.setEmail("jane@example.org");
		info.setSubject("Question " + T);
		info.setMessage("How do I download data?");
		contactUsService.sendContactUsEmail(info);

		MimeMessage mail = null;
		// If several received messages contain T in the subject, the last one is kept.
		for (MimeMessage message : greenMail.getReceivedMessages()) {
			if (message.getSubject().contains(T)) {
				mail = message;
			}
		}
		assertNotNull(mail);
		// The first recipient must equal the address held in the espas.gui.support.email bean.
		assertEquals(context.getBean("espas.gui.support.email"), mail.getAllRecipients()[0].toString());
		String body = GreenMailUtil.getBody(mail);
		assertTrue(body, body.contains("jane@example.org") && body.contains("How do I download data?"));
	}

	@Test
	public void eachProviderShowsItsOwnLatestStatus() throws Exception {
		sql("insert into dataprovider (namespace, name) values (?, ?), (?, ?)", NS + T + "up", "Up " + T, NS + T + "down", "Down " + T);
		Timestamp before = Timestamp.valueOf("2020-01-01 10:00:00");
		Timestamp now = Timestamp.valueOf("2020-01-02 10:00:00");
		// both providers reported at the same time: each keeps its own status
		sql("insert into dataprovider_status (dataprovider, status, date) values (?, false, ?), (?, true, ?), (?, false, ?)",
				NS + T + "up", before, NS + T + "up", now, NS + T + "down", now);

		// up has an older false status and a newer true one; down has only a false status, stamped
		// at the same time as up's true. put returns null only the first time a namespace is seen,
		// so a provider listed twice fails here.
		Map<String, DataProviderStatus> statuses = new HashMap<String, DataProviderStatus>();
		for (DataProviderStatus status : dataProviderAccess.getAllDataProviderStatuses()) {
			assertTrue(status.getName(), statuses.put(status.getNamespace(), status) == null);
		}
		assertTrue(statuses.get(NS + T + "up").isStatus());
		assertEquals(now, statuses.get(NS + T + "up").getLastUpdateDate());
		assertTrue(!statuses.get(NS + T + "down").isStatus());

		// The filtered call must return only the one provider it was asked for.
		List<DataProviderStatus> some = dataProviderAccess.getDataProviderStatuses(Arrays.asList(NS + T + "down"));
		assertEquals(1, some.size());
		assertTrue(!some.get(0).isStatus());
	}

	@Test
	public void statisticsAnswer() throws Exception {
		// The statistics views are written to directly, so the service reads exactly these values.
		sql("insert into views.statistics (type, total, title) values ('GET_OBSERVATIONS_PER_YEAR', 57, ?)", T);
		sql("insert into views.mapstatistics (name, total, latitude, longitude) values (?, 12, 37.9, 23.7)", T);

		Statistics overview = statistics.getOverviewStatistics();
		assertTrue(contains(overview.getObservationsPerYear(), T, 57));
		assertTrue(contains(overview.getObservationsPerDataProvider(), T, 12));
		// The map list must hold at least the row just inserted.
		assertTrue(overview.getObservationsPerDataProviderMap().size() >= 1);
	}

	/**
	 * The Integer is unboxed for the comparison, so a tuple with a null second value throws
	 * NullPointerException.
	 */
	private static boolean contains(List<Tuple<String, Integer>> tuples, String first, int second) {
		for (Tuple<String, Integer> tuple : tuples) {
			if (first.equals(tuple.getFirst()) && tuple.getSecond() == second) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks only the first row whose id matches, and uses the id as the assertion message; an
	 * absent id fails with an AssertionError.
	 */
	private static void assertRow(List<FormRow> rows, String id, String parent, boolean header) {
		for (FormRow row : rows) {
			if (row.getId().equals(id)) {
				assertEquals(id, parent, row.getParent());
				assertEquals(id, header, row.isHeader());
				return;
			}
		}
		throw new AssertionError("no tree row " + id);
	}

	/**
	 * The topic's generated id is looked up by its name, which is unique because it ends with T.
	 */
	private int topic(String name, float weight, String questionOrder) throws Exception {
		sql("insert into topic (name, description, weight, questionorder) values (?, ?, ?, ?)", name, T, weight, questionOrder);
		return id("select topicid from topic where name = ?", name);
	}

	/**
	 * The question is inserted as active, and its generated id is looked up by its text.
	 */
	private int question(int topic, String text, float weight) throws Exception {
		sql("insert into faq (question, answer, topic, weight, active) values (?, 'answer', ?, ?, true)", text, topic, weight);
		return id("select faqid from faq where question = ?", text);
	}

	/**
	 * Reads the first column of the first row; if the query finds no row, getInt throws an
	 * SQLException.
	 */
	private static int id(String query, String key) throws Exception {
		try (Connection con = dataSource.getConnection(); PreparedStatement stmt = con.prepareStatement(query)) {
			stmt.setString(1, key);
			java.sql.ResultSet rs = stmt.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	/**
	 * setObject lets the driver map each Java type (String, Float, Integer, Timestamp) to its
	 * column.
	 */
	private static void sql(String statement, Object... values) throws Exception {
		try (Connection con = dataSource.getConnection(); PreparedStatement stmt = con.prepareStatement(statement)) {
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			stmt.executeUpdate();
		}
	}
}
