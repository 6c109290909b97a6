/*
 * Pairs each supported coordinate reference system with the URI string that espasValue returns;
 * filters pass it on when transforming locations.
 */
package eu.bratavex.espas.spatial;

public enum QueryCRS {
	
	GEOSpherical ("http://ontology.espas-fp7.eu/crs/GEOspherical"),
	GEOCartesian ("http://ontology.espas-fp7.eu/crs/GEOcartesian"),
	GSE("http://ontology.espas-fp7.eu/crs/GSE");
	
	private String espasValue;
	
	private QueryCRS (String espasV){
		espasValue = espasV;
	}
	
	public String espasValue(){
		return espasValue;
	}
	

}
