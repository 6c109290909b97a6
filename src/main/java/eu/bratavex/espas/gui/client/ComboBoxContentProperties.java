/*
 * Property-access interface whose generated implementation gives GXT combo boxes each
 * ComboBoxContent's key from id and label from name.
 */
package eu.bratavex.espas.gui.client;

import com.sencha.gxt.data.shared.LabelProvider;
import com.sencha.gxt.data.shared.ModelKeyProvider;
import com.sencha.gxt.data.shared.PropertyAccess;

public interface ComboBoxContentProperties extends PropertyAccess<ComboBoxContent> {

	ModelKeyProvider<ComboBoxContent> id();
	LabelProvider<ComboBoxContent> name();

}
