/*
 * Pairs a composite observed-property term with the simple terms it is made of.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class CompositeObservedProperty implements IsSerializable {

	private Vocabulary compositeObservedProperty;
	
	/**
	 * Starts as an empty list so the no-argument constructor yields a usable object; the
	 * two-argument constructor replaces it with the list passed in, which may be null.
	 */
	private List<Vocabulary> simpleObservedProperties = new ArrayList<Vocabulary>();
	
	public CompositeObservedProperty() {};
	
	
	
	public CompositeObservedProperty(Vocabulary compositeObservedProperty,
			List<Vocabulary> simpleObservedProperties) {
		super();
		this.compositeObservedProperty = compositeObservedProperty;
		this.simpleObservedProperties = simpleObservedProperties;
	}



	public Vocabulary getCompositeObservedProperty() {
		return compositeObservedProperty;
	}

	public void setCompositeObservedProperty(Vocabulary compositeObservedProperty) {
		this.compositeObservedProperty = compositeObservedProperty;
	}

	public List<Vocabulary> getSimpleObservedProperties() {
		return simpleObservedProperties;
	}

	public void setSimpleObservedProperties(List<Vocabulary> simpleObservedProperties) {
		this.simpleObservedProperties = simpleObservedProperties;
	}
	
}
