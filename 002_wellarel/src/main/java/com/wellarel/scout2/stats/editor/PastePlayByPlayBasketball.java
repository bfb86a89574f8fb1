/*
 * Runs a modal dialog that turns play-by-play data copied to the clipboard into a preview grid. It
 * converts that grid into per-period event lists for the selected data source and posts them to
 * the stats web API, first as a dry run and then for real. fetchClipboardData fills previewData
 * and resets periodModelList to an empty list, which is the state applyPreviewData needs before it
 * runs the NCAA or NBA parser and a dry-run submitToAPI. processResponseObj then replaces the
 * preview with a PlayByPlayModel built from the returned periods, shades rows that carry messages
 * and lists the messages below. Recheck repeats the dry run, and Submit posts for real; on a
 * MODIFIED status it hands the saved periods back to PlayByPlayEditor and hides the dialog. The
 * JDBC connection supplies the period count, the data-source choices and each team's schedule URL,
 * and tab 0 stands for the whole game.
 */
package com.wellarel.scout2.stats.editor;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellarel.commons.ui.ArrayList2DTableModel;
import com.wellarel.commons.ui.JTabStrip;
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
import com.wellarel.scout2.stats.model.CompetitionEventDataModel;
import com.wellarel.scout2.stats.model.CompetitionEventDetailDataModel;
import com.wellarel.scout2.stats.model.CompetitionEventPeriodDataModel;
import com.wellarel.scout2.stats.model.Message;
import com.wellarel.scout2.stats.model.PlayByPlayModel;
import com.wellarel.scout2.stats.model.ResponseModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

public class PastePlayByPlayBasketball extends JDialog
{
    /**
     * Supplies team ids and names, the competition id and the team and player combo models, and
     * receives the saved periods through refresh after a successful real submit.
     */
    PlayByPlayEditor playByPlayEditor;
    /**
     * Used directly for the period, league and schedule URL queries, and handed to SQLChoice and
     * to each PlayByPlayModel built here; the dialog does not close it.
     */
    Connection conn;
    UUID seasonId;
    UUID leagueId;
    /**
     * Replaced by a new PlayByPlayModel on each reply that carries periods; Recheck and Submit
     * read the same object back through previewTable.getModel().
     */
    PlayByPlayModel tableModel;
    

    ButtonGroup            choices  = new ButtonGroup();
    JRadioButton           homeChoice;
    JRadioButton           awayChoice;
    /**
     * Events of the current preview model, indexed like the table rows; cellRenderer looks rows up
     * here, and processResponseObj sets it before installing that renderer.
     */
    List<CompetitionEventDetailDataModel> eventList=null;
    /**
     * Shared conversion state: an empty list means freshly fetched data not yet converted, the
     * only state in which applyPreviewData acts; afterwards it holds the parser output and then
     * the periods returned by the server.
     */
    List<CompetitionEventPeriodDataModel> periodModelList=new ArrayList<>();
    /**
     * Period count of the competition as read by setTabStripPeriods.
     */
    Integer numOfPeriods;
    
    /**
     * Raw pasted grid; getItem reads cells from this same table, so the parsers see exactly the
     * rows shown here until the first reply replaces the table model.
     */
    ArrayList2DTableModel<String>   previewData   = new ArrayList2DTableModel<String>(new ArrayList2D<String>(),true);
    JTable                         previewTable = new JTable(previewData);
    JScrollPane                    scroll       = new JScrollPane(previewTable);
    public final JTextArea         messages     = new JTextArea("");
    JScrollPane                    messagePane  = new JScrollPane(messages);
    /**
     * Minutes and seconds are variable width, with an optional dot and at most one fraction digit,
     * so 7:05 and 7:05.3 parse while 7:05.35 leaves a character over and fails; parseTime turns
     * 7:05 into 425 seconds.
     */
    private static final DateTimeFormatter timeFormat = 
            new DateTimeFormatterBuilder()
            .appendValue(ChronoField.MINUTE_OF_HOUR)
            .appendLiteral(':')
            .appendValue(ChronoField.SECOND_OF_MINUTE)
            .optionalStart()
            .appendLiteral('.')
            .appendFraction(ChronoField.MILLI_OF_SECOND, 0, 1, false)
            .optionalEnd()
            .toFormatter();
    
    /**
     * Passed as force to each submission.
     */
    JCheckBox                      force       = new JCheckBox("Force");  
    /**
     * Passed as createPlayers, sent by submitToAPI as the create_players query parameter.
     */
    JCheckBox                      createPlayers       = new JCheckBox("Create Players");  
    /**
     * Re-reads the clipboard; when it yields data this also resets periodModelList, so Paste can
     * convert again.
     */
    JButton                        pasteData    = new JButton(new AbstractAction("Fetch Clipboard")
                                                {
                                                    @Override
                                                    public void actionPerformed(ActionEvent e)
                                                    {
                                                        fetchClipboardData();
                                                    }
                                                });
    JLabel                         homeLabel;
    JLabel                         awayLabel;
    JLabel                         homeURLLabel;
    JLabel                         awayURLLabel;
    /**
     * The selected item is an Integer period; 0 selects the whole-game paths in both parsers and
     * in processResponseObj.
     */
    JTabStrip                      period       = new JTabStrip(2);
    SQLChoice                      dataSource   = null;
    /**
     * Choices for the update_boxscore query parameter, sent as the selected string.
     */
    String[]                       updateStats  = new String[] { "never", "always", "is_missing" };
    JComboBox                      dbChange     = new JComboBox<>(updateStats);
    /**
     * Opens the stored schedule URL of the home team, or the hard-coded default when none is
     * found.
     */
    JButton                        gotoHomeTeamURLButton = new JButton(new AbstractAction("Goto Team URL")
                                                        {
                                                            @Override
                                                            public void actionPerformed(ActionEvent e)
                                                            {
                                                                gotoTeamURL(playByPlayEditor.homeTeamId);
                                                            }
                                                        });
    JButton                        setHomeTeamURLButton = new JButton(new AbstractAction("Set Team URL")
                                                        {
                                                            @Override
                                                            public void actionPerformed(ActionEvent e)
                                                            {
                                                                // The label is passed so setTeamURL can show the new
                                                                // URL once a row holds it.
                                                                setTeamURL(playByPlayEditor.homeTeamId, playByPlayEditor.homeTeam, homeURLLabel);
                                                            }
                                                        });
    JButton                        gotoAwayTeamURLButton = new JButton(new AbstractAction("Goto Team URL")
                                                        {
                                                            @Override
                                                            public void actionPerformed(ActionEvent e)
                                                            {
                                                                gotoTeamURL(playByPlayEditor.awayTeamId);
                                                            }
                                                        });
    JButton                        setAwayTeamURLButton = new JButton(new AbstractAction("Set Team URL")
                                                        {
                                                            @Override
                                                            public void actionPerformed(ActionEvent e)
                                                            {
                                                                setTeamURL(playByPlayEditor.awayTeamId, playByPlayEditor.awayTeam, awayURLLabel);
                                                            }
                                                        });
    JButton                        pasteButton  = new JButton(new AbstractAction("Paste")
                                                {
                                                    @Override
                                                    public void actionPerformed(ActionEvent e)
                                                    {
                                                        applyPreviewData();
                                                    }
                                                });
    /**
     * Repeats the dry run with the events currently held by the preview's table model.
     */
    JButton                        reCheck  = new JButton(new AbstractAction("Recheck")
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); 
            periodModelList=((PlayByPlayModel) previewTable.getModel()).getPeriodModelList();
            // Ids and messages from the previous reply are cleared on each event, so the
            // resubmitted events carry neither.
            for(CompetitionEventPeriodDataModel periodModel:periodModelList) {
                for (CompetitionEventDataModel ced : periodModel.getEvents()) {
                    ced.setId(null);
                    ced.setMessages(null);
                }
              }
            // Goes through PlayByPlayModel's own submitToAPI, not the method of this dialog, with
            // true as the last argument; processResponseObj then rebuilds the preview from the
            // reply.
            ResponseModel responseObj=((PlayByPlayModel) previewTable.getModel()).submitToAPI(periodModelList,leagueId,(String)dbChange.getSelectedItem(),force.isSelected(),createPlayers.isSelected(), dataSource.getSelectedId(),true);
            processResponseObj(responseObj);
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); //turn off the wait cursor    
        }
    });
    /**
     * Performs the real save: the same clearing as Recheck, then this dialog's submitToAPI with
     * dryRun false.
     */
    JButton                        submit  = new JButton(new AbstractAction("Submit")
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); 
            periodModelList=((PlayByPlayModel) previewTable.getModel()).getPeriodModelList();
            for(CompetitionEventPeriodDataModel periodModel:periodModelList) {
               for (CompetitionEventDataModel ced : periodModel.getEvents()) {
                    ced.setMessages(null);               
                    ced.setId(null);
              }
            }
            ResponseModel responseObj=submitToAPI(periodModelList, leagueId,(String)dbChange.getSelectedItem(),force.isSelected(),createPlayers.isSelected(), dataSource.getSelectedId(),false);
            // Only a MODIFIED status counts as success; any other status, or a null reply after a
            // failed request, goes to processResponseObj, which shows the messages or an error
            // dialog.
            if (responseObj!=null && responseObj.getStatus().equals(ResponseModel.Status.MODIFIED)) {
                periodModelList=responseObj.getDetails();
                JOptionPane.showMessageDialog(PastePlayByPlayBasketball.this, "Save Finished Successfully");
                // The editor receives the periods as returned by the server, not the ones that
                // were sent.
                playByPlayEditor.refresh(periodModelList);
                // Hiding the modal dialog lets the blocked setVisible(true) call in the
                // constructor return.
                setVisible(false);
            } else {
                processResponseObj(responseObj);
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); //turn off the wait cursor    
        }

        
    });
    JButton                        cancelButton = new JButton(new AbstractAction("Cancel")
                                                {
                                                    @Override
                                                    public void actionPerformed(ActionEvent e)
                                                    {
                                                        // Hides the dialog without posting anything further.
                                                        setVisible(false);
                                                    }
                                                });
    
    

    /**
     * Builds the controls, loads the data-source choices, periods and team URLs, reads the
     * clipboard once, and then shows the dialog centred on its screen. Because the dialog is
     * modal, the constructor returns only after the dialog is hidden.
     */
    @SuppressWarnings("serial")
    public PastePlayByPlayBasketball(JFrame parent, PlayByPlayEditor playByPlayEditor, Connection conn, UUID seasonId, UUID leagueId)
    {
        super(parent, "Paste Data", true);
       
        this.playByPlayEditor = playByPlayEditor;
        this.conn = conn;
        this.seasonId = seasonId;
        this.leagueId = leagueId;

        // Recheck and Submit stay disabled until a reply has produced a reviewable preview.
        submit.setEnabled(false);
        reCheck.setEnabled(false);
                
        // In SQL, AND binds tighter than OR, so this filter matches rows of this league with no
        // team, plus rows for either of the two teams whatever their league.
        dataSource = new SQLChoice(conn, "DataSource", "Description", "\"LeagueId\"='" + leagueId + "' AND \"TeamId\" is null or \"TeamId\" in('"+ playByPlayEditor.homeTeamId +"','"+ playByPlayEditor.awayTeamId +"')",
                "Description desc");        

        homeLabel = new JLabel(playByPlayEditor.homeTeam + ": ");
        awayLabel = new JLabel(playByPlayEditor.awayTeam + ": ");
        // URL labels start with the stored schedule URL or the hard-coded default.
        homeURLLabel = new JLabel(getTeamURL(playByPlayEditor.homeTeamId));
        awayURLLabel = new JLabel(getTeamURL(playByPlayEditor.awayTeamId));

        period.setButtonsVisible(false);
        // Fills tabs 0 through the competition's period count and selects tab 0.
        setTabStripPeriods(playByPlayEditor.getCompetition(), period);
        if (dataSource.getSelectedString().contains("NBA")) { // NBA paste covers the whole game from start to end
            period.setSelectedIndex(0);
        } else {
            // Otherwise the tab follows the period selected in the editor's static period strip;
            // the NBA test above uses the data source initially selected in the chooser.
            period.setSelectedItem(PlayByPlayEditor.period.getSelectedItem());
        }
        scroll.setPreferredSize(new Dimension(300, 300));
        messagePane.setPreferredSize(new Dimension(300, 100));
        JInsetPanel choicePanel = new FlowPanel(new Object[] { 0, 10, pasteData, "Period: ", period, "DataSource:", dataSource });
        JInsetPanel homePanel = new FlowPanel(new Object[] { 0, 5, 0, homeLabel, homeURLLabel, gotoHomeTeamURLButton, setHomeTeamURLButton });
        JInsetPanel awayPanel = new FlowPanel(new Object[] { 0, 5, 0, awayLabel, awayURLLabel, gotoAwayTeamURLButton, setAwayTeamURLButton });
        JInsetPanel top =  new LeftSidePanel(new Object[] { 0, 5, "<html>If the preview is empty, or it looks wrong, try copying the data again, then click 'Fetch Clipboard'. For NBA games please select period zero and paste whole game data.", homePanel, awayPanel, choicePanel });
        JInsetPanel feedback = new BorderPanel(new Component[] { messagePane }).addBorder(BorderFactory.createTitledBorder(" Feeback "));
        JInsetPanel preview = new BorderPanel(new Component[] { scroll }).addBorder(BorderFactory.createTitledBorder(" Preview "));
       
        JPanel bottomPanel= new JPanel();
        JPanel panelOne=new FlowPanel(new Object[] {0, 5, force, createPlayers, "Update Stats: ", dbChange});
        JPanel panelTwo = new FlowPanel(new Object[] { 2, 5, reCheck, submit });
        JInsetPanel upper=new BorderPanel(5, 5, new Component[] { preview });
        JInsetPanel lower=new BorderPanel(5, 5, new Component[] { feedback });
        
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                true,upper, lower);
       
       // GridLayout ignores the BorderLayout constraints, so the two panels fill two equal cells
       // in the order they are added.
       bottomPanel.setLayout(new GridLayout(1,2));
       bottomPanel.add(panelOne,BorderLayout.WEST);
       bottomPanel.add(panelTwo,BorderLayout.EAST);
         
        JInsetPanel bottom = new BottomPanel(
                        new Object[] { 1, new MatrixPanel(new Object[] { 1, 2, 10, 0, pasteButton, cancelButton, }) });
        
        JInsetPanel viewPanel = new BorderPanel(10, new Component[] { split, null, null, bottom }).setInsets(10);
        JInsetPanel body = new BorderPanel(10, new Component[] { viewPanel, top,null,  bottomPanel}).setInsets(10);

        // set contents
        getContentPane().add(body);
        // The clipboard is read once on opening, so data copied beforehand appears without
        // pressing Fetch Clipboard.
        fetchClipboardData();

        pack();
        Rectangle screen = getGraphicsConfiguration().getBounds();
        // Centres the dialog on the screen that holds it: a 1920-pixel screen at x 0 and an
        // 800-pixel dialog give x 560.
        setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
        // Blocks here until the modal dialog is hidden.
        setVisible(true);   
      
       
    }
    
    

    /**
     * Uses the same lookup as the labels, so a team without a schedule row opens the hard-coded
     * default through BrowserLauncher.
     */
    private void gotoTeamURL(UUID teamID)
    {
        String url = getTeamURL(teamID);
        BrowserLauncher.openURL(url);
      
    }

    /**
     * Shows the current URL as the default input. Cancel returns null and leaves both the database
     * and the label untouched. Any edited text, including an empty string, is written to every
     * schedule-type DataSourceURL row tied to this team, or to a new one for each of its data
     * sources when it has none. The label is updated only once a row holds the URL.
     */
    private void setTeamURL(UUID teamID, String teamName, JLabel label)
    {
        String url = getTeamURL(teamID);
        Object obj = JOptionPane.showInputDialog(null, "Enter Schedule URL for " + teamName, "Set Team Schedule URL", JOptionPane.INFORMATION_MESSAGE, null, null, url);
        if (obj != null)
        {
            url = obj.toString();
            try
            {
                
                String updateSql = "update `DataSourceURL` datasourceurl set `url`=? from `DataSource` ds "+
      " where  ds.`id` = datasourceurl.`dataSourceId` and datasourceurl.`type`='schedule' and `TeamId` =?";
                PreparedStatement ps =  conn.prepareStatement(PostgresSqlUtils.formatSqlString(updateSql));
                ps.setString(1, url);
                ps.setObject(2, teamID);
                int stored = ps.executeUpdate();
                ps.close();
                // a team without a schedule URL gets one for each of its data sources
                if (stored == 0)
                {
                    // Adds one schedule row per DataSource row of this team, so a team with no
                    // data source gets none; stored then stays 0 and the label keeps its text.
                    ps = conn.prepareStatement(PostgresSqlUtils.formatSqlString("insert into `DataSourceURL` (`dataSourceId`, `type`, `url`) select `id`, 'schedule', ? from `DataSource` where `TeamId` =?"));
                    ps.setString(1, url);
                    ps.setObject(2, teamID);
                    stored = ps.executeUpdate();
                    ps.close();
                }
                if (stored > 0)
                    label.setText(url);
            } catch (SQLException e)
            {
                // A failed update or insert is only printed, and the label keeps its old text.
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds one tab for each value from 0 to the competition's Periods column inclusive, so 2
     * periods give tabs 0, 1 and 2, and it also stores that count in numOfPeriods. A query failure
     * is only printed, and in that case no tab is added.
     */
    public void setTabStripPeriods(UUID competitionId, JTabStrip period)
    {
        try
        {
            Statement statement = conn.createStatement();
            ResultSet rs = statement.executeQuery("select \"Periods\" from \"Competition\" where id='" + competitionId + "'");
            rs.next();
            numOfPeriods = rs.getInt(1);
            for (int i = 0; i <= numOfPeriods; i++)
                period.add(new Integer(i));
            period.setSelectedIndex(0);
            
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the nick column of the league row for leagueId, or OTHER when there is no such row
     * or any exception occurs; exceptions are swallowed without a trace.
     */
    public String getLeagueNick()
    {
        String leagueName = "OTHER";
        try
        {
            PreparedStatement ps = conn.prepareStatement("select * from \"League\" where id='" + leagueId + "'");
            ResultSet rs = ps.executeQuery();
            if (rs.next())
            {
                leagueName = rs.getString("nick");

            }
        } catch (Exception e)
        {

        }
        return leagueName;
    }

    /**
     * Returns the url of the first schedule-type DataSourceURL joined to a data source of this
     * team; with no row or an SQL error, the hard-coded default is returned.
     */
    private String getTeamURL(UUID teamID)
    {
        String url = "http://www.google.com";
        try
        {
            String sql= "select `url` from `DataSourceURL` "+
                    "inner join `DataSource`  on `DataSource`.`id` = `DataSourceURL`.`dataSourceId` and `DataSourceURL`.`type`='schedule' and `TeamId` =?";
            
            PreparedStatement ps = conn.prepareStatement(PostgresSqlUtils.formatSqlString(sql));
            ps.setObject(1, teamID);
            ResultSet rs = ps.executeQuery();
            if (rs.next())
            {
                url = rs.getString(1);
                rs.close();
            }
        } catch (SQLException e)
        {

        }
        return url;
    }
    
    /**
     * Loads the clipboard into previewData: a clipboard table is taken cell by cell, while other
     * non-list content is read as text and split on whitespace by parseStatCrewBoxScore. Paste is
     * enabled only when one of these yields data, and only then is periodModelList reset to empty;
     * on failure the earlier preview stays.
     */
    private void fetchClipboardData()
    {
        boolean avail = TransferHelper.checkClipboard(3); 
        boolean ok = false;
        if (avail && TransferHelper.isTable())
        {
            previewData.setTable(TransferHelper.getCleaner().getTableData());
            ok = true;
        } 
        else if (avail && !TransferHelper.isList())
        {
            try
            {
                String text=null;
                if (TransferHelper.getCleaner() != null) {
                    String html = TransferHelper.getCleaner().getResult();
                    // HTML is turned into plain text only when it contains a br tag, matched
                    // case-insensitively and across lines as br, br/ or br /; otherwise, or with
                    // no cleaner, the plain-string flavor is read below.
                    if (html.matches("(?is:.*<br ?/?>.*)")) { // Contains a break
                        text = HtmlEditor.makePlainText(html);
                    }
                        
                }
                if (text == null) {
                    text = TransferHelper.getTransferString(DataFlavor.stringFlavor);
                }

                // A null result, caused by too few rows or columns, leaves ok false and the old
                // preview in place.
                ArrayList2D<String> data = parseStatCrewBoxScore(text);
                if (data != null)
                {
                    ok = true;
                    previewData.setTable(data);
                }
            } catch (UnsupportedFlavorException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        if (ok)
            periodModelList = new ArrayList<>();
        pasteButton.setEnabled(ok);
    }

    /**
     * Splits text into rows on line feeds and the first row into column names on whitespace, then
     * fills each later row token by token. Fewer than 6 lines or fewer than 4 header words yield
     * null. Tokens past the header's column count are dropped and short rows leave cells unset, so
     * under the header Time Team Score Play the row 5:12 jump ball fills only the first three
     * cells.
     */
    private ArrayList2D<String> parseStatCrewBoxScore(String text)
    {
        String[] rows = text.split("\n");
        if (rows.length < 6)
            return null;

        ArrayList<String> columns = new ArrayList<String>(Arrays.asList(rows[0].split("[\\s]+")));
        if (columns.size() < 4)
            return null;

        ArrayList2D<String> table = new ArrayList2D<String>(rows.length, columns.size());
        for (int c = 0; c < columns.size(); c++)
        {
            table.set(0, c, columns.get(c));
        }

        // \S+ skips runs of spaces and tabs, so cells follow token order rather than alignment,
        // and a play with spaces spreads over several columns.
        Matcher tokens = Pattern.compile("\\S+").matcher("");
        for (int r = 1; r < rows.length; r++)
        {
            tokens.reset(rows[r]);
            for (int c = 0; tokens.find() && c < columns.size(); c++)
            {
                String value = tokens.group();
                table.set(r, c, value);
            }
        }

        return table;
    }

    // Converts the preview data for the selected data source and runs a dry-run submission
    private void applyPreviewData()
    {
        // Runs only while periodModelList is an empty list, that is after a successful clipboard
        // fetch and before conversion; after a dry run the Paste button is disabled anyway.
        ArrayList2D<String> data = previewData.getTable();
        
        if (periodModelList != null && periodModelList.size()==0)
        {
            try
            {
                // The parser is chosen by a case-sensitive match on the data-source description,
                // ncaa in lower case and NBA in upper case; a description matching neither leaves
                // the list empty and leads to the data-source message below.
                if (dataSource.getSelectedString().contains("ncaa")) {
                    periodModelList = processNcaaPasteData(data);
                } else if (dataSource.getSelectedString().contains("NBA")) {
                    periodModelList = processNbaPasteData(data);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(this, "Something went wrong, please try pasting again");
                return;
            }
            
           if (periodModelList!=null && periodModelList.size()>0){
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); 
                // The first submission is a dry run whose reply rebuilds the preview; Paste is
                // then disabled so the same conversion is not sent twice.
                ResponseModel responseObj=submitToAPI(periodModelList, leagueId,(String)dbChange.getSelectedItem(),force.isSelected(),createPlayers.isSelected(), dataSource.getSelectedId(),true);
                processResponseObj(responseObj);
                pasteButton.setEnabled(false);
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); //turn off the wait cursor   
            } else {
                JOptionPane.showMessageDialog(this, "Something went wrong, please check datasource and try again. ");
            }
        }
    }
    
    
    /**
     * Serializes the periods to JSON with Jackson and posts them to the events endpoint of the
     * editor's competition, with the options as query parameters and the shared bearer token. The
     * reply body is read as a string and mapped to ResponseModel. Any failure in serializing, the
     * request or the mapping is printed and yields null, which callers treat as an API error.
     */
    public ResponseModel submitToAPI(List<CompetitionEventPeriodDataModel> periodModelList,UUID leagueId,String dbChange,boolean force,boolean createPlayers, UUID dataSource, boolean dryRun) {
        try {
            ObjectMapper mapperObj=new ObjectMapper();
            String jsonStr=null;
             jsonStr = mapperObj.writeValueAsString(periodModelList);
            Client client =ClientBuilder.newClient();

            client.register(CompetitionEventDataModel.class);

            // The competition comes from playByPlayEditor, not from the arguments; league L and
            // competition C give /L/stats/C/events under the API server URL.
            String path="/" + leagueId + "/stats/" +playByPlayEditor.competitionId + "/events";
            // update_stats is fixed at all; update_boxscore carries the Update Stats choice, and
            // source carries the selected data-source id.
            WebTarget target = client.target(Scout2BasketballEditor.API_SERVER_URL).queryParam("update_boxscore", dbChange).queryParam("force", force).queryParam("update_stats", "all").queryParam("create_players", createPlayers).queryParam("dry_run",dryRun).queryParam("source",dataSource);
            Response response = target.path(path).request().header("Authorization", "Bearer "+ Scout2BasketballEditor.ACCESS_TOKEN).accept("application/json").post(Entity.json(jsonStr));

            // The body is mapped whatever the HTTP status; a body that does not map to
            // ResponseModel ends in the catch and returns null.
            String entity =response.readEntity(String.class);
            ObjectMapper mapper= new ObjectMapper();
            return mapper.readValue(entity, ResponseModel.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * Applies a server reply. On null it shows an error dialog; otherwise periodModelList takes
     * the returned periods, and when there are any the preview is rebuilt with combo editors and
     * message highlighting, and Recheck and Submit are enabled. In the non-null case the message
     * area is refilled from the reply even when no periods came back.
     */
    private void processResponseObj(ResponseModel responseObj) {
        if (responseObj!=null){
            periodModelList=responseObj.getDetails();
             if (periodModelList != null && periodModelList.size()>0) {
                 Map<Integer, List<CompetitionEventDataModel>> competitionEventDataMap = 
             	        periodModelList.stream()
             	                 .collect(Collectors.toMap(CompetitionEventPeriodDataModel::getPeriod, CompetitionEventPeriodDataModel::getEvents));
                 List<CompetitionEventDataModel> list = new ArrayList<>();
                 if (( (Integer) period.getSelectedItem())==0) {
                     Iterator it = competitionEventDataMap.entrySet().iterator();
                     while (it.hasNext()) {
                         Map.Entry pair = (Map.Entry)it.next();
                         list.addAll((List<CompetitionEventDataModel>) pair.getValue());
                     }
                 } else {
                     list=competitionEventDataMap.get((Integer) period.getSelectedItem());
                 }
                 // The selected tab's period is passed to the new model together with all returned
                 // periods, and the model is kept in tableModel.
                 previewTable.setModel(tableModel = new PlayByPlayModel(conn, playByPlayEditor.competitionId, (Integer) period.getSelectedItem(),periodModelList,playByPlayEditor.getTeamMap(),previewTable,playByPlayEditor,true));
                 
                 // eventList must be refreshed with each new model because cellRenderer indexes it
                 // by table row.
                 eventList=((PlayByPlayModel) previewTable.getModel()).getResultSet();
                 // Column 0 is edited through a combo of the editor's team names.
                 previewTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(playByPlayEditor.getTeamNames()));
                 // Column 1 gets a player combo only when the editor has home player names; the
                 // combo shares that model object, so both list the same players.
                 if (playByPlayEditor.getHomeplayerNames()!=null){
                     previewTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox()));
                     JComboBox combo=(JComboBox) ((DefaultCellEditor) previewTable.getColumnModel().getColumn(1).getCellEditor()).getComponent();
                     combo.setModel(playByPlayEditor.getHomeplayerNames().getModel());
                 } 
                 // Installed for String-class columns only; other column classes keep their
                 // default renderers.
                 previewTable.setDefaultRenderer(String.class, cellRenderer);
                 reCheck.setEnabled(true);
                 submit.setEnabled(true);
            }
            // Each message becomes one line in the form level : text.
            messages.setText("");
            for(Message m:responseObj.getMessages()) {
                messages.append(m.getLevel() + " : " +  m.getMessage() +"\n");
            }
        } else {
            JOptionPane.showMessageDialog(this, "Error occured in API operation");
        }
    }
    
            
    
    /**
     * Shades a row red when its event in eventList carries at least one message. The renderer is
     * one component reused for every cell, so a non-selected row without messages is set back to
     * white; otherwise the red of an earlier row would stay. Selected rows without messages keep
     * the selection colour from the superclass.
     */
    private final TableCellRenderer cellRenderer = new DefaultTableCellRenderer() {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The lookup uses the view row index, so it expects the table to be neither sorted nor
            // filtered.
            CompetitionEventDetailDataModel ced=eventList.get(row);
            if (ced !=null && ced.getEventDataModel().getMessages()!=null && ced.getEventDataModel().getMessages().size()>0){
                c.setBackground(Color.RED);
            } else if (!isSelected){
                c.setBackground(Color.WHITE);
            }

            return c;
        }
    };

    /**
     * Converts an NCAA-style grid, with the time in column 0, the left team's plays in column 1
     * and the right team's in column 3, into period models, and also stores the result in
     * periodModelList. Column 3 wins when both play columns are filled. Tab 0 splits the game at
     * half and overtime label rows; any other tab puts every row into that single period.
     */
    private List<CompetitionEventPeriodDataModel> processNcaaPasteData(ArrayList2D<String> data) {
        periodModelList=new ArrayList<>();
        int hearRowNum=getHeaderRowNum(data);
        
        // The left team becomes away only if it equals the editor's away team, ignoring case, and
        // the right team becomes home only if it equals the home team. With the header Time,
        // Lions, Score, Tigers, away Lions and home Tigers, left is away and right is home; names
        // matching neither give left home and right away.
        String leftTeamName = getItem(hearRowNum, 1);
        String rightTeamName = getItem(hearRowNum, 3);
        leftTeamName = leftTeamName.equalsIgnoreCase(playByPlayEditor.getAwayTeam())?"away":"home";
        rightTeamName = rightTeamName.equalsIgnoreCase(playByPlayEditor.getHomeTeam())?"home":"away";       
        // The first "1st Half" row only marks the start and is skipped. A "2nd Half" or OT row, or
        // any period label on the last row, closes the current period with the events collected so
        // far. The row after it is also skipped. Events after the last closing label form the
        // final period.
        if (( (Integer) period.getSelectedItem())==0) { // Full game paste is split into periods at the half and overtime separator rows
            int currentPeriod=1;
            CompetitionEventPeriodDataModel periodModel=new CompetitionEventPeriodDataModel();
            List<CompetitionEventDataModel> eventDataModelList=new ArrayList<>();
            for (int r = hearRowNum+1; r < data.getRowCount(); r++)
            {
                
                // Trace: rows 1st Half, 19:40 A, 2nd Half, X, 19:55 B give period 1 with A, skip
                // X, and give period 2 with B.
                if (data.get(r, 0).contains("1st Half") || data.get(r, 0).contains("2nd Half") || data.get(r, 0).contains("1st OT") || data.get(r, 0).contains("2nd OT")) {
                    if (data.get(r, 0).contains("2nd Half") || r==data.getRowCount()-1 || data.get(r, 0).contains("1st OT") || data.get(r, 0).contains("2nd OT")) {
                        periodModel.setPeriod(currentPeriod);
                        periodModel.setEvents(eventDataModelList);
                        periodModelList.add(periodModel);
                        periodModel=new CompetitionEventPeriodDataModel();
                        eventDataModelList=new ArrayList<>();
                        // When the skipped row is itself an OT label, the row after it is skipped
                        // as well, yet currentPeriod still advances by only one.
                        r++;    //Skip Period Separator Row
                        if (r<data.getRowCount() && (data.get(r, 0).contains("1st OT") || data.get(r, 0).contains("2nd OT"))) {
                            r++;    // Skip OT Separator Row
                        }
                        currentPeriod++;
                    }
                    continue;
                } else {
                    CompetitionEventDataModel ce = new CompetitionEventDataModel();
                    String time=getItem(r,0);
                    ce.setTime(parseTime(time));
                    if (getItem(r, 3)!=null && !getItem(r, 3).isEmpty()) {
                        ce.setSide(rightTeamName);
                        ce.setDescription(getItem(r, 3));
                    } else {
                        ce.setSide(leftTeamName);
                        ce.setDescription(getItem(r, 1));
                    }
                    eventDataModelList.add(ce);
                }
            }
            // An empty tail adds no final period, so a paste ending right after a closing label
            // yields only the periods already closed.
            if (!eventDataModelList.isEmpty()) {
                periodModel.setPeriod(currentPeriod);
                periodModel.setEvents(eventDataModelList);
                periodModelList.add(periodModel);
            }
        } else {
            // The period model is added before it is filled, and events are attached from inside
            // the loop, so with no rows after the header it carries no event list at all.
            CompetitionEventPeriodDataModel periodModel=new CompetitionEventPeriodDataModel();
            periodModelList.add(periodModel);
            periodModel.setPeriod((Integer) period.getSelectedItem());
            List<CompetitionEventDataModel> eventDataModelList=new ArrayList<>(); 
       // The single-period path starts on the row after the detected header row. Every
       // row is parsed with parseTime, so a non-time row throws, and applyPreviewData reports that
       // as a failed paste.
       for (int r = hearRowNum+1; r < data.getRowCount(); r++)
            {
                CompetitionEventDataModel ce = new CompetitionEventDataModel();
                String time=getItem(r,0);
                ce.setTime(parseTime(time));
                
                if (getItem(r, 3)!=null && !getItem(r, 3).isEmpty()) {
                    ce.setSide(rightTeamName);
                    ce.setDescription(getItem(r, 3));
                } else {
                    ce.setSide(leftTeamName);
                    ce.setDescription(getItem(r, 1));
                }
                eventDataModelList.add(ce);
                periodModel.setEvents(eventDataModelList);
            } 
       }  
       return periodModelList;    
    }
    
    
    /**
     * Converts an NBA-style grid, with the left team's plays in column 0, the time in column 1 and
     * the right team's plays in column 2; one row can yield an event for each side at the same
     * time. Tab 0 splits at Start of rows and drops Go to top entries. Any other tab reads each
     * row from row 1 into that one period. The result is also stored in periodModelList.
     */
    private List<CompetitionEventPeriodDataModel> processNbaPasteData(ArrayList2D<String> data) {
        periodModelList=new ArrayList<>();
        // Check for row header and it will start at. Getting header keywords and prefix are common for Period 0 and single period. 
        int hearRowNum=0;
        if (getItem(0, 0)==null || getItem(0, 0).isEmpty()) {
            hearRowNum=1;
        }
       
        
        String leftTeamName = removeLastWord(getItem(hearRowNum, 0));   // Drop the trailing word of the header

        String rightTeamName = removeLastWord(getItem(hearRowNum,2));

        // Example: header cells Lions Plays and Tigers Plays give Lions and Tigers, which are then
        // matched to away and home as in processNcaaPasteData.
        leftTeamName = leftTeamName.equalsIgnoreCase(playByPlayEditor.getAwayTeam())?"away":"home";
        rightTeamName = rightTeamName.equalsIgnoreCase(playByPlayEditor.getHomeTeam())?"home":"away";       
        if (( (Integer) period.getSelectedItem())==0) {
            int currentPeriod=1;
            CompetitionEventPeriodDataModel periodModel=new CompetitionEventPeriodDataModel();
            List<CompetitionEventDataModel> eventDataModelList=new ArrayList<>();
            // Events start two rows below the header, so the row right after the header is
            // skipped.
            for (int r = hearRowNum+2; r < data.getRowCount(); r++)
            {
                int time=0;
                if (!data.get(r, 0).contains("Start of")) {
                    // A time cell with a line break is cut to its first five characters; a
                    // one-digit minute such as 1:05 followed by the break is then handled by
                    // parseTime's fallback.
                    if (!getItem(r, 1).contains("\n")) {
                        time = parseTime(getItem(r, 1));  // Middle column holds the time
                    } else {
                        time = parseTime(getItem(r, 1).substring(0, 5));  
                    }

                    if (getItem(r, 0)!=null && !getItem(r, 0).isEmpty()) { // Left team
                        CompetitionEventDataModel ce = createCompetitionEventData(time,leftTeamName,getItem(r, 0));
                        eventDataModelList.add(ce);
                    }
                    if (getItem(r, 2)!=null && !getItem(r, 2).isEmpty()) { // Right team         
                        CompetitionEventDataModel ce =createCompetitionEventData(time,rightTeamName,getItem(r, 2));
                        eventDataModelList.add(ce);
                    }
                } else {
                    // Start of Q1 opens the first period and is skipped; each later Start of row
                    // closes the current period.
                    if ( data.get(r, 0).contains("Start of Q1") || !data.get(r, 0).contains("Start of")) {
                        continue;
                    }
                    periodModel.setPeriod(currentPeriod);
                    // Entries whose text contains Go to top are dropped before the period is
                    // stored.
                    eventDataModelList=eventDataModelList.stream().filter(event -> !event.getDescription().contains("Go to top")).collect(Collectors.toList());
                    periodModel.setEvents(eventDataModelList);
                    periodModelList.add(periodModel);
                    periodModel=new CompetitionEventPeriodDataModel();
                    eventDataModelList=new ArrayList<>();
                    currentPeriod++;                
                }
                // On the last row the remaining events form the final period after a trailing Go
                // to top entry is removed; this expects at least one event collected since the
                // last Start of row.
                if (r==data.getRowCount()-1) {
                    CompetitionEventDataModel ce =eventDataModelList.get(eventDataModelList.size()-1); //Verify last description of the last line 
                    if (ce.getDescription()!=null && ce.getDescription().contains("Go to top")) {
                        eventDataModelList.remove(ce);
                    }
                    periodModel=new CompetitionEventPeriodDataModel();
                    periodModel.setPeriod(currentPeriod);
                    periodModel.setEvents(eventDataModelList);
                    periodModelList.add(periodModel);
                }
            }
        } else {
            CompetitionEventPeriodDataModel periodModel=new CompetitionEventPeriodDataModel();
            periodModelList.add(periodModel);
            periodModel.setPeriod((Integer) period.getSelectedItem());
            List<CompetitionEventDataModel> eventDataModelList=new ArrayList<>(); 
            // This path begins at row 1 whatever the header row is, parses the time of each row
            // and keeps Go to top entries; a row whose time parseTime cannot read ends the
            // conversion with an exception.
            for (int r = 1; r < data.getRowCount(); r++)
            {
                int time=0;
                if (!getItem(r, 1).contains("\n")) {
                    time = parseTime(getItem(r, 1));  // Middle column holds the time
                } else {
                    time = parseTime(getItem(r, 1).substring(0, 5));  
                }

                if (getItem(r, 0)!=null && !getItem(r, 0).isEmpty()) { // Left team
                    CompetitionEventDataModel ce = createCompetitionEventData(time,leftTeamName,getItem(r, 0));
                    eventDataModelList.add(ce);
                }
                if (getItem(r, 2)!=null && !getItem(r, 2).isEmpty()) { // Right team         
                    CompetitionEventDataModel ce =createCompetitionEventData(time,rightTeamName,getItem(r, 2));
                    eventDataModelList.add(ce);
                }
            } 
            periodModel.setEvents(eventDataModelList);
        }  
       return periodModelList;      
    }

    
    
    /**
     * Builds one event from a time in seconds, the home or away side label and the play text.
     */
    private CompetitionEventDataModel createCompetitionEventData(int time, String side, String description ) {
        CompetitionEventDataModel ce=new CompetitionEventDataModel();
        ce.setTime(time);
        ce.setSide(side);
        ce.setDescription(description);
        return ce;       
    }
    
    /**
     * Drops the last space-separated word, so New Town Lions Log becomes New Town Lions. A string
     * with no space throws StringIndexOutOfBoundsException because the search for a space plus the
     * word returns -1, and applyPreviewData reports that as a failed paste.
     */
    private static String removeLastWord(String str) {
        String[] arr=str.split(" ");
        String  result="";
        if (arr.length>0) {
            result = str.substring(0, str.lastIndexOf(" " + arr[arr.length - 1]));
        }
        return result;
    }
   
    /**
     * Returns 0 when the top-left cell contains Time and 1 otherwise, including when that cell is
     * null.
     */
    private int getHeaderRowNum(ArrayList2D<String> data) {
                // Check for row header and it will start at
        int headerRowNum=1;
        if (data.get(0, 0)!=null)
        {
            headerRowNum = data.get(0, 0).contains("Time") ? 0 : 1;
        }
        return headerRowNum;
    }
    /**
     * Returns whole seconds, minutes times 60 plus seconds, ignoring tenths: 12:34 gives 754. A
     * five-character value with the colon at index 1, such as 1:05 plus a trailing character, is
     * retried as 01:05 and gives 65; any other failure is rethrown.
     */
    private int parseTime(String time) {
        try {
            TemporalAccessor parsed = timeFormat.parse(time);
            return parsed.get(ChronoField.SECOND_OF_MINUTE) + 60 * parsed.get(ChronoField.MINUTE_OF_HOUR);
        } catch (Exception ex) {
            if (time.length()==5 && time.indexOf(':')==1) {
                time="0" + time.substring(0,4);
                TemporalAccessor parsed = timeFormat.parse(time);
                return parsed.get(ChronoField.SECOND_OF_MINUTE) + 60 * parsed.get(ChronoField.MINUTE_OF_HOUR);
            }
            throw(ex);
        }
      
    }
    
    /*
     * Cell access as plain text, optionally with trailing markers removed
     */
    private String getItem(int r, int c)
    {
        return getItem(r, c, true);
    }

    private String getItem(int r, int c, boolean clean)
    {
        // Reads previewData directly rather than the data argument the parsers receive; in
        // applyPreviewData both refer to the same table.
        String item = previewData.getTable().get(r, c);
        // Unset cells, such as those short rows leave in parseStatCrewBoxScore, read as an empty
        // string.
        if (item == null)
            return "";
        item = HtmlEditor.makePlainText(item);
        
        if (clean)
            item = item.replaceAll("[-*/]*$", "");

        return item;
    }
    
}
