package eu.bratavex.espas.gui.server.user.dataregistration;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands a rendered registration record back as a file: the data registration forms post the record
 * (multipart field "template") and its file name (field "fileName") to "<module>/xml".
 */
public class XMLDownloadServlet extends HttpServlet {

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String template = request.getParameter("template");
		// Only the last path segment is kept, so the name can't point into folders.
		String fileName = request.getParameter("fileName").replaceAll(".*[/\\\\]", "").replace("\"", "");

		response.setContentType("application/xml");
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
		response.getWriter().write(template);
	}
}
