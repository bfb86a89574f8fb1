/*
 * Creates a new basketball league as an H2 database file in the stats folder. It closes the open
 * stats connections and refuses a file that already exists, then runs the bundled basketball.sql
 * script and inserts the league row plus any seasons and teams. On any exception it reports the
 * error, closes the connection, deletes the file and returns false. Only on success is
 * StatsManager's connection list reset. It also builds the default list of season labels.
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

public class BasketballLeague {
	public static boolean createBasketballDatabase(String nick, String name, String[] seasons,
			String[] teams, int minutesPerGame) {
		File file = new File(StatsManager.statsFolder, "stats-" + nick.trim() + ".h2.db");
		Connection conn = null;
		try {
			StatsManager.close();
			if (file.exists()) {
				JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
						"<html>A database for league <i>" + nick + "</i> already exists.",
						Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			String pathname = file.getAbsolutePath();
			// The H2 URL takes the path without the ".h2.db" suffix, e.g. ".../stats-abc.h2.db"
			// becomes ".../stats-abc".
			pathname = pathname.substring(0, pathname.length() - ".h2.db".length());
			Class.forName("org.h2.Driver");
			conn = DriverManager.getConnection("jdbc:h2:" + pathname, "sa", "");
			BufferedReader reader = new BufferedReader(new InputStreamReader(CreateBasketballLeagueDialog.class
					.getResourceAsStream("basketball.sql")));
			StringBuilder sb = new StringBuilder();
			// Lines starting with "#" or "-" are skipped. Other lines are appended with no
			// separator until one ends in ";", and that accumulated statement is then executed.
			while (true) {
				String line = reader.readLine();
				if (line == null)
					break;
				if (line.startsWith("#") || line.startsWith("-"))
					continue;
				sb.append(line);
				if (line.endsWith(";")) {
					String sql = sb.toString();
					conn.createStatement().execute(sql);
					sb.setLength(0);
				}
			}
			PreparedStatement ps = conn
					.prepareStatement("insert into League (Id,Name,Nick,Sport,MinutesPerGame) values(0,?,?,'Basketball',?)");
			ps.setString(1, name);
			ps.setString(2, nick);
			ps.setInt(3, minutesPerGame);
			ps.execute();
			ps.close();
			if (seasons != null) {
				ps = conn.prepareStatement("insert into Season (LeagueId,Name) values(0,?)");
				for (String s : seasons) {
					// Null or blank entries are skipped and names are trimmed. For teams, the same
					// text fills both Name and DisplayName.
					if (s == null || s.trim().length() == 0)
						continue;
					ps.setString(1, s.trim());
					ps.execute();
				}
				ps.close();
			}
			if (teams != null) {
				ps = conn.prepareStatement("insert into Team (LeagueId,Name, DisplayName) values(0,?, ?)");
				for (String t : teams) {
					if (t == null || t.trim().length() == 0)
						continue;
					ps.setString(1, t.trim());
					ps.setString(2, t.trim());
					ps.execute();
				}
				ps.close();
			}
		} catch (Exception e) {
			new UnhandledExceptionHandler().uncaughtException(e);
			JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
					"An error occurred while creating the database.", Commons.getAppName(),
					JOptionPane.ERROR_MESSAGE);
			try { if (conn != null) conn.close(); } catch (Exception y) {}
			conn = null;
			// Removes the partly created database so that a later attempt with the same nick is
			// not refused as already existing.
			file.delete();
			return false;
		} finally {
			try {
				conn.close();
			} catch (Exception x) {
			}
		}
		StatsManager.resetConnectionList();
		return true;
	}

	/**
	 * Seasons roll over in July. Before July of year Y the latest season is "(Y-1)-Y"; from July
	 * on it is "Y-(Y+1)". The array holds that season and the two before it, oldest first.
	 */
	public static String[] getDefaultSeasonList() {
		Calendar date = new GregorianCalendar();
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH);
		if (month < Calendar.JULY)
			year--;
		year -= 2;
		String[] seasons = new String[3];
		for (int i = 0; i < 3; i++)
			seasons[i] = String.format("%d-%d", year + i, year + i + 1);
		return seasons;
	}
}
