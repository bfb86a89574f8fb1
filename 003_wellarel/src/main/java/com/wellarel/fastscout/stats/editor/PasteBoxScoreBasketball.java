/*
 * Shows a modal dialog that imports a pasted basketball box score into one of two BoxScoreEditor
 * tables. The constructor builds the UI, reads the clipboard once, then blocks until the dialog is
 * hidden. fetchClipboardData fills previewData, either from a clipboard table or by parsing
 * whitespace-separated text in parseStatCrewBoxScore, and switches the team radio button when only
 * the other editor knows the pasted players. applyPreviewData walks the preview rows and resolves
 * each name to an editor row through findPlayerRow. It then writes every cell to the model column
 * that columnMap assigns to its header. The editors' tableModel.noQuery flag is raised around the
 * bulk lookups and writes, and doQuery reloads the target at the end.
 */
package com.wellarel.fastscout.stats.editor;

import com.wellarel.commons.ui.ArrayList2DTableModel;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.UIUtils;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.commons.ui.editor.TransferHelper;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.util.ArrayList2D;
import com.wellarel.commons.util.BrowserLauncher;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.apache.commons.lang.mutable.MutableInt;

public class PasteBoxScoreBasketball extends JDialog
{
    /**
     * Target editors. The home buttons read homeEditor.homeTeamId and the away buttons read
     * awayEditor.awayTeamId, so each editor only supplies its own side's team.
     */
    BoxScoreEditor homeEditor;
    BoxScoreEditor awayEditor;
    Connection conn;
    int seasonId;

    /**
     * Groups the two team buttons so exactly one is selected. Both fetchClipboardData and
     * applyPreviewData pick the target editor from homeChoice.isSelected().
     */
    ButtonGroup choices = new ButtonGroup();
    JRadioButton homeChoice;
    JRadioButton awayChoice;

    /**
     * Holds the preview grid. Row 0 is the header row that findDataColumn and getPlayerColumn
     * read, and rows from 1 on are players.
     */
    ArrayList2DTableModel<String> previewData = new ArrayList2DTableModel<String>(new ArrayList2D<String>(), true);
    JTable previewTable = new JTable(previewData);
    JScrollPane scroll = new JScrollPane(previewTable);

    /**
     * Re-runs the whole clipboard read, including the automatic team detection, replacing the
     * preview only when new data parses.
     */
    JButton pasteData = new JButton(new AbstractAction("Fetch Clipboard")
    {
        public void actionPerformed(ActionEvent e)
        {
            fetchClipboardData();
        }
    });

    JLabel homeLabel;
    JLabel awayLabel;

    JLabel homeURLLabel;
    JLabel awayURLLabel;

    JButton gotoHomeTeamURLButton = new JButton(new AbstractAction("Goto Team URL")
    {
        public void actionPerformed(ActionEvent e)
        {
            gotoTeamURL(homeEditor.homeTeamId);
        }
    });
    JButton setHomeTeamURLButton = new JButton(new AbstractAction("Set Team URL")
    {
        public void actionPerformed(ActionEvent e)
        {
            setTeamURL(homeEditor.homeTeamId, homeEditor.homeTeam, homeURLLabel);
        }
    });

    JButton gotoAwayTeamURLButton = new JButton(new AbstractAction("Goto Team URL")
    {
        public void actionPerformed(ActionEvent e)
        {
            gotoTeamURL(awayEditor.awayTeamId);
        }
    });
    JButton setAwayTeamURLButton = new JButton(new AbstractAction("Set Team URL")
    {
        public void actionPerformed(ActionEvent e)
        {
            setTeamURL(awayEditor.awayTeamId, awayEditor.awayTeam, awayURLLabel);
        }
    });

    /**
     * Enabled only when the last fetch produced preview data.
     */
    JButton okButton = new JButton(new AbstractAction("OK")
    {
        public void actionPerformed(ActionEvent e)
        {
            applyPreviewData();
        }
    });
    /**
     * Hides the dialog without writing anything to either editor.
     */
    JButton cancelButton = new JButton(new AbstractAction("Cancel")
    {
        public void actionPerformed(ActionEvent e)
        {
            setVisible(false);
        }
    });

    /**
     * Negative codes select special handling in applyPreviewData's switch. Non-negative values are
     * column indices in the target editor's table model. FGM_COLUMN is also the first column of
     * the FGM/FGA pair.
     */
    private static final int SKIP_COLUMN = -1;
    private static final int POSITION_GS = -2;
    private static final int MINUTES_PLAYED = -3;
    private static final int COMPUTE_DEF_REBOUNDS = -4;
    private static final int PLAYER_NUMBER = -5;
    private static final int PLAYER_NAME = -6;
    private static final int FGM_COLUMN = 3;

    public PasteBoxScoreBasketball(JFrame parent, BoxScoreEditor homeEditor, BoxScoreEditor awayEditor, Connection conn, int seasonId)
    {
        // The dialog is modal, so the setVisible(true) at the end of this constructor returns only
        // after OK or Cancel hides it.
        super(parent, "Paste Data", true);
        this.homeEditor = homeEditor;
        this.awayEditor = awayEditor;
        this.conn = conn;
        this.seasonId = seasonId;
        homeChoice = new JRadioButton(homeEditor.homeTeam);
        awayChoice = new JRadioButton(awayEditor.awayTeam);
        choices.add(homeChoice);
        choices.add(awayChoice);
        // Home is only the default target. The first fetch may switch it to away.
        homeChoice.setSelected(true);

        homeLabel = new JLabel(homeEditor.homeTeam + ": ");
        awayLabel = new JLabel(awayEditor.awayTeam + ": ");
        homeURLLabel = new JLabel(getTeamURL(homeEditor.homeTeamId));
        awayURLLabel = new JLabel(getTeamURL(awayEditor.awayTeamId));


        scroll.setPreferredSize(new Dimension(700, 400));
        // The popup trigger is checked on both press and release because platforms differ on which
        // of the two events reports it.
        previewTable.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                if (e.isPopupTrigger())
                    showPopup(e.getPoint());
            }

            public void mouseReleased(MouseEvent e)
            {
                if (e.isPopupTrigger())
                    showPopup(e.getPoint());
            }
        });

        JInsetPanel choicePanel = new FlowPanel(0, 5, 0, new Object[] {
            "Team:",
            homeChoice,
            awayChoice,
            5,
            pasteData,
        });

        JInsetPanel homePanel = new FlowPanel(0, 5, 0, new Object[] {
            homeLabel,
            homeURLLabel,
            gotoHomeTeamURLButton,
            setHomeTeamURLButton,
        });
        JInsetPanel awayPanel = new FlowPanel(0, 5, 0, new Object[] {
            awayLabel,
            awayURLLabel,
            gotoAwayTeamURLButton,
            setAwayTeamURLButton,
        });
        JInsetPanel top = new LeftSidePanel(0, 5, new Object[] {
            "<html>If the preview is empty, or it looks wrong, try copying the " +
            "data again, then click 'Fetch Clipboard'.<br>" +
            "IMPORTANT: For correct data import, please select the title row and the player rows from the source,"+
            "<br>but don't include the TEAM or Totals row.",
            homePanel,
           awayPanel,
            choicePanel,
        });

        JInsetPanel preview = new BorderPanel(new Component[] {
            scroll,
        }).addBorder(BorderFactory.createTitledBorder(" Preview "));

        JInsetPanel bottom = new BottomPanel(1, new Object[] {
            new MatrixPanel(1, 2, 10, 0, new Object[] {
                okButton,
                cancelButton,
            }),
        });

        JInsetPanel body = new BorderPanel(10, new Component[] {
            preview,
            top,
            null,
            bottom,
        }).setInsets(10);

        getContentPane().add(body);

        // The preview is filled before pack so the layout is sized with the fetched data in place.
        fetchClipboardData();

        pack();
        // Centers the dialog on the screen of its own graphics configuration. Example: a 1920-wide
        // screen and an 800-wide dialog put x at 560.
        Rectangle screen = getGraphicsConfiguration().getBounds();
        setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);

        setVisible(true);
    }

    /**
     * Opens the stored schedule URL, or the default that getTeamURL returns when none is stored.
     */
    private void gotoTeamURL(int teamID)
    {
        String url = getTeamURL(teamID);
        BrowserLauncher.openURL(url);
    }

    /**
     * Asks for a new URL, pre-filled with the current one. A null answer (dialog cancelled)
     * changes nothing.
     */
    private void setTeamURL(int teamID, String teamName, JLabel label)
    {
        String url = getTeamURL(teamID);
        Object obj = JOptionPane.showInputDialog(null, "Enter Schedule URL for " + teamName, "Set Team Schedule URL", JOptionPane.INFORMATION_MESSAGE, null, null, url);
        if (obj != null)
        {
            url = obj.toString();
            try
            {
                // An existing TeamURL row is updated. A team without one gets a new row.
                PreparedStatement ps = conn.prepareStatement("Update TeamURL Set ScheduleURL=? WHERE TeamID=?");
                ps.setString(1, url);
                ps.setInt(2, teamID);
                if (ps.executeUpdate() == 0)
                {
                    ps.close();
                    ps = conn.prepareStatement("INSERT INTO TeamURL (TeamID, ScheduleURL) VALUES (?, ?)");
                    ps.setInt(1, teamID);
                    ps.setString(2, url);
                    ps.executeUpdate();
                }
                ps.close();

                // The label changes only after the database write succeeds. On an SQLException the
                // trace is printed and the old label stays.
                label.setText(url);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns the team's ScheduleURL, or the fixed default when no row exists or the query fails.
     */
    private String getTeamURL(int teamID)
    {
        String url = "http://www.google.com";
        try
        {
            PreparedStatement ps = conn.prepareStatement("SELECT ScheduleURL FROM TeamURL WHERE TeamID=?");
            ps.setInt(1, teamID);
            ResultSet rs = ps.executeQuery();
            if (rs.next())
            {
                url = rs.getString(1);
                rs.close();
            }
        }
        catch (SQLException e)
        {
            // keep default URL
        }
        return url;
    }

    private void fetchClipboardData()
    {
        boolean avail = TransferHelper.checkClipboard(3);
        boolean ok = false;

        // A clipboard that holds a table is taken cell for cell from the cleaner. Other non-list
        // content is parsed as text below.
        if (avail && TransferHelper.isTable())
        {
            previewData.setTable(TransferHelper.getCleaner().getTableData());
            ok = true;
        }
        else if (avail && !TransferHelper.isList())
        {
            try
            {
                String text = null;
                if (TransferHelper.getCleaner() != null)
                {
                    String html = TransferHelper.getCleaner().getResult();
                    // Only HTML containing a br tag (any case, optional slash) is converted with
                    // makePlainText. Otherwise the plain string flavor of the clipboard is used.
                    if (html.matches("(?is:.*<br ?/?>.*)"))
                        text = HtmlEditor.makePlainText(html);
                }
                if (text == null)
                    text = (String)TransferHelper.getTransferString(DataFlavor.stringFlavor);
                // A null parse result leaves the previous preview in place and keeps ok false.
                ArrayList2D<String> data = parseStatCrewBoxScore(text);
                if (data != null)
                {
                    ok = true;
                    previewData.setTable(data);
                }
            }
            catch (UnsupportedFlavorException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // Team detection runs on whatever the preview now holds, even when this fetch failed.
        BoxScoreEditor currentTarget = (homeChoice.isSelected() ? homeEditor : awayEditor);
        BoxScoreEditor otherTarget = (homeChoice.isSelected() ? awayEditor : homeEditor);
        ArrayList2D<String> data = previewData.getTable();
        Boolean matchFound = false;
        // Both editors are switched to noQuery for the lookups and switched back after them.
        currentTarget.tableModel.noQuery = true;
        otherTarget.tableModel.noQuery = true;
        // Starts at row 1 to skip the header. Passing false to findPlayerRow keeps the mapping
        // prompt from appearing during detection.
        for (int r = 1; r < data.getRowCount(); r++)
        {
            int playerCol = getPlayerColumn();
            int modelRow = findPlayerRow(getItem(r, playerCol), currentTarget, false);
            if (modelRow >= 0)
            {
                matchFound = true;
                break;
            }
        }
        // The selection flips only when no preview row matches the current target and at least one
        // matches the other editor.
        if (!matchFound)
        {
            for (int r = 1; r < data.getRowCount(); r++)
            {
                int playerCol = getPlayerColumn();
                int modelRow = findPlayerRow(getItem(r, playerCol), otherTarget, false);
                if (modelRow >= 0)
                {
                    matchFound = true;
                    if (homeChoice.isSelected())
                    {
                        awayChoice.setSelected(true);
                        break;
                    }
                    else
                    {
                        homeChoice.setSelected(true);
                        break;
                    }
                }
            }
        }
        currentTarget.tableModel.noQuery = false;
        otherTarget.tableModel.noQuery = false;

        // OK stays disabled until a fetch succeeds, so applyPreviewData is not run on a stale or
        // empty grid.
        okButton.setEnabled(ok);
    }

    /**
     * Returns null when there are fewer than 6 lines or fewer than 6 header tokens. Otherwise it
     * returns a grid whose row 0 holds the adjusted headers.
     */
    private ArrayList2D<String> parseStatCrewBoxScore(String text)
    {
        // split into rows
        String[] rows = text.split("\n");
        if (rows.length < 6)
            return null;

        // use first row to get the columns
        ArrayList<String> columns = new ArrayList<String>(Arrays.asList(rows[0].split("[\\s]+")));
        if (columns.size() < 6)
            return null;

        // check each column for position/GS
        ArrayList<Integer> mappings = new ArrayList<Integer>(columns.size());
        // Builds mappings in parallel with columns, so mappings.get(c) is the handler code for
        // grid column c.
        for (int i = 0; i < columns.size(); i++)
        {
            int mapping = findDataColumn(columns.get(i));
            mappings.add(mapping);
            switch (mapping)
            {
                // A two-token "Player Name" header is rejoined into one column. When the column
                // after the name maps to FGM, a "P" position column is inserted. Example: "#
                // Player FGM-A ..." becomes "# Player P FGM-A ...". Incrementing i skips the
                // inserted column, and its mapping was already appended at index i+1.
                case PLAYER_NAME:
                    {
                        String nextHeader = columns.get(i+1);
                        if (nextHeader.equalsIgnoreCase("Name"))
                        {
                            columns.set(i, columns.get(i) + " " + columns.get(i+1));
                            columns.remove(i+1);
                        }
                        if (findDataColumn(columns.get(i + 1)) == FGM_COLUMN)
                        {
                            columns.add(i + 1, "P");
                            mappings.add(POSITION_GS);
                            i++;
                        }
                        break;
                    }
            }
        }

        // create the new table
        ArrayList2D<String> table = new ArrayList2D<String>(rows.length, columns.size());

        // fill in the column headings
        for (int c = 0; c < columns.size(); c++)
            table.set(0, c, columns.get(c));

        // One matcher is reused for every line. reset rebinds it to each row, and pushBack rewinds
        // it inside a row.
        Matcher tokens = Pattern.compile("\\S+").matcher("");
        for (int r = 1; r < rows.length; r++)
        {
            tokens.reset(rows[r]);
            // Tokens beyond the header count are dropped. Short rows leave trailing cells unset,
            // and getItem reads those as "".
            for (int c = 0; tokens.find() && c < columns.size(); c++)
            {
                String value = tokens.group();
                switch (mappings.get(c))
                {
                    case PLAYER_NAME:
                        {
                            // account for multi-word names and suffixes like "Jr." and "Sr."

                            String next = lookAhead(tokens);
                            while (!next.isEmpty() && !next.matches("[a-zA-Z*-]") && !next.matches("[0-9-]+"))
                            {
                                value += " " + next;
                                next = lookAhead(tokens);
                            }
                            // An empty lookahead means the line ended and find failed, so there is
                            // no match to rewind.
                            if (!next.isEmpty())
                                pushBack(tokens);
                            value = value.replaceAll("\\.+$", "");
                            break;
                        }

                    case POSITION_GS:
                        {
                            // the position column may be missing for this player
                            if (!value.matches("[a-zA-Z*-]+"))
                            {
                                value = "";
                                pushBack(tokens);
                            }

                            break;
                        }
                }

                table.set(r, c, value);
            }
        }

        return table;
    }

    /**
     * Advances the matcher and returns the next token, or "" once the row is exhausted.
     */
    private String lookAhead(Matcher tokens)
    {
        return (tokens.find() ? tokens.group() : "");
    }

    /**
     * Sets the region to begin at the last match's start, so the next find returns that same token
     * again.
     */
    private void pushBack(Matcher tokens)
    {
        tokens.region(tokens.start(), tokens.regionEnd());
    }

    private void applyPreviewData()
    {
        final BoxScoreEditor target = (homeChoice.isSelected() ? homeEditor : awayEditor);

        final ArrayList2D<String> data = previewData.getTable();

        // Set before the task runs so the per-cell setValueAt calls do not each trigger a query.
        // It is cleared and doQuery is called once after the ProgressWindow is constructed.
        target.tableModel.noQuery = true;

        new ProgressWindow("Loading Data", true, new ProgressWindow.Task()
        {
            public void run(ProgressWindow.Status progress) throws Exception
            {
                // Each row advances once for the name and once per column, which matches rows
                // times columns.
                progress.setMax(data.getRowCount() * data.getColumnCount());

                Boolean processedFGA;
                for (int r = 1; r < data.getRowCount(); r++)
                {
                    // Reset per row. The first header mapping to FGM_COLUMN writes to 3, and a
                    // second one writes to 5. Example: two "FGM-A" headers fill 3/4, then 5/6.
                    processedFGA = false;
                    int playerCol = getPlayerColumn();
                    // Read uncleaned so a trailing star survives. That star marks a starter and is
                    // removed before the name lookup.
                    String player = getItem(r, playerCol, false);
                    boolean isStarredStarter = false;
                    if (player.endsWith("*"))
                    {
                        isStarredStarter = true;
                        player = player.substring(0, player.length() - 1).trim();
                    }
                    // Passing true lets findPlayerRow show the mapping prompt. It returns -1 for
                    // an unmatched or skipped name and -2 for a team or totals row.
                    int modelRow = findPlayerRow(player, target, true);
                    progress.advance();

                    if (modelRow == -1)
                    {
                        JOptionPane.showMessageDialog(PasteBoxScoreBasketball.this, "Skipping unknown player '" + player + "'", "Paste Data", JOptionPane.WARNING_MESSAGE);
                        // Skips the remaining progress for this row. One step has already been
                        // advanced for the name, hence columnCount minus 1.
                        progress.setCurrent(progress.getCurrent() + data.getColumnCount() - 1);
                        continue;
                    }
                    else if (modelRow == -2) // skip team/totals row
                    {
                        continue;
                    }

                    // Set when a DEF column, or a hyphenated OFF-DEF style header mapping to 9,
                    // appears earlier in the row. It suppresses the REB-based computation.
                    Boolean processedDReb = false;

                    columnLoop:
                    for (int c = 0; c < data.getColumnCount(); c++)
                    {
                        String header = getItem(0, c);
                        int modelColumn = findDataColumn(header);
                        if (modelColumn == FGM_COLUMN)
                        {
                            if (processedFGA)
                                modelColumn = 5;
                            else
                                processedFGA = true;
                        }
                        else if (modelColumn == 10 || (modelColumn == 9 && header.contains("-")))
                        {
                            processedDReb = true;
                        }
                        // Cleaned value, with any trailing run of '-', '*' or '/' removed.
                        String item = getItem(r, c);
                        switch (modelColumn)
                        {
                            case SKIP_COLUMN:
                                break;

                            case PLAYER_NUMBER:
                                break;

                            // When every cell to the right of the name is blank, the rest of the
                            // row is abandoned and nothing is written, not even column 1.
                            // Otherwise column 1 is set true, and column 2 is set true for a
                            // starred starter.
                            case PLAYER_NAME:
                                {
                                    boolean blank = true;
                                    for (int cc = c + 1; cc < data.getColumnCount(); cc++)
                                    {
                                        if (!"".equals(getItem(r, cc)))
                                        {
                                            blank = false;
                                            break;
                                        }
                                    }
                                    if (blank) break columnLoop;

                                    target.tableModel.setValueAt(true, modelRow, 1);
                                    if (isStarredStarter)
                                        target.tableModel.setValueAt(true, modelRow, 2);
                                    
                                    break;
                                }

                            case MINUTES_PLAYED:
                                // A minutes value without a colon gets ":00" appended. Example:
                                // "32" becomes "32:00", stored in column 17.
                                if (item.indexOf(":") == -1)
                                {
                                    String min = item.trim() + ":00";
                                    target.tableModel.setValueAt(min, modelRow, 17);
                                }
                                else
                                    target.tableModel.setValueAt(item, modelRow, 17);
                                break;

                            case COMPUTE_DEF_REBOUNDS:

                                // This guard holds only when the DEF column (or a combined OFF-DEF
                                // column) comes before REB. If
                                // REB comes first, it is computed and then overwritten by the
                                // explicit value.
                                if (processedDReb || item.isEmpty() || getNumericItem(r, c + 1).isEmpty())
                                    break;

                                // Defensive rebounds equal total minus offensive, taken from the
                                // column to the right. Example: REB "7" and the next cell "2" give
                                // 5. A blank or dash cell on either side leaves them unset.
                                target.tableModel.setValueAt(Integer.toString(Integer.parseInt(item) - Integer.parseInt(getNumericItem(r, c + 1))), modelRow, 10);
                                break;

                            case POSITION_GS:
                                // Uses the uncleaned cell, so a star still counts. Any value other
                                // than "" or "-" (for example "G" or "*") sets column 2 true.
                                item = getItem(r, c, false);
                                if (!"".equals(item) && !"-".equals(item))
                                    target.tableModel.setValueAt(true, modelRow, 2);
                                break;

                            default:
                                // check for a compound stat like "5-8" and break it into two columns
                                item = getNumericItem(r, c);
                                if (item.matches("\\d+-\\d+"))
                                {
                                    String[] parts = item.split("-");
                                    target.tableModel.setValueAt(parts[0], modelRow, modelColumn);
                                    target.tableModel.setValueAt(parts[1], modelRow, modelColumn + 1);
                                }
                                else
                                {
                                    target.tableModel.setValueAt(item, modelRow, modelColumn);
                                }
                                break;
                        }

                        // A break out of columnLoop skips the remaining advances for that row.
                        progress.advance();
                    }
                }
            }
        });

        target.tableModel.noQuery = false;
        target.tableModel.doQuery();
        setVisible(false);
    }

    /**
     * Returns 1 when the first header cell is "#" or "##" (a number column comes first), otherwise
     * 0.
     */
    private int getPlayerColumn()
    {
        return ("##".equals(getItem(0, 0)) || "#".equals(getItem(0, 0)) ? 1 : 0);
    }

    /**
     * Drops every trailing non-digit. Example: "12 DNP" becomes "12", and "DNP" becomes "".
     */
    private String getNumericItem(int r, int c)
    {
        String item = getItem(r, c);
        item = item.replaceAll("\\D*$", "");
        return item;
    }

    private String getItem(int r, int c)
    {
        return getItem(r, c, true);
    }

    /**
     * A null cell reads as "", and HTML markup is converted to plain text. With clean set, a
     * trailing run of '-', '*' or '/' is removed. Example: "12*" becomes "12", and "-" becomes "".
     */
    private String getItem(int r, int c, boolean clean)
    {
        String item = previewData.getTable().get(r, c);
        if (item == null) return "";
        item = HtmlEditor.makePlainText(item);
        if (clean)
            item = item.replaceAll("[-*/]*$", "");
        return item;
    }

    /**
     * Keys are upper case because findDataColumn upper-cases the header before lookup. Pairs sit
     * in adjacent columns (3/4 FG, 5/6 three-pointers, 7/8 FT, 9/10 OFF/DEF rebounds) so a
     * compound "a-b" cell fills both. TOT is skipped, and REB drives the defensive-rebound
     * computation.
     */
    static Map<String, Integer> columnMap = new HashMap<String, Integer>();
    static
    {
        columnMap.put("POS", POSITION_GS);
        columnMap.put("P", POSITION_GS);
        columnMap.put("GS", POSITION_GS);
        columnMap.put("MIN", MINUTES_PLAYED);
        columnMap.put("MP", MINUTES_PLAYED);
        columnMap.put("FGM", FGM_COLUMN);
        columnMap.put("FGA", 4);
        columnMap.put("FGM-A", FGM_COLUMN);
        columnMap.put("FGM-FGA", FGM_COLUMN);
        columnMap.put("FG-FGA", FGM_COLUMN);
        columnMap.put("3FG", 5);
        columnMap.put("3FGA", 6);
        columnMap.put("3PM-A", 5);
        columnMap.put("3GM-A", 5);
        columnMap.put("3FGM-3FGA", 5);
        columnMap.put("FGM3-FGA3", 5);
        columnMap.put("FT", 7);
        columnMap.put("FTA", 8);
        columnMap.put("FTM-A", 7);
        columnMap.put("FTM-FTA", 7);
        columnMap.put("FT-FTA", 7);
        columnMap.put("PTS", 12);
        columnMap.put("TP", 12);
        columnMap.put("OFF REB", 9);
        columnMap.put("OFF-DEF", 9);
        columnMap.put("OREB", 9);
        columnMap.put("OREBS", 9);
        columnMap.put("OFF", 9);
        columnMap.put("OF", 9);
        columnMap.put("O", 9);
        columnMap.put("DEF REB", 10);
        columnMap.put("DE", 10);
        columnMap.put("DEF", 10);
        columnMap.put("DREB", 10);
        columnMap.put("DREBS", 10);
        columnMap.put("D", 10);
        columnMap.put("TOT REB", SKIP_COLUMN);
        columnMap.put("TOT", SKIP_COLUMN);
        columnMap.put("REB", COMPUTE_DEF_REBOUNDS);
        columnMap.put("AST", 13);
        columnMap.put("A", 13);
        columnMap.put("TO", 14);
        columnMap.put("S", 16);
        columnMap.put("ST", 16);
        columnMap.put("STL", 16);
        columnMap.put("BLKS", 15);
        columnMap.put("BLK", 15);
        columnMap.put("BS", 15);
        columnMap.put("PF", 11);
        columnMap.put("FOULS", 11);
        columnMap.put("##", PLAYER_NUMBER);
        columnMap.put("#", PLAYER_NUMBER);
        columnMap.put("PLAYER", PLAYER_NAME);
        columnMap.put("PLAYER NAME", PLAYER_NAME);
    }

    /**
     * Exact match after upper-casing, with no trimming. Any unknown header becomes SKIP_COLUMN.
     */
    private int findDataColumn(String header)
    {
        Integer col = columnMap.get(header.toUpperCase());
        return (col == null ? SKIP_COLUMN : col);
    }

    private int findPlayerRow(String player, BoxScoreEditor target, Boolean promptIfNoMatch)
    {
        // make sure we have "first last" name format, not "last, first"

        String origPlayer = player;
        // Removes a " *" starter marker inside the name so it does not block a match.
        if (player.contains(" *"))
            player = player.replace(" *", "");

        // Only the first comma is used. Example: "Smith, John" becomes "John Smith".
        int comma = player.indexOf(",");
        if (comma != -1)
        {
            String first = player.substring(comma + 1).trim();
            String last = player.substring(0, comma).trim();
            player = first + " " + last;
        }

        // The model is searched first, so a roster entry literally named "Team" matches before the
        // team/totals check.
        int check = findPlayerRowInModel(player, target);
        if (check != -1) return check;

        if (player.equalsIgnoreCase("Team") || player.equalsIgnoreCase("Total") || player.equalsIgnoreCase("Totals"))
            return -2;

        // Looks up a mapping saved by an earlier prompt, keyed by the normalized name. An
        // SQLException is ignored and the lookup falls through to the prompt.
        String altName = null;
        try
        {
            PreparedStatement ps = conn.prepareStatement("SELECT Player.Name FROM PlayerMapping INNER JOIN Player ON Player.Id=PlayerMapping.PlayerId WHERE SourceIdentifier=?");
            ps.setString(1, player);
            ResultSet rs = ps.executeQuery();
            if (rs.next())
            {
                altName = rs.getString(1);
            }
            if (altName != null)
            {
                check = findPlayerRowInModel(altName, target);
                if (check != -1) return check;
            }
        }
        catch (SQLException ex)
        {
        }

        // Rows marked "(IGNORE ME)" from the preview popup, and every call with promptIfNoMatch
        // false, return -1 here without a dialog.
        if (promptIfNoMatch && !player.equalsIgnoreCase("(IGNORE ME)"))
        {
            final String thePlayer = player;
            // Carries the chosen row out of the Runnable. It stays -1 when the dialog is cancelled
            // or the new row cannot be found.
            final MutableInt matched = new MutableInt(-1);
            UIUtils.performUITask(new Runnable()
            {
                public void run()
                {
                    ButtonGroup group = new ButtonGroup();
                    JRadioButton mapToPlayer = new JRadioButton("Map to: ");
                    JRadioButton createNewPlayer = new JRadioButton("Create new Player");
                    group.add(mapToPlayer);
                    group.add(createNewPlayer);
                    mapToPlayer.setSelected(true);
                    JComboBox players = new JComboBox<BoxScoreEditor.PlayerName>(target.playerNames);
                    // With an empty roster, only "Create new Player" can be chosen.
                    if (target.playerNames.size() > 0)
                        players.setSelectedIndex(0);
                    else
                    {
                        createNewPlayer.setSelected(true);
                        mapToPlayer.setEnabled(false);
                        players.setEnabled(false);
                    }
                    int ans = JOptionPane.showConfirmDialog(PasteBoxScoreBasketball.this, new LeftSidePanel(0, 5, new Object[]
                            {
                                "Couldn't find player '" + thePlayer + "'.",
                                "Would you like to:",

                                new FlowPanel(new Object[]
                            {
                                mapToPlayer,
                                10,
                                players,
                            }),
                                createNewPlayer,
                                "(or click Cancel to skip)"
                            }),

                                                                     "Can't Find Player", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

                    // Any answer other than OK skips the player.
                    if (ans != JOptionPane.OK_OPTION)
                        return;

                    if (mapToPlayer.isSelected())
                    {
                        // Saves the mapping first so later pastes of the same name resolve through
                        // the lookup without a prompt.
                        createPlayerMapping(thePlayer, (BoxScoreEditor.PlayerName)players.getSelectedItem());
                        matched.setValue(findPlayerRowInModel(players.getSelectedItem().toString(), target));
                    }
                    else if (createNewPlayer.isSelected())
                    {
                        // Both the normalized and the original name are passed so the comma form
                        // can still supply first and last names.
                        createNewPlayerRecord(thePlayer, origPlayer, target);
                        matched.setValue(findPlayerRowInModel(thePlayer, target));
                    }
                }
            });
            if (matched.intValue() != -1)
                return matched.intValue();
        }

        return -1;
    }

    /**
     * Inserts a mapping row with DataSourceId fixed at 1, keyed by the pasted name. A failure only
     * prints the stack trace.
     */
    private void createPlayerMapping(String mapFrom, BoxScoreEditor.PlayerName mapTo)
    {
        try
        {
            PreparedStatement ps = conn.prepareStatement("INSERT INTO PlayerMapping (PlayerId, DataSourceId, SourceIdentifier) VALUES (?,1,?)");
            ps.setInt(1, mapTo.id);
            ps.setString(2, mapFrom);
            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a Player row and links its generated key to the target's team in PlayerSeason for
     * this seasonId and in CompetitionPlayerStats for the target's competition. When the original
     * name has a comma it is split there. Example: "Smith, John" gives last "Smith" and first
     * "John", while Name stores "John Smith".
     */
    private void createNewPlayerRecord(String player, String origPlayer, BoxScoreEditor target)
    {
        String last, first;
        int comma = origPlayer.indexOf(",");
        if (comma != -1)
        {
            last = origPlayer.substring(0, comma).trim();
            first = origPlayer.substring(comma + 1).trim();
        }
        else
        {
            // With no comma, the name is split at the last space into first and last. A
            // single-word name becomes the last name, with an empty first name.
            comma = player.lastIndexOf(" ");
            first = comma == -1 ? "" : player.substring(0, comma).trim();
            last = player.substring(comma + 1).trim();
        }
        try
        {
            PreparedStatement ps = conn.prepareStatement("INSERT INTO Player (Name, First, Last, City) VALUES (?, ?, ?, 'NEW')", Statement.RETURN_GENERATED_KEYS);
            ps.setString(1, player);
            ps.setString(2, first);
            ps.setString(3, last);
            ps.executeUpdate();
            ResultSet rsKey = ps.getGeneratedKeys();
            rsKey.next();
            int playerId = rsKey.getInt(1);
            rsKey.close();
            ps.close();

            // The team comes from the target editor's home flag, not from the dialog's radio
            // buttons.
            int teamId = (target.home ? target.homeTeamId : target.awayTeamId);

            ps = conn.prepareStatement("INSERT INTO PlayerSeason (PlayerId, SeasonId, TeamId, Active) VALUES (?, ?, ?, 1)");
            ps.setInt(1, playerId);
            ps.setInt(2, seasonId);
            ps.setInt(3, teamId);
            ps.executeUpdate();
            ps.close();

            ps = conn.prepareStatement("INSERT INTO CompetitionPlayerStats (CompetitionId, PlayerId, TeamId) VALUES (?,?,?)");
            ps.setInt(1, target.getCompetition());
            ps.setInt(2, playerId);
            ps.setInt(3, teamId);
            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        // Reloads the target model so findPlayerRowInModel can find the new player. It runs even
        // after an SQLException.
        target.tableModel.doQuery();
    }

    /**
     * Case-insensitive match on model column 0. The loop stops one short of getRowCount, so the
     * final model row is never matched.
     */
    private int findPlayerRowInModel(String player, BoxScoreEditor target)
    {
        for (int i = 0; i < target.tableModel.getRowCount()-1; i++)
            if (player.equalsIgnoreCase((String)target.tableModel.getValueAt(i, 0)))
                return i;
        return -1;
    }

    private void showPopup(final Point point)
    {
        JPopupMenu popup = new JPopupMenu();
        // The clicked view row is used as-is for both the menu label and the name marked below.
        final int rowIndex = previewTable.rowAtPoint(point);
        final ArrayList2DTableModel model = (com.wellarel.commons.ui.ArrayList2DTableModel)previewTable.getModel();

        // The menu label is column 0 of that model row.
        final String rowName = model.getValueAt(rowIndex, 0).toString();
        JMenuItem menuDeleteRow = new JMenuItem(new AbstractAction("Delete " + rowName)
        {
            public void actionPerformed(ActionEvent e)
            {
                String msg = "Are you sure you want to ignore row: " + rowName;
                String title = "Skip Confirmation";
                int result = JOptionPane.showConfirmDialog(PasteBoxScoreBasketball.this, msg, title,
                                                           JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (result == JOptionPane.OK_OPTION)
                {
                    // Marks the player name of the clicked row; the model maps view row 0 to the
                    // first player row below its header row.
                    model.mySetValueAt("(IGNORE ME)", rowIndex, getPlayerColumn());
                }
            }
        });
        // Shown at the click point. The only action marks the row so findPlayerRow skips it
        // without prompting.
        popup.add(menuDeleteRow);
        popup.show(previewTable, point.x, point.y);
    }
}
