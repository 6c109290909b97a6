package eu.bratavex.espas.util.sat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class SatLocationParser {

	Logger _logger = Logger.getLogger(SatLocationParser.class);
	
	public LinkedList<Point4D> satPoints = new LinkedList<Point4D>();
	
	public void parse( InputStream contentStream) throws IOException{

		_logger.debug("Processing satelite location information stream");
		
		StreamTokenizer strTokenizer = createTokenizer(contentStream);
		
		
		boolean flag_CONTINUE = true;
		String timeValue=null;
		double x=Double.NaN,y=Double.NaN,z=Double.NaN;
		// Not reset at end of line, so a crs= word applies to every later point until another one
		// appears.
		String crsName="";
		do {

			int tt = strTokenizer.nextToken();
			// Digits start words (so a date is one word); a word that is a plain number is a coordinate.
			if (tt == StreamTokenizer.TT_WORD && strTokenizer.sval.matches("[-+]?[\\d.]+([eE][-+]?\\d+)?")) {
				tt = StreamTokenizer.TT_NUMBER;
				strTokenizer.nval = Double.parseDouble(strTokenizer.sval);
			}

			_logger.info("Token value is:" + strTokenizer.toString());
			switch (tt) {
			case StreamTokenizer.TT_WORD:
				if (strTokenizer.sval.contains("crs="))
					crsName=strTokenizer.sval.replaceFirst(".*crs=", "").trim();
				else // the date and the time of day are two words
					timeValue = timeValue == null ? strTokenizer.sval : timeValue + " " + strTokenizer.sval;
				break;
			// A final line with no line break before end of stream is also turned into a point.
			case  StreamTokenizer.TT_EOF:
				if (timeValue!=null && (!Double.isNaN(x) || !Double.isNaN(y) || !Double.isNaN(z))) {
					satPoints.add(readLine(timeValue,x,y,z,crsName));
				}
				flag_CONTINUE = false;
				break;
			case  StreamTokenizer.TT_EOL:
				// Needs a time word and at least one coordinate; coordinates not read stay NaN in
				// the point.
				if (timeValue!=null && (!Double.isNaN(x) || !Double.isNaN(y) || !Double.isNaN(z))) {
					satPoints.add(readLine(timeValue,x,y,z,crsName));
				}
				timeValue=null;
				x=Double.NaN;y=Double.NaN;z=Double.NaN;	
				break;
			case  StreamTokenizer.TT_NUMBER:
				// Numbers fill x, y, z in order; any further number on the line is ignored.
				if (Double.isNaN(x)) x=strTokenizer.nval;
				else if (Double.isNaN(y)) y=strTokenizer.nval;
				else if (Double.isNaN(z)) z=strTokenizer.nval;
				break;
			// Any other token, such as a quoted string or an ordinary character, ends parsing;
			// points already added stay.
			default:
				_logger.error("Discovered error in tokens while processing satelite location information stream. While have to stop location harvesting process. Error in line : " + strTokenizer.lineno());
				flag_CONTINUE = false;

			}
		} while (flag_CONTINUE);
		_logger.debug("Location stream parsing finished. Harvested points are :" + satPoints.size());	
		
	}

	
	public List<Point4D> getSatPoints() {
		return satPoints;
	}
	
	
	/**
	 * Creates a point from the values read on a single line
	 * @param time timestamp text of the point
	 * @param x first coordinate
	 * @param y second coordinate
	 * @param z third coordinate
	 * @param crsName name of the coordinate system
	 * @return point built from a single line
	 */
	private Point4D readLine( String  time, double x,double y,double z, String crsName ) {

		return new Point4D(Timestamp.valueOf(time), x, y,z, crsName);
	
	}
	
	
	private StreamTokenizer createTokenizer(InputStream contentStream){
		
		InputStreamReader inReader = new InputStreamReader( contentStream );

		StreamTokenizer strTokenizer = new StreamTokenizer(inReader);
		strTokenizer.commentChar('#');
		strTokenizer.ordinaryChars('0', '9');
		strTokenizer.wordChars('0', '9');
		//Setting parsing of words
		strTokenizer.wordChars('%', '%');
		strTokenizer.wordChars(':', ':');
		strTokenizer.wordChars('=', '=');
		strTokenizer.wordChars('/', '/');
		strTokenizer.wordChars('-', '-');
		strTokenizer.wordChars('?', '?');
		strTokenizer.eolIsSignificant(true);
		
        return strTokenizer; 
		
	}
	
}
