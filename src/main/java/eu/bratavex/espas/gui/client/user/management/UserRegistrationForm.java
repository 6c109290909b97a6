/*
 * Builds a Bootstrap horizontal form that either registers a new account or, when the
 * constructor's edit flag is set, edits the signed-in user's details taken from User.currentUser.
 * The constructor lays out the fields and wires the submit button's click handler. It then fills
 * the fields (edit) or resets them (register). On click, the required fields are checked. Edit
 * mode then calls updateUser. Register mode first looks up the entered e-mail and continues to
 * registerUser unless the lookup returns a user with an e-mail. Both paths read the fields through
 * getUser and show a loading overlay during the async call. Results appear in the two alerts, and
 * a successful registration is passed to the RegisterListener if one is set.
 */
package eu.bratavex.espas.gui.client.user.management;

import com.github.gwtbootstrap.client.ui.AccordionGroup;
import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.CheckBox;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.ListBox;
import com.github.gwtbootstrap.client.ui.PasswordTextBox;
import com.github.gwtbootstrap.client.ui.RadioButton;
import com.github.gwtbootstrap.client.ui.SubmitButton;
import com.github.gwtbootstrap.client.ui.TextArea;
import com.github.gwtbootstrap.client.ui.TextBox;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.ButtonType;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.github.gwtbootstrap.client.ui.event.HideEvent;
import com.github.gwtbootstrap.client.ui.event.HideHandler;
import com.github.gwtbootstrap.client.ui.event.ShowEvent;
import com.github.gwtbootstrap.client.ui.event.ShowHandler;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.ESPASConstants;
import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.UserService;
import eu.bratavex.espas.gui.client.UserServiceAsync;
import eu.bratavex.espas.gui.shared.User;
import eu.bratavex.espas.gui.shared.UserAccessException;

/**
 * One instance owns one set of widgets that is reused across submissions, so field values and
 * alert state persist between clicks; callers attach it through asWidget.
 */
public class UserRegistrationForm implements IsWidget {

  private FlowPanel userRegistrationFormPanel = new FlowPanel();
  /**
   * Error alert, hidden until a check or a service call fails; its text is replaced on each
   * failure rather than appended.
   */
  private Alert errorLabel = new Alert();
  /**
   * Success alert. Edit-mode paths hide whichever alert is not being shown, while register-mode
   * paths only ever set errorLabel.
   */
  private Alert informationLabel = new Alert();
  private Label label = new Label();
  private Form userRegistrationForm = new Form();
  private TextBox nameTextBox = new TextBox();
  private TextBox emailTextBox = new TextBox();
  private PasswordTextBox passwordTextBox = new PasswordTextBox();
  private PasswordTextBox confirmPasswordTextBox = new PasswordTextBox();
  private AccordionGroup affiliationAccordion = new AccordionGroup();
  private TextBox organizationNameTextBox = new TextBox();
  private ListBox domainTypes = new ListBox();
  private CountriesDropDown countriesDropDown = new CountriesDropDown();
  /**
   * The country list box comes from the dropdown helper; its value "noneSelected" means no country
   * was chosen and fails the required check.
   */
  private ListBox countriesListBox = countriesDropDown.getCountriesListBox();
  /**
   * Both radios share the group name "useOfData", so checking one unchecks the other.
   */
  private RadioButton academicRadio = new RadioButton("useOfData", "Academic", false);
  private RadioButton commercialRadio = new RadioButton("useOfData", "Commercial", false);
  private TextArea commentsTextArea = new TextArea();
  private CheckBox dataProviderCheckBox = new CheckBox("Check if you are a data provider administrator");
  private SubmitButton registerButton = new SubmitButton();
  /**
   * Added to the panel together with the "loading-big" style while a service call is pending; each
   * completion path removes both again.
   */
  final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div><div class=\"whiteFilm\"></div>");
  private UserServiceAsync userAccessService = GWT.create(UserService.class);
  private ESPASConstants espasConstants = GWT.create(ESPASConstants.class);

  /**
   * The edit flag selects the heading, the password labels (optional or required), whether
   * autocomplete is disabled, the button text, the validation rules, and whether fields are loaded
   * from User.currentUser or cleared.
   */
  public UserRegistrationForm(final String publicCaptchaKey, final boolean edit) {
    if (edit) {
      label.setText(espasConstants.myPersonalInfoLabel());
    } else {
      label.setText(espasConstants.userRegistrationLabel());
    }
    label.addStyleName("registerLoginPageLabel");
    userRegistrationFormPanel.add(label);
    userRegistrationFormPanel.add(informationLabel);
    userRegistrationFormPanel.add(errorLabel);
    informationLabel.addStyleName("successLabel");
    informationLabel.setType(AlertType.SUCCESS);
    informationLabel.setHeading("Success! ");
    informationLabel.setVisible(false);
    informationLabel.setClose(false);
    errorLabel.setType(AlertType.ERROR);
    errorLabel.setHeading("Error! ");
    errorLabel.setVisible(false);
    errorLabel.setClose(false);
    userRegistrationForm.setType(FormType.HORIZONTAL);
    userRegistrationForm.addStyleName("userRegistrationLoginForm");
    userRegistrationFormPanel.add(userRegistrationForm);

    nameTextBox.setAlternateSize(AlternateSize.XLARGE);
    userRegistrationForm.add(new FormFieldSet("Name (*)", nameTextBox));

    emailTextBox.setAlternateSize(AlternateSize.XLARGE);
    if (!edit) {
      // Autocomplete is disabled only in register mode; in edit mode the e-mail is filled from the
      // current user and later disabled.
      emailTextBox.getElement().setAttribute("autocomplete", "off");
    }
    userRegistrationForm.add(new FormFieldSet("E-mail Address (*)", emailTextBox));

    passwordTextBox.setAlternateSize(AlternateSize.XLARGE);
    if (edit) {
      userRegistrationForm.add(new FormFieldSet("Password (Optional)", passwordTextBox));
    } else {
      passwordTextBox.getElement().setAttribute("autocomplete", "off");
      userRegistrationForm.add(new FormFieldSet("Password (*)", passwordTextBox));
    }

    confirmPasswordTextBox.setAlternateSize(AlternateSize.XLARGE);
    if (edit) {
      userRegistrationForm.add(new FormFieldSet("Confirm Password (Optional)", confirmPasswordTextBox));
    } else {
      confirmPasswordTextBox.getElement().setAttribute("autocomplete", "off");
      userRegistrationForm.add(new FormFieldSet("Confirm Password (*)", confirmPasswordTextBox));
    }

    // Affiliation
    affiliationAccordion.addStyleName("formAccordion");
    // The group starts open, which matches the ANGLE_UP icon set below; the show and hide handlers
    // keep the arrow in step with later toggles.
    affiliationAccordion.setDefaultOpen(true);
    affiliationAccordion.setHeading("Affiliation");
    affiliationAccordion.setIcon(IconType.ANGLE_UP);

    affiliationAccordion.addShowHandler(new ShowHandler() {
      @Override
      public void onShow(ShowEvent showEvent) {
        affiliationAccordion.setIcon(IconType.ANGLE_UP);
      }
    });

    affiliationAccordion.addHideHandler(new HideHandler() {
      @Override
      public void onHide(HideEvent hideEvent) {
        affiliationAccordion.setIcon(IconType.ANGLE_DOWN);
      }
    });

    userRegistrationForm.add(affiliationAccordion);

    organizationNameTextBox.setAlternateSize(AlternateSize.XLARGE);
    affiliationAccordion.add(new FormFieldSet("Organisation Name (*)", organizationNameTextBox));

    // The second argument of each item is the value stored as the user's domain. loadUserInfo and
    // clearUserInfo select by these values, so renaming one stops existing users' domains from
    // being reselected.
    domainTypes.addItem("Academic / Research", "academic");
    domainTypes.addItem("Public Organisation ", "publicOrganization");
    domainTypes.addItem("Private Company", "privateCompany");
    domainTypes.addItem("Space Industry", "spaceIndustry");
    domainTypes.addItem("Other", "other");
    domainTypes.setAlternateSize(AlternateSize.XLARGE);
    affiliationAccordion.add(new FormFieldSet("Domain (*)", domainTypes));

    countriesListBox.setAlternateSize(AlternateSize.XLARGE);
    affiliationAccordion.add(new FormFieldSet("Country (*)", countriesListBox));

    // Academic is the default choice, and clearUserInfo restores it.
    academicRadio.setValue(true);
    userRegistrationForm.add(new FormFieldSet("Intended use of ESPAS data (*)", academicRadio, commercialRadio));

    commentsTextArea.setAlternateSize(AlternateSize.XLARGE);
    userRegistrationForm.add(new FormFieldSet("Comments", commentsTextArea));

    userRegistrationForm.add(new FormFieldSet("Data Provider", dataProviderCheckBox));

    if (edit) {
      registerButton.setText("Submit");
    } else {
      registerButton.setText("Register");
    }
    registerButton.setType(ButtonType.PRIMARY);
    userRegistrationForm.add(new FormFieldSet(null, registerButton));

    registerButton.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {
        // In edit mode, passwords are not part of the required-field check. They are handled
        // separately below so that a user can submit without changing them.
        if (edit) {
          if (nameTextBox.getValue().trim().isEmpty() ||
              emailTextBox.getValue().trim().isEmpty() ||
              organizationNameTextBox.getValue().trim().isEmpty() ||
              domainTypes.getValue() == null ||
              countriesListBox.getValue().equals("noneSelected")) {
            informationLabel.setVisible(false);
            errorLabel.setText("Edit Information failed - All asterisk (*) fields are required.");
            errorLabel.setVisible(true);
          } else {
            // Both blank (after trimming) updates without a comparison. Both filled must match
            // exactly, untrimmed, so "abc " against "abc" is rejected. If only one is filled, the
            // flow falls through to the mismatch error below.
            if (passwordTextBox.getValue().trim().isEmpty() && confirmPasswordTextBox.getValue().trim().isEmpty()) {
              updateUser();
            } else if (!passwordTextBox.getValue().trim().isEmpty() && !confirmPasswordTextBox.getValue().trim().isEmpty()) {
              if (!passwordTextBox.getValue().equals(confirmPasswordTextBox.getValue())) {
                informationLabel.setVisible(false);
                errorLabel.setText("Edit Information failed - The two password fields do not match.");
                errorLabel.setVisible(true);
              } else {
                updateUser();
              }
            } else {
              informationLabel.setVisible(false);
              errorLabel.setText("Edit Information failed - The two password fields do not match.");
              errorLabel.setVisible(true);
            }
          }
        } else {
          // Register mode requires both password fields to be non-blank, but their equality is
          // checked later in registerUser, after the e-mail lookup.
          if (nameTextBox.getValue().trim().isEmpty() ||
              emailTextBox.getValue().trim().isEmpty() ||
              passwordTextBox.getValue().trim().isEmpty() ||
              confirmPasswordTextBox.getValue().trim().isEmpty() ||
              organizationNameTextBox.getValue().trim().isEmpty() ||
              domainTypes.getValue() == null ||
              countriesListBox.getValue().equals("noneSelected")) {
            errorLabel.setText("Register failed - All asterisk (*) fields are required.");
            errorLabel.setVisible(true);
          } else {
            //check if there is already a user with this e-mail
            userRegistrationFormPanel.addStyleName("loading-big");
            userRegistrationFormPanel.add(loadingWheel);
            userAccessService.getUserById(emailTextBox.getValue(), new AsyncCallback<User>() {
              @Override
              public void onFailure(Throwable caught) {
                registerUser();
              }

              @Override
              public void onSuccess(User checkUser) {
                // A returned user with a non-null e-mail counts as an existing account; a user
                // whose e-mail is null is treated as "not found".
                if (checkUser.getEmail() != null) {
                  userRegistrationFormPanel.removeStyleName("loading-big");
                  userRegistrationFormPanel.remove(loadingWheel);
                  errorLabel.setText("Register failed - A user with this e-mail already exists.");
                  errorLabel.setVisible(true);
                } else {
                  registerUser();
                }
              }
            });
          }
        }
      }
    });

    // Runs after every widget and option has been added, so setSelectedValue can find the domain
    // and country values.
    if (edit) {
      loadUserInfo();
    } else {
      clearUserInfo();
    }
  }

  @Override
  public Widget asWidget() {
    return userRegistrationFormPanel;
  }

  public Alert getInformationLabel() {
    return informationLabel;
  }

  /**
   * Does nothing when no user is signed in, which leaves the fields at their constructed defaults.
   * The e-mail box is disabled so that getUser sends back the loaded address unchanged.
   */
  private void loadUserInfo() {
    if (User.currentUser != null) {
      nameTextBox.setValue(User.currentUser.getName());
      emailTextBox.setValue(User.currentUser.getEmail());
      emailTextBox.setEnabled(false);
      passwordTextBox.setValue(User.currentUser.getPlainPassword());
      confirmPasswordTextBox.setValue(User.currentUser.getPlainPassword());
      organizationNameTextBox.setValue(User.currentUser.getOrganisationName());
      domainTypes.setSelectedValue(User.currentUser.getDomain());
      countriesListBox.setSelectedValue(User.currentUser.getCountry());
      // Any stored value other than "academic" selects the commercial radio.
      if (User.currentUser.getIntendedUseOfData().equals("academic")) {
        academicRadio.setValue(true);
      } else {
        commercialRadio.setValue(true);
      }
      commentsTextArea.setValue(User.currentUser.getComments());
      // The checkbox is checked for a pending request or for the "dataprovider" role, but only the
      // role also locks it against unchecking.
      if (User.currentUser.isPendingDataProvider()) {
        dataProviderCheckBox.setValue(true);
      }
      for (String role : User.currentUser.getRoles()) {
        if (role.equals("dataprovider")) {
          dataProviderCheckBox.setValue(true);
          dataProviderCheckBox.setEnabled(false);
        }
      }
    }
  }

  /**
   * Restores register-mode defaults. Country goes back to "noneSelected", so the required check
   * fails until the user picks one.
   */
  private void clearUserInfo() {
    nameTextBox.setValue("");
    emailTextBox.setValue("");
    emailTextBox.setEnabled(true);
    passwordTextBox.setValue("");
    confirmPasswordTextBox.setValue("");
    organizationNameTextBox.setValue("");
    domainTypes.setSelectedValue("academic");
    countriesListBox.setSelectedValue("noneSelected");
    academicRadio.setValue(true);
    commercialRadio.setValue(false);
    commentsTextArea.setValue("");
    dataProviderCheckBox.setValue(false);
  }

  /**
   * Builds a fresh User from the current field values; the confirm-password box is not copied.
   * Country is left unset for "noneSelected". The pending flag is set only when the box is
   * checked; otherwise it keeps User's default.
   */
  private User getUser() {
    User user = new User();
    user.setName(nameTextBox.getValue());
    user.setEmail(emailTextBox.getValue());
    user.setPlainPassword(passwordTextBox.getValue());
    user.setOrganisationName(organizationNameTextBox.getValue());
    user.setDomain(domainTypes.getValue());
    if (!countriesListBox.getValue().equals("noneSelected")) {
      user.setCountry(countriesListBox.getValue());
    }
    if (academicRadio.getValue()) {
      user.setIntendedUseOfData("academic");
    } else {
      user.setIntendedUseOfData("commercial");
    }
    user.setComments(commentsTextArea.getValue());
    if (dataProviderCheckBox.getValue()) {
      user.setPendingDataProvider(true);
    }
    return user;
  }

  /**
   * Called only after the click handler's checks have passed. The overlay stays until one of the
   * callbacks below removes it, and each callback hides the opposite alert.
   */
  private void updateUser() {
    userRegistrationFormPanel.addStyleName("loading-big");
    userRegistrationFormPanel.add(loadingWheel);
    userAccessService.updateUser(getUser(), new AsyncCallback<Void>() {
      @Override
      public void onFailure(Throwable caught) {
        userRegistrationFormPanel.removeStyleName("loading-big");
        userRegistrationFormPanel.remove(loadingWheel);
        informationLabel.setVisible(false);
        errorLabel.setText("Update failed - Something went wrong while updating your information.");
        errorLabel.setVisible(true);
      }

      @Override
      public void onSuccess(Void result) {
        userRegistrationFormPanel.removeStyleName("loading-big");
        userRegistrationFormPanel.remove(loadingWheel);
        errorLabel.setVisible(false);
        informationLabel.setText("Your information was updated successfully.");
        informationLabel.setVisible(true);
      }
    });
  }

  /**
   * Entered with the overlay already showing from the click handler, so every branch here removes
   * it. The comparison uses raw, untrimmed values, the same way edit mode does.
   */
  private void registerUser() {
    if (!passwordTextBox.getValue().equals(confirmPasswordTextBox.getValue())) {
      userRegistrationFormPanel.removeStyleName("loading-big");
      userRegistrationFormPanel.remove(loadingWheel);
      errorLabel.setText("Register failed - The two password fields do not match.");
      errorLabel.setVisible(true);
    } else {
      // Declared final so that the success callback can pass this exact object to the listener.
      final User user = getUser();
      // captcha challenge and response are sent empty
      String captchaChallenge = "";
      String captchaResponse = "";
      userAccessService.insertUser(user, captchaChallenge, captchaResponse, new AsyncCallback<Void>() {
        @Override
        public void onFailure(Throwable t) {
          userRegistrationFormPanel.removeStyleName("loading-big");
          userRegistrationFormPanel.remove(loadingWheel);
          // Only a UserAccessException with code INCORRECT_CAPTCHA gets the captcha message; every
          // other code and any other exception type gets the generic message.
          if (t instanceof UserAccessException) {
            UserAccessException uae = (UserAccessException) t;
            if (uae.getErrorCode().equals(UserAccessException.ErrorCode.INCORRECT_CAPTCHA)) {
              errorLabel.setText("Register failed - Invalid captcha.");
              errorLabel.setVisible(true);
            } else {
              errorLabel.setText("Register failed - Something went wrong while registering this user.");
              errorLabel.setVisible(true);
            }
          } else {
            errorLabel.setText("Register failed - Something went wrong while registering this user.");
            errorLabel.setVisible(true);
          }
        }

        @Override
        public void onSuccess(Void result) {
          userRegistrationFormPanel.removeStyleName("loading-big");
          userRegistrationFormPanel.remove(loadingWheel);
          // The listener is optional. Without one, a successful registration only removes the
          // overlay and shows no message here.
          if (registerListener != null) {
            registerListener.registerSucceeded(user);
          }
        }
      });
    }
  }

  public void setRegisterListener(RegisterListener registerListener) {
    this.registerListener = registerListener;
  }

  /**
   * Null until setRegisterListener is called; a later call replaces the earlier listener.
   */
  private RegisterListener registerListener;

  public interface RegisterListener {
    public void registerSucceeded(User user);
  }
}
