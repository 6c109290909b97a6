package eu.bratavex.espas.gui.client.search.results;

import com.github.gwtbootstrap.client.ui.Button;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.Modal;
import com.github.gwtbootstrap.client.ui.ModalFooter;
import com.github.gwtbootstrap.client.ui.TextBox;
import com.github.gwtbootstrap.client.ui.constants.BackdropType;
import com.github.gwtbootstrap.client.ui.constants.ButtonType;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.shared.Vocabulary;

import java.util.ArrayList;
import java.util.List;

/**
 * Modal popup that asks for an optional request name and for agreement to the licences of the
 * selected files. The result is passed on through DownloadButtonListener.
 */
public class DatasetFilesDownloadForm {
	
	/** Modal popup holding the download form */
	private Modal filesDownloadPopup=new Modal();

	/** Panel with the contents of the download form */
	private FlowPanel filesDownloadPanel=new FlowPanel();

	/** Information label for the name of the request */
	private Label requestNameLabel=new Label("You can give a name to your download request. If you leave it empty the default name will be the date of the request.");
	
	/** Form for the name of the request */
	private Form requestNameForm = new Form();
	
	/** Text box for the name of the request */
	private TextBox requestName = new TextBox(); 

	/** Download form for form for acceptable licences */
	private LicencesElement licencesElement;
	
	/** For the Download button at the end of the form */
	private ModalFooter filesDownloadFooter=new ModalFooter();

	/** Download button */
	private Button downloadButton=new Button();
	
	/**
	 * Null until it is set. While it is null, clicking Download does nothing.
	 */
	private DownloadButtonListener downloadButtonListener;
	
	/**
	 * Constructor initializes the form by filling it with the appropriate licences and adding other modal form
	 * information
	 * 
	 * @param licences: list of licences to be included in the form because they are involved to the files selected
	 * for download
	 */
	public DatasetFilesDownloadForm(List<Vocabulary> licences) {
		// Add title
		filesDownloadPopup.setTitle("Dataset Files Download");
		filesDownloadPopup.add(filesDownloadPanel);
		
		// Add label information
		requestNameLabel.addStyleName("downloadPopupLabel");
		filesDownloadPanel.add(requestNameLabel);

		// add request name form fieldset
		requestNameForm.setType(FormType.HORIZONTAL);
		FormFieldSet requestNameFieldSet = new FormFieldSet("Request name", new Widget[]{requestName});
		requestNameForm.add(requestNameFieldSet);
		filesDownloadPanel.add(requestNameForm);

		// add licences info if this is not empty
		if(!licences.isEmpty()){
			licencesElement=new LicencesElement(licences);
			filesDownloadPanel.add(licencesElement.asWidget());
		}
		
		// Download button and its listener
		downloadButton.setText("Download");
		downloadButton.setType(ButtonType.PRIMARY);
		downloadButton.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				fireEvent();
			}
		});
		filesDownloadFooter.add(downloadButton);
		filesDownloadPopup.add(filesDownloadFooter);
		
		// other modal information
		filesDownloadPopup.addStyleName("downloadModal");
		filesDownloadPopup.setAnimation(true);
		// With a static backdrop, clicking outside the popup does not close it.
		filesDownloadPopup.setBackdrop(BackdropType.STATIC);
	}

	public void show(){
		filesDownloadPopup.show();
	}
	
	public void hide(){
		filesDownloadPopup.hide();
	}
	
	public void setDownloadButtonListener(DownloadButtonListener downloadButtonListener) {
		this.downloadButtonListener = downloadButtonListener;
	}

	/** Adds the loading effect to the popup */
	public void addLoader(){
		// Each call appends another loading overlay and adds the "loading" style. Nothing in this
		// class removes them.
		HTML loadingWheel=new HTML("<div class=\"loader\"></div><div class=\"whiteFilm\"></div>");
		filesDownloadPopup.addStyleName("loading");
		filesDownloadPopup.add(loadingWheel);
	}

	/**
	 * When the download button is selected, a listener is fired so that a request for the download of those dataset
	 * files can continue 
	 */
	private void fireEvent(){
		if(downloadButtonListener!=null){
			// The request name is passed exactly as typed and may be empty.
			downloadButtonListener.buttonSelected(getSelectedLicences(), requestName.getValue());
		}
	}

	/**
	 * Returns the licences that are acceptable, meaning that the user has clicked the corresponding checkbox
	 */
	private List<Vocabulary> getSelectedLicences(){
		// Returns an empty list, never null, when there is no licence section.
		List<Vocabulary> agreedLicences = new ArrayList<Vocabulary>();
		if(licencesElement!=null)
			agreedLicences = licencesElement.getSelectedLicences();
		return agreedLicences;
	}
	
	public interface DownloadButtonListener{
		public abstract void buttonSelected(List<Vocabulary> agreedLicences, String requestName);
	}
	
}
