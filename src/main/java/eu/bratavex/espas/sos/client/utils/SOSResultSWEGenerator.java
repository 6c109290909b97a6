/*
 * Turns an SOS result into a SWE 2.0 DataArray XML document and writes it to a stream. The
 * constructor stores a parser, which supplies a template document, and the raw result stream.
 * printSweResult takes the record structure and text encoding from the template and the element
 * count and values from the raw result. It builds a skeleton DataArray with XMLBeans, saves it as
 * text, then swaps its empty placeholder tags for the template fragments and the escaped values.
 * parseRawResult reads the raw stream, so a later call finds it already consumed.
 */
package eu.bratavex.espas.sos.client.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import net.opengis.swe.x20.CountType;
import net.opengis.swe.x20.DataArrayDocument;
import net.opengis.swe.x20.DataArrayType;
import net.opengis.swe.x20.DataRecordType;
import net.opengis.swe.x20.TextEncodingType;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * SOS SWE generator based on XMLBEans.
 * 
 */
public class SOSResultSWEGenerator {

    /** Log4j logger */
    private static final Logger _logger = Logger.getLogger(
            SOSResultSWEGenerator.class);

    /**Result parser component*/
    private SOSResultParser resultParser;

    /**The raw result stream**/
    private InputStream rawResultStream;

    /**
     * @param resultParser
     * @param rawResultStream
     */
    public SOSResultSWEGenerator(SOSResultParser resultParser,
            InputStream rawResultStream) {

        this.resultParser = resultParser;
        this.rawResultStream = rawResultStream;

    }

    /**  
    * Print the result deployed as SWE (e.g. Generic Text, CSV).
    * @param  out The output stream to respond
    */
    public void printSweResult(final OutputStream out) throws IOException {

       try {
           DataArrayDocument dArrayDoc =
                  DataArrayDocument.Factory.newInstance();

          // Placeholders added to this array are filled in later as text after saving, not through
          // the XMLBeans object model.
          DataArrayType sweDArray = dArrayDoc.addNewDataArray1();

          DataArrayType.ElementType _elementType =
                  sweDArray.addNewElementType();

          _elementType.setName("tupleDefinition");

          Document document = resultParser.getTemplateDocument();

          XPathFactory xFactory =
                  XPathFactory.newInstance();

          XPath newXPath = xFactory.newXPath();

          newXPath.setNamespaceContext(
                  new SimpleNamespaceContext());

          // Only the first swe:DataRecord in the template is used; SimpleNamespaceContext resolves
          // the swe prefix.
          XPathExpression xpression = newXPath.compile("//swe:DataRecord");

          NodeList resultList = (NodeList) xpression.evaluate(document,
                  XPathConstants.NODESET);

          Element dataRecordElement = (Element) resultList.item(0);

          DataRecordType _dataRecord = null;

          try {

              _dataRecord = DataRecordType.Factory.parse(dataRecordElement,
                      null);

          } catch (XmlException ex) {

              _logger.error("Exception while parsing template response", ex);

          }

          // The empty AbstractDataComponent is a placeholder that is later replaced by the parsed
          // record's XML text; if parsing failed, no placeholder is added and the element type
          // keeps only its name.
          if (_dataRecord != null) {

              _elementType.addNewAbstractDataComponent();
          }


          XPathExpression textxpression = newXPath.compile(
                  "//sos:resultEncoding/*");

          // Takes the first child of sos:resultEncoding, expected to be the text encoding whose
          // block separator splits the raw values below.
          Node textEncodingNode = (Node)
                  textxpression.evaluate(document, XPathConstants.NODE);

          String blockSeparator = "@@";
          TextEncodingType _textEncoding = null;
          try {

              _textEncoding =
                      TextEncodingType.Factory.parse(textEncodingNode);

              // An absent or empty separator falls back to "@@"; an empty one would make indexOf
              // return 0, so the count parse would fail on an empty string.
              blockSeparator = (_textEncoding.getBlockSeparator() != null &&
                      !_textEncoding.getBlockSeparator().isEmpty()) ?
                      _textEncoding.getBlockSeparator() :
                      "@@";
              DataArrayType.Encoding _encoding =
                      sweDArray.addNewEncoding();

              _encoding.addNewAbstractEncoding();

          } catch (XmlException ex) {

              // On a parse failure no encoding placeholder is added, _textEncoding stays null and
              // the separator stays "@@".
              _logger.error(null, ex);

          }




          // element count
          CountType _count = sweDArray.addNewElementCount().addNewCount();

          XPathExpression valuesXpression = newXPath.compile(
                  "//sos:resultValues");

          // Parsing here reads rawResultStream to its end; the first sos:resultValues element
          // carries the count followed by the values.
          Element values = (Element) valuesXpression.evaluate(
                  parseRawResult(rawResultStream),
                  XPathConstants.NODE);

          String _value = "";

          BigInteger bInteger = BigInteger.ZERO;

          if (values != null && values.getTextContent() != null) {
                          
              try {

                  _value = values.getTextContent();

                  // The text before the first block separator is the element count and the rest is
                  // the data, e.g. "3@@a,1@@b,2@@c,3" gives count 3 and values "a,1@@b,2@@c,3".
                  // With no separator, substring throws, the catch logs it, the count stays zero
                  // and _value keeps the whole text.
                  bInteger = BigInteger.valueOf(Long.parseLong(_value.substring(0,
                          _value.indexOf(blockSeparator))));

                  if (bInteger != null) {
                      _value = _value.substring(
                              _value.indexOf(blockSeparator)+(blockSeparator.length()));
                  }

              } catch (Exception ex) {

              _logger.error(null, ex);

              }
          }

          _count.setValue(bInteger);

          // Only & and < are escaped, because the values are spliced into swe:values as a string
          // and must still form XML text.
          String valueContent = "<swe:values xmlns:swe=\""+
                  "http://www.opengis.net/swe/2.0"+"\">" +
                  _value.replace("&", "&amp;").replace("<", "&lt;")+
                  "</swe:values>";
 
          sweDArray.addNewValues();

          ByteArrayOutputStream tempOutStream = new ByteArrayOutputStream();

          dArrayDoc.save(tempOutStream);

          // The document becomes a string so the empty placeholders can be replaced by text; this
          // relies on XMLBeans writing them as the literal self-closing tags with the ns prefix
          // matched below.
          String _sweOutcome = new String(tempOutStream.toByteArray(), "UTF-8");

          //override the previously added empty tags
          //with the values fetched from the template

          if (_dataRecord != null) {
              String[] parts = _sweOutcome.split("<ns:AbstractDataComponent/>");
              // The record is inserted only when the placeholder splits the text into exactly two
              // parts; otherwise the empty placeholder stays in the output.
              if (parts.length == 2)
                  _sweOutcome = parts[0] + _dataRecord.xmlText() + parts[1];
          }

          // quoteReplacement stops any $ or \ in the XML text from being read as regex group
          // references.
          if (_textEncoding != null)
              _sweOutcome = _sweOutcome.replaceFirst("<ns:AbstractEncoding/>",
                          Matcher.quoteReplacement(_textEncoding.xmlText()));

          _sweOutcome = _sweOutcome.replaceFirst("<ns:values/>",
                          Matcher.quoteReplacement(valueContent));

          out.write(_sweOutcome.getBytes("UTF-8"));
          out.flush();


       } catch(XPathExpressionException ex ) {
          _logger.error(null, ex);
          // XPath errors are logged and rethrown as IOException, while the XMLBeans parse errors
          // above are only logged.
          throw new IOException(ex);
       } finally {
          // The caller's stream is closed on every exit, including after an exception.
          out.close();
       }


    }

    /**
     * Parses with namespace awareness, which the sos: prefix in the XPath queries needs; DOCTYPE
     * declarations are rejected and external entities, DTDs and XIncludes are not loaded. Parser
     * setup and SAX errors surface as IOException.
     */
    private static Document parseRawResult(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setXIncludeAware(false);
            dbf.setExpandEntityReferences(false);
            return dbf.newDocumentBuilder().parse(new InputSource(in));
        } catch (ParserConfigurationException ex) {
            throw new IOException(ex);
        } catch (SAXException ex) {
            throw new IOException(ex);
        }
    }
}
