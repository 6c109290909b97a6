/*
 * Stand-in for org.opengis.geometry.UnmodifiableGeometryException of the geoapi-pending module,
 * which no registry serves. Unchecked, as its callers throw it without declaring it everywhere.
 */
package org.opengis.geometry;

public class UnmodifiableGeometryException extends UnsupportedOperationException {

    private static final long serialVersionUID = 1L;

    public UnmodifiableGeometryException(String message) {
        super(message);
    }
}
