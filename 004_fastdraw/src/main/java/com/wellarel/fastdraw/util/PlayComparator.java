/*
 * Builds comparators that order Play and FastChapter objects by a chosen sort key, along with the
 * labels and option lists used to offer those keys. Key codes of zero or below pick built-in
 * properties, and any other code falls through to a per-play field lookup. getComparator reads a
 * preference on each call to choose between case-insensitive string ordering and natural ordering.
 * Both comparators share the numeric and date cases and negate their result when forward is false.
 * SortOption pairs a key code with its display label, and getSortOptions appends one option per
 * project flex field after the fixed entries.
 */
package com.wellarel.fastdraw.util;

import com.wellarel.commons.util.NaturalOrderComparator;
import com.wellarel.fastdraw.FlexField;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.FastChapter;
import com.wellarel.fastdraw.sport.SportModule;

import java.awt.Color;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

/**
 * A comparator for Play objects.   
 */
public class PlayComparator 
{
	/**
	 * Loaded once when the class initializes; every fixed label below is looked up from it by key.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.util.Util");

	/**
	 * Built-in keys are zero or negative, which leaves positive codes for the default branch of
	 * each switch, where they are passed to getField.
	 */
	public static final int PLAY_NOTES = 0;
	public static final int PLAY_NAMES = -1;
	public static final int DATE_CREATED = -2;
	public static final int DATE_MODIFIED = -3;
	public static final int TEAM = -4;
	public static final int SERIES = -5;
	public static final int CHECKED = -6;
	public static final int USED_COUNT = -7;
	public static final int SEASON = -8;
	public static final int COLOR = -9;
	
	
	/**
	 * Ascending convenience overload.
	 */
	public static Comparator<Play> getComparator(int type)
	{
		return getComparator(type, true);
	}
	
	public static Comparator<Play> getComparator(final int type, final boolean forward)
	{
		// The preference is read only when the comparator is built, so a comparator created
		// earlier keeps its mode if the setting changes.
		Preferences prefs = ProgramSettings.getPreferences();
		if(prefs.getBoolean("use.natural.order.play.sorting", false))
			return getComparatorNaturalOrder(type, forward);
		
		return new Comparator<Play>()
		{
			public int compare(Play p1, Play p2) 
			{
				int c = compareImpl(p1, p2);
				// Descending order is made by negation; for example, a compareImpl result of 3
				// becomes -3 when forward is false.
				return forward ? c : -c;
			}

			private int compareImpl(Play p1, Play p2) 
			{
				switch(type)
				{
					case PLAY_NAMES:
						// Plain case-insensitive lexicographic order puts "Play 10" before "Play
						// 2", because '1' sorts before '2'.
						return p1.getName().compareToIgnoreCase(p2.getName());
					case PLAY_NOTES:
						return p1.getNotes().compareToIgnoreCase(p2.getNotes());
					case DATE_CREATED:
						return p1.getCreated().compareTo(p2.getCreated());
					case DATE_MODIFIED:
						return p1.getModified().compareTo(p2.getModified());
					case TEAM:
						// Teams are ordered by their getOrder rank, not by name, and only the sign
						// of the difference matters.
						return p1.getTeam().getOrder() - p2.getTeam().getOrder();
					case SERIES:
						return p1.getSeries().getOrder() - p2.getSeries().getOrder();
					case CHECKED:
						// In ascending order checked plays come first, and plays with the same
						// flag tie.
						if(p1.checked && !p2.checked)
							return -1;
						else if(!p1.checked && p2.checked)
							return 1;
						else
							return 0;
					case USED_COUNT:
						return  p1.getUsedFrameCount() - p2.getUsedFrameCount();
					case SEASON:
						return p1.getSeason() - p2.getSeason();
					case COLOR:
						// Colors are ranked by the sum of their squared channels: gray
						// (128,128,128) gives 49152 and pure red gives 65025, so gray comes first
						// in ascending order.
						return getIntensity(p1.getColor()) - getIntensity(p2.getColor());
					default:
						return p1.getField(type).compareToIgnoreCase(p2.getField(type)); //This could be a custom flex field
				}				
			}
		};		
	}
	
	/**
	 * Same cases as getComparator, except names, notes and the default field go through
	 * NaturalOrderComparator instead of compareToIgnoreCase.
	 */
	private static Comparator<Play> getComparatorNaturalOrder(final int type, final boolean forward)
	{
		return new Comparator<Play>()
		{
			public int compare(Play p1, Play p2) 
			{
				int c = compareImpl(p1, p2);
				return forward ? c : -c;
			}

			private int compareImpl(Play p1, Play p2) 
			{
				switch(type)
				{
					case PLAY_NAMES:
						return NaturalOrderComparator.compareNaturalIgnoreCaseAscii(p1.getName(), p2.getName());
					case PLAY_NOTES:
						return NaturalOrderComparator.compareNaturalIgnoreCaseAscii(p1.getNotes(), p2.getNotes());
					case DATE_CREATED:
						return p1.getCreated().compareTo(p2.getCreated());
					case DATE_MODIFIED:
						return p1.getModified().compareTo(p2.getModified());
					case TEAM:
						return p1.getTeam().getOrder() - p2.getTeam().getOrder();
					case SERIES:
						return p1.getSeries().getOrder() - p2.getSeries().getOrder();
					case CHECKED:
						if(p1.checked && !p2.checked)
							return -1;
						else if(!p1.checked && p2.checked)
							return 1;
						else
							return 0;
					case USED_COUNT:
						return  p1.getUsedFrameCount() - p2.getUsedFrameCount();
					case SEASON:
						return p1.getSeason() - p2.getSeason();
					case COLOR:
						return getIntensity(p1.getColor()) - getIntensity(p2.getColor());
					default:
						return NaturalOrderComparator.compareNaturalIgnoreCaseAscii(p1.getField(type), p2.getField(type)); //This could be a custom flex field
				}							
			}
		};
	}
	
	
	/**
	 * Chapters support only the team, series and season keys. Any other code, including the
	 * PLAY_NAMES code offered by getChapterSortOptions, falls back to ordering by title.
	 */
	public static Comparator<FastChapter> getFastChapterComparator(final int type, final boolean forward)
	{		
		return new Comparator<FastChapter>(){

			public int compare(FastChapter p1, FastChapter p2) 
			{
				int c = compareImpl(p1, p2);
				return forward ? c : -c;
			}

			private int compareImpl(FastChapter p1, FastChapter p2) 
			{
				switch(type)
				{					
					case TEAM:
						return p1.getTeam().getOrder() - p2.getTeam().getOrder();
					case SERIES:
						return p1.getSeries().getOrder() - p2.getSeries().getOrder();
					case SEASON:
						return p1.getSeason() - p2.getSeason();					
					default:
						return p1.getTitle().compareToIgnoreCase(p2.getTitle());
				}
			}
		};
	}
	
		

	/**
	 * Maps a key code to its display label. The series label comes from the current sport module
	 * rather than the bundle, and a positive code reads the flex field at index type-1, so type 1
	 * gives the first flex field.
	 */
	public static String toString(int type)
	{
		
		switch (type) {
		case PLAY_NAMES:
			return resourceBundle.getString("play.name");
		case PLAY_NOTES:
			return resourceBundle.getString("play.notes");
		case DATE_CREATED:
			return resourceBundle.getString("date.created");
		case DATE_MODIFIED:
			return resourceBundle.getString("date.modified");
		case TEAM:
			return resourceBundle.getString("team1");
		case SERIES:
			return SportModule.getCurrent().getSeriesText();
		case CHECKED:
			return resourceBundle.getString("checked");
		case USED_COUNT:
			return resourceBundle.getString("used.count");
		case SEASON:
			return resourceBundle.getString("season1");
		case COLOR:
			return resourceBundle.getString("color");
		default:
			return Project.getCurrent().flexfields.get(type-1).getLabel();
		}
	}
	
	/**
	 * Pairs a key code with a label; toString returns the label so a default list or combo
	 * renderer shows it.
	 */
	public static class SortOption 
	{
		int sort;
		String label;
		
		public SortOption(int sort, String label)
		{
			this.sort = sort;
			this.label = label;
		}
		
		@Override
		public String toString() 
		{			
			return label;			
		}

		public int getSort() {
			return sort;
		}

		public void setSort(int sort) {
			this.sort = sort;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}		
	}
	
	public static SortOption[] getSortOptions()
	{
		// Seven fixed entries plus one per flex field; with 3 flex fields the array has 10 slots
		// and flex options fill indices 7 to 9. CHECKED, USED_COUNT and COLOR are not offered
		// here.
		SortOption[] options = new SortOption[7+Project.getCurrent().flexfields.size()];
		
		options[0] = new SortOption(PLAY_NAMES, resourceBundle.getString("play.name"));
		options[1] = new SortOption(PLAY_NOTES, resourceBundle.getString("play.notes"));
		options[2] = new SortOption(DATE_CREATED, resourceBundle.getString("date.created"));
		options[3] = new SortOption(DATE_MODIFIED, resourceBundle.getString("date.modified"));
		options[4] = new SortOption(TEAM, resourceBundle.getString("team1"));
		options[5] = new SortOption(SERIES, resourceBundle.getString("series"));
		options[6] = new SortOption(SEASON, resourceBundle.getString("season1"));
		
		List<FlexField> flexfields = Project.getCurrent().flexfields;
		for(int i=0; i<flexfields.size(); i++)
			options[7+i] = new SortOption(flexfields.get(i).getSlot(), flexfields.get(i).getLabel());
			
		return options;
	}
	
	public static SortOption[] getChapterSortOptions(){

		// The name entry reuses the PLAY_NAMES code, which the chapter comparator handles through
		// its title fallback.
		SortOption[] options = new SortOption[4];
		
		options[0] = new SortOption(PlayComparator.TEAM, resourceBundle.getString("team1"));
		options[1] = new SortOption(PlayComparator.SERIES, resourceBundle.getString("series"));
		options[2] = new SortOption(PlayComparator.SEASON, resourceBundle.getString("season1"));
		options[3] = new SortOption(PLAY_NAMES, resourceBundle.getString("chapter.name"));
		return options;
	}
	
	/**
	 * No square root is taken, so the ranking matches distance from black. The largest value is
	 * 3*65025 = 195075, so differences of two intensities fit easily in an int.
	 */
	private static final int getIntensity(Color c)
	{
		return (c.getRed() * c.getRed()) + (c.getBlue() * c.getBlue()) + (c.getGreen() * c.getGreen());
	}
}
