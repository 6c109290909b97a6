/*
 * Bundles two client images, a white block scaled to 1×1 and a refresh icon scaled to 20×20, with
 * each @Source path resolved at compile time.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.resources.client.ImageResource.ImageOptions;

public interface ImageResources extends ClientBundle {
	  @Source("eu/bratavex/espas/gui/client/images/whiteBlock.png")
	  @ImageOptions(width=1, height=1)
	  ImageResource white();
	  
	  @Source("eu/bratavex/espas/gui/client/images/Refresh-icon.png")
	  @ImageOptions(width=20, height=20)
	  ImageResource refresh();

	}
