/*
 * Shows a thank-you message for a newly registered user as an HTML widget. The name is
 * HTML-escaped before insertion, and String.valueOf turns a null name into the text "null" rather
 * than failing.
 */
package eu.bratavex.espas.gui.client.user.management;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

public class WelcomeRegisterUser implements IsWidget {

  private String contents = null;
  private HTML welcomeRegisterUserElement = new HTML();

  public WelcomeRegisterUser(String name) {
    contents = "<div class=\"welcomeUser\">";
    contents += "Thank you " + SafeHtmlUtils.htmlEscape(String.valueOf(name)) + " for registering to the ESPAS system." +
        "<br>An e-mail has been sent to your email address. " +
        "Follow the instructions to activate your account.";
    contents += "</div>";
    welcomeRegisterUserElement.setHTML(contents);
  }

  @Override
  public Widget asWidget() {
    return welcomeRegisterUserElement;
  }

}
