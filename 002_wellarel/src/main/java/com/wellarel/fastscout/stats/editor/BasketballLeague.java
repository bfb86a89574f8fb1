/*
 * Creates a new H2 statistics database for a basketball league and fills it with its first rows.
 * It refuses when StatsManager already returns a connection for the nick. Otherwise it runs the
 * bundled basketball.sql script one statement at a time, then inserts the league row and its
 * seasons and teams. On any failure it reports the error, closes the connection, deletes the
 * database file and returns false. On success it resets StatsManager's connection list. It also
 * builds three default season labels from the current date.
 */
package com.wellarel.fastscout.stats.editor;

import com.wellarel.commons.Commons;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.stats.StatsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JOptionPane;

/**
 * This class provides methods to create a new basketball league.
 */
public class BasketballLeague
{
    public static boolean createBasketballDatabase(String leagueNick, String name, String[] seasons, String[] teams, int minutesPerGame)
    {
        // The same file object gives the JDBC path and is deleted if creation fails.
        File file = new File(StatsManager.statsFolder, "stats-"+leagueNick.trim()+".h2.db");
        Connection conn = null;
        try
        {
            conn = StatsManager.getConnection(leagueNick);
            if(conn != null)
            {
                JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "<html>A database for league <i>"+leagueNick+"</i> already exists.", Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            Class.forName("org.h2.Driver");
            // The URL takes the path with the ".h2.db" suffix cut off by its length, so
            // "stats-abc.h2.db" becomes "stats-abc".
            String statsDbFileWithoutSuffix = file.getPath().substring(0, file.getPath().length()-".h2.db".length());
            conn = DriverManager.getConnection("jdbc:h2:"+statsDbFileWithoutSuffix, "sa", "");

            BufferedReader reader = new BufferedReader(new InputStreamReader(CreateBasketballLeagueDialog.class.getResourceAsStream("basketball.sql")));
            StringBuilder sb = new StringBuilder();
            String line;
            while(true)
            {
                line = reader.readLine();
                if(line == null )
                    break;
                // Lines starting with '#' or '-' (so also "--" SQL comments) are skipped. Other
                // lines are joined with no separator until one ends in ';', and then the gathered
                // statement runs.
                if(line.startsWith("#") || line.startsWith("-"))
                    continue;
                sb.append(line);
                if(line.endsWith(";"))
                {
                    String sql = sb.toString();
                    conn.createStatement().execute(sql);
                    sb.setLength(0);
                }
            }
            
            // The league always gets Id 0, and the Season and Team inserts below point at LeagueId
            // 0 to match.
            PreparedStatement ps = conn.prepareStatement("insert into League (Id,Name,Nick,Sport,MinutesPerGame) values(0,?,?,'Basketball',?)");
            ps.setString(1, name);
            ps.setString(2, leagueNick);
            ps.setInt(3, minutesPerGame);
            ps.execute();
            ps.close();
            if(seasons != null)
            {
                ps = conn.prepareStatement("insert into Season (LeagueId,Name) values(0,?)");
                for(String s : seasons)
                {
                    // Null or blank season names are skipped and the rest are trimmed, so
                    // duplicates that differ only in spacing are inserted twice.
                    if(s == null || s.trim().length() == 0)
                        continue;
                    ps.setString(1, s.trim());
                    ps.execute();
                }
                ps.close();
            }
            if(teams != null)
            {
                ps = conn.prepareStatement("insert into Team (LeagueId,Name, DisplayName) values(0,?, ?)");
                for(String s : teams)
                {
                    // The trimmed team name fills both Name and DisplayName.
                    if(s == null || s.trim().length() == 0)
                        continue;
                    ps.setString(1, s.trim());
                    ps.setString(2, s.trim());
                    ps.execute();
                }
                ps.close();
            }
            
        }
        catch(Exception x)
        {
            new UnhandledExceptionHandler().uncaughtException(x);
            JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "An error occurred while creating the database.", Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
            // The connection is closed before the file is deleted, and conn is set to null so the
            // finally block does not close it again.
            try{ if(conn != null) conn.close(); } catch(Exception y) {}
            conn = null;
            file.delete();
            return false;
        }
        finally
        {
            try{ if(conn != null) conn.close(); } catch(Exception x) {}
        }
        // This is reached only on success, after the new database is closed.
        StatsManager.resetConnectionList();
        return true;
    }
    
    /**
     * Seasons run from July to the next year and Calendar.MONTH counts from zero. In year Y before
     * July the latest season is (Y-1)-Y, so the list is (Y-3)-(Y-2), (Y-2)-(Y-1), (Y-1)-Y. From
     * July on, each label moves up by one year.
     */
    public static String[] getDefaultSeasonList()
    {
        Calendar date = new GregorianCalendar();
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH);
        if(month < Calendar.JULY)
            year--;
        year -= 2;
        String[] seasons = new String[3];
        for(int i = 0; i < 3; i++)
            seasons[i] = String.format("%d-%d", year+i, year+i+1);
        return seasons;
    }
}
