/*
 * Starts the catalogue once for all tests from a Spring context that reads its settings from
 * system properties. Setup writes record files into a temporary input folder, inserts rows into
 * the JDBC data source, and waits until the file-based store serves a record. Each test then sends
 * mock GET requests straight to csServlet and checks the XML or status code it returns. The static
 * context, dataDir and range are shared by all tests, and stopCatalogue removes the inserted rows
 * before the context is closed.
 */
package eu.bratavex.espas.catalogueservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.bratavex.miscutils.datetime.DateUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;

import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.HttpRequestHandler;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The catalogue as catalogue.xml wires it: record files in a temporary input folder, the record
 * store in an in-memory HSQLDB, the JDBC provider with its shipped queries on the test database;
 * every request goes through the csServlet bean.
 */
public class CatalogueServiceTest {

	/**
	 * Namespace of the csw Record elements counted in GetRecords responses.
	 */
	private static final String CSW = "http://www.opengis.net/cat/csw/2.0.2";
	/**
	 * Prefix of every served identifier, e.g. ID + "instrument/ns/i1/2".
	 */
	private static final String ID = "http://resources.espas-fp7.eu/";
	/**
	 * The closing half of a between clause: range appends it after the start date, giving " and
	 * Modified between '<start>' and '2100-01-01T00:00:00+0000'".
	 */
	private static final String UNTIL = "' and '2100-01-01T00:00:00+0000'";

	/** Modified from a minute before the start: records stored today must keep their time of day. */
	private static String range;

	/**
	 * Key, value pairs, read two at a time: they are set before the context is built and cleared
	 * after it is closed.
	 */
	private static final String[] SETTINGS = { "catalogue.db.url", "jdbc:hsqldb:mem:catalogue-test", "catalogue.watch.period", "1" };

	/** The namespace of the rows this test writes into the test database; local ids new each run. */
	private static final String NS = "cattest";
	/**
	 * Prefixes each inserted local id, so that "i1" becomes e.g. "c123i1" and differs from one run
	 * to the next.
	 */
	private static final String LOCAL = "c" + System.nanoTime();

	private static File dataDir;
	private static GenericXmlApplicationContext context;
	private static HttpRequestHandler csServlet;

	@BeforeClass
	public static void startCatalogue() throws Exception {
		// Taken before any file is written, so the records written below fall inside the range,
		// while the 1911 rows inserted later fall outside it.
		range = " and Modified between '" + new DateUtils(new Date(System.currentTimeMillis() - 60000)).getDateAsISO8601String() + UNTIL;
		dataDir = Files.createTempDirectory("catalogue").toFile();
		File input = new File(dataDir, "input");
		input.mkdirs();
		new File(dataDir, "store").mkdirs();
		// Two versions of i1 give the two Instrument matches that the paging tests expect; the
		// observatory is the record that setup waits for.
		writeRecord(input, "i1-1.xml", "Instrument", "i1", "1");
		writeRecord(input, "i1-2.xml", "Instrument", "i1", "2");
		writeRecord(input, "o1.xml", "Observatory", "o1", "1");

		for (int i = 0; i < SETTINGS.length; i += 2) {
			System.setProperty(SETTINGS[i], SETTINGS[i + 1]);
		}
		// All properties are set before the context is created on the next line.
		System.setProperty("catalogue.data.dir", dataDir.getAbsolutePath());
		context = new GenericXmlApplicationContext("classpath:catalogue-test.xml");
		csServlet = context.getBean("csServlet", HttpRequestHandler.class);

		// rows as a data source saved on myAccount leaves them: identifier + instrument, party + individual
		deleteRows();
		// i0, dated 1910, lies outside the 1911 range used by
		// jdbcProviderAnswersFromTheAppDatabase, so that test expects 2 matches, not 3.
		insertRow("instrument", "i1", "1911-03-01 10:00:00", "Magnetometer & Co");
		insertRow("instrument", "i2", "1911-09-01 10:00:00", "Riometer");
		insertRow("instrument", "i0", "1910-06-01 10:00:00", "Old entry");
		insertRow("individual", "p1", "1911-05-01 10:00:00", "Jane Doe");

		// the monitor's first scan comes 10 s after the start
		waitForRecord(ID + "observatory/ns/o1/1");
	}

	@AfterClass
	public static void stopCatalogue() throws Exception {
		// Runs before close because sql gets its data source from the context.
		deleteRows();
		context.close();
		for (int i = 0; i < SETTINGS.length; i += 2) {
			System.clearProperty(SETTINGS[i]);
		}
		System.clearProperty("catalogue.data.dir");
	}

	@Test
	public void getRecordsPagesTheRecordsOfOneType() throws Exception {
		// the harvester's form: the whole constraint in double quotes
		String constraint = "\"Type like 'Instrument'" + range + "\"";
		// With startPosition 1 and maxRecords 1, one of the 2 matches is returned and nextRecord
		// points at position 2.
		Document page1 = getRecords(constraint, "1", "1", "paging");
		Element results = (Element) page1.getElementsByTagName("SearchResults").item(0);
		assertEquals("2", results.getAttribute("numberOfRecordsMatched"));
		assertEquals("1", results.getAttribute("numberOfRecordsReturned"));
		assertEquals("2", results.getAttribute("nextRecord"));
		assertEquals("paging", results.getAttribute("requestId"));
		assertEquals(1, page1.getElementsByTagNameNS(CSW, "Record").getLength());

		Document page2 = getRecords(constraint, "2", "1", "paging");
		results = (Element) page2.getElementsByTagName("SearchResults").item(0);
		assertEquals("1", results.getAttribute("numberOfRecordsReturned"));
		// A nextRecord of 0 marks the last page: position 2 of 2 has been returned.
		assertEquals("0", results.getAttribute("nextRecord"));
		String first = identifier(page1, 0);
		String second = identifier(page2, 0);
		assertTrue(first.startsWith(ID + "instrument/ns/i1/"));
		assertTrue(second.startsWith(ID + "instrument/ns/i1/"));
		// The two pages must hold different versions of i1, not the same record twice.
		assertFalse(first.equals(second));
	}

	@Test
	public void pageBeyondTheLastRecordIsEmpty() throws Exception {
		// startPosition 5 lies past both matches, so the count stays 2 while nothing is returned.
		Document doc = getRecords("Type like 'Instrument'" + range, "5", "10", "beyond");
		Element results = (Element) doc.getElementsByTagName("SearchResults").item(0);
		assertEquals("2", results.getAttribute("numberOfRecordsMatched"));
		assertEquals("0", results.getAttribute("numberOfRecordsReturned"));
		assertEquals("0", results.getAttribute("nextRecord"));
		assertEquals(0, doc.getElementsByTagNameNS(CSW, "Record").getLength());
	}

	@Test
	public void requestIdThatIsNoDirectoryNameIsServed() throws Exception {
		// a requestId is any URI; the store directory cannot be renamed to "urn:req/1"
		Document doc = getRecords("Type like 'Instrument'" + range, "1", "10", "urn:req/1");
		// Both i1 versions come back even though the requestId holds a colon and a slash.
		assertEquals(2, doc.getElementsByTagNameNS(CSW, "Record").getLength());
	}

	@Test
	public void badConstraintIsAnError() throws Exception {
		// An equality comparison in place of like is rejected with status 500.
		MockHttpServletResponse resp = call("request", "GetRecords", "Constraint", "Type = 'Instrument'", "requestId", "bad");
		assertEquals(500, resp.getStatus());
	}

	@Test
	public void requestIdOfAFailedQueryServesALaterQuery() throws Exception {
		MockHttpServletResponse resp = call("request", "GetRecords", "Constraint", "Type = 'Instrument'", "requestId", "retried");
		assertEquals(500, resp.getStatus());
		// The same requestId, reused after the failed query, still yields both records.
		Document doc = getRecords("Type like 'Instrument'" + range, "1", "10", "retried");
		assertEquals(2, doc.getElementsByTagNameNS(CSW, "Record").getLength());
	}

	@Test
	public void getRecordByIdExactLatestAndUnknown() throws Exception {
		String exact = call("request", "GetRecordById", "Id", ID + "instrument/ns/i1/1").getContentAsString();
		assertTrue(exact, exact.contains("<dc:identifier>" + ID + "instrument/ns/i1/1</dc:identifier>"));
		assertTrue(exact, exact.contains("ESPAS_Instrument"));

		// "latest" in place of a version resolves to the highest stored version, 2.
		String latest = call("request", "GetRecordById", "Id", ID + "instrument/ns/i1/latest").getContentAsString();
		assertTrue(latest, latest.contains("<dc:identifier>" + ID + "instrument/ns/i1/2</dc:identifier>"));

		String unknown = call("request", "GetRecordById", "Id", ID + "instrument/ns/nothing/1").getContentAsString();
		// An unknown local id is answered with an Error element in the body; the status is not
		// checked.
		assertTrue(unknown, unknown.contains("<Error>"));
	}

	@Test
	public void droppedFileIsStoredAndServed() throws Exception {
		File input = new File(dataDir, "input");
		writeRecord(input, "o2.xml", "Observatory", "o2", "3");
		waitForRecord(ID + "observatory/ns/o2/3");
		// Ingestion empties the input folder and leaves the file under its own name in store.
		assertEquals(0, input.list().length);
		assertTrue(new File(dataDir, "store/o2.xml").exists());
	}

	@Test
	public void jdbcProviderAnswersFromTheAppDatabase() throws Exception {
		Document doc = getRecords("Type like 'Instrument' and Modified between '1911-01-01T00:00:00+0000' and '1912-01-01T00:00:00+0000'",
				"1", "10", "instruments");
		Element results = (Element) doc.getElementsByTagName("SearchResults").item(0);
		assertEquals("2", results.getAttribute("numberOfRecordsMatched"));
		// The identifiers are built from the NS and LOCAL values of the inserted rows, version 1.
		assertEquals(ID + "instrument/" + NS + "/" + LOCAL + "i1/1", identifier(doc, 0));
		assertEquals(ID + "instrument/" + NS + "/" + LOCAL + "i2/1", identifier(doc, 1));
		// The ampersand comes back as text once the response has been parsed.
		assertEquals("Magnetometer & Co", doc.getElementsByTagNameNS("http://schemas.espas-fp7.eu", "title").item(0).getTextContent());

		// The request asks for a person identifier, while insertRow stores the espasid of this row
		// under individual/.
		String record = call("request", "GetRecordById", "Id", ID + "person/" + NS + "/" + LOCAL + "p1/1").getContentAsString();
		assertTrue(record, record.contains("<dc:identifier>" + ID + "person/" + NS + "/" + LOCAL + "p1/1</dc:identifier>"));
		// The party name is served as the surname.
		assertTrue(record, record.contains("<espas:surname>Jane Doe</espas:surname>"));
	}

	/** An instrument (table instrument) or an individual (tables party and individual) with its identifier row. */
	private static void insertRow(String type, String localId, String modified, String name) throws Exception {
		// For type "instrument" and localId "i1" this gives ID + "instrument/cattest/" + LOCAL +
		// "i1/1".
		String id = ID + type + "/" + NS + "/" + LOCAL + localId + "/1";
		sql("insert into identifier (espasid, localid, namespace, version, creationdate, lastmodificationdate, type) values (?, ?, ?, '1', ?::timestamp, ?::timestamp, ?)",
				id, LOCAL + localId, NS, modified, modified, type);
		// An instrument needs one detail row; any other type gets a party row plus an individual
		// row that refers to it by the same id.
		if (type.equals("instrument")) {
			sql("insert into instrument (id, name) values (?, ?)", id, name);
		} else {
			sql("insert into party (id, name) values (?, ?)", id, name);
			sql("insert into individual (party) values (?)", id);
		}
	}

	private static void deleteRows() throws Exception {
		String ids = " in (select espasid from identifier where namespace = ?)";
		// The subquery finds the ids through identifier, so identifier rows are deleted last;
		// deleting them first would leave the other rows unmatched.
		sql("delete from instrument where id" + ids, NS);
		sql("delete from individual where party" + ids, NS);
		sql("delete from party where id" + ids, NS);
		sql("delete from identifier where namespace = ?", NS);
	}

	/**
	 * Opens and closes its own connection on every call, and binds every value as a string at
	 * 1-based positions.
	 */
	private static void sql(String sql, String... values) throws Exception {
		try (Connection con = context.getBean("catalogueJdbcDataSource", DataSource.class).getConnection();
				PreparedStatement stmt = con.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				stmt.setString(i + 1, values[i]);
			}
			stmt.executeUpdate();
		}
	}

	private static void writeRecord(File dir, String name, String type, String localId, String version) throws Exception {
		// A minimal record whose namespace is always "ns" and whose name repeats the local id, so
		// o1 version 1 is served as ID + "observatory/ns/o1/1".
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<espas:ESPAS_" + type + " xmlns:espas=\"http://schemas.espas-fp7.eu\">"
				+ "<espas:identifier><espas:ESPAS_Identifier><espas:localID>" + localId + "</espas:localID>"
				+ "<espas:namespace>ns</espas:namespace><espas:version>" + version + "</espas:version>"
				+ "</espas:ESPAS_Identifier></espas:identifier><espas:name>" + localId + "</espas:name>"
				+ "</espas:ESPAS_" + type + ">";
		// Encoded in UTF-8 to match the XML declaration.
		Files.write(new File(dir, name).toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void waitForRecord(String id) throws Exception {
		// Polls up to 300 times, 100 ms apart, about 30 seconds in all, and counts any answer
		// without an Error element as ingested.
		for (int i = 0; i < 300; i++) {
			if (!call("request", "GetRecordById", "Id", id).getContentAsString().contains("<Error>")) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("not ingested: " + id);
	}

	/**
	 * params alternate between name and value; an odd count throws on the missing value.
	 */
	private static MockHttpServletResponse call(String... params) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/csw");
		for (int i = 0; i < params.length; i += 2) {
			req.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse resp = new MockHttpServletResponse();
		csServlet.handleRequest(req, resp);
		return resp;
	}

	private static Document getRecords(String constraint, String start, String max, String requestId) throws Exception {
		MockHttpServletResponse resp = call("service", "CSW", "request", "GetRecords", "CONSTRAINTLANGUAGE", "CQL_TEXT",
				"Constraint", constraint, "startPosition", start, "maxRecords", max, "requestId", requestId);
		// The response body serves as the failure message when the status is not 200.
		assertEquals(resp.getContentAsString(), 200, resp.getStatus());
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for the getElementsByTagNameNS lookups done on the result.
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(resp.getContentAsByteArray()));
	}

	private static String identifier(Document doc, int index) {
		// Counts identifiers in document order; an index past the last one makes item return null.
		return doc.getElementsByTagNameNS("http://purl.org/dc/elements/1.1/", "identifier").item(index).getTextContent();
	}
}
