/*
 * Runs a modal dialog that creates, copies or edits a document by filling one editor per
 * configured flex field and writing their values into a document's DataTree. The constructor
 * builds the editors from Data.getFlexFields(), prefills them from the library's selected document
 * according to the mode, and wires item listeners so a league change refreshes the conference,
 * team and season lists and the logo preview. When Ok is pressed, the mode picks the target tree,
 * saveFlexFields walks the panel's component tree into it, and the logo path held in logoTextField
 * is stored. The constructor ends by showing the dialog, so it returns only after the dialog is
 * disposed.
 */
package com.wellarel.fastscout.documents;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.print.engine.ImageManager;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.Data;
import com.wellarel.fastscout.OpponentLogoDialog;
import com.wellarel.fastscout.flexfields.FlexContainer;
import com.wellarel.fastscout.flexfields.FlexEditor;
import com.wellarel.fastscout.flexfields.FlexField;
import com.wellarel.fastscout.images.Images;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.stats.TeamInfo;
import com.wellarel.fastscout.stats.editor.NewTeamWizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class NewScoutDialog extends JDialog implements FlexContainer {

	/**
	 * New fills an empty new document, Copy fills a new document seeded with the selected one's
	 * data, and Edit writes straight into the selected document's tree.
	 */
	public enum DialogMode {New, Copy, Edit};
	
	/**
	 * Holds every editor, directly or nested in BottomPanel rows; saveFlexFields reads only from
	 * here, so an editor not added to this panel is never saved.
	 */
	private JInsetPanel flexFieldPanel = new LeftSidePanel(0, 10, true);
	private JLabel label = new JLabel(Images.getImageIcon("blank_page_256.png"));
	private DataTree previousDoc;
	/**
	 * League used to prefill the league editor and the conference lookup; when no document is
	 * selected it falls back to Data.getLeague().
	 */
	private String previousDocLeague;
	private DialogMode myMode = DialogMode.New;
	
	/**
	 * Shared field definition for the dialog's own conference editor, which takes the place of any
	 * "conference" entry in the flex-field list.
	 */
	private static final FlexField conference = new FlexField("conference", 1, "conferences", true);
	
	JButton okButton = new JButton("Ok");
	JButton cancelButton = new JButton("Cancel");
	JButton addTeamButton = new JButton("Add Team...");
	JButton addPreparedByButton = new JButton("Add Prepared By...");
	JButton chooseLogo = new JButton("Change...");
	FlexEditor leagueList = null;
	FlexEditor teamList = null;
	FlexEditor conferenceList = null;
	FlexEditor seasonList = null;
	FlexEditor preparedByList = null;
	FlowPanel buttonBar = new FlowPanel(1, 10, 0, okButton, cancelButton);
	String documentType = Commons.getConfigValue("Document");
	/**
	 * Never added to the layout; it is the single holder of the current logo path, read on Ok, by
	 * changeLogo and by the image callbacks.
	 */
	JTextField logoTextField = new JTextField(10);
	JLabel teamLogo = new JLabel();
	public static final int LOGO_PREVIEW_SIZE = 50;
	
	/**
	 * Static because it is evaluated inside the super(...) call, before any instance field exists;
	 * with a configured Document value of Report, Copy mode yields "Copy Report".
	 */
	private static String getDialogTitle(DialogMode mode) {
		String dialogTitle;
		switch(mode) {
		case Edit:
			dialogTitle = "Edit " + Commons.getConfigValue("Document");
			break;
		case Copy:
			dialogTitle = "Copy " + Commons.getConfigValue("Document");
			break;
		default:
			dialogTitle = "Create New " + Commons.getConfigValue("Document");
			break;
		}
		return dialogTitle;
	}
	
	public NewScoutDialog(JFrame owner, DialogMode mode) {
		super(owner, getDialogTitle(mode), true);
		myMode = mode;
		
		// May be null when nothing is selected in the library.
		previousDoc = ApplicationFrame.getDocumentLibrary().getSelectedDocumentData();
		previousDocLeague = previousDoc!=null?previousDoc.getString("league"):Data.getLeague();
		
		// Edit and Copy fall through to the same case and swap the picture only when a selected
		// document exists; New keeps the blank page.
		switch(myMode) {
		case Edit:
		case Copy:
			if (previousDoc != null) {
				label.setIcon(Images.getImageIcon("insert_document_256.png"));
			}
		default:
			break;
		}
		
		okButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				Document doc = null;
				DataTree dataTree = null; 
				switch(myMode) {
				case Edit:
					dataTree = previousDoc;
					break;
				case Copy:
					doc = Commons.getInstance(DocumentManager.class).newDocument();
					dataTree = doc.getData();
					// The copy happens before saveFlexFields, so the dialog's values overwrite the
					// copied ones while keys the dialog does not edit keep the source document's
					// values.
					if (previousDoc!=null) dataTree.copyFrom(previousDoc);
					break;
				default:
					doc = Commons.getInstance(DocumentManager.class).newDocument();
					dataTree = doc.getData();
					break;
				}
				
				saveFlexFields(flexFieldPanel.getComponents(), dataTree);
				// The logo path is registered with ImageManager and then stored, whether it is the
				// computed default, a chosen logo or empty.
				ImageManager.register(logoTextField.getText());
				dataTree.put("logo", logoTextField.getText());
				
				// The library structure is updated first, then the edited or new tree is selected
				// in it.
				ApplicationFrame.getDocumentLibrary().updateStructure();
				ApplicationFrame.getDocumentLibrary().setFilterAndDocument(dataTree);
				dispose();
			}
			
		});
		
		cancelButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				dispose();
			}
			
		});
		
		addTeamButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String league = (String)leagueList.getValue();
				String season = (String)seasonList.getValue();
				NewTeamWizard wizard = new NewTeamWizard(ApplicationFrame.getInstance(), league, league, season);
				// showDialog returns the new team's key, or null when the wizard is cancelled, in
				// which case nothing changes.
				String newTeamKey = wizard.showDialog();
				if (newTeamKey != null) {
					// Caches are cleared before refreshField so the reloaded team list includes
					// the team just created.
					StatsManager.invalidateAllCaches();
					teamList.refreshField();
					// Scans the refreshed combo for the first TeamInfo whose name equals the new
					// key, ignoring case, and selects it.
					for (int i=0; i <= ((JComboBox) teamList.getEditor()).getItemCount()-1; i++) {
						TeamInfo ti = (TeamInfo) ((JComboBox) teamList.getEditor()).getItemAt(i);
						if (ti.getName().equalsIgnoreCase(newTeamKey)) {
							teamList.setValue(ti);
							break;
						}
					}
					teamList.setValue(newTeamKey);
				}
			}
			
		});
		
		addPreparedByButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String s = (String)JOptionPane.showInputDialog(
				                    ApplicationFrame.getInstance(),
				                    "Please enter the new Prepared By name:",
				                    "Add Prepared By",
				                    JOptionPane.PLAIN_MESSAGE,
				                    null,
				                    null,
				                    "");

				// A cancelled prompt gives null, and blank or whitespace-only names are ignored;
				// otherwise the trimmed name is added, the list is reloaded and that name is
				// selected.
				if ((s != null) && (s.trim().length() > 0)) {
					StatsManager.addPreparedBy(s.trim());
					ApplicationFrame.getDocumentLibrary().updateView();
					preparedByList.refreshField();
					preparedByList.setValue(s.trim());
					}
			}
		});
		
		chooseLogo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeLogo();
			}
		});
		
		// Fields whose list is "teams" get type 3 before their editor is built.
		for (FlexField ff : Data.getFlexFields()) {
			if (ff.getList().equals("teams")) ff.setType(3);
			FlexEditor fe = new FlexEditor(ff,this);
			
			// The team field gets a special row, and the conference editor is inserted just above
			// it, so conferenceList exists only when a team field exists; this is why later code
			// checks teamList before touching conferenceList.
			if ("team".equals(ff.getLabel())) {
				teamList = fe;
				JComboBox teamCombo = (JComboBox)teamList.getEditor();
				// Reacts to every item event, deselect as well as select, recomputing the default
				// logo each time.
				teamCombo.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						updateTeamLogo(defaultLogo());
					}
				});
				
				// The conference is looked up from the previous document's league and team, or
				// from the application's defaults when no document is selected.
				String prevDocConf = StatsManager.getConference(previousDocLeague, previousDoc==null?Data.getTeam():previousDoc.getString("team"));				
				conferenceList = new FlexEditor(conference, this); conferenceList.setValue(prevDocConf);
				flexFieldPanel.add(conferenceList);
				
				teamList.setPreferredSize(new Dimension(220,42));
				teamLogo.setPreferredSize(new Dimension(50,50));
				flexFieldPanel.add(new BottomPanel(0,5,false, teamList, addTeamButton, teamLogo, chooseLogo));
			} else if ("conference".equals(ff.getLabel())) {
				//do nothing
			} else if ("league".equals(ff.getLabel())) {
				leagueList = fe;
				flexFieldPanel.add(fe);
			} else if ("season".equals(ff.getLabel())) {
				seasonList = fe;
				flexFieldPanel.add(fe);
			} else if ("preparedBy".equals(ff.getLabel())) {
				preparedByList = fe;
				preparedByList.setPreferredSize(new Dimension(220,42));
				flexFieldPanel.add(new BottomPanel(0,5,false,preparedByList, addPreparedByButton));
			} else {			
				flexFieldPanel.add(fe);
			}

			// This second chain sets initial values, independent of the layout chain above.
			if ("league".equals(ff.getLabel())) {
				fe.setValue(previousDocLeague);
			} else if ("date".equals(ff.getLabel())) {
				switch(myMode) {
				case Edit:
					// Only Edit keeps the stored date; Copy and New start from the current date.
					fe.setValue(previousDoc.getDate("date"));
					break;
				default:
					fe.setValue(new Date());
					break;
				}
			} else if ("scout".equals(ff.getLabel())) {
				switch(myMode) {
				case Edit:
					fe.setValue(previousDoc.getString("scout"));
					break;
				case Copy:
					// A copied document whose scout is "Game 1" starts as "Copy of Game 1".
					fe.setValue("Copy of " + previousDoc.getString("scout"));
					break;
				default:
					fe.setValue("");
					break;
				}
				// The scout editor's label is replaced by the configured document type.
				fe.setLabel(documentType);
			} else if ("team".equals(ff.getLabel())) {
				switch (myMode) {
				case Edit:
				case Copy:
					// The stored team string is wrapped in a TeamInfo so it matches the combo's
					// item type.
					TeamInfo teamInfo = new TeamInfo(previousDoc.getString("team"));
					teamList.setValue(teamInfo);
					break;
				default:
					//Nothing
				}
			} else {
				// Other fields take the selected document's Item data; any exception, including no
				// selected document, a missing key or a value that is not an Item, leaves the
				// editor at its default.
				try {
					fe.setValue(((Item)previousDoc.get(ff.getLabel())).getData());
				} catch (Exception ex) {
					//Nothing
				}
			}
			// Hidden editors remain in the panel, so saveFlexFields still stores their values.
			fe.setVisible(ff.isVisible());
		}
		
		JLabel helpLabel = new JLabel(Commons.getConfigValue("NewDocumentHelp"));
		helpLabel.setFont(ApplicationFrame.getInstance().getFont().deriveFont(Font.PLAIN));
		
		((JComboBox)leagueList.getEditor()).addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED events are handled, so one league change runs this once rather
				// than also on the deselect.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					String league = (String)leagueList.getValue();
					
					if (teamList != null) {
						// Show the conference list only for leagues with more than 50 teams
						conferenceList.setVisible(StatsManager.getTeams(league).size() > 50);
						if (conferenceList.isVisible()) conferenceList.refreshField();
						teamList.refreshField();
					}

					seasonList.refreshField();
					updateTeamLogo(defaultLogo());
					// Adding teams is disabled for leagues whose stats connection is a WellaRel
					// league.
					addTeamButton.setEnabled(! ( (StatsManager.getStatsConnection(league)).isWellaRelLeague())); 
				}
			}
		});
		
		// Guards the conference listener and the deferred setup, which both need the team and
		// conference editors.
		if (teamList != null) {
			
			((JComboBox)conferenceList.getEditor()).addItemListener(new ItemListener() {
				
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange()==ItemEvent.SELECTED) {
						teamList.refreshField();
						updateTeamLogo(defaultLogo());
					}
				}
				
			});
			
			// Queued on the event thread so it runs after construction, once the modal dialog is
			// showing and the editors hold their initial values.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					String league = (String)leagueList.getValue();
					addTeamButton.setEnabled(! ( (StatsManager.getStatsConnection(league)).isWellaRelLeague())); 
					conferenceList.setVisible(StatsManager.getTeams(previousDocLeague).size() > 50);
					teamList.refreshField();
					// Edit and Copy restore the stored logo path; New computes the default only
					// when a team is already selected.
					switch(myMode) {
					case Edit:
						updateTeamLogo(previousDoc.getString("logo"));
						break;
					case Copy:
						updateTeamLogo(previousDoc.getString("logo"));
						break;
					case New:
						if (teamList.getValue() != null) {
							updateTeamLogo(defaultLogo());
						}
						break;
					default:
						//Nothing
					}
				}
			});
		}
		
		JTitledPanel main = new JTitledPanel(getTitle(), new BorderLayout(10,10));
		main.setInset(10);
		main.add(helpLabel, BorderLayout.NORTH);
		main.add(label, BorderLayout.WEST);
		main.add(flexFieldPanel, BorderLayout.EAST);
		main.add(buttonBar, BorderLayout.SOUTH);
		
		BorderPanel p = new BorderPanel(main);
		p.setBackground(Color.WHITE);
		p.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		getContentPane().setBackground(Color.WHITE);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(p, BorderLayout.CENTER);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		pack();
		// Centres on the dialog's own screen: a 1920-pixel-wide screen at x 0 with a 600-pixel
		// dialog puts it at x 660.
		Rectangle screen = getGraphicsConfiguration().getBounds();
		setLocation(screen.x + (screen.width-getWidth())/2, screen.y + (screen.height-getHeight())/2);

		// Because the dialog is modal, this blocks until dispose is called.
		setVisible(true);
	}

	/**
	 * FlexEditor is tested before Container, so an editor's value is stored under its field label
	 * and its inner components are not walked; other containers, such as the BottomPanel rows, are
	 * searched recursively.
	 */
	private void saveFlexFields(Component[] fields, DataTree doc) {
		for (Component c : fields) {
			if (c instanceof FlexEditor) {
				FlexEditor fe = (FlexEditor) c;
				doc.put(fe.getField().getLabel(), fe.getValue());
			} else if (c instanceof Container) {
				saveFlexFields(((Container)c).getComponents(), doc);
			}
			
		}
	}
	
	/**
	 * Falls back to previousDocLeague while the league editor does not yet exist.
	 */
	public String getLeague() {
		if (leagueList != null) {
			return (String)leagueList.getValue();
		} else {
			return previousDocLeague;
		}
	}
	
	/**
	 * Returns null when there is no conference editor, when it is hidden, or when "< All >" is
	 * selected.
	 */
	public String getConference() {
		if (conferenceList != null && conferenceList.isVisible() && ! conferenceList.getValue().equals("< All >")) {
			return (String)conferenceList.getValue();
		} else {
			return null;
		}
	}
	
	/**
	 * Builds a temporary tree with the current logo, league and team, passes it to
	 * OpponentLogoDialog, and then previews whatever path is under "logo" in that tree afterwards.
	 */
	public void changeLogo() {
		DataTree dataTree = new DataTree();
		dataTree.put("logo", logoTextField.getText());
		dataTree.put("league", leagueList.getValue());
		dataTree.put("team", teamList.getValue());
		new OpponentLogoDialog(ApplicationFrame.getInstance(), dataTree);
		updateTeamLogo(dataTree.getString("logo"));		
	}
	
	/**
	 * For league L and team T this gives "logos/L/T.png", with the team combo's value turned into
	 * text by the concatenation; it is empty when either editor is missing or the license is below
	 * ADVANCED.
	 */
	private String defaultLogo() {
		if (leagueList == null || teamList == null) {
			return "";
		} else {
			if (License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED)) {
				return "logos/" + leagueList.getValue() + "/" + teamList.getValue() + ".png";
			} else {
				return "";
			}
		}
	}
	
	/**
	 * The text field is set before the image is requested, so the callbacks read the latest path
	 * rather than the one the task started with.
	 */
	private void updateTeamLogo(String logo) {
		logoTextField.setText(logo);
		teamLogo.setIcon(null);
		if (! ImageManager.prepImage(new ImageManager.ImageTask(logo) {
			@Override
			public void imageReady(boolean deferred) {
				Icon logoImage = ImageManager.getImageIcon(logoTextField.getText(), LOGO_PREVIEW_SIZE);
				if (logoImage != null) {
					teamLogo.setIcon(logoImage);
					teamLogo.setText("");
				} else {
					imageUnavailable();
				}
			}
			@Override
			public void imageUnavailable() {
				// Only changes the label when samePath accepts the field's current text, so a
				// result for an older path does not overwrite the preview.
				if (samePath(logoTextField.getText())) {
					teamLogo.setIcon(null);
					teamLogo.setText("(Logo Not Found)");
				}
			}
		})) {
			// A false result from prepImage means the image is not yet ready; the callbacks
			// replace this text later.
			teamLogo.setText("(Loading Logo...)");
		}
	}
	
}
