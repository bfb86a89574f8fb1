/*
 * Builds a topic table whose rows are the plays of the last FastDraw project, filtered by
 * playbook, team, season and series, with one column per chosen field. A config card holds a field
 * check list and filter combos; OK stores the setup into the topic data, rebuilds the rows with
 * loadPlayCalls, then re-inits the editor from that data. The fieldMap list runs parallel to the
 * table columns and gives each column's field id; PlayCallTable keeps it aligned on column insert,
 * delete and paste. initEditorContents must set currentData and fieldMap before setupFields or
 * configMode run, and the loading flag keeps listeners quiet while widgets are filled from code.
 */
package com.wellarel.fastscout.elements;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.JCheckList;
import com.wellarel.commons.ui.LinkButton;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.ui.layout.TopPanel;
import com.wellarel.commons.util.ArrayList2D;
import com.wellarel.fastdraw.FlexField;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;
import com.wellarel.fastdraw.playbook.ui.PlaybookLibraryCombo;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.Constants;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.fastdraw.ProjectManager;
import com.wellarel.fastscout.stats.StatProcessor;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.ui.editor.FSRichTextTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class PlayCallElement extends TableElement implements Constants
{
	/**
	 * Field ids kept in the column map: zero and positive ids are passed to play.getField, the
	 * negative ones are standard fields filled specially by loadPlayCalls, and -1 marks a column
	 * tied to no field.
	 */
	private static final int NOTES_IDX = 0;
	private static final int UNKNOWN_IDX = -1;
	private static final int PLAY_NAME_IDX = -2;
	private static final int SERIES_IDX = -3;
	private static final int FRAME_DESCRIPTION_IDX = -4;

	static final String PLAY_NAME_FIELD = "Play Name";
	static final String PLAY_NOTES_FIELD = "Play Notes";
	static final String SERIES_FIELD = "Series";
	static final String FRAME_DESCRIPTION_FIELD = "Frame Description";
	/**
	 * These two arrays are parallel: check-list position i holds STANDARD_FIELDS[i] with id
	 * STANDARD_FIELD_INDEXES[i]. Flex field labels follow from position 4, and position p maps to
	 * id p - 3.
	 */
	static final String[] STANDARD_FIELDS = { PLAY_NAME_FIELD, PLAY_NOTES_FIELD, SERIES_FIELD, FRAME_DESCRIPTION_FIELD };
	static final int[] STANDARD_FIELD_INDEXES = { PLAY_NAME_IDX, NOTES_IDX, SERIES_IDX, FRAME_DESCRIPTION_IDX };
	
	/**
	 * Stored as the team or season setting to mean "take it from the document" each time play
	 * calls are loaded.
	 */
	static final String CURRENT = "<Current>";
	
	/**
	 * Keys of the setup values kept in the topic DataTree beside the table data.
	 */
	static final String SETUP_FIELDS = "setup.fields";
	static final String SETUP_COLUMN_MAP = "setup.columnMap";
	static final String SETUP_PLAYBOOK = "setup.playbook";
	static final String SETUP_TEAM = "setup.team";
	static final String SETUP_SEASON = "setup.season";
	static final String SETUP_SERIES = "setup.series";

	/**
	 * Topic data being edited, set by initEditorContents; configMode and storeConfig do nothing
	 * while it is null.
	 */
	DataTree currentData;
	/**
	 * True while editing defaults rather than an instance: loadPlayCalls returns at once and the
	 * "<Current>" entries show no resolved value.
	 */
	boolean isDefaults;
	/**
	 * Set while widgets are filled from code so the item listeners neither mark the topic dirty
	 * nor apply field changes.
	 */
	boolean loading;
	/**
	 * One field id per table column, UNKNOWN_IDX for columns tied to no field; stored under
	 * SETUP_COLUMN_MAP.
	 */
	ArrayList<Integer> fieldMap;
	
	JCheckList<String> fields = new JCheckList<String>();
	JScrollPane fieldScroll = new JScrollPane(fields);

	JCheckBox filterPlaybook = new JCheckBox("Plays in Playbook ");
	PlaybookLibraryCombo playbookChoice = new PlaybookLibraryCombo();
	JCheckBox filterTeam = new JCheckBox("Team ");
	JComboBox teamChoice = new JComboBox();
	JCheckBox filterSeason = new JCheckBox("Season ");
	JComboBox seasonChoice = new JComboBox();
	JCheckBox filterSeries = new JCheckBox("Series ");
	JComboBox seriesChoice = new JComboBox();

	JInsetPanel northPanel = new BorderPanel();
	
	/**
	 * storeConfig writes only when dirty; reloading then re-initing the editor makes the table
	 * show the freshly stored rows. The finally block restores the cursor even when a step throws.
	 */
	JButton configOK = new JButton(new AbstractAction("OK")
	{
		public void actionPerformed(ActionEvent e)
		{
			ApplicationFrame.getInstance().setCursor(
					Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try
			{
				storeConfig();
				loadPlayCalls(currentData, false);
				initEditor(getDocument(), currentData);
			}
			finally
			{
				ApplicationFrame.getInstance().setCursor(
						Cursor.getDefaultCursor());
			}
		}
	});

	/**
	 * Returns to the edit card without calling storeConfig, so the changed widgets are not written
	 * to the topic data.
	 */
	JButton configCancel = new JButton(new AbstractAction("Cancel")
	{
		public void actionPerformed(ActionEvent e)
		{
			editMode();
		}
	});

	/**
	 * A row count above 1 means there are play rows beyond the header row, so only then is the
	 * user asked before they are replaced. isInit is false, so the reload runs even when no filter
	 * is set.
	 */
	private LinkButton refresh = new LinkButton(new AbstractAction("Refresh")
	{
		public void actionPerformed(ActionEvent e)
		{
			if (table.getRowCount() > 1)
			{
				int ans = JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(), 
						"<html>Refreshing the FastDraw Play Calls Topic will replace all data currently in the table.<br>" +
						"<br>Are you sure you wish to proceed?", 
						"Refresh FastDraw Play Calls", 
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (ans != JOptionPane.YES_OPTION)
					return;
			}
			loadPlayCalls(currentData, false);
			initEditor(getDocument(), currentData);
		}
	});

	private LinkButton editConfig = new LinkButton(new AbstractAction("Edit Filter")
	{
		public void actionPerformed(ActionEvent e)
		{
			configMode();
		}
	});

	private JInsetPanel configCard;
	private FlowPanel editCard;
	/**
	 * OK on the left, Cancel on the right; hidden by configMode when editing defaults.
	 */
	private BorderPanel configButtons = new BorderPanel(new FlowPanel(1, configOK), null, null, null, configCancel);

	/**
	 * Assigned each time configMode runs.
	 */
	private List<Playbook> playbooks;

	/**
	 * Field check-list changes run doFieldChange through invokeLater, after the event handling
	 * returns, and are ignored while loading.
	 */
	public PlayCallElement(DataTree topic, Document document)
	{
		super(topic, document);
		fieldScroll.setPreferredSize(new Dimension(200, 150));
		fields.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (!loading)
				{
					final String item = (String)e.getItem();
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							doFieldChange(item);
						}
					});
				}
			}
		});
		
		// Four rows of checkbox and combo pairs, one per filter.
		JInsetPanel filterPanel = new MatrixPanel(
				4, 2, 5, 5,
				filterPlaybook, playbookChoice, filterTeam, teamChoice, filterSeason, seasonChoice, filterSeries, seriesChoice);
		playbookChoice.setMaximumSize(new Dimension(350, 30));
		((MatrixLayout)filterPanel.getLayout()).setScaled(false);
		// Any filter combo change marks the topic dirty so storeConfig will write it.
		final ItemListener dirtyListener = new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (!loading)
					setDirty(true);
			}
		};
		// Each filter checkbox enables its combo and marks the topic dirty; the same pattern
		// repeats for team, season and series.
		filterPlaybook.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				playbookChoice.setEnabled(filterPlaybook.isSelected());
				setDirty(true);
			}
		});
		playbookChoice.addItemListener(dirtyListener);
		filterTeam.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				teamChoice.setEnabled(filterTeam.isSelected());
				setDirty(true);
			}
		});
		teamChoice.addItemListener(dirtyListener);
		filterSeason.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				seasonChoice.setEnabled(filterSeason.isSelected());
				setDirty(true);
			}
		});
		seasonChoice.addItemListener(dirtyListener);
		filterSeries.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				seriesChoice.setEnabled(filterSeries.isSelected());
				setDirty(true);
			}
		});
		seriesChoice.addItemListener(dirtyListener);

		// northPanel holds either this config card or editCard; configMode and editMode swap them.
		configCard = new BorderPanel(20, 20, new Component[] { 
				new MatrixPanel(
						2, 2, 10, 10,
						new TopPanel("Fields to Include:"), fieldScroll,
						new TopPanel("Limit To:"), filterPanel), 
				null, null, configButtons });
		configCard.setInsets(5);
		northPanel.add(configCard);
		editCard = new FlowPanel(0, 20, 0, refresh, editConfig);

		editorPanel.add(northPanel, BorderLayout.NORTH);
	}

	protected void createTable()
	{
		table = new PlayCallTable();
	}

	/**
	 * Makes the table match one check-list item. The list position becomes a field id: "Series" at
	 * position 2 gives -3, a flex label at position 5 gives 5 - 3 = 2. fieldMap is padded first so
	 * every column has an entry.
	 */
	private void doFieldChange(String item)
	{
		int field = fields.getArray().indexOf(item);
		int fieldIndex = 
			field < STANDARD_FIELDS.length ?
			STANDARD_FIELD_INDEXES[field] :
			field - (STANDARD_FIELDS.length-1);
		while (fieldMap.size() < table.getColumnCount())
			fieldMap.add(UNKNOWN_IDX);
		int found = -1;
		int empty = -1;
		// A column already mapped to the id wins at once; otherwise the last unmapped column whose
		// header text equals the item is taken, and the first unmapped column with an empty header
		// is remembered as a spare.
		for (int c = 0; c < table.getColumnCount(); c++)
		{
			if (fieldMap.get(c) == UNKNOWN_IDX)
			{
				if (item.equals(HtmlEditor.makePlainText(table.getText(0, c))))
					found = c;
				else if (empty == -1 && "".equals(HtmlEditor.makePlainText(table.getText(0, c))))
					empty = c;
			}
			else if (fieldMap.get(c) == fieldIndex)
			{
				found = c;
				break;
			}
		}

		// Checked: reuse the found column, else the spare empty one, else append a column whose
		// width is 25 per character, e.g. 150 for "Series".
		if (fields.getSelection().contains(item))
		{
			if (found == -1)
			{
				if (empty > -1)
				{
					found = empty;
				}
				else
				{
					found = table.getColumnCount();
					// The PlayCallTable override inserts UNKNOWN_IDX into fieldMap at this
					// position, so the lookup below has an entry to set.
					table.insertColumnAt(found, item.length()*25);
				}
				table.setText(0, found, item);
				setDirty(true);
			}
			// An unmapped column with a matching header gets the field id here.
			if (fieldMap.get(found) == UNKNOWN_IDX)
			{
				fieldMap.set(found, fieldIndex);
				setDirty(true);
			}
		}
		else 
		{
			// Offer removal
			if (found != -1)
			{
				int ans = JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(), 
						"Would you like to remove the column '"+item+"' " +
						"from the table as well?", 
						Commons.getAppName(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				// Deleting goes through PlayCallTable, which also drops the fieldMap entry;
				// keeping the column only unmaps it, so its text stays but reloads no longer fill
				// it.
				if (ans == JOptionPane.YES_OPTION)
					table.deleteColumnAt(found);
				else
					fieldMap.set(found, UNKNOWN_IDX);
				setDirty(true);
			}
		}
	}
	
	/**
	 * Shows the Refresh and Edit Filter links and lifts the fixed row count of 1 set by
	 * configMode.
	 */
	private void editMode()
	{
		northPanel.removeAll();
		northPanel.add(editCard);
		northPanel.invalidate();
		editorPanel.revalidate();
		table.setFixedRowCount(-1);
	}
	
	/**
	 * Returns without switching cards when there is no FastDraw project, the license is below
	 * BASIC, or no data is loaded.
	 */
	private void configMode()
	{
		Project fdProject = getFastDrawProject();
		if (fdProject == null || currentData == null)
			return;


		// Stays set until all four filters are filled, so setting selections here does not mark
		// the topic dirty.
		loading = true;

		setupFields(fdProject);
		
		playbookChoice.refreshModel();
		playbooks = fdProject.getPlaybooks();
		// An empty stored UUID means no playbook filter.
		String selectedPlaybook = currentData.getString(SETUP_PLAYBOOK, "");
		if (!selectedPlaybook.equals(""))
		{
			Playbook p = fdProject.getPlaybookByUUID(selectedPlaybook);
			playbookChoice.setSelectedItem(p);
			playbookChoice.setEnabled(true);
			filterPlaybook.setSelected(true);
		}
		else
		{
			playbookChoice.setSelectedIndex(-1);
			playbookChoice.setEnabled(false);
			filterPlaybook.setSelected(false);
		}

		// Add Teams
		final List<Object> teams = new ArrayList<Object>();
		teams.addAll(fdProject.getTeamSet().getList());
		teams.add(0, new Object()
		{
			public String toString()
			{
				if (isDefaults)
					return "<Current>";
				MainApp.getInstance();
				Document doc = MainApp.getCurrentDocument();
				String currentDocTeam = doc == null ? "<none>" : doc.getTeam();
				String teamFull = getTeamFullName(currentData, currentDocTeam);
				String result = "<Current: ";
				for (int i = 1; i < teams.size(); i++)
				{
					String team = teams.get(i).toString();
					if (team.equals(currentDocTeam) || team.equals(teamFull))
					{
						return result + team + ">";
					}
				}
				return result + currentDocTeam + " - Not Found>";
			}
		});
		teamChoice.setModel(new DefaultComboBoxModel(teams.toArray()));
		// An empty stored team means no filter; CURRENT selects entry 0, and a stored name is
		// matched by short or full name, leaving nothing selected when no team matches.
		String currentTeam = currentData.getString(SETUP_TEAM, "");
		boolean teamFilter = !"".equals(currentTeam);
		teamChoice.setSelectedIndex(-1);
		teamChoice.setEnabled(teamFilter);
		filterTeam.setSelected(teamFilter);
		if (teamFilter)
		{
			if (!currentTeam.equals(CURRENT))
			{
				String teamFull = getTeamFullName(currentData, currentTeam);
				for (int i = 1; i < teams.size(); i++)
				{
					if (teams.get(i).toString().equals(currentTeam) || teams.get(i).toString().equals(teamFull))
					{
						teamChoice.setSelectedIndex(i);
						break;
					}
				}
			}
			else
			{
				teamChoice.setSelectedIndex(0);
			}						
		}

		// Add Seasons
		final List<Object> seasons = new ArrayList<Object>();
		seasons.addAll(SeasonComboBox.getSeasonsVector(false));
		seasons.add(0, new Object()
		{
			public String toString()
			{
				if (isDefaults)
					return "<Current>";
				String currentDocSeason = currentData == null ? "<none>" : getFullDocument(currentData).getStatSeason();
				String result = "<Current: " + currentDocSeason;
				if (currentDocSeason != null)
				{
					int current = SeasonComboBox.getYear(currentDocSeason);
					for (int i = 1; i < seasons.size(); i++)
						if (SeasonComboBox.getYear(seasons.get(i).toString()) == current)
							return result + ">";
				}
				return result + " - Not Found>";
			}
		});
		seasonChoice.setModel(new DefaultComboBoxModel(seasons.toArray()));
		String currentSeason = currentData.getString(SETUP_SEASON, "");
		boolean seasonFilter = !"".equals(currentSeason);
		seasonChoice.setSelectedIndex(-1);
		seasonChoice.setEnabled(seasonFilter);
		filterSeason.setSelected(seasonFilter);
		if (seasonFilter)
		{
			if (!currentSeason.equals(CURRENT))
			{
				for (int i = 1; i < seasons.size(); i++)
				{
					if (seasons.get(i).toString().equals(currentSeason))
					{
						seasonChoice.setSelectedIndex(i);
						break;
					}
				}
			}
			else
			{
				seasonChoice.setSelectedIndex(0);
			}						
		}

		// Add Series
		List<Object> series = new ArrayList<Object>();
		series.addAll(fdProject.getSeriesSet().getList());
		seriesChoice.setModel(new DefaultComboBoxModel(series.toArray()));
		String currentSeries = currentData.getString(SETUP_SERIES, "");
		boolean seriesFilter = !"".equals(currentSeries);
		seriesChoice.setSelectedIndex(-1);
		seriesChoice.setEnabled(seriesFilter);
		filterSeries.setSelected(seriesFilter);
		if (seriesFilter)
		{
			for (int i = 0; i < series.size(); i++)
			{
				if (series.get(i).toString().equals(currentSeries))
				{
					seriesChoice.setSelectedIndex(i);
					break;
				}
			}
		}

		loading = false;

		northPanel.removeAll();
		northPanel.add(configCard);
		northPanel.invalidate();
		editorPanel.revalidate();
		// For an empty topic every row below the header row is deleted before the row count is
		// fixed at 1, so the config view shows only the column headers.
		if (isEmpty(currentData, getDefaults()))
		{
			table.setFixedRowCount(-1);
			while (table.getRowCount() > 1)
				table.deleteRowAt(1);
		}
		table.setFixedRowCount(1);
		// Defaults are written through storeDefaults, so OK and Cancel are hidden then.
		configButtons.setVisible(!isDefaults);
	}
	
	/**
	 * Rebuilds the check list as the four standard fields followed by each visible flex field
	 * label, then checks the stored fields and runs doFieldChange for each so that columns and
	 * fieldMap agree with them.
	 */
	private void setupFields(Project fdProject)
	{
		if (fdProject == null)
			return;
		
		fields.removeAll();
		fields.add(STANDARD_FIELDS);
		for (FlexField f : fdProject.flexfields)
		{
			if (f.isVisible())
				fields.add(f.getLabel());
		}
		fields.clearSelection();

		String[] currentFields = DataTree.getStringArray(currentData, SETUP_FIELDS, null);
		if (currentFields != null)
		{
			for (String field : currentFields)
			{
				int i = fields.getArray().indexOf(field);
				if (i != -1)
					fields.select(i);
				else if (field.equals(FRAME_DESCRIPTION_FIELD + " (1st Frame)") && 
						 (i = fields.getArray().indexOf(FRAME_DESCRIPTION_FIELD)) != -1)
				{
					fields.select(i);
					field = FRAME_DESCRIPTION_FIELD;
				}
				else
				{
					// Not Found, play it safe by adding it
					fields.add(field, true);
					continue;
				}
				doFieldChange(field);
			}
		}
	}

	/**
	 * Saves the checked labels as text, including any unknown names kept by setupFields.
	 */
	private void storeFields()
	{
		ArrayList<String> currentFields = new ArrayList<String>();
		for (Object o : fields.getSelection())
			currentFields.add(o.toString());
		currentData.put(SETUP_FIELDS, currentFields.toArray(new String[currentFields.size()]));
	}

	/**
	 * Returns null when there is no project or the license is below BASIC; every caller treats
	 * null as nothing to do.
	 */
	private Project getFastDrawProject()
	{
		Project fdProject = ProjectManager.getLastFastDrawProject();
		if (fdProject == null || !License.getInstance().isAtLeastProductLevel(ProductLevel.BASIC))
			return null;
		return fdProject;
	}

	/**
	 * Does nothing unless the topic is dirty. Each filter is stored only when its checkbox is
	 * ticked and an item is selected, else as an empty string meaning no filter.
	 */
	private void storeConfig()
	{
		if (currentData == null || !isDirty())
			return;

		// The columns the checked fields added are still only in the editor's table.
		storeEditor(currentData);
		
		if (filterPlaybook.isSelected() && playbookChoice.getSelectedIndex() > -1)
			currentData.put(SETUP_PLAYBOOK, playbookChoice.getSelectedItem().getUUID());
		else
			currentData.put(SETUP_PLAYBOOK, "");
		if (filterTeam.isSelected() && teamChoice.getSelectedIndex() > -1)
			currentData.put(SETUP_TEAM, teamChoice.getSelectedIndex() == 0 ? CURRENT : teamChoice.getSelectedItem().toString());
		else
			currentData.put(SETUP_TEAM, "");
		if (filterSeason.isSelected() && seasonChoice.getSelectedIndex() > -1)
			currentData.put(SETUP_SEASON, seasonChoice.getSelectedIndex() == 0 ? CURRENT : seasonChoice.getSelectedItem().toString());
		else
			currentData.put(SETUP_SEASON, "");
		if (filterSeries.isSelected() && seriesChoice.getSelectedIndex() > -1)
			currentData.put(SETUP_SERIES, seriesChoice.getSelectedItem().toString());
		else
			currentData.put(SETUP_SERIES, "");
	}
	
	/**
	 * Rebuilds the play rows in data from the stored setup. Without fields it returns and leaves
	 * data unchanged, and it also returns unchanged when the stored playbook UUID finds no
	 * playbook.
	 */
	private void loadPlayCalls(DataTree data, boolean isInit)
	{
		if (isDefaults || data == null)
			return;
		Project fdProject = getFastDrawProject();
		if (fdProject == null)
			return;

		String[] fields = data.getStringArray(SETUP_FIELDS);
		Integer[] columnMapData = data.getIntegerArray(SETUP_COLUMN_MAP);
		ArrayList<Integer> columnMap = columnMapData != null ? new ArrayList<Integer>(Arrays.asList(columnMapData)) : new ArrayList<Integer>();
		String playbookId = data.getString(SETUP_PLAYBOOK, "");
		String team = data.getString(SETUP_TEAM, "");
		String teamFull = null;
		String season = data.getString(SETUP_SEASON, "");
		String series = data.getString(SETUP_SERIES, "");
		
		if (fields == null || fields.length == 0)
			return;
		
		// For init only, first check to see if there are any filters
		if (isInit && playbookId.equals("") && team.equals("") && season.equals("") && series.equals(""))
			return;

		Set<Play> playbookPlays = null;
		if (!playbookId.equals(""))
		{
			Playbook playbook = fdProject.getPlaybookByUUID(playbookId);
			if (playbook == null)
				return;
			playbookPlays = new HashSet<Play>();
			for (PlaybookChapter chapter : playbook)
				for (PlaybookSection section : chapter)
					for (Play p : section)
						playbookPlays.add(p);
		}
		
		// CURRENT resolves to the document's team, plus its "Name Nick" full name, since a play's
		// team may match either form.
		if (CURRENT.equals(team))
		{
			team = getFullDocument(data).getTeam();
			teamFull = getTeamFullName(data, team);
		}
		if (CURRENT.equals(season))
			season = getFullDocument(data).getStatSeason();
		// A CURRENT season with no document season becomes empty, meaning no season filter.
		if (season == null)
			season = "";

		ArrayList2D<String> datatable = loadTable(data, 1, fields.length);
		// Pads whichever of columnMap and the table is shorter, so both have the same column count
		// before cleanup.
		while (columnMap.size() < datatable.getColumnCount())
			columnMap.add(UNKNOWN_IDX);
		while (columnMap.size() > datatable.getColumnCount())
			datatable.insertColumnAt(datatable.getColumnCount());
		// Remove any unmapped empty columns
		for (int i = 0; i < datatable.getColumnCount(); i++)
		{
			// A column with a null header goes whatever its mapping; one with an empty header only
			// when unmapped. remove gets an int, so it removes by position, and i-- rechecks the
			// column that slid into place.
			if (datatable.get(0, i) == null || ("".equals(HtmlEditor.makePlainText(datatable.get(0, i))) && columnMap.get(i) == UNKNOWN_IDX))
			{			
				columnMap.remove(i);
				datatable.deleteColumnAt(i--);
			}
		}
		// Cleared!
		if (datatable.getColumnCount() == 0)
			return;
		
		assert(datatable.getColumnCount() == columnMap.size());
		
		// Keeps only the header row; play rows are appended after it.
		datatable.setRowCount(1);
		int row = 0;
		for (Play play : fdProject.getPlays())
		{
			// Check Filter Settings
			if (playbookPlays != null && !playbookPlays.contains(play))
				continue;

			// A play passes the team filter when its team text equals the short or the full name.
			if (!team.equals("") && !team.equals(play.getTeam().getText()) &&
				(teamFull == null || !teamFull.equals(play.getTeam().getText())))
				continue;

			// Seasons are compared by year, e.g. a play's season against SeasonComboBox.getYear of
			// the stored season text.
			if (!season.equals("") && play.getSeason() != SeasonComboBox.getYear(season))
				continue;

			if (!series.equals("") && !series.equals(play.getSeries().getText()))
				continue;

			row++;
			datatable.insertRowAt(row);
			for (int c = 0; c < datatable.getColumnCount(); c++)
			{
				switch (columnMap.get(c))
				{
					case FRAME_DESCRIPTION_IDX:
						// The frame description is taken from the play's first frame.
						datatable.set(row, c, play.get(0).getDescription());
						break;
					case SERIES_IDX:
						datatable.set(row, c, play.getSeries().getText());
						break;
					case PLAY_NAME_IDX:
						datatable.set(row, c, play.getName());
						break;
					case UNKNOWN_IDX:
						break;
					// Notes (id 0) and flex field ids are both read with play.getField.
					case NOTES_IDX:
					default:
						datatable.set(row, c, play.getField(columnMap.get(c)));
						break;
				}
			}
			
			// Catch the runaway situation!
			if (datatable.getRowCount() >= 1001)
			{
				JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "More than 1000 plays meet the filter criteria.  " +
						"Only the first 1000 plays have been loaded.", "Play Call Topic", JOptionPane.WARNING_MESSAGE);
				break;
			}					
		}

		sortTableData(data, datatable);
		storeTable(data, datatable);
		// Columns get a header row but rows get no header column.
		data.put("includeRowHeader", false);
		data.put("includeColHeader", true);
		data.put(SETUP_COLUMN_MAP, columnMap.toArray(new Integer[columnMap.size()]));
	}
	
	/**
	 * Asks the stats database for "Name Nick" of the team with this short name in the league: the
	 * user's team manager's league for defaults, else the document's.
	 */
	private String getTeamFullName(DataTree data, String team)
	{
		return StatsManager.queryString(
				"Select CONCAT(Name, ' ', Nick) from Team where Team.Name=? and Team.LeagueID=(select ID from League where League.Nick=?)",
				team, 
				isDefaults ? MainApp.getInstance().getMyTeamManager().getLeague() : getFullDocument(data).getLeague());
	}
	
	/**
	 * A row count of 1 or less is only the header row, so the topic counts as empty.
	 */
	public boolean isEmpty(DataTree data, DataTree defaults)
	{
		if (data == null)
			return true;
		if (super.isEmpty(data, defaults))
			return true;
		if (data.getInteger("rowCount", 0) <= 1)
			return true;
		return false;
	}

	/**
	 * An empty topic opens on the config card so fields and filters can be chosen first.
	 */
	public void initEditor(Document document, DataTree data)
	{
		isDefaults = false;
		initEditorContents(document, data);

		// Determine whether we are in configuration mode (selecting fields, criteria, etc.)
		if (isEmpty(data, getDefaults()))
		{
			configMode();
		}
		else
		{
			editMode();
		}
	}

	/**
	 * currentData is set before the superclass init. With no stored column map every current
	 * column starts unmapped.
	 */
	protected void initEditorContents(Document document, DataTree data)
	{
		// data shouldn't be null
		currentData = data;
		super.initEditor(document, data);
		Integer[] map = DataTree.getIntegerArray(data, SETUP_COLUMN_MAP, null);
		if (map != null)
			fieldMap = new ArrayList<Integer>(Arrays.asList(map));
		else
		{
			fieldMap = new ArrayList<Integer>();
			for (int i = 0; i < table.getColumnCount(); i++)
				fieldMap.add(UNKNOWN_IDX);
		}
		loading = true;
		setupFields(getFastDrawProject());
		loading = false;
	}

	/**
	 * Does nothing unless dirty, so storeConfig's call writes only when something changed. The
	 * column map and checked fields are written only once fieldMap exists.
	 */
	public void storeEditor(DataTree data)
	{
		if (!isDirty() || data == null)
			return;
		super.storeEditor(data);
		if (fieldMap != null)
		{
			data.put(SETUP_COLUMN_MAP, fieldMap.toArray(new Integer[fieldMap.size()]));
			storeFields();
		}
	}
	
	/**
	 * Defaults have no document and always open on the config card.
	 */
	public void initDefaults(DataTree data, StatProcessor processor)
	{
		isDefaults = true;
		initEditorContents(null, data);
		configMode();
	}
	
	/**
	 * Writes the table and then the filter setup into the defaults.
	 */
	public void storeDefaults(DataTree data)
	{
		super.storeDefaults(data);
		storeConfig();
	}

	/**
	 * A new instance starts as a copy of the defaults and is filled with plays only when some
	 * filter is set.
	 */
	public void initializeInstance(StatProcessor processor, DataTree data, Document document,
								   ProgressWindow.Status progress)
	{
		data.copyFrom(getDefaults());
		loadPlayCalls(data, true);
	}

	/**
	 * Inverse of the mapping in doFieldChange: id -3 gives position 2 and flex id 2 gives 2 + 3 =
	 * 5; -1 when the id has no entry in the current list.
	 */
	private int fieldIndexForFieldId(int field)
	{
		if (field <= 0)
		{
			for (int i = 0; i < STANDARD_FIELD_INDEXES.length; i++)
				if (field == STANDARD_FIELD_INDEXES[i])
					return i;
			return -1;
		}
		int index = field + (STANDARD_FIELDS.length-1);
		// Would throw exception if FlexFields deleted
		if (index >= fields.getArray().size())
			return -1;
		return index;
	}
	
	/**
	 * Keeps fieldMap in step with the table's columns as they are inserted, deleted or pasted.
	 */
	protected class PlayCallTable extends FSRichTextTable
	{
		public boolean insertColumnAt(int c, int width)
		{
			boolean didInsert = super.insertColumnAt(c, width);
			if (didInsert)
			{
				// A new column starts unmapped at the same position, keeping fieldMap parallel to
				// the columns.
				fieldMap.add(c, UNKNOWN_IDX);
			}
			return didInsert;
		}

		public boolean deleteColumnAt(int c)
		{
			boolean didDelete = super.deleteColumnAt(c);
			if (didDelete)
			{
				int field = fieldMap.get(c);
				fieldMap.remove(c);
				// The field is unchecked only when no other column still maps to it.
				if (field != UNKNOWN_IDX && !fieldMap.contains(field))
				{
					int fieldIndex = fieldIndexForFieldId(field);
					if (fieldIndex > -1)
						fields.deselect(fieldIndex);
				}
			}
			return didDelete;
		}
		
		protected void insertPastedColumns(TableTransfer data, int pasteCol, int insertCount)
		{
			super.insertPastedColumns(data, pasteCol, insertCount);
			// Only pastes from this table type carry field ids; each pasted column c lands at c +
			// pasteCol, and ids with no check-list entry leave that column unmapped.
			if (data instanceof PlayCallTransfer)
			{
				List<Integer> fieldIndexes = ((PlayCallTransfer)data).getFieldIndexes();
				if (fieldIndexes != null)
				{
					assert(fieldIndexes.size() == data.getTable().getColumnCount());
					for (int c = 0; c < fieldIndexes.size(); c++)
					{
						int field = fieldIndexes.get(c);
						int index = fieldIndexForFieldId(field);
						if (index != -1)
						{
							fieldMap.set(c+pasteCol, field);
							fields.select(index);
						}
					}
				}
			}
		}

		protected TableTransfer createTableTransfer(ArrayList2D<String> tableData, ArrayList<Integer> colWidths, int orient)
		{
			List<Integer> fieldIndex = null;
			// Column transfers carry the field mapping of the selected columns
			if (orient == 2)
			{
				// Ids are collected in column order from the selected columns only, matching the
				// columns the transfer copies.
				fieldIndex = new ArrayList<Integer>();
				assert(PlayCallElement.this.table == this);
				assert(fieldMap.size() == getColumnCount());
				for (int c = 0; c < fieldMap.size(); c++)
					if (colSelectors.get(c).isSelected())
						fieldIndex.add(fieldMap.get(c));
			}
			return new PlayCallTransfer(tableData, colWidths, orient, fieldIndex);
		}

		/**
		 * Table transfer that also carries the copied columns' field ids, null for transfers other
		 * than columns.
		 */
		protected class PlayCallTransfer extends TableTransfer
		{
			private List<Integer> fieldIndex;
			public PlayCallTransfer(ArrayList2D<String> table, ArrayList<Integer> colWidths, int orient, List<Integer> fieldIndex)
			{
				super(table, colWidths, orient);
				this.fieldIndex = fieldIndex;
			}
			public List<Integer> getFieldIndexes()
			{
				return fieldIndex;
			}
		}
	}
}
