/*
 * Labels the kind of filtered observation row registered for a query.
 */
package eu.bratavex.espas.spatial.impl;

enum SQueryObservationType {

	StaticPeriodic, 
	StaticNonPeriodic, 
	Satellite, 
	SatellitePeriodic, 
	SatelliteNonPeriodic;
}
