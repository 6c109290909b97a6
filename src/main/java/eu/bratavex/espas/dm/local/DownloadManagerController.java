/*
 * Exposes three HTTP endpoints over an injected LocalDownloadManager. One takes a JSON list of
 * ResultDescriptor objects and a time to live, starts a download and returns the request id as
 * JSON. One returns a request's status as JSON, and one streams that request's ZIP bundle as an
 * attachment. The manager must be set through setManager before any request arrives. Each endpoint
 * logs its failure and sets status 500 only if the response is not yet committed.
 */
package eu.bratavex.espas.dm.local;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class DownloadManagerController {
	private static Logger logger = Logger.getLogger(DownloadManagerController.class);
	private LocalDownloadManager manager = null;
	
	@RequestMapping("/download")
	public void download(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			String descriptors = request.getParameter("descriptors");
			System.out.println(descriptors);
			// parseInt throws NumberFormatException when timeToLive is missing or not an integer,
			// and the catch below turns that into a 500.
			int ttl = Integer.parseInt(request.getParameter("timeToLive"));
			
			Gson gson = GsonUtils.createGson();
			
			// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
			// ResultDescriptor objects rather than generic maps.
			List<ResultDescriptor> list = gson.fromJson(descriptors, new TypeToken<List<ResultDescriptor>>() {}.getType());
			
			response.setContentType("application/json");
			// Context and status listener are passed as null. The returned request id is
			// serialized as a JSON string, so abc is written as "abc" with its quotes.
			response.getOutputStream().write(GsonUtils.createGson().toJson(manager.download(null, list, ttl, null)).getBytes());
		} catch(Exception e) {
			logger.error("Error starting download", e);
			// Once the response is committed, its status can no longer be changed, so the 500 is
			// set only before any output has gone out.
			if (!response.isCommitted()) {
				response.setStatus(500);
			}
		}
	}
	
	@RequestMapping("/getStatus")
	public void getStatus(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			String requestId = request.getParameter("requestId");
			
			Gson gson = GsonUtils.createGson();
			
			response.setContentType("application/json");
			response.getOutputStream().write(gson.toJson(manager.getStatus(requestId)).getBytes());
			
		}  catch(Exception e) {
			logger.error("Error getting status", e);
			if (!response.isCommitted()) {
				response.setStatus(500);
			}
		}
	}
	
	@RequestMapping("/getBundle")
	public void getBundle(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String requestId = request.getParameter("requestId");
		DownloadStatus requestStatus = manager.getStatus(requestId);		
		try {
			response.setContentType("application/octet-stream");
			logger.debug("Filename = " + requestStatus.getFileName());
	        // The attachment name is the status's file name plus ".zip", so a file name of run42
	        // gives run42.zip.
	        response.setHeader("Content-Disposition", "attachment; filename=" + requestStatus.getFileName() + ".zip");

	        // Copy the stream to the response's output stream.
	        InputStream bundle = manager.getBundle(requestId);
	        try {
	        	IOUtils.copy(bundle, response.getOutputStream());
	        } finally {
	        	// Runs even if copying fails, and closeQuietly swallows any error raised while
	        	// closing.
	        	IOUtils.closeQuietly(bundle);
	        }
		} catch(Exception e) {
			logger.error("Error getting bundle", e);
			if (!response.isCommitted()) {
				response.setStatus(500);
			}
		}

	}	

	public LocalDownloadManager getManager() {
		return manager;
	}

	public void setManager(LocalDownloadManager manager) {
		this.manager = manager;
	}
	
	
}
