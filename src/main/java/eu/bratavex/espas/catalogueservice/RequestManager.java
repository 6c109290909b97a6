/*
 * Caches catalogue query results per request id so clients can page through them, and drops them
 * once idle or too old. newRequest parses the constraint into a type and a date range and asks the
 * data provider for a RecordStore. The result is kept in requestMap, and later calls with the same
 * id only refresh its read time. Each cached request gets a CleanupTask on the shared scheduler,
 * which runs under the same manager lock as newRequest. setDataProvider must be called before the
 * first newRequest.
 */
package eu.bratavex.espas.catalogueservice;

import eu.bratavex.miscutils.datetime.DateUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.geotools.filter.text.cql2.CQLException;

public class RequestManager {
	private Logger logger = Logger.getLogger(RequestManager.class);
	private EspasDataProvider dataProvider = null;
	/**
	 * Guarded by the manager's monitor: newRequest and CleanupTask.run both synchronize on this
	 * instance before touching it.
	 */
	private Map<String, RequestImpl> requestMap = new HashMap<String, RequestImpl>();
	private ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
	/**
	 * Idle limit: both the delay between cleanup checks and the longest allowed time since the
	 * last read.
	 */
	private int timeToLive = 1800; //in seconds
	/**
	 * Absolute limit since creation, applied even to requests that keep being read.
	 */
	private int maxTimeToLive = 60 * 60 * 24; //in seconds

	
	/**
	 * A known id returns the cached request and ignores the new constraint. Parse errors,
	 * CQLException included, are caught and rethrown as IllegalStateException when no store was
	 * produced.
	 */
	public synchronized Request newRequest(String requestId, String constraint) throws CQLException{
		logger.debug(new StringBuilder().append("Getting request with id ").append(requestId).toString());
		RequestImpl request = requestMap.get(requestId);
		if (request == null){
			logger.debug("RequestId is new. Creating new request");
			request = new RequestImpl(requestId);
			try{
				request.store = executeQuery(constraint);
				request.store.renameTo(requestId);
			} catch (Exception e){
				logger.error("Error executing query", e);
				// A failed query, or a provider that gave no store, is not cached under the id. A
				// store that only could not be renamed is kept.
				if (request.store == null)
					throw new IllegalStateException("Error executing query for request " + requestId, e);
			}
			request.date = new Date();
			requestMap.put(requestId, request);
			// The first expiry check runs one idle period after creation.
			executor.schedule(new CleanupTask(request), timeToLive, TimeUnit.SECONDS);
		}
		request.touch();
		return request;
	}
	
	private RecordStore executeQuery(String constraint) throws CQLException, IOException{
			Map<String, Object> query = parseQuery(constraint);
			return dataProvider.getResources((String)query.get("type"), (Date)query.get("dateFrom"), (Date)query.get("dateTo"));
	}
	
	/**
	 * Maps the parser's Type, Modified.from and Modified.to entries to the keys executeQuery
	 * reads.
	 */
	private Map<String, Object> parseQuery(String constraints) throws CQLException {
		Map<String, String> parsedQuery = new QueryParser().parseQuery(constraints);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", parsedQuery.get("Type"));
		map.put("dateFrom", new DateUtils().parse(parsedQuery.get("Modified.from")));
		map.put("dateTo", new DateUtils().parse(parsedQuery.get("Modified.to")));
		return map;
	}
	
	public void setDataProvider(EspasDataProvider dataProvider) {
		this.dataProvider = dataProvider;
	}

	public void setTimeToLive(int timeToLive){
		this.timeToLive = timeToLive;
	}
	
	public void setMaxTimeToLive(int maxTimeToLive){
		this.maxTimeToLive = maxTimeToLive;
	}
	
	
	class ResponseImpl implements Response{
		private RecordStore store = null;
		private int startPosition = 0;
		private int maxRecords = 0;
				
		
		public ResponseImpl(RecordStore store, int startPosition, int maxRecords) {
			this.store = store; 
			this.startPosition = startPosition;
			this.maxRecords = maxRecords;
			
			//convert startPosition to zero-based index, at most the store size;
			this.startPosition = Math.min(Math.max(startPosition - 1, 0), this.store.size());
			// From here the field holds an end index, not a count. With 10 records, startPosition
			// 8 and maxRecords 5 give start 7 and end min(12, 10) = 10, so size() is 3;
			// startPosition 20 gives start 10, end 10 and size 0.
			this.maxRecords = Math.min(this.startPosition + maxRecords, this.store.size());
		}
		
		public Iterable<String> getRecords() {
			try {
				return store.getRecords(startPosition, maxRecords);
			} catch (IOException e) {
				logger.error("Error getting records from store", e);
				return new ArrayList<String>();
			}
		}

		public int size() {
			return maxRecords - startPosition;
		}
	}
	
	class RequestImpl implements Request{
		private String requestId = null;
		private Date date = null;
		private Date lastReadDate = null;
		private RecordStore store = null;
		
		public RequestImpl(String requestId){
			this.requestId = requestId;
		}
		
		public Response getRecords(int startPosition, int maxRecords){
			logger.debug(new StringBuilder().append("startPosition [").append(startPosition).append("]").toString());
			logger.debug(new StringBuilder().append("maxRecords [").append(maxRecords).append("]").toString());
			
			return new ResponseImpl(store, startPosition, maxRecords);
		}

		public int getNumberOfRecords(){
			return store.size(); 
		}
		
		public Date getRequestDate(){
			return date;
		}
		
		
		/**
		 * Returns the 1-based position of the following page, or 0 when that would pass the end.
		 * With 10 records, start 1 and max 5 give 6; start 6 and max 5 give 11, which exceeds 10,
		 * so the result is 0.
		 */
		public int getNextRecord(int startPosition, int maxRecords){
			int next = maxRecords + startPosition;
			return next <= store.size() ? next : 0;
		}
		
		public void touch(){
			lastReadDate = new Date();
		}
		
		public Date getLastReadDate(){
			return lastReadDate;
		}
		
		/**
		 * With the defaults, a request read every 20 minutes never fails the 1800-second idle test
		 * but still expires 86400 seconds after creation.
		 */
		public boolean expired(){
			if (lastReadDate.before(new Date(System.currentTimeMillis() - timeToLive * 1000)) ||
					date.before(new Date(System.currentTimeMillis() - maxTimeToLive * 1000))){
				return true;
			}
			return false;
		}
		
	}
	
	class CleanupTask implements Runnable{
		private RequestImpl request = null;
		
		public CleanupTask(RequestImpl request){
			this.request = request;
		}
		
		public void run() {
			// Holding the manager lock keeps removal from racing a newRequest for the same id.
			synchronized (RequestManager.this) {
			if (request.expired()){
				logger.debug(new StringBuilder().append("Request ").append(request.requestId).append(" expired. Removing").toString());
				//a failed query is not cached (see newRequest), so the store is set here
				if (request.store != null)
					request.store.destroy();
				requestMap.remove(request.requestId);
			} else {
				// Not yet expired, so it is checked again one idle period later; removal can lag
				// expiry by up to timeToLive seconds.
				executor.schedule(new CleanupTask(request), timeToLive, TimeUnit.SECONDS);
			}
			}
		}
	}
}
