/*
 * Handles remote GUI calls that turn metadata objects into XML through Velocity templates and,
 * when asked, store that XML. Each public save method first marks its object Valid, then marks it
 * Invalid and returns early if its identifier is already in the identifier table or, for
 * platforms, operations and observations, if a location or extent fails validation. Update methods
 * skip the identifier check. Objects that pass go to a per-type helper, which puts the rendered
 * XML on the object and, if the save flag is set, passes it to saveXML. saveXML writes a backup
 * file and imports the record through the result-set and database services. The engine,
 * datasource, locators, database name, XSLT text and backup folder are all set in init and read by
 * every later call, so init must finish first.
 */
package eu.bratavex.espas.gui.server.user.dataregistration;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import eu.bratavex.api.enabling.DatabaseService;
import eu.bratavex.api.enabling.ResultSetService;
import eu.bratavex.domain.EPR;
import eu.bratavex.espas.gui.client.user.dataregistration.DataEntryService;
import eu.bratavex.espas.gui.shared.Acquisition;
import eu.bratavex.espas.gui.shared.CompositeProcess;
import eu.bratavex.espas.gui.shared.Computation;
import eu.bratavex.espas.gui.shared.GeovertExtent;
import eu.bratavex.espas.gui.shared.Individual;
import eu.bratavex.espas.gui.shared.Instrument;
import eu.bratavex.espas.gui.shared.Observation;
import eu.bratavex.espas.gui.shared.ObservationCollection;
import eu.bratavex.espas.gui.shared.Operation;
import eu.bratavex.espas.gui.shared.Organization;
import eu.bratavex.espas.gui.shared.Platform;
import eu.bratavex.espas.gui.shared.Project;
import eu.bratavex.espas.gui.shared.ValidityStatus;
import eu.bratavex.espas.util.MetadataValidator;
import eu.bratavex.utils.CascadingPropertyLoader;

import gr.zaltelin.di.driver.util.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.apache.velocity.tools.generic.DateTool;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * One servlet instance serves every RPC call. All fields are filled in init and afterwards change
 * only through the two setters.
 */
public class DataEntryServiceImpl extends RemoteServiceServlet implements DataEntryService {

	/**
	 * Connection source for the duplicate-identifier query in localIdExists. It is looked up in
	 * init and can be replaced through setDatasource.
	 */
	private DataSource datasource = null;
	/**
	 * Compared against the full identifier string that localIdExists builds. Any returned row
	 * means the identifier is already taken.
	 */
	private static final String GET_RECORD_BY_ID = "select * from identifier where espasid=? ;";

	/**
	 * Single engine shared by all render helpers. It must be configured and initialised in init
	 * before any getTemplate call.
	 */
	private VelocityEngine ve = new VelocityEngine();
	/**
	 * Both locators are resolved on each saveXML call. The result-set service carries the record,
	 * and the database service performs the import.
	 */
	private ServiceLocator<DatabaseService> dbServiceLocator = null;
	private ServiceLocator<ResultSetService> rsServiceLocator = null;

	/**
	 * Database name passed to every import.
	 */
	private String dbName = null;
	/**
	 * Complete text of the XSLT resource, read once in init and passed unchanged to each import.
	 */
	private String xslt = null;

	private ApplicationContext context = null;

	private Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Folder that receives backup copies in saveXML.
	 */
	private String path = null;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		context = WebApplicationContextUtils.getWebApplicationContext(this.getServletContext());

		// Looks up the same web application context a second time; the datasource bean is taken
		// from it.
		ApplicationContext datasourceContext = WebApplicationContextUtils.getWebApplicationContext(this.getServletContext());
		datasource = (DataSource) datasourceContext.getBean("espas.gui.datasource");

		// Templates are resolved from the classpath, so each name given to getTemplate is a
		// classpath resource path.
		this.ve.setProperty("resource.loader", "classpath");
		this.ve.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
		// Routes the engine's own log output to the log4j root logger.
		this.ve.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.Log4JLogChute");
		this.ve.setProperty("runtime.log.logsystem.log4j.logger", "root");
		// A failed engine init is logged and stops servlet init, since template lookups later
		// depend on the engine having started.
		try {
			this.ve.init();
		} catch (Exception e1) {
			logger.error("Error initializing velocity", e1);
			throw new ServletException("Error initializing velocity", e1);
		}

		// These are raw casts. A bean of another service type passes here and fails with
		// ClassCastException only when getService is used in saveXML.
		dbServiceLocator = (ServiceLocator) context.getBean("dbServiceLocator");
		rsServiceLocator = (ServiceLocator) context.getBean("resultSetServiceLocator");
		// Properties come from the shared property loader; a missing key gives null.
		dbName =
				((CascadingPropertyLoader) context.getBean("cascadingPropertyLoader")).getProperties()
						.getProperty("services.espas.gui.db.name");

		path =
				((CascadingPropertyLoader) context.getBean("cascadingPropertyLoader")).getProperties()
						.getProperty("espas.gui.xml.path");
		// Creates the backup folder and any missing parents. If the property is absent, the path
		// is null, new File throws NullPointerException, and init fails.
		new File(path).mkdirs();
		// XSLT applied when importing records into the database
		Resource xResource =
				context.getResource(((CascadingPropertyLoader) context.getBean("cascadingPropertyLoader")).getProperties()
						.getProperty("services.espas.gui.dbxslt"));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// A read failure stops servlet init.
		InputStream xIn = null;
		try {
			xIn = xResource.getInputStream();
			IOUtils.copy(xIn, baos);
			// The resource is copied whole into memory and decoded with the platform default
			// charset.
			xslt = new String(baos.toByteArray());
		} catch (IOException e) {
			throw new ServletException("Error reading the XSLT resource", e);
		} finally {
			// Runs even when getInputStream failed and xIn is still null; closeQuietly ignores
			// that case.
			IOUtils.closeQuietly(xIn);
		}
	}

	/**
	 * Marks the individual Valid, then checks its identifier under the individual prefix. On a
	 * duplicate, both the identifier and the individual are marked Invalid and the method returns
	 * without rendering, so the caller learns the outcome from these flags, not from an exception.
	 */
	public Individual saveIndividual(Individual individual, boolean save) throws Exception {

		individual.setValidityStatus(ValidityStatus.Valid);

		if (localIdExists("http://resources.espas-fp7.eu/individual/", individual.getIdentifier().getNamespace(), individual
				.getIdentifier().getLocalId(), individual.getIdentifier().getVersion())) {
			individual.getIdentifier().setValidityStatus(ValidityStatus.Invalid);
			individual.setValidityStatus(ValidityStatus.Invalid);
			return individual;
		}

		saveIndividualXML(individual, save);

		return individual;
	}

	/**
	 * Goes straight to rendering with no duplicate check and no status reset, so an identifier
	 * already in the table can be rendered and stored again.
	 */
	public Individual updateIndividual(Individual individual, boolean save) throws Exception {

		saveIndividualXML(individual, save);

		return individual;
	}

	private void saveIndividualXML(Individual individual, boolean save) throws Exception {
		// The template receives the entity, a DateTool, and the two commons-lang classes, whose
		// static methods the template can call.
		VelocityContext context = new VelocityContext();
		context.put("individual", individual);
		context.put("dateTool", new DateTool());
		context.put("StringEscapeUtils", StringEscapeUtils.class);
		context.put("RandomStringUtils", RandomStringUtils.class);

		Template t = this.ve.getTemplate("eu/bratavex/espas/gui/server/user/dataregistration/IndividualXML.vm");

		StringWriter writer = new StringWriter();
		t.merge(context, writer);

		// The regex removes every line holding only spaces or tabs, so "a\n  \nb" becomes "a\nb".
		// The object carries this trimmed text back to the client.
		individual.setTemplate(writer.toString().replaceAll("(?m)^[ \t]*\r?\n", ""));

		if (save) {
			// saveXML receives the untrimmed render. It trims only the backup copy, so the
			// database import gets the raw text.
			saveXML(writer.toString(), individual.getIdentifier().getNamespace(), individual.getIdentifier().getLocalId(),
					"Individual");
			System.out.println(writer.toString().replaceAll("(?m)^[ \t]*\r?\n", ""));
		}
	}

	/**
	 * Same flow as saveIndividual, using the organisation prefix for the duplicate check.
	 */
	public Organization saveOrganization(Organization organization, boolean save) throws Exception {

		organization.setValidityStatus(ValidityStatus.Valid);

		if (localIdExists("http://resources.espas-fp7.eu/organisation/", organization.getIdentifier().getNamespace(),
				organization.getIdentifier().getLocalId(), organization.getIdentifier().getVersion())) {
			organization.getIdentifier().setValidityStatus(ValidityStatus.Invalid);
			organization.setValidityStatus(ValidityStatus.Invalid);
			return organization;
		}

		saveOrganizationXML(organization, save);

		return organization;
	}

	public Organization updateOrganization(Organization organization, boolean save) throws Exception {

		saveOrganizationXML(organization, save);

		return organization;
	}

	/**
	 * The type label passed to saveXML becomes part of the backup name, for example
	 * ns-id-Organisation.xml.
	 */
	private void saveOrganizationXML(Organization organization, boolean save) throws Exception {
		VelocityContext context = new VelocityContext();
		context.put("organization", organization);
		context.put("dateTool", new DateTool());
		context.put("StringEscapeUtils", StringEscapeUtils.class);
		context.put("RandomStringUtils", RandomStringUtils.class);

		Template t = this.ve.getTemplate("eu/bratavex/espas/gui/server/user/dataregistration/OrganizationXML.vm");

		StringWriter writer = new StringWriter();
		t.merge(context, writer);

		organization.setTemplate(writer.toString().replaceAll("(?m)^[ \t]*\r?\n", ""));

		if (save) {
			saveXML(writer.toString(), organization.getIdentifier().getNamespace(), organization.getIdentifier().getLocalId(),
					"Organisation");
			System.out.println(writer.toString().replaceAll("(?m)^[ \t]*\r?\n", ""));
		}
	}

	/**
	 * Unlike the simpler savers, a duplicate identifier does not return at once. The location is
	 * still checked so both problems are flagged in one reply, and isValid collects them.
	 */
	public Platform savePlatform(Platform platform, boolean save) throws Exception {

		boolean isValid = true;

		platform.setValidityStatus(ValidityStatus.Valid);

		if (localIdExists("http://resources.espas-fp7.eu/platform/", platform.getIdentifier().getNamespace(), platform.getIdentifier()
				.getLocalId(), platform.getIdentifier().getVersion())) {
			platform.getIdentifier().setValidityStatus(ValidityStatus.Invalid);
			platform.setValidityStatus(ValidityStatus.Invalid);
			isValid = false;
		}
		if (platform.getLocation() != null) {
			platform.getLocation().setValidityStatus(ValidityStatus.Valid);
			// An Invalid result marks the location Invalid. Unsupported marks the location
			// Unsupported. Both make the platform Invalid; any other result leaves the location
			// Valid.
			MetadataValidator.ValidityStatus validityStatus = MetadataValidator.isValidGMLLocation(platform.getLocation().getLocationGml());
			if (validityStatus.equals(MetadataValidator.ValidityStatus.Invalid)) {
				platform.getLocation().setValidityStatus(ValidityStatus.Invalid);
				platform.setValidityStatus(ValidityStatus.Invalid);
				isValid = false;
			} else if (validityStatus.equals(MetadataValidator.ValidityStatus.Unsupported)) {
				platform.getLocation().setValidityStatus(ValidityStatus.Unsupported);
				platform.setValidityStatus(ValidityStatus.Invalid);
				isValid = false;
			}
		}

		// Any flagged problem stops the call before rendering, so nothing is written or imported.
		if (!isValid) {
			return platform;
		}

		savePlatformXML(platform, save);

		return platform;
	}

	/**
	 * A platform flagged as deleted skips the status reset and location checks and goes straight
	 * to rendering. Its validity fields stay as the client sent them.
	 */
	public Platform updatePlatform(Platform platform, boolean save) throws Exception {

		if (!platform.isDeleted()) {
			boolean valid = true;

			platform.setValidityStatus(ValidityStatus.Valid);
			// Same location rules as savePlatform, but there is no duplicate check, since the
			// identifier may already exist.
			if (platform.getLocation() != null) {
				platform.getLocation().setValidityStatus(ValidityStatus.Valid);
				MetadataValidator.ValidityStatus validityStatus = MetadataValidator.isValidGMLLocation(platform.getLocation().getLocationGml());
				if (validityStatus.equals(MetadataValidator.ValidityStatus.Invalid)) {
					platform.getLocation().setValidityStatus(ValidityStatus.Invalid);
					platform.setValidityStatus(ValidityStatus.Invalid);
					valid = false;
				} else if (validityStatus.equals(MetadataValidator.ValidityStatus.Unsupported)) {
					platform.getLocation().setValidityStatus(ValidityStatus.Unsupported);
					platform.setValidityStatus(ValidityStatus.Invalid);
					valid = false;
				}
			}

			if (!valid) {
				return platform;
			}

		}

		savePlatformXML(platform, save);

		return platform;
	}

	/**
	 * Renders PlatformXML.vm; saving uses the Platform label in the backup name.
	 */
	private void savePlatformXML(Platform platform, boolean save) throws Exception {
		VelocityContext context = new VelocityContext();
		context.put("platform", platform);
		context.put("dateTool", new DateTool());
		context.put("StringEscapeUtils", StringEscapeUtils.class);
		context.put("RandomStringUtils", RandomStringUtils.class);

		Template t = this.ve.getTemplate("eu/bratavex/espas/gui/server/user/dataregistration/PlatformXML.vm");

		StringWriter writer = new StringWriter();
		t.merge(context, writer);

		platform.setTemplate(writer.toString().replaceAll("(?m)^[ \t]*\r?\n", ""));

		if (save) {
			saveXML(writer.toString(), platform.getIdentifier().getNamespace(), platform.getIdentifier().getLocalId(), "Platform");
			System.out.println(writer.toString().replaceAll("(?m)^[ \t]*\r?\n", ""));
		}
	}

	/**
	 * Project variant of the duplicate-check-then-render flow, using the project prefix.
	 */
	public Project saveProject(Project project, boolean save) throws Exception {

		project.setValidityStatus(ValidityStatus.Valid);

		if (localIdExists("http://resources.espas-fp7.eu/project/", project.getIdentifier().getNamespace(), project.getIdentifier()
				.getLocalId(), project.getIdentifier().getVersion())) {
			project.getIdentifier().setValidityStatus(ValidityStatus.Invalid);
			project.setValidityStatus(ValidityStatus.Invalid);
			return project;
		}

		saveProjectXML(project, save);

		return project;
	}

	/**
	 * No duplicate check and no status reset, as with the other simple update methods.
	 */
	public Project updateProject(Project project, boolean save) throws Exception {

		saveProjectXML(project, save);

		return project;
	}

	private void saveProjectXML(Project project, boolean save) throws Exception {
		VelocityContext context = new VelocityContext();
		context.put("project", project);
		context.put("dateTool", new DateTool());
		context.put("StringEscapeUtils", StringEscapeUtils.class);
		context.put("RandomStringUtils", RandomStringUtils.class);

		Template t = this.ve.getTemplate("eu/bratavex/espas/gui/server/user/dataregistration/ProjectXML.vm");

		StringWriter writer = new StringWriter();
		t.merge(context, writer);

		project.setTemplate(writer.toString().replaceAll("(?m)^[ \t]*\r?\n", ""));

		if (save) {
			saveXML(writer.toString(), project.getIdentifier().getNamespace(), project.getIdentifier().getLocalId(), "Project");
			System.out.println(writer.toString().replaceAll("(?m)^[ \t]*\r?\n", ""));
		}
	}

	/**
	 * Instrument variant of the same flow, using the instrument prefix.
	 */
	public Instrument saveInstrument(Instrument instrument, boolean save) throws Exception {

		instrument.setValidityStatus(ValidityStatus.Valid);

		if (localIdExists("http://resources.espas-fp7.eu/instrument/", instrument.getIdentifier().getNamespace(),
				instrument.getIdentifier().getLocalId(), instrument.getIdentifier().getVersion())) {
			instrument.getIdentifier().setValidityStatus(ValidityStatus.Invalid);
			instrument.setValidityStatus(ValidityStatus.Invalid);
			return instrument;
		}

		saveInstrumentXML(instrument, save);

		return instrument;
	}

	public Instrument updateInstrument(Instrument instrument, boolean save) throws Exception {

		saveInstrumentXML(instrument, save);

		return instrument;
	}

	/**
	 * Renders InstrumentXML.vm and optionally stores it with the Instrument label.
	 */
	private void saveInstrumentXML(Instrument instrument, boolean save) throws Exception {
		VelocityContext context = new VelocityContext();
		context.put("instrument", instrument);
		context.put("dateTool", new DateTool());
		context.put("StringEscapeUtils", StringEscapeUtils.class);
		context.put("RandomStringUtils", RandomStringUtils.class);

		Template t = this.ve.getTemplate("eu/bratavex/espas/gui/server/user/dataregistration/InstrumentXML.vm");

		StringWriter writer = new StringWriter();
		t.merge(context, writer);

		instrument.setTemplate(writer.toString().replaceAll("(?m)^[ \t]*\r?\n", ""));

		if (save) {
			saveXML(writer.toString(), instrument.getIdentifier().getNamespace(), instrument.getIdentifier().getLocalId(),
					"Instrument");
			System.out.println(writer.toString().replaceAll("(?m)^[ \t]*\r?\n", ""));
		}
	}

	/**
	 * Follows savePlatform: a duplicate identifier and a bad location are both checked before one
	 * early return.
	 */
	public Operation saveOperation(Operation operation, boolean save) throws Exception {

		boolean isValid = true;

		operation.setValidityStatus(ValidityStatus.Valid);

		if (localIdExists("http://resources.espas-fp7.eu/operation/", operation.getIdentifier().getNamespace(), operation
				.getIdentifier().getLocalId(), operation.getIdentifier().getVersion())) {
			operation.getIdentifier().setValidityStatus(ValidityStatus.Invalid);
			operation.setValidityStatus(ValidityStatus.Invalid);
			isValid = false;
		}
		if (operation.getLocation() != null) {
			operation.getLocation().setValidityStatus(ValidityStatus.Valid);
			// An Unsupported location is recorded on the location itself, but the operation as a
			// whole is still marked Invalid.
			MetadataValidator.ValidityStatus validityStatus = MetadataValidator.isValidGMLLocation(operation.getLocation().getLocationGml());
			if (validityStatus.equals(MetadataValidator.ValidityStatus.Invalid)) {
				operation.getLocation().setValidityStatus(ValidityStatus.Invalid);
				operation.setValidityStatus(ValidityStatus.Invalid);
				isValid = false;
			} else if (validityStatus.equals(MetadataValidator.ValidityStatus.Unsupported)) {
				operation.getLocation().setValidityStatus(ValidityStatus.Unsupported);
				operation.setValidityStatus(ValidityStatus.Invalid);
				isValid = false;
			}
		}

		if (!isValid) {
			return operation;
		}

		saveOperationXML(operation, save);

		return operation;
	}

	/**
	 * A deleted operation bypasses validation and is rendered and optionally stored directly.
	 */
	public Operation updateOperation(Operation operation, boolean save) throws Exception {

		if (!operation.isDeleted()) {
			boolean valid = true;

			operation.setValidityStatus(ValidityStatus.Valid);
			if (operation.getLocation() != null) {
				operation.getLocation().setValidityStatus(ValidityStatus.Valid);
				MetadataValidator.ValidityStatus validityStatus = MetadataValidator.isValidGMLLocation(operation.getLocation().getLocationGml());
				if (validityStatus.equals(MetadataValidator.ValidityStatus.Invalid)) {
					operation.getLocation().setValidityStatus(ValidityStatus.Invalid);
					operation.setValidityStatus(ValidityStatus.Invalid);
					valid = false;
				} else if (validityStatus.equals(MetadataValidator.ValidityStatus.Unsupported)) {
					operation.getLocation().setValidityStatus(ValidityStatus.Unsupported);
					operation.setValidityStatus(ValidityStatus.Invalid);
					valid = false;
				}
			}

			if (!valid) {
				return operation;
			}

		}

		saveOperationXML(operation, save);

		return operation;
	}

	/**
	 * Renders OperationXML.vm; the Operation label goes into the backup name.
	 */
	private void saveOperationXML(Operation operation, boolean save) throws Exception {
		VelocityContext context = new VelocityContext();
		context.put("operation", operation);
		context.put("dateTool", new DateTool());
		context.put("StringEscapeUtils", StringEscapeUtils.class);
		context.put("RandomStringUtils", RandomStringUtils.class);

		Template t = this.ve.getTemplate("eu/bratavex/espas/gui/server/user/dataregistration/OperationXML.vm");

		StringWriter writer = new StringWriter();
		t.merge(context, writer);

		operation.setTemplate(writer.toString().replaceAll("(?m)^[ \t]*\r?\n", ""));

		if (save) {
			saveXML(writer.toString(), operation.getIdentifier().getNamespace(), operation.getIdentifier().getLocalId(), "Operation");
			System.out.println(writer.toString().replaceAll("(?m)^[ \t]*\r?\n", ""));
		}
	}

	/**
	 * Computation variant of the duplicate-check-then-render flow.
	 */
	public Computation saveComputation(Computation computation, boolean save) throws Exception {

		computation.setValidityStatus(ValidityStatus.Valid);

		if (localIdExists("http://resources.espas-fp7.eu/computation/", computation.getIdentifier().getNamespace(), computation
				.getIdentifier().getLocalId(), computation.getIdentifier().getVersion())) {
			computation.getIdentifier().setValidityStatus(ValidityStatus.Invalid);
			computation.setValidityStatus(ValidityStatus.Invalid);
			return computation;
		}

		saveComputationXML(computation, save);

		return computation;
	}

	public Computation updateComputation(Computation computation, boolean save) throws Exception {

		saveComputationXML(computation, save);

		return computation;
	}

	/**
	 * Renders ComputationXML.vm and optionally stores it with the Computation label.
	 */
	private void saveComputationXML(Computation computation, boolean save) throws Exception {
		VelocityContext context = new VelocityContext();
		context.put("computation", computation);
		context.put("dateTool", new DateTool());
		context.put("StringEscapeUtils", StringEscapeUtils.class);
		context.put("RandomStringUtils", RandomStringUtils.class);

		Template t = this.ve.getTemplate("eu/bratavex/espas/gui/server/user/dataregistration/ComputationXML.vm");

		StringWriter writer = new StringWriter();
		t.merge(context, writer);

		computation.setTemplate(writer.toString().replaceAll("(?m)^[ \t]*\r?\n", ""));

		if (save) {
			saveXML(writer.toString(), computation.getIdentifier().getNamespace(), computation.getIdentifier().getLocalId(),
					"Computation");
			System.out.println(writer.toString().replaceAll("(?m)^[ \t]*\r?\n", ""));
		}
	}

	/**
	 * Acquisition variant, using the acquisition prefix for the duplicate check.
	 */
	public Acquisition saveAcquisition(Acquisition acquisition, boolean save) throws Exception {

		acquisition.setValidityStatus(ValidityStatus.Valid);

		if (localIdExists("http://resources.espas-fp7.eu/acquisition/", acquisition.getIdentifier().getNamespace(), acquisition
				.getIdentifier().getLocalId(), acquisition.getIdentifier().getVersion())) {
			acquisition.getIdentifier().setValidityStatus(ValidityStatus.Invalid);
			acquisition.setValidityStatus(ValidityStatus.Invalid);
			return acquisition;
		}

		saveAcquisitionXML(acquisition, save);

		return acquisition;
	}

	public Acquisition updateAcquisition(Acquisition acquisition, boolean save) throws Exception {

		saveAcquisitionXML(acquisition, save);

		return acquisition;
	}

	/**
	 * Renders AcquisitionXML.vm and optionally stores it with the Acquisition label.
	 */
	private void saveAcquisitionXML(Acquisition acquisition, boolean save) throws Exception {
		VelocityContext context = new VelocityContext();
		context.put("acquisition", acquisition);
		context.put("dateTool", new DateTool());
		context.put("StringEscapeUtils", StringEscapeUtils.class);
		context.put("RandomStringUtils", RandomStringUtils.class);

		Template t = this.ve.getTemplate("eu/bratavex/espas/gui/server/user/dataregistration/AcquisitionXML.vm");

		StringWriter writer = new StringWriter();
		t.merge(context, writer);

		acquisition.setTemplate(writer.toString().replaceAll("(?m)^[ \t]*\r?\n", ""));

		if (save) {
			saveXML(writer.toString(), acquisition.getIdentifier().getNamespace(), acquisition.getIdentifier().getLocalId(),
					"Acquisition");
			System.out.println(writer.toString().replaceAll("(?m)^[ \t]*\r?\n", ""));
		}
	}

	/**
	 * Composite-process variant; the prefix segment is camel-cased to match the identifiers stored
	 * for this type.
	 */
	public CompositeProcess saveCompositeProcess(CompositeProcess compositeProcess, boolean save) throws Exception {

		compositeProcess.setValidityStatus(ValidityStatus.Valid);

		if (localIdExists("http://resources.espas-fp7.eu/compositeProcess/", compositeProcess.getIdentifier().getNamespace(),
				compositeProcess.getIdentifier().getLocalId(), compositeProcess.getIdentifier().getVersion())) {
			compositeProcess.getIdentifier().setValidityStatus(ValidityStatus.Invalid);
			compositeProcess.setValidityStatus(ValidityStatus.Invalid);
			return compositeProcess;
		}

		saveCompositeProcessXML(compositeProcess, save);

		return compositeProcess;
	}

	public CompositeProcess updateCompositeProcess(CompositeProcess compositeProcess, boolean save) throws Exception {

		saveCompositeProcessXML(compositeProcess, save);

		return compositeProcess;
	}

	/**
	 * Renders CompositeProcessXML.vm and optionally stores it with the CompositeProcess label.
	 */
	private void saveCompositeProcessXML(CompositeProcess compositeProcess, boolean save) throws Exception {
		VelocityContext context = new VelocityContext();
		context.put("compositeProcess", compositeProcess);
		context.put("dateTool", new DateTool());
		context.put("StringEscapeUtils", StringEscapeUtils.class);
		context.put("RandomStringUtils", RandomStringUtils.class);

		Template t = this.ve.getTemplate("eu/bratavex/espas/gui/server/user/dataregistration/CompositeProcessXML.vm");

		StringWriter writer = new StringWriter();
		t.merge(context, writer);

		compositeProcess.setTemplate(writer.toString().replaceAll("(?m)^[ \t]*\r?\n", ""));

		if (save) {
			saveXML(writer.toString(), compositeProcess.getIdentifier().getNamespace(), compositeProcess.getIdentifier()
					.getLocalId(), "CompositeProcess");
			System.out.println(writer.toString().replaceAll("(?m)^[ \t]*\r?\n", ""));
		}
	}

	/**
	 * Observation-collection variant of the duplicate-check-then-render flow.
	 */
	public ObservationCollection saveObservationCollection(ObservationCollection observationCollection, boolean save)
			throws Exception {

		observationCollection.setValidityStatus(ValidityStatus.Valid);

		if (localIdExists("http://resources.espas-fp7.eu/observationCollection/", observationCollection.getIdentifier()
				.getNamespace(), observationCollection.getIdentifier().getLocalId(), observationCollection.getIdentifier()
				.getVersion())) {
			observationCollection.getIdentifier().setValidityStatus(ValidityStatus.Invalid);
			observationCollection.setValidityStatus(ValidityStatus.Invalid);
			return observationCollection;
		}

		saveObservationCollectionXML(observationCollection, save);

		return observationCollection;
	}

	public ObservationCollection updateObservationCollection(ObservationCollection observationCollection, boolean save)
			throws Exception {

		saveObservationCollectionXML(observationCollection, save);

		return observationCollection;
	}

	/**
	 * Renders ObservationCollectionXML.vm and optionally stores it with the ObservationCollection
	 * label.
	 */
	private void saveObservationCollectionXML(ObservationCollection observationCollection, boolean save) throws Exception {
		VelocityContext context = new VelocityContext();
		context.put("observationCollection", observationCollection);
		context.put("dateTool", new DateTool());
		context.put("StringEscapeUtils", StringEscapeUtils.class);
		context.put("RandomStringUtils", RandomStringUtils.class);

		Template t = this.ve.getTemplate("eu/bratavex/espas/gui/server/user/dataregistration/ObservationCollectionXML.vm");

		StringWriter writer = new StringWriter();
		t.merge(context, writer);

		observationCollection.setTemplate(writer.toString().replaceAll("(?m)^[ \t]*\r?\n", ""));

		if (save) {
			saveXML(writer.toString(), observationCollection.getIdentifier().getNamespace(), observationCollection.getIdentifier()
					.getLocalId(), "ObservationCollection");
			System.out.println(writer.toString().replaceAll("(?m)^[ \t]*\r?\n", ""));
		}
	}

	/**
	 * Writes a local backup copy first, then imports the same XML into the database. If the import
	 * fails, the backup file is already on disk and an Exception is thrown; otherwise returns true.
	 */
	private boolean saveXML(String xml, String namespace, String localId, String type) throws Exception {

		// Backup save to disk
		File xmlBackupFile = new File(this.path, namespace + "-" + localId + "-" + type + ".xml");
		// Both sides of the containment check are canonical, so ".." segments and symbolic links
		// are resolved before comparing. A namespace such as a/../../b resolves to a file beside
		// the folder rather than inside it, and the write is refused with IOException.
		File backupFolder = new File(this.path, "").getCanonicalFile();
		if (!isInsideFolder(backupFolder, xmlBackupFile.getCanonicalFile())) {
			throw new IOException("Invalid backup file name: " + xmlBackupFile.getName());
		}
		// FileWriter uses the default charset and truncates any existing file. A second save of
		// the same namespace, localId and type therefore replaces the earlier backup.
		FileWriter fileWriter = new FileWriter(xmlBackupFile);
		try {
			fileWriter.append(xml.replaceAll("(?m)^[ \t]*\r?\n", ""));
		} finally {
			fileWriter.close();
		}

		// Save to database
		ResultSetService rsService = rsServiceLocator.getService();
		// A push result set is created, filled with the single raw record, and closed. Its
		// endpoint reference, not the XML itself, is what the import receives.
		EPR epr = rsService.createPushRS(10000, 0);
		// This parameter names the set for the populate and close calls that follow.
		String rsId = epr.getParameter("ResourceIdentifier");
		rsService.populateRS(rsId, Arrays.asList(new String[] { xml }));
		rsService.closeRS(rsId);

		// xslt is passed on as it was read in init.
		if (!dbServiceLocator.getService().importFromEPR(dbName, epr, xslt)) {
			throw new Exception("Importing the " + type + " record " + namespace + "-" + localId + " into the database failed");
		}
		return true;
	}

	/**
	 * Walks up from the file's parent and returns true once an ancestor equals the folder. With
	 * folder /d/xml, the file /d/xml/n-i-T.xml matches on the first step. Only parents are
	 * compared, so the folder itself is not inside itself, and both arguments must already be
	 * canonical for equals to be meaningful.
	 */
	private boolean isInsideFolder(File folder, File file) {
		for (File parent = file.getParentFile(); parent != null; parent = parent.getParentFile()) {
			if (parent.equals(folder)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes no save flag, checks no identifier, and never calls saveXML; it only validates extents
	 * and renders. Validation stops at the first bad extent, so extents after it keep whatever
	 * status they arrived with.
	 */
	public Observation saveObservation(Observation observation) throws Exception {

		observation.setValidityStatus(ValidityStatus.Valid);

		if (observation.getGeovertExtents() != null) {
			for (GeovertExtent geovertExtent : observation.getGeovertExtents().getElementsList()) {
				geovertExtent.setValidityStatus(ValidityStatus.Valid);

				MetadataValidator.ValidityStatus validityStatus = MetadataValidator.isValidGeoExtent(geovertExtent.getGmd());
				if (validityStatus.equals(MetadataValidator.ValidityStatus.Invalid)) {
					geovertExtent.setValidityStatus(ValidityStatus.Invalid);
					// Setting the list-level flag as well as the extent status lets the client
					// find a failing entry without scanning every extent.
					observation.getGeovertExtents().setHasInvalid(true);
					observation.setValidityStatus(ValidityStatus.Invalid);
					return observation;
				} else if (validityStatus.equals(MetadataValidator.ValidityStatus.Unsupported)) {
					geovertExtent.setValidityStatus(ValidityStatus.Unsupported);
					observation.getGeovertExtents().setHasInvalid(true);
					observation.setValidityStatus(ValidityStatus.Invalid);
					return observation;
				}
			}
		}

		VelocityContext context = new VelocityContext();
		context.put("observation", observation);
		context.put("dateTool", new DateTool());
		context.put("StringEscapeUtils", StringEscapeUtils.class);
		context.put("RandomStringUtils", RandomStringUtils.class);

		Template t = this.ve.getTemplate("eu/bratavex/espas/gui/server/user/dataregistration/ObservationXML.vm");

		StringWriter writer = new StringWriter();
		t.merge(context, writer);

		// Prints the untrimmed render to standard output, while the object receives the trimmed
		// text below.
		System.out.println(writer.toString());

		observation.setTemplate(writer.toString().replaceAll("(?m)^[ \t]*\r?\n", ""));

		return observation;
	}

	public DataSource getDatasource() {
		return datasource;
	}

	/**
	 * Replacing the datasource affects only later duplicate checks.
	 */
	public void setDatasource(DataSource datasource) {
		this.datasource = datasource;
	}

	/**
	 * Returns true when the identifier table holds any row for the full identifier. Only existence
	 * matters; the row contents are not read.
	 */
	private boolean localIdExists(String namespaceBeginning, String namespace, String localId, String version)
			throws SQLException {

		boolean localIdExists = false;

		// DataSourceUtils reuses a connection bound to a current Spring transaction if there is
		// one. The matching releaseConnection in finally leaves such a connection open.
		Connection con = DataSourceUtils.getConnection(this.datasource);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(GET_RECORD_BY_ID);

			// <namespaceBeginning><namespace>/<localId>/<version>
			String espasId = namespaceBeginning.concat(namespace).concat("/").concat(localId).concat("/").concat(version);

			// With namespace abc, localId x1 and version 2, the parameter is the prefix followed
			// by abc/x1/2. A null version or namespace makes concat throw NullPointerException
			// before the query runs.
			stmt.setString(1, espasId);

			rs = stmt.executeQuery();

			// One row is enough; the query result is not inspected further.
			if (rs.next()) {
				localIdExists = true;
			}
		} finally {
			// The result set and statement are closed before the connection is released. The
			// JdbcUtils helpers accept null, which covers a failure in prepareStatement.
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(stmt);
			DataSourceUtils.releaseConnection(con, this.datasource);
		}

		return localIdExists;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Changes the backup folder for later saveXML calls. Unlike init, it does not create the
	 * folder, so a missing folder makes FileWriter fail.
	 */
	public void setPath(String path) {
		this.path = path;
	}
}
