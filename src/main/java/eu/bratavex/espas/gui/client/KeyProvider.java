package eu.bratavex.espas.gui.client;

import com.sencha.gxt.data.shared.ModelKeyProvider;

/**
 * Keys the tree nodes by their id.
 */
public class KeyProvider implements ModelKeyProvider<BaseDto> {

	@Override
	public String getKey(BaseDto item) {
		return item.getId();
	}
}
