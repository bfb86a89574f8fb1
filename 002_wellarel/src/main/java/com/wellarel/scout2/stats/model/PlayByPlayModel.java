/*
 * Presents a competition's play-by-play events as an editable Swing table where each event detail
 * is one row, and writes edits back to the event objects. The constructor takes the events of one
 * period, or of every period when period is 0. It flattens them into resultSet and hooks table
 * listeners that open a right-click menu and load player and event choices into the column
 * editors. All rows of one event share a single CompetitionEventDataModel, so event-level edits
 * reach every one of those rows at once. Detail edits are also mirrored into the event's own
 * detail list, reached through list. getPeriodModelList regroups list by period, and submitToAPI
 * posts such period models as JSON to the stats service and parses the reply.
 */
package com.wellarel.scout2.stats.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.GridBagHelper;
import com.wellarel.scout2.stats.editor.PlayByPlayEditor;
import com.wellarel.scout2.stats.editor.PostgresSqlUtils;
import com.wellarel.scout2.stats.editor.SQLChoice;
import com.wellarel.scout2.stats.editor.Scout2BasketballEditor;
import com.wellarel.scout2.stats.editor.UUIDBase64;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.sql.Connection;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

/**
 * Table model whose rows come from resultSet rather than the DefaultTableModel data vector, so the
 * row count, cell values and edits are all served from resultSet.
 */
public class PlayByPlayModel extends DefaultTableModel {

  /**
   * Period shown by this model; 0 selects every period.
   */
  private Integer period;
  /**
   * One entry per table row: a detail copy linked to its parent event, or a placeholder with null
   * prop, info and value for an event that has no details.
   */
  private List<CompetitionEventDetailDataModel> resultSet;
  private Vector<CompetitionEventDetailDataModel> dataVector = new Vector<CompetitionEventDetailDataModel>();
  private int nRows;
  /**
   * setValueAt chooses its branch by these header texts, while getValueAt goes by position, so
   * renaming or reordering a header changes how edits are handled.
   */
  private String[] columnNames = new String[] { "Team", "Player", "Time", "Event", "Description", "prop", "info",
      "value" };
  private Vector<String> columnNamesVector = new Vector<String>(Arrays.asList(columnNames));
  /**
   * Choices offered by the editor of column 3 (Event), in this order.
   */
  private List<String> eventTypes = Arrays.asList("StartPeriod", "PlayerIn", "PlayerOut", "TeamDefPts", "ShotMissed",
      "ShotScore", "ThreePtMissed", "ThreePtScore", "Assist", "FreeThrowMissed", "FreeThrowScore", "Rebound",
      "TeamRebound", "Foul", "Violation", "Turnover", "Steal", "Block", "TimeOut", "Ejection", "InstantReplay",
      "JumpBall", "EndPeriod");

  /**
   * Display names keyed by "home" and "away", used to turn an event's side into a team name and
   * back.
   */
  Map<String, String> teamMap;
  /**
   * Set when a team is picked in the editor's team combo; setValueAt treats a Team-column edit
   * only while it is set and clears it after any edit.
   */
  boolean teamChanged;
  boolean playerChanged;
  Connection conn;
  UUID competitionId;
  JTable table = null;
  PlayByPlayEditor playByPlayEditor;
  /**
   * Source events, in load order, that the table rows point to. For a single period this is the
   * period model's own event list, so adding or removing events changes that period model
   * directly.
   */
  List<CompetitionEventDataModel> list = null;
  /**
   * When true, edits do not raise PlayByPlayEditor.isDataChanged.
   */
  boolean isPaste;
  boolean isPopupOpen = false;
  
  /**
   * Shared editor component for column 3; it is filled once and reused on every focus change.
   */
  JComboBox<String> eventCombo = new JComboBox<String>();
  List<CompetitionEventPeriodDataModel> periodModelList = new ArrayList<CompetitionEventPeriodDataModel>();
  public PlayByPlayModel() {
  }

  public PlayByPlayModel(Connection conn, UUID competitionId, Integer period,
      List<CompetitionEventPeriodDataModel> model, Map<String, String> teamMap, JTable table,
      PlayByPlayEditor playByPlayEditor, boolean isPaste) {
    this.period = period;
    this.conn = conn;
    this.teamMap = teamMap;
    this.table = table;
    this.playByPlayEditor = playByPlayEditor;
    this.competitionId = competitionId;
    this.periodModelList = model;
    this.isPaste = isPaste;
    // Collectors.toMap throws IllegalStateException if two period models share a period number and
    // NullPointerException if a period's event list is null, so each period must appear once with
    // a non-null list.
    Map<Integer, List<CompetitionEventDataModel>> competitionEventDataMap = model.stream().collect(
        Collectors.toMap(CompetitionEventPeriodDataModel::getPeriod, CompetitionEventPeriodDataModel::getEvents));

    list = new ArrayList<CompetitionEventDataModel>();
    // The periods are concatenated in the map's iteration order, which toMap does not promise to
    // be ascending.
    if (period == 0) { // all periods
      Iterator it = competitionEventDataMap.entrySet().iterator();
      while (it.hasNext()) {
        @SuppressWarnings("unchecked")
        Map.Entry<Integer, List<CompetitionEventDataModel>> pair = (Map.Entry<Integer, List<CompetitionEventDataModel>>) it
            .next();
        List<CompetitionEventDataModel> eventList = pair.getValue();
        for (CompetitionEventDataModel ced : eventList) {
          // Stamping the period on each event lets unflattenResultSet regroup list later and lets
          // a new event copy the period of the row it is inserted after.
          ced.setPeriod(pair.getKey());
        }
        list.addAll(eventList);
      }
    } else {
      list = competitionEventDataMap.get(period);
      for (CompetitionEventDataModel ced : list) {
        ced.setPeriod(period);
      }
    }

    // Builds resultSet; for example, an event with two details and an event with none give three
    // rows.
    flatenEvents(list);
    // nRows stays at the initial row count, so rows added later do not change it.
    nRows = resultSet.size();
    table.setGridColor(Color.lightGray);

    // Makes the JTable reload its rows and cells from resultSet.
    fireTableDataChanged();

    // Only a SELECTED change counts, so the deselection of the previous team does not set the
    // flag.
    playByPlayEditor.getTeamNames().addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          teamChanged = true;
        }
      }
    });

    // The anonymous listener classes below are named after PlayByPlayModel, so this removes the
    // listeners an earlier model installed on the same table and leaves the table's other
    // listeners in place. Without it, each new model would add another popup handler.
    MouseListener[] listeners = table.getMouseListeners();
    for (int i = 0; i < listeners.length; i++) {
      if (listeners[i].getClass().getName().contains("PlayByPlayModel")) {
        table.removeMouseListener(listeners[i]);
      }
    }
    // The popup trigger is tested on both press and release because platforms differ on which of
    // the two carries it.
    table.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) { // if the event shows the menu
          showPopup(e.getPoint());
        }
      }

      public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) { // if the event shows the menu
          showPopup(e.getPoint());
        }
      }
    });

    FocusListener[] focusListeners = table.getFocusListeners();
    for (int i = 0; i < focusListeners.length; i++) {
      if (focusListeners[i].getClass().getName().contains("PlayByPlayModel")) {
        table.removeFocusListener(focusListeners[i]);
      }
    }
    // Same cleanup as for the mouse listeners, so focus handlers from an earlier model do not stay
    // active.
    table.addFocusListener(new FocusAdapter() {

      @Override
      public void focusGained(FocusEvent e) {
        // While a Player cell is being edited, the player choices are reloaded for the team of the
        // edited row.
        if (((JTable) e.getSource()).getEditingColumn() == 1) {
          getPlayerCombobox(((JTable) e.getSource()).getEditingRow(), ((JTable) e.getSource()).getEditingColumn());
        }

        // While an Event cell is being edited, the event-type combo is installed as that column's
        // editor.
        if (((JTable) e.getSource()).getEditingColumn() == 3) {
          setUpEventColumnComboBox();
        }
      }

      @Override
      public void focusLost(FocusEvent e) {
        if (((JTable) e.getSource()).getEditingColumn() == 1) {
          getPlayerCombobox(((JTable) e.getSource()).getEditingRow(), ((JTable) e.getSource()).getEditingColumn());
        }

        if (((JTable) e.getSource()).getEditingColumn() == 3) {
          setUpEventColumnComboBox();
        }
      }
    });

   
  }
  
  /**
   * Builds a fresh menu on each trigger. Every action uses the row under the click, captured when
   * the menu opens, so it acts on that row even if the selection moves before an item is chosen.
   */
  private void showPopup(Point point) {
    JPopupMenu popup = new JPopupMenu();
    int rowIndex = table.rowAtPoint(point);
    // The new detail row is linked to the same event as the clicked row, so it shows that event's
    // team, player, time and text in columns 0–4.
    JMenuItem addDetail = new JMenuItem(new AbstractAction("Add detail to selected event ") {
      public void actionPerformed(ActionEvent e) {
        // add a row below the selected row
        CompetitionEventDetailDataModel ced = resultSet.get(rowIndex);

        JTextField prop = new JTextField(20);
        JTextField info = new JTextField(20);
        JTextField value = new JTextField(20);
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setLayout(new GridBagLayout());
        GridBagHelper pos = new GridBagHelper();

        panel.add(new JLabel("Prop:"), pos.nextRow());
        panel.add(prop, pos.nextCol());
        panel.add(new JLabel("Info:"), pos.nextRow());
        panel.add(info, pos.nextCol());
        panel.add(new JLabel("Value:"), pos.nextRow());
        panel.add(value, pos.nextCol());

        int result = JOptionPane.showConfirmDialog(null, panel, "Please Enter Event Details",
            JOptionPane.OK_CANCEL_OPTION);
        if (result == JOptionPane.OK_OPTION) {
          // The value field is parsed as a float and rounded, so 2.6 is stored as 3. An empty
          // field leaves the value unset. A non-numeric field throws NumberFormatException here,
          // before the row is added.
          CompetitionEventDetailDataModel newDetail = new CompetitionEventDetailDataModel();
          // Only prop, info and value are copied into the row, while the event's detail list gets
          // the float value as well through putDetail.
          newDetail.setEventDataModel(ced.getEventDataModel());
          newDetail.setProp(prop.getText());
          newDetail.setInfo(info.getText());
          if (value.getText().length() > 0) {
            newDetail.setValue(Math.round(Float.parseFloat(value.getText())));
          }
          // The row goes directly below the clicked row, next to the event's other details in the
          // table.
          resultSet.add(rowIndex + 1, newDetail);
          // if the detail is added to the original data from db , then it must be added to list also
          if (list.contains(ced.getEventDataModel())) {
            CompetitionEventDataModel cem = ced.getEventDataModel();
            Float fValue = null;
            Integer intValue = null;
              if (value.getText().length() > 0) {
                //because value is float
                fValue = Float.parseFloat(value.getText());
                intValue = Math.round(fValue);
              }
            
            cem.putDetail(prop.getText(), intValue, fValue, info.getText());
          }
          fireTableDataChanged();
        }
      }
    });

    // Creates an event with a new id and the clicked row's period. It has no details, so its row
    // has a null prop and its info and value cells stay read-only until a prop is entered.
    JMenuItem addEvent = new JMenuItem(new AbstractAction("Add new competitionEvent") {
      public void actionPerformed(ActionEvent e) {
        // add a row below the selected row
        CompetitionEventDetailDataModel ced = resultSet.get(rowIndex);
        CompetitionEventDataModel cem = new CompetitionEventDataModel();
        cem.setId(UUIDBase64.generateId());
        cem.setPeriod(ced.getEventDataModel().getPeriod());
        CompetitionEventDetailDataModel newEventDetail = new CompetitionEventDetailDataModel();
        newEventDetail.setEventDataModel(cem);
        
        // In list the new event goes directly after the clicked row's event, so for an event with
        // several detail rows it sits after that event even when a lower detail row was clicked.
        if (list.contains(ced.getEventDataModel())) {
          int listObjRowIdx = list.indexOf(ced.getEventDataModel());
          list.add(listObjRowIdx + 1, cem);
        }
        // The visible row is inserted directly below the clicked row.
        if(rowIndex+1<=table.getRowCount()) {
          addnewRow(rowIndex + 1, newEventDetail);
        }
      }
    });

    // Removes the event from list and every table row that carries its id, so all its detail rows
    // vanish together. The rows are matched by id rather than by object.
    JMenuItem deleteEvent = new JMenuItem(new AbstractAction("Delete selected event and all details") {
      public void actionPerformed(ActionEvent e) {
        int result = JOptionPane.showConfirmDialog(Commons.getAppFrame(),
            "Are you sure you want to delete the event detail", Commons.getAppName(), JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
          // 1. get the id , 2. delete from list
          String eventId = resultSet.get(rowIndex).getEventDataModel().getId();
          
          //delete from the original data
          CompetitionEventDataModel cem = list
              .get(list.indexOf(resultSet.get(rowIndex).getEventDataModel()));
          // Removing the event from list keeps it out of the period models that getPeriodModelList
          // builds.
          list.remove(cem);
          // 3. remove from resultSet
          for (Iterator<CompetitionEventDetailDataModel> iterator = resultSet.iterator(); iterator.hasNext(); ) {
            CompetitionEventDetailDataModel ced = iterator.next();
            if (ced.getEventDataModel().getId().equals(eventId)) {
              // Remove the current element from the iterator and the list.
              iterator.remove();
            }
          }
          fireTableDataChanged();
        }
      }
    });

    // Removes one detail row. In the event's own detail list, every detail whose prop matches the
    // row's prop, ignoring case, is removed, but only the clicked row leaves the table.
    JMenuItem deleteDetail = new JMenuItem(new AbstractAction("Delete selected detail") {
      public void actionPerformed(ActionEvent e) {
        int result = JOptionPane.showConfirmDialog(Commons.getAppFrame(),
            "Are you sure you want to delete the event detail", Commons.getAppName(), JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
          // 1. delete detail with a particular prop
          CompetitionEventDetailDataModel ced = resultSet.get(rowIndex);
          if (list.contains(ced.getEventDataModel())) {
            CompetitionEventDataModel cem = list.get(list.indexOf(ced.getEventDataModel()));
            
            for (Iterator<CompetitionEventDetailDataModel> iterator = cem.getDetails().iterator(); iterator.hasNext(); ) {
              CompetitionEventDetailDataModel detail = iterator.next();
              if (detail.getProp().equalsIgnoreCase(ced.getProp())) {
                // Remove the current element from the iterator and the list.
                iterator.remove();
              }
            }
          }
          
          // 2. remove the record from the table
          resultSet.remove(ced);
          fireTableDataChanged();
        }
      }
    });

    popup.add(addDetail);
    popup.add(addEvent);
    popup.add(deleteDetail);
    popup.add(deleteEvent);

    popup.show(table, point.x, point.y);

  }

  /**
   * The event types are added only when the combo is empty, so each appears once. The focus
   * listener calls this on every focus change while column 3 is being edited.
   */
  public void setUpEventColumnComboBox() {
    if (eventCombo.getItemCount() == 0) {
      for (String s : eventTypes) {
        eventCombo.addItem(s);
      }
    }
    if (table.getColumnModel().getColumnCount() > 0)
      table.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(eventCombo));
  }

  /**
   * Inserts one row at the given index and reports just that row, so the table does not reload
   * every row.
   */
  public void addnewRow(int row, CompetitionEventDetailDataModel rowData) {
    resultSet.add(row, rowData);
    fireTableRowsInserted(row, row);
  }

  /**
   * Loads the players who appear in this competition's events for the team on row x's side into
   * the existing column-1 combo, reusing that component with a new model. The column argument y is
   * not read. Any failure here, such as a row with no side, is swallowed and leaves the editor as
   * it was.
   */
  private void getPlayerCombobox(int x, int y) {
    try {
      String side = resultSet.get(x).getEventDataModel().getSide();
      // Any side other than exactly "home" selects the away team.
      UUID teamId = side.equals("home") ? playByPlayEditor.getHomeTeamId() : playByPlayEditor.getAwayTeamId();
      @SuppressWarnings("unchecked")
      JComboBox<SQLChoice.Value> combo = (JComboBox<SQLChoice.Value>) ((DefaultCellEditor) table.getColumnModel()
          .getColumn(1).getCellEditor()).getComponent();
      String playerSql = "select id, `Name` from `Player` where id in (select distinct `playerId` from `CompetitionEvent` where `competitionId` ='"
          + competitionId + "' and `teamId`='" + teamId + "')";
      SQLChoice playerNames;
      playerNames = new SQLChoice(conn, PostgresSqlUtils.formatSqlString(playerSql));

      // A blank first choice with a null id lets the user clear the player; setValueAt treats a
      // null id as clearing.
      playerNames.getOptions().add(0, new SQLChoice.Value(null, ""));
      combo.setModel(playerNames.getModel());

      table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(combo));
      combo.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          playerChanged = true;
        }
      });
    } catch (Exception e1) {
    }
  }

  /**
   * Replaces resultSet with one row per detail of each event, copying prop, info and value into a
   * new object that points back to its event. Events with no details, or a null detail list, get
   * one placeholder row. A null event list gives an empty table. Errors are printed and leave
   * whatever rows were built so far.
   */
  public void flatenEvents(List<CompetitionEventDataModel> events) {
    try {
      resultSet = new ArrayList<CompetitionEventDetailDataModel>();
      if (events != null) {
        for (CompetitionEventDataModel c : events) {
          if (c.getDetails() != null && c.getDetails().iterator().hasNext()) {
            for (CompetitionEventDetailDataModel detail : c.getDetails()) {
              CompetitionEventDetailDataModel data = new CompetitionEventDetailDataModel();
              data.setEventDataModel(c);
              data.setProp(detail.getProp());
              data.setInfo(detail.getInfo());
              data.setValue(detail.getValue());
              resultSet.add(data);
            }
          } else {
            CompetitionEventDetailDataModel data = new CompetitionEventDetailDataModel();
            data.setEventDataModel(c);
            data.setProp(null);
            data.setInfo(null);
            data.setValue(null);
            resultSet.add(data);
          }
        }

      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Sets a wait cursor on the table's fifth ancestor, serializes the given period models to JSON
   * and posts them to the events endpoint of this competition under the given league. The flags
   * are sent as query parameters. The reply body is read as text and mapped to a ResponseModel,
   * and null is returned if it cannot be parsed. The periodModelList argument, not the field of
   * the same name, is what gets sent.
   */
  public ResponseModel submitToAPI(List<CompetitionEventPeriodDataModel> periodModelList, UUID leagueId,
      String dbChange, boolean force, boolean createPlayers, UUID dataSource, boolean dryRun) {
    table.getParent().getParent().getParent().getParent().getParent()
        .setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    ObjectMapper mapperObj = new ObjectMapper();
    String jsonStr = null;
    try {
      jsonStr = mapperObj.writeValueAsString(periodModelList);
    } catch (JsonProcessingException e) {
      e.printStackTrace();
    }

    Client client = ClientBuilder.newClient();
    client.register(CompetitionEventDataModel.class);

    // The league and competition ids are placed in the path, for example
    // /{leagueId}/stats/{competitionId}/events, appended to the API server URL.
    String path = "/" + leagueId + "/stats/" + competitionId + "/events";
    WebTarget target = client.target(Scout2BasketballEditor.API_SERVER_URL)
        .queryParam("update_boxscore", dbChange)
        .queryParam("force", force)
        .queryParam("update_stats", "all")
        .queryParam("create_players", createPlayers)
        .queryParam("dry_run", dryRun)
        .queryParam("source", dataSource);

    // The request carries the bearer token from Scout2BasketballEditor and asks for JSON back.
    Response response = target.path(path).request()
        .header("Authorization", "Bearer " + Scout2BasketballEditor.ACCESS_TOKEN)
        .accept("application/json")
        .post(Entity.json(jsonStr));

    String entity = response.readEntity(String.class);

    ObjectMapper mapper = new ObjectMapper();
    ResponseModel responseObj = null;
    try {
      responseObj = mapper.readValue(entity, ResponseModel.class);
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Restores the default cursor on the same ancestor that received the wait cursor.
    table.getParent().getParent().getParent().getParent().getParent()
        .setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    return responseObj;
  }

  /**
   * Parses minutes, a colon and seconds, with an optional dot and one fractional digit; the
   * fraction is accepted but not used by parseTime, and minutes resolve only within 0–59.
   */
  private static final DateTimeFormatter timeFormat = new DateTimeFormatterBuilder()
      .appendValue(ChronoField.MINUTE_OF_HOUR).appendLiteral(':').appendValue(ChronoField.SECOND_OF_MINUTE)
      .optionalStart().appendLiteral('.').appendFraction(ChronoField.MILLI_OF_SECOND, 0, 1, false).optionalEnd()
      .toFormatter();

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    return String.class;
  }

  /* Return the column names to print in the header of the table */
  @Override
  public String getColumnName(int column) {
    return columnNames[column];
  }

  // the number of rows in the data source
  @Override
  public int getRowCount() {
    // resultSet is null until flatenEvents runs, for example while the DefaultTableModel
    // constructor is still executing, so the count is 0 then.
    return resultSet != null ? resultSet.size() : 0;
  }

  // the number of columns in the data source
  @Override
  public int getColumnCount() {
    return columnNames.length;
  }

  public int getnRows() {
    return nRows;
  }

  public void setnRows(int nRows) {
    this.nRows = nRows;
  }

  public List<CompetitionEventDetailDataModel> getResultSet() {
    return resultSet;
  }

  @Override
  public Object getValueAt(int row, int column) {
    // Only rows past the end of resultSet get null.
    if (row >= getRowCount()) {
      return null;
    } 

    Object userAttribute = null;
    CompetitionEventDetailDataModel userObject = resultSet.get(row);

    // Columns 0 to 4 read from the shared event, so every detail row of an event shows the same
    // values there, while columns 5 to 7 come from the row's own detail.
    switch (column) {
    case 0:
      // A null side leaves the cell blank. Any side other than "home", ignoring case, shows the
      // away team's name.
      if(userObject.getEventDataModel().getSide() != null) {
        userAttribute = userObject.getEventDataModel().getSide().equalsIgnoreCase("home")
            ? teamMap.get("home")
            : teamMap.get("away");
      }      
      break;
    case 1:
      // The player is a JSON node; a missing node or a missing "name" field both show an empty
      // string.
      userAttribute = (userObject.getEventDataModel().getPlayer() != null)
          ? ((userObject.getEventDataModel().getPlayer().get("name") != null)
              ? userObject.getEventDataModel().getPlayer().get("name").textValue()
              : "")
          : "";
      break;
    case 2:
      // Time is kept as seconds and shown as mm:ss.
      userAttribute = parseTime(userObject.getEventDataModel().getTime());
      break;
    case 3:
      userAttribute = userObject.getEventDataModel().getEvent();
      break;
    case 4:
      userAttribute = userObject.getEventDataModel().getDescription();
      break;
    case 5:
      userAttribute = userObject.getProp();
      break;
    case 6:
      userAttribute = userObject.getInfo();
      break;
    case 7:
      userAttribute = userObject.getValue();
      break;
    default:
      break;
    }
    return userAttribute;
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    // Info and value are matched to the event's details by prop in setValueAt, so they can be
    // edited only after the row has a non-empty prop.
    if (columnIndex == 6 || columnIndex == 7) {
      CompetitionEventDetailDataModel ced = resultSet.get(rowIndex);
      if (ced.getProp() == null || ced.getProp().isEmpty()) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Formats seconds as two-digit minutes and seconds with minutes taken modulo 60, for example 754
   * gives "12:34" and 3725 gives 62 minutes and so "02:05".
   */
  private String parseTime(int time) {
    int sec = time % 60;
    int min = (time / 60) % 60;
    return String.format("%02d:%02d", min, sec);
  }

  /**
   * Returns minutes * 60 + seconds, for example "12:34" gives 754. If parsing fails and the text
   * is five characters with the colon second, its first four characters are parsed behind a
   * leading zero, so "5:301" becomes "05:30" and gives 330. Otherwise the parse error is rethrown,
   * and setValueAt catches and prints it.
   */
  private int parseTime(String time) {
    try {
      TemporalAccessor parsed = timeFormat.parse(time);
      return parsed.get(ChronoField.SECOND_OF_MINUTE) + 60 * parsed.get(ChronoField.MINUTE_OF_HOUR);
    } catch (Exception ex) {
      if (time.length() == 5 && time.indexOf(':') == 1) {
        time = "0" + time.substring(0, 4);
        TemporalAccessor parsed = timeFormat.parse(time);
        return parsed.get(ChronoField.SECOND_OF_MINUTE) + 60 * parsed.get(ChronoField.MINUTE_OF_HOUR);
      }
      throw ex;
    }
  }
  
  /* Assign a value to the cell */
  @Override
  public void setValueAt(Object value, int rowIndex, int columnIndex) {
    try {
      // Rows past the end of resultSet are never edited.
      if (rowIndex < getRowCount()) {
        // A Team edit is handled only after a team was actually picked in the team combo.
        if ("Team".equalsIgnoreCase(columnNames[columnIndex]) && teamChanged) {
          if (!isPaste) {
            PlayByPlayEditor.isDataChanged = true;
          }
          playerChanged = false;
          // 1. make a query to get players for this team
          // 2. to enact the editable property of player box in the particular row
          // get teamId from the value of the team box
          String teamName = value instanceof SQLChoice.Value ? ((SQLChoice.Value) value).getLabel() : "";
          String side = teamName.equalsIgnoreCase(teamMap.get("home")) ? "home" : "away";
          UUID teamId = value instanceof SQLChoice.Value ? ((SQLChoice.Value) value).getId() : null;

          // get the event id based on the rowIndex
          String eventId = resultSet.get(rowIndex).getEventDataModel().getId();
          // Rows are matched by event id, so every detail row of the event shows the new team.
          for (CompetitionEventDetailDataModel ced : resultSet) {
            if (ced.getEventDataModel().getId().equals(eventId)) {
              ced.getEventDataModel().setSide(side);
            }
          }
          
          fireTableDataChanged();
          table.requestFocus();
          String playerSql = "select id, `Name` from `Player` where id in (select distinct `playerId` from `CompetitionEvent` where `competitionId` ='"
              + competitionId + "' and `teamId`='" + teamId + "')";
          SQLChoice playerNames = new SQLChoice(conn, PostgresSqlUtils.formatSqlString(playerSql));
          playerNames.getOptions().add(0, new SQLChoice.Value(null, ""));
          // Deferred so the table finishes the current edit before the Player cell to the right is
          // opened with the new team's players and its list popped open.
          SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              if (table.editCellAt(rowIndex, columnIndex + 1)) {
                @SuppressWarnings("unchecked")
                final JComboBox<SQLChoice.Value> combo = (JComboBox<SQLChoice.Value>) ((DefaultCellEditor) table
                    .getColumnModel().getColumn(1).getCellEditor()).getComponent();
                combo.setModel(playerNames.getModel());
                table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(combo));
                combo.showPopup();

                combo.addItemListener(new ItemListener() {

                  @Override
                  public void itemStateChanged(ItemEvent e) {
                    // A player pick is applied only while teamChanged is still set, and it is
                    // checked against the chosen team's player list. A player from the other team
                    // is rejected with a console message, and the flag is then cleared.
                    if (e.getStateChange() == ItemEvent.SELECTED && teamChanged) {
                      try {
                        UUID playerId = ((SQLChoice.Value) combo.getSelectedItem()).getId();
                        String playerName = ((SQLChoice.Value) combo.getSelectedItem()).getLabel();
                        System.out.println("selected player is: " + playerName);
                        // the chosen player must belong to the chosen team
                        // if playerId is null , the player is cleared
                        if (playerId == null || (teamName.trim().equalsIgnoreCase(playByPlayEditor.getAwayTeam().trim())
                            && getPlayersAsList(playByPlayEditor.getAwayplayerNames().iterator())
                                .contains(playerName))
                            || (teamName.equalsIgnoreCase(playByPlayEditor.getHomeTeam())
                                && getPlayersAsList(playByPlayEditor.getHomeplayerNames().iterator())
                                    .contains(playerName))) {
                          ObjectMapper mapper = new ObjectMapper();
                          ObjectNode player = mapper.createObjectNode();
                          if (playerId != null) {
                            player.put("id", UUIDBase64.toString(playerId));
                            player.put("name", playerName);
                          }                          
                          String eventId = resultSet.get(rowIndex).getEventDataModel().getId();
                          for (CompetitionEventDetailDataModel ced : resultSet) {
                            if (ced.getEventDataModel().getId().equals(eventId)) {
                              ced.getEventDataModel().setPlayer(player);
                            }
                          }
                        } else {
                          System.out.println("wrong player chosen for team");
                        }
                      } catch (Exception ex) {
                        ex.printStackTrace();
                      }
                      teamChanged = false;
                      fireTableDataChanged();
                      return;
                    }
                  }
                });
              }
            }
          });

        } else if ("Player".equalsIgnoreCase(columnNames[columnIndex]) && !teamChanged) {
          if (!isPaste) {
            PlayByPlayEditor.isDataChanged = true;
          }
          // setValueAt is called to set the value of one cell in the datamodel
          // get the id of the player from the cell selected
          UUID playerId = null;
          String playerName = null;
          if (value instanceof SQLChoice.Value) {
            playerId = ((SQLChoice.Value) value).getId();
            playerName = ((SQLChoice.Value) value).getLabel();
          }
          // The event's side decides which team the player must belong to; exactly "home" means
          // the home team, anything else the away team.
          String teamName = resultSet.get(rowIndex).getEventDataModel().getSide().equals("home")
              ? teamMap.get("home")
              : teamMap.get("away");

          // the player must belong to the event's team
          // if playerId is null , the player is cleared
          if (playerId == null
              || ((getPlayersAsList(playByPlayEditor.getHomeplayerNames().iterator()).contains(playerName))
                  && (teamName.trim().equalsIgnoreCase(playByPlayEditor.getHomeTeam().trim())))
              || ((getPlayersAsList(playByPlayEditor.getAwayplayerNames().iterator()).contains(playerName))
                  && (teamName.trim().equalsIgnoreCase(playByPlayEditor.getAwayTeam().trim())))) {
            ObjectMapper mapper = new ObjectMapper();
            ObjectNode player = mapper.createObjectNode();
            if (playerId != null) {
              player.put("id", UUIDBase64.toString(playerId));
              player.put("name", playerName);
            }
            String eventId = resultSet.get(rowIndex).getEventDataModel().getId();
            for (CompetitionEventDetailDataModel ced : resultSet) {
              if (ced.getEventDataModel().getId().equals(eventId)) {
                ced.getEventDataModel().setPlayer(player);
              }
            }
            fireTableDataChanged();
          }
          playerChanged = false;
        } else if ("prop".equalsIgnoreCase(columnNames[columnIndex])
            || "value".equalsIgnoreCase(columnNames[columnIndex])
            || "info".equalsIgnoreCase(columnNames[columnIndex])) {
          if (!isPaste) {
            PlayByPlayEditor.isDataChanged = true;
          }
          CompetitionEventDetailDataModel event = resultSet.get(rowIndex);
          // The prop before the edit is kept, because the event's detail is found by its old prop.
          String prop = event.getProp();
          String changedValue = (String) value;

          if ("prop".equalsIgnoreCase(columnNames[columnIndex])) {
            event.setProp(changedValue);
            CompetitionEventDataModel data = list.get(list.indexOf(event.getEventDataModel()));
            if (data.getDetails() != null) {
              for (CompetitionEventDetailDataModel ced : data.getDetails()) {
                // Details are matched by exact prop, so a detail whose prop differs only in case
                // is not updated.
                if (ced.getProp().equals(prop)) {
                  ced.setProp(changedValue);
                }
              }               
            }else {
              // An event with no detail list gets a new detail named by the edited prop.
              data.putDetail(changedValue, null);
            }
          }
          if ("value".equalsIgnoreCase(columnNames[columnIndex])) {
            Float fValue = null;
            Integer intValue = null;
              // An empty text clears both values. Otherwise, for example, "2.6" stores 2.6 as the
              // float and 3 as the integer value.
              if (changedValue.length() > 0) {
                //because value is float
                fValue = Float.parseFloat(changedValue);
                intValue = Math.round(fValue);
              }
            
            event.setFvalue(fValue);
            event.setValue(intValue);
            CompetitionEventDataModel data = list.get(list.indexOf(event.getEventDataModel()));
            if (data.getDetails() != null) {
              for (CompetitionEventDetailDataModel ced : data.getDetails()) {
                if (ced.getProp().equals(prop)) {                  
                  ced.setFvalue(fValue);
                  ced.setValue(intValue);
                }
              }                
            } 
          }

          if ("info".equalsIgnoreCase(columnNames[columnIndex])) {
            event.setInfo(changedValue);
            CompetitionEventDataModel data = list.get(list.indexOf(event.getEventDataModel()));
            if (data.getDetails() != null) {
              for (CompetitionEventDetailDataModel ced : data.getDetails()) {
                if (ced.getProp().equals(prop)) {                  
                  ced.setInfo(changedValue);
                }
              }                
            } 
          }
        } else {
          // Team and Player edits whose flag condition failed arrive here and are discarded by
          // this check.
          if (!"Player".equalsIgnoreCase(columnNames[columnIndex])
              && !"Team".equalsIgnoreCase(columnNames[columnIndex])) {
            if (!isPaste) {
              PlayByPlayEditor.isDataChanged = true;
            }
            // get the id
            String eventId = resultSet.get(rowIndex).getEventDataModel().getId();
            String changedValue = (String) value;
            if ("Time".equalsIgnoreCase(columnNames[columnIndex])) {
              for (CompetitionEventDetailDataModel ced : resultSet) {
                if (ced.getEventDataModel().getId().equals(eventId)) {
                  // The text is converted to seconds by parseTime and stored on every row of the
                  // event.
                  ced.getEventDataModel().setTime((parseTime(changedValue)));
                }
              }              
            }

            if ("Event".equalsIgnoreCase(columnNames[columnIndex])) {
              // The new value is the argument passed in.
              changedValue = (String) value;
              for (CompetitionEventDetailDataModel ced : resultSet) {
                if (ced.getEventDataModel().getId().equals(eventId)) {
                  ced.getEventDataModel().setEvent(changedValue);
                }
              }              
            }

            if ("Description".equalsIgnoreCase(columnNames[columnIndex])) {
              for (CompetitionEventDetailDataModel ced : resultSet) {
                if (ced.getEventDataModel().getId().equals(eventId)) {
                  ced.getEventDataModel().setDescription(changedValue);
                }
              }
            }
          }
        }
      }
      // Cleared after every edit of an existing row, so a team pick affects only the next Team
      // edit.
      teamChanged = false;
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // Runs even after a caught exception, so the table redraws from the model whatever happened.
    fireTableDataChanged(); // tells jtable to fire the updated vector
  }

  /**
   * Collects the labels of the given choices so a player can be checked by name.
   */
  private List<String> getPlayersAsList(Iterator<SQLChoice.Value> playerIterator) {
    List<String> listOfplayers = new ArrayList<String>();
    while (playerIterator.hasNext()) {
      listOfplayers.add(playerIterator.next().getLabel());
    }
    return listOfplayers;
  }
  
  /**
   * Groups list by each event's period into new period models. Events keep their order within a
   * period, but the periods come out in the HashMap's iteration order. Details that were added
   * only to table rows, and not to an event in list, are not included.
   */
  private List<CompetitionEventPeriodDataModel> unflattenResultSet() {
    List<CompetitionEventPeriodDataModel> periodModelList = new ArrayList<CompetitionEventPeriodDataModel>();

    Map<Integer, List<CompetitionEventDataModel>> group = list.stream()
        .collect(Collectors.groupingBy(w -> w.getPeriod()));
    Iterator it = group.entrySet().iterator();
    while (it.hasNext()) {
      CompetitionEventPeriodDataModel periodData = new CompetitionEventPeriodDataModel();
      @SuppressWarnings("unchecked")
      Map.Entry<Integer, List<CompetitionEventDataModel>> pair = (Map.Entry<Integer, List<CompetitionEventDataModel>>) it
          .next();
      periodData.setPeriod(pair.getKey());
      periodData.setEvents(pair.getValue());
      periodModelList.add(periodData);
    }
    return periodModelList;
  }
  
  /**
   * Builds new period models from list on every call; the periodModelList field is not consulted.
   */
  public List<CompetitionEventPeriodDataModel> getPeriodModelList(){
    return unflattenResultSet();
  }

}
