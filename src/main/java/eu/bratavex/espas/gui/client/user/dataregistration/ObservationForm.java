/*
 * Builds the client-side form for entering an Observation. The constructor assembles an accordion
 * of core fields, followed by the identifier, project, context, result, geo-extent, related-party
 * and citation field sets, and, when no id is given, a button bar. Clicking Generate Template
 * calls getObservation to turn the widgets into a fresh Observation, flags missing required
 * fields, and only when every check passes sends it through the asynchronous data-entry service. A
 * Valid reply opens a modal holding the generated XML, which a hidden form posts back to the
 * server for download. The isResultTimeValid flag is shared state: getObservation sets it and the
 * save handler reads it right after, so the two must run in that order.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.AccordionGroup;
import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Button;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.ListBox;
import com.github.gwtbootstrap.client.ui.Modal;
import com.github.gwtbootstrap.client.ui.ModalFooter;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.BackdropType;
import com.github.gwtbootstrap.client.ui.constants.ButtonType;
import com.github.gwtbootstrap.client.ui.constants.ControlGroupType;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.github.gwtbootstrap.client.ui.event.HideEvent;
import com.github.gwtbootstrap.client.ui.event.HideHandler;
import com.github.gwtbootstrap.client.ui.event.ShowEvent;
import com.github.gwtbootstrap.client.ui.event.ShowHandler;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.TextArea;
import eu.bratavex.espas.gui.client.TextBox;
import eu.bratavex.espas.gui.client.ValueChangeEvent;
import eu.bratavex.espas.gui.client.ValueChangeHandler;
import eu.bratavex.espas.gui.client.user.UserEntrypoint;
import eu.bratavex.espas.gui.shared.BeanList;
import eu.bratavex.espas.gui.shared.GeovertExtent;
import eu.bratavex.espas.gui.shared.Observation;
import eu.bratavex.espas.gui.shared.ValidityStatus;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.Date;
import java.util.logging.Logger;

public class ObservationForm implements IsWidget{
	
	/**
	 * Set to false only by getObservation when the result time text fails to parse. The save
	 * handler reads it right after calling getObservation, so its value reflects the most recent
	 * build.
	 */
	private boolean isResultTimeValid = true;
	
	/**
	 * Holds the Observation most recently built by the save handler or given to
	 * loadObservationForm. The RPC success callback takes the server's reply as a parameter of the
	 * same name, which hides this field inside it.
	 */
	private Observation observation;
	private FlowPanel observationForm = new FlowPanel();
	private Label observationFormLabel = new Label();
	private HorizontalPanel buttonBar = new HorizontalPanel();
	
	private Alert errorLabel = new Alert();
	
	/**
	 * GWT RPC proxy created by deferred binding; every save goes through its asynchronous
	 * saveObservation.
	 */
	private DataEntryServiceAsync dataEntryService = (DataEntryServiceAsync) GWT.create(DataEntryService.class);
	
	private IdentifierFieldSet identifier = new IdentifierFieldSet();
	
	/* Observation Info Composite Fields*/
	private AccordionGroup observationInfoAccordion = new AccordionGroup();
	private FlowPanel observationInfoFormPanel = new FlowPanel();
	/**
	 * One error alert for the whole Observation Info section. The required-field check, the
	 * result-time parse failure and each required field's change handler all write to or hide this
	 * single alert.
	 */
	private Alert observationInfoErrorLabel = new Alert();
	private Form observationInfoForm = new Form();
	private TimeExtentFields phenomenonTime = new TimeExtentFields("Phenomenon Time (*)", false);
	private TextBox resultTimeTextBox = new TextBox();
	/**
	 * Kept as a field, unlike most field sets, so its control group can be switched to ERROR and
	 * back to NONE. The procedure, feature-of-interest and observed-property field sets are kept
	 * for the same reason.
	 */
	private FormFieldSet resultTimeFieldSet = new FormFieldSet("Result Time (*)", resultTimeTextBox);
	private TimeExtentFields validTime = new TimeExtentFields("Valid Time", true);
	private TextArea description = new TextArea();
	private TextBox resolutionTextBox = new TextBox();
	private TextBox temporalResolutionTextBox = new TextBox();
	private ListBox licenceListBox = new ListBox();
	private ListBox procedureListBox = new ListBox();
	private FormFieldSet procedureFieldSet = new FormFieldSet("Procedure (*)", procedureListBox);
	private ListBox featureOfInterestListBox = new ListBox();
	private FormFieldSet featureOfInterestFieldSet = new FormFieldSet("Feature of Interest (*)", featureOfInterestListBox);
	private ListBox observedPropertyListBox = new ListBox();
	private FormFieldSet observedPropertyFieldSet = new FormFieldSet("Observed Property (*)", observedPropertyListBox);
	private ListBox statusListBox = new ListBox();
	private ListBox resultAccumulationListBox = new ListBox();
	
	/* Projects Composite Fields */
	private ProjectFieldSet projects = new ProjectFieldSet();
	
	/* Contexts Composite Fields */
	private ContextFieldSet contexts = new ContextFieldSet();
	
	/* Citations Composite Fields */
	private CitationFieldSet citations = new CitationFieldSet("observation");
	
	/* Related Parties Composite Fields */
	private RelatedPartyFieldSet relatedParties = new RelatedPartyFieldSet("observation", false);
	
	/* Geo Extents Composite Fields*/
	private GeoExtentFieldSet geoExtents = new GeoExtentFieldSet(true);
	
	/* Result Composite Fields */
	private Alert resultErrorAlert = new Alert();
	private ResultFieldSet results = new ResultFieldSet();
	
	/**
	 * Null puts the form in create mode with Generate Template and Cancel buttons. A non-null
	 * value is copied into every observation that getObservation builds.
	 */
	private String id;
	Logger logger = Logger.getLogger("ObservationForm");

	public ObservationForm(String id, final DataEntryForm def) {
		
		this.id = id;
		
		/* Add Form Elements */
		errorLabel.setType(AlertType.ERROR);
		errorLabel.setVisible(false);
		errorLabel.setClose(false);
		observationForm.add(errorLabel);
		
		observationFormLabel.addStyleName("subTitleLabel");
		observationForm.add(observationFormLabel);

		observationInfoAccordion.add(observationInfoFormPanel);
		observationInfoAccordion.setHeading("Observation Info");
		observationInfoAccordion.setDefaultOpen(true);
		observationInfoAccordion.setIcon(IconType.ANGLE_UP);
		// The show and hide handlers keep the arrow icon in step with the accordion: up while
		// open, down while collapsed.
		observationInfoAccordion.addShowHandler(new ShowHandler() {
			public void onShow(ShowEvent showEvent) {
				observationInfoAccordion.setIcon(IconType.ANGLE_UP);
			}
		});
		observationInfoAccordion.addHideHandler(new HideHandler() {
			public void onHide(HideEvent hideEvent) {
				observationInfoAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});
		
	    observationInfoErrorLabel.setType(AlertType.ERROR);
	    observationInfoErrorLabel.setClose(false);
	    observationInfoErrorLabel.setVisible(false);
	    observationInfoFormPanel.add(observationInfoErrorLabel);
		observationInfoFormPanel.add(observationInfoForm);
		
		observationInfoForm.setType(FormType.HORIZONTAL);
		
		observationInfoForm.add(phenomenonTime.asWidget());
		
		resultTimeTextBox.setAlternateSize(AlternateSize.XLARGE);
		// Editing the result time clears the section alert and the field's red marking, so a stale
		// error does not linger once the user changes the value.
		resultTimeTextBox.setValueChangeHandler(new ValueChangeHandler() {
			@Override
			public void handle(ValueChangeEvent valueChangeEvent) {
				observationInfoErrorLabel.setVisible(false);
				resultTimeFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		observationInfoForm.add(resultTimeFieldSet);
		
		observationInfoForm.add(validTime.asWidget());
		
		description.setAlternateSize(AlternateSize.XLARGE);
		observationInfoForm.add(new FormFieldSet("Description", description));
		
		resolutionTextBox.setAlternateSize(AlternateSize.XLARGE);
		observationInfoForm.add(new FormFieldSet("Resolution", resolutionTextBox));
		
		temporalResolutionTextBox.setAlternateSize(AlternateSize.XLARGE);
		Label temporalResolutionExample = new Label();
		// Hint in ISO 8601 duration form, here fifteen minutes. The entered text is passed on as a
		// trimmed string and is not parsed.
		temporalResolutionExample.setText("e.g P0Y0M0DT0H15M0S");
		temporalResolutionExample.addStyleName("comment");
		temporalResolutionExample.addStyleName("fontItalic");
		observationInfoForm.add(new FormFieldSet("Temporal resolution", temporalResolutionTextBox, temporalResolutionExample));

		// Every list box starts with the "noneSelected" sentinel item. getObservation, clear and
		// the save checks all compare against this value to mean nothing chosen. The other items
		// come from the vocabulary lists on UserEntrypoint as they stand when the form is built.
		licenceListBox.addItem("-- none selected --","noneSelected");
		for (Vocabulary licence : UserEntrypoint.licences) {
			licenceListBox.addItem(licence.getName(), licence.getId());
		}
		licenceListBox.setAlternateSize(AlternateSize.XLARGE);
		observationInfoForm.add(new FormFieldSet("Licence", licenceListBox));

		procedureListBox.addItem("-- none selected --","noneSelected");
		for (Vocabulary procedure : UserEntrypoint.procedures) {
			procedureListBox.addItem(procedure.getName(), procedure.getId());
		}
		procedureListBox.setAlternateSize(AlternateSize.XLARGE);
		// Changing a required list clears the section alert and that field's error marking. The
		// same pattern repeats for feature of interest and observed property.
		procedureListBox.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				observationInfoErrorLabel.setVisible(false);
				procedureFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		observationInfoForm.add(procedureFieldSet);

		
		featureOfInterestListBox.addItem("-- none selected --","noneSelected");
		for (Vocabulary featureOfInterest : UserEntrypoint.featureOfInterests) {
			featureOfInterestListBox.addItem(featureOfInterest.getName(), featureOfInterest.getId());
		}
		featureOfInterestListBox.setAlternateSize(AlternateSize.XLARGE);
		featureOfInterestListBox.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				observationInfoErrorLabel.setVisible(false);
				featureOfInterestFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		observationInfoForm.add(featureOfInterestFieldSet);

		observedPropertyListBox.addItem("-- none selected --","noneSelected");
		for (Vocabulary observedProperty : UserEntrypoint.observedProperties) {
			observedPropertyListBox.addItem(observedProperty.getName(), observedProperty.getId());
		}
		observedPropertyListBox.setAlternateSize(AlternateSize.XLARGE);
		observedPropertyListBox.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				observationInfoErrorLabel.setVisible(false);
				observedPropertyFieldSet.setControlGroupType(ControlGroupType.NONE);
			}
		});
		observationInfoForm.add(observedPropertyFieldSet);
		
		statusListBox.addItem("-- none selected --","noneSelected");
		for (Vocabulary status : UserEntrypoint.statuses) {
			statusListBox.addItem(status.getName(), status.getId());
		}
		statusListBox.setAlternateSize(AlternateSize.XLARGE);
		observationInfoForm.add(new FormFieldSet("Status", statusListBox));
		
		resultAccumulationListBox.addItem("-- none selected --","noneSelected");
		for (Vocabulary resultAccumulation : UserEntrypoint.resultAccumulations) {
			resultAccumulationListBox.addItem(resultAccumulation.getName(), resultAccumulation.getId());
		}
		resultAccumulationListBox.setAlternateSize(AlternateSize.XLARGE);
		observationInfoForm.add(new FormFieldSet("Result Accumulation", resultAccumulationListBox));
		
		// Result Composite Elements
		resultErrorAlert.setType(AlertType.ERROR);
		resultErrorAlert.setClose(false);
		resultErrorAlert.setVisible(false);

		// Add the elements to the page
		observationForm.add(identifier.asWidget());
		observationForm.add(observationInfoAccordion);
		observationForm.add(projects.asWidget());
		observationForm.add(contexts.asWidget());
		observationForm.add(resultErrorAlert);
		observationForm.add(results.asWidget());
		observationForm.add(geoExtents.asWidget());
		observationForm.add(relatedParties.asWidget());
		observationForm.add(citations.asWidget());
		observationForm.add(buttonBar);
		
		// In create mode the save and cancel buttons are built here; with an id, no buttons are
		// added.
		if (id == null)	 {/* generate a new Observation entry form */
			observationFormLabel.setText("Create a new Observation entry template");

		    Button save = new Button("Generate Template");
		    save.setType(ButtonType.PRIMARY);
		    save.addStyleName("dataRegistrationButtons");
		    save.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					errorLabel.setVisible(false);
					
					// Builds the observation first, which also parses the result time and sets
					// isResultTimeValid. The later checks read both the built object and the
					// widgets directly.
					observation = getObservation();

					observationInfoErrorLabel.setVisible(false);

					// A missing identifier expands the identifier section so the user sees what to
					// fill in.
					if(observation.getIdentifier() == null)
						identifier.expandInvalid();

					// This first pass only reports problems. It shows the required-fields alert,
					// marks each empty required field red and opens the Observation Info
					// accordion, but it does not stop the checks that follow.
					if(phenomenonTime.getTimeExtent() == null 
							|| resultTimeTextBox.getValue() == null 
							|| resultTimeTextBox.getValue().trim().equals("")
							|| procedureListBox.getValue().equals("noneSelected") 
							|| featureOfInterestListBox.getValue().equals("noneSelected") 
							|| observedPropertyListBox.getValue().equals("noneSelected")) {
						observationInfoErrorLabel.setText("All asterisk (*) fields are required");
						observationInfoErrorLabel.setVisible(true);
						if (resultTimeTextBox.getValue().trim().equals(""))
							resultTimeFieldSet.setControlGroupType(ControlGroupType.ERROR);
						if (procedureListBox.getValue().equals("noneSelected"))
							procedureFieldSet.setControlGroupType(ControlGroupType.ERROR);
						if (featureOfInterestListBox.getValue().equals("noneSelected"))
							featureOfInterestFieldSet.setControlGroupType(ControlGroupType.ERROR);
						if (observedPropertyListBox.getValue().equals("noneSelected"))
							observedPropertyFieldSet.setControlGroupType(ControlGroupType.ERROR);
						observationInfoAccordion.show();
					}

					// check if result at least one result is added
					if (observation.getResults() == null || observation.getResults().isEmpty()) {
						resultErrorAlert.setText("At least one result is required");
						resultErrorAlert.setVisible(true);
						results.expandInvalid();
					} else {
						resultErrorAlert.setVisible(false);
					}
						
					// Each sub-section with invalid entries is expanded, so all problems show at
					// once rather than one per click.
					if (citations.hasInvalid()) citations.expandInvalid();
					if (results.hasInvalid()) results.expandInvalid();
					if (relatedParties.hasInvalid()) relatedParties.expandInvalid();
					if (contexts.hasInvalid()) contexts.expandInvalid();
					

					// The save goes ahead only when all of these hold: every required field is
					// filled, no sub-section reports invalid entries, both time extents are valid
					// and the result time parsed. Any single failure leaves the form as marked
					// above, without contacting the server.
					if(observation.getIdentifier() != null 
							&& ! observation.getResults().isEmpty() 
							&& ! results.hasInvalid() 
							&& ! observedPropertyListBox.getValue().equals("noneSelected")
							&& ! featureOfInterestListBox.getValue().equals("noneSelected") 
							&& ! procedureListBox.getValue().equals("noneSelected") 
							&& ! citations.hasInvalid()
							&& resultTimeTextBox.getValue() != null
							&& ! resultTimeTextBox.getValue().trim().equals("")
							&& phenomenonTime.getTimeExtent() != null
							&& ! relatedParties.hasInvalid()
							&& ! contexts.hasInvalid()
							&& phenomenonTime.isValid()
							&& isResultTimeValid
							&& validTime.isValid()) {
						
						// A spinner overlay and style class are added before the call and removed
						// in both callbacks, so the form stays covered exactly while the request
						// is pending.
						final HTML loadingWheel = new HTML("<div class=\"loader-big\"></div>" +
						"<div class=\"whiteFilm\"></div>");
						observationForm.addStyleName("loading-big");
						observationForm.add(loadingWheel);
						
						dataEntryService.saveObservation(observation, new AsyncCallback<Observation>(){
							public void onFailure(Throwable caught) {
								observationForm.removeStyleName("loading-big");
								observationForm.remove(loadingWheel);
								errorLabel.setText("System error generating the Observation XML");
								errorLabel.setVisible(true);
							}
							@Override
							public void onSuccess(Observation observation) {
								observationForm.removeStyleName("loading-big");
								observationForm.remove(loadingWheel);
								// The server returns its own checked copy, and only a Valid status
								// opens the XML window. Otherwise, if the server marked geo
								// extents invalid, the geo extent section is reloaded from that
								// copy so its invalid entries show and expand.
								if(observation.getValidityStatus().equals(ValidityStatus.Valid)) {
									displayXMLWindow(observation);
								}
								else {
									if(observation.getGeovertExtents() != null 
											&& observation.getGeovertExtents().hasInvalid()) {
										geoExtents.loadGeoExtentFieldSet(observation.getGeovertExtents().getElementsList());
										geoExtents.expandInvalid();
									}
								}
							}
						});					
					}
				}
			});
			buttonBar.add(save);
			
			Button cancelInsert = new Button("Cancel");
			cancelInsert.setType(ButtonType.PRIMARY);
			cancelInsert.addStyleName("dataRegistrationButtons");
			// Cancel hides the RPC error alert and resets all fields through clear.
			cancelInsert.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					errorLabel.setVisible(false);
					clear();
				}
			});
			buttonBar.add(cancelInsert);
		}
		else {
			loadObservationForm(observation);
		}

	}

	@Override
	public Widget asWidget() {
		return observationForm;
	}

	/**
	 * Resets every widget to its empty state: text boxes to "", list boxes to the "noneSelected"
	 * sentinel, and each sub-field set through its own clear.
	 */
	public void clear() {
		observationInfoErrorLabel.setVisible(false);
		
		identifier.clear();

		phenomenonTime.clear();
		resultTimeTextBox.setValue("");
		validTime.clear();
		procedureListBox.setSelectedValue("noneSelected");
		featureOfInterestListBox.setSelectedValue("noneSelected");
		observedPropertyListBox.setSelectedValue("noneSelected");
		description.setValue("");
		resolutionTextBox.setValue("");
		temporalResolutionTextBox.setValue("");
		resultAccumulationListBox.setSelectedValue("noneSelected");
		statusListBox.setSelectedValue("noneSelected");
		licenceListBox.setSelectedValue("noneSelected");
		
		citations.clear();
		
		projects.clear(); 
		
		geoExtents.clear();
		contexts.clear();
		
		results.clear();
		
		relatedParties.clear();
	}

	/**
	 * Fills every widget from an existing observation, the reverse of getObservation. Optional
	 * vocabulary fields are selected by id only when present, so an absent one keeps its current
	 * selection.
	 */
	private void loadObservationForm(Observation observation) {
		observationInfoErrorLabel.setVisible(false);
		
		this.observation = observation;
		
		phenomenonTime.loadTimeExtentFields(observation.getPhenomenonTime());
		if (observation.getResultTime() != null) {
			// Uses the same pattern as getObservation, so a loaded result time parses back
			// unchanged on the next build.
			DateTimeFormat df = DateTimeFormat.getFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		    resultTimeTextBox.setValue(df.format(observation.getResultTime()));
		}
		validTime.loadTimeExtentFields(observation.getValidTime());
		if (observation.getProcedure() != null) procedureListBox.setSelectedValue(observation.getProcedure().getId());
		if (observation.getFeatureOfInterest() != null) featureOfInterestListBox.setSelectedValue(observation.getFeatureOfInterest().getId());
		if (observation.getObservedProperty() != null) observedPropertyListBox.setSelectedValue(observation.getObservedProperty().getId());
		if (observation.getResultAccumulation() != null) resultAccumulationListBox.setSelectedValue(observation.getResultAccumulation().getId());
		if (observation.getStatus() != null) statusListBox.setSelectedValue(observation.getStatus().getId());
		description.setValue(observation.getDescription());
		resolutionTextBox.setValue(observation.getResolution());
		temporalResolutionTextBox.setValue(observation.getTemporalResolution());
		if (observation.getLicence() != null) licenceListBox.setSelectedValue(observation.getLicence().getId());
		
		identifier.loadIdentifierFields(observation.getIdentifier());
		
		relatedParties.loadRelatedPartyInfoFields(observation.getRelatedParties());
		
		citations.loadCitationFieldSet(observation.getCitations());
		
		projects.loadProjects(observation.getProjects());
		
		geoExtents.loadGeoExtentFieldSet(observation.getGeovertExtents().getElementsList());
		
		contexts.loadContextFieldSet(observation.getContexts());
		
		results.loadResultFieldSet(observation.getResults());
	}
	
	/**
	 * Builds a new Observation from the current widget values on each call, without reusing the
	 * observation field. As side effects it resets isResultTimeValid to true, and on a bad result
	 * time sets it to false, shows the section alert and marks the field red.
	 */
	public Observation getObservation() {
		observationInfoErrorLabel.setVisible(false);
		isResultTimeValid = true;
		Observation observation = new Observation();
		
		if(id != null)
			observation.setId(id);

		observation.setIdentifier(identifier.getIdentifier());
		observation.setPhenomenonTime(phenomenonTime.getTimeExtent());
		// A parse failure leaves the result time unset and records the error in isResultTimeValid
		// rather than throwing, so the rest of the observation is still built.
		try
		{
			DateTimeFormat df = DateTimeFormat.getFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			Date resultTimeDate = df.parse(resultTimeTextBox.getValue()); 
			observation.setResultTime(resultTimeDate);
		} catch(Exception e) {
			observationInfoErrorLabel.setVisible(true);
			observationInfoErrorLabel.setText("Invalid Date format");
			resultTimeFieldSet.setControlGroupType(ControlGroupType.ERROR);
			isResultTimeValid = false;
		}
		observation.setValidTime(validTime.getTimeExtent());
		// A sentinel value leaves the property unset. Procedure is sent as a Process carrying only
		// the id, while the vocabulary fields below carry both the id and the displayed item text
		// as name.
		if (! procedureListBox.getValue().equals("noneSelected")) {
			eu.bratavex.espas.gui.shared.Process procedure = new eu.bratavex.espas.gui.shared.Process();
			procedure.setId(procedureListBox.getValue());
			observation.setProcedure(procedure);
		}
		if (! featureOfInterestListBox.getValue().equals("noneSelected")) {
			Vocabulary featureOfInterest = new Vocabulary();
			featureOfInterest.setId(featureOfInterestListBox.getValue());
			featureOfInterest.setName(featureOfInterestListBox.getItemText(featureOfInterestListBox.getSelectedIndex()));
			observation.setFeatureOfInterest(featureOfInterest);
		}
		if (! observedPropertyListBox.getValue().equals("noneSelected")) {
			Vocabulary observedProperty = new Vocabulary();
			observedProperty.setId(observedPropertyListBox.getValue());
			observedProperty.setName(observedPropertyListBox.getItemText(observedPropertyListBox.getSelectedIndex()));
			observation.setObservedProperty(observedProperty);
		}
		// Blank or whitespace-only text becomes null; any other text is stored trimmed, so "  5 km
		// " becomes "5 km".
		observation.setDescription(description.getValue().trim().equals("") ? null : description.getValue().trim());
		observation.setResolution(resolutionTextBox.getValue().trim().equals("") ? null : resolutionTextBox.getValue().trim());
		observation.setTemporalResolution(temporalResolutionTextBox.getValue().trim().equals("") ? null : temporalResolutionTextBox.getValue().trim());
		if (! resultAccumulationListBox.getValue().equals("noneSelected")) {
			Vocabulary resultAccumulation = new Vocabulary();
			resultAccumulation.setId(resultAccumulationListBox.getValue());
			resultAccumulation.setName(resultAccumulationListBox.getItemText(resultAccumulationListBox.getSelectedIndex()));
			observation.setResultAccumulation(resultAccumulation);
		}
		if (! statusListBox.getValue().equals("noneSelected")) {
			Vocabulary status = new Vocabulary();
			status.setId(statusListBox.getValue());
			status.setName(statusListBox.getItemText(statusListBox.getSelectedIndex()));
			observation.setStatus(status);
		}
		if (! licenceListBox.getValue().equals("noneSelected")) {
			Vocabulary licence = new Vocabulary();
			licence.setId(licenceListBox.getValue());
			licence.setName(licenceListBox.getItemText(licenceListBox.getSelectedIndex()));
			observation.setLicence(licence);
		}

		observation.setRelatedParties(relatedParties.getRelatedParties());
		
		observation.setCitations(citations.getCitations());
		
		observation.setProjects(projects.getProjects());
		
		// The geo extents list is wrapped in a BeanList, the same container the server's reply
		// uses to report invalid extents.
		BeanList<GeovertExtent> geovertExtents = new BeanList<GeovertExtent>();
		geovertExtents.setElementsList((geoExtents.getGeoExtents()));
		observation.setGeovertExtents(geovertExtents);
		
		observation.setContexts(contexts.getContexts());
		
		observation.setResults(results.getResults());

		return observation;
	}
	
	/**
	 * Opens a modal showing the generated XML in an editable text area inside a form. The form
	 * posts that text and a hidden file name as multipart data to the module's "xml" endpoint,
	 * with the response opening in a new browser window.
	 */
	private void displayXMLWindow(final Observation observation) {
		final Modal deleteConfirmationPopup = new Modal();
		deleteConfirmationPopup.addStyleName("displayXMLModal");
		deleteConfirmationPopup.setAnimation(true);
		// A static backdrop keeps a click outside the modal from closing it, so only the Close
		// button does.
		deleteConfirmationPopup.setBackdrop(BackdropType.STATIC);
		deleteConfirmationPopup.setTitle("Observation XML");

		final TextArea template = new TextArea();
		template.setName("template");
		template.setValue(observation.getTemplate());
		final TextBox fileName = new TextBox();
		fileName.setName("fileName");
		// The file name joins the identifier's namespace and local id; for example, namespace ns
		// and local id obs1 give "ns-obs1-Observation.xml".
		fileName.setValue(observation.getIdentifier().getNamespace() + "-" + observation.getIdentifier().getLocalId() + "-Observation.xml");
		// Hidden from view but still part of the form, so its value is submitted with the
		// template.
		fileName.setVisible(false);
			
		Form form = new Form();
		form.setAction(GWT.getModuleBaseURL() + "xml");
		form.setEncoding("multipart/form-data");
		form.setMethod("post");
		form.setTarget("_blank");
		form.add(template);
		form.add(fileName);
		
        deleteConfirmationPopup.add(form);

        FlowPanel actionButtons = new FlowPanel();
        actionButtons.addStyleName("displayXMLModalButtons");
		ModalFooter modalFooter = new ModalFooter();
		modalFooter.add(actionButtons);
        deleteConfirmationPopup.add(modalFooter);
 	
        Button no = new Button("Close");
        no.setType(ButtonType.DEFAULT);
        no.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				deleteConfirmationPopup.hide();
				// Removing the modal from its parent after hiding it discards it, since each
				// successful save builds a new one.
				deleteConfirmationPopup.removeFromParent();
			}
		});
        actionButtons.add(no);
        
		Button yes = new Button("Save XML");
		yes.setType(ButtonType.PRIMARY);
		yes.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Submits the form with the text area's current contents, including any edits the
				// user made in the modal.
				form.submit();
			}
		});
        actionButtons.add(yes);

        deleteConfirmationPopup.show();
	}
}
