package eu.bratavex.espas.data.harvest;

import eu.bratavex.espas.data.harvest.csw.CSWGetRecordsRequest;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;

/**
 * A harvester of CSW records: run() (or harvest()) fills a queue with one serialized record per
 * element, and a consumer in another thread drains it as an iterator.
 */
public interface RecordsHarvester extends Runnable, Iterator<String>, Iterable<String> {

    void harvest();

    BlockingQueue<String> getRecordsBlockingQueue();

    void put(String value);

    String take();

    int size();

    void setCSWGetRecordsRequest(LinkedList<CSWGetRecordsRequest> cswGetRecordsRequests);

    LinkedList<CSWGetRecordsRequest> getCSWGetRecordsRequest();

    boolean isHarvestingCompleted();

    void setHarvestingCompleted(boolean isHarvestingCompleted);
}
