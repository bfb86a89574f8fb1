/*
 * Declares what a stats view reads from its host: query access, mode, stat type, scope, sort
 * order, league, team, seasons, phase and a Splits set of filters, plus a callback for clicks on a
 * stat. The nested enums pair each constant with the display label returned by toString.
 */
package com.wellarel.fastscout.stats;

import com.wellarel.fastscout.datamanagers.QueryManager;

import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;

public interface StatsClient {

	QueryManager getQueryManager();

	String getMode();

	/**
	 * Ways a stat value can be presented; toString gives the label, such as "% of Team Total" for
	 * PERCENT_OF_TEAM.
	 */
	enum StatType {
		TOTAL ("Total"),
		AVERAGE ("Average"),
		NORMALIZED ("Normalized"),
		PERCENT_OF_TEAM ("% of Team Total"),
		DIFFERENTIAL ("Differential"),
		RANKING ("Ranking");

		String name;
		StatType(String name) {
			this.name = name;
		}
		public String toString() {
			return name;
		}
	}

	StatType getStatType();

	/**
	 * Each scope also carries a second string, returned by getJoin, that can differ from its
	 * label; TEAM's is "id".
	 */
	enum Scope {
		LEAGUE ("League", "leagueid"),
		CONFERENCE ("Conference", "conference"),
		DIVISION ("Division", "division"),
		TEAM ("Team", "id");

		String name;
		String join;
		Scope(String name, String join) {
			this.name = name;
			this.join = join;
		}
		public String toString() {
			return name;
		}
		public String getJoin() {
			return join;
		}
	}
	Scope getScope();

	String getView();

	String getSortColumn();
	boolean isSortDescending();

	String getLeague();
	String getLeagueResolved();

	String getTeam();

	List<Integer> getPlayerGroup();

	String getSeason();
	String getPlayerSeason();

	String getPhase();

	boolean isTemplate();

	

	Splits getSplits();

	/**
	 * Filter values supplied by the host; the spread limits are boxed Integers and the dates may
	 * be null, which isEmpty treats as unset.
	 */
	interface Splits {
		String getSite();

		int getLast();

		String getResult();

		SplitsPanel.Month getMonth();

		String getWeekday();

		String getOpponent();

		String getConfSize();

		String getConference();

		String getDivision();

		PlayerInclude getPlayerInclude();

		List<String> getCompetitions();

		boolean isCompetitionsInclude();

		boolean isCompetitionsIncludeOnly();

		List<String> getOpponents();

		boolean isOpponentsInclude();

		Integer getPointSpreadMin();

		Integer getPointSpreadMax();

		Date getDateMin();

		Date getDateMax();

		/**
		 * True only when every split is at its default: the text splits equal " - - ", last is 0,
		 * players are CURRENT, and no month, weekday, date, spread, opponent or competition filter is set; a null
		 * opponent or competition list counts as empty.
		 */
		default boolean isEmpty() {
			return (" - - ".equals(getConference())) &&
					(" - - ".equals(getDivision())) &&
					(" - - ".equals(getConfSize())) &&
					(" - - ".equals(getResult())) &&
					(" - - ".equals(getSite())) &&
					(" - - ".equals(getOpponent())) &&
					(getMonth() == null && getWeekday() == null) &&
					(0 == getLast()) &&
					(PlayerInclude.CURRENT.equals(getPlayerInclude())) &&
					(getDateMin() == null && getDateMax() == null) &&
					(getPointSpreadMin() == null && getPointSpreadMax() == null) &&
					((getOpponents() == null) || getOpponents().isEmpty()) &&
					((getCompetitions() == null) || getCompetitions().isEmpty());
		}
	}

	String getPlayer();

	String getScout();

	boolean canDeffer();

	boolean forcePlainHeaderText();
	
	/**
	 * Which players a view includes; CURRENT is the value isEmpty treats as the default.
	 */
	enum PlayerInclude {
		CURRENT ("Current"),
		NON_CURRENT ("Non-Current"),
		TOTAL ("Total");

		String name;
		PlayerInclude(String name) {
			this.name = name;
		}
		public String toString() {
			return name;
		}
	}

	void statClicked(IStatsBlock block, MouseEvent evt);

}
