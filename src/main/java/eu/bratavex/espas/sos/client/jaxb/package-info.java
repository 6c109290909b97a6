/**
 * Binds the package's JAXB classes to one XML namespace, with every element namespace-qualified.
 */
@XmlSchema(namespace = "http://schemas.espas-fp7.eu/sos_data", elementFormDefault = XmlNsForm.QUALIFIED)
package eu.bratavex.espas.sos.client.jaxb;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
