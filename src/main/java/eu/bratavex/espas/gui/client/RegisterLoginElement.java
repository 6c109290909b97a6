/*
 * Renders the header row of LOG IN, REGISTER, project and Contact Us links as one HTML widget, and
 * binds click navigation to three of them with GwtQuery. addRegisterLoginHandler finds the links
 * by element id in the live document, so it binds nothing until the widget is attached to the
 * page. Each bound function replaces the current location and returns false, which in GwtQuery
 * cancels the link's own navigation.
 */
package eu.bratavex.espas.gui.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.query.client.Function;
import com.google.gwt.query.client.GQuery;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

public class RegisterLoginElement implements IsWidget{

	private HTML registerLoginElement;
	
	private String contents = null;
	
	public RegisterLoginElement(){
		
		registerLoginElement = new HTML();
		
		contents = "<ul>";
		contents += "<li><a href=\"" + GWT.getHostPageBaseURL() + "myAccount.html#login\" id=\"login\"><span>LOG IN</span></a></li>";
		contents += "<li> | </li>";
		contents += "<li><a href=\"" + GWT.getHostPageBaseURL() + "myAccount.html#register\" id=\"register\"><span>REGISTER</span></a></li>";
		contents += "<li> | </li>";
		// This link opens in a new tab and has no id, so no click function is bound to it.
		contents += "<li><a href=\"http://www.project-portal.example/\" target=\"_blank\"><span>ESPAS Project</span></a></li>";
		contents += "<li> | </li>";
		// The ids login, register and contactUs are what the "#..." selectors below match, so they
		// must stay unique in the page.
		contents += "<li><a href=\"" + GWT.getHostPageBaseURL() + "userSupport.html#contactUs\" id=\"contactUs\"><span>Contact Us</span></a></li>";
		contents +="</ul>";
		
		registerLoginElement.setHTML(contents);
	}
	
	@Override
	public Widget asWidget() {
		return registerLoginElement;
	}
	
	/**
	 * Adds click handlers to the Register/Login navigation elements:
	 * <p>
	 * LOG IN 	- redirect to the Login Page
	 * <p>
	 * REGISTER - redirect to the Register New Account Page
	 * <p>
	 * Contact Us - redirect to the Contact Us section of the User Support page
	 * 
	 */
	public void addRegisterLoginHandler(){
		
		GQuery.$("#login").click(new Function() {
			@Override
			public boolean f(final Event e){
				final String url = GWT.getHostPageBaseURL() + "myAccount.html#login";
				Window.Location.replace(url);
				return false;
			}
		});
		
		GQuery.$("#register").click(new Function() {
			@Override
			public boolean f(final Event e){
				final String url = GWT.getHostPageBaseURL() + "myAccount.html#register";
				Window.Location.replace(url);
				return false;
			}
		});
		
		GQuery.$("#contactUs").click(new Function() {
			@Override
			public boolean f(final Event e){
				final String url = GWT.getHostPageBaseURL() + "userSupport.html#contactUs";
				Window.Location.replace(url);
				return false;
			}
		});
	}
}
