package eu.bratavex.espas.spatial.impl;

import java.util.concurrent.CountDownLatch;

/**
 * Counts down in finally, so a filter that throws is marked failed and still releases the waiting
 * query.
 */
class QueryWorker implements Runnable{
	
	private ObservationFilter observationFilter;
	private CountDownLatch latch;
	
	public QueryWorker(ObservationFilter observationFilter, CountDownLatch latch){
		this.observationFilter = observationFilter;
		this.latch = latch;
	}
	
	public void run(){
		try {
			observationFilter.execute();
		} catch (RuntimeException ex) {
			ObservationFilter._logger.error("Filtering pass failed", ex);
			observationFilter.failed = true;
		} finally {
			latch.countDown();
		}
	}

}
