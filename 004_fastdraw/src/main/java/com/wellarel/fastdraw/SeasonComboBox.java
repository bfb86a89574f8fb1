package com.wellarel.fastdraw;

import com.google.inject.Inject;
import com.wellarel.fastdraw.sport.SportModule;

import java.util.Calendar;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * Season picker. A season is stored as the year it starts in; for sports whose season starts
 * after January it is shown as e.g. "2023-24". With the "all" entry, index 0 means no season.
 */
@SuppressWarnings({ "rawtypes", "serial", "unchecked" })
public class SeasonComboBox extends JComboBox {
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");

	/** The first season offered. */
	private static final int FIRST_SEASON = 2000;

	/** The sport gives the month its season starts in; FastScout injects none. */
	@Inject(optional = true)
	static SportModule sportModule;

	private final boolean withAllEntry;

	public SeasonComboBox(boolean withAllEntry) {
		super(getSeasonsVector(withAllEntry));
		this.withAllEntry = withAllEntry;
		if (!withAllEntry) {
			// Without an "all" entry the box starts on the current season.
			selectYear(getCurrentSeason());
		}
	}

	/**
	 * @return the selected season, or 0 when none (or "all") is selected
	 */
	public int getSelectedYear() {
		// Index 0 with an "all" entry is that label, not a year.
		if (getSelectedItem() == null || (withAllEntry && getSelectedIndex() == 0)) {
			return 0;
		}
		return getYear((String) getSelectedItem());
	}

	public void selectYear(int year) {
		// Without an "all" entry, a year of 0 or less gives the label "", which matches no entry
		// and leaves the selection unchanged.
		if (year <= 0 && withAllEntry) {
			setSelectedIndex(0);
		} else {
			setSelectedItem(getLabel(year));
		}
	}

	private static int getSeasonSplit() {
		// The split is a month from 1 to 12; with no sport module it is 7, a July start.
		return sportModule != null ? sportModule.getSeasonSplit() : 7;
	}

	/**
	 * @return the season running today: it starts in the sport's split month
	 */
	public static int getCurrentSeason() {
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, hence the + 1. With split 7, March 2024 is season 2023 and
		// August 2024 is season 2024.
		return now.get(Calendar.MONTH) + 1 >= getSeasonSplit() ? year : year - 1;
	}

	/**
	 * @return e.g. "2023-24", or "2023" when the season starts in January; "" for no season
	 */
	public static String getLabel(int year) {
		if (year <= 0) {
			return "";
		}
		// A split of 1 or less means a season within one calendar year, shown as the plain year.
		if (getSeasonSplit() <= 1) {
			return String.valueOf(year);
		}
		// 2023 gives "2023-24"; 1999 gives "1999-00", as % 100 and %02d keep two digits.
		return String.format("%d-%02d", year, (year + 1) % 100);
	}

	/**
	 * @return the year a label starts with, or 0 when it holds none
	 */
	public static int getYear(String label) {
		if (label == null || label.length() < 4) {
			return 0;
		}
		try {
			// "2023-24" gives 2023; an "all" label gives 0, either as too short or as not a
			// number.
			return Integer.parseInt(label.substring(0, 4));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * @return the labels from next season back to the first, after an "all" entry when asked
	 */
	public static Vector<String> getSeasonsVector(boolean withAll) {
		Vector<String> seasons = new Vector<String>();
		if (withAll) {
			seasons.add(resourceBundle.getString("all"));
		}
		// Runs from next season down to 2000, so with the current season 2023 the list holds 25
		// seasons.
		for (int year = getCurrentSeason() + 1; year >= FIRST_SEASON; year--) {
			seasons.add(getLabel(year));
		}
		return seasons;
	}
}
