package trajectory;

import com.github.amsacode.predict4java.SatPos;
import com.github.amsacode.predict4java.Satellite;
import com.github.amsacode.predict4java.SatelliteFactory;
import com.github.amsacode.predict4java.TLE;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for the satellite trajectory program that the spatial query engine runs as
 * "<program> <name list file>". The real program is outside code that cannot be had; this one
 * reads the same name list (&orbit ELEMENTFILE, OUTPUTFILE, EPOCHFILE, REFERENCEFRAME, KERNELPATH /),
 * propagates the two-line elements of ELEMENTFILE with SGP4/SDP4 (predict4java) to every UTC time
 * of EPOCHFILE (yyyy-MM-dd HH:mm:ss) and writes a "crs=GEOspherical" line and "time longitude
 * latitude r" lines to OUTPUTFILE: GEO spherical, degrees, r = 6371 km + altitude. Only REFERENCEFRAME 'GEOspherical' is supported; KERNELPATH is not used.
 */
public class SatTrajectory {

	private static final double MEAN_EARTH_RADIUS = 6371;

	private static final Pattern NAMELIST_ENTRY = Pattern.compile("^\\s*(\\w+)\\s*=\\s*'(.*)'\\s*$");

	public static void main(String[] args) throws IOException, ParseException {
		Map<String, String> nameList = new HashMap<String, String>();
		for (String line : Files.readAllLines(Paths.get(args[0]))) {
			Matcher entry = NAMELIST_ENTRY.matcher(line);
			if (entry.matches())
				nameList.put(entry.group(1).toUpperCase(), entry.group(2));
		}
		if (!"GEOspherical".equals(nameList.get("REFERENCEFRAME")))
			throw new IllegalArgumentException("Unsupported REFERENCEFRAME " + nameList.get("REFERENCEFRAME"));

		List<String> elementLines = new ArrayList<String>();
		for (String line : Files.readAllLines(Paths.get(nameList.get("ELEMENTFILE"))))
			if (!line.trim().isEmpty())
				elementLines.add(line);
		if (elementLines.size() == 2)
			elementLines.add(0, new File(nameList.get("ELEMENTFILE")).getName());
		Satellite satellite = SatelliteFactory.createSatellite(new TLE(elementLines.toArray(new String[3])));

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		BufferedReader epochs = new BufferedReader(new FileReader(nameList.get("EPOCHFILE")));
		Writer output = new FileWriter(nameList.get("OUTPUTFILE"));
		try {
			output.write("crs=" + nameList.get("REFERENCEFRAME") + "\n");
			String epoch;
			while ((epoch = epochs.readLine()) != null) {
				if (epoch.trim().isEmpty())
					continue;
				satellite.calculateSatelliteVectors(dateFormat.parse(epoch.trim()));
				SatPos position = satellite.calculateSatelliteGroundTrack();
				double longitude = Math.toDegrees(position.getLongitude());
				if (longitude > 180)
					longitude -= 360;
				output.write(epoch.trim() + " " + longitude + " " + Math.toDegrees(position.getLatitude()) + " "
						+ (MEAN_EARTH_RADIUS + position.getAltitude()) + "\n");
			}
		} finally {
			epochs.close();
			output.close();
		}
	}

	/**
	 * Writes "sat-trajectory.sh" into the given folder: it runs this program with the JVM and the
	 * classes of the running application (this class, predict4java and the commons-lang it uses). Returns its path, the default program of the spatial
	 * query engine.
	 */
	public static String launcher(String folder) throws IOException {
		String classPath = codeSource(SatTrajectory.class) + File.pathSeparator + codeSource(TLE.class)
				+ File.pathSeparator + codeSource(StringUtils.class);
		File script = new File(folder, "sat-trajectory.sh");
		script.getParentFile().mkdirs();
		Writer writer = new FileWriter(script);
		writer.write("#!/bin/sh\nexec '" + System.getProperty("java.home") + "/bin/java' -cp '" + classPath + "' "
				+ SatTrajectory.class.getName() + " \"$@\"\n");
		writer.close();
		script.setExecutable(true);
		return script.getAbsolutePath();
	}

	private static String codeSource(Class<?> type) throws IOException {
		try {
			return Paths.get(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
		} catch (URISyntaxException ex) {
			throw new IOException(ex);
		}
	}
}
