/*
 * Stand-in for the GeoAPI filter type of the same name (no registry serves org.opengis.filter):
 * only what the catalogue's filter visitor (FV) and the CQL stand-in use.
 */
package org.opengis.filter;

import org.opengis.filter.spatial.BBOX;
import org.opengis.filter.spatial.Beyond;
import org.opengis.filter.spatial.Contains;
import org.opengis.filter.spatial.Crosses;
import org.opengis.filter.spatial.DWithin;
import org.opengis.filter.spatial.Disjoint;
import org.opengis.filter.spatial.Equals;
import org.opengis.filter.spatial.Intersects;
import org.opengis.filter.spatial.Overlaps;
import org.opengis.filter.spatial.Touches;
import org.opengis.filter.spatial.Within;

/**
 * Declares one visit overload for each filter type, plus visitNullFilter; each takes extraData,
 * the same Object parameter that Filter.accept has, and returns an Object, so a filter tree can be
 * walked by double dispatch.
 */
public interface FilterVisitor {

	Object visitNullFilter(Object extraData);

	Object visit(ExcludeFilter filter, Object extraData);

	Object visit(IncludeFilter filter, Object extraData);

	Object visit(And filter, Object extraData);

	Object visit(Id filter, Object extraData);

	Object visit(Not filter, Object extraData);

	Object visit(Or filter, Object extraData);

	Object visit(PropertyIsBetween filter, Object extraData);

	Object visit(PropertyIsEqualTo filter, Object extraData);

	Object visit(PropertyIsNotEqualTo filter, Object extraData);

	Object visit(PropertyIsGreaterThan filter, Object extraData);

	Object visit(PropertyIsGreaterThanOrEqualTo filter, Object extraData);

	Object visit(PropertyIsLessThan filter, Object extraData);

	Object visit(PropertyIsLessThanOrEqualTo filter, Object extraData);

	Object visit(PropertyIsLike filter, Object extraData);

	Object visit(PropertyIsNull filter, Object extraData);

	Object visit(BBOX filter, Object extraData);

	Object visit(Beyond filter, Object extraData);

	Object visit(Contains filter, Object extraData);

	Object visit(Crosses filter, Object extraData);

	Object visit(Disjoint filter, Object extraData);

	Object visit(DWithin filter, Object extraData);

	Object visit(Equals filter, Object extraData);

	Object visit(Intersects filter, Object extraData);

	Object visit(Overlaps filter, Object extraData);

	Object visit(Touches filter, Object extraData);

	Object visit(Within filter, Object extraData);
}
