package eu.bratavex.espas.gui.rebind;

import com.google.gwt.core.ext.GeneratorContext;
import com.google.gwt.core.ext.TreeLogger;
import com.google.gwt.core.ext.UnableToCompleteException;
import com.google.gwt.core.ext.typeinfo.JClassType;
import com.sencha.gxt.core.rebind.XTemplatesGenerator;

import java.io.InputStream;

/**
 * GXT's XTemplates generator for GWT 2.8: reads a template file through the resource oracle's
 * getResourceAsStream (the call GXT 3.1.1 makes is gone from GWT 2.8). Registered for
 * com.sencha.gxt.core.client.XTemplates in eu/bratavex/espas/gui/EspasGui.gwt.xml; build time only.
 */
public class EspasXTemplatesGenerator extends XTemplatesGenerator {

	@Override
	protected InputStream getTemplateResource(GeneratorContext context, JClassType type, TreeLogger logger,
			String path) throws UnableToCompleteException {
		// A path is looked up next to the interface first, then from the root of the class path.
		String relative = type.getPackage().getName().replace('.', '/') + "/" + path;
		InputStream stream = context.getResourcesOracle().getResourceAsStream(relative);
		if (stream == null) {
			stream = context.getResourcesOracle().getResourceAsStream(path);
		}
		if (stream == null) {
			logger.log(TreeLogger.ERROR, "Template not found: " + path);
			throw new UnableToCompleteException();
		}
		return stream;
	}
}
