package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

/**
 * The Class Statistics.
 */
public class Statistics implements IsSerializable {

	/** The observations per data provider map. */
	private List<Triplet<String,Coordinates, Integer>> observationsPerDataProviderMap;

	/** The observations per year. */
	private List<Tuple<String, Integer>> observationsPerYear;

	/** The observations per data provider. */
	private List<Tuple<String, Integer>> observationsPerDataProvider;

	/** The observations per instrument type. */
	private List<Tuple<String, Integer>> observationsPerInstrumentType;

	/** The observations per computation type. */
	private List<Tuple<String, Integer>> observationsPerComputationType;

	/** The instruments per instrument type. */
	private List<Tuple<String, Integer>> instrumentsPerInstrumentType;

	/** The computations per computation type. */
	private List<Tuple<String, Integer>> computationsPerComputationType;

	/**
	 * Gets the observations per data provider map.
	 *
	 * @return the observations per data provider map
	 */
	public List<Triplet<String,Coordinates, Integer>> getObservationsPerDataProviderMap() {
		// Returns the stored list itself, not a copy. A caller that adds or removes entries
		// changes this object, and the value is null until the matching setter has run.
		return observationsPerDataProviderMap;
	}

	/**
	 * Sets the observations per data provider map.
	 *
	 * @param observationsPerDataProviderMap
	 *            the new observations per data provider map
	 */
	public void setObservationsPerDataProviderMap(final List<Triplet<String,Coordinates, Integer>> observationsPerDataProviderMap) {
		// Keeps the caller's reference as given: no copy, no null check, no merging of duplicate
		// entries and no check on the Integer values, including null or negative ones.
		this.observationsPerDataProviderMap = observationsPerDataProviderMap;
	}

	/**
	 * Gets the observations per year.
	 *
	 * @return the observations per year
	 */
	public List<Tuple<String, Integer>> getObservationsPerYear() {
		// Entries keep whatever order the setter received. Nothing here sorts by the String key,
		// so a reader that needs ordered keys must sort them itself.
		return observationsPerYear;
	}

	/**
	 * Sets the observations per year.
	 *
	 * @param observationsPerYear
	 *            the new observations per year
	 */
	public void setObservationsPerYear(
			final List<Tuple<String, Integer>> observationsPerYear) {
		// Null is accepted and replaces any earlier list, so readers of every getter in this class
		// must handle null as well as an empty list.
		this.observationsPerYear = observationsPerYear;
	}

	/**
	 * Gets the observations per data provider.
	 *
	 * @return the observations per data provider
	 */
	public List<Tuple<String, Integer>> getObservationsPerDataProvider() {
		return observationsPerDataProvider;
	}

	/**
	 * Sets the observations per data provider.
	 *
	 * @param observationsPerDataProvider
	 *            the new observations per data provider
	 */
	public void setObservationsPerDataProvider(
			final List<Tuple<String, Integer>> observationsPerDataProvider) {
		this.observationsPerDataProvider = observationsPerDataProvider;
	}

	/**
	 * Gets the observations per instrument type.
	 *
	 * @return the observations per instrument type
	 */
	public List<Tuple<String, Integer>> getObservationsPerInstrumentType() {
		return observationsPerInstrumentType;
	}

	/**
	 * Sets the observations per instrument type.
	 *
	 * @param observationsPerInstrumentType
	 *            the new observations per instrument type
	 */
	public void setObservationsPerInstrumentType(
			final List<Tuple<String, Integer>> observationsPerInstrumentType) {
		this.observationsPerInstrumentType = observationsPerInstrumentType;
	}

	/**
	 * Gets the observations per computation type.
	 *
	 * @return the observations per computation type
	 */
	public List<Tuple<String, Integer>> getObservationsPerComputationType() {
		return observationsPerComputationType;
	}

	/**
	 * Sets the observations per computation type.
	 *
	 * @param observationsPerComputationType
	 *            the new observations per computation type
	 */
	public void setObservationsPerComputationType(
			final List<Tuple<String, Integer>> observationsPerComputationType) {
		this.observationsPerComputationType = observationsPerComputationType;
	}

	/**
	 * Gets the instruments per instrument type.
	 *
	 * @return the instruments per instrument type
	 */
	public List<Tuple<String, Integer>> getInstrumentsPerInstrumentType() {
		// The instruments and observations counts are set separately, and nothing here checks that
		// they agree with each other.
		return instrumentsPerInstrumentType;
	}

	/**
	 * Sets the instruments per instrument type.
	 *
	 * @param instrumentsPerInstrumentType
	 *            the new instruments per instrument type
	 */
	public void setInstrumentsPerInstrumentType(
			final List<Tuple<String, Integer>> instrumentsPerInstrumentType) {
		this.instrumentsPerInstrumentType = instrumentsPerInstrumentType;
	}

	/**
	 * Gets the computations per computation type.
	 *
	 * @return the computations per computation type
	 */
	public List<Tuple<String, Integer>> getComputationsPerComputationType() {
		return computationsPerComputationType;
	}

	/**
	 * Sets the computations per computation type.
	 *
	 * @param computationsPerComputationType
	 *            the new computations per computation type
	 */
	public void setComputationsPerComputationType(
			final List<Tuple<String, Integer>> computationsPerComputationType) {
		this.computationsPerComputationType = computationsPerComputationType;
	}

}
