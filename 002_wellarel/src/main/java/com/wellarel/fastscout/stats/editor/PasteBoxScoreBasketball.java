/*
 * Runs a modal dialog that reads a basketball box score from the clipboard, shows it in an
 * editable preview table and, on OK, writes each player's stats into the home or away
 * BoxScoreEditor table model. Clipboard content is taken either as a ready-made table or as plain
 * text tokenized by parseStatCrewBoxScore, and the code treats preview row 0 as headers that
 * columnMap turns into model column indices or negative special codes. Each pasted name is
 * resolved to a model row by matching the roster, then through the PlayerMapping table, and
 * finally by asking the user to map it or create a new player in the database. The team radio
 * buttons pick the target and are flipped automatically when only the other team's roster matches.
 * Team schedule URLs are read from and saved to the TeamURL table through the same Connection.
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

public class PasteBoxScoreBasketball extends JDialog {
  BoxScoreEditor homeEditor;
  BoxScoreEditor awayEditor;

  Connection conn;
  int seasonId;

  ButtonGroup choices = new ButtonGroup();
  JRadioButton homeChoice;
  JRadioButton awayChoice;

  /**
   * Every successful fetch replaces this table, and applyPreviewData and every getItem call read
   * it.
   */
  ArrayList2DTableModel<String> previewData = new ArrayList2DTableModel<String>(new ArrayList2D<String>(), true);
  JTable previewTable = new JTable(previewData);
  JScrollPane scroll = new JScrollPane(previewTable);

  JButton pasteData = new JButton(new AbstractAction("Fetch Clipboard") {
    public void actionPerformed(ActionEvent e) {
      fetchClipboardData();
    }
  });

  JLabel homeLabel;
  JLabel awayLabel;
  JLabel homeURLLabel;
  JLabel awayURLLabel;

  /**
   * Home buttons always use homeEditor's homeTeamId and away buttons always use awayEditor's
   * awayTeamId.
   */
  JButton gotoHomeTeamURLButton = new JButton(new AbstractAction("Goto Team URL") {
      public void actionPerformed(ActionEvent e) {
        gotoTeamURL(homeEditor.homeTeamId);
      }
    });
  JButton setHomeTeamURLButton = new JButton(new AbstractAction("Set Team URL") {
      public void actionPerformed(ActionEvent e) {
        setTeamURL(homeEditor.homeTeamId, homeEditor.homeTeam, homeURLLabel);
      }
    });
  JButton gotoAwayTeamURLButton = new JButton(new AbstractAction("Goto Team URL") {
      public void actionPerformed(ActionEvent e) {
        gotoTeamURL(awayEditor.awayTeamId);
      }
    });
  JButton setAwayTeamURLButton = new JButton(new AbstractAction("Set Team URL") {
      public void actionPerformed(ActionEvent e) {
        setTeamURL(awayEditor.awayTeamId, awayEditor.awayTeam, awayURLLabel);
      }
    });

  JButton okButton = new JButton(new AbstractAction("OK") {
      public void actionPerformed(ActionEvent e) {
        applyPreviewData();
      }
  });

  JButton cancelButton = new JButton(new AbstractAction("Cancel") {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
  });
  /**
   * Negative values are special handling codes that differ from real model column indices, which
   * are 0 or more; SKIP_COLUMN equals the -1 that findDataColumn returns for any unknown header,
   * so unknown columns are ignored.
   */
  private static final int COMPUTE_DEF_REBOUNDS = -4;
private static final int POSITION_GS = -2;
private static final int SKIP_COLUMN = -1;
/**
 * The one positive constant: model column 3 holds made field goals and column 4 the attempts, so a
 * '5-10' value fills both.
 */
private static final int FGM_COLUMN = 3;
private static final int MINUTES_PLAYED = -3;
private static final int PLAYER_NUMBER = -5;
private static final int PLAYER_NAME = -6;

  public PasteBoxScoreBasketball(JFrame parent, BoxScoreEditor homeEditor, BoxScoreEditor awayEditor,
                       Connection conn, int seasonId) {

    // The dialog is modal, so the setVisible(true) call at the end blocks until OK or Cancel hides
    // it.
    super(parent, "Paste Data", true);

    this.homeEditor = homeEditor;
    this.awayEditor = awayEditor;
    this.conn = conn;
    this.seasonId = seasonId;

    homeChoice = new JRadioButton(homeEditor.homeTeam);
    awayChoice = new JRadioButton(awayEditor.awayTeam);
    choices.add(homeChoice);
    choices.add(awayChoice);
    // Home is the default target, and fetchClipboardData may switch it to away when only the away
    // roster matches the pasted names.
    homeChoice.setSelected(true);

    homeLabel = new JLabel(homeEditor.homeTeam + ": ");
    awayLabel = new JLabel(awayEditor.awayTeam + ": ");
    homeURLLabel = new JLabel(getTeamURL(homeEditor.homeTeamId));
    awayURLLabel = new JLabel(getTeamURL(awayEditor.awayTeamId));

    scroll.setPreferredSize(new Dimension(700, 400));

    // The popup trigger is checked on both press and release because platforms differ in which
    // event carries it.
    previewTable.addMouseListener(new MouseAdapter() {
        @Override
		public void mousePressed(MouseEvent e) {
            if(e.isPopupTrigger())
               showPopup(e.getPoint());
        }
        @Override
		public void mouseReleased(MouseEvent e) {
           if(e.isPopupTrigger())
              showPopup(e.getPoint());
        }
    });

    JInsetPanel choicePanel = new FlowPanel(
      0, 5, 0,
      "Team:", homeChoice, awayChoice, 5, pasteData
    );
    JInsetPanel homePanel = new FlowPanel(
      0, 5, 0,
      homeLabel, homeURLLabel, gotoHomeTeamURLButton, setHomeTeamURLButton
    );
    JInsetPanel awayPanel = new FlowPanel(
      0, 5, 0,
      awayLabel, awayURLLabel, gotoAwayTeamURLButton, setAwayTeamURLButton
    );
    JInsetPanel top = new LeftSidePanel(
      0, 5,
      "<html>If the preview is empty, or it looks wrong, try copying the data again, then click 'Fetch Clipboard'.<br>IMPORTANT: For correct data import, please select the title row and the player rows from the source,<br>but don't include the TEAM or Totals row.",
      homePanel,
      awayPanel,
      choicePanel
    );
    JInsetPanel preview = new BorderPanel(scroll).addBorder(BorderFactory.createTitledBorder(" Preview "));

    JInsetPanel bottom = new BottomPanel(1,
      new MatrixPanel(
        1, 2, 10, 0,
        okButton, cancelButton
    ));

    JInsetPanel body = new BorderPanel(10,
      preview,
      top,
      null,
      bottom
    ).setInsets(10);

    getContentPane().add(body);

    // Filling the preview before pack lets the dialog size itself around the pasted data and
    // pre-selects the matching team.
    fetchClipboardData();

    pack();
    Rectangle screen = getGraphicsConfiguration().getBounds();
    // Centres the dialog on its screen; for example, a 700-pixel-wide dialog on a 1920-wide screen
    // at x=0 lands at x=610.
    setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
    setVisible(true);
  }

  private void gotoTeamURL(int teamID) {
    // This is either the stored URL or the default that getTeamURL falls back to.
    String url = getTeamURL(teamID);
    BrowserLauncher.openURL(url);
  }

  /**
   * The prompt opens with the current URL filled in, and Cancel returns null and changes nothing.
   * The label changes only after the database write succeeds, so on an SQLException it keeps the
   * old URL.
   */
  private void setTeamURL(int teamID, String teamName, JLabel label) {
    String url = getTeamURL(teamID);
    Object obj = JOptionPane.showInputDialog(null,
      "Enter Schedule URL for " + teamName,
      "Set Team Schedule URL", JOptionPane.INFORMATION_MESSAGE,
      null, null, url
    );
    if(obj != null) {
      url = obj.toString();
      try {
        PreparedStatement ps = conn.prepareStatement("Update TeamURL Set ScheduleURL=? WHERE TeamID=?");
        ps.setString(1, url);
        ps.setInt(2, teamID);
        // executeUpdate returns the number of changed rows, so 0 means this team has no TeamURL
        // row yet.
        if(ps.executeUpdate() == 0) {
          // a team without a TeamURL row gets one
          ps.close();
          ps = conn.prepareStatement("INSERT INTO TeamURL (TeamID, ScheduleURL) VALUES (?, ?)");
          ps.setInt(1, teamID);
          ps.setString(2, url);
          ps.executeUpdate();
        }
        ps.close();
        label.setText(url);
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Falls back to the fixed default when no row exists or the query throws; a row whose
   * ScheduleURL is NULL yields null.
   */
  private String getTeamURL(int teamID) {
    String url = "http://www.google.com";
    try {
      PreparedStatement ps = conn.prepareStatement("SELECT ScheduleURL FROM TeamURL WHERE TeamID=?");
      ps.setInt(1, teamID);
      ResultSet rs = ps.executeQuery();
      if(rs.next()) {
        url = rs.getString(1);
        rs.close();
      }
    } catch (SQLException e) {
      // keep whatever URL was found so far
    }
    return url;
  }

  private void fetchClipboardData() {
    // Both branches need avail. When neither succeeds, the old preview stays and ok stays false,
    // which disables OK.
    boolean avail = TransferHelper.checkClipboard(3);
    boolean ok = false;

    // A clipboard that already holds a table is used as is; header mapping happens only when it is
    // applied.
    if(avail && TransferHelper.isTable()) {
      previewData.setTable(TransferHelper.getCleaner().getTableData());
      ok = true;
    }

    else if (avail && !TransferHelper.isList()) {
      try {
        String text = null;

        if(TransferHelper.getCleaner() != null) {
          String html = TransferHelper.getCleaner().getResult();
          // HTML is used only when it contains a <br> tag in any case or spacing variant; any
          // other HTML is ignored in favour of the clipboard's plain string flavour.
          if(html.matches("(?is:.*<br ?/?>.*)"))
            text = HtmlEditor.makePlainText(html);
        }

        if(text == null) {
          text = TransferHelper.getTransferString(DataFlavor.stringFlavor);
        }

        // A null result means the text had fewer than 6 lines or a header line with fewer than 6
        // tokens.
        ArrayList2D<String> data = parseStatCrewBoxScore(text);
        if (data != null) {
          ok = true;
          previewData.setTable(data);
        }
      } catch (UnsupportedFlavorException e) { e.printStackTrace();
      } catch (IOException e) {               e.printStackTrace();
      }
    }

    // Both targets are fixed before any switch below, so the second scan checks the editor that
    // was not selected.
    BoxScoreEditor currentTarget = homeChoice.isSelected() ? homeEditor : awayEditor;
    BoxScoreEditor otherTarget   = homeChoice.isSelected() ? awayEditor : homeEditor;
    ArrayList2D<String> data = previewData.getTable();
    Boolean matchFound = false;

    // noQuery is raised on both models while lookups run and lowered afterwards; findPlayerRow
    // runs with prompting off but can still query PlayerMapping.
    currentTarget.tableModel.noQuery = true;
    otherTarget.tableModel.noQuery = true;

    // Row 0 is the header row, so data rows start at 1, and the first name that matches the
    // selected roster confirms the choice.
    for(int r = 1; r < data.getRowCount(); r++) {
      int playerCol = getPlayerColumn();
      int modelRow = findPlayerRow(getItem(r, playerCol), currentTarget, false);
      if(modelRow >= 0) {
        matchFound = true;
        break;
      }
    }
    // If no name matches the selected team but one matches the other, the radio selection flips to
    // that team; if neither matches, the selection stays as it was.
    if(!matchFound) {
      for(int r = 1; r < data.getRowCount(); r++) {
        int playerCol = getPlayerColumn();
        int modelRow = findPlayerRow(getItem(r, playerCol), otherTarget, false);
        if(modelRow >= 0) {
          matchFound = true;
          if(homeChoice.isSelected()) {
            awayChoice.setSelected(true);
            break;
          }
          homeChoice.setSelected(true);
          break;
        }
      }
    }
    currentTarget.tableModel.noQuery = false;
    otherTarget.tableModel.noQuery = false;

    // OK reflects only whether this fetch produced data, not whether any player matched.
    okButton.setEnabled(ok);
  }

  private ArrayList2D<String> parseStatCrewBoxScore(String text) {
    String[] rows = text.split("\n");
    if (rows.length < 6)
      return null;
    ArrayList<String> columns = new ArrayList<String>(Arrays.asList(rows[0].split("[\\s]+")));
    if (columns.size() < 6) return null;

    // mappings stays index-aligned with columns: it gets one entry per header visited, plus one
    // for any inserted position column.
    ArrayList<Integer> mappings = new ArrayList<Integer>(columns.size());

    for (int i = 0; i < columns.size(); i++) {
      int mapping = findDataColumn(columns.get(i));
      mappings.add(mapping);

      switch (mapping) {
        // A 'Player' header followed by 'Name' is merged into 'Player Name'. If the next header is
        // the field goal column, a synthetic 'P' header mapped to POSITION_GS is inserted and
        // skipped over, so '## Player Name FG FGA' becomes '##', 'Player Name', 'P', 'FG', 'FGA'.
        case PLAYER_NAME:
          if (columns.get(i + 1).equalsIgnoreCase("Name")) {
            columns.set(i, columns.get(i) + " " + columns.get(i + 1));
            columns.remove(i + 1);
          }
          if (findDataColumn(columns.get(i + 1)) == FGM_COLUMN) {
            columns.add(i + 1, "P");
            mappings.add(POSITION_GS);
            i++;
          }
          break;
      }
    }

    // Cells that a short line never reaches are left unset, and getItem reads a null cell as an
    // empty string.
    ArrayList2D<String> table = new ArrayList2D<String>(rows.length, columns.size());
    for (int c = 0; c < columns.size(); c++) {
      table.set(0, c, columns.get(c));
    }

    // One matcher is reused for every line through reset, so lookAhead and pushBack move through
    // the same token stream as the column loop.
    Matcher tokens = Pattern.compile("\\S+").matcher("");
    for (int r = 1; r < rows.length; r++) {
      tokens.reset(rows[r]);
      // Tokens beyond the header count are dropped.
      for (int c = 0; tokens.find() && c < columns.size(); c++) {
        String value = tokens.group();
        switch (mappings.get(c)) {
          case PLAYER_NAME:
            // the name runs until a single-letter position or a number
            String next = lookAhead(tokens);
            // For example, '12 Smith, John F 5-10' gives '12', then 'Smith, John', then stops at
            // 'F' and pushes it back so the P column reads 'F' and FG reads '5-10'.
            while (!next.isEmpty() && !next.matches("[a-zA-Z*-]") && !next.matches("[0-9-]+")) {
              value += " " + next;
              next = lookAhead(tokens);
            }
            if (!next.isEmpty()) {
              pushBack(tokens);
            }
            // Trailing dots are dropped, so 'Smith, J.' becomes 'Smith, J'.
            value = value.replaceAll("\\.+$", "");
            break;
          case POSITION_GS:
            // A token that is not a position, such as '5-10', leaves the position cell empty and
            // is pushed back so later values stay aligned.
            if (!value.matches("[a-zA-Z*-]+")) {
              value = "";
              pushBack(tokens);
            }
            break;
        }
        table.set(r, c, value);
      }
    }
    return table;
  }

  /**
   * The empty string returned at the end of a line is the name loop's stop signal.
   */
  private String lookAhead(Matcher tokens) {
    return tokens.find() ? tokens.group() : "";
  }

  // makes the next find() return the current token again
  private void pushBack(Matcher tokens) {
    // region() resets the matcher and restarts its search at the current token's start, keeping
    // the line's original end.
    tokens.region(tokens.start(), tokens.regionEnd());
  }

  /**
   * Writes the preview into the selected editor's table model, one data row per player, inside a
   * ProgressWindow task. Non-negative header mappings are model columns, and negative ones pick
   * special handling. Afterwards noQuery is cleared, doQuery is called and the dialog is hidden,
   * which lets the constructor's setVisible(true) return.
   */
  private void applyPreviewData() {
    BoxScoreEditor target = homeChoice.isSelected() ? homeEditor : awayEditor;
    ArrayList2D<String> data = previewData.getTable();

    target.tableModel.noQuery = true;

    new ProgressWindow("Loading Data", true, new ProgressWindow.Task() {
      @Override
	public void run(ProgressWindow.Status progress) throws Exception {
        int modelColumn;
        // The count is approximate: a normal row advances 1 plus the column count, an unknown
        // player exactly the column count, and a Team or Total row only 1.
        progress.setMax(data.getRowCount() * data.getColumnCount());
        boolean isStarredStarter;

        for(int r = 1; r < data.getRowCount(); r++) {
          int playerCol = getPlayerColumn();
          // The name is read uncleaned so that a trailing '*', which marks a starter, survives
          // this check.
          String player = getItem(r, playerCol, false);
          isStarredStarter = false;
          if(player.endsWith("*")) {
            isStarredStarter = true;
            player = player.substring(0, player.length()-1).trim();
          }

          int modelRow = findPlayerRow(player, target, true);
          progress.advance();

          // -1 covers unknown, cancelled and '(IGNORE ME)' rows, so ignored rows also get this
          // warning; the jump makes the row count one step per column.
          if(modelRow == -1) {
            JOptionPane.showMessageDialog(PasteBoxScoreBasketball.this,
              "Skipping unknown player '" + player + "'",
              "Paste Data", JOptionPane.WARNING_MESSAGE);
            progress.setCurrent(progress.getCurrent() + data.getColumnCount() - 1);
            continue;
          }

          // -2 marks Team, Total and Totals rows, which are skipped silently.
          if(modelRow == -2) {
            continue;
          }

          // A second header that maps to FGM_COLUMN, such as a second 'FG', writes its '2-4' value
          // to columns 5 and 6 instead of overwriting 3 and 4.
          Boolean processedFGA = false;
          // This becomes true once a DEF column, or a combined one such as 'OFF-DEF', appears to
          // the left, which stops a later REB column from computing defensive rebounds again.
          Boolean processedDReb = false;
          columnLoop:
          for(int c = 0; c < data.getColumnCount(); c++) {

            String header = getItem(0, c);
            modelColumn = findDataColumn(header);
            if (modelColumn == FGM_COLUMN) {
                if (processedFGA) modelColumn = 5;
                else processedFGA = true;
            } else if (modelColumn == 10 || (modelColumn == 9 && header.contains("-"))) {
                processedDReb = true;
            }

            String item = getItem(r, c);

            switch(modelColumn) {
              case SKIP_COLUMN:
                break;
              case PLAYER_NAME:
                // Cells holding only '-' count as empty because getItem strips trailing dashes; an
                // all-empty remainder ends the row with nothing written.
                boolean blank = true;
                for (int cc = c+1; cc < data.getColumnCount(); cc++) {
                  if (!"".equals(getItem(r, cc))) {
                    blank = false; break;
                  }
                }
                if (blank) {
                  break columnLoop;
                }
                // Otherwise model column 1 is set true, and column 2 too when the name carried the
                // starter star.
                target.tableModel.setValueAt(true, modelRow, 1);
                if(isStarredStarter)
                    target.tableModel.setValueAt(true, modelRow, 2);
                break;
              case PLAYER_NUMBER:
                break;
              case POSITION_GS:
                // The value is read uncleaned because cleaning would reduce '*' to an empty
                // string; any value other than empty or '-' sets column 2.
                item = getItem(r, c, false);
                if(!"".equals(item) && !"-".equals(item))
                    target.tableModel.setValueAt(true, modelRow, 2);
                break;
              case MINUTES_PLAYED:
                // Minutes without a colon get ':00' appended, so '32' becomes '32:00', while
                // '31:45' passes through unchanged.
                if(item.indexOf(":") == -1) {
                  item = item.trim() + ":00";
                  target.tableModel.setValueAt(item, modelRow, 17);
                } else {
                  target.tableModel.setValueAt(item, modelRow, 17);
                }
                break;
              case COMPUTE_DEF_REBOUNDS:
                // Defensive rebounds are this REB total minus the next column's number, so REB '7'
                // followed by '2' writes '5' to column 10; this is skipped when either value is
                // empty.
                if (!processedDReb && !item.isEmpty() && !getNumericItem(r, c+1).isEmpty()) {
                  target.tableModel.setValueAt(
                      Integer.toString(Integer.parseInt(item) - Integer.parseInt(getNumericItem(r, c+1))),
                      modelRow,
                      10
                  );
                }
                break;
              default:
                  // Trailing non-digits are stripped, so '12*' becomes '12' and 'DNP' becomes ''.
                  item = getNumericItem(r, c);
                  // A made-attempted pair fills two adjacent columns: FG '5-10' writes 5 to column
                  // 3 and 10 to column 4, and OFF-DEF '2-5' writes 2 to 9 and 5 to 10.
                  if(item.matches("\\d+-\\d+")) {
                    String[] parts = item.split("-");
                    target.tableModel.setValueAt(parts[0], modelRow, modelColumn);
                    target.tableModel.setValueAt(parts[1], modelRow, modelColumn + 1);
                  } else {
                    target.tableModel.setValueAt(item, modelRow, modelColumn);
                  }
            }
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
   * Only the header cell decides, so every row uses the same column: 1 after a '#' or '##' number
   * column, otherwise 0.
   */
  private int getPlayerColumn() {
    return "##".equals(getItem(0, 0)) || "#".equals(getItem(0, 0)) ? 1 : 0;
  }

  private String getNumericItem(int r, int c) {
    String item = getItem(r, c);
    // Digits inside the value, as in '5-10', are kept.
    item = item.replaceAll("\\D*$", "");
    return item;
  }

  private String getItem(int r, int c) {
    return getItem(r, c, true);
  }

  /**
   * Null cells read as empty and HTML is reduced to plain text. With clean set, trailing '-', '*'
   * and '/' are removed, so 'Smith*' becomes 'Smith' and '-' becomes ''.
   */
  private String getItem(int r, int c, boolean clean) {
    String item = previewData.getTable().get(r, c);
    if(item == null) return "";
    item = HtmlEditor.makePlainText(item);
    if(clean) item = item.replaceAll("[-*/]*$", "");
    return item;
  }

  /**
   * Keys are upper case because findDataColumn upper-cases headers before lookup. Paired keys such
   * as 'FGM-A', 'FTM-A' or 'OFF-DEF' map to the first of the two adjacent columns that a
   * made-attempted value fills.
   */
  static Map<String, Integer> columnMap = new HashMap<String, Integer>();
  static {
    columnMap.put("POS", POSITION_GS);
    columnMap.put("P", POSITION_GS);
    columnMap.put("GS", POSITION_GS);
    columnMap.put("MIN", MINUTES_PLAYED);
    columnMap.put("MP", MINUTES_PLAYED);
    // 'FG' fills one column or two depending on whether the cell holds a single number or a
    // made-attempted pair.
    columnMap.put("FG", FGM_COLUMN);
    columnMap.put("FGM", FGM_COLUMN);
    columnMap.put("FGA", 4);
    columnMap.put("FGM-A", FGM_COLUMN);
    columnMap.put("FGM-FGA", FGM_COLUMN);
    columnMap.put("FG-FGA", FGM_COLUMN);
    columnMap.put("3PT", 5);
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
    columnMap.put("ORB-DRB", 9);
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
    // Total rebounds under 'TOT' are ignored, while 'REB' triggers the defensive rebound
    // computation.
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
  private int findDataColumn(String header) {
    Integer col = columnMap.get(header.toUpperCase());
    return col == null ? -1 : col.intValue();
  }

  /**
   * Returns the model row, -2 for Team, Total or Totals, or -1 when the name stays unresolved. The
   * lookup tries the roster, then PlayerMapping, and only with promptIfNoMatch set does it ask the
   * user to map the name or create a player.
   */
  private int findPlayerRow(String player, BoxScoreEditor target, Boolean promptIfNoMatch) {
    String origPlayer = player;

    if(player.contains(" *")) {
      player = player.replace(" *", "");
    }

    int comma = player.indexOf(",");
    // Text after the first comma becomes the first name, so 'Smith, John' becomes 'John Smith'.
    if(comma != -1) {
      String first = player.substring(comma + 1).trim();
      String last = player.substring(0, comma).trim();
      player = first + " " + last;
    }

    int check = findPlayerRowInModel(player, target);
    if(check != -1) return check;
    // These checks come after the roster lookup and before any database or prompt work, so Team
    // and total rows never reach the dialog.
    if(player.equalsIgnoreCase("Team")) return -2;
    if(player.equalsIgnoreCase("Total")) return -2;
    if(player.equalsIgnoreCase("Totals")) return -2;

    String altName = null;
    try {
      // The mapped player's Name is looked up in the roster the same way; a database error falls
      // through to the prompt.
      PreparedStatement ps = conn.prepareStatement(
        "SELECT Player.Name FROM PlayerMapping INNER JOIN Player ON Player.Id=PlayerMapping.PlayerId WHERE SourceIdentifier=?");
      ps.setString(1, player);
      ResultSet rs = ps.executeQuery();
      if (rs.next()) altName = rs.getString(1);

      if (altName != null) {
        check = findPlayerRowInModel(altName, target);
        if (check != -1) return check;
      }
    } catch (SQLException e1) {
    }

    if (!promptIfNoMatch) {
      return -1;
    }

    // '(IGNORE ME)' is what the preview popup writes into a deleted row's name cell, so such rows
    // never prompt.
    if (player.equalsIgnoreCase("(IGNORE ME)")) {
      return -1;
    }

    final String thePlayer = player;
    // MutableInt carries the chosen row out of the anonymous Runnable, which cannot assign a local
    // variable; it stays -1 on Cancel.
    final MutableInt matched = new MutableInt(-1);

    UIUtils.performUITask(new Runnable() {
      @Override
	public void run() {
          ButtonGroup group = new ButtonGroup();
          JRadioButton mapToPlayer = new JRadioButton("Map to: ");
          JRadioButton createNewPlayer = new JRadioButton("Create new Player");
          group.add(mapToPlayer);
          group.add(createNewPlayer);
          mapToPlayer.setSelected(true);
          JComboBox players = new JComboBox(target.playerNames);
          // With an empty roster only 'Create new Player' can be chosen.
          if(target.playerNames.size() > 0) {
              players.setSelectedIndex(0);
          } else {
              createNewPlayer.setSelected(true);
              mapToPlayer.setEnabled(false);
              players.setEnabled(false);
          }

          int ans = JOptionPane.showConfirmDialog(
              PasteBoxScoreBasketball.this,
              new LeftSidePanel(
                  0, 5,
                  "Couldn't find player '" + thePlayer + "'.",
                  "Would you like to:",
                  new FlowPanel(mapToPlayer, 10, players),
                  createNewPlayer,
                  "(or click Cancel to skip)"
              ),
              "Can't Find Player", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE
          );

          if (ans == JOptionPane.OK_OPTION) {
            if (mapToPlayer.isSelected()) {
              // The mapping is stored under the normalized name, so a later paste of the same
              // spelling resolves through the PlayerMapping query above.
              createPlayerMapping(thePlayer, (BoxScoreEditor.PlayerName) players.getSelectedItem());
              matched.setValue(findPlayerRowInModel(players.getSelectedItem().toString(), target));
            } else if (createNewPlayer.isSelected()) {
              // The new player is stored under the normalized name and the model is reloaded, so
              // searching for thePlayer finds the new row.
              createNewPlayerRecord(thePlayer, origPlayer, target);
              matched.setValue(findPlayerRowInModel(thePlayer, target));
            }
          }
       }
    });

    if(matched.intValue() != -1)
      return matched.intValue();

    return -1; //not found
  }

  /**
   * Stores a source spelling for an existing player id with DataSourceId 1; on an SQL error the
   * mapping is printed and not saved.
   */
  private void createPlayerMapping(String mapFrom, BoxScoreEditor.PlayerName mapTo) {
    try {
      PreparedStatement ps = conn.prepareStatement(
        "INSERT INTO PlayerMapping (PlayerId, DataSourceId, SourceIdentifier) VALUES (?,1,?)");
      ps.setInt(1, mapTo.id);
      ps.setString(2, mapFrom);
      ps.executeUpdate();
      ps.close();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Inserts the player, then a PlayerSeason row and a CompetitionPlayerStats row for the target
   * team, and reloads the model even if an insert threw.
   */
  private void createNewPlayerRecord(String player, String origPlayer, BoxScoreEditor target) {
    String last, first;
    int comma = origPlayer.indexOf(",");

    // A comma in the original text splits 'Last, First'. Otherwise the last space splits the name,
    // so 'John Paul Smith' gives first 'John Paul' and last 'Smith', and a single word gives an
    // empty first name.
    if(comma != -1) {
      last = origPlayer.substring(0, comma).trim();
      first = origPlayer.substring(comma + 1).trim();
    } else {
      comma = player.lastIndexOf(" ");
      first = comma == -1 ? "" : player.substring(0, comma).trim();
      last = player.substring(comma + 1).trim();
    }

    try {
      PreparedStatement ps = conn.prepareStatement(
        "INSERT INTO Player (Name, First, Last, City) VALUES (?, ?, ?, 'NEW')",
        PreparedStatement.RETURN_GENERATED_KEYS);
      ps.setString(1, player);
      ps.setString(2, first);
      ps.setString(3, last);
      ps.executeUpdate();
      // The generated key is the new player's id, which both following inserts use.
      ResultSet rsKey = ps.getGeneratedKeys();
      rsKey.next();
      int playerId = rsKey.getInt(1);
      rsKey.close();
      ps.close();

      // The editor's home flag picks which of its two team ids the player joins.
      int teamId = ((target.home) ? target.homeTeamId : target.awayTeamId);

      ps = conn.prepareStatement(
        "INSERT INTO PlayerSeason (PlayerId, SeasonId, TeamId, Active) VALUES (?, ?, ?, 1)");
      ps.setInt(1, playerId);
      ps.setInt(2, seasonId);
      ps.setInt(3, teamId);
      ps.executeUpdate();
      ps.close();

      ps = conn.prepareStatement(
        "INSERT INTO CompetitionPlayerStats (CompetitionId, PlayerId, TeamId) VALUES (?,?,?)");
      ps.setInt(1, target.getCompetition());
      ps.setInt(2, playerId);
      ps.setInt(3, teamId);
      ps.executeUpdate();
      ps.close();
    } catch (SQLException e) {
      e.printStackTrace();
    }

    target.tableModel.doQuery();
  }

  /**
   * Matches model column 0 case-insensitively and returns the first matching row.
   */
  private int findPlayerRowInModel(String player, BoxScoreEditor target) {
    for (int i = 0; i < target.tableModel.getRowCount() - 1; i++) { //don't check for row in Total row
      if (player.equalsIgnoreCase((String) target.tableModel.getValueAt(i, 0)))
        return i;
    }
    return -1;
  }

  /**
   * Builds a one-item menu for the clicked preview row, labelled with the row's first cell, which
   * is the number when the source has a number column. Confirming writes '(IGNORE ME)' into the
   * player cell, so applyPreviewData skips that row.
   */
  private void showPopup(Point point) {
     JPopupMenu popup = new JPopupMenu();
     
     final int rowIndex = previewTable.rowAtPoint(point);
     final ArrayList2DTableModel model = (ArrayList2DTableModel) previewTable.getModel();
     final String rowName = model.getValueAt(rowIndex, 0).toString();
     JMenuItem menuDeleteRow = new JMenuItem(new AbstractAction("Delete " + rowName) {

          @Override
          public void actionPerformed(ActionEvent e) {
              int result;
              
              String msg = "Are you sure you want to ignore row: " + rowName;
              String title = "Skip Confirmation";
              
              result = JOptionPane.showConfirmDialog(PasteBoxScoreBasketball.this, msg, title,
                      JOptionPane.OK_CANCEL_OPTION,
                      JOptionPane.QUESTION_MESSAGE);
              
              if (result == JOptionPane.OK_OPTION){
                  model.mySetValueAt("(IGNORE ME)", rowIndex, getPlayerColumn());
              }
        }              
     });
     
     popup.add(menuDeleteRow);
     popup.show(previewTable, point.x, point.y);
  }
}
