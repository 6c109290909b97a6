package eu.bratavex.espas.gui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

public class DataProviderPolicies implements IsSerializable {

	/** The data provider of the data provider policies */
	private DataProvider dataProvider;
	
	/** The list of licences of the data provider policies */
	private List<Vocabulary> licences;
	
	/**
	 * No-arg constructor for serialization; both fields stay null.
	 */
	public DataProviderPolicies() {}
	
	/**
	 * The licence list is stored as given, not copied.
	 */
	public DataProviderPolicies(DataProvider dataProvider, List<Vocabulary> licences) {
		super();
		this.dataProvider = dataProvider;
		this.licences = licences;
	}

	public DataProvider getDataProvider() {
		return dataProvider;
	}

	public void setDataProvider(DataProvider dataProvider) {
		this.dataProvider = dataProvider;
	}

	public List<Vocabulary> getLicences() {
		return licences;
	}

	public void setLicences(List<Vocabulary> licences) {
		this.licences = licences;
	}
	
}
