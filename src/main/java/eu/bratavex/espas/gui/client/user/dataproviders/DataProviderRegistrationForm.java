/*
 * Builds a GWT form that either registers a new data provider or edits an existing one, depending
 * on whether the constructor receives null. The constructor lays out the fields and fills the
 * administrator pick list, either from UserEntrypoint.adminUsers or, when that is empty, from an
 * asynchronous user fetch. It then wires Submit and Cancel differently for each mode. On submit
 * the handlers validate the text boxes, build a DataProvider with getDataProvider, and send it to
 * saveDataProvider (new) or updateDataProvider (edit); success shows a message and notifies the
 * SaveListener set through onSave. loadDataProviderForm and clear share administratorsList as the
 * full set of candidates and split it between the pick list's two sides.
 */
package eu.bratavex.espas.gui.client.user.dataproviders;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Button;
import com.github.gwtbootstrap.client.ui.ButtonGroup;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.TextArea;
import com.github.gwtbootstrap.client.ui.TextBox;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.ButtonType;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.incubator.NameValuePair;
import com.github.gwtbootstrap.client.ui.incubator.NameValuePairImpl;
import com.github.gwtbootstrap.client.ui.incubator.PickList;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.DataAccessService;
import eu.bratavex.espas.gui.client.DataAccessServiceAsync;
import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.user.DataProviderAccessService;
import eu.bratavex.espas.gui.client.user.DataProviderAccessServiceAsync;
import eu.bratavex.espas.gui.client.user.UserEntrypoint;
import eu.bratavex.espas.gui.shared.DataProvider;
import eu.bratavex.espas.gui.shared.User;
import eu.bratavex.espas.gui.shared.UserAccessException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Callers register listeners with onSave and onCancel; the click handlers read those fields only
 * at click time, so listeners can be set after construction.
 */
public class DataProviderRegistrationForm implements IsWidget {
	
	/* Widgets */
	private FlowPanel dataProviderRegistrationPanel = new FlowPanel();
	
	/**
	 * Both alerts start hidden. Success callbacks hide errorLabel before showing informationLabel,
	 * and the required-field checks hide informationLabel before showing errorLabel.
	 */
	private Alert errorLabel = new Alert();	
	private Alert informationLabel = new Alert();
	
	private Label label = new Label();
	
	private Form dataProviderRegistrationForm = new Form();
	
	private TextBox nameTextBox = new TextBox();
	private TextBox shortNameTextBox = new TextBox();
	private TextBox namespaceTextBox = new TextBox();
	private TextBox wrapperURLTextBox = new TextBox();
	private TextBox sosServiceURLTextBox = new TextBox();
	private TextBox latitudeTextBox = new TextBox();
	private TextBox longitudeTextBox = new TextBox();
	private TextArea termsTextArea = new TextArea();
	
	/**
	 * The left side of the pick list holds available administrators and the right side the
	 * selected ones.
	 */
	private PickList administrators = new PickList();
	/**
	 * Every candidate administrator is held here as a pair with the name shown and the email as
	 * value; clear and loadDataProviderForm redistribute this list, and getDataProvider collects
	 * the values.
	 */
	private List<NameValuePair> administratorsList = new ArrayList<NameValuePair>();
	
	private ButtonGroup submitAndCancel = new ButtonGroup();
	private Button submit = new Button();
	private Button cancel = new Button();
	
	/*Listeners*/
	private SaveListener saveListener;
	private CancelListener cancelListener;
	
	/**
	 * GWT.create returns the generated asynchronous RPC proxy, through which both save and update
	 * are sent.
	 */
	private DataProviderAccessServiceAsync dataProviderAccessService = (DataProviderAccessServiceAsync) GWT.create(DataProviderAccessService.class);
	
	Logger logger;
	
	public DataProviderRegistrationForm(final DataProvider dataProvider) {
		logger = Logger.getLogger("DataProviderRegistrationForm");
		
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		
		informationLabel.setType(AlertType.SUCCESS);
		informationLabel.setVisible(false);
		informationLabel.setClose(false);
		
		// A non-null dataProvider switches the form to edit mode; the same test later chooses the
		// button text and which click handlers are attached.
		if (dataProvider != null)
			label.setText("Edit your data provider's information.");
		else
			label.setText("Add the information for a new data provider.");
		label.addStyleName("registerLoginPageLabel");
		dataProviderRegistrationPanel.add(label);
		dataProviderRegistrationPanel.add(informationLabel);
		dataProviderRegistrationPanel.add(errorLabel);
		
		dataProviderRegistrationForm.setType(FormType.HORIZONTAL);
		dataProviderRegistrationForm.addStyleName("dataProviderRegistrationForm");
		dataProviderRegistrationPanel.add(dataProviderRegistrationForm);
		
		nameTextBox.setAlternateSize(AlternateSize.XLARGE);
		dataProviderRegistrationForm.add(new FormFieldSet("Name (*)", nameTextBox));
		
		shortNameTextBox.setAlternateSize(AlternateSize.XLARGE);
		dataProviderRegistrationForm.add(new FormFieldSet("Short Name (*)", shortNameTextBox));
		
		namespaceTextBox.setAlternateSize(AlternateSize.XLARGE);
		dataProviderRegistrationForm.add(new FormFieldSet("Namespace (*)", namespaceTextBox));
		
		wrapperURLTextBox.setAlternateSize(AlternateSize.XLARGE);
		dataProviderRegistrationForm.add(new FormFieldSet("Wrapper URL (*)", wrapperURLTextBox));
		
		sosServiceURLTextBox.setAlternateSize(AlternateSize.XLARGE);
		dataProviderRegistrationForm.add(new FormFieldSet("SOS Service URL", sosServiceURLTextBox));
		
		latitudeTextBox.setAlternateSize(AlternateSize.XLARGE);
		dataProviderRegistrationForm.add(new FormFieldSet("Latitude (*)", latitudeTextBox));
		
		longitudeTextBox.setAlternateSize(AlternateSize.XLARGE);
		dataProviderRegistrationForm.add(new FormFieldSet("Longitude (*)", longitudeTextBox));
		
		termsTextArea.setAlternateSize(AlternateSize.XLARGE);
		dataProviderRegistrationForm.add(new FormFieldSet("Terms of Reference", termsTextArea));
		
		// Declared final so the anonymous callback below can append to it.
		final List<User> adminUsers = new ArrayList<User>();
		
		// When UserEntrypoint holds no administrators, they are fetched from the server; the rest
		// of the form is built at once, and the pick list stays empty until the reply arrives.
		if (UserEntrypoint.adminUsers.isEmpty())
		{
			DataAccessServiceAsync dataAccessService = (DataAccessServiceAsync) GWT.create(DataAccessService.class);
			dataAccessService.getDataProviderUsers(new AsyncCallback<List<User>>() {
	
				@Override
				public void onFailure(Throwable caught) {
					errorLabel.setText("Failed to get users");
					errorLabel.setVisible(true);			
				}
	
				@Override
				public void onSuccess(List<User> users) {
					// Each returned user becomes a name/email pair, so the email is what later
					// ends up in the provider's administrator list.
					adminUsers.addAll(users);
					for (User adminUser : adminUsers)
					{
						NameValuePairImpl adminUserNameValuePair = new NameValuePairImpl(adminUser.getName(), adminUser.getEmail());
						administratorsList.add(adminUserNameValuePair);
					}
										
					administrators.setLeftListElements(administratorsList);
					
					// In edit mode the constructor has already called loadDataProviderForm
					// synchronously while administratorsList was still empty, so this second call
					// is what splits the fetched users into selected and available by the
					// provider's emails.
					if (dataProvider != null)
						loadDataProviderForm(dataProvider);
				}
			});
		}
		else
		{
			// Users already held are copied synchronously, so in edit mode the pick list is filled
			// before loadDataProviderForm runs below.
			adminUsers.addAll(UserEntrypoint.adminUsers);
			for (User adminUser : adminUsers)
			{
				NameValuePairImpl adminUserNameValuePair = new NameValuePairImpl(adminUser.getName(), adminUser.getEmail());
				administratorsList.add(adminUserNameValuePair);
			}
								
			administrators.setLeftListElements(administratorsList);
		}
		
		dataProviderRegistrationForm.add(new FormFieldSet("Administrators",administrators));
		
		submitAndCancel.add(submit);
		submitAndCancel.add(cancel);
		
		if (dataProvider != null)
			submit.setText("Submit");
		else
			submit.setText("Register");
		submit.setType(ButtonType.PRIMARY);
		
		cancel.setText("Cancel");
		cancel.setType(ButtonType.DEFAULT);
		
		dataProviderRegistrationForm.add(new FormFieldSet(null, submitAndCancel));
		
		if (dataProvider != null)
		{
			// Fills every field from the provider and disables the namespace box, so the namespace
			// cannot be edited in this mode.
			loadDataProviderForm(dataProvider);
			
			submit.addClickHandler(new ClickHandler(){
	
				@Override
				public void onClick(ClickEvent event) {
					// Required-field check for edit mode; the namespace is not among the required
					// fields here.
					if (nameTextBox.getValue().trim().isEmpty() || wrapperURLTextBox.getValue().trim().isEmpty() || latitudeTextBox.getValue().trim().isEmpty() || 
							longitudeTextBox.getValue().trim().isEmpty() || shortNameTextBox.getValue().trim().isEmpty()) 
					{
						informationLabel.setVisible(false);
						errorLabel.setText("Updating data provider failed - All asterisk (*) fields are required.");
						errorLabel.setVisible(true);
					} 
					
					// This is the exact negation of the check above, so coordinate validation and
					// the update run only when every required box has non-blank text.
					if (!nameTextBox.getValue().trim().isEmpty() && !wrapperURLTextBox.getValue().trim().isEmpty() && !latitudeTextBox.getValue().trim().isEmpty() 
								&& !longitudeTextBox.getValue().trim().isEmpty() && !shortNameTextBox.getValue().trim().isEmpty()) 
					{
						boolean isValidLatitude = true;
						boolean isValidLongitude = true;
						
						if (!latitudeTextBox.getValue().trim().isEmpty())
						{	
							// isDouble runs first, and the || short-circuit means parseDouble is
							// reached only on parsable text. Example: "95" parses but fails the
							// -90..90 range, so the latitude is marked invalid.
							if (!isDouble(latitudeTextBox.getValue().trim()) || !isValidLatitude(Double.parseDouble(latitudeTextBox.getValue().trim())))
								isValidLatitude = false;
						}
						
						if (!longitudeTextBox.getValue().trim().isEmpty())
						{
							if (!isDouble(longitudeTextBox.getValue().trim()) || !isValidLongitude(Double.parseDouble(longitudeTextBox.getValue().trim())))
								isValidLongitude = false;
						}
						
						// Later assignments overwrite earlier ones. With latitude "abc" and
						// longitude "400" both flags are false, so the combined message set at the
						// third test is the one shown.
						if (!isValidLatitude)
							errorLabel.setText("Updating data provider failed - Invalid value for latitude");
						
						if (!isValidLongitude)
							errorLabel.setText("Updating data provider failed - Invalid value for longitude");
						
						if (!isValidLatitude && !isValidLongitude)
							errorLabel.setText("Updating data provider failed - Invalid value for latitude and longitude");
						
						if (isValidLatitude && isValidLongitude)
						{
							// coordinates are parsed here, only once they are known to be valid numbers
							final DataProvider newDataProvider = getDataProvider();
							
							// Sends the whole provider built from the form, including the
							// namespace read from the disabled box.
							dataProviderAccessService.updateDataProvider(newDataProvider, new AsyncCallback<Void>(){
		
								@Override
								public void onFailure(Throwable caught) {
									errorLabel.setText("Updating data provider failed - Something went wrong updating your data provider.");
									errorLabel.setVisible(true);
									
								}
		
								@Override
								public void onSuccess(Void result) {
									errorLabel.setVisible(false);
									
									informationLabel.setText("Your data provider information was updated successfully.");
									informationLabel.setVisible(true);
									
									// The listener receives the object built from the form, since
									// the update call returns Void.
									if (saveListener != null)
										saveListener.providerSaved(newDataProvider);
								}					
							});
						}
						else
							errorLabel.setVisible(true);
					}
				}
			});
			
			// Edit-mode Cancel discards edits by reloading the provider passed to the constructor;
			// it does not call cancelListener.
			cancel.addClickHandler(new ClickHandler(){
	
				@Override
				public void onClick(ClickEvent event){			
					errorLabel.setVisible(false);
					informationLabel.setVisible(false);
					
					loadDataProviderForm(dataProvider);				
				}
			});
		}
		else
		{
			submit.addClickHandler(new ClickHandler(){
	
				@Override
				public void onClick(ClickEvent event) {
					// The trimmed namespace must be one or more ASCII letters or digits. For
					// example "my-ns" fails and shows this message, and because the field is
					// filled the next check leaves that message in place.
					if (!namespaceTextBox.getValue().trim().matches("[a-zA-Z0-9]+"))
					{
						informationLabel.setVisible(false);
						errorLabel.setText("Saving data provider failed - Namespace should contain only characters and digits");
						errorLabel.setVisible(true);
					}
					
					// If any required box is blank, this message overwrites the namespace one. An
					// empty namespace fails both checks, so the required-fields text is what
					// shows.
					if (nameTextBox.getValue().trim().isEmpty() || namespaceTextBox.getValue().trim().isEmpty() || wrapperURLTextBox.getValue().trim().isEmpty() 
					|| latitudeTextBox.getValue().trim().isEmpty() || longitudeTextBox.getValue().trim().isEmpty()
					|| shortNameTextBox.getValue().trim().isEmpty()) 
					{
						informationLabel.setVisible(false);
						errorLabel.setText("Saving data provider failed - All asterisk (*) fields are required.");
						errorLabel.setVisible(true);
					} 
					
					// Submission needs every field filled and a valid namespace, so either earlier
					// error blocks the save.
					if (!nameTextBox.getValue().trim().isEmpty() && !wrapperURLTextBox.getValue().trim().isEmpty() && !latitudeTextBox.getValue().trim().isEmpty() 
								&& !longitudeTextBox.getValue().trim().isEmpty() && !namespaceTextBox.getValue().trim().isEmpty() 
								&& namespaceTextBox.getValue().trim().matches("[a-zA-Z0-9]+") && !shortNameTextBox.getValue().trim().isEmpty()) 
					{
						boolean isValidLatitude = true;
						boolean isValidLongitude = true;
						
						if (!latitudeTextBox.getValue().trim().isEmpty())
						{	
							if (!isDouble(latitudeTextBox.getValue().trim()) || !isValidLatitude(Double.parseDouble(latitudeTextBox.getValue().trim())))
								isValidLatitude = false;
						}
						
						if (!longitudeTextBox.getValue().trim().isEmpty())
						{
							if (!isDouble(longitudeTextBox.getValue().trim()) || !isValidLongitude(Double.parseDouble(longitudeTextBox.getValue().trim())))
								isValidLongitude = false;
						}
						
						if (!isValidLatitude)
							errorLabel.setText("Updating data provider failed - Invalid value for latitude");
						
						if (!isValidLongitude)
							errorLabel.setText("Updating data provider failed - Invalid value for longitude");
						
						if (!isValidLatitude && !isValidLongitude)
							errorLabel.setText("Updating data provider failed - Invalid value for latitude and longitude");
						
						if (isValidLatitude && isValidLongitude)
						{
							// coordinates are parsed here, only once they are known to be valid numbers
							final DataProvider newDataProvider = getDataProvider();
							
							dataProviderAccessService.saveDataProvider(newDataProvider, new AsyncCallback<Void>(){
		
								@Override
								public void onFailure(Throwable t) {
									informationLabel.setVisible(false);
									
									// A duplicate namespace is reported by the server as a
									// UserAccessException with the USER_ALREADY_EXISTS code; any
									// other failure gets the generic message.
									if (t instanceof UserAccessException)
									{
										UserAccessException uae = (UserAccessException) t;
										if (uae.getErrorCode().equals(UserAccessException.ErrorCode.USER_ALREADY_EXISTS))
										{
											errorLabel.setText("Saving data provider failed - Namespace already exists.");
											errorLabel.setVisible(true);
										}
										else
										{
											errorLabel.setText("Saving data provider failed - Something went wrong saving your data provider.");
											errorLabel.setVisible(true);
										}
									}
									else
									{
										errorLabel.setText("Saving data provider failed - Something went wrong saving your data provider.");
										errorLabel.setVisible(true);
									}
								}
		
								@Override
								public void onSuccess(Void result) {
									errorLabel.setVisible(false);
									
									informationLabel.setText("Your data provider information was inserted successfully.");
									informationLabel.setVisible(true);
									
									if (saveListener != null)
										saveListener.providerSaved(newDataProvider);
								}
								
							});
						}
						else
							errorLabel.setVisible(true);
					} 
					
				}			
			});
			
			// Register-mode Cancel empties the form before notifying cancelListener, so a reused
			// form starts blank.
			cancel.addClickHandler(new ClickHandler(){
	
				@Override
				public void onClick(ClickEvent event){				
					clear();				
					
					if (cancelListener != null)
						cancelListener.cancel();
				}
			});
		}
	}
	
	/**
	 * Returns the outer panel, which holds the heading, both alerts and the form.
	 */
	@Override
	public Widget asWidget() {
		return dataProviderRegistrationPanel;
	}
	
	public void onSave(SaveListener saveListener)
	{
		this.saveListener = saveListener;
	}
	
	public void onCancel(CancelListener cancelListener)
	{
		this.cancelListener = cancelListener;
	}
	
	/**
	 * Resets every text field and hides both alerts. It moves all candidates back to the left list
	 * by reloading administratorsList and empties the right list.
	 */
	public void clear()
	{
		nameTextBox.setValue("");
		shortNameTextBox.setValue("");
		namespaceTextBox.setValue("");
		wrapperURLTextBox.setValue("");
		sosServiceURLTextBox.setValue("");
		latitudeTextBox.setValue("");
		longitudeTextBox.setValue("");
		termsTextArea.setValue("");
		administrators.clearLeftList();
		administrators.setLeftListElements(administratorsList);
		administrators.clearRightList();
		errorLabel.setVisible(false);
		informationLabel.setVisible(false);
	}
	
	/**
	 * Splits administratorsList by whether each pair's email appears in the provider's
	 * administrator emails: matches go to the right (selected) list, the rest to the left. Both
	 * lists are cleared before being set, so repeated calls, such as from the edit-mode Cancel,
	 * start from the full candidate set each time.
	 */
	public void loadDataProviderForm(final DataProvider dataProvider)
	{
		nameTextBox.setValue(dataProvider.getName());
		shortNameTextBox.setValue(dataProvider.getShortName());
		namespaceTextBox.setValue(dataProvider.getNamespace());
		namespaceTextBox.setEnabled(false);
		wrapperURLTextBox.setValue(dataProvider.getWrapperURL());
		sosServiceURLTextBox.setValue(dataProvider.getSosServiceURL());
		// Concatenating with an empty string turns the coordinate into text, for example 45.5
		// becomes "45.5", which parses back in getDataProvider.
		latitudeTextBox.setValue(dataProvider.getLatitude() + "");
		longitudeTextBox.setValue(dataProvider.getLongitude() + "");
		termsTextArea.setValue(dataProvider.getTerms());
		
		List<NameValuePair> availableAdministrators = new ArrayList<NameValuePair>();
		List<NameValuePair> selectedAdministrators = new ArrayList<NameValuePair>();
		for (NameValuePair nameValuePair : administratorsList)
		{
			if (dataProvider.getAdministratorEmails().contains(nameValuePair.value()))
				selectedAdministrators.add(nameValuePair);
			else
				availableAdministrators.add(nameValuePair);
				
		}
		administrators.clearLeftList();
		administrators.setLeftListElements(availableAdministrators);
		administrators.clearRightList();
		administrators.setRightListElements(selectedAdministrators);
	}
	
	/**
	 * Builds a new DataProvider from the trimmed field values and the emails on the right side of
	 * the pick list. Latitude and longitude go through Double.parseDouble, which throws
	 * NumberFormatException on blank or non-numeric text, so this expects the fields already
	 * validated, as the submit handlers do.
	 */
	public DataProvider getDataProvider()
	{
		DataProvider dataProvider = new DataProvider();
		dataProvider.setName(nameTextBox.getValue().trim());
		dataProvider.setShortName(shortNameTextBox.getValue().trim());
		dataProvider.setNamespace(namespaceTextBox.getValue().trim());
		dataProvider.setWrapperURL(wrapperURLTextBox.getValue().trim());
		dataProvider.setSosServiceURL(sosServiceURLTextBox.getValue().trim());
		dataProvider.setLatitude(Double.parseDouble(latitudeTextBox.getValue().trim()));
		dataProvider.setLongitude(Double.parseDouble(longitudeTextBox.getValue().trim()));
		dataProvider.setTerms(termsTextArea.getValue().trim());
		
		List<String> administratorEmails = new ArrayList<String>();
		List<NameValuePair> administratorNameValuePairs = administrators.getRightListElements();
		for (NameValuePair administratorNameValuePair : administratorNameValuePairs)
		{
			administratorEmails.add(administratorNameValuePair.value());
		}
		dataProvider.setAdministratorEmails(administratorEmails);
		
		return dataProvider;
	}
	
	/**
	 * Reports whether Double.parseDouble accepts the text by catching its NumberFormatException.
	 * Text such as "NaN" parses, but it then fails both range checks, because every comparison
	 * with NaN is false.
	 */
	private boolean isDouble(String value)
	{
		try 
	    {
	        Double.parseDouble(value);
	    }
	    catch(NumberFormatException e)
	    {
	        return false;
	    }
	    return true;
	}
	
	private boolean isValidLatitude(double latitude)
	{
		// Inclusive range: 90 passes and 90.1 fails.
		if ((latitude >= -90) && (latitude <= 90))
			return true;
		
		return false;
	}
	
	private boolean isValidLongitude(double longitude)
	{
		// Accepts -180 through 360 inclusive; for example 270 passes and -181 fails.
		if ((longitude >= -180) && (longitude <= 360))
			return true;
		
		return false;
	}
	
	/**
	 * Called after a successful save or update, with the DataProvider built from the form.
	 */
	public interface SaveListener{
		void providerSaved(DataProvider dataProvider);
	}
	
	/**
	 * Called only by the register-mode Cancel button, after the form has been cleared.
	 */
	public interface CancelListener{
		void cancel();
	}
}
