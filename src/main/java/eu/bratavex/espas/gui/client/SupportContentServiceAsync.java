package eu.bratavex.espas.gui.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import eu.bratavex.espas.gui.shared.InitLoad;

public interface SupportContentServiceAsync
{

    void getSupportContent(AsyncCallback<InitLoad> callback);


    /**
    * Utility class to get the RPC Async interface from client-side code
    */
    public static final class Util
    {
        /**
         * This is created lazily and shared. GWT client code runs on one thread, so the null check
         * needs no locking.
         */
        private static SupportContentServiceAsync instance;

        public static final SupportContentServiceAsync getInstance()
        {

            if (instance == null)
            {
                // GWT.create generates the RPC proxy for the synchronous interface.
                instance = (SupportContentServiceAsync) GWT.create(SupportContentService.class);
            }

            return instance;

        }

        private Util()
        {
        // Utility class should not be instantiated via a constructor
        }
    }
}
