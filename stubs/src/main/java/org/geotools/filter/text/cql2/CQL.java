/*
 * Stand-in for the GeoTools CQL text parser (no registry serves org.geotools). It reads the subset
 * the catalogue's constraints use and builds org.opengis.filter objects from it:
 *   <prop> LIKE '<pattern>' | <prop> BETWEEN '<a>' AND '<b>', joined by AND (keywords in any case,
 *   '' inside a literal stands for one quote). Anything else throws CQLException.
 */
package org.geotools.filter.text.cql2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.opengis.filter.And;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterVisitor;
import org.opengis.filter.PropertyIsBetween;
import org.opengis.filter.PropertyIsLike;
import org.opengis.filter.expression.Expression;

/**
 * Splits the whole text into quoted literals and words before parsing, then steps through them
 * with pos: each predicate takes a property, an operator and its operands, with AND between
 * predicates.
 */
public class CQL {

	private static final Pattern TOKEN = Pattern.compile("\\s*(?:'((?:[^']|'')*)'|([A-Za-z_][\\w.:]*))");

	private final List<String> tokens = new ArrayList<String>();
	private final List<Boolean> literals = new ArrayList<Boolean>();
	private int pos = 0;

	private CQL(String text) throws CQLException {
		Matcher m = TOKEN.matcher(text);
		int end = 0;
		while (end < text.length() && m.find(end) && m.start() == end) {
			literals.add(m.group(1) != null);
			tokens.add(m.group(1) != null ? m.group(1).replace("''", "'") : m.group(2));
			end = m.end();
		}
		if (text.substring(end).trim().length() > 0) {
			throw new CQLException("Cannot parse CQL at: " + text.substring(end).trim());
		}
	}

	public static Filter toFilter(String cqlPredicate) throws CQLException {
		CQL parser = new CQL(cqlPredicate);
		final List<Filter> children = new ArrayList<Filter>();
		children.add(parser.predicate());
		while (parser.pos < parser.tokens.size()) {
			parser.keyword("AND");
			children.add(parser.predicate());
		}
		if (children.size() == 1) {
			return children.get(0);
		}
		return new And() {
			public List<Filter> getChildren() {
				return children;
			}
			public Object accept(FilterVisitor visitor, Object extraData) {
				return visitor.visit(this, extraData);
			}
		};
	}

	private Filter predicate() throws CQLException {
		final Expression property = expression(next(false));
		String operator = next(false).toUpperCase();
		if (operator.equals("LIKE")) {
			final String pattern = next(true);
			return new PropertyIsLike() {
				public Expression getExpression() {
					return property;
				}
				public String getLiteral() {
					return pattern;
				}
				public Object accept(FilterVisitor visitor, Object extraData) {
					return visitor.visit(this, extraData);
				}
			};
		}
		if (operator.equals("BETWEEN")) {
			// Both bounds must be quoted literals here, so an unquoted number such as 5 throws,
			// unlike GeoTools, which also accepts numbers.
			final Expression lower = expression(next(true));
			keyword("AND");
			final Expression upper = expression(next(true));
			return new PropertyIsBetween() {
				public Expression getExpression() {
					return property;
				}
				public Expression getLowerBoundary() {
					return lower;
				}
				public Expression getUpperBoundary() {
					return upper;
				}
				public Object accept(FilterVisitor visitor, Object extraData) {
					return visitor.visit(this, extraData);
				}
			};
		}
		throw new CQLException("Unsupported CQL operator: " + operator);
	}

	private void keyword(String keyword) throws CQLException {
		String token = next(false);
		if (!token.equalsIgnoreCase(keyword)) {
			throw new CQLException("Expected " + keyword + " but found " + token);
		}
	}

	/** The next token, which must be a quoted literal when literal is true and a word otherwise. */
	private String next(boolean literal) throws CQLException {
		if (pos >= tokens.size()) {
			throw new CQLException("Unexpected end of CQL text");
		}
		if (literals.get(pos) != literal) {
			throw new CQLException("Unexpected " + (literal ? "word " : "literal ") + tokens.get(pos));
		}
		return tokens.get(pos++);
	}

	/**
	 * Returns a bare expression whose toString is the text, not the PropertyName or Literal that
	 * GeoTools builds.
	 */
	private static Expression expression(final String text) {
		return new Expression() {
			public String toString() {
				return text;
			}
		};
	}
}
