/*
 * Writes catalogue XML to a caller-supplied PrintWriter and never closes it. getRecord looks one
 * resource up through the EspasDataProvider and prints it inside a csw:Record element. getRecords
 * asks the RequestManager for a Request built from the request id and constraint, then pulls one
 * page of raw records from it. It prints a GetRecordsResponse holding a timestamp, the match and
 * return counts, the next position and each record reformatted. Both collaborators start null and
 * are set through setters: getRecord needs dataProvider, and getRecords needs requestManager.
 */
package eu.bratavex.espas.catalogueservice;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;

/**
 * CSWService
 * 
 * Provides the basic plumbing to retrieve the metadata
 *
 */
public class CSWService {

    private RequestManager requestManager = null;
    private EspasDataProvider dataProvider = null;
    
    /**
     * Retrieve one single record
     * @param pw
     * @param id
     */
    public void getRecord( PrintWriter pw, String id ) {
        
        EspasResource espasResource = dataProvider.getResource(id);
        // An unknown id does not raise an exception; an Error element is written in place of the
        // record.
        if( espasResource == null ) {
            pw.println("<Error> Resource not found.</Error>");
        } else {

            pw.print("<csw:Record ");
            pw.print("xmlns:csw=\"http://www.opengis.net/cat/csw/2.0.2\" ");
            pw.print("xmlns:dc=\"http://purl.org/dc/elements/1.1/\" ");
            pw.println("xmlns:espas=\"http://schemas.espas-fp7.eu\"> ");

            // The id and type are written as they are, without going through escapeXml.
            pw.println("<dc:identifier>" + espasResource.getId() + "</dc:identifier> ");
            pw.println("<dc:title>" + espasResource.getType() + " - " + espasResource.getId() + "</dc:title>");
            pw.println(espasResource.getResource());
            pw.println("</csw:Record>");
        }
    }


	
    /**
     * Retrieve multiple records
     * @param pw
     * @param constraintlanguage
     * @param constraint
     * @param startPosition
     * @param maxRecords
     * @param requestId
     * @throws Exception
     */
	public void getRecords( PrintWriter pw, String constraintlanguage, String constraint, int startPosition, int maxRecords, String requestId )  throws Exception {
		
	    Request request = requestManager.newRequest(requestId, constraint );
		// A new formatter is made on each call, so concurrent calls never share one. The pattern
		// gives values such as 2010-07-08T18:45:31+0300, with no colon in the offset.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	    // The page is fetched before anything is printed, so a failure here or in newRequest
	    // leaves the writer empty for the servlet's error response.
	    Response resp = request.getRecords( startPosition, maxRecords);
		pw.println( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	    
	    pw.print("<GetRecordsResponse ");
	    pw.print("xmlns:csw=\"http://www.opengis.net/cat/csw/2.0.2\" ");
	    pw.print("xmlns:dc=\"http://purl.org/dc/elements/1.1/\" ");
	    pw.print("xmlns:dct=\"http://purl.org/dc/terms/\" ");
	    pw.print("xmlns:ows=\"http://www.opengis.net/ows\" ");
	    pw.print("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
	    pw.print("xmlns:espas=\"http://schemas.espas-fp7.eu\" >");
	    pw.print(new StringBuilder("<SearchStatus timestamp=\"").append(sdf.format(request.getRequestDate())).append("\"/>").toString());
	    // The attribute list is assembled across several print calls. numberOfRecordsMatched is
	    // the Request's total, numberOfRecordsReturned is this page's size, and nextRecord is
	    // whatever the Request computes from the start position and page size.
	    pw.print(new StringBuilder("<SearchResults numberOfRecordsMatched=\"").append(request.getNumberOfRecords()).toString());
	    pw.print(new StringBuilder("\" numberOfRecordsReturned=\"").append(resp.size()).toString());
	    pw.print(new StringBuilder("\" nextRecord=\"").append(request.getNextRecord(startPosition, maxRecords)).append("\"").toString());
	    // The request id comes from the query string, so it is escaped before going into the
	    // attribute. For example, a&b is written as a&amp;b.
	    if( requestId != null && !requestId.equals("default") ) {
	    	pw.print(new StringBuilder(" requestId=\"").append(escapeXml(requestId)).append("\"").toString());
	    }
	    pw.println(">");
	    
	    for( String record: resp.getRecords() ) {
	    	pw.println( formatRecord(record) );
	    }
	    
	    pw.println("</SearchResults>");
	    pw.println("</GetRecordsResponse>");
	}

	/**
	 * Escapes a text value for use in XML content or attributes
	 * @param value
	 * @return
	 */
	private static String escapeXml(String value) {
		// Each of the five XML special characters is replaced by its entity, so "x"<y becomes
		// &quot;x&quot;&lt;y. A null value throws, which is why the caller checks for null first.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Converts a record to CSW
	 * @param record
	 * @return
	 * @throws Exception
	 */
	private String formatRecord(String record) throws Exception {
		// Only the first parsed resource is used. readResources returns an empty list when the
		// document has no espas root element, so get(0) then throws and aborts the whole
		// getRecords output.
		EspasResource resource = EspasResource.readResources(record).get(0);
		StringBuilder resp = new StringBuilder();

		// This element carries no namespace declarations; it depends on the enclosing
		// GetRecordsResponse, which declares the csw and dc prefixes.
		resp.append("<csw:Record>");
		resp.append("<dc:identifier>").append(resource.getId()).append("</dc:identifier>");
		resp.append("<dc:title>").append(resource.getTitle()).append("</dc:title>");
		// The stored resource is already serialized XML without an XML declaration, so it can be
		// embedded verbatim.
		resp.append(resource.getResource());
		resp.append("</csw:Record>");
		resp.append("\n");
		
		return resp.toString();
	}

	/**
	 * @return the requestManager
	 */
	public RequestManager getRequestManager() {
		return requestManager;
	}


	/**
	 * @param requestManager the requestManager to set
	 */
	public void setRequestManager(RequestManager requestManager) {
		this.requestManager = requestManager;
	}
	
	/**
	 * @param dataProvider
	 */
	public void setDataProvider(EspasDataProvider dataProvider) {
	    this.dataProvider = dataProvider;
	}

}
