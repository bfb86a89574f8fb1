/*
 * Compares the plays of the current project with those of another project, lets the user pick
 * which incoming plays to copy in, and applies the choice. The constructor does the work in
 * sequence: it rejects a project for a different sport, pairs plays by UUID into Row objects,
 * drops pairs with nothing to import, builds a three-column table of labels and checkboxes, and
 * shows the modal dialog. The OK button's listener calls doImport, which reads the checkboxes on
 * the shared rows list, copies the chosen plays into the current project, rewires playbook
 * references and refreshes the editors.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;
import com.wellarel.fastdraw.sport.SportModule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ImportDialog extends JDialog {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");
    /**
     * Blank white filler for the side of a row that has no play, so that side's cell is still
     * opaque white.
     */
    class JEmptyLabel extends JLabel {
        JEmptyLabel() {
            super("");
            setBackground(Color.white);
            setOpaque(true);
        }
    }
    class JTitleBarLabel extends JLabel {
        Component example;
        JTitleBarLabel(String text, Component example) {
            super(text);
            this.example = example;
            setHorizontalTextPosition(JLabel.CENTER);
            setHorizontalAlignment(JLabel.CENTER);
            setBackground(Color.lightGray);
            setOpaque(true);
        }
        /**
         * The width is copied from the example cell's current width, so each column title matches
         * the table column beneath it. Before the table is laid out that width is zero, which is
         * why the dialog revalidates the header on resize.
         */
        @Override
        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            d.width = example.getWidth();
            return d;
        }
    }
    /**
     * Instance field initialisers run before the constructor body, so this formatter exists by the
     * time the constructor creates Row objects that use it.
     */
    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    /**
     * Computed once when the class loads: the checkbox column is given the width of the "import"
     * header text, so the column fits its title.
     */
    static final int selectedWidth = new JLabel(resourceBundle.getString("import")).getPreferredSize().width;
    /**
     * One line of the comparison. p1 is the play in the current project and p2 its counterpart in
     * the imported project, and either may be null. The selected checkbox decides whether doImport
     * copies p2.
     */
    class Row {
        Play p1, p2;
        JLabel label1, label2;
        JCheckBox selected = new JCheckBox("", false); {
            selected.setHorizontalTextPosition(JCheckBox.CENTER);
            selected.setHorizontalAlignment(JCheckBox.CENTER);
            selected.setBackground(Color.white);
            selected.setPreferredSize(new Dimension(selectedWidth, 1));
        }
        Row(Play p1, Play p2) {
            this.p1 = p1;
            this.p2 = p2;
            label1 = createPlayLabel(p1);
            label2 = createPlayLabel(p2);
        }
        /**
         * Called when an imported play matches this row's current play by UUID; it rebuilds the
         * right-hand label for that play.
         */
        void setPlay2(Play p2) {
            this.p2 = p2;
            label2 = createPlayLabel(p2);
        }
        JLabel createPlayLabel(Play p) {
            // A missing play has no label; the table puts a JEmptyLabel in its place.
            if (p == null)
                return null;
            // The localized pattern receives, in order, the play's name, its team, the current
            // sport's wording for series, the series, and the short date-time of its last change.
            // The thumbnail strip is used as the icon.
            JLabel label = new JLabel(MessageFormat.format(resourceBundle.getString("last.modified"),
                        p.getName(),
                        p.getTeam(),
                        SportModule.getCurrent().getSeriesText(),
                        p.getSeries(),
                        df.format(p.getModified())
                    ),
                    p.getThumbnailStrip(),
                    JLabel.LEFT);
            // Drops any bold or italic style from the default label font.
            label.setFont(label.getFont().deriveFont(Font.PLAIN));

            label.setBackground(Color.white);
            label.setOpaque(true);
            return label;
        }
    }
    /**
     * Shared by the constructor, the select-all and select-none buttons, and doImport. After
     * filtering it holds only rows that have an imported play.
     */
    ArrayList<Row> rows = new ArrayList<Row>();
    Project importProject;
    public ImportDialog(Frame owner, Project importProject) {
        super(owner, resourceBundle.getString("import.synchronize.fastdraw.files"), true);
        setResizable(true);
        this.importProject = importProject;
        Project current = Project.getCurrent();
        // The sports are compared with !=. On a mismatch the constructor returns before building
        // any UI, so the dialog is never shown.
        if (current.getSport() != importProject.getSport()) {
            JOptionPane.showMessageDialog(owner,
                resourceBundle.getString("the.file.you.are.trying.to.import.from.is.for.a.different.sport.plays.cannot.be.imported.from.this.file"),
                resourceBundle.getString("fastdraw.import"),
                JOptionPane.ERROR_MESSAGE
            );
            return;
        }
        // Every current play starts a row with no partner, in project order; the imported plays
        // are then matched against these rows.
        for (Play p : current.plays)
            rows.add(new Row(p, null));
        // For each imported play, the first row whose current play has the same UUID takes it, and
        // the labeled continue moves on to the next imported play. An unmatched play gets a new
        // row with only the right-hand side filled.
        l1: for (Play p : importProject.plays) {
            for (Row r : rows) {
                if (r.p1 != null && p.getUUID().equals(r.p1.getUUID())) {
                    r.setPlay2(p);
                    continue l1;
                }
            }
            rows.add(new Row(null, p));
        }
        // Filtering decides which rows stay and how each checkbox starts. Rows with no imported
        // play are removed. New imports, and imports modified after the current copy, start
        // checked and green. Older imports start unchecked and red. Rows with equal timestamps are
        // removed as unchanged. For example, a current play modified at 10:00 and an import
        // modified at 10:05 give a checked green row.
        Iterator<Row> iter = rows.iterator();
        while (iter.hasNext()) {
            Row r = iter.next();
            if (r.p2 == null)
                iter.remove();
            else if (r.p1 == null) {
                r.selected.setSelected(true);
                r.label2.setBackground(Color.green);
            } else if (r.p2.getModified().after(r.p1.getModified())) {
                r.selected.setSelected(true);
                r.label2.setBackground(Color.green);
            } else if (r.p2.getModified().before(r.p1.getModified())) {
                r.selected.setSelected(false);
                r.label2.setBackground(Color.red);
            } else {
                iter.remove();
            }
        }
        // If filtering left nothing, the user is told so and, as with a sport mismatch, the dialog
        // is never shown.
        if (rows.size() == 0) {
            JOptionPane.showMessageDialog(
                FastDrawController.getUI().getFrame(),
                resourceBundle.getString("nothing.to.import"),
                Commons.getAppName(),
                JOptionPane.INFORMATION_MESSAGE
            );
            return;
        }
        // Cells are added three per row in the same order as rows: current label, checkbox,
        // imported label. The black panel background shows through any gap between the white
        // cells.
        JPanel table = new JPanel(new MatrixLayout(rows.size(), 3, 1, 1)); {
            table.setBackground(Color.black);
            for (Row r : rows) {
                table.add(r.label1 == null ? new JEmptyLabel() : r.label1);
                table.add(r.selected);
                table.add(r.label2 == null ? new JEmptyLabel() : r.label2);
            }
        }
        JScrollPane scroll = new JScrollPane(table,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
        );
        // The header cells take components 0, 1 and 2, which are the first row's three cells, as
        // width examples. The emptiness check above guarantees these components exist.
        JPanel north = new FlowPanel(0, 1, 1,
            new JTitleBarLabel(resourceBundle.getString("current.file"), table.getComponent(0)),
            new JTitleBarLabel(resourceBundle.getString("import"), table.getComponent(1)),
            new JTitleBarLabel(resourceBundle.getString("imported.file"), table.getComponent(2))
        );
        north.setBackground(Color.black);
        // As the scroll pane's column header, the titles scroll sideways with the table but stay
        // in place when scrolling vertically.
        scroll.setColumnHeaderView(north);
        JButton ok = new JButton(resourceBundle.getString("import.or.synchronize.selected.plays"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The import runs only after a Yes. Answering No or closing the confirmation
                // leaves the dialog open with its selections intact.
                if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(),
                    resourceBundle.getString("are.you.sure.you.want.to.import.the.selected.plays"),
                    Commons.getAppName(),
                    JOptionPane.YES_NO_OPTION))
                {
                    doImport();
                    setVisible(false);
                }
            }
        });
        JButton cancel = new JButton(resourceBundle.getString("cancel"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        JButton selectAll = new JButton(resourceBundle.getString("select.all"));
        selectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (Row r : rows)
                    r.selected.setSelected(true);
            }
        });
        JButton selectNone = new JButton(resourceBundle.getString("select.none"));
        selectNone.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (Row r : rows)
                    r.selected.setSelected(false);
            }
        });
        JInsetPanel south = new LeftSidePanel(0, 2, true,
            new FlowPanel(1, 5, 5, selectAll, selectNone),
            new JLabel(resourceBundle.getString("instructions.u.please.select.the.checkboxes.for.the.plays.you.want.to.import")),
            new FlowPanel(1, 5, 5, ok, cancel)
        );
        // Header widths come from the table cells' current sizes, so the header is revalidated
        // whenever the dialog is resized to pick up the new column widths.
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                north.revalidate();
            }
        });
        getContentPane().setLayout(new BorderLayout(0, 0));
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        // The dialog gets a fixed starting size and is then centered on the screen of its graphics
        // configuration. For example, a 1920x1080 screen at the origin gives the location (610,
        // 290).
        setSize(700, 500);
        Rectangle screen = getGraphicsConfiguration().getBounds();
        setLocation(
                screen.x + (screen.width - getWidth()) / 2,
                screen.y + (screen.height - getHeight()) / 2);
        // The dialog was created modal, so this call blocks until OK, Cancel or closing hides it,
        // and only then does the constructor return.
        setVisible(true);
    }
    /**
     * Works on the rows list as filtered and checked by the user. Each checked row's imported play
     * is copied into the current project. When the row also had a current play, the copy takes
     * that play's place both in the project's play list and in every playbook section slot that
     * referenced it.
     */
    private void doImport() {
        Project current = Project.getCurrent();
        for (Row r : rows) {
            if (r.selected.isSelected()) {
                Play copy = new Play(r.p2, current);
                // Team and series, and the category when present, are re-resolved through the
                // current project's label sets. add returns an existing label with the same text
                // or creates a new one, so these fields end up pointing at labels held in the
                // current project's sets.
                copy.setTeam(current.teamSet.add(r.p2.getTeam().getText()));
                copy.setSeries(current.seriesSet.add(r.p2.getSeries().getText()));
                if (r.p2.getCategory() != null)
                    copy.setCategory(current.categorySet.add(r.p2.getCategory()));
                if (r.p1 != null) {
                    // The old play is removed from the list. Every playbook slot holding that
                    // exact object, compared by identity, is pointed at the copy, so the playbooks
                    // keep their structure and ordering.
                    current.plays.remove(r.p1);
                    for (Playbook playbook : current.getPlaybooks()) {
                        for (PlaybookChapter chapter : playbook) {
                            for (PlaybookSection section : chapter.getSections()) {
                                for (int i = 0; i < section.size(); i++) {
                                    if (section.get(i) == r.p1)
                                        section.set(i, copy);
                                }
                            }
                        }
                    }
                }
                current.addPlay(copy);
            }
        }
        // After all copies, the project is marked modified and the editors are reset: no playbook
        // is selected, the play editor shows the first play or none, and the play library is
        // rebuilt.
        current.setDirty(true);
        FastDrawController.currentPlaybookEditor().setCurrentPlaybook(null);
        FastDrawController.getUI().showPlayEditor(false);
        if (Project.getCurrent().getPlayCount() > 0)
            FastDrawController.currentPlayEditor().setCurrentPlay(Project.getCurrent().getPlay(0));
        else
            FastDrawController.currentPlayEditor().setCurrentPlay(null);
        FastDrawController.currentPlayLibrary().updateStructure();
    }
}
