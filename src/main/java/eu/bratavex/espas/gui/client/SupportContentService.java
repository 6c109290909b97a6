/*
 * Declares the RPC service, at the relative path "supportContent", that returns the initial
 * support content.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import eu.bratavex.espas.gui.shared.InitLoad;

@RemoteServiceRelativePath("supportContent")
public interface SupportContentService extends RemoteService
{
    public InitLoad getSupportContent();
}
