/*
 * Combines several EspasDataProvider instances, held in a map given through setDataProviders, so
 * that they act as one provider. getResources merges every provider's record store into a single
 * store, and getResource returns the first match. The map must be set before either call. The
 * inner ChainResourceIterator pages across several registered iterators as if their items formed
 * one list. Its total count depends on the counts that getResources records.
 */
package eu.bratavex.espas.catalogueservice.chain;

import eu.bratavex.espas.catalogueservice.EspasDataProvider;
import eu.bratavex.espas.catalogueservice.EspasResource;
import eu.bratavex.espas.catalogueservice.RecordStore;
import eu.bratavex.espas.catalogueservice.ResourceCollector;
import eu.bratavex.espas.catalogueservice.ResourceIterator;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.lang.NotImplementedException;
import org.apache.log4j.Logger;

public class ChainDataProvider implements EspasDataProvider {

    private static Logger logger = Logger.getLogger(ChainDataProvider.class);

    /**
     * Providers are queried in the map's own key order; this stays null until setDataProviders is
     * called.
     */
    private Map<String, EspasDataProvider> dataProviders = null;

    /**
     * Concatenates the providers' stores: the records of the later stores are appended to the
     * first non-null one, and the later stores are destroyed.
     */
    @Override
    public RecordStore getResources(String type, Date from, Date to) {
        // Takes whichever store arrives while this is still null, so a null result from one
        // provider lets the next provider's store become the chain.
        RecordStore chainStore = null;
        try {
            // A provider that throws stops the loop; the records already appended are returned
            // and the rest are left out.
            for (String dataProviderType : dataProviders.keySet()) {
                EspasDataProvider dataprovider = dataProviders.get(dataProviderType);
                RecordStore store = dataprovider.getResources(type, from, to);
                if (chainStore == null) {
                    chainStore = store;
                } else if (store != null) {
                    // Copies every record from index 0 up to size before the source store is
                    // destroyed, so the records outlive that store.
                    for (String record : store.getRecords(0, store.size())) {
                        chainStore.append(record);
                    }
                    store.destroy();
                }
            }
        } catch (Exception e) {
            logger.warn("Error creating Chain RecordStore", e);
        }

        return chainStore;
    }

    class ChainResourceIterator implements ResourceIterator {

        private Map<String, ResourceIterator> resourceIterators = null;
        /**
         * Total item count per iterator id, refreshed only for the iterators that the last
         * getResources call visited.
         */
        private Map<String, Integer> counters = null;
        private int resourceCounter = 0;

        ChainResourceIterator() {
            resourceIterators = new HashMap<String, ResourceIterator>();
            counters = new HashMap<String, Integer>();
        }

        @Override
        public Collection<EspasResource> getResources(int from, int max) {
            // end keeps the remaining item count, while max becomes the exclusive end position;
            // both shift as earlier iterators are passed. Example with two iterators of 10 items
            // each: from=8, max=5 gives end=5 and max=13. The first iterator yields items 8 and 9,
            // leaving from=0, end=3 and max=3, and the second yields its first 3.
            int end = max;
            max += from;

            Collection<EspasResource> list = new LinkedList<EspasResource>();
            for (String resourceIterationId : resourceIterators.keySet()) {
                counters.put(resourceIterationId, resourceIterators.get(resourceIterationId).getTotalResourceCount());
                int counter = counters.get(resourceIterationId);
                //Normal situation return list with from max
                if (from < counter && max <= counter) {
                    // end is passed rather than max because the iterator takes a count, not an end
                    // position.
                    list.addAll(resourceIterators.get(resourceIterationId).getResources(from, end));
                    break;
                }

                //Page starts after this list, skip it
                if (from >= counter && max > counter) {
                    // Example: from=15, max=5 against 10 items becomes from=5, max=10, so a
                    // following iterator of 10 serves getResources(5, 5).
                    from -= counter;
                    max -= counter;
                    continue;
                }

                //Partial list,doesnt enough from data for creating response
                if (from < counter && max > counter) {
                    list.addAll(resourceIterators.get(resourceIterationId).getResources(from, counter - from));
                    end -= counter - from;
                    from = 0;
                    max -= counter;


                }
            }
            resourceCounter = list.size();
            return list;
        }

        @Override
        public void getResources(int from, int max, ResourceCollector collector) {
            throw new NotImplementedException();
        }

        @Override
        public int getTotalResourceCount() {
            // Sums only the counts recorded by getResources, so this is 0 before the first page
            // and leaves out iterators not reached before a break.
            int totalCounter = 0;
            for (String id : counters.keySet()) {
                totalCounter += counters.get(id);
            }
            return totalCounter;
        }

        @Override
        public int getResourceCount() {
            return resourceCounter;
        }

        /**
         * An iterator's count is recorded only at the next getResources call; reusing an id
         * replaces the earlier iterator.
         */
        public void add(String id, ResourceIterator iterator) {
            resourceIterators.put(id, iterator);

        }
    }

    @Override
    public EspasResource getResource(String identifier) {
        EspasResource espasResource;
        try {
            // Returns the first non-null match in key order; an exception from any provider ends
            // the search and yields null.
            for (String dataProviderType : dataProviders.keySet()) {
                EspasDataProvider dataprovider = dataProviders.get(dataProviderType);
                espasResource = dataprovider.getResource(identifier);
                if (espasResource != null) {
                    return espasResource;
                }
            }
        } catch (Exception e) {
            logger.warn("Error creating EspasResource", e);
        }
        return null;
    }


    public Map<String, EspasDataProvider> getDataProviders() {
        return dataProviders;
    }

    public void setDataProviders(Map<String, EspasDataProvider> dataProviders) {
        this.dataProviders = dataProviders;
    }
}
