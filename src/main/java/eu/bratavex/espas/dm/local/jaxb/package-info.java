/**
 * Places this package's JAXB schema types in the download request schema namespace.
 */
@XmlSchema(namespace = "http://schemas.espas-fp7.eu/2.1/DownloadRequestSchema")
package eu.bratavex.espas.dm.local.jaxb;

import javax.xml.bind.annotation.XmlSchema;
