package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The Enum ValidityStatus.
 */
public enum ValidityStatus implements IsSerializable {
	
	/** The Valid. */
	Valid,
	
	/** The Invalid. */
	Invalid, 
	
	/** The Unsupported. */
	Unsupported;
}
