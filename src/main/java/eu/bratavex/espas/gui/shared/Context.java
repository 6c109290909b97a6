/*
 * Links an Observation to the Vocabulary term that describes its role; both fields stay null until
 * set.
 */
package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

public class Context implements IsSerializable{
	
	private Observation observation;
	
	private Vocabulary role;

	public Observation getObservation() {
		return observation;
	}

	public void setObservation(Observation observation) {
		this.observation = observation;
	}

	public Vocabulary getRole() {
		return role;
	}

	public void setRole(Vocabulary role) {
		this.role = role;
	}
	
	
	

}
