/*
 * Queries a remote search service over HTTP and turns its XML replies into the shared result
 * types. search and refine follow the same path. Each makes sure the Query carries a CQL string,
 * adds the refine options and date range through QueryUtils, and requests a URL under
 * searchServiceLocation. The whole body is buffered in memory and handed to parseResults or
 * parseRefines, which read it with XPath. Any Exception along that path is logged and replaced by
 * a fallback result, and searchServiceLocation has to be set through its setter before either
 * call.
 */
package eu.bratavex.espas.gui.server.search;

import eu.bratavex.espas.gui.server.QueryUtils;
import eu.bratavex.espas.gui.shared.BrowseCategory;
import eu.bratavex.espas.gui.shared.BrowseResults;
import eu.bratavex.espas.gui.shared.DateRange;
import eu.bratavex.espas.gui.shared.DoubleDateRange;
import eu.bratavex.espas.gui.shared.Query;
import eu.bratavex.espas.gui.shared.RefineOption;
import eu.bratavex.espas.gui.shared.ResultObservation;
import eu.bratavex.espas.gui.shared.SearchResults;
import eu.bratavex.espas.gui.shared.Segment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class IndexSearchClient implements SearchClient {

	private static Logger logger = Logger.getLogger(SearchClient.class);
	private Map<String, XPathExpression> exprMap = new HashMap<String, XPathExpression>();
	/**
	 * Reassigned by parseResults and parseRefines just before each parse, so between calls it
	 * holds whatever parser the last parse built.
	 */
	private DocumentBuilder builder = null;
	/**
	 * Base address of the service; every request URL is this value followed directly by
	 * /mvc/search, so a trailing slash here yields a doubled slash in the path.
	 */
	private String searchServiceLocation;

	@Override
	public SearchResults search(final Query query, final List<RefineOption> refineOptions,
			final DateRange selectedDateRange, final int page) {
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		SearchResults result = null;
		try {

			String queryString = query.getQuery();

			// When the Query has no CQL string yet, one is built from its query options and
			// written back onto the caller's Query object, so later calls with the same object
			// reuse it.
			if (queryString == null) {
				queryString = QueryUtils.createCQLQueryString(query.getQueryOptions(), null);
				query.setQuery(queryString);
			}

			// The refined string returned here is what gets sent, and it is kept only in this
			// local variable.
			queryString = QueryUtils.refineCQLQuery(query, refineOptions, selectedDateRange);
			// The query text is URL-encoded as UTF-8 and the page number is passed through
			// unchanged; the fixed locale and transformer parameters go with every search.
			final URL url = new URL(searchServiceLocation
					+ "/mvc/search?action=search&query="
					+ URLEncoder.encode(queryString, "UTF-8")
					+ "&page=" + page
					+ "&locale=en_GB&sTransformer=results_espas&rTransformer=results_espas_browse");
			// The response is copied fully into the byte buffer before parsing, and the finally
			// block closes the stream even if copying fails partway.
			final InputStream is = url.openStream();
			try {
				IOUtils.copy(is, os);
			} finally {
				is.close();
			}
			os.close();
			result = parseResults(query, refineOptions, selectedDateRange, os.toByteArray());
		} catch (final Exception e) {
			logger.error("Error performing search", e);
			// Reached on any Exception, such as a malformed URL, a network error, bad XML, or an
			// unparseable number or date. The fallback echoes the query, options and range with
			// two zero values.
			result = new SearchResults(query, refineOptions, selectedDateRange, 0, 0);
		}

		return result;
	}

	@Override
	public BrowseResults refine(final Query query, final List<RefineOption> refineOptions,
			final DateRange selectedDateRange) {
		BrowseResults result = null;
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {

			String queryString = query.getQuery();

			if (queryString == null) {
				queryString = QueryUtils.createCQLQueryString(query.getQueryOptions(), null);
				query.setQuery(queryString);
			}

			queryString = QueryUtils.refineCQLQuery(query, refineOptions, selectedDateRange);
			// Uses the searchNrefine action and asks for eight facet fields. Each of these names
			// has an entry in the display-name map in parseRefines; a category without an entry
			// there would get a null name.
			final URL url = new URL(
					searchServiceLocation
							+ "/mvc/search?action=searchNrefine&query="
							+ URLEncoder.encode(queryString, "UTF-8")
							+ "&locale=en_GB&sTransformer=results_espas&rTransformer=results_espas_browse&fields=project&fields=observationcollection&fields=instrument&fields=regionofspace&fields=platform&fields=computation&fields=dimensionalitytimeline&fields=dimensionalityinstance");

			final InputStream is = url.openStream();
			try {
				IOUtils.copy(is, os);
			} finally {
				is.close();
			}
			os.close();
			result = parseRefines(query, refineOptions, selectedDateRange,
					os.toByteArray());
		} catch (final Exception e) {
			logger.error("Error performing refine", e);
			// On failure the result has no categories, a null date range and an observation count
			// of zero.
			result = new BrowseResults(null, query, refineOptions, null,
					new ArrayList<BrowseCategory>(), 0);
		}

		return result;
	}

	/**
	 * Reads paging numbers from the header and each /response/results/result element into a
	 * ResultObservation. A missing or non-numeric header value throws NumberFormatException, which
	 * search turns into its fallback.
	 */
	private SearchResults parseResults(final Query query, final List<RefineOption> refineOptions, final DateRange selectedDateRange,
			final byte[] xml)
			throws SAXException, IOException, XPathExpressionException,
			ParserConfigurationException, ParseException {

		// Incoming timestamps use a literal T and Z and are read as UTC. They are written back
		// space-separated, also in UTC, so the displayed clock time matches the service's.
		final SimpleDateFormat sdfToRead = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdfToRead.setTimeZone(TimeZone.getTimeZone("UTC"));
		final SimpleDateFormat sdfToWrite = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdfToWrite.setTimeZone(TimeZone.getTimeZone("UTC"));

		final DocumentBuilderFactory domFactory = DocumentBuilderFactory
				.newInstance();
		domFactory.setNamespaceAware(true);
		// do not resolve external entities in the service response
		domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		domFactory.setExpandEntityReferences(false);
		builder = domFactory.newDocumentBuilder();

		final XPathFactory factory = XPathFactory.newInstance();
		final XPath xpath = factory.newXPath();
		final Document doc = builder.parse(new ByteArrayInputStream(xml));
		final SearchResults searchResults = new SearchResults();
		final int currentPage = Integer.parseInt((String) xpath.compile("/response/header/page").evaluate(doc,
				XPathConstants.STRING));

		final int totalResults = Integer.parseInt((String) xpath
				.compile("/response/header/total").evaluate(doc,
						XPathConstants.STRING));
		final int pageResultsSize = Integer
				.parseInt((String) xpath.compile("/response/header/size")
						.evaluate(doc, XPathConstants.STRING));

		// Pages are rounded up: 45 total results at 20 per page give 2.25, so 3 pages.
		final int totalPages = (int) Math.ceil(totalResults * 1.0 / pageResultsSize
				* 1.0);
		searchResults.setCurrentPage(currentPage);
		searchResults.setTotalPages(totalPages);
		final List<ResultObservation> resultObservations = new ArrayList<ResultObservation>();

		final NodeList results = (NodeList) xpath.compile(
				"/response/results/result").evaluate(doc, XPathConstants.NODESET);

		for (int i = 0; i < results.getLength(); i++) {
			final ResultObservation resultObservation = new ResultObservation();
			final Node result = results.item(i);

			final String observationId = (String) xpath.compile(
					"./field[@name='objIdentifier']/@value").evaluate(result, XPathConstants.STRING);
			final String startDateString = (String) xpath.compile(
					"./field[@name='startdate']/@value").evaluate(result, XPathConstants.STRING);
			final String endDateString = (String) xpath.compile(
					"./field[@name='enddate']/@value").evaluate(result, XPathConstants.STRING);

			resultObservation.setId(observationId);

			// An absent or empty startdate or enddate evaluates to an empty string, which parse
			// rejects with ParseException, failing the whole search.
			resultObservation.setFromDate(sdfToRead.parse(startDateString));
			resultObservation.setToDate(sdfToRead.parse(endDateString));

			resultObservation.setFromDateAsString(sdfToWrite.format(resultObservation
					.getFromDate()));
			resultObservation.setToDateAsString(sdfToWrite.format(resultObservation
					.getToDate()));

			final List<Segment> resultSegments = new ArrayList<Segment>();
			final NodeList segments = (NodeList) xpath.compile(
					"./field[@name='results']").evaluate(result, XPathConstants.NODESET);
			for (int j = 0; j < segments.getLength(); j++) {
				final Segment segment = new Segment();
				final Node segmentNode = segments.item(j);
				final String segmentString = (String) xpath.compile(
						"./@value").evaluate(segmentNode, XPathConstants.STRING);
				// Each segment value is four parts joined by a double bar, escaped because | is
				// regex alternation: a||b||c||d gives id a, URL b, name c and type d. Parts past
				// the fourth are ignored, and fewer than four throws and ends the parse.
				final String[] segmentSplits = segmentString.split("\\|\\|");
				segment.setSegmentId(segmentSplits[0]);
				segment.setSegmentURL(segmentSplits[1]);
				segment.setSegmentName(segmentSplits[2]);
				segment.setSegmentType(segmentSplits[3]);
				resultSegments.add(segment);
			}

			resultObservation.setSegments(resultSegments);
			resultObservations.add(resultObservation);
		}
		searchResults.setResults(resultObservations);
		searchResults.setQuery(query);
		searchResults.setRefineOptions(refineOptions);
		searchResults.setSelectedDateRange(selectedDateRange);
		return searchResults;
	}

	private BrowseResults parseRefines(final Query query, final List<RefineOption> refineOptions,
			final DateRange selectedDateRange, final byte[] xml)
			throws SAXException, IOException, XPathExpressionException,
			ParserConfigurationException {
		final DocumentBuilderFactory domFactory = DocumentBuilderFactory
				.newInstance();
		domFactory.setNamespaceAware(true);
		// do not resolve external entities in the service response
		domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		domFactory.setExpandEntityReferences(false);
		builder = domFactory.newDocumentBuilder();

		final XPathFactory factory = XPathFactory.newInstance();
		final XPath xpath = factory.newXPath();

		final Document doc = builder.parse(new ByteArrayInputStream(xml));
		final List<BrowseCategory> browseCategories = new ArrayList<BrowseCategory>();

		// Total observation count from the header; missing or non-numeric text throws
		// NumberFormatException.
		final int noOfObservations = Integer.parseInt((String) xpath.compile(
				"/response/header/total").evaluate(doc, XPathConstants.STRING));

		// Maps facet field names to display names; a field absent from this map gets a null
		// category name.
		final Map<String, String> replaceMap = new HashMap<String, String>();

		replaceMap.put("instrument", "Instrument");
		replaceMap.put("computation", "Model");
		replaceMap.put("observationcollection", "Observation Collection");
		replaceMap.put("platform", "Platform");
		replaceMap.put("regionofspace", "Region of Space");
		replaceMap.put("dimensionalitytimeline", "Dimensionality Timeline");
		replaceMap.put("dimensionalityinstance", "Dimensionality Instance");
		replaceMap.put("project", "Project");

		// Categories come from the field names listed in the response header, in document order.
		final NodeList categories = (NodeList) xpath.compile(
				"/response/header/fields/field").evaluate(doc,
				XPathConstants.NODESET);

		for (int i = 0; i < categories.getLength(); i++) {
			final BrowseCategory refineCategory = new BrowseCategory();
			final Node category = categories.item(i);

			final String categoryName = category.getTextContent();

			// The path starts with /, so it is evaluated from the document root and the category
			// node passed as context does not narrow it. Options are matched only by the field
			// name spliced into the expression.
			final NodeList options = (NodeList) xpath.compile(
					"/response/browseResults/result/field[@name='"
							+ categoryName + "']").evaluate(category,
					XPathConstants.NODESET);

			for (int j = 0; j < options.getLength(); j++) {
				final RefineOption refineOption = new RefineOption();
				final Node option = options.item(j);

				final String value = (String) xpath.compile(
						"./field[@name='value']/@value").evaluate(option,
						XPathConstants.STRING);

				final int count = Integer.parseInt((String) xpath.compile(
						"./field[@name='count']/@value").evaluate(option,
						XPathConstants.STRING));

				// Option values hold an id part and a name part separated by %%%, and each part is
				// split again on %%, keeping its second piece: x%%42%%%y%%Foo yields id 42 and
				// name Foo. A value lacking either separator throws
				// ArrayIndexOutOfBoundsException.
				final String[] valueParts = value.split("%%%");
				final String[] idParts = valueParts[0].split("%%");
				final String[] nameParts = valueParts[1].split("%%");

				refineOption.setCategoryName(replaceMap.get(categoryName));
				refineOption.setOptionId(idParts[1]);
				refineOption.setOptionValue(nameParts[1]);
				refineOption.setOptionCount(count);
				refineCategory.getAvailableOptions().add(refineOption);
			}
			// Options end up in RefineOption's compareTo order, not in response order.
			Collections.sort(refineCategory.getAvailableOptions());
			refineCategory.setCategoryName(replaceMap.get(categoryName));
			browseCategories.add(refineCategory);
		}
		// Both ends of this second range are the time of the call; it is paired with the caller's
		// selected range.
		final DateRange dateRange = new DateRange(new Date(), new Date());
		final DoubleDateRange doubleDateRange = new DoubleDateRange(
				selectedDateRange, dateRange);

		final BrowseResults browseResults = new BrowseResults(null, query, refineOptions,
				doubleDateRange, browseCategories, noOfObservations);
		return browseResults;
	}

	public String getSearchServiceLocation() {
		return searchServiceLocation;
	}

	public void setSearchServiceLocation(final String searchServiceLocation) {
		this.searchServiceLocation = searchServiceLocation;
	}

}
