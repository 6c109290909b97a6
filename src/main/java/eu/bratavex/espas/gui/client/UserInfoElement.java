/*
 * Builds the signed-in user bar as static HTML: a greeting, a sign-out link, an external project
 * link and a contact link. addSignOutLinkHandler then attaches click behaviour to the sign-out and
 * contact anchors by their element ids.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.query.client.Function;
import com.google.gwt.query.client.GQuery;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.shared.User;

public class UserInfoElement implements IsWidget
{

    private String contents = null;
    private HTML userInfoElement = new HTML();

    /**
     * Construct the user info element for the given user name
     */
    public UserInfoElement(String name)
    {
      contents = "<ul>";
      // The name is HTML-escaped before it is inserted; String.valueOf turns a null name into the
      // text "null".
      contents += "<li>Hello, " + SafeHtmlUtils.htmlEscape(String.valueOf(name)) + "</li>";
      contents += "<li> | </li>";
      // The id "signOut" is the hook that addSignOutLinkHandler uses to find this anchor.
      contents += "<li><a href=\""+ GWT.getHostPageBaseURL() + "index.html\" id=\"signOut\"><span>Sign Out</span></a></li>";
      contents += "<li> | </li>";
      contents += "<li><a href=\"http://www.espas-fp7.eu/\" target=\"_blank\"><span>ESPAS Project</span></a></li>";
      contents += "<li> | </li>";
      contents += "<li><a href=\"" + GWT.getHostPageBaseURL() + "userSupport.html#contactUs\" id=\"contactUs\"><span>Contact Us</span></a></li>";
      contents += "</ul>";
      userInfoElement.setHTML(contents);
    }

    @Override
    public Widget asWidget()
    {
      return userInfoElement;
    }
    
    /**
     * The anchors are found by id in the current document, so call this only after the widget has
     * been attached to the page.
     */
    public void addSignOutLinkHandler()
    {
        Function logout = new Function()
        {
            public boolean f(Event e)
            {
                // Sign-out removes the user cookie and the static current user, then puts a fresh
                // register/login element in the "userInfo" slot and wires its handlers.
                Cookies.removeCookie("currentUser");
                User.currentUser = null;
                
                RootPanel.get("userInfo").clear();
                RegisterLoginElement registerLoginElement = new RegisterLoginElement();
                RootPanel.get("userInfo").add(registerLoginElement.asWidget());
                registerLoginElement.addRegisterLoginHandler();

                String url = GWT.getHostPageBaseURL() + "index.html";
                // Location.replace swaps out the current history entry, so Back does not return to
                // the signed-in page.
                Window.Location.replace(url);
                
                // Returning false cancels the anchor's own navigation, so only the handler's
                // redirect takes effect.
                return false;
            }
        };
        
        GQuery.$("#signOut").click(logout);
        
        Function contactUs = new Function()
        {
            public boolean f(Event e)
            {
                String url = GWT.getHostPageBaseURL() + "userSupport.html#contactUs";
                Window.Location.replace(url);
                
                return false;
            }
        };
        
        GQuery.$("#contactUs").click(contactUs);
    }
}
