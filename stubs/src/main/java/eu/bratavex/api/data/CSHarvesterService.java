/*
 * Stand-in for the maker's framework interface eu.bratavex.api.data.CSHarvesterService (no registry
 * serves it): the marker of the CSW harvester service. Its base-service members are in DriverServiceImpl.
 */
package eu.bratavex.api.data;

public interface CSHarvesterService {
}
