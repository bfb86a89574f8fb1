/*
 * Builds a table with one row per recent competition, generated from a single template row.
 * preprocessDefaults takes row 1 of the stored table as the template and asks
 * Query.listCompetitions for the last N competitions. It appends one filled-in copy of the
 * template per competition, then drops the template. postprocessDefaults then prunes rows that
 * carry nothing. A spinner sets N, and updateTable runs preprocess, data refresh and postprocess
 * on the current data before reloading the editor. When parentElement is set, queries are limited
 * to the player named by the data's parent tree.
 */
package com.wellarel.fastscout.elements;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.ui.LinkButton;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.util.ArrayList2D;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.stats.Query;
import com.wellarel.fastscout.topics.TopicChildLeaf;
import com.wellarel.fastscout.topics.TopicNode;
import com.wellarel.fastscout.topics.TopicTree;
import com.wellarel.fastscout.ui.editor.RestoreDefaultsAction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CompetitionTableElement extends TableElement {

	/**
	 * Data tree key for the competition count; every read here falls back to 10.
	 */
	public static final String GAMES = "games";

	protected JSpinner nGamesChoice;
	private LinkButton reloadNow;
	/**
	 * isDefaults is true while editing topic defaults, which disables the reload prompt; isLoading
	 * stops initEditor's spinner update from marking the element dirty.
	 */
	private boolean isDefaults, isLoading;
	/**
	 * The tree last given to initEditor, and the one updateTable rebuilds; it stays null until
	 * then, which the focus listener checks for.
	 */
	private DataTree currentData;
	/**
	 * Set only by the package constructor; when non-null, refreshes and query caching go through
	 * the PersonnelElement instead of this element.
	 */
	PersonnelElement parentElement;

	/**
	 * Added to the spinner, its editor and the editor's text field, so losing focus from any of
	 * them reaches this check.
	 */
	private FocusListener updateListener = new FocusAdapter() {
		@Override
		public void focusLost(FocusEvent e) {
			try {
				nGamesChoice.commitEdit();
			} catch (ParseException ex) {
				// Text that can't be parsed reverts the spinner to the stored count, or to 10 if
				// no data is loaded yet.
				nGamesChoice.setValue(currentData == null ? 10 : currentData.getInteger(GAMES, 10));
			}
			// Acts only on document data whose spinner value differs from the stored count. If
			// focus went to the reload link, that link's own action rebuilds the table, so no
			// prompt is shown.
			if (!isDefaults && currentData != null &&
					!nGamesChoice.getValue().equals(currentData.getInteger(GAMES))){
				// we have altered the data, and (for now) it's only the number of games
				if (e.getOppositeComponent() != reloadNow) {
					// Before prompting, the topic tree is re-pointed at the topic that owns
					// currentData, since focus may have been lost by selecting another node. For a
					// per-player table, that is the child leaf named after currentData's parent,
					// under the node named after its grandparent.
					TopicTree tree = ApplicationFrame.getTopicTree();
					if (parentElement != null && tree.getSelectedNode() instanceof TopicChildLeaf){
						if (((TopicChildLeaf) tree.getSelectedNode()).getParent().getElement() != parentElement ||
								!tree.getSelectedNode().getLabel().equals(currentData.getParent().getName())){
							TopicNode parent = tree.getTopicNode(
									currentData.getParent().getParent().getName());
							tree.setSelectedNode(parent.getNode(
									currentData.getParent().getName()));
						}
					} else if (!(tree.getSelectedNode() instanceof TopicNode) || 
							((TopicNode) tree.getSelectedNode()).getElement()
								!= CompetitionTableElement.this)
						tree.setSelectedNode(
								tree.getTopicNode(currentData.getName()));
					// Choosing Yes rebuilds the table. Any other answer, including
					// closing the dialog, puts the stored count back.
					if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(
							ApplicationFrame.getInstance(),
							"<html>Would you like to reload the list of games now?"
								+ "<br><br>This will replace all data in the table.",
							Commons.getAppName(),
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE))
						updateTable();
					else
						nGamesChoice.setValue(currentData.getInteger(GAMES, 10));
				}
			}
		}
	};
	
	public CompetitionTableElement(DataTree topic) {
		super(topic);
		// Counts from 0 to 100 in steps of 1, starting at 10.
		nGamesChoice = new JSpinner(new SpinnerNumberModel(10, 0, 100, 1));
		reloadNow = new LinkButton(new AbstractAction("Reload Games") {
			public void actionPerformed(ActionEvent e) {
				try {
					nGamesChoice.commitEdit();
				} catch (ParseException ex) {
					nGamesChoice.setValue(currentData.getInteger("games", 10));
				}
				updateTable();
			}
		});
		isDefaults = false;
		isLoading = false;
		currentData = null;
		parentElement = null;
		JInsetPanel optionLine = new FlowPanel(
				0, 5, 0,
				new Object[] {
						"Show last ", nGamesChoice, " games",
						10, reloadNow
				});
		optionLine.setInsets(5, 0, 0, 0);
		editorPanel.add(optionLine, BorderLayout.NORTH);
		nGamesChoice.addFocusListener(updateListener);
		nGamesChoice.getEditor().addFocusListener(updateListener);
		((JSpinner.NumberEditor) nGamesChoice.getEditor()).getTextField().addFocusListener(updateListener);
		// Only user edits mark the element dirty, so storeEditor will then save the new count.
		nGamesChoice.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				if (!isLoading)
					setDirty(true);
			}
		});
	}
	
	/**
	 * Resets the table to the template from the topic defaults, so every existing row is replaced.
	 * postprocessDefaults sits in a finally block so pruning and cache clearing happen even if a
	 * refresh throws. initEditor clears the dirty flag, which is why it is set again at the end.
	 */
	private void updateTable(){
		//reload the table data
		currentData.put("table", getDefaults().getStringArray("table", new String[0]));
		currentData.put("games", (Integer) nGamesChoice.getValue());
		try {
			preprocessDefaults(currentData);
			// The player name handed to the parent is the name of currentData's parent tree.
			if (parentElement != null)
				parentElement.updatePlayerDataItems(currentData, currentData.getParent().getName());
			else
				updateDataItems(currentData, getDocument(currentData));
		} finally {
			postprocessDefaults(currentData);
		}
		initEditor(getDocument(), currentData);
		table.revalidate();
		setDirty(true);
	}

	// should only be called with named children of PersonnelElement
	CompetitionTableElement(DataTree topic, PersonnelElement parent){
		this(topic);
		parentElement = parent;
	}
	
	@Override
	public JPanel getDefaultsPanel() {
		// In the defaults panel only the header and template rows are editable, matching the two
		// rows initDefaults keeps.
		table.setFixedRowCount(2);
		return editorPanel;
	}

	@Override
	public void preprocessDefaults(DataTree defaults) {
		String[] tdata = defaults.getStringArray("table");
		ArrayList2D<String> datatable = null;
		// A table with fewer than three stored strings counts as absent and is replaced by a blank
		// grid.
		if (tdata == null || tdata.length < 3)
			datatable = new ArrayList2D<String>(2, 6, "");
		else 
			datatable = new ArrayList2D<String>(tdata);
		int nGames = defaults.getInteger("games", 10);
		Document doc = getDocument(defaults);
		String playerName = parentElement == null ? null : defaults.getParent().getName();
		
		// A standalone table caches the stats used by its html here; postprocessDefaults clears
		// that cache.
		if (parentElement == null)
			cacheDataItems(defaults, doc);
		
		// Each competition id appends a row at the end, so row 1 stays the template for every
		// pass.
		for (String id : Query.listCompetitions(doc.getStatsClient(), nGames, playerName)){
			int r = datatable.getRowCount();
			datatable.insertRowAt(r);
			for(int c = 0; c < datatable.getColumnCount(); c++){
				String html = datatable.get(1, c);
				if (html == null)
					html = "";
				else if (html.indexOf("${competition}") != -1)
					html = html.replace("${competition}", id);
				// now add the competition specifier to each sql attribute
				int start = -1;
				// For each span tag, ` sql="` is found and the closing quote is searched from just
				// past the opening one. The id is inserted before that quote. For example, with id
				// 42, `<span sql="ab">` becomes `<span sql="ab$competition=42">`. The next search
				// begins after this tag's start, so the inserted text is not revisited.
				while ((start = html.indexOf("<span ", start + 1)) != -1){
					String tag = html.substring(start, html.indexOf(">", start) + 1);
					int a = tag.indexOf(" sql=\"");
					int b = tag.indexOf("\"", a + 8);
					if (a > 0 && b > 0 && a != b){
						int i = start + b;
						html =
							html.substring(0, i) +
							"$competition=" + id +
							html.substring(i);
					}
				}
				datatable.set(r, c, html);
			}
		}
		// Removes the template once all copies exist; row 0 stays as the header.
		datatable.deleteRowAt(1);
		defaults.put("table", datatable.toStringArray());
		// The row and column counts are stored alongside the table; isEmpty reads rowCount.
		defaults.put("rowCount", datatable.getRowCount());
		defaults.put("colCount", datatable.getColumnCount());
	}

	@Override
	public void postprocessDefaults(DataTree defaults) {
		try {
			String[] tdata = defaults.getStringArray("table");
			ArrayList2D<String> datatable = null;
			if (tdata == null || tdata.length < 3)
				datatable = new ArrayList2D<String>(2, 6, "");
			else 
				datatable = new ArrayList2D<String>(tdata);
			// Goes bottom-up so deleting a row doesn't shift rows still to be checked, and stops
			// before the header row 0. A row is deleted when every cell is either blank as plain
			// text or contains "--".
			for(int r = datatable.getRowCount() - 1; r > 0; r--){
				boolean na = true;
				for(int c = 0; c < datatable.getColumnCount(); c++)
					if (!HtmlEditor.makePlainText(datatable.get(r, c)).equals("") &&
							datatable.get(r, c).indexOf("--") == -1){
						na = false;
						break;
					}
				if (na)
					datatable.deleteRowAt(r);
			}
			defaults.put("table", datatable.toStringArray());
			defaults.put("rowCount", datatable.getRowCount());
			defaults.put("colCount", datatable.getColumnCount());
		} finally {
			// Clearing mirrors preprocessDefaults, which caches only when parentElement is null.
			if (parentElement == null)
				Query.clearQueryCache();
		}
	}

	@Override
	public void updateStats(DataTree data, Document document,
			ProgressWindow.Status progress) {
		// Per-player tables, and runs where "Yes to All" was already chosen, rebuild without
		// asking.
		boolean proceed = parentElement != null || 
		  progress.get("CompetitionTableElement.updateStats") != null;
		if (!proceed) {
			int ans = JOptionPane.showOptionDialog(
			/*parent*/ApplicationFrame.getInstance(),
			/* message*/"<html>" + this.getTopic().getString("configuration.name") +
					" is a Recent Games Table.  Update Stats " +
					"<br>will completely rebuild the table content." +
					"<br><br>" +
					"Do you want to Update this topic?",
			/*title*/"Update Stats",
			/*type*/JOptionPane.YES_NO_CANCEL_OPTION,
			/*messageType*/JOptionPane.WARNING_MESSAGE,
			/*icon*/null,
			/*options*/new String[] {
				"Yes",
				"Yes to All",
				"No",
				"Cancel"
			}, /*initialValue*/1);
			
			// "Yes to All" stores a flag on the progress status, so later tables in the same run
			// skip the dialog. "Cancel" (3) cancels the entire run. "No" (2) and closing the
			// dialog (-1) skip only this topic.
			switch (ans){
			case 0: proceed = true; break;
			case 1: progress.put("CompetitionTableElement.updateStats", true); proceed = true; break;
			case 3: progress.setCancel(true); return;
			}
		}
		if (proceed)
			restoreDefaults(data, document, progress);
	}

	@Override
	public Action getAction(int id) {
		switch (id){
		case UPDATE_STATS_ACTION_ID:
		// Both Update Stats and Restore Defaults map to the single Rebuild Table action.
		case DEFAULTS_ACTION_ID: return actions[0];
		default: return null;
		}
	}
	
	/**
	 * Static, so all instances share one action array.
	 */
	private static Action[] actions = {
		new AbstractAction("Rebuild Table"){
			public void actionPerformed(ActionEvent e) {
				new RestoreDefaultsAction("rebuild the table").actionPerformed(e);
			}
		},
	};
	
	@Override
	public Action[] getActions() {
		return actions;
	}
	
	@Override
	public boolean isEmpty(DataTree data, DataTree defaults) {
		if (super.isEmpty(data, defaults))
			return true;
		// Data is empty when it holds no rows beyond the header. With includeColHeader true, a
		// rowCount of 1 is empty and 2 is not.
		return data.getInteger("rowCount", 0) <=
			(data.getBoolean("includeColHeader", true) ? 1 : 0);
	}
	
	@Override
	public void initDefaults(DataTree data) {
		super.initDefaults(data);
		// In defaults mode the reload link is hidden and the table is cut to header plus template
		// row.
		isDefaults = true;
		reloadNow.setVisible(false);
		while (table.getRowCount() > 2)
			table.deleteRowAt(table.getRowCount() - 1);
	}
	
	@Override
	public void initEditor(Document document, DataTree data) {
		super.initEditor(document, data);
		try {
			// isLoading brackets the setValue call so the change listener ignores it.
			isLoading = true;
			nGamesChoice.setValue(data.getInteger("games", 10));
			reloadNow.setVisible(true);
			isDefaults = false;
			currentData = data;
		} finally {
			isLoading = false;
		}
		setDirty(false);
	}
	
	@Override
	public void storeEditor(DataTree data) {
		// An editor that was never changed writes nothing back, leaving the data as loaded.
		if (isDirty()) {
			super.storeEditor(data);
			data.put("games", (Integer) nGamesChoice.getValue());
		}
	}

}
