/*
 * Loads nineteen string values from the web application's Spring context once, when the servlet
 * starts, and returns them to GWT RPC callers bundled in an InitLoad. init fills the fields, and
 * getSupportContent only reads them, so every call returns the same values until the servlet is
 * restarted. Each value is looked up by bean name, and the mapping from bean name to field to
 * InitLoad setter is fixed in code.
 */
package eu.bratavex.espas.gui.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import eu.bratavex.espas.gui.client.SupportContentService;
import eu.bratavex.espas.gui.shared.InitLoad;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Reads from the application context several paths to support content
 * 
 */
public class SupportContentServiceImpl extends RemoteServiceServlet
		implements SupportContentService {

	/**
	 * Each of these fields is null until init runs and is read by every later call to
	 * getSupportContent.
	 */
	private String pathForDataRegistrationVideo = null;
	private String pathForMetadataSearchVideo = null;
	private String pathForLocationSearchVideo = null;
	private String pathForOntologyPdf = null;
	private String pathForDataModelPdf = null;
	private String pathForTECPlotterDocumentation = null;
	private String pathForTECPlotterLinux32bit = null;
	private String pathForTECPlotterLinux64bit = null;
	private String pathForTECPlotterWindows32bit = null;
	private String pathForTECPlotterWindows64bit = null;
	private String pathForTECPlotterDemoData = null;
	private String pathForUsersManualPfd = null;
	private String pathForUsersManualHTML = null;
	private String pathForIDLPlottingTool = null;
	private String pathForIDLPlottingToolDemoFile = null;
	private String pathForWrapperInstructions = null;
	private String pathForSOSGuidelines = null;
	private String pathForXMLTemplates = null;
	private String pathForTracSystem = null;
	
	@Override
	public void init(ServletConfig config) throws ServletException	{
		super.init(config);
		// Reads the Spring context attached to this servlet context, which must already be started
		// when the servlet initialises.
		ApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(getServletContext());
		// Each named bean must exist and be a String; a missing name or another type fails init
		// with a Spring or cast exception.
		pathForDataRegistrationVideo = (String)context.getBean("espas.gui.dataregistration.video");
		pathForMetadataSearchVideo = (String)context.getBean("espas.gui.metadatasearch.video");
		pathForLocationSearchVideo = (String)context.getBean("espas.gui.locationsearch.video");
		pathForOntologyPdf = (String)context.getBean("espas.gui.ontology.document");
		pathForDataModelPdf = (String)context.getBean("espas.gui.datamodel.document");
		// The documentation bean is the one later passed to setTecPlotterPdfPath.
		pathForTECPlotterDocumentation = (String)context.getBean("espas.gui.tecplotter.documentation");
		pathForTECPlotterLinux32bit = (String)context.getBean("espas.gui.tecplotter.linux32");
		pathForTECPlotterLinux64bit = (String)context.getBean("espas.gui.tecplotter.linux64");
		pathForTECPlotterWindows32bit = (String)context.getBean("espas.gui.tecplotter.windows32");
		pathForTECPlotterWindows64bit = (String)context.getBean("espas.gui.tecplotter.windows64");
		pathForTECPlotterDemoData = (String)context.getBean("espas.gui.tecplotter.demodata");
		// Feeds setUsersManualPdfPath below.
		pathForUsersManualPfd = (String)context.getBean("espas.gui.manual.pdf");
		pathForUsersManualHTML = (String)context.getBean("espas.gui.manual.html");
		pathForIDLPlottingTool = (String)context.getBean("espas.gui.idlplottingtool.code");
		pathForIDLPlottingToolDemoFile = (String)context.getBean("espas.gui.idlplottingtool.demofile");
		pathForWrapperInstructions = (String)context.getBean("espas.gui.wrapperinstallationinstructions");
		pathForSOSGuidelines = (String)context.getBean("espas.gui.sosguidelines");
		pathForXMLTemplates = (String)context.getBean("espas.gui.xmltemplates");
		// This value is passed to setTracSystemURL below, the only setter in the list that is
		// named as a URL.
		pathForTracSystem = (String)context.getBean("espas.gui.tracsystem");
	}

	@Override
	public InitLoad getSupportContent() {
		// A fresh InitLoad is built on each call, so callers never share one instance; only the
		// string values are shared.
		InitLoad initLoad = new InitLoad();
		initLoad.setPathForDataRegistrationVideo(pathForDataRegistrationVideo);
		initLoad.setPathForMetadataSearchVideo(pathForMetadataSearchVideo);
		initLoad.setPathForLocationSearchVideo(pathForLocationSearchVideo);
		// The setter names here follow a different pattern from the field names, so when adding an
		// entry, match the field to its setter rather than relying on the names lining up.
		initLoad.setOntologyPdfPath(pathForOntologyPdf);
		initLoad.setDataModelPdfPath(pathForDataModelPdf);
		// Receives the value loaded from the bean espas.gui.tecplotter.documentation.
		initLoad.setTecPlotterPdfPath(pathForTECPlotterDocumentation);
		initLoad.setTecPlotterLinux32Path(pathForTECPlotterLinux32bit);
		initLoad.setTecPlotterLinux64Path(pathForTECPlotterLinux64bit);
		initLoad.setTecPlotterWindows32Path(pathForTECPlotterWindows32bit);
		initLoad.setTecPlotterWindows64Path(pathForTECPlotterWindows64bit);
		initLoad.setTecPlotterDemoDataPath(pathForTECPlotterDemoData);
		initLoad.setUsersManualPdfPath(pathForUsersManualPfd);
		initLoad.setUsersManualHTMLPath(pathForUsersManualHTML);
		initLoad.setIdlPlottingToolPath(pathForIDLPlottingTool);
		initLoad.setIdlPlottingToolDemoFilePath(pathForIDLPlottingToolDemoFile);
		initLoad.setWrapperInstructionsPath(pathForWrapperInstructions);
		initLoad.setSosGuidelinesPath(pathForSOSGuidelines);
		initLoad.setXmlTemplatesPath(pathForXMLTemplates);
		// Any value that init got as null from its bean is passed on as null.
		initLoad.setTracSystemURL(pathForTracSystem);
		return initLoad;
	}
}
