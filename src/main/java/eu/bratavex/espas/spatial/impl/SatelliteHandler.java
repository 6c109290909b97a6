/*
 * A Runnable that stores the output file and count-down latch it is constructed with; run takes no
 * action.
 */
package eu.bratavex.espas.spatial.impl;

import java.io.File;
import java.util.concurrent.CountDownLatch;

class SatelliteHandler implements Runnable {

	private File commandNamedListFile;
	private CountDownLatch syncronizationLatch;
	
	public SatelliteHandler(File outputFile, CountDownLatch latch){
		commandNamedListFile = outputFile;
		syncronizationLatch = latch;
	}
	
	@Override
	public void run() {
	}

}
