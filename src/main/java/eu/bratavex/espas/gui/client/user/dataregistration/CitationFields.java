/*
 * Builds a horizontal form for one citation and converts it to and from a Citation object. The
 * form holds title, alternate title, date, edition, edition date, identifier, details, collective
 * title, ISBN, ISSN and, optionally, online resources. The constructor lays out the widgets once.
 * loadCitationFields fills them from a Citation, clear empties them, and getCitation reads them
 * back, trimming text and turning blanks into null. getCitation also sets a validity flag and may
 * show an error alert above the title, so isValid() reflects the most recent getCitation call. An
 * optional delete icon forwards clicks to a listener the owner registers.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.AlternateSize;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.github.gwtbootstrap.datepicker.client.ui.DateBox;
import com.github.gwtbootstrap.datepicker.client.ui.base.HasStartView;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.TextArea;
import eu.bratavex.espas.gui.client.TextBox;
import eu.bratavex.espas.gui.shared.Citation;

public class CitationFields implements IsWidget {

	/**
	 * Result of the last getCitation call. It starts true and is reset to true at the start of
	 * each call, so it is false only after a call that rejected the online resources.
	 */
	private boolean isValid = true;
	
	/**
	 * Outer widget returned by asWidget. It holds the fields panel and, when the constructor gets
	 * hasMultiplicity true, the delete icon beside it.
	 */
	private FlowPanel citationPanel = new FlowPanel();
	
	private FlowPanel citationFieldsPanel = new FlowPanel();
	
	private IconAnchor deleteIcon = new IconAnchor();
	
	private Form citationForm = new Form();
	
	private Label citationLabel = new Label();
	
	private Alert citationErrorAlert = new Alert();
	/**
	 * Wrapper for the error alert. It is not placed in the form at construction; getCitation
	 * inserts it just before the title on failure, and clear, loadCitationFields and getCitation
	 * each remove it again first.
	 */
	private FormFieldSet citationErrorAlertFieldSet = new FormFieldSet(null,citationErrorAlert);
	
	private  TextBox title = new TextBox();
	private  FormFieldSet titleFieldSet = new FormFieldSet("Title", title);
	
	private  TextBox alternateTitle = new TextBox();
	private  FormFieldSet alternateTitleFieldSet = new FormFieldSet("Alternate Title", alternateTitle);
	
	private  DateBox date = new DateBox();
	private  FormFieldSet dateFieldSet = new FormFieldSet("Date", date);
	
	private  TextBox edition = new TextBox();
	private  FormFieldSet editionFieldSet = new FormFieldSet("Edition", edition);
	
	private  DateBox editionDate = new DateBox();
	private  FormFieldSet editionDateFieldSet = new FormFieldSet("Edition Date", editionDate);
	
	private  TextBox identifier = new TextBox();
	private  FormFieldSet identifierFieldSet = new FormFieldSet("Identifier", identifier);
	
	private  TextBox collectiveTitle = new TextBox();
	private  FormFieldSet collectiveTitleFieldSet = new FormFieldSet("Collective Title", collectiveTitle);
	
	private  TextBox isbn = new TextBox();
	private  FormFieldSet isbnFieldSet = new FormFieldSet("ISBN", isbn);
	
	private  TextBox issn = new TextBox();
	private  FormFieldSet issnFieldSet = new FormFieldSet("ISSN", issn);
	
	private OnlineResourceFieldSet onlineResourceFieldSet = new OnlineResourceFieldSet(false,false,"Online Resource");
	
	private  TextArea citationDetails = new TextArea();
	private  FormFieldSet citationDetailsFieldSet = new FormFieldSet("Citation Details", citationDetails);
	
	/**
	 * Set once in the constructor. It decides whether online resources are shown, cleared, loaded,
	 * validated and copied into the built Citation.
	 */
	private boolean hasOnlineResources = false;
	
	/**
	 * Optional owner callback for the delete icon; a click with no listener set does nothing.
	 */
	private DeleteCitationInfoListener deleteCitationInfoListener;
	
	
	/**
	 * hasMultiplicity only decides whether the delete icon is shown; the fields are the same
	 * either way.
	 */
	public CitationFields(boolean hasMultiplicity, boolean hasOnlineResources) {

		this.hasOnlineResources = hasOnlineResources;
		
		citationFieldsPanel.addStyleName("inlineBlock");
		citationPanel.add(citationFieldsPanel);
		if (hasMultiplicity) {
			citationPanel.add(deleteIcon);
		}
		citationFieldsPanel.addStyleName("group");
		citationFieldsPanel.add(citationForm);
		citationForm.setType(FormType.HORIZONTAL);
		citationLabel.setText("Citation");
		citationLabel.addStyleName("groupLabel");
		// The group label is added first so it sits at index 0 of the form, with the title field
		// set right after it.
		citationForm.add(new FormFieldSet(null,citationLabel));
		
		
		citationErrorAlert.setType(AlertType.ERROR);
		citationErrorAlert.setClose(false);
		
		title.setAlternateSize(AlternateSize.XLARGE);
		citationForm.add(titleFieldSet);
		
		alternateTitle.setAlternateSize(AlternateSize.XLARGE);
		citationForm.add(alternateTitleFieldSet);
		
		date.setAlternateSize(AlternateSize.XLARGE);
		// Both date pickers open on the year view and close as soon as a date is picked. Starting
		// them at null makes an untouched picker count as unfilled in getCitation.
		date.setStartView(HasStartView.ViewMode.YEAR);
		date.setAutoClose(true);
		date.setFormat("yyyy/mm/dd");
		date.setValue(null);
		citationForm.add(dateFieldSet);
		
		edition.setAlternateSize(AlternateSize.XLARGE);
		citationForm.add(editionFieldSet);
		
		editionDate.setAlternateSize(AlternateSize.XLARGE);
		editionDate.setStartView(HasStartView.ViewMode.YEAR);
		editionDate.setAutoClose(true);
		editionDate.setFormat("yyyy/mm/dd");
		editionDate.setValue(null);
		citationForm.add(editionDateFieldSet);
		
		identifier.setAlternateSize(AlternateSize.XLARGE);
		citationForm.add(identifierFieldSet);
		
		citationDetails.setAlternateSize(AlternateSize.XLARGE);
		citationForm.add(citationDetailsFieldSet);
		
		collectiveTitle.setAlternateSize(AlternateSize.XLARGE);
		citationForm.add(collectiveTitleFieldSet);
		
		isbn.setAlternateSize(AlternateSize.XLARGE);
		citationForm.add(isbnFieldSet);
		
		issn.setAlternateSize(AlternateSize.XLARGE);
		citationForm.add(issnFieldSet);
		
		if (hasOnlineResources) {
			citationForm.add(onlineResourceFieldSet);
		}
		
		deleteIcon.setIcon(IconType.REMOVE);
		deleteIcon.addStyleName("inlineBlock");
		deleteIcon.addStyleName("deleteIconForGroup");
		deleteIcon.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent clickEvent) {
				if (deleteCitationInfoListener != null) {
					deleteCitationInfoListener.deleteCitationInfo();
				}
			}
		});
		
	}

	@Override
	public Widget asWidget() {
		return citationPanel;
	}
	
	public interface DeleteCitationInfoListener {
		public void deleteCitationInfo();
	}

	public void setDeleteCitationInfoListener(DeleteCitationInfoListener deleteCitationInfoListener) {
		this.deleteCitationInfoListener = deleteCitationInfoListener;
	}
	
	/**
	 * Blanks every field and hides any error alert. It does not touch isValid, which keeps the
	 * result of the last getCitation.
	 */
	public void clear() {
		citationForm.remove(citationErrorAlertFieldSet);
		
		title.setValue("");
		alternateTitle.setValue("");
		date.setValue(null);
		edition.setValue("");
		editionDate.setValue(null);
		identifier.setValue("");
		citationDetails.setValue("");
		collectiveTitle.setValue("");
		isbn.setValue("");
		issn.setValue("");
		
		if (hasOnlineResources) {
			onlineResourceFieldSet.clear();
		}
	}
	
	/**
	 * A null citation only hides the error alert and leaves the current field values in place, so
	 * call clear first to empty the form.
	 */
	public void loadCitationFields(Citation citation) {
		citationForm.remove(citationErrorAlertFieldSet);
		
		if (citation != null) {
			title.setValue(citation.getTitle());
			alternateTitle.setValue(citation.getAlternativeTitle());
			
			date.setValue(citation.getDate());
			edition.setValue(citation.getEdition());
			editionDate.setValue(citation.getEditionDate());
			identifier.setValue(citation.getIdentifier());
			citationDetails.setValue(citation.getOtherDetails());
			collectiveTitle.setValue(citation.getCollectiveTitle());
			isbn.setValue(citation.getIsbn());
			issn.setValue(citation.getIssn());
			
			if (hasOnlineResources) {
				onlineResourceFieldSet.loadOnlineResourceFields(citation.getOnlineResources());
			}
		}
	}
	
	/**
	 * Returns null when nothing is filled in, and an empty Citation with isValid false when online
	 * resources are present but invalid. Otherwise it returns a Citation holding the trimmed
	 * values. Callers must check isValid() because the failure case is not null.
	 */
	public Citation getCitation() {
		isValid = true;
		citationForm.remove(citationErrorAlertFieldSet);
		
		//if any of the fields is filled check them all
		if ((title.getValue() != null && !title.getValue().trim().equals("")) 
			|| 
			(alternateTitle.getValue() != null && !alternateTitle.getValue().trim().equals("")) 
			|| 
			(date.getValue() != null) 
			|| 
			(edition.getValue() != null && !edition.getValue().trim().equals("")) 
			|| 
			(editionDate.getValue() != null) 
			|| 
			(identifier.getValue() != null && !identifier.getValue().trim().equals("")) 
			|| 
			(citationDetails.getValue() != null && !citationDetails.getValue().trim().equals("")) 
			|| 
			(collectiveTitle.getValue() != null && !collectiveTitle.getValue().trim().equals("")) 
			|| 
			(isbn.getValue() != null && !isbn.getValue().trim().equals("")) 
			|| 
			(issn.getValue() != null && !issn.getValue().trim().equals("") )
			||
			(
					(onlineResourceFieldSet.getOnlineResources() != null) && !onlineResourceFieldSet.getOnlineResources().isEmpty()
			)
		) 
		{
			
			if (hasOnlineResources) {
				// Validation runs only when resources exist, so an empty resource list never fails
				// here.
				if ((onlineResourceFieldSet.getOnlineResources() != null && !onlineResourceFieldSet.getOnlineResources().isEmpty())
						&&
						(
								onlineResourceFieldSet.hasInvalid()
						)
				) {
					citationErrorAlert.setText("Invalid online resource");
					// The alert goes in at the title's index, pushing the title down, so it
					// appears between the Citation label and the first field.
					int idIndex = citationForm.getWidgetIndex(titleFieldSet);
					citationForm.insert(citationErrorAlertFieldSet.asWidget(),idIndex);
					isValid = false;
					return new Citation();
				}
			}
			
			//check each field individually to fill the object only with the filled fields
			if (	
					( 
							(title.getValue() != null && !title.getValue().trim().equals("")) 
							|| 
							(alternateTitle.getValue() != null && !alternateTitle.getValue().trim().equals("")) 
							|| 
							(date.getValue() != null) 
							|| 
							(edition.getValue() != null && !edition.getValue().trim().equals("")) 
							|| 
							(editionDate.getValue() != null) 
							|| 
							(identifier.getValue() != null && !identifier.getValue().trim().equals("")) 
							|| 
							(citationDetails.getValue() != null && !citationDetails.getValue().trim().equals("")) 
							|| 
							(collectiveTitle.getValue() != null && !collectiveTitle.getValue().trim().equals("")) 
							|| 
							(isbn.getValue() != null && !isbn.getValue().trim().equals("")) 
							|| 
							(issn.getValue() != null && !issn.getValue().trim().equals("") )
							||
							(
									(onlineResourceFieldSet.getOnlineResources() != null) && !onlineResourceFieldSet.getOnlineResources().isEmpty()
							)
					) 
			) {
				// Each text value is trimmed and a blank one becomes null. For example, a title of
				// ' Solar wind ' is stored as 'Solar wind', and '   ' is stored as null. Dates are
				// copied as picked, or null when unset.
				Citation citation = new Citation();
				citation.setTitle((title.getValue().trim().equals("") ? null : title.getValue().trim()));
				citation.setAlternativeTitle((alternateTitle.getValue().trim().equals("") ? null : alternateTitle.getValue().trim()));
				citation.setDate((date.getValue()));
				citation.setEdition((edition.getValue().trim().equals("") ? null : edition.getValue().trim()));
				citation.setEditionDate((editionDate.getValue()));
				citation.setIdentifier((identifier.getValue().trim().equals("") ? null : identifier.getValue().trim()));
				citation.setOtherDetails((citationDetails.getValue().trim().equals("") ? null : citationDetails.getValue().trim()));
				citation.setCollectiveTitle((collectiveTitle.getValue().trim().equals("") ? null : collectiveTitle.getValue().trim()));
				citation.setIsbn((isbn.getValue().trim().equals("") ? null : isbn.getValue().trim()));
				citation.setIssn((issn.getValue().trim().equals("") ? null : issn.getValue().trim()));
				
				// Without online resources, the Citation's resource list is left as the new object
				// has it.
				if (hasOnlineResources) {
					citation.setOnlineResources(onlineResourceFieldSet.getOnlineResources());
				}
				return citation;
			}
		} 
		
		// Reached when no field is filled, so an empty form yields null rather than an empty
		// Citation.
		return null;
	}
	
	/**
	 * Meaningful only after getCitation has been called.
	 */
	public boolean isValid() {
		return isValid;
	}
	
}
