/*
 * Carries one facet option for refining search results: its category, id, value, display texts and
 * several counts. It can pass through GWT RPC and through standard Java serialisation. equals and
 * hashCode use the same two fields, so options work as keys in hash-based collections, while
 * compareTo orders them by value alone.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * One option of a refine category with its counts. Two options are equal when category name and
 * option value are; they sort by option value.
 */
public class RefineOption implements IsSerializable, Serializable, Comparable<RefineOption> {

	private String categoryName;
	private String optionId;
	private String optionValue;
	/**
	 * Counts are ints that start at 0; the setters accept any value, negative ones included.
	 */
	private int optionCount;
	private String optionShortName;
	private String optionDescription;
	private int noOfMeasurements;
	private int noOfObservationsWithKnownMeasurements;
	private int noOfObservationsWithUnknownMeasurements;

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getOptionId() {
		return optionId;
	}

	public void setOptionId(String optionId) {
		this.optionId = optionId;
	}

	public String getOptionValue() {
		return optionValue;
	}

	public void setOptionValue(String optionValue) {
		this.optionValue = optionValue;
	}

	public int getOptionCount() {
		return optionCount;
	}

	public void setOptionCount(int optionCount) {
		this.optionCount = optionCount;
	}

	public String getOptionShortName() {
		return optionShortName;
	}

	public void setOptionShortName(String optionShortName) {
		this.optionShortName = optionShortName;
	}

	public String getOptionDescription() {
		return optionDescription;
	}

	public void setOptionDescription(String optionDescription) {
		this.optionDescription = optionDescription;
	}

	public int getNoOfMeasurements() {
		return noOfMeasurements;
	}

	public void setNoOfMeasurements(int noOfMeasurements) {
		this.noOfMeasurements = noOfMeasurements;
	}

	public int getNoOfObservationsWithKnownMeasurements() {
		return noOfObservationsWithKnownMeasurements;
	}

	public void setNoOfObservationsWithKnownMeasurements(int noOfObservationsWithKnownMeasurements) {
		this.noOfObservationsWithKnownMeasurements = noOfObservationsWithKnownMeasurements;
	}

	public int getNoOfObservationsWithUnknownMeasurements() {
		return noOfObservationsWithUnknownMeasurements;
	}

	public void setNoOfObservationsWithUnknownMeasurements(int noOfObservationsWithUnknownMeasurements) {
		this.noOfObservationsWithUnknownMeasurements = noOfObservationsWithUnknownMeasurements;
	}

	/**
	 * Orders by optionValue only, with null before any non-null value. Two nulls give 0, null
	 * against "a" gives -1, "a" against null gives 1, and two non-null values use
	 * String.compareTo, so "Alpha" sorts before "alpha". A null argument throws
	 * NullPointerException when other.optionValue is read.
	 */
	public int compareTo(RefineOption other) {
		if (optionValue == null) {
			return other.optionValue == null ? 0 : -1;
		}
		return other.optionValue == null ? 1 : optionValue.compareTo(other.optionValue);
	}

	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false before any cast.
		if (!(o instanceof RefineOption)) {
			return false;
		}
		RefineOption other = (RefineOption) o;
		// Only categoryName and optionValue count here; the id, names and counts may differ
		// between equal options.
		return same(categoryName, other.categoryName) && same(optionValue, other.optionValue);
	}

	@Override
	public int hashCode() {
		// Combines the same two fields that equals uses, with each null mapping to 0, so equal
		// options get equal hashes. Example: categoryName "a" (hash 97) and optionValue "b" (hash
		// 98) give 97 * 31 + 98 = 3105. Overflow wraps silently.
		return (categoryName == null ? 0 : categoryName.hashCode()) * 31 + (optionValue == null ? 0 : optionValue.hashCode());
	}

	/**
	 * String equality that handles null: two nulls match, and null never matches a non-null value.
	 */
	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
