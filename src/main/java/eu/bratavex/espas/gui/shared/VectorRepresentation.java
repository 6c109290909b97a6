package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

/**
 * The Class VectorRepresentation.
 */
public class VectorRepresentation implements IsSerializable {

	/** The id. */
	private String id;

	/** The crs. */
	private Vocabulary crs;

	/** The components. */
	private List<Vocabulary> components;

	/** The projections. */
	private List<Vocabulary> projections;

	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public String getId() {
		// The id is stored as given. Nothing here checks it for null, emptiness or uniqueness.
		return id;
	}

	/**
	 * Sets the id.
	 *
	 * @param id the new id
	 */
	public void setId(final String id) {
		this.id = id;
	}

	/**
	 * Gets the crs.
	 *
	 * @return the crs
	 */
	public Vocabulary getCrs() {
		return crs;
	}

	/**
	 * Sets the crs.
	 *
	 * @param crs the new crs
	 */
	public void setCrs(final Vocabulary crs) {
		// The crs is a single Vocabulary, unlike components and projections, which are lists kept
		// by reference, not copied.
		this.crs = crs;
	}

	/**
	 * Gets the components.
	 *
	 * @return the components
	 */
	public List<Vocabulary> getComponents() {
		return components;
	}

	/**
	 * Sets the components.
	 *
	 * @param components the new components
	 */
	public void setComponents(final List<Vocabulary> components) {
		this.components = components;
	}

	/**
	 * Gets the projections.
	 *
	 * @return the projections
	 */
	public List<Vocabulary> getProjections() {
		return projections;
	}

	/**
	 * Sets the projections.
	 *
	 * @param projections the new projections
	 */
	public void setProjections(final List<Vocabulary> projections) {
		this.projections = projections;
	}

}
