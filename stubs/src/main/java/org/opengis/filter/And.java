/*
 * Stand-in for the GeoAPI filter type of the same name (no registry serves org.opengis.filter):
 * only what the catalogue's filter visitor (FV) and the CQL stand-in use.
 */
package org.opengis.filter;

import java.util.List;

public interface And extends Filter {

	List<Filter> getChildren();
}
