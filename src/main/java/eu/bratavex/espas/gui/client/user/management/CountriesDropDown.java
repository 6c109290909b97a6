/*
 * Builds two separate country pickers over one fixed, hard-coded list of names: a Bootstrap-styled
 * ListBox and a GXT ComboBox that reads its items from a ListStore. The constructor does all the
 * work. It creates the list box, fills the store, wraps the store in the combo box and then fills
 * the list box, so every object is ready once construction returns and no setup call is needed.
 * The two pickers share no state. The combo box sees the store's items through the store instance
 * it holds, while the list box keeps its own copy of the same names plus a leading placeholder.
 * Callers reach the widgets only through the three getters, which hand out the objects held in the
 * fields.
 */
package eu.bratavex.espas.gui.client.user.management;

import com.github.gwtbootstrap.client.ui.ListBox;
import com.google.gwt.core.client.GWT;
import com.sencha.gxt.data.shared.ListStore;
import com.sencha.gxt.widget.core.client.form.ComboBox;

import eu.bratavex.espas.gui.client.ComboBoxContent;
import eu.bratavex.espas.gui.client.ComboBoxContentProperties;

/**
 * Each instance holds one list box, one store and one combo box, and nothing here is static, so
 * every new instance builds fresh widgets. This matters because a GWT widget can sit in only one
 * parent at a time: two forms that both need a country picker need two instances rather than one
 * shared one.
 */
public class CountriesDropDown {

	/**
	 * Backing data for the combo box. The combo reads its items from this same instance, so
	 * adding, removing or sorting entries here changes what the combo box offers. Items are
	 * identified by whatever key props.id() yields for each ComboBoxContent.
	 */
	private ListStore<ComboBoxContent> countriesList;
	/**
	 * Combo box whose displayed text for each item comes from props.name(). It is built over
	 * countriesList and gets no copy of the data of its own, so it always reflects the store's
	 * current content.
	 */
	private ComboBox<ComboBoxContent> countries;
	/**
	 * Plain list box filled separately from the store. It has one more item than the store because
	 * index 0 is the placeholder, so an index in one widget does not match the same index in the
	 * other: index 1 here is Afghanistan, which is index 0 in the store.
	 */
	private ListBox countriesListBox;

	/**
	 * Fills both pickers eagerly from literals, with nothing loaded from a server. The constructor
	 * returns with 247 country entries in the store and 248 items in the list box, counting the
	 * placeholder. The steps run in an order that keeps the store populated before the combo box
	 * is built over it.
	 */
	public CountriesDropDown() {
		
		// Created first but filled only at the end of the constructor. Its content does not depend
		// on the store or the combo box, and nothing reads it before addCountriesToListBox runs.
		countriesListBox = new ListBox();
		
		// GWT.create runs deferred binding, so in compiled client code this yields a generated
		// implementation of ComboBoxContentProperties. The two accessors taken from it are what
		// connect ComboBoxContent objects to the store's keys and to the combo box's labels.
		ComboBoxContentProperties props = GWT
				.create(ComboBoxContentProperties.class);
		// The id accessor is passed as the store's key provider, so the store identifies and looks
		// up each item by the key it yields. Every entry added later uses one distinct string for
		// both constructor arguments, so whichever argument the key is read from, no two items end
		// up with the same key.
		countriesList = new ListStore<ComboBoxContent>(props.id());
		// The store has to exist before this call, because addCountriesToListStore dereferences
		// countriesList. Moving this call above the store's creation would throw a
		// NullPointerException at the first add.
		this.addCountriesToListStore();

		// The name accessor serves as the label provider, so the text shown for each item is read
		// from the ComboBoxContent objects already in countriesList. The combo box keeps a
		// reference to that store rather than a snapshot, so later changes to the store show up in
		// the drop-down.
		countries = new ComboBox<ComboBoxContent>(countriesList, props.name());

		// Filled last. The list box is independent of the store and the combo box, so this step
		// could run at any point after the list box is created.
		this.addCountriesToListBox();
	}

	/**
	 * Returns the same combo box instance on every call, not a copy. Adding it to a second panel
	 * therefore moves it out of the first one instead of duplicating it.
	 */
	public ComboBox<ComboBoxContent> getCountries() {
		return countries;
	}

	/**
	 * Exposes the store behind the combo box. Changes made through this reference, such as adding
	 * an entry or clearing the store, appear in the combo box because both hold the same object.
	 * Because the store looks items up by key, a new entry should use a key that is not already
	 * present.
	 */
	public ListStore<ComboBoxContent> getCountriesList() {
		return countriesList;
	}

	/**
	 * Returns the same list box on every call. For a real entry its getValue() gives the country
	 * name, since each value equals its text. While the placeholder is chosen it gives
	 * noneSelected, so callers can test for that value to detect that no country was picked.
	 */
	public ListBox getCountriesListBox() {
		return countriesListBox;
	}

	/**
	 * Adds the placeholder and then each country in the order listed, one addItem call per item,
	 * so an entry's position in this method is its index in the list box. The code sets no
	 * selection, so the list box starts on the placeholder at index 0, as a single-select list
	 * shows its first item by default.
	 */
	private void addCountriesToListBox(){
		// The placeholder's text and value differ, unlike every country entry, so the value
		// noneSelected marks that nothing was chosen. The store has no matching entry, so the
		// combo box starts with no value until the user picks a country.
		countriesListBox.addItem("-- none selected --", "noneSelected");
		// From here on every entry passes the same string as text and as value. For example,
		// choosing Albania makes both the shown text and getValue() return Albania, so code that
		// reads the value receives the display name itself. Editing the spelling of an entry
		// therefore also changes the value it yields.
		countriesListBox.addItem("Afghanistan", "Afghanistan");
		countriesListBox.addItem("Albania", "Albania");
		countriesListBox.addItem("Algeria", "Algeria");
		countriesListBox.addItem("American Samoa", "American Samoa");
		countriesListBox.addItem("Andorra", "Andorra");
		countriesListBox.addItem("Angola", "Angola");
		countriesListBox.addItem("Anguilla", "Anguilla");
		// Values are free-form names, not codes: they may contain an ampersand as here, an
		// apostrophe as in Cote D'Ivoire, or parentheses and a comma as in the Netherlands entry.
		// Any code that parses or splits the value has to allow for these characters.
		countriesListBox.addItem("Antigua & Barbuda", "Antigua & Barbuda");
		countriesListBox.addItem("Argentina", "Argentina");
		countriesListBox.addItem("Armenia", "Armenia");
		countriesListBox.addItem("Aruba", "Aruba");
		countriesListBox.addItem("Australia", "Australia");
		countriesListBox.addItem("Austria", "Austria");
		countriesListBox.addItem("Azerbaijan", "Azerbaijan");
		countriesListBox.addItem("Bahamas", "Bahamas");
		countriesListBox.addItem("Bahrain", "Bahrain");
		countriesListBox.addItem("Bangladesh", "Bangladesh");
		countriesListBox.addItem("Barbados", "Barbados");
		countriesListBox.addItem("Belarus", "Belarus");
		countriesListBox.addItem("Belgium", "Belgium");
		countriesListBox.addItem("Belize", "Belize");
		countriesListBox.addItem("Benin", "Benin");
		countriesListBox.addItem("Bermuda", "Bermuda");
		countriesListBox.addItem("Bhutan", "Bhutan");
		countriesListBox.addItem("Bolivia", "Bolivia");
		countriesListBox.addItem("Bonaire", "Bonaire");
		countriesListBox.addItem("Bosnia & Herzegovina", "Bosnia & Herzegovina");
		countriesListBox.addItem("Botswana", "Botswana");
		countriesListBox.addItem("Brazil", "Brazil");
		countriesListBox.addItem("British Indian Ocean Ter", "British Indian Ocean Ter");
		countriesListBox.addItem("Brunei", "Brunei");
		countriesListBox.addItem("Bulgaria", "Bulgaria");
		countriesListBox.addItem("Burkina Faso", "Burkina Faso");
		countriesListBox.addItem("Burundi", "Burundi");
		countriesListBox.addItem("Cambodia", "Cambodia");
		countriesListBox.addItem("Cameroon", "Cameroon");
		countriesListBox.addItem("Canada", "Canada");
		countriesListBox.addItem("Canary Islands", "Canary Islands");
		countriesListBox.addItem("Cape Verde", "Cape Verde");
		countriesListBox.addItem("Cayman Islands", "Cayman Islands");
		countriesListBox.addItem("Central African Republic", "Central African Republic");
		countriesListBox.addItem("Chad", "Chad");
		countriesListBox.addItem("Channel Islands", "Channel Islands");
		countriesListBox.addItem("Chile", "Chile");
		countriesListBox.addItem("China", "China");
		countriesListBox.addItem("Christmas Island", "Christmas Island");
		countriesListBox.addItem("Cocos Island", "Cocos Island");
		countriesListBox.addItem("Colombia", "Colombia");
		countriesListBox.addItem("Comoros", "Comoros");
		countriesListBox.addItem("Congo", "Congo");
		countriesListBox.addItem("Cook Islands", "Cook Islands");
		countriesListBox.addItem("Costa Rica", "Costa Rica");
		countriesListBox.addItem("Cote D'Ivoire", "Cote D'Ivoire");
		countriesListBox.addItem("Croatia", "Croatia");
		countriesListBox.addItem("Cuba", "Cuba");
		countriesListBox.addItem("Curacao", "Curacao");
		countriesListBox.addItem("Cyprus", "Cyprus");
		countriesListBox.addItem("Czech Republic", "Czech Republic");
		countriesListBox.addItem("Denmark", "Denmark");
		countriesListBox.addItem("Djibouti", "Djibouti");
		countriesListBox.addItem("Dominica", "Dominica");
		countriesListBox.addItem("Dominican Republic", "Dominican Republic");
		countriesListBox.addItem("East Timor", "East Timor");
		countriesListBox.addItem("Ecuador", "Ecuador");
		countriesListBox.addItem("Egypt", "Egypt");
		countriesListBox.addItem("El Salvador", "El Salvador");
		countriesListBox.addItem("Equatorial Guinea", "Equatorial Guinea");
		countriesListBox.addItem("Eritrea", "Eritrea");
		countriesListBox.addItem("Estonia", "Estonia");
		countriesListBox.addItem("Ethiopia", "Ethiopia");
		countriesListBox.addItem("Falkland Islands", "Falkland Islands");
		countriesListBox.addItem("Faroe Islands", "Faroe Islands");
		countriesListBox.addItem("Fiji", "Fiji");
		countriesListBox.addItem("Finland", "Finland");
		countriesListBox.addItem("France", "France");
		countriesListBox.addItem("French Guiana", "French Guiana");
		countriesListBox.addItem("French Polynesia", "French Polynesia");
		countriesListBox.addItem("French Southern Ter", "French Southern Ter");
		countriesListBox.addItem("Gabon", "Gabon");
		countriesListBox.addItem("Gambia", "Gambia");
		countriesListBox.addItem("Georgia", "Georgia");
		countriesListBox.addItem("Germany", "Germany");
		countriesListBox.addItem("Ghana", "Ghana");
		countriesListBox.addItem("Gibraltar", "Gibraltar");
		countriesListBox.addItem("Great Britain", "Great Britain");
		countriesListBox.addItem("Greece", "Greece");
		countriesListBox.addItem("Greenland", "Greenland");
		countriesListBox.addItem("Grenada", "Grenada");
		countriesListBox.addItem("Guadeloupe", "Guadeloupe");
		countriesListBox.addItem("Guam", "Guam");
		countriesListBox.addItem("Guatemala", "Guatemala");
		countriesListBox.addItem("Guinea", "Guinea");
		countriesListBox.addItem("Guyana", "Guyana");
		countriesListBox.addItem("Haiti", "Haiti");
		countriesListBox.addItem("Hawaii", "Hawaii");
		countriesListBox.addItem("Honduras", "Honduras");
		countriesListBox.addItem("Hong Kong", "Hong Kong");
		countriesListBox.addItem("Hungary", "Hungary");
		countriesListBox.addItem("Iceland", "Iceland");
		countriesListBox.addItem("India", "India");
		countriesListBox.addItem("Indonesia", "Indonesia");
		countriesListBox.addItem("Iran", "Iran");
		countriesListBox.addItem("Iraq", "Iraq");
		countriesListBox.addItem("Ireland", "Ireland");
		countriesListBox.addItem("Isle of Man", "Isle of Man");
		countriesListBox.addItem("Israel", "Israel");
		countriesListBox.addItem("Italy", "Italy");
		countriesListBox.addItem("Jamaica", "Jamaica");
		countriesListBox.addItem("Japan", "Japan");
		countriesListBox.addItem("Jordan", "Jordan");
		countriesListBox.addItem("Kazakhstan", "Kazakhstan");
		countriesListBox.addItem("Kenya", "Kenya");
		countriesListBox.addItem("Kiribati", "Kiribati");
		countriesListBox.addItem("Korea North", "Korea North");
		countriesListBox.addItem("Korea South", "Korea South");
		countriesListBox.addItem("Kuwait", "Kuwait");
		countriesListBox.addItem("Kyrgyzstan", "Kyrgyzstan");
		countriesListBox.addItem("Laos", "Laos");
		countriesListBox.addItem("Latvia", "Latvia");
		countriesListBox.addItem("Lebanon", "Lebanon");
		countriesListBox.addItem("Lesotho", "Lesotho");
		countriesListBox.addItem("Liberia", "Liberia");
		countriesListBox.addItem("Libya", "Libya");
		countriesListBox.addItem("Liechtenstein", "Liechtenstein");
		countriesListBox.addItem("Lithuania", "Lithuania");
		countriesListBox.addItem("Luxembourg", "Luxembourg");
		countriesListBox.addItem("Macau", "Macau");
		countriesListBox.addItem("Macedonia", "Macedonia");
		countriesListBox.addItem("Madagascar", "Madagascar");
		// Entries keep the order they are added in, and neither widget is sorted in this class.
		// Malaysia therefore shows above Malawi, and the St entries show above Saipan. A new entry
		// appears exactly where its addItem call is placed.
		countriesListBox.addItem("Malaysia", "Malaysia");
		countriesListBox.addItem("Malawi", "Malawi");
		countriesListBox.addItem("Maldives", "Maldives");
		countriesListBox.addItem("Mali", "Mali");
		countriesListBox.addItem("Malta", "Malta");
		countriesListBox.addItem("Marshall Islands", "Marshall Islands");
		countriesListBox.addItem("Martinique", "Martinique");
		countriesListBox.addItem("Mauritania", "Mauritania");
		countriesListBox.addItem("Mauritius", "Mauritius");
		countriesListBox.addItem("Mayotte", "Mayotte");
		countriesListBox.addItem("Mexico", "Mexico");
		countriesListBox.addItem("Midway Islands", "Midway Islands");
		countriesListBox.addItem("Moldova", "Moldova");
		countriesListBox.addItem("Monaco", "Monaco");
		countriesListBox.addItem("Mongolia", "Mongolia");
		countriesListBox.addItem("Montserrat", "Montserrat");
		countriesListBox.addItem("Morocco", "Morocco");
		countriesListBox.addItem("Mozambique", "Mozambique");
		countriesListBox.addItem("Myanmar", "Myanmar");
		countriesListBox.addItem("Nambia", "Nambia");
		countriesListBox.addItem("Nauru", "Nauru");
		countriesListBox.addItem("Nepal", "Nepal");
		countriesListBox.addItem("Netherland Antilles", "Netherland Antilles");
		countriesListBox.addItem("Netherlands (Holland, Europe)", "Netherlands (Holland, Europe)");
		countriesListBox.addItem("Nevis", "Nevis");
		countriesListBox.addItem("New Caledonia", "New Caledonia");
		countriesListBox.addItem("New Zealand", "New Zealand");
		countriesListBox.addItem("Nicaragua", "Nicaragua");
		countriesListBox.addItem("Niger", "Niger");
		countriesListBox.addItem("Nigeria", "Nigeria");
		countriesListBox.addItem("Niue", "Niue");
		countriesListBox.addItem("Norfolk Island", "Norfolk Island");
		countriesListBox.addItem("Norway", "Norway");
		countriesListBox.addItem("Oman", "Oman");
		countriesListBox.addItem("Pakistan", "Pakistan");
		countriesListBox.addItem("Palau Island", "Palau Island");
		countriesListBox.addItem("Palestine", "Palestine");
		countriesListBox.addItem("Panama", "Panama");
		countriesListBox.addItem("Papua New Guinea", "Papua New Guinea");
		countriesListBox.addItem("Paraguay", "Paraguay");
		countriesListBox.addItem("Peru", "Peru");
		countriesListBox.addItem("Philippines", "Philippines");
		countriesListBox.addItem("Pitcairn Island", "Pitcairn Island");
		countriesListBox.addItem("Poland", "Poland");
		countriesListBox.addItem("Portugal", "Portugal");
		countriesListBox.addItem("Puerto Rico", "Puerto Rico");
		countriesListBox.addItem("Qatar", "Qatar");
		countriesListBox.addItem("Republic of Montenegro", "Republic of Montenegro");
		countriesListBox.addItem("Republic of Serbia", "Republic of Serbia");
		countriesListBox.addItem("Reunion", "Reunion");
		countriesListBox.addItem("Romania", "Romania");
		countriesListBox.addItem("Russia", "Russia");
		countriesListBox.addItem("Rwanda", "Rwanda");
		countriesListBox.addItem("St Barthelemy", "St Barthelemy");
		countriesListBox.addItem("St Eustatius", "St Eustatius");
		countriesListBox.addItem("St Helena", "St Helena");
		countriesListBox.addItem("St Kitts-Nevis", "St Kitts-Nevis");
		countriesListBox.addItem("St Lucia", "St Lucia");
		countriesListBox.addItem("St Maarten", "St Maarten");
		countriesListBox.addItem("St Pierre & Miquelon", "St Pierre & Miquelon");
		countriesListBox.addItem("St Vincent & Grenadines", "St Vincent & Grenadines");
		countriesListBox.addItem("Saipan", "Saipan");
		countriesListBox.addItem("Samoa", "Samoa");
		countriesListBox.addItem("Samoa American", "Samoa American");
		countriesListBox.addItem("San Marino", "San Marino");
		countriesListBox.addItem("Sao Tome & Principe", "Sao Tome & Principe");
		countriesListBox.addItem("Saudi Arabia", "Saudi Arabia");
		countriesListBox.addItem("Senegal", "Senegal");
		countriesListBox.addItem("Serbia", "Serbia");
		countriesListBox.addItem("Seychelles", "Seychelles");
		countriesListBox.addItem("Sierra Leone", "Sierra Leone");
		countriesListBox.addItem("Singapore", "Singapore");
		countriesListBox.addItem("Slovakia", "Slovakia");
		countriesListBox.addItem("Slovenia", "Slovenia");
		countriesListBox.addItem("Solomon Islands", "Solomon Islands");
		countriesListBox.addItem("Somalia", "Somalia");
		countriesListBox.addItem("South Africa", "South Africa");
		countriesListBox.addItem("Spain", "Spain");
		countriesListBox.addItem("Sri Lanka", "Sri Lanka");
		countriesListBox.addItem("Sudan", "Sudan");
		countriesListBox.addItem("Suriname", "Suriname");
		countriesListBox.addItem("Swaziland", "Swaziland");
		countriesListBox.addItem("Sweden", "Sweden");
		countriesListBox.addItem("Switzerland", "Switzerland");
		countriesListBox.addItem("Syria", "Syria");
		countriesListBox.addItem("Tahiti", "Tahiti");
		countriesListBox.addItem("Taiwan", "Taiwan");
		countriesListBox.addItem("Tajikistan", "Tajikistan");
		countriesListBox.addItem("Tanzania", "Tanzania");
		countriesListBox.addItem("Thailand", "Thailand");
		countriesListBox.addItem("Togo", "Togo");
		countriesListBox.addItem("Tokelau", "Tokelau");
		countriesListBox.addItem("Tonga", "Tonga");
		countriesListBox.addItem("Trinidad & Tobago", "Trinidad & Tobago");
		countriesListBox.addItem("Tunisia", "Tunisia");
		countriesListBox.addItem("Turkey", "Turkey");
		countriesListBox.addItem("Turkmenistan", "Turkmenistan");
		countriesListBox.addItem("Turks & Caicos Is", "Turks & Caicos Is");
		countriesListBox.addItem("Tuvalu", "Tuvalu");
		countriesListBox.addItem("Uganda", "Uganda");
		countriesListBox.addItem("Ukraine", "Ukraine");
		countriesListBox.addItem("United Arab Emirates", "United Arab Emirates");
		countriesListBox.addItem("United Kingdom", "United Kingdom");
		countriesListBox.addItem("United States of America", "United States of America");
		countriesListBox.addItem("Uruguay", "Uruguay");
		countriesListBox.addItem("Uzbekistan", "Uzbekistan");
		countriesListBox.addItem("Vanuatu", "Vanuatu");
		countriesListBox.addItem("Vatican City State", "Vatican City State");
		countriesListBox.addItem("Venezuela", "Venezuela");
		countriesListBox.addItem("Vietnam", "Vietnam");
		countriesListBox.addItem("Virgin Islands (Brit)", "Virgin Islands (Brit)");
		countriesListBox.addItem("Virgin Islands (USA)", "Virgin Islands (USA)");
		countriesListBox.addItem("Wake Island", "Wake Island");
		countriesListBox.addItem("Wallis & Futana Is", "Wallis & Futana Is");
		countriesListBox.addItem("Yemen", "Yemen");
		countriesListBox.addItem("Zaire", "Zaire");
		countriesListBox.addItem("Zambia", "Zambia");
		// This is the last of 247 country entries and sits at index 247 once the placeholder is
		// counted. Any entry added here also has to be added to addCountriesToListStore, in the
		// same position, for the two pickers to keep offering the same names.
		countriesListBox.addItem("Zimbabwe", "Zimbabwe");
	}
	
	/**
	 * Adds one ComboBoxContent per country, with the same names in the same order as the list
	 * box's country entries but without the placeholder, so the store holds 247 items at indices 0
	 * to 246. Each object receives the same string twice. Whichever argument serves as key and
	 * whichever as label, the combo box shows the name and the store keys the item by that same
	 * name.
	 */
	private void addCountriesToListStore() {
		// The store was created empty just before this call, so these entries make up its entire
		// content. Calling this method a second time would add every name again with keys that
		// already exist in the store.
		countriesList
				.add(new ComboBoxContent("Afghanistan", "Afghanistan"));
		countriesList.add(new ComboBoxContent("Albania", "Albania"));
		countriesList.add(new ComboBoxContent("Algeria", "Algeria"));
		countriesList.add(new ComboBoxContent("American Samoa",
				"American Samoa"));
		countriesList.add(new ComboBoxContent("Andorra", "Andorra"));
		countriesList.add(new ComboBoxContent("Angola", "Angola"));
		countriesList.add(new ComboBoxContent("Anguilla", "Anguilla"));
		countriesList.add(new ComboBoxContent("Antigua & Barbuda",
				"Antigua & Barbuda"));
		countriesList.add(new ComboBoxContent("Argentina", "Argentina"));
		countriesList.add(new ComboBoxContent("Armenia", "Armenia"));
		countriesList.add(new ComboBoxContent("Aruba", "Aruba"));
		countriesList.add(new ComboBoxContent("Australia", "Australia"));
		countriesList.add(new ComboBoxContent("Austria", "Austria"));
		countriesList.add(new ComboBoxContent("Azerbaijan", "Azerbaijan"));
		countriesList.add(new ComboBoxContent("Bahamas", "Bahamas"));
		countriesList.add(new ComboBoxContent("Bahrain", "Bahrain"));
		countriesList.add(new ComboBoxContent("Bangladesh", "Bangladesh"));
		countriesList.add(new ComboBoxContent("Barbados", "Barbados"));
		countriesList.add(new ComboBoxContent("Belarus", "Belarus"));
		countriesList.add(new ComboBoxContent("Belgium", "Belgium"));
		countriesList.add(new ComboBoxContent("Belize", "Belize"));
		countriesList.add(new ComboBoxContent("Benin", "Benin"));
		countriesList.add(new ComboBoxContent("Bermuda", "Bermuda"));
		countriesList.add(new ComboBoxContent("Bhutan", "Bhutan"));
		countriesList.add(new ComboBoxContent("Bolivia", "Bolivia"));
		countriesList.add(new ComboBoxContent("Bonaire", "Bonaire"));
		countriesList.add(new ComboBoxContent("Bosnia & Herzegovina",
				"Bosnia & Herzegovina"));
		countriesList.add(new ComboBoxContent("Botswana", "Botswana"));
		countriesList.add(new ComboBoxContent("Brazil", "Brazil"));
		countriesList.add(new ComboBoxContent("British Indian Ocean Ter",
				"British Indian Ocean Ter"));
		countriesList.add(new ComboBoxContent("Brunei", "Brunei"));
		countriesList.add(new ComboBoxContent("Bulgaria", "Bulgaria"));
		countriesList.add(new ComboBoxContent("Burkina Faso", "Burkina Faso"));
		countriesList.add(new ComboBoxContent("Burundi", "Burundi"));
		countriesList.add(new ComboBoxContent("Cambodia", "Cambodia"));
		countriesList.add(new ComboBoxContent("Cameroon", "Cameroon"));
		countriesList.add(new ComboBoxContent("Canada", "Canada"));
		countriesList.add(new ComboBoxContent("Canary Islands",
				"Canary Islands"));
		countriesList.add(new ComboBoxContent("Cape Verde", "Cape Verde"));
		countriesList.add(new ComboBoxContent("Cayman Islands",
				"Cayman Islands"));
		countriesList.add(new ComboBoxContent("Central African Republic",
				"Central African Republic"));
		countriesList.add(new ComboBoxContent("Chad", "Chad"));
		countriesList.add(new ComboBoxContent("Channel Islands",
				"Channel Islands"));
		countriesList.add(new ComboBoxContent("Chile", "Chile"));
		countriesList.add(new ComboBoxContent("China", "China"));
		countriesList.add(new ComboBoxContent("Christmas Island",
				"Christmas Island"));
		countriesList.add(new ComboBoxContent("Cocos Island", "Cocos Island"));
		countriesList.add(new ComboBoxContent("Colombia", "Colombia"));
		countriesList.add(new ComboBoxContent("Comoros", "Comoros"));
		countriesList.add(new ComboBoxContent("Congo", "Congo"));
		countriesList.add(new ComboBoxContent("Cook Islands", "Cook Islands"));
		countriesList.add(new ComboBoxContent("Costa Rica", "Costa Rica"));
		countriesList.add(new ComboBoxContent("Cote D'Ivoire",
				"Cote D'Ivoire"));
		countriesList.add(new ComboBoxContent("Croatia", "Croatia"));
		countriesList.add(new ComboBoxContent("Cuba", "Cuba"));
		countriesList.add(new ComboBoxContent("Curacao", "Curacao"));
		countriesList.add(new ComboBoxContent("Cyprus", "Cyprus"));
		countriesList.add(new ComboBoxContent("Czech Republic",
				"Czech Republic"));
		countriesList.add(new ComboBoxContent("Denmark", "Denmark"));
		countriesList.add(new ComboBoxContent("Djibouti", "Djibouti"));
		countriesList.add(new ComboBoxContent("Dominica", "Dominica"));
		countriesList.add(new ComboBoxContent("Dominican Republic",
				"Dominican Republic"));
		countriesList.add(new ComboBoxContent("East Timor", "East Timor"));
		countriesList.add(new ComboBoxContent("Ecuador", "Ecuador"));
		countriesList.add(new ComboBoxContent("Egypt", "Egypt"));
		countriesList.add(new ComboBoxContent("El Salvador", "El Salvador"));
		countriesList.add(new ComboBoxContent("Equatorial Guinea",
				"Equatorial Guinea"));
		countriesList.add(new ComboBoxContent("Eritrea", "Eritrea"));
		countriesList.add(new ComboBoxContent("Estonia", "Estonia"));
		countriesList.add(new ComboBoxContent("Ethiopia", "Ethiopia"));
		countriesList.add(new ComboBoxContent("Falkland Islands",
				"Falkland Islands"));
		countriesList.add(new ComboBoxContent("Faroe Islands", "Faroe Islands"));
		countriesList.add(new ComboBoxContent("Fiji", "Fiji"));
		countriesList.add(new ComboBoxContent("Finland", "Finland"));
		countriesList.add(new ComboBoxContent("France", "France"));
		countriesList.add(new ComboBoxContent("French Guiana", "French Guiana"));
		countriesList.add(new ComboBoxContent("French Polynesia",
				"French Polynesia"));
		countriesList.add(new ComboBoxContent("French Southern Ter",
				"French Southern Ter"));
		countriesList.add(new ComboBoxContent("Gabon", "Gabon"));
		countriesList.add(new ComboBoxContent("Gambia", "Gambia"));
		countriesList.add(new ComboBoxContent("Georgia", "Georgia"));
		countriesList.add(new ComboBoxContent("Germany", "Germany"));
		countriesList.add(new ComboBoxContent("Ghana", "Ghana"));
		countriesList.add(new ComboBoxContent("Gibraltar", "Gibraltar"));
		countriesList.add(new ComboBoxContent("Great Britain", "Great Britain"));
		countriesList.add(new ComboBoxContent("Greece", "Greece"));
		countriesList.add(new ComboBoxContent("Greenland", "Greenland"));
		countriesList.add(new ComboBoxContent("Grenada", "Grenada"));
		countriesList.add(new ComboBoxContent("Guadeloupe", "Guadeloupe"));
		countriesList.add(new ComboBoxContent("Guam", "Guam"));
		countriesList.add(new ComboBoxContent("Guatemala", "Guatemala"));
		countriesList.add(new ComboBoxContent("Guinea", "Guinea"));
		countriesList.add(new ComboBoxContent("Guyana", "Guyana"));
		countriesList.add(new ComboBoxContent("Haiti", "Haiti"));
		countriesList.add(new ComboBoxContent("Hawaii", "Hawaii"));
		countriesList.add(new ComboBoxContent("Honduras", "Honduras"));
		countriesList.add(new ComboBoxContent("Hong Kong", "Hong Kong"));
		countriesList.add(new ComboBoxContent("Hungary", "Hungary"));
		countriesList.add(new ComboBoxContent("Iceland", "Iceland"));
		countriesList.add(new ComboBoxContent("India", "India"));
		countriesList.add(new ComboBoxContent("Indonesia", "Indonesia"));
		countriesList.add(new ComboBoxContent("Iran", "Iran"));
		countriesList.add(new ComboBoxContent("Iraq", "Iraq"));
		countriesList.add(new ComboBoxContent("Ireland", "Ireland"));
		countriesList.add(new ComboBoxContent("Isle of Man", "Isle of Man"));
		countriesList.add(new ComboBoxContent("Israel", "Israel"));
		countriesList.add(new ComboBoxContent("Italy", "Italy"));
		countriesList.add(new ComboBoxContent("Jamaica", "Jamaica"));
		countriesList.add(new ComboBoxContent("Japan", "Japan"));
		countriesList.add(new ComboBoxContent("Jordan", "Jordan"));
		countriesList.add(new ComboBoxContent("Kazakhstan", "Kazakhstan"));
		countriesList.add(new ComboBoxContent("Kenya", "Kenya"));
		countriesList.add(new ComboBoxContent("Kiribati", "Kiribati"));
		countriesList.add(new ComboBoxContent("Korea North", "Korea North"));
		countriesList.add(new ComboBoxContent("Korea South", "Korea South"));
		countriesList.add(new ComboBoxContent("Kuwait", "Kuwait"));
		countriesList.add(new ComboBoxContent("Kyrgyzstan", "Kyrgyzstan"));
		countriesList.add(new ComboBoxContent("Laos", "Laos"));
		countriesList.add(new ComboBoxContent("Latvia", "Latvia"));
		countriesList.add(new ComboBoxContent("Lebanon", "Lebanon"));
		countriesList.add(new ComboBoxContent("Lesotho", "Lesotho"));
		countriesList.add(new ComboBoxContent("Liberia", "Liberia"));
		countriesList.add(new ComboBoxContent("Libya", "Libya"));
		countriesList.add(new ComboBoxContent("Liechtenstein", "Liechtenstein"));
		countriesList.add(new ComboBoxContent("Lithuania", "Lithuania"));
		countriesList.add(new ComboBoxContent("Luxembourg", "Luxembourg"));
		countriesList.add(new ComboBoxContent("Macau", "Macau"));
		countriesList.add(new ComboBoxContent("Macedonia", "Macedonia"));
		countriesList.add(new ComboBoxContent("Madagascar", "Madagascar"));
		countriesList.add(new ComboBoxContent("Malaysia", "Malaysia"));
		countriesList.add(new ComboBoxContent("Malawi", "Malawi"));
		countriesList.add(new ComboBoxContent("Maldives", "Maldives"));
		countriesList.add(new ComboBoxContent("Mali", "Mali"));
		countriesList.add(new ComboBoxContent("Malta", "Malta"));
		countriesList.add(new ComboBoxContent("Marshall Islands",
				"Marshall Islands"));
		countriesList.add(new ComboBoxContent("Martinique", "Martinique"));
		countriesList.add(new ComboBoxContent("Mauritania", "Mauritania"));
		countriesList.add(new ComboBoxContent("Mauritius", "Mauritius"));
		countriesList.add(new ComboBoxContent("Mayotte", "Mayotte"));
		countriesList.add(new ComboBoxContent("Mexico", "Mexico"));
		countriesList.add(new ComboBoxContent("Midway Islands",
				"Midway Islands"));
		countriesList.add(new ComboBoxContent("Moldova", "Moldova"));
		countriesList.add(new ComboBoxContent("Monaco", "Monaco"));
		countriesList.add(new ComboBoxContent("Mongolia", "Mongolia"));
		countriesList.add(new ComboBoxContent("Montserrat", "Montserrat"));
		countriesList.add(new ComboBoxContent("Morocco", "Morocco"));
		countriesList.add(new ComboBoxContent("Mozambique", "Mozambique"));
		countriesList.add(new ComboBoxContent("Myanmar", "Myanmar"));
		countriesList.add(new ComboBoxContent("Nambia", "Nambia"));
		countriesList.add(new ComboBoxContent("Nauru", "Nauru"));
		countriesList.add(new ComboBoxContent("Nepal", "Nepal"));
		countriesList.add(new ComboBoxContent("Netherland Antilles",
				"Netherland Antilles"));
		countriesList.add(new ComboBoxContent(
				"Netherlands (Holland, Europe)",
				"Netherlands (Holland, Europe)"));
		countriesList.add(new ComboBoxContent("Nevis", "Nevis"));
		countriesList
				.add(new ComboBoxContent("New Caledonia", "New Caledonia"));
		countriesList.add(new ComboBoxContent("New Zealand", "New Zealand"));
		countriesList.add(new ComboBoxContent("Nicaragua", "Nicaragua"));
		countriesList.add(new ComboBoxContent("Niger", "Niger"));
		countriesList.add(new ComboBoxContent("Nigeria", "Nigeria"));
		countriesList.add(new ComboBoxContent("Niue", "Niue"));
		countriesList.add(new ComboBoxContent("Norfolk Island",
				"Norfolk Island"));
		countriesList.add(new ComboBoxContent("Norway", "Norway"));
		countriesList.add(new ComboBoxContent("Oman", "Oman"));
		countriesList.add(new ComboBoxContent("Pakistan", "Pakistan"));
		countriesList.add(new ComboBoxContent("Palau Island", "Palau Island"));
		countriesList.add(new ComboBoxContent("Palestine", "Palestine"));
		countriesList.add(new ComboBoxContent("Panama", "Panama"));
		countriesList.add(new ComboBoxContent("Papua New Guinea",
				"Papua New Guinea"));
		countriesList.add(new ComboBoxContent("Paraguay", "Paraguay"));
		countriesList.add(new ComboBoxContent("Peru", "Peru"));
		countriesList.add(new ComboBoxContent("Philippines", "Philippines"));
		countriesList.add(new ComboBoxContent("Pitcairn Island",
				"Pitcairn Island"));
		countriesList.add(new ComboBoxContent("Poland", "Poland"));
		countriesList.add(new ComboBoxContent("Portugal", "Portugal"));
		countriesList.add(new ComboBoxContent("Puerto Rico", "Puerto Rico"));
		countriesList.add(new ComboBoxContent("Qatar", "Qatar"));
		countriesList.add(new ComboBoxContent("Republic of Montenegro",
				"Republic of Montenegro"));
		countriesList.add(new ComboBoxContent("Republic of Serbia",
				"Republic of Serbia"));
		countriesList.add(new ComboBoxContent("Reunion", "Reunion"));
		countriesList.add(new ComboBoxContent("Romania", "Romania"));
		countriesList.add(new ComboBoxContent("Russia", "Russia"));
		countriesList.add(new ComboBoxContent("Rwanda", "Rwanda"));
		countriesList.add(new ComboBoxContent("St Barthelemy", "St Barthelemy"));
		countriesList.add(new ComboBoxContent("St Eustatius", "St Eustatius"));
		countriesList.add(new ComboBoxContent("St Helena", "St Helena"));
		countriesList.add(new ComboBoxContent("St Kitts-Nevis", "St Kitts-Nevis"));
		countriesList.add(new ComboBoxContent("St Lucia", "St Lucia"));
		countriesList.add(new ComboBoxContent("St Maarten", "St Maarten"));
		countriesList.add(new ComboBoxContent("St Pierre & Miquelon",
				"St Pierre & Miquelon"));
		countriesList.add(new ComboBoxContent("St Vincent & Grenadines",
				"St Vincent & Grenadines"));
		countriesList.add(new ComboBoxContent("Saipan", "Saipan"));
		countriesList.add(new ComboBoxContent("Samoa", "Samoa"));
		countriesList.add(new ComboBoxContent("Samoa American",
				"Samoa American"));
		countriesList.add(new ComboBoxContent("San Marino", "San Marino"));
		countriesList.add(new ComboBoxContent("Sao Tome & Principe",
				"Sao Tome & Principe"));
		countriesList.add(new ComboBoxContent("Saudi Arabia", "Saudi Arabia"));
		countriesList.add(new ComboBoxContent("Senegal", "Senegal"));
		// Serbia and Republic of Serbia are different strings, as are American Samoa and Samoa
		// American. Each pair therefore becomes two separate items with two separate keys, and the
		// store does not merge them.
		countriesList.add(new ComboBoxContent("Serbia", "Serbia"));
		countriesList.add(new ComboBoxContent("Seychelles", "Seychelles"));
		countriesList.add(new ComboBoxContent("Sierra Leone", "Sierra Leone"));
		countriesList.add(new ComboBoxContent("Singapore", "Singapore"));
		countriesList.add(new ComboBoxContent("Slovakia", "Slovakia"));
		countriesList.add(new ComboBoxContent("Slovenia", "Slovenia"));
		countriesList.add(new ComboBoxContent("Solomon Islands",
				"Solomon Islands"));
		countriesList.add(new ComboBoxContent("Somalia", "Somalia"));
		countriesList.add(new ComboBoxContent("South Africa", "South Africa"));
		countriesList.add(new ComboBoxContent("Spain", "Spain"));
		countriesList.add(new ComboBoxContent("Sri Lanka", "Sri Lanka"));
		countriesList.add(new ComboBoxContent("Sudan", "Sudan"));
		countriesList.add(new ComboBoxContent("Suriname", "Suriname"));
		countriesList.add(new ComboBoxContent("Swaziland", "Swaziland"));
		countriesList.add(new ComboBoxContent("Sweden", "Sweden"));
		countriesList.add(new ComboBoxContent("Switzerland", "Switzerland"));
		countriesList.add(new ComboBoxContent("Syria", "Syria"));
		countriesList.add(new ComboBoxContent("Tahiti", "Tahiti"));
		countriesList.add(new ComboBoxContent("Taiwan", "Taiwan"));
		countriesList.add(new ComboBoxContent("Tajikistan", "Tajikistan"));
		countriesList.add(new ComboBoxContent("Tanzania", "Tanzania"));
		countriesList.add(new ComboBoxContent("Thailand", "Thailand"));
		countriesList.add(new ComboBoxContent("Togo", "Togo"));
		countriesList.add(new ComboBoxContent("Tokelau", "Tokelau"));
		countriesList.add(new ComboBoxContent("Tonga", "Tonga"));
		countriesList.add(new ComboBoxContent("Trinidad & Tobago",
				"Trinidad & Tobago"));
		countriesList.add(new ComboBoxContent("Tunisia", "Tunisia"));
		countriesList.add(new ComboBoxContent("Turkey", "Turkey"));
		countriesList.add(new ComboBoxContent("Turkmenistan", "Turkmenistan"));
		countriesList.add(new ComboBoxContent("Turks & Caicos Is",
				"Turks & Caicos Is"));
		countriesList.add(new ComboBoxContent("Tuvalu", "Tuvalu"));
		countriesList.add(new ComboBoxContent("Uganda", "Uganda"));
		countriesList.add(new ComboBoxContent("Ukraine", "Ukraine"));
		countriesList.add(new ComboBoxContent("United Arab Emirates",
				"United Arab Emirates"));
		countriesList.add(new ComboBoxContent("United Kingdom",
				"United Kingdom"));
		countriesList.add(new ComboBoxContent("United States of America",
				"United States of America"));
		countriesList.add(new ComboBoxContent("Uruguay", "Uruguay"));
		countriesList.add(new ComboBoxContent("Uzbekistan", "Uzbekistan"));
		countriesList.add(new ComboBoxContent("Vanuatu", "Vanuatu"));
		countriesList.add(new ComboBoxContent("Vatican City State",
				"Vatican City State"));
		countriesList.add(new ComboBoxContent("Venezuela", "Venezuela"));
		countriesList.add(new ComboBoxContent("Vietnam", "Vietnam"));
		countriesList.add(new ComboBoxContent("Virgin Islands (Brit)",
				"Virgin Islands (Brit)"));
		countriesList.add(new ComboBoxContent("Virgin Islands (USA)",
				"Virgin Islands (USA)"));
		countriesList.add(new ComboBoxContent("Wake Island", "Wake Island"));
		countriesList.add(new ComboBoxContent("Wallis & Futana Is",
				"Wallis & Futana Is"));
		countriesList.add(new ComboBoxContent("Yemen", "Yemen"));
		countriesList.add(new ComboBoxContent("Zaire", "Zaire"));
		countriesList.add(new ComboBoxContent("Zambia", "Zambia"));
		// This is the last store entry. The store now holds the same 247 names as the list box
		// minus its placeholder, and control returns to the constructor, which builds the combo
		// box over the filled store.
		countriesList.add(new ComboBoxContent("Zimbabwe", "Zimbabwe"));
	}

}
