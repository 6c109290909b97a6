/*
 * Collapsible "Platforms" section that manages a changing number of PlatformFields rows, followed
 * by an "Add another platform" link. Each row is kept both in platformFieldsList and in
 * multiplePlatformsPanel. Rows are created by the constructor, by the add link, by clear and by
 * loadPlatforms. Every row gets a delete listener that drops it from both places, and a selection
 * listener that counts how many rows hold the chosen platform id and shows a warning when more
 * than one does. getPlatforms gathers the platforms of the rows that remain.
 */
package eu.bratavex.espas.gui.client.user.dataregistration;

import com.github.gwtbootstrap.client.ui.AccordionGroup;
import com.github.gwtbootstrap.client.ui.Alert;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.AlertType;
import com.github.gwtbootstrap.client.ui.constants.FormType;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.github.gwtbootstrap.client.ui.event.HideEvent;
import com.github.gwtbootstrap.client.ui.event.HideHandler;
import com.github.gwtbootstrap.client.ui.event.ShowEvent;
import com.github.gwtbootstrap.client.ui.event.ShowHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import eu.bratavex.espas.gui.client.FormFieldSet;
import eu.bratavex.espas.gui.client.user.dataregistration.PlatformFields.DeletePlatformListener;
import eu.bratavex.espas.gui.client.user.dataregistration.PlatformFields.PlatformSelectedListener;
import eu.bratavex.espas.gui.shared.Platform;

import java.util.ArrayList;
import java.util.List;

public class PlatformFieldSet implements IsWidget {
	
	private AccordionGroup platformsAccordion = new AccordionGroup();

	private Alert platformsErrorLabel = new Alert();

	private FlowPanel platformsPanel = new FlowPanel();

	private Form multiplePlatformsForm = new Form();
	private FlowPanel multiplePlatformsPanel = new FlowPanel();
	/**
	 * Holds the rows in panel order. Every entry here has its widget in multiplePlatformsPanel,
	 * while the add link is in the panel but not in this list.
	 */
	private List<PlatformFields> platformFieldsList = new ArrayList<PlatformFields>();

	/**
	 * Stays the last widget of multiplePlatformsPanel: new rows are inserted at its index, and
	 * clear and loadPlatforms append it again after the rows.
	 */
	private IconAnchor addMore = new IconAnchor();

	/**
	 * isMandatory only adds "(*)" to the heading; it does not change what getPlatforms accepts.
	 */
	public PlatformFieldSet(boolean isMandatory) {
		platformsAccordion.add(platformsPanel);
		if (isMandatory) {
			platformsAccordion.setHeading("Platforms (*)");
		} else {
			platformsAccordion.setHeading("Platforms");
		}
		platformsAccordion.setIcon(IconType.ANGLE_DOWN);
		platformsAccordion.addShowHandler(new ShowHandler() {
			public void onShow(ShowEvent showEvent) {
				platformsAccordion.setIcon(IconType.ANGLE_UP);
			}
		});
		platformsAccordion.addHideHandler(new HideHandler() {
			public void onHide(HideEvent hideEvent) {
				platformsAccordion.setIcon(IconType.ANGLE_DOWN);
			}
		});

		platformsErrorLabel.setType(AlertType.WARNING);
		platformsErrorLabel.setClose(false);
		// Hidden at first. Each selection hides it again before counting, so it reflects only the
		// latest check.
		platformsErrorLabel.setVisible(false);

		platformsPanel.add(platformsErrorLabel);

		platformsPanel.add(multiplePlatformsForm);
		multiplePlatformsForm.setType(FormType.HORIZONTAL);
		multiplePlatformsForm.add(new FormFieldSet("Platform", multiplePlatformsPanel));
		
		// The section starts with one empty row.
		final PlatformFields platformField = new PlatformFields();
		platformFieldsList.add(platformField);
		multiplePlatformsPanel.add(platformField.asWidget());
		
		// The listener captures this particular row through the final local, so deleting one row
		// leaves the others untouched. Deleting the last row leaves only the add link.
		DeletePlatformListener deletePlatformListener = new DeletePlatformListener() {
			@Override
			public void deletePlatform() {
				platformFieldsList.remove(platformField);
				multiplePlatformsPanel.remove(platformField.asWidget());
			}
		};
		platformField.setDeletePlatformListener(deletePlatformListener);

		// The loop reads the platformFieldsList field when it runs, so after clear or
		// loadPlatforms replaces the list, it counts over the current rows. Example: rows holding
		// P1, P1 and P2 give a count of 2 when P1 is chosen, and the warning shows. Changing the
		// second row to P3 then counts 1 and hides it.
		PlatformSelectedListener platformSelectedListener = new PlatformSelectedListener() {
			@Override
			public void platformSelected(String platformId) {
				platformsErrorLabel.setVisible(false);

				int timesSelected = 0;
				for (PlatformFields platformFields : platformFieldsList) {
					if (platformFields.getSelectedPlatform().equals(platformId)) {
						timesSelected++;
					}
				}

				if (timesSelected > 1) {
					platformsErrorLabel.setText("The same platform has been selected more than once.");
					platformsErrorLabel.setVisible(true);
				}
			}
		};
		platformField.setPlatformSelectedListener(platformSelectedListener);

		addMore.setIcon(IconType.PLUS);
		addMore.setText("Add another platform");
		addMore.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent clickEvent) {
				final PlatformFields platformField = new PlatformFields();
				platformFieldsList.add(platformField);
				// Inserting at the add link's index puts the new row directly above the link.
				multiplePlatformsPanel.insert(platformField.asWidget(), multiplePlatformsPanel.getWidgetIndex(addMore));

				DeletePlatformListener deletePlatformListener = new DeletePlatformListener() {
					@Override
					public void deletePlatform() {
						platformFieldsList.remove(platformField);
						multiplePlatformsPanel.remove(platformField.asWidget());
					}
				};
				platformField.setDeletePlatformListener(deletePlatformListener);

				PlatformSelectedListener platformSelectedListener = new PlatformSelectedListener() {
					@Override
					public void platformSelected(String platformId) {
						platformsErrorLabel.setVisible(false);

						int timesSelected = 0;
						for (PlatformFields platformFields : platformFieldsList) {
							if (platformFields.getSelectedPlatform().equals(platformId)) {
								timesSelected++;
							}
						}

						if (timesSelected > 1) {
							platformsErrorLabel.setText("The same platform has been selected more than once.");
							platformsErrorLabel.setVisible(true);
						}
					}
				};
				platformField.setPlatformSelectedListener(platformSelectedListener);
			}
		});
		multiplePlatformsPanel.add(addMore);
	}

	@Override
	public Widget asWidget() {
		return platformsAccordion;
	}
	
	/**
	 * Only opens the accordion so the rows can be seen; it does no checking itself.
	 */
	public void expandInvalid() {
		platformsAccordion.show();
	}

	/**
	 * Returns the section to its starting state: one empty row, the add link, and a hidden
	 * warning.
	 */
	public void clear() {
		platformsErrorLabel.setVisible(false);

		// Clearing the panel also removes the add link, which is why the link is added again at
		// the end.
		multiplePlatformsPanel.clear();
		// A fresh list replaces the old one. Listeners that older rows still hold read the field,
		// so they see the new list.
		platformFieldsList = new ArrayList<PlatformFields>();
		
		final PlatformFields platformField = new PlatformFields();
		DeletePlatformListener deletePlatformListener = new DeletePlatformListener() {
			@Override
			public void deletePlatform() {
				platformFieldsList.remove(platformField);
				multiplePlatformsPanel.remove(platformField.asWidget());
			}
		};
		platformField.setDeletePlatformListener(deletePlatformListener);

		PlatformSelectedListener platformSelectedListener = new PlatformSelectedListener() {
			@Override
			public void platformSelected(String platformId) {
				platformsErrorLabel.setVisible(false);

				int timesSelected = 0;
				for (PlatformFields platformFields : platformFieldsList) {
					if (platformFields.getSelectedPlatform().equals(platformId)) {
						timesSelected++;
					}
				}

				if (timesSelected > 1) {
					platformsErrorLabel.setText("The same platform has been selected more than once.");
					platformsErrorLabel.setVisible(true);
				}
			}
		};
		platformField.setPlatformSelectedListener(platformSelectedListener);

		platformFieldsList.add(platformField);
		multiplePlatformsPanel.add(platformField.asWidget());

		multiplePlatformsPanel.add(addMore);
	}

	/**
	 * A null or empty list falls back to clear. Otherwise one row is built per platform in the
	 * given order and loaded before it is added, and the add link is appended last. Example: two
	 * platforms give rows A and B, then the link.
	 */
	public void loadPlatforms(List<Platform> platforms) {
		if (platforms != null && !platforms.isEmpty()) {
			multiplePlatformsPanel.clear();
			platformFieldsList = new ArrayList<PlatformFields>();

			for (Platform platform : platforms) {
				final PlatformFields platformField = new PlatformFields();
				DeletePlatformListener deletePlatformListener = new DeletePlatformListener() {
					@Override
					public void deletePlatform() {
						platformFieldsList.remove(platformField);
						multiplePlatformsPanel.remove(platformField.asWidget());
					}
				};
				platformField.setDeletePlatformListener(deletePlatformListener);

				PlatformSelectedListener platformSelectedListener = new PlatformSelectedListener() {
					@Override
					public void platformSelected(String platformId) {
						platformsErrorLabel.setVisible(false);

						int timesSelected = 0;
						for (PlatformFields platformFields : platformFieldsList) {
							if (platformFields.getSelectedPlatform().equals(platformId)) {
								timesSelected++;
							}
						}

						if (timesSelected > 1) {
							platformsErrorLabel.setText("The same platform has been selected more than once.");
							platformsErrorLabel.setVisible(true);
						}
					}
				};
				platformField.setPlatformSelectedListener(platformSelectedListener);
				platformField.loadPlatformFields(platform);
				
				platformFieldsList.add(platformField);
				multiplePlatformsPanel.add(platformField.asWidget());
			}

			multiplePlatformsPanel.add(addMore);

		} else {
			clear();
		}
	}

	/**
	 * Rows whose getPlatform returns null are skipped. The result is never null and is empty when
	 * no row yields a platform. Duplicate selections are not filtered here; the warning only
	 * informs the user.
	 */
	public List<Platform> getPlatforms() {
		List<Platform> platforms = new ArrayList<Platform>();
		for (PlatformFields platformFields : platformFieldsList) {
			Platform platform = platformFields.getPlatform();
			if (platform != null) {
				platforms.add(platform);
			}
		}

		return platforms;
	}

}
