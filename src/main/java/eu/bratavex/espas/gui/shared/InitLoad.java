/*
 * Carries nineteen strings between server and client over GWT RPC: paths to help videos, PDFs,
 * plotting-tool downloads, demo data, guidelines and XML templates, plus one tracSystemURL. Values
 * are stored exactly as given; nothing checks format, existence or null, so the receiver gets
 * whatever the sender put in.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

public class InitLoad implements IsSerializable {
	
	/**
	 * The three video paths come first; the constructor takes them in this same order.
	 */
	private String pathForDataRegistrationVideo;
	private String pathForMetadataSearchVideo;
	private String pathForLocationSearchVideo;	
	private String dataModelPdfPath;
	private String ontologyPdfPath;
	/**
	 * The tecPlotter fields are a PDF path, four paths named for Linux and Windows in 32 and 64
	 * forms, and a demo-data path; the code treats all of them alike as plain strings.
	 */
	private String tecPlotterPdfPath;
	private String tecPlotterLinux32Path;
	private String tecPlotterLinux64Path;
	private String tecPlotterWindows32Path;
	private String tecPlotterWindows64Path;
	private String tecPlotterDemoDataPath;
	/**
	 * The users' manual has two entries, a PDF path and an HTML path.
	 */
	private String usersManualPdfPath;
	private String usersManualHTMLPath;
	/**
	 * The idlPlottingTool pair holds the tool path and its demo-file path.
	 */
	private String idlPlottingToolPath;
	private String idlPlottingToolDemoFilePath;
	/**
	 * wrapperInstructionsPath, sosGuidelinesPath and xmlTemplatesPath are further document paths,
	 * typed and handled like the rest.
	 */
	private String wrapperInstructionsPath;
	private String sosGuidelinesPath;
	private String xmlTemplatesPath;
	/**
	 * The only field named as a URL rather than a path; it is typed and handled the same way.
	 */
	private String tracSystemURL;
	
	/**
	 * Required by GWT RPC, which creates the object empty and then sets its fields; every path is
	 * null until set.
	 */
	public InitLoad() {}

	/**
	 * All nineteen parameters are Strings in the same order as the fields, so swapping two
	 * arguments still compiles and silently puts a path under the wrong getter; check the order
	 * against the field list when adding or moving one.
	 */
	public InitLoad(String pathForDataRegistrationVideo,
			String pathForMetadataSearchVideo, String pathForLocationSearchVideo, 
			String dataModelPdfPath, String ontologyPdfPath, String tecPlotterPdfPath, String tecPlotterLinux32Path, 
			String tecPlotterLinux64Path, String tecPlotterWindows32Path, String tecPlotterWindows64Path,
			String tecPlotterDemoDataPath, String usersManualPdfPath, String usersManualHTMLPath, 
			String idlPlottingToolPath, String idlPlottingToolDemoFilePath, 
			String wrapperInstructionsPath, String sosGuidelinesPath, String xmlTemplatesPath, String tracSystemURL) {
		this.pathForDataRegistrationVideo = pathForDataRegistrationVideo;
		this.pathForMetadataSearchVideo = pathForMetadataSearchVideo;
		this.pathForLocationSearchVideo = pathForLocationSearchVideo;
		this.dataModelPdfPath = dataModelPdfPath;
		this.ontologyPdfPath = ontologyPdfPath;
		this.tecPlotterPdfPath = tecPlotterPdfPath;
		this.tecPlotterLinux32Path = tecPlotterLinux32Path;
		this.tecPlotterLinux64Path = tecPlotterLinux64Path;
		this.tecPlotterWindows32Path = tecPlotterWindows32Path;
		this.tecPlotterWindows64Path = tecPlotterWindows64Path;
		this.tecPlotterDemoDataPath = tecPlotterDemoDataPath;
		this.usersManualPdfPath = usersManualPdfPath;
		this.usersManualHTMLPath = usersManualHTMLPath;
		this.idlPlottingToolPath = idlPlottingToolPath;
		this.idlPlottingToolDemoFilePath = idlPlottingToolDemoFilePath;
		this.wrapperInstructionsPath = wrapperInstructionsPath;
		this.sosGuidelinesPath = sosGuidelinesPath;
		this.xmlTemplatesPath = xmlTemplatesPath;
		this.tracSystemURL = tracSystemURL;
	}

	/**
	 * Getters return the stored reference directly and setters overwrite it with no copy or check;
	 * a null set here is passed on as null.
	 */
	public String getPathForDataRegistrationVideo() {
		return pathForDataRegistrationVideo;
	}

	public void setPathForDataRegistrationVideo(String pathForDataRegistrationVideo) {
		this.pathForDataRegistrationVideo = pathForDataRegistrationVideo;
	}

	public String getPathForMetadataSearchVideo() {
		return pathForMetadataSearchVideo;
	}

	public void setPathForMetadataSearchVideo(String pathForMetadataSearchVideo) {
		this.pathForMetadataSearchVideo = pathForMetadataSearchVideo;
	}

	public String getPathForLocationSearchVideo() {
		return pathForLocationSearchVideo;
	}

	public void setPathForLocationSearchVideo(String pathForLocationSearchVideo) {
		this.pathForLocationSearchVideo = pathForLocationSearchVideo;
	}

	public String getDataModelPdfPath() {
		return dataModelPdfPath;
	}

	public void setDataModelPdfPath(String dataModelPdfPath) {
		this.dataModelPdfPath = dataModelPdfPath;
	}

	public String getOntologyPdfPath() {
		return ontologyPdfPath;
	}

	public void setOntologyPdfPath(String ontologyPdfPath) {
		this.ontologyPdfPath = ontologyPdfPath;
	}
	
	public String getTecPlotterPdfPath() {
		return tecPlotterPdfPath;
	}

	public void setTecPlotterPdfPath(String tecPlotterPdfPath) {
		this.tecPlotterPdfPath = tecPlotterPdfPath;
	}

	public String getTecPlotterLinux32Path() {
		return tecPlotterLinux32Path;
	}

	public void setTecPlotterLinux32Path(String tecPlotterLinux32Path) {
		this.tecPlotterLinux32Path = tecPlotterLinux32Path;
	}

	public String getTecPlotterLinux64Path() {
		return tecPlotterLinux64Path;
	}

	public void setTecPlotterLinux64Path(String tecPlotterLinux64Path) {
		this.tecPlotterLinux64Path = tecPlotterLinux64Path;
	}

	public String getTecPlotterWindows32Path() {
		return tecPlotterWindows32Path;
	}

	public void setTecPlotterWindows32Path(String tecPlotterWindows32Path) {
		this.tecPlotterWindows32Path = tecPlotterWindows32Path;
	}
	
	public String getTecPlotterWindows64Path() {
		return tecPlotterWindows64Path;
	}

	public void setTecPlotterWindows64Path(String tecPlotterWindows64Path) {
		this.tecPlotterWindows64Path = tecPlotterWindows64Path;
	}

	public String getTecPlotterDemoDataPath() {
		return tecPlotterDemoDataPath;
	}

	public void setTecPlotterDemoDataPath(String tecPlotterDemoDataPath) {
		this.tecPlotterDemoDataPath = tecPlotterDemoDataPath;
	}

	public String getUsersManualPdfPath() {
		return usersManualPdfPath;
	}

	public void setUsersManualPdfPath(String usersManualPdfPath) {
		this.usersManualPdfPath = usersManualPdfPath;
	}

	public String getUsersManualHTMLPath() {
		return usersManualHTMLPath;
	}

	public void setUsersManualHTMLPath(String usersManualHTMLPath) {
		this.usersManualHTMLPath = usersManualHTMLPath;
	}
	
	public String getIdlPlottingToolPath() {
		return idlPlottingToolPath;
	}

	public void setIdlPlottingToolPath(String idlPlottingToolPath) {
		this.idlPlottingToolPath = idlPlottingToolPath;
	}
	
	public String getIdlPlottingToolDemoFilePath() {
		return idlPlottingToolDemoFilePath;
	}

	public void setIdlPlottingToolDemoFilePath(String idlPlottingToolDemoFilePath) {
		this.idlPlottingToolDemoFilePath = idlPlottingToolDemoFilePath;
	}

	public String getWrapperInstructionsPath() {
		return wrapperInstructionsPath;
	}

	public void setWrapperInstructionsPath(String wrapperInstructionsPath) {
		this.wrapperInstructionsPath = wrapperInstructionsPath;
	}

	public String getSosGuidelinesPath() {
		return sosGuidelinesPath;
	}

	public void setSosGuidelinesPath(String sosGuidelinesPath) {
		this.sosGuidelinesPath = sosGuidelinesPath;
	}

	public String getXmlTemplatesPath() {
		return xmlTemplatesPath;
	}

	public void setXmlTemplatesPath(String xmlTemplatesPath) {
		this.xmlTemplatesPath = xmlTemplatesPath;
	}

	public String getTracSystemURL() {
		return tracSystemURL;
	}

	/**
	 * Setter for the last field; like the others it accepts any string, including null or empty.
	 */
	public void setTracSystemURL(String tracSystemURL) {
		this.tracSystemURL = tracSystemURL;
	}
}
