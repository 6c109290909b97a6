/*
 * Stand-in for the maker's framework class gr.zaltelin.di.driver.util.ServiceLocator (no registry serves
 * it): hands out the service bean it is configured with (property "service"); the services run in process.
 */
package gr.zaltelin.di.driver.util;

public class ServiceLocator<T> {

    private T service;

    public T getService() {
        return service;
    }

    public void setService(T service) {
        this.service = service;
    }
}
