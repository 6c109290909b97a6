/*
 * Delegates result and result-template lookups to the injected data provider and prints its text
 * to the given writer. A null answer is turned into a NO_APPLICABLE_CODE OwsException, so nothing
 * is written.
 */
package eu.bratavex.espas.sosservice;

import eu.bratavex.espas.exception.OwsException;
import eu.bratavex.espas.exception.OwsExceptionCode;

import java.io.PrintWriter;
import java.util.Map;

public class SOSWService {

	/**
	 * Must be set through setDataProvider before either lookup is called.
	 */
	private SOSDataProvider dataProvider = null;

	public SOSWService() {
	}

	public void setDataProvider(SOSDataProvider dataProvider) {
		this.dataProvider = dataProvider;
	}

	public void getResultTemplate(PrintWriter pw, Map<String, String> parameters) throws OwsException {

		// The parameter map arrives already validated, with the offering normalised.
		String resultTemplate = dataProvider.getResultTemplate(parameters);

		if (resultTemplate == null) {
			throw new OwsException("Resource is empty", OwsExceptionCode.NO_APPLICABLE_CODE);
		}

		pw.print(resultTemplate);
	}

	public void getResult(PrintWriter pw, Map<String, String> parameters) throws OwsException {

		String result = dataProvider.getResult(parameters);

		if (result == null) {
			throw new OwsException("Resource is empty", OwsExceptionCode.NO_APPLICABLE_CODE);
		}

		pw.print(result);
	}
}
