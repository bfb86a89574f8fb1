/*
 * Lets the user edit the current project's positions in a modal table, and applies the edits only
 * when OK is clicked. The constructor copies the project's positions into positionList, sorted by
 * their stored sort value. The anonymous table model then reads and writes those copies by row.
 * Header clicks and the group-by-unit checkbox reorder positionList through sort() and refresh the
 * table. OK renumbers each copy's sort value from its row, writes the list back to the project,
 * stores the serialized bytes in the data tree, publishes an update event and saves the checkbox
 * preference; Cancel only hides the dialog, so the copies are dropped.
 */
package com.wellarel.fastdraw.position;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.fastdraw.ColorEditor;
import com.wellarel.fastdraw.ColorRenderer;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.stencil.PositionStencil;
import com.wellarel.fastdraw.util.FlatComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.bushe.swing.event.EventBus;

public class PositionEditorDialog extends JDialog {

	/**
	 * The dialog title, the button labels and every column title come from this bundle.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.position.Position");

	/**
	 * Model column count; the last column, index 10, is the preview, and sort() refuses to sort by
	 * it.
	 */
	public static final int DIALOG_COLUMNS = 11;

	/**
	 * Preference key for the checkbox state, read when the checkbox is built and written when OK
	 * is clicked.
	 */
	public static final String GROUPBYUNIT = "groupByUnit";

	private SportModule sportModule = SportModule.getCurrent();

	/**
	 * Working copies shown in the table, with row i being positionList.get(i), so any reorder must
	 * be followed by fireTableDataChanged.
	 */
	private ArrayList<Position> positionList = new ArrayList<Position>();
	private Preferences prefs = ProgramSettings.getPreferences(PositionEditorDialog.class);
	private JButton okButton = new JButton(resourceBundle.getString("ok"));
	private JButton cancelButton = new JButton(resourceBundle.getString("cancel"));
	private JButton restoreButton = new JButton(resourceBundle.getString("restore.defaults"));
	private JCheckBox groupByUnit = new JCheckBox(resourceBundle.getString("group.positions.by.unit"),
	        prefs.getBoolean(GROUPBYUNIT, false));
	/**
	 * Model index of the last header column clicked, and whether it sorts ascending; clicking the
	 * same column again flips the direction, while a new column starts ascending.
	 */
	private int sortCol = 0;
	private boolean isSortAsc = true;

	/**
	 * Unit grouping is offered only for football; for every other sport the checkbox is hidden and
	 * sort() skips the grouping pass.
	 */
	private static boolean isGroupByUnitAvailable() {
		switch (Project.getCurrent().getSport()) {
			case FOOTBALL:
				return true;
			default:
				return false;
		}
	}

	public PositionEditorDialog(Frame owner) {
		super(owner, resourceBundle.getString("position.editor"),
			true);

		// Copies rather than references, so edits reach the project only when OK applies them;
		// null slots are skipped.
		for (Position fp : Project.getCurrent().positions) {
			if (fp != null) {
				positionList.add(fp.copy());
			}
		}
		// Rows start in the saved order: positions with sort values 2, 0 and 1 are listed as 0, 1,
		// 2.
		Collections.sort(positionList, new Comparator<Position>() {
			public int compare(Position fp1, Position fp2) {
				return fp1.getSort() - fp2.getSort();
			}
		});

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Renumbers sort from the current row order, so whatever order the user produced
				// by clicking headers becomes the saved order.
				for (short i = 0; i < positionList.size(); i++) {
					positionList.get(i).setSort(i);
				}
				// applyAll replaces the project's positions by id before they are serialized on
				// the next line, so the stored bytes include the edits.
				Project.getCurrent().positions.applyAll(positionList);
				Project.getCurrent().getDatatree()
				.put(Positions.POSITIONS_LIST, Project.getCurrent().positions.getPositionsBytes());
				EventBus.publish(Positions.POSITIONS_UPDATED, Project.getCurrent().positions);
				prefs.putBoolean("groupByUnit", groupByUnit.isSelected());
				// A failed flush is ignored and the dialog still closes.
				try {
					prefs.flush();
				} catch (BackingStoreException e1) {
				}
				setVisible(false);
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		restoreButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Replaces the working list with the project's defaults, ordered by their sort
				// values; nothing reaches the project until OK.
				positionList.clear();
				for (Position fp : Project.getCurrent().getDefaultPositions()) {
					if (fp != null) {
						positionList.add(fp);
					}
				}
				Collections.sort(positionList, new Comparator<Position>() {
					public int compare(Position fp1, Position fp2) {
						return fp1.getSort() - fp2.getSort();
					}
				});
				playerPositionTableModel.fireTableDataChanged();
			}
		});

		// Shape and shading are chosen from combo boxes listing their enum constants, without the
		// one named Zero.
		table.getColumnModel().getColumn(5)
		.setCellEditor(new DefaultCellEditor(new FlatComboBox(Position.ShapeList.toCleanedVector())));
		table.getColumnModel().getColumn(6)
		.setCellEditor(new DefaultCellEditor(new FlatComboBox(Position.ShadingList.toCleanedVector())));

		// Columns 5, 6 and 10 keep the table's default width.
		table.getColumnModel().getColumn(0).setPreferredWidth(60);
		table.getColumnModel().getColumn(1).setPreferredWidth(150);
		table.getColumnModel().getColumn(2).setPreferredWidth(80);
		table.getColumnModel().getColumn(3).setPreferredWidth(60);
		table.getColumnModel().getColumn(4).setPreferredWidth(60);
		table.getColumnModel().getColumn(7).setPreferredWidth(40);
		table.getColumnModel().getColumn(8).setPreferredWidth(40);
		table.getColumnModel().getColumn(9).setPreferredWidth(30);

		boolean isFootball = Project.getCurrent().getSport() == Sport.FOOTBALL;
		// Outside football, the type, unit, shading and shading-colour columns are hidden rather
		// than removed, so model indices stay the same for every sport.
		if (!isFootball) {
			hideColumn(table.getColumnModel().getColumn(2));
			hideColumn(table.getColumnModel().getColumn(3));
			hideColumn(table.getColumnModel().getColumn(6));
			hideColumn(table.getColumnModel().getColumn(9));
		}
		// With auto-resize off, the preferred widths above are kept and hidden columns stay at
		// zero; extra width scrolls horizontally.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Stops an open cell edit when focus moves elsewhere.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		// Rows grow with the sport's shape scale: a scale of 1.5 gives ceil(30.0) = 30 pixels, and
		// 1.05 gives 21.
		table.setRowHeight((int) Math.ceil(20 * sportModule.getPositionShapeScale()));
		// Football shows all columns, so it gets the wider viewport.
		scroll.setPreferredSize(new Dimension(isFootball?800:525, 423));
		table.setGridColor(Color.lightGray);

		JTableHeader header = table.getTableHeader();
		header.setUpdateTableInRealTime(true);
		header.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				TableColumnModel colModel = table.getColumnModel();
				// getColumnIndexAtX gives a view index, which can differ from the model index once
				// columns are dragged, so it is converted before use; a negative value means the
				// click was outside any column.
				int columnModelIndex = colModel.getColumnIndexAtX(e.getX());
				if (columnModelIndex < 0) {
					return;
				}
				int modelIndex = colModel.getColumn(columnModelIndex).getModelIndex();

				if (modelIndex < 0) {
					return;
				}
				if (sortCol == modelIndex) {
					isSortAsc = !isSortAsc;
				} else {
					isSortAsc = true;
					sortCol = modelIndex;
				}
				// Rebuilds each header label from its model name and appends a down triangle for
				// ascending or an up triangle for descending, only on the sorted column.
				for (int i = 0; i < playerPositionTableModel.getColumnCount() - 1; i++) {
					TableColumn column = colModel.getColumn(i);
					column.setHeaderValue(playerPositionTableModel.getColumnName(column.getModelIndex())
					        + ((sortCol == column.getModelIndex()) ? (isSortAsc ? " \u25BC" : " \u25B2") : ""));
				}
				table.getTableHeader().repaint();
				sort();
			}
		});
		header.setReorderingAllowed(true);

		groupByUnit.setVisible(isGroupByUnitAvailable());
		// Checking the box regroups the rows at once; unchecking leaves them as they are until the
		// next header click.
		groupByUnit.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (groupByUnit.isSelected()) {
					sort();
				}
			}
		});

		// Renderers are picked by column class: String cells show underscores as spaces, Color
		// cells use ColorRenderer and the preview cell draws the shape, while the Boolean column
		// keeps JTable's checkbox.
		table.setDefaultRenderer(String.class, new LabelRenderer());
		table.setDefaultRenderer(Color.class, new ColorRenderer(true));
		table.setDefaultRenderer(PositionStencil.class, new PositionRenderer());

		table.setDefaultEditor(Color.class, new ColorEditor());

		JTitledPanel main = new JTitledPanel(getTitle(), new BorderLayout(10, 10));
		main.add(scroll, BorderLayout.CENTER);
		main.add(new FlowPanel(FlowLayout.RIGHT, 0, 0,
		        groupByUnit), BorderLayout.NORTH);

		main.add(new FlowPanel(FlowLayout.CENTER, 10, 10,
		        okButton, cancelButton, restoreButton), BorderLayout.SOUTH);
		BorderPanel p = new BorderPanel(main);
		p.setBackground(Color.white);
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getContentPane().add(p);

		// Sizes the dialog from the scroll pane's preferred size, then centres it on the screen of
		// its graphics configuration.
		pack();
		Rectangle screen = getGraphicsConfiguration().getBounds();
		setLocation(
			screen.x + (screen.width - getWidth()) / 2,
			screen.y + (screen.height - getHeight()) / 2);
		// The dialog is modal, so this call blocks the caller until OK or Cancel hides it.
		setVisible(true);
	}

	private void sort() {
		// the preview column has no sort order
		if (sortCol >= DIALOG_COLUMNS - 1) {
			return;
		}
		// The model column index is also the index into SortList, so model columns 0 to 9 must
		// stay in the same order as the Sort constants.
		Collections.sort(positionList, new PositionsComparator(PositionsComparator.SortList.get(sortCol), isSortAsc));
		// Collections.sort is stable, so a second ascending pass on index 3 (unit) keeps the
		// column order within each unit: rows sorted by name A (unit X), B (unit Y), C (unit X)
		// become A, C, B.
		if (isGroupByUnitAvailable() && groupByUnit.isSelected()) {
			Collections.sort(positionList, new PositionsComparator(PositionsComparator.SortList.get(3), true));
		}
		playerPositionTableModel.fireTableDataChanged();
	}

	/**
	 * Pins every width bound to zero, so the column takes no space and cannot be dragged open, yet
	 * keeps its place in the column model.
	 */
	private static void hideColumn(TableColumn col) {
		col.setWidth(0);
		col.setMaxWidth(0);
		col.setMinWidth(0);
		col.setPreferredWidth(0);
		col.setResizable(false);
	}

	/**
	 * Field initializers run in declaration order before the constructor body, so positionList,
	 * this model, table and scroll all exist when the constructor starts using them.
	 */
	AbstractTableModel playerPositionTableModel = new AbstractTableModel() {
		@Override
		public int getColumnCount() {
			return DIALOG_COLUMNS;
		}

		@Override
		public int getRowCount() {
			return positionList.size();
		}

		// The class returned here selects the renderers and editors registered in the constructor;
		// Boolean makes column 0 a checkbox.
		@Override
		public Class getColumnClass(int column) {
			switch (column) {
				case 0:
					return Boolean.class;
				case 1:
					return String.class;
				case 2:
					return String.class;
				case 3:
					return String.class;
				case 4:
					return String.class;
				case 5:
					return String.class;
				case 6:
					return String.class;
				case 7:
					return Color.class;
				case 8:
					return Color.class;
				case 9:
					return Color.class;
				case 10:
					return PositionStencil.class;
				default:
					return null;
			}
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
				case 0:
					return resourceBundle.getString("active");
				case 1:
					return resourceBundle.getString("position");
				case 2:
					return resourceBundle.getString("type");
				case 3:
					return resourceBundle.getString("unit");
				case 4:
					return resourceBundle.getString("text");
				case 5:
					return resourceBundle.getString("shape");
				case 6:
					return resourceBundle.getString("shading");
				case 7:
					return resourceBundle.getString("foreground.color");
				case 8:
					return resourceBundle.getString("background.color");
				case 9:
					return resourceBundle.getString("shading.color");
				case 10:
					return resourceBundle.getString("preview");
				default:
					return null;
			}
		}

		@Override
		public Object getValueAt(int row, int column) {
			switch (column) {
				case 0:
					return positionList.get(row).isActive();
				case 1:
					return positionList.get(row).getName();
				case 2:
					return positionList.get(row).getType();
				case 3:
					return positionList.get(row).getUnit();
				case 4:
					return positionList.get(row).getText();
				case 5:
					return positionList.get(row).getShape();
				case 6:
					return positionList.get(row).getShading();
				case 7:
					return positionList.get(row).getFgColor();
				case 8:
					return positionList.get(row).getBgColor();
				case 9:
					return positionList.get(row).getShColor();
				case 10:
					return positionList.get(row);
				default:
					return null;
			}
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			switch (column) {
				case 0:
					positionList.get(row).setActive((Boolean) value);
					break;
				case 3:
					positionList.get(row).setUnit((Position.Unit) value);
					break;
				case 4:
					positionList.get(row).setText((String) value);
					break;
				case 5:
					positionList.get(row).setShape((Position.Shape) value);
					break;
				case 6:
					positionList.get(row).setShading((Position.Shading) value);
					break;
				case 7:
					positionList.get(row).setFgColor((Color) value);
					break;
				case 8:
					positionList.get(row).setBgColor((Color) value);
					break;
				case 9:
					positionList.get(row).setShColor((Color) value);
					break;
			}
			fireTableRowsUpdated(row, row);
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Name, type, unit and preview are read-only; every other column, and any index past
			// 10, is editable.
			switch (column) {
				case 0:
					return true;
				case 1:
					return false;
				case 2:
					return false;
				case 3:
					return false;
				case 4:
					return true;
				case 5:
					return true;
				case 6:
					return true;
				case 7:
					return true;
				case 8:
					return true;
				case 9:
					return true;
				case 10:
					return false;
				default:
					return true;
			}
		}
	};
	JTable table = new JTable(playerPositionTableModel);
	JScrollPane scroll = new JScrollPane(table);

	class LabelRenderer extends DefaultTableCellRenderer implements TableCellRenderer {
		@Override
		protected void setValue(Object value) {
			// An enum value such as A_B is shown as "A B", and null is shown as an empty cell.
			setText(value == null ? "" : value.toString().replace('_', ' ').trim());
		}
	}

	/**
	 * One component is reused for every preview cell: getTableCellRendererComponent records the
	 * row's position and the column width, and the paint that follows draws that position.
	 */
	class PositionRenderer extends JComponent implements TableCellRenderer {

		/**
		 * The stencil is built once with Name.Zero; the position passed to renderShape decides
		 * what is drawn.
		 */
		PositionStencil footballpositionstencil = new PositionStencil(Position.Name.Zero);
		Position footballposition;
		RenderProperties renderProps = new RenderProperties();
		int width;

		public PositionRenderer() {
			renderProps.isPaletteIcon = false;
			setOpaque(true);
		}

		public Component getTableCellRendererComponent(JTable table, Object position, boolean isSelected, boolean hasFocus, int row,
		        int column) {
			this.footballposition = (Position) position;
			width = table.getColumnModel().getColumn(column).getWidth();
			return PositionRenderer.this;
		}

		@Override
		public void paintComponent(Graphics g) {
			((Graphics2D) g).translate(width / 2, 10. * sportModule.getPositionShapeScale());
			((Graphics2D) g).scale(3, 3);
			Rendering.push(g, Rendering.fractionalRenderingHints);
			footballpositionstencil.renderShape((Graphics2D) g, renderProps, this.footballposition);
			Rendering.pop(g);
		}
	}
}
