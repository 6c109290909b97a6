/*
 * Harvests XML records from a list of CSW GetRecords requests and hands them to consumers through
 * a blocking queue. The producer side is harvest, which run delegates to so it can execute on its
 * own thread. It walks the requests in list order, pages through each server's results by
 * nextRecord, streams every response with StAX and serializes each record element into an indented
 * string that is put on the queue. Consumers use the Iterator side: hasNext waits until a record
 * is queued or the volatile completion flag is set, and next polls the queue. initializeGetRecords
 * must run before harvest, since it creates the queue and resets the counter and the flag.
 */
package eu.bratavex.espas.data.harvest;

import eu.bratavex.espas.data.harvest.csw.CSWGetRecordsRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Formatter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stax.StAXSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;

public class RecordsHarvesterTransImpl extends AbstractRecordsHarvester implements RecordsHarvester {

    /**
     * With Integer.MAX_VALUE as the capacity, put effectively never blocks for lack of room, so
     * the producer does not wait on a slow consumer.
     */
    protected final static int MAX_QUEUE_SIZE = Integer.MAX_VALUE;

    private Logger logger = Logger.getLogger(RecordsHarvesterTransImpl.class);

    protected LinkedList<CSWGetRecordsRequest> cswGetRecordsRequests = null;

    protected int maxQueueSize = MAX_QUEUE_SIZE;

    /**
     * Total across all requests, added to only after a request has finished paging.
     */
    protected int numOfHarvestedRecords = 0;

    protected BlockingQueue<String> recordsBlockingQueue = null;

    /**
     * Volatile so that consumer threads waiting in hasNext see the write made in harvest's finally
     * block.
     */
    protected volatile boolean isHarvestingCompleted = false;

    @Override
    public void run() {
        harvest();
    }

    public RecordsHarvesterTransImpl() {
        initializeGetRecords(MAX_QUEUE_SIZE, null);
    }

    public RecordsHarvesterTransImpl(LinkedList<CSWGetRecordsRequest> cswGetRecordsRequest) {
        initializeGetRecords(MAX_QUEUE_SIZE, cswGetRecordsRequest);
    }

    public RecordsHarvesterTransImpl(int queueSize, LinkedList<CSWGetRecordsRequest> cswGetRecordsRequest) {
        initializeGetRecords(queueSize, cswGetRecordsRequest);
    }

    /**
     * maxQueueSize must be set before the queue is built, because a LinkedBlockingQueue's capacity
     * is fixed at construction; calling setMaxQueueSize later does not resize the existing queue.
     * A non-positive queueSize makes the LinkedBlockingQueue constructor throw
     * IllegalArgumentException.
     */
    public void initializeGetRecords(int queueSize, LinkedList<CSWGetRecordsRequest> cswGetRecordsRequests) {
        setMaxQueueSize(queueSize);
        this.numOfHarvestedRecords = 0;
        this.recordsBlockingQueue = new LinkedBlockingQueue<String>(maxQueueSize);
        setCSWGetRecordsRequest(cswGetRecordsRequests);
        setHarvestingCompleted(false);
    }

    @Override
    public void harvest() {
        try {
            // A null request list throws NullPointerException here, which is caught below; the
            // finally block still marks completion, so consumers stop waiting.
            for (CSWGetRecordsRequest cswGetRecordsRequest : cswGetRecordsRequests) {
                harvestEachRecordTypeIndividuallyInFIFO(cswGetRecordsRequest);
                numOfHarvestedRecords += cswGetRecordsRequest.getNumOfHarvestedRecords();
            }
        }
        catch (Exception ex) {
            logger.error("Untreated Exception while harvesting", ex);
        }
        finally {
            // Set in finally so that even a failed harvest releases consumers waiting in hasNext.
            isHarvestingCompleted = true;
        }
        return;
    }

    /**
     * The first page uses the request's own start position; each later page starts where the
     * server's last nextRecord pointed. Paging stops when the server reports nextRecord 0 or the
     * count reaches numberOfRecordsMatched. For example, with 25 matches and 10 records per page,
     * the count reaches 10 then 20 and returns at 25.
     */
    public void harvestEachRecordTypeIndividuallyInFIFO(CSWGetRecordsRequest cswGetRecordsRequest) {

        boolean isFirstGetRecordsRequest = true;
        // Seeding nextRecord with "1" only makes the while condition true on entry; the first
        // request does not use it as a start position.
        cswGetRecordsRequest.getSearchResults().put("nextRecord", "1");
        while (Integer.parseInt(cswGetRecordsRequest.getSearchResults().get("nextRecord")) != 0) {
            if (isFirstGetRecordsRequest) {
                harvestTheNextCSWRecordsDocument(cswGetRecordsRequest);
                isFirstGetRecordsRequest = false;
                if (cswGetRecordsRequest.getNumOfHarvestedRecords() >= Integer.parseInt(cswGetRecordsRequest.getSearchResults().get("numberOfRecordsMatched"))) {
                    logger.debug("Harvesting completed, expected[" + cswGetRecordsRequest.getSearchResults().get("numberOfRecordsMatched") + "] " + "actual[" + cswGetRecordsRequest.getNumOfHarvestedRecords()
                            + "]");
                    return;
                }
            }
            else {
                // Must read nextRecord before the next line overwrites it with "0".
                cswGetRecordsRequest.setStartPosition(Integer.parseInt(cswGetRecordsRequest.getSearchResults().get("nextRecord")));
                // A page that fails before its SearchResults ends the paging instead of being asked for again
                cswGetRecordsRequest.getSearchResults().put("nextRecord", "0");
                harvestTheNextCSWRecordsDocument(cswGetRecordsRequest);
                if (cswGetRecordsRequest.getNumOfHarvestedRecords() >= Integer.parseInt(cswGetRecordsRequest.getSearchResults().get("numberOfRecordsMatched"))) {
                    logger.debug("Harvesting completed, expected[" + cswGetRecordsRequest.getSearchResults().get("numberOfRecordsMatched") + "] " + "actual[" + cswGetRecordsRequest.getNumOfHarvestedRecords()
                            + "]");
                    return;
                }

            }
        }
    }

    /**
     * Fetches one page and scans its events. Only the first SearchStatus is stored, while every
     * SearchResults overwrites the values the paging loop reads, and each record is queued as its
     * own string. Each checked exception is logged and swallowed, so the caller sees only the
     * state the parse had reached.
     */
    public void harvestTheNextCSWRecordsDocument(CSWGetRecordsRequest cswGetRecordsRequest) {

        XMLInputFactory xmlInputFactory = null;
        XMLStreamReader xmlStreamReader = null;
        TransformerFactory transformerFactory = null;
        Transformer transformer = null;
        InputStream inputStream = null;
        try {
            inputStream = cswGetRecordsRequest.getURL().openStream();
            xmlInputFactory = XMLInputFactory.newInstance();
            // Remote documents must not resolve DTDs or external entities
            xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            xmlStreamReader = xmlInputFactory.createXMLStreamReader(inputStream);
            transformerFactory = TransformerFactory.newInstance();
            // Used together with INDENT "yes" below to indent each serialized record by three
            // spaces per level.
            transformerFactory.setAttribute("indent-number", 3);
            transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            logger.debug("CSW GET Records request " + cswGetRecordsRequest.toString());
            while (xmlStreamReader.hasNext()) {
                xmlStreamReader.next();
                if (XMLStreamReader.START_ELEMENT == xmlStreamReader.getEventType() && "SearchStatus".equalsIgnoreCase(xmlStreamReader.getLocalName())
                        && cswGetRecordsRequest.getSearchStatus().isEmpty()) {
                    cswGetRecordsRequest.setSearchStatus(xmlStreamReader);
                }
                else if (XMLStreamReader.START_ELEMENT == xmlStreamReader.getEventType() && "SearchResults".equalsIgnoreCase(xmlStreamReader.getLocalName())) {
                    cswGetRecordsRequest.setSearchResults(xmlStreamReader);
                }
                else if (XMLStreamReader.START_ELEMENT == xmlStreamReader.getEventType() && "record".equalsIgnoreCase(xmlStreamReader.getLocalName())) {
                    ByteArrayOutputStream baosRecord = new ByteArrayOutputStream();
                    // The transform reads the whole record subtree from this same reader, so this
                    // loop does not see the record's nested elements again.
                    transformer.transform(new StAXSource(xmlStreamReader), new StreamResult(baosRecord));
                    put(baosRecord.toString());
                    // The per-request count is the value the paging loop compares against
                    // numberOfRecordsMatched.
                    cswGetRecordsRequest.incrementNumOfHarvestedRecordsByOne();
                }

            }
        }
        catch (MalformedURLException e) {
            logger.error("The passed url " + cswGetRecordsRequest.getURLStr() + " is malformed.", e);
        }
        catch (IOException e) {
            logger.error("IO exception.", e);
        }
        catch (XMLStreamException e) {
            logger.error("XML stream exception.", e);
        }
        catch (TransformerConfigurationException e) {
            logger.error("Transformer configuration exception.", e);
        }
        catch (TransformerException e) {
            logger.error("Transformer exception.", e);
        }
        finally {
            // Runs on success and on failure so that the connection stream is released either way.
            if (null != inputStream)
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                    logger.error("IO exception.", e);
                }
        }

    }

    @Override
    public String toString() {
        String _toString = null;
        Formatter formatter = new Formatter();
        // The queue's iterator does not remove anything, so toString lists the queued records
        // without consuming them.
        for (String record : recordsBlockingQueue) {
            formatter.format("%s\n", record);
        }
        logger.debug(formatter.toString());
        _toString = formatter.toString();
        formatter.close();
        return _toString;
    }

    public int getMaxQueueSize() {
        return this.maxQueueSize;
    }

    public void setMaxQueueSize(int maxQueueSize) {
        this.maxQueueSize = maxQueueSize;
    }

    public int getNumOfHarvestedRecords() {
        return numOfHarvestedRecords;
    }

    public void setNumOfHarvestedRecords(int numOfHarvestedRecords) {
        this.numOfHarvestedRecords = numOfHarvestedRecords;
    }

    @Override
    public BlockingQueue<String> getRecordsBlockingQueue() {
        return this.recordsBlockingQueue;
    }

    public void setRecordsBlockingQueue(BlockingQueue<String> records) {
        this.recordsBlockingQueue = records;

    }

    @Override
    public void put(String value) {
        try {
            logger.debug("Before put value: " + value);
            // If interrupted while waiting, the record is not queued and only the error is logged;
            // the caller still counts it.
            this.recordsBlockingQueue.put(value);
        }
        catch (InterruptedException e) {
            logger.error("Interrupted exception.", e);
        }

    }

    @Override
    public String take() {
        String value = null;
        try {

            // Polls in 100 ms slices while hasNext says a record is expected. Returns null when
            // harvesting has completed with an empty queue, or on interrupt.
            while (null == value && this.hasNext()) {
                logger.debug("Before take value");
                value = recordsBlockingQueue.poll(100, TimeUnit.MILLISECONDS);
                logger.debug("poll timed out");
            }
            return value;
        }
        catch (InterruptedException e) {
            logger.error("Interrupted exception.", e);
            return null;
        }

    }

    @Override
    public int size() {
        return recordsBlockingQueue.size();
    }

    /**
     * Waits until a record is queued or harvesting has completed, so that a single consumer's
     * next() after a true hasNext() always gets a record.
     */
    @Override
    public boolean hasNext() {
        try {
            // Sleep-polls every 100 ms; an interrupt ends the wait early and falls through to the
            // size check.
            while (!isHarvestingCompleted && recordsBlockingQueue.isEmpty()) {
                Thread.sleep(100);
            }
        }
        catch (InterruptedException e) {
            logger.error("Interrupted exception.", e);
        }
        // True only if at least one record is queued at this moment, whether or not harvesting has
        // finished.
        return (recordsBlockingQueue.size() < 1) ? false : true;
    }

    @Override
    public String next() {
        return take();
    }

    @Override
    public void remove() {
        // Takes and discards the next queued record, waiting the same way next does, rather than
        // removing one already returned.
        take();
    }

    @Override
    public Iterator<String> iterator() {
        // Every iterator is this same object, so any for-each loop consumes records from the one
        // shared queue.
        return this;
    }

    @Override
    public void setCSWGetRecordsRequest(LinkedList<CSWGetRecordsRequest> cswGetRecordsRequests) {
        this.cswGetRecordsRequests = cswGetRecordsRequests;
    }

    @Override
    public LinkedList<CSWGetRecordsRequest> getCSWGetRecordsRequest() {
        return this.cswGetRecordsRequests;
    }

    @Override
    public boolean isHarvestingCompleted() {
        return isHarvestingCompleted;
    }

    @Override
    public void setHarvestingCompleted(boolean isHarvestingCompleted) {
        // Setting this to true while the queue is empty makes hasNext stop waiting and return
        // false.
        this.isHarvestingCompleted = isHarvestingCompleted;
    }

}
