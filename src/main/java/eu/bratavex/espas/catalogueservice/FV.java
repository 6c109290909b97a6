/*
 * Flattens a parsed filter into the Map<String,String> passed as extraData. The map is the only
 * output, and every visit method returns null. A PropertyIsLike adds one entry, PropertyIsBetween
 * adds two entries with ".from" and ".to" suffixes, and And visits each child with the same map so
 * that all the conditions it joins land there. Every other filter type is ignored, including
 * anything nested under Or or Not. extraData must be a mutable map for the two collecting cases,
 * or the cast or put fails.
 */
package eu.bratavex.espas.catalogueservice;

import java.util.Map;

import org.opengis.filter.And;
import org.opengis.filter.ExcludeFilter;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterVisitor;
import org.opengis.filter.Id;
import org.opengis.filter.IncludeFilter;
import org.opengis.filter.Not;
import org.opengis.filter.Or;
import org.opengis.filter.PropertyIsBetween;
import org.opengis.filter.PropertyIsEqualTo;
import org.opengis.filter.PropertyIsGreaterThan;
import org.opengis.filter.PropertyIsGreaterThanOrEqualTo;
import org.opengis.filter.PropertyIsLessThan;
import org.opengis.filter.PropertyIsLessThanOrEqualTo;
import org.opengis.filter.PropertyIsLike;
import org.opengis.filter.PropertyIsNotEqualTo;
import org.opengis.filter.PropertyIsNull;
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

class FV implements FilterVisitor {

	public Object visit(ExcludeFilter filter, Object extraData) {
		return null;
	}

	public Object visit(IncludeFilter filter, Object extraData) {
		return null;
	}

	/**
	 * Children are visited in order into one shared map. If two children produce the same key, the
	 * later value overwrites the earlier one.
	 */
	public Object visit(And filter, Object extraData) 
	{
		for (Filter f :filter.getChildren())
            f.accept(this, extraData);
        return null;
	}

	public Object visit(Id filter, Object extraData) {
		return null;
	}

	public Object visit(Not filter, Object extraData) {
		return null;
	}

	public Object visit(Or filter, Object extraData) {
		return null;
	}

	/**
	 * The key is the expression's toString text. For an expression rendering as "time", the lower
	 * and upper boundary texts are stored under "time.from" and "time.to".
	 */
	public Object visit(PropertyIsBetween filter, Object extraData) {
		@SuppressWarnings("unchecked")
		Map<String,String> map = (Map<String,String>) extraData;
		String field = filter.getExpression().toString();
		map.put(field + ".from", filter.getLowerBoundary().toString());
		map.put(field + ".to",filter.getUpperBoundary().toString());
		
		return null;
	}

	public Object visit(PropertyIsEqualTo filter, Object extraData) {
		return null;
	}

	public Object visit(PropertyIsNotEqualTo filter, Object extraData) {
		return null;
	}

	public Object visit(PropertyIsGreaterThan filter, Object extraData) {
		return null;
	}

	public Object visit(PropertyIsGreaterThanOrEqualTo filter,
			Object extraData) {
		return null;
	}

	public Object visit(PropertyIsLessThan filter, Object extraData) {
		return null;
	}

	public Object visit(PropertyIsLessThanOrEqualTo filter, Object extraData) {
		return null;
	}

	/**
	 * The pattern literal is stored unchanged, wildcards included, under the expression's text,
	 * replacing any earlier value for that key.
	 */
	public Object visit(PropertyIsLike filter, Object extraData) {
		
		System.out.println(filter.getExpression());
		System.out.println(filter.getLiteral());

		@SuppressWarnings("unchecked")
		Map<String,String> map = (Map<String,String>) extraData;
		map.put( filter.getExpression().toString(), filter.getLiteral() );
		return null;
	}

	public Object visit(PropertyIsNull filter, Object extraData) {
		return null;
	}

	public Object visit(BBOX filter, Object extraData) {
		return null;
	}

	public Object visit(Beyond filter, Object extraData) {
		return null;
	}

	public Object visit(Contains filter, Object extraData) {
		return null;
	}

	public Object visit(Crosses filter, Object extraData) {
		return null;
	}

	public Object visit(Disjoint filter, Object extraData) {
		return null;
	}

	public Object visit(DWithin filter, Object extraData) {
		return null;
	}

	public Object visit(Equals filter, Object extraData) {
		return null;
	}

	public Object visit(Intersects filter, Object extraData) {
		return null;
	}

	public Object visit(Overlaps filter, Object extraData) {
		return null;
	}

	public Object visit(Touches filter, Object extraData) {
		return null;
	}

	public Object visit(Within filter, Object extraData) {
		return null;
	}

	/**
	 * A null filter adds nothing, so the map stays as the caller passed it.
	 */
	public Object visitNullFilter(Object extraData) {
		return null;
	}
	
	
	
}
