package eu.bratavex.espas.dm.local;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The Gson used by the download manager's HTTP interface. Dates are written and read in the
 * form the manager uses for URLs, e.g. 2010-01-02T00:00:00Z (the manager runs in UTC).
 */
public final class GsonUtils {

	private GsonUtils() {
	}

	public static Gson createGson() {
		return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").create();
	}
}
