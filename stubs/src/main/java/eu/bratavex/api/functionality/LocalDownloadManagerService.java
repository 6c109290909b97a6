/*
 * Stand-in for the maker's framework interface eu.bratavex.api.functionality.LocalDownloadManagerService
 * (no registry serves it): the marker of the local download manager service. Its base-service members are
 * in DriverServiceImpl.
 */
package eu.bratavex.api.functionality;

public interface LocalDownloadManagerService {
}
