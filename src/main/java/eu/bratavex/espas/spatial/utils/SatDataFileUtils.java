package eu.bratavex.espas.spatial.utils;

import eu.bratavex.espas.spatial.QueryCRS;
import eu.bratavex.espas.spatial.TimePeriodConstraint;
import eu.bratavex.espas.spatial.impl.TimePeriodCalculator;
import eu.bratavex.espas.util.sat.Point4D;
import eu.bratavex.espas.util.sat.SatLocationParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Reads and writes the files shared with the satellite trajectory program.
 * <ul>
 * <li>satellite list: one "satellite title=TLE file name" a line, '#' starts a comment;</li>
 * <li>epoch file: one UTC time (yyyy-MM-dd HH:mm:ss) a line, the instants to evaluate;</li>
 * <li>trajectory output, read by SatLocationParser: one "time longitude latitude r" a line (UTC;
 * GEO spherical, degrees, r in km from the Earth's centre), '#' starts a comment.</li>
 * </ul>
 */
public class SatDataFileUtils {

	private static final Logger _logger = Logger.getLogger(SatDataFileUtils.class);

	public static final String EPOCH_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public SatDataFileUtils() {
	}

	public Map<String, String> getSatNameLocationFileMap(File satelliteList) throws FileNotFoundException {
		Map<String, String> satFiles = new HashMap<String, String>();
		BufferedReader reader = new BufferedReader(new FileReader(satelliteList));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				int separator = line.lastIndexOf('=');
				if (line.isEmpty() || line.startsWith("#") || separator < 0) {
					continue;
				}
				satFiles.put(line.substring(0, separator).trim(), line.substring(separator + 1).trim());
			}
		} catch (IOException ex) {
			_logger.error("Failed to read satellite list " + satelliteList, ex);
		} finally {
			try {
				reader.close();
			} catch (IOException ex) {
				_logger.warn("Failed to close satellite list " + satelliteList, ex);
			}
		}
		return satFiles;
	}

	/**
	 * Writes the evaluation instants of the query slots (the middle element of each slot).
	 */
	public void generateEpochFile(File epochFile, TimePeriodCalculator calc, TimePeriodConstraint tc) throws IOException {
		SimpleDateFormat dateFormat = createEpochFormat();
		FileWriter writer = new FileWriter(epochFile);
		try {
			for (Date[] slot : calc.findPeriodicTimestamps(tc.getFromDate(), tc.getToDate(), calc.estimatePeriod(tc))) {
				writer.write(dateFormat.format(slot[1]) + "\n");
			}
		} finally {
			writer.close();
		}
	}

	/**
	 * Maps each time of the trajectory output to its position as a GML 3.2 point in GEO
	 * spherical coordinates ("latitude longitude r", the GML order of lat/lon systems). The map may
	 * be changed by the caller.
	 */
	public Map<Date, String> getSatLocationXMLRecords(File trajectoryOutput) throws IOException {
		Map<Date, String> locations = new HashMap<Date, String>();
		SimpleDateFormat dateFormat = createEpochFormat();
		SatLocationParser parser = new SatLocationParser();
		InputStream output = new FileInputStream(trajectoryOutput);
		try {
			parser.parse(output);
		} finally {
			output.close();
		}
		for (Point4D position : parser.getSatPoints()) {
			try {
				// The parser reads the times in the JVM's time zone; the file holds UTC times.
				locations.put(dateFormat.parse(position.getTime().toString()), "<gml:Point xmlns:gml=\"http://www.opengis.net/gml/3.2\" srsName=\""
						+ QueryCRS.GEOSpherical.espasValue() + "\"><gml:pos srsDimension=\"3\">"
						+ position.getY() + " " + position.getX() + " " + position.getZ() + "</gml:pos></gml:Point>");
			} catch (ParseException ex) {
				throw new IOException(ex);
			}
		}
		return locations;
	}

	private SimpleDateFormat createEpochFormat() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(EPOCH_FORMAT);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateFormat;
	}
}
