/*
 * Stand-in for the outside server of the SOS service's cxs data provider (a CEA/UWS job server
 * whose output folder is shared with the provider), which cannot be had here. Written from its
 * only caller, CxsSOSDataProvider:
 *   POST <jobs> (a cea:tool document)     creates a PENDING job; 303 with Location <jobs>/<id>
 *   GET  <jobs>/<id>/phase                 <uws:phase>, POST phase=RUN to it runs the job
 *   POST <jobs>/<id> ACTION=DELETE         removes the job and its output folder
 * Its one tool, "tablequery", reads the rows of a table of this app's database whose time column
 * lies between the StartTime and StopTime parameters (UTC) and writes them to
 * <storageDir>/<id>/<file of its output parameter, without "internalstorage:">: the row count,
 * then each row after "@@", values joined by ",", times as yyyy-MM-dd'T'HH:mm:ss'Z'.
 */
package eu.bratavex.espas.stubs;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.springframework.web.HttpRequestHandler;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CxsJobServer implements HttpRequestHandler {

	private static final Logger logger = Logger.getLogger(CxsJobServer.class);
	private static final String CEA = "http://www.ivoa.net/xml/CEA/base/v1.1";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");

	/** A job: its tool, its parameters (name to value) and its UWS phase. */
	private static class Job {
		String tool;
		Map<String, String> input = new HashMap<String, String>();
		Map<String, String> output = new HashMap<String, String>();
		volatile String phase = "PENDING";
	}

	private final Map<String, Job> jobs = new ConcurrentHashMap<String, Job>();
	private ExecutorService executor;
	private DataSource dataSource;
	private File storageDir;

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setStorageDir(File storageDir) {
		this.storageDir = storageDir;
	}

	public void init() {
		storageDir.mkdirs();
		executor = Executors.newSingleThreadExecutor();
	}

	public void destroy() {
		executor.shutdownNow();
	}

	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// path: /<jobs>[/<id>[/phase]]
		String[] path = req.getPathInfo() == null ? new String[0] : req.getPathInfo().substring(1).split("/");
		Job job = path.length > 1 ? jobs.get(path[1]) : null;
		try {
			if (path.length == 1 && req.getMethod().equals("POST")) {
				String id = UUID.randomUUID().toString();
				jobs.put(id, readTool(req));
				resp.setStatus(303);
				resp.setHeader("Location", req.getRequestURL() + "/" + id);
			} else if (job == null) {
				resp.sendError(404, "No such job");
			} else if (path.length == 3 && path[2].equals("phase")) {
				if (req.getMethod().equals("POST") && "RUN".equals(req.getParameter("phase")) && job.phase.equals("PENDING")) {
					job.phase = "QUEUED";
					executor.execute(() -> run(path[1], job));
				}
				resp.setContentType("text/xml");
				resp.getWriter().write("<uws:phase xmlns:uws=\"http://www.ivoa.net/xml/UWS/v1.0\">" + job.phase + "</uws:phase>");
			} else if (path.length == 2 && req.getMethod().equals("POST") && "DELETE".equals(req.getParameter("ACTION"))) {
				jobs.remove(path[1]);
				FileUtils.deleteQuietly(new File(storageDir, path[1]));
				resp.setContentType("text/plain");
				resp.getWriter().write("deleted");
			} else {
				resp.sendError(400, "Unsupported request");
			}
		} catch (Exception e) {
			logger.error("Bad tool document", e);
			resp.sendError(400, "Bad tool document");
		}
	}

	/** The tool name and the name/value pairs of a cea:tool document. */
	private Job readTool(HttpServletRequest req) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = dbf.newDocumentBuilder().parse(req.getInputStream());
		Job job = new Job();
		job.tool = doc.getDocumentElement().getAttribute("name");
		for (String part : new String[] { "input", "output" }) {
			NodeList parts = doc.getElementsByTagNameNS(CEA, part);
			for (int i = 0; i < parts.getLength(); i++) {
				NodeList parameters = ((Element) parts.item(i)).getElementsByTagNameNS(CEA, "parameter");
				for (int j = 0; j < parameters.getLength(); j++) {
					Element parameter = (Element) parameters.item(j);
					(part.equals("input") ? job.input : job.output).put(
							parameter.getElementsByTagNameNS(CEA, "name").item(0).getTextContent().trim(),
							parameter.getElementsByTagNameNS(CEA, "value").item(0).getTextContent().trim());
				}
			}
		}
		return job;
	}

	private void run(String id, Job job) {
		job.phase = "EXECUTING";
		try {
			if (!job.tool.equals("tablequery")) {
				throw new IllegalArgumentException("Unknown tool " + job.tool);
			}
			String table = job.input.get("table");
			String columns = job.input.get("columns");
			String timeColumn = job.input.get("timecolumn");
			for (String names : new String[] { table, columns, timeColumn }) {
				if (names == null || !HqiServer.NAMES.matcher(names).matches()) {
					throw new IllegalArgumentException("Not a name list: " + names);
				}
			}
			File out = new File(storageDir, id + job.output.get("result").replace("internalstorage:", ""));
			out.getParentFile().mkdirs();
			StringBuilder rows = new StringBuilder();
			int count = 0;
			Connection conn = dataSource.getConnection();
			try {
				PreparedStatement stmt = conn.prepareStatement("select " + columns + " from " + table + " where " + timeColumn + " between ? and ? order by " + timeColumn);
				stmt.setTimestamp(1, Timestamp.valueOf(LocalDateTime.ofInstant(Instant.parse(job.input.get("StartTime")), ZoneOffset.UTC)));
				stmt.setTimestamp(2, Timestamp.valueOf(LocalDateTime.ofInstant(Instant.parse(job.input.get("StopTime")), ZoneOffset.UTC)));
				ResultSet rs = stmt.executeQuery();
				while (rs.next()) {
					rows.append("@@");
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						Object value = rs.getObject(i);
						rows.append(i > 1 ? "," : "").append(value instanceof Timestamp ? TIME.format(((Timestamp) value).toLocalDateTime()) : value == null ? "" : value);
					}
					rows.append("\n");
					count++;
				}
			} finally {
				conn.close();
			}
			PrintWriter writer = new PrintWriter(out, "UTF-8");
			writer.print(count + "\n" + rows);
			writer.close();
			job.phase = "COMPLETED";
		} catch (Exception e) {
			logger.error("Job " + id + " failed", e);
			job.phase = "ERROR";
		}
	}
}
