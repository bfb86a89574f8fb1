/*
 * A Swing panel that lists the open project's topics in a table that can be sorted, filtered,
 * reordered and edited in place, with a separate header strip above it. Each Column renders,
 * compares, filters and edits one aspect of a topic. rebuildTopicList passes every topic that is
 * not hidden through the shown columns' include tests and the global search, then sorts the
 * result. layoutColumns turns widths into x positions and places each filter component in the
 * header. updateStructure must run when a project is loaded: it builds the columns, restores their
 * order, widths, filters and sort from preferences keyed by the project's file UUID, then
 * refreshes the view.
 */
package com.wellarel.fastscout.topics;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.Colors;
import com.wellarel.commons.ui.MouseMultiAdapter;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.fastdraw.util.FlatComboBox;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.Preferences;
import com.wellarel.fastscout.flexfields.FlexEditor;
import com.wellarel.fastscout.images.Images;
import com.wellarel.fastscout.ui.FSTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

public class TopicLibrary extends JPanel  implements ItemSelectable {
	
	public static final Font PLAIN_FONT 	= new Font("Dialog", Font.PLAIN, 11);
	public static final Font BOLD_FONT 		= new Font("Dialog", Font.BOLD, 11);

	/**
	 * Every row's y is row * ROW_HEIGHT, and mouse handlers find the row as y / ROW_HEIGHT; for
	 * example y = 40 gives row 2, which spans pixels 36 to 53.
	 */
	public static final int ROW_HEIGHT = 18;
	
	public static Image checkedImage = Images.getImage("checked.png");
	public static Image uncheckedImage = Images.getImage("unchecked.png");
	public static Image sortDescImage = Images.getImage("sort_desc.png");
	public static Image sortAscImage = Images.getImage("sort_asc.png");

	
//------------------------------------------------------------
//  Column Filters
//

	// Design: filters are JComponents that hang out on the top of the column

	class TextFilter extends JTextField {
		
		/**
		 * Holds the lowercased filter text, or null when the field is blank; the include methods
		 * of the name and description columns test topics against it, and null lets every topic
		 * through.
		 */
		String value = null;
		
		TextFilter() {
			setBorder(null);
			setOpaque(true);
			setBackground(Color.white);
			
			// When os.name starts with "Mac", the filter is applied only when the field fires its
			// action (Enter); elsewhere every insert, remove or change in the document reapplies
			// it.
			if (!System.getProperty("os.name").startsWith("Mac"))
				getDocument().addDocumentListener(new DocumentListener() {
	
					public void changedUpdate(DocumentEvent e) {
						applyFilter();
					}
					
					public void removeUpdate(DocumentEvent e) {
						changedUpdate(e);
					}
	
					public void insertUpdate(DocumentEvent e) {
						changedUpdate(e);
					}
					
				});
			else
				addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						applyFilter();
					}
					
				});
				
		}
		
		/**
		 * Normalises the text the same way setFilterValue does, then rebuilds the list and layout.
		 * The layout pass removes and re-adds every filter component in the header, so focus is
		 * requested back into this field.
		 */
		private void applyFilter() {
			value = getText().toLowerCase();
			if (value.trim().length() == 0)
				value = null;
			updateView();
			requestFocus();
		}
		
	}
	
//------------------------------------------------------------
//  Column Editors
//
	
	interface  ColumnEditor {
		/**
		 * Editors carry one cell value. tableMouseAdapter loads them through setValue with the
		 * column's getValue, and user edits flow back through editingColumn.valueEdited, not
		 * through getValue.
		 */
		public Object getValue();
		public void setValue(Object value);
	}
	
	class TextEditor extends FSTextField implements ColumnEditor {

		TextEditor() {
			setFont(PLAIN_FONT);
			setBorder(null);
			setOpaque(true);
			setBackground(Color.white);
			// Fires only for changes made by the user, so setValue, which uses
			// setTextWithoutFiringEvent, does not echo the loaded value back into the topic. Any
			// exception from valueEdited is swallowed, and item listeners are told after every
			// edit.
			addTextChangedByUserListener(new TextListener() {
				public void textValueChanged(TextEvent e) {
					try {
						editingColumn.valueEdited(editingDocument, getText());
					} catch (Exception ex) {
					}
					fireItemSelected();
				}
			});
		}

		public Object getValue() {
			return getText();
		}

		public void setValue(Object o) {
			setTextWithoutFiringEvent((String) o);
		}
		
	}
	
	class ChoiceEditor extends FlatComboBox implements ColumnEditor {
		
		ChoiceEditor() {
			setFont(PLAIN_FONT);
			setOpaque(true);
			// Any item state change triggers a write, including the one caused by setValue when
			// the editor opens, so the current value can be written back once;
			// CategoryColumn.setValue skips the write when the value is unchanged.
			addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					try {
						editingColumn.valueEdited(editingDocument, getSelectedItem());
					} catch (Exception ex) {
					}
					fireItemSelected();
				}
			});
		}

		public Object getValue() {
			return getSelectedItem();
		}

		public void setValue(Object o) {
			setSelectedItem(o);
		}
		
	}
	
	/**
	 * Not a Component, so tableMouseAdapter never shows it. Its only role is to give checkedColumn
	 * a non-null editor, so that a click reaches checkedColumn.getValue, which toggles the topic.
	 */
	class CheckboxEditor implements ColumnEditor {

		public Object getValue() {
			return null;
		}

		public void setValue(Object o) {
			return;
		}
		
	}
	/**
	 * Both editors are shared by every column, so only one cell can be open at a time. They are
	 * declared before tableView, so they already exist when TableView's constructor adds them as
	 * hidden children.
	 */
	TextEditor textEditor = new TextEditor();
	ChoiceEditor choiceEditor = new ChoiceEditor();
	
//------------------------------------------------------------
//  Columns
//

	Column editingColumn = null;  // Used by column editors
	/**
	 * Set while a header drag is moving a column; layoutColumns then leaves its x where the mouse
	 * put it and makes room for it.
	 */
	Column movingColumn = null;   // Column being moved
	/**
	 * Chosen by mouseMoved when the pointer hovers near a column's right edge, and used by
	 * mouseDragged to change that column's width.
	 */
	Column resizingColumn = null;  // Column being resized
	Column sortColumn = null;      // nothing selected
	/**
	 * Ascending when true; the comparator multiplies each comparison by -1 when false.
	 */
	boolean sortForward = true;

	/**
	 * Paired with editingColumn to identify the open cell. Both are null whenever no editor is
	 * visible.
	 */
	Topic editingDocument = null;  // Document hosting the column current being edited
	
	/**
	 * x is the left edge assigned by layoutColumns, or by a drag. label names the column in
	 * preferences and in getColumn, while caplabel is what the header draws. filter is the header
	 * component, or null. editor is null for columns that cannot be edited.
	 */
	abstract class Column {

		int x = 0;
		int width = 80;
		String label;
		String caplabel;
		JComponent filter;
		ColumnEditor editor;

		Column(String label) {
			this.label = label;
			caplabel = FlexEditor.upCase(label);
		}

		abstract boolean include(Topic d);
		abstract String toString(Topic d);

		/**
		 * The value handed to the editor when a cell opens; by default it is the same string that
		 * is painted.
		 */
		Object getValue(Topic d) {
			return toString(d);
		}

		void prepareEditor() {};  // Do something to the editor before it opens
		
		abstract void setValue(Topic d, Object newValue);

		/**
		 * After a write, clearing sortColumn means the next rebuildTopicList keeps the manager's
		 * order rather than re-sorting by the edited value.
		 */
		void valueEdited(Topic d, Object newValue) {
			setValue(d, newValue);
			if (sortColumn == this) {
				sortColumn = null;
				// Calls JComponent's repaint directly, bypassing TopicLibrary.repaint, which would
				// hide the editor the user is still typing in.
				TopicLibrary.super.repaint();
			}
		}

		/**
		 * Returns the text of a text filter, the selected item of a combo filter, or null when
		 * there is no filter. Combo filters return "< All >" when unfiltered, so that value is
		 * also saved and is not null for updateView(Topic).
		 */
		Object getFilterValue() {
			if (filter instanceof JTextField)
				return ((JTextField)filter).getText();
			try {
				if (filter instanceof JComboBox)
					return ((JComboBox)filter).getSelectedItem();
			} catch (Exception ex) {}
			return null;
		}

		/**
		 * Besides setting the text, this updates TextFilter.value directly, using the same
		 * lowercase and blank-to-null rule as applyFilter, so the filter takes effect even where
		 * no document listener applies it. Setting a combo's item fires its listener, which
		 * rebuilds the list.
		 */
		void setFilterValue(String value) {
			if (filter instanceof JTextField) {
				((JTextField)filter).setText(value);
				if (filter instanceof TextFilter)
					((TextFilter)filter).value = (value == null || value.trim().length() == 0) ? null : value.toLowerCase();
			} else if (filter instanceof JComboBox)
				((JComboBox)filter).setSelectedItem(value);
		}

		void paint(Graphics2D g, int y, Topic d) {
			g.drawString(toString(d), x + 3, y + ROW_HEIGHT - 4);
		}

		/**
		 * Compares the painted strings without regard to case, so the Type column sorts by its
		 * display label and the checkbox column sorts "no" before "yes" when ascending.
		 */
		Comparator<Topic> getComparator(final boolean sortForward) {
			return new Comparator<Topic>() {
				public int compare(Topic d1, Topic d2) {
					return (sortForward ? 1 : -1) * Column.this.toString(d1).compareToIgnoreCase(Column.this.toString(d2));
				}
			};
		}	
			
	}

//------------------------------------------------------------
//  Columns of extra things
//

	Column checkedColumn = new Column("CHK") {
		{
			// The empty caplabel leaves the header cell blank, but the label "CHK" is still used
			// to save and restore this column. The loop below runs once, when the panel is
			// constructed, and marks every topic under a category node of the topic tree as
			// visible.
			caplabel = "";
			width = 25;
			editor = new CheckboxEditor();
			for (Node cat : ApplicationFrame.getTopicTree().getDocumentNode()) {
				if (cat instanceof CategoryNode) {
					((CategoryNode)cat).getLabel();
					for (Node topic : cat) {
						if (topic instanceof TopicNode)
							((TopicNode) topic).getElement().getTopic().put("visible", "yes");
					}
				}
			}
		}
		// Never filters, since this column has no filter component.
		boolean include(Topic d) {
			return true;
		}
		String toString(Topic d) {
			return d.isVisible() ? "yes" : "no";
		}
		void paint(Graphics2D g, int y, Topic d) {
			g.drawImage(d.isVisible() ? checkedImage : uncheckedImage, x + 4, y + 4, null);
		}
		// Clicking the cell goes through the editor path, which calls getValue; here that toggles
		// the topic's visibility and repaints the table. The returned null is then ignored by
		// CheckboxEditor.setValue.
		Object getValue(Topic d) {
			d.setVisible(!d.isVisible());
			tableView.repaint();
			return null;
		}
		void setValue(Topic d, Object newValue) {
			return;
			// We actually stop all updates, instead doing them in the getValue method
		}
	};
		
//------------------------------------------------------------
//  Columns related to topic contents
//
	
	class NameColumn extends Column {

		NameColumn() {
			super("Topic Name");
			filter = new TextFilter();
			editor = textEditor;
			width = 120;
		}
		/**
		 * A case-insensitive substring test; for example, the filter "run" matches "Short Run
		 * Plays". A topic with no name is excluded only while a filter is active.
		 */
		boolean include(Topic d) {
			if (((TextFilter) filter).value == null)
				return true;
			String s = d.getConfigurationName();
			if (s == null)
				return false;
			return s.toLowerCase().indexOf(((TextFilter) filter).value) != -1;
		}
		String toString(Topic d) {
			String s = d.getConfigurationName();
			return s == null ? "" : s;
		}
		void setValue(Topic d, Object newValue) {
			d.setConfigurationName((String)newValue);
		}
	}

	class DescriptionColumn extends Column {

		DescriptionColumn() {
			super("Description");
			filter = new TextFilter();
			editor = textEditor;
			width = 600;
		}
		/**
		 * Works like the name filter, but on the description.
		 */
		boolean include(Topic d) {
			if (((TextFilter) filter).value == null)
				return true;
			String s = d.getConfigurationDescription();
			if (s == null)
				return false;
			return s.toLowerCase().indexOf(((TextFilter) filter).value) != -1;
		}
		String toString(Topic d) {
			String s = d.getConfigurationDescription();
			return s == null ? "" : s;
		}
		void setValue(Topic d, Object newValue) {
			d.setConfigurationDescription((String)newValue);
		}
	}

	/**
	 * Parallel to TOPIC_TYPE_TYPES: the element class stem at index i is shown as the label at the
	 * same index, and index 0 is the "show everything" filter choice. Both arrays must keep the
	 * same length and order.
	 */
	private static final String TOPIC_TYPE_CHOICES[] = {
		"< All >", "Text", "List", "Table", 					// Text elements
		"Player Table", "Recent Games", "Box Score", "FastDraw Play Calls", // Statsbook elements
		"Personnel", "FastDraw Plays", "FastDraw Playbook"
	};
	private static final String TOPIC_TYPE_TYPES[] = {
		"< All >", "Text", "List", "Table", 			// Text elements
		"PlayerTable", "CompetitionTable", "BoxScore", "PlayCall", "Personnel",	// Statsbook elements
		"Plays", "Playbook"				// fastdraw elements
	};

	class TypeColumn extends Column {

		TypeColumn() {
			super("Type");
			editor = null;
			filter = new FlatComboBox(TOPIC_TYPE_CHOICES);
			((JComboBox)filter).setMaximumRowCount(30);
			((JComboBox)filter).setFont(BOLD_FONT);
			((JComboBox)filter).addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					rebuildTopicList();
				}
			});
		}
		/**
		 * Index 0 is "< All >". Any other choice must equal the topic's display label exactly.
		 */
		boolean include(Topic d) {
			if (((JComboBox) filter).getSelectedIndex() == 0)
				return true;
			String value = (String) ((JComboBox) filter).getSelectedItem();
			try {
				return value.equals(toString(d));
			} catch (Exception e) {
			}
			return false;
		}
		String toString(Topic d) {
			try {
				String s = d.getElementClass();
				// Takes the class name between the last '.' and the last "Element"; for example
				// "a.b.PlayerTableElement" gives "PlayerTable", which maps to "Player Table". A
				// class name without "Element" makes substring throw, and the column shows "".
				String type = s.substring(s.lastIndexOf('.') + 1, s.lastIndexOf("Element"));
				for (int i=0; i<TOPIC_TYPE_TYPES.length; i++)
					if (TOPIC_TYPE_TYPES[i].equals(type))
						return TOPIC_TYPE_CHOICES[i];
				return "";
			} catch (Exception e) {
				return "";
			}
		}
		void setValue(Topic d, Object newValue) {
			return;  // Read only column
		}
	}

	class CategoryColumn extends Column {

		/**
		 * Category names, without "< All >": the labels of the tree's category nodes first, then
		 * any other names the topics carry, sorted together. The editor offers this list, and the
		 * filter offers it with "< All >" in front.
		 */
		Vector<String> categories = new Vector<String>();

		CategoryColumn() {
			super("Category");
			// Writes each category node's label into the topics under it, before category names
			// are collected from the topics manager. This runs every time rebuildColumns creates
			// this column.
			for (Node cat : ApplicationFrame.getTopicTree().getDocumentNode()) {
				if (cat instanceof CategoryNode) {
					String cname = ((CategoryNode)cat).getLabel();
					categories.add(cname);
					for (Node topic : cat) {
						if (topic instanceof TopicNode)
							((TopicNode) topic).getElement().getTopic().put("category", cname);
					}
				}
			}
			for (Topic topic : MainApp.getInstance().getTopicsManager()) {
				String cname = topic.getCategory();
				if (cname != null && !categories.contains(cname))
					categories.add(cname);
			}
			Collections.sort(categories);
			Vector<String> categoriesPlusAll = new Vector<String>();
			categoriesPlusAll.add("< All >");
			categoriesPlusAll.addAll(categories);
			editor = choiceEditor;
			filter = new FlatComboBox(categoriesPlusAll);
			((JComboBox)filter).setMaximumRowCount(30);
			((JComboBox)filter).setFont(BOLD_FONT);
            // The selection is set before the item listener is attached, so it does not trigger a
            // list rebuild while the column is still being built.
            try {
                ((JComboBox) filter).setSelectedIndex(0);
            } catch (Exception ex) {

            }
			((JComboBox)filter).addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					rebuildTopicList();
				}
			});
		}
		/**
		 * An exact, case-sensitive match. A topic with no category throws inside the try and is
		 * excluded whenever a specific category is chosen.
		 */
		boolean include(Topic d) {
			if (((JComboBox) filter).getSelectedIndex() == 0)
				return true;
			String value = (String) ((JComboBox) filter).getSelectedItem();
			String s = d.getCategory();
			try {
				return s.equals(value);
			} catch (Exception e) {
			}
			return false;
		}
		String toString(Topic d) {
			String s = d.getCategory();
			return s == null ? "" : s;
		}
		/**
		 * Loads the category list into the shared combo before the current value is selected in
		 * it.
		 */
		void prepareEditor() {
			choiceEditor.setModel(new DefaultComboBoxModel<String>(categories));
		}
		void setValue(Topic d, Object newValue) {
			// Skips the write when the value is unchanged, which happens when opening the editor
			// echoes the topic's current category back.
			if (!newValue.equals(d.getCategory()))
				d.setCategory((String)newValue);
		}
	}


	/**
	 * Builds the chunk of columns to display topics
	 *
	 */
	private ArrayList<Column> columns = new ArrayList<Column>();

	/**
	 * columns always holds the full set in this fixed order, whatever is shown; indexes 1 and 2
	 * are Category and Topic Name. Collections.sort is stable, so sorting by name and then by
	 * category groups topics by category with names ascending inside each group.
	 */
	private void rebuildColumns() {
		columns.clear();
		if (!MainApp.getInstance().isProjectOpen())
			return;
		columns.add(checkedColumn);
		columns.add(new CategoryColumn());
		columns.add(new NameColumn());
		columns.add(new TypeColumn());
		columns.add(new DescriptionColumn());
        Collections.sort(topics, columns.get(2).getComparator(sortForward));  // Sort Name
        Collections.sort(topics, columns.get(1).getComparator(sortForward));  // Sort Category
	}


//------------------------------------------------------------
//  Columns get loaded from previous sessions
//


	/** Stores widths in order with period separation */
	public void saveSortedColumns() {
		
		// Writes lines of the form "Topic Name.120" for each shown column in display order, lines
		// of the form "Category=Offense" for each non-empty filter, then the global search, the
		// sort column's label and the sort direction. Every key is suffixed with the project file
		// UUID.
		if (!MainApp.getInstance().isProjectOpen())
			return;
		
		StringBuffer sb = new StringBuffer();
		for (Column c : sortedColumns) {
			if (c.label.length() > 0)
				sb.append(c.label).append('.').append(c.width).append('\n');
		}
		Preferences.put("topiclibrary.sortedColumns." + MainApp.getProject().getFileUUID(), sb.toString());
		
		sb.setLength(0);
		for (Column c : columns) {
			if (c.getFilterValue() != null && !c.getFilterValue().equals(""))
				sb.append(c.label).append('=').append(c.getFilterValue().toString()).append('\n');
		}
		Preferences.put("topiclibrary.filter." + MainApp.getProject().getFileUUID(), sb.toString());
		Preferences.put("topiclibrary.globalFilter." + MainApp.getProject().getFileUUID(), globalFilter == null ? "" : globalFilter);
		Preferences.put("topiclibrary.sortColumn." + MainApp.getProject().getFileUUID(), sortColumn == null ? "" : sortColumn.label);
        Preferences.putBoolean("topiclibrary.sortForward." + MainApp.getProject().getFileUUID(), sortForward);
        Preferences.flush();
	}

	/**
	 * Searches the full column set, not only the shown ones, so saved labels can restore hidden or
	 * reordered columns. Returns null for an unknown label.
	 */
	private Column getColumn(String label) {
		for (Column c : columns)
			if (c.label.equals(label))
				return c;
		return null;
	}
	
	// IMPORTANT:  rebuild columns must be called before this method
	private void loadSortedColumns() {
		// Tokens alternate label and width, because both '.' and newline are delimiters; "Topic
		// Name.120\nType.80\n" restores Topic Name at 120 and then Type at 80. A missing
		// preference or an unknown label throws, and loading stops there, keeping whatever was
		// already read.
		sortedColumns.clear();
		try {
			StringTokenizer st = new StringTokenizer(Preferences.get("topiclibrary.sortedColumns." + MainApp.getProject().getFileUUID(), null), ".\n", false);
			while (st.hasMoreTokens()) {
				Column c = getColumn(st.nextToken());
				c.width = Integer.parseInt(st.nextToken());
				sortedColumns.add(c);
			}

			// Tokens alternate label and filter value in the same way, using '=' and newline; each
			// value goes through setFilterValue.
			st = new StringTokenizer(Preferences.get("topiclibrary.filter." + MainApp.getProject().getFileUUID(), null), "=\n", false);
			while (st.hasMoreTokens()) {
				Column c = getColumn(st.nextToken());
				String value = st.nextToken();
				if (!"".equals(value))
					c.setFilterValue(value);
			}
			
			globalFilter = Preferences.get("topiclibrary.globalFilter." + MainApp.getProject().getFileUUID(), globalFilter);
			if ("".equals(globalFilter))
				globalFilter = null;

			// An empty saved label means no sort was chosen, so the default is Topic Name
			// ascending.
			String sortBy = Preferences.get("topiclibrary.sortColumn." + MainApp.getProject().getFileUUID(), sortColumn == null ? null :  sortColumn.label);
			if (!sortBy.equals("")) {
				sortColumn = getColumn(sortBy);
				sortForward = Preferences.getBoolean("topiclibrary.sortForward." + MainApp.getProject().getFileUUID(), sortForward);
			} else {
				sortColumn = getColumn("Topic Name");
				sortForward = true;
			}
		} catch (Exception ex) {
			
		}
		// Shows every column in its default order when nothing could be restored.
		if (sortedColumns.size() == 0)
			sortedColumns.addAll(columns);
		
	}
	
//------------------------------------------------------------
//  Re-layout of columns
//
	
	private ArrayList<Column> sortedColumns = new ArrayList<Column>();
	
	// Synchronizes positions and filters
	private void layoutColumns() {

		// Without a drag, x is a running sum of widths; widths 25, 80 and 120 give x = 0, 25 and
		// 105. During a drag, columns ending left of the dragged column's x pack from 0, and the
		// rest shift right by its width. For example, dragging an 80-wide column to x = 60 among
		// widths 25 and 120 gives x = 0 and 105.
		int x = 0;
		if (movingColumn != null) {
			for (Column c : sortedColumns) {
				if (c == movingColumn)
					continue;
				if (x + c.width < movingColumn.x) {
					c.x = x;
					x += c.width;
				} else {
					c.x = x + movingColumn.width;
					x += c.width;
				}
			}
		} else {
			for (Column c : sortedColumns) {
				c.x = x;
				x += c.width;
			}
		}
		
		// Filters sit in the header's lower band, from y = 21 to 40, inset by one pixel on each
		// side. The dragged column's filter is added again at index 0 so it is drawn above the
		// others.
		headerView.removeAll();
		for (Column c : sortedColumns)
			if (c.filter != null) {
				headerView.add(c.filter);
				c.filter.setBounds(c.x + 1, 21, c.width - 2, 19);
			}
		if (movingColumn != null && movingColumn.filter != null)
			headerView.add(movingColumn.filter, 0);
		
		headerView.invalidate();
		tableView.invalidate();
		scrollPane.validate();	
		
	}
	
//------------------------------------------------------------
//  Construction of list of visible topics
//	

	private void rebuildTopicList() {

		// The selection is kept by topic rather than by row. If the previous topic is filtered
		// out, setSelectedTopic falls back to the first row.
		Topic previousSelection = getSelectedTopic();
		
		topics.clear();
		if (MainApp.getInstance().isProjectOpen()) {
			// The global search is quoted, so it is matched literally and without regard to case.
			// The pattern is only used below when globalFilter is non-null.
			Pattern pattern = Pattern.compile("(?i).*" + Pattern.quote(String.valueOf(globalFilter)) + ".*");
			pattern.matcher("");
			topic: for (Topic topic : MainApp.getInstance().getTopicsManager()) {
			
				if (topic.hasHide())
					continue;
				
				// Only shown columns filter; the filters of columns hidden through the popup are
				// ignored.
				for (Column c : sortedColumns)
					if (!c.include(topic))
						continue topic;
				
				// A topic passes if the search text occurs in the painted value of any shown
				// column other than the checkbox column.
				if (globalFilter != null) {
					boolean found = false;
					for (Column c : sortedColumns)
						if (c != checkedColumn && pattern.matcher(c.toString(topic)).find())
							found = true;
					if (!found)
						continue topic;
				}
				
				topics.add(topic);
			}
			if (sortColumn!= null)
				Collections.sort(topics, sortColumn.getComparator(sortForward));
		}
		
		setSelectedTopic(previousSelection);

		tableView.revalidate();
		
	}

//------------------------------------------------------------
//  Components for displaying topic contents
//  
	
	// Components
	
	static final GradientPaint headerGradient = new GradientPaint(0, 0, Color.white, 0, 21, Color.lightGray);
	
	/**
	 * Draws labels, the sort arrow and grid lines in the top band, from 0 to 20 pixels. The filter
	 * components laid out by layoutColumns fill the band from 21 to 40.
	 */
	class HeaderView extends JComponent {
		HeaderView() {
			setFont(BOLD_FONT);
			setLayout(null);
		}
		/**
		 * Width ends at the last shown column's right edge; the catch covers the case where no
		 * columns are shown.
		 */
		public Dimension getPreferredSize() {
			try {
				Column last = sortedColumns.get(sortedColumns.size() - 1);
				return new Dimension(last.x + last.width, 41);
			} catch (Exception ex) {
				return new Dimension(100, 41);
			}
		}
		protected void paintComponent(Graphics graphics) {
			Rendering.push(graphics, Rendering.normalRenderingHints);
			
			// Paint Header
			Graphics2D g2d = (Graphics2D)graphics;
			Color foreground = g2d.getColor();
			g2d.setPaint(headerGradient);
			g2d.fillRect(0, 0, getWidth(), 21);
			g2d.setColor(foreground);
			
			// Field Names
			for (Column c : sortedColumns) {
				Shape clip = g2d.getClip();
				g2d.clipRect(c.x, 0, c.width, getHeight());
				g2d.drawString(c.caplabel, c.x + 3, 14);
				g2d.setClip(clip);
			}

			// Draw colored grid
			g2d.setColor(Color.gray);
			g2d.drawLine(0, 20, getWidth(), 20);
			g2d.setColor(Color.darkGray);
			g2d.drawLine(0, 40, getWidth(), 40);

			g2d.setColor(Color.lightGray);
			for (Column c : sortedColumns) {
				g2d.drawLine(c.x + c.width, 0, c.x + c.width, getHeight());
			}

			// The arrow is drawn 12 pixels in from the sort column's right edge.
			if (sortColumn != null)
				g2d.drawImage(sortForward ? sortAscImage : sortDescImage, sortColumn.x + sortColumn.width - 12, 3, null);
			
			Rendering.pop(graphics);
		}

	}	
	
	class TableView extends JComponent {
				
		TableView() {
		    setFont(PLAIN_FONT);
			setLayout(null);
			add(textEditor);
			add(choiceEditor);
			textEditor.setVisible(false);
			choiceEditor.setVisible(false);
		}
		public boolean isFocusable() { return true; }
		public Dimension getPreferredSize() {
			try {
				Column last = sortedColumns.get(sortedColumns.size() - 1);
				return new Dimension(last.x + last.width, topics.size() * TopicLibrary.ROW_HEIGHT);
			} catch (Exception ex) {
				return new Dimension(100, topics.size() * TopicLibrary.ROW_HEIGHT);
			}
		}
		
		/**
		 * Only rows inside the viewport are painted. With scrollY = 100 and a viewport 300 high,
		 * firstRow = 5 and lastRow = 5 + 300 / 18 + 2 = 23. Rows with an odd index are striped, so
		 * striping starts at the first odd row at or after firstRow.
		 */
		protected void paintComponent(Graphics graphics) {

			Rendering.push(graphics, Rendering.normalRenderingHints);
			Graphics2D g2d = (Graphics2D)graphics;
			Color foreground = g2d.getColor();

			// Background for editing doc
			g2d.setColor(Color.white);
			g2d.fillRect(0, 0, getWidth(), getHeight());
			
			// Highlight alternate rows
			g2d.setColor(Colors.highlight);
			int scrollY = scrollPane.getVerticalScrollBar().getValue();
			int firstRow = scrollY / TopicLibrary.ROW_HEIGHT;
			int paintRows = scrollPane.getHeight() / TopicLibrary.ROW_HEIGHT + 2;
			int lastRow = firstRow + paintRows;
			int highlightRow = firstRow;
			if (highlightRow % 2 == 0) ++highlightRow;
			for (int i=highlightRow; i<lastRow; i+=2) {
				g2d.fillRect(0, i * TopicLibrary.ROW_HEIGHT, getWidth(), TopicLibrary.ROW_HEIGHT);
			}
			
			// Paint selection
			if (selection != -1) {
				g2d.setColor(Colors.selection);
				g2d.fillRect(0, selection * TopicLibrary.ROW_HEIGHT, getWidth(), TopicLibrary.ROW_HEIGHT);
			}
			
			// Field values
			lastRow = Math.min(lastRow, topics.size());
			g2d.setColor(foreground);
			for (Column c : sortedColumns) {
				Shape clip = g2d.getClip();
				// Each column's values are clipped to its own cell, so long text is cut at the
				// column edge.
				g2d.clipRect(c.x, 0, c.width, getHeight());
				for (int i=firstRow; i<lastRow; i++) {
					c.paint(g2d, i * TopicLibrary.ROW_HEIGHT, topics.get(i));
				}
				g2d.setClip(clip);
			}

			// Draw colored grid
			g2d.setColor(Color.lightGray);
			for (Column c : sortedColumns)
				g2d.drawLine(c.x + c.width, 0, c.x + c.width, getHeight());

			Rendering.pop(graphics);
			
		}
		
		// Current implementation assumes only one function, the delete entry
		protected void processKeyEvent(KeyEvent e) {
			
			// Meta+D deletes the selected topic after confirmation.
			if ((e.getModifiersEx() & KeyEvent.META_DOWN_MASK) != 0 && e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_D) {
				// Deletes the selected topic's entry from the topics manager by UUID, then
				// rebuilds the list so the row disappears.
				if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(ApplicationFrame.getInstance(), "Are you sure you want to permanently delete topic " + getSelectedTopic().getConfigurationName() + "?", Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
					MainApp.getInstance().getTopicsManager().deleteTopic(getSelectedTopic().getUuid()); 
					rebuildTopicList();		
				}
			} else
			super.processKeyEvent(e);
		}
		
	}
	
	TableView tableView = new TableView();
	HeaderView headerView = new HeaderView();
	/**
	 * headerView becomes the scroll pane's column header, so it scrolls horizontally with the
	 * table but stays fixed vertically.
	 */
	JScrollPane scrollPane = new JScrollPane(tableView, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	JButton cornerButton = new JButton(Images.getImageIcon("tinymenu.png"));
    
	/**
	 * The trimmed global search text, or null when there is none.
	 */
	private String globalFilter = null;
	
    /**
     * The index into topics of the selected row, or -1 when the list is empty.
     */
    private int selection = -1;
    private ArrayList<Topic> topics = new ArrayList<Topic>();
	
	public TopicLibrary() {
		setLayout(new BorderLayout(0,0));
		scrollPane.setColumnHeaderView(headerView);
		scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, cornerButton);
		add(scrollPane, BorderLayout.CENTER);
		
		tableView.addMouseListener(tableMouseAdapter);
		tableView.addMouseMotionListener(tableMouseAdapter);
		tableView.addMouseWheelListener(tableMouseAdapter);
		headerView.addMouseListener(headerMouseAdapter);
		headerView.addMouseMotionListener(headerMouseAdapter);
		headerView.addMouseWheelListener(headerMouseAdapter);
		
		cornerButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				showColumnsPopup(cornerButton, 0, cornerButton.getHeight());
			}
		});
	}
	
	/**
	 * Uses half-open spans [x, x + width), so a pixel on a shared boundary belongs to the column
	 * on the right. Because it reads the current x values, it can return the column being dragged.
	 */
	Column getColumnAt(int x) {
		for (Column c : sortedColumns)
			if (x >= c.x && x < c.x + c.width)
				return c;
		return null;
	}
	
	static final Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
	static final Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

	MouseMultiAdapter headerMouseAdapter = new MouseMultiAdapter() {

		int dragX = 0;
		int initX = 0;
		int button = -1;
		
		// Only clicks in the label band change the sort: clicking the current sort column reverses
		// it, and clicking another column sorts by it ascending.
		public void mouseClicked(MouseEvent e) {
			Column c = getColumnAt(e.getX());
			if (c != null && e.getY() <= 19) {
				if (c == sortColumn)
					sortForward = !sortForward;
				else {
					sortColumn = c;
					sortForward = true;
				}
				rebuildTopicList();
			}
		}
		// Any press in the header closes an open cell editor and ends any leftover move.
		public void mousePressed(MouseEvent e) {
			button = e.getButton();
			textEditor.setVisible(false);
			choiceEditor.setVisible(false);
			editingDocument = null;
			editingColumn = null;
			movingColumn = null;
			headerView.requestFocus();
			if (e.isPopupTrigger())
				showColumnsPopup(headerView, e.getX(), e.getY());
        }
		public void mouseReleased(MouseEvent e) {
			button = -1;
			// Reinserts the dragged column before the first remaining column whose x lies to the
			// right of the dragged x, or at the end if there is none. Then it lays out the columns
			// again and saves the new order.
			if (movingColumn != null) {
				sortedColumns.remove(movingColumn);
				for (int i=0; i<sortedColumns.size(); i++) {
					Column c = sortedColumns.get(i);
					if (movingColumn.x < c.x) {
						sortedColumns.add(i,  movingColumn);
						movingColumn = null;
						break;
					}
				}
				if (movingColumn != null) {  // Moving to end
					sortedColumns.add(movingColumn);
					movingColumn = null;
				}
				movingColumn = null;
				layoutColumns();
				saveSortedColumns();
				repaint();
			}
			textEditor.setVisible(false);
			choiceEditor.setVisible(false);
			editingDocument = null;
			editingColumn = null;
			movingColumn = null;
			saveSortedColumns();
			if (e.isPopupTrigger())
				showColumnsPopup(headerView, e.getX(), e.getY());
        }
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {
			TopicLibrary.this.setCursor(defaultCursor);
		}
		// Only the left button drags. A column picked out by mouseMoved is resized, with its width
		// never below MIN_COLUMN_WIDTH. Otherwise the column under the pointer starts moving and
		// keeps its grab offset: grabbing x = 50 in a column at x = 25 and dragging to 200 puts
		// the column at 175.
		public void mouseDragged(MouseEvent e) {
			if (button != MouseEvent.BUTTON1)
				return;
			if (resizingColumn != null) {
				resizingColumn.width = Math.max(TopicLibrary.MIN_COLUMN_WIDTH, e.getX() - resizingColumn.x);
				layoutColumns();
				repaint();
				return;
			}
			if (movingColumn == null) {
				movingColumn = getColumnAt(e.getX());
				if (movingColumn == null)
					return;
				dragX = e.getX();
				initX = movingColumn.x;
			}
			movingColumn.x = e.getX() - (dragX - initX);
			layoutColumns();
			repaint();
		}
		public void mouseMoved(MouseEvent e) {
			if (e.getY () < 20) {
				for (Column c : sortedColumns) {
					// The resize zone is the last four pixels of a column, inside the label band;
					// for a column spanning 25 to 105, x values from 102 to 105 qualify.
					if (e.getX() > c.x + c.width - 4 && e.getX() <= c.x + c.width) {
						TopicLibrary.this.setCursor(resizeCursor);
						resizingColumn = c;
						return;
					}
				}
			}
			TopicLibrary.this.setCursor(defaultCursor);
			resizingColumn = null;
		}
		public void mouseWheelMoved(MouseWheelEvent e) {}
	};

	MouseMultiAdapter tableMouseAdapter = new MouseMultiAdapter() {
		public void mouseClicked(MouseEvent e) {}
        // Pressing closes any open editor and selects the row under the pointer; presses below the
        // last row are ignored.
        public void mousePressed(MouseEvent e) {
        	tableView.requestFocus();
        	textEditor.setVisible(false);
        	choiceEditor.setVisible(false);
        	editingDocument = null;
        	editingColumn = null;
			int row = e.getY() / TopicLibrary.ROW_HEIGHT;
			if (row >= topics.size() || row < 0)
				return;
			if (selection != row)
	        	setSelectedTopic(topics.get(row));
			if (e.isPopupTrigger())
				showPopup(tableView, e.getX(), e.getY());
        }
        public void mouseReleased(MouseEvent e) {
			int row = e.getY() / TopicLibrary.ROW_HEIGHT;
			if (row >= topics.size() || row < 0)
				return;
			if (selection != row)
	        	setSelectedTopic(topics.get(row));
			if (e.isPopupTrigger())
				showPopup(tableView, e.getX(), e.getY());
			else {
				// Releasing the button over an editable cell opens its editor. The editor is
				// filled from the column's value and placed one pixel inside the cell, 16 pixels
				// high within the 18-pixel row. For the checkbox column, getValue toggles the
				// topic instead.
				Column c = getColumnAt(e.getX());
				if (c != null && c.editor != null) {
					editingDocument = topics.get(row);
					editingColumn = c;
					c.prepareEditor();
					c.editor.setValue(c.getValue(editingDocument));
					if (c.editor instanceof Component) {
						((Component)c.editor).setBounds(c.x + 1, row * TopicLibrary.ROW_HEIGHT + 1, c.width - 2, 16);
						((Component)c.editor).setVisible(true);
						((Component)c.editor).validate();
						((Component)c.editor).requestFocus();
					}
				}
			}
        }
        public void mouseEntered(MouseEvent e) {}
        public void mouseExited(MouseEvent e) {}
        // Dragging moves the selection to the row under the pointer.
        public void mouseDragged(MouseEvent e) {
			int row = e.getY() / TopicLibrary.ROW_HEIGHT;
			if (row >= topics.size() || row < 0)
				return;
			if (selection != row)
	        	setSelectedTopic(topics.get(row));
        }
        public void mouseMoved(MouseEvent e) {}
        public void mouseWheelMoved(MouseWheelEvent e) {};
	};

	
//------------------------------------------------------------
//  ItemSelectable Implementation
//

	private EventListenerList listenerList = new EventListenerList();

	public void addItemListener(ItemListener l) {
		listenerList.add(ItemListener.class, l);
	}

	public void removeItemListener(ItemListener l) {
		listenerList.remove(ItemListener.class, l);
	}
	/**
	 * The listener array stores class and listener in pairs, so it is walked two slots at a time
	 * from the end. The event carries the selected topic, which may be null.
	 */
	public void fireItemSelected() {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
			if (listeners[i] == ItemListener.class)
				((ItemListener) listeners[i + 1]).itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, getSelectedTopic(), ItemEvent.SELECTED));
	}

	public Object[] getSelectedObjects() {
		return new Object[] { getSelectedTopic() };
	}
	
//------------------------------------------------------------
//  Selection Support
//
	
	public Topic getSelectedTopic() {
		if (selection == -1) return null;
		return topics.get(selection);
    }
	
	/**
	 * A null topic, or one not in the list, selects row 0 when the list has rows; the selection
	 * stays -1 only when the list is empty. Listeners are notified later on the event thread,
	 * after this repaint.
	 */
	public void setSelectedTopic(Topic topic) {
		textEditor.setVisible(false);
		choiceEditor.setVisible(false);
		selection = topics.indexOf(topic);
		if (selection == -1 && topics.size() > 0)
			selection = 0;
		if (selection != -1)
			tableView.scrollRectToVisible(new Rectangle(0, selection * TopicLibrary.ROW_HEIGHT, tableView.getWidth(), TopicLibrary.ROW_HEIGHT));
		repaint();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fireItemSelected();
			}
		});
	}
	
	public void selectFirstVisibleTopic() {
		if (topics.size() == 0)
			setSelectedTopic(null);
		else
			setSelectedTopic(topics.get(0));
	}
	
	
//------------------------------------------------------------
//  Filtered List Accessors
//
	
	public ArrayList<Topic> getTopicsInFilter() {
		// Returns a new list, so callers cannot reorder or shrink the displayed rows.
		ArrayList<Topic> copy = new ArrayList<Topic>();
		copy.addAll(topics);
		return copy;
	}
	
	public int getTopicsInFilterCount() {
		return topics.size();
	}
	
	public void checkAllInFilter() {
		for (Topic d : topics)
			d.setVisible(true);
		repaint();
	}

	public void uncheckAllInFilter() {
		for (Topic d : topics)
			d.setVisible(false);
		repaint();
	}
	
//------------------------------------------------------------
//  Behavioral Issues
//

	public void updateStructure() {  // A new library has been loaded
		// The order matters: loadSortedColumns finds saved labels among the columns that
		// rebuildColumns has just created.
		rebuildColumns();
		loadSortedColumns();
		updateView();
	}
	
	public void updateView() {   // explicit request to update the display
		rebuildTopicList();
		layoutColumns();
		repaint();
	}
	
	public void updateView(Topic topic) { // This one leaves topic in view
		// Every shown column whose filter would reject the topic gets that topic's own value as
		// its filter; for example, a Category filter set to "Defense" becomes the topic's
		// "Offense". The topic then passes those filters and is selected.
		for (Column c : sortedColumns)
			if (c.getFilterValue() != null && !c.include(topic))
				c.setFilterValue(c.toString(topic));
		updateView();
		setSelectedTopic(topic);
		repaint();
	}
	
	/**
	 * Every repaint of the panel also closes any open in-place editor.
	 */
	public void repaint() {
		// Clear out, in case is a leftover frame
		try {
			textEditor.setVisible(false);
			choiceEditor.setVisible(false);
		} catch (Exception ex) {
			// Something might be null
		}
		super.repaint();
	}
	
	public void setGlobalSearchString(String string) {
		// Blank or null input clears the search; anything else is stored trimmed, and the list is
		// rebuilt.
		if (string == null || string.trim().length() == 0)
			globalFilter = null;
		else
			globalFilter = string.trim();
		updateView();
	}
	
	private static final int MIN_COLUMN_WIDTH = 20;
	
	/**
	 * Lists every column, checked if it is currently shown. Ticking a column appends it to the
	 * right, and unticking removes it; the view is then rebuilt and the new choice is saved.
	 */
	private void showColumnsPopup(Component comp, int x, int y) {
        JPopupMenu cornerPopupMenu = new JPopupMenu();
        for (final Column c : columns) {
        	final JCheckBoxMenuItem chk = new JCheckBoxMenuItem((c == checkedColumn) ? "Checked" : c.label, sortedColumns.contains(c));
        	chk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
					if (chk.isSelected() && !sortedColumns.contains(c))
						sortedColumns.add(c);
					else
						sortedColumns.remove(c);
					updateView();
					saveSortedColumns();
				}
			});
        	cornerPopupMenu.add(chk);
        }
        cornerPopupMenu.show(comp, x, y);
	}
	
	public final void showPopup(Component comp, int x, int y) {
	}

}
