/*
 * Defines a playbook chapter that stores no plays of its own but filters the project's plays by
 * team, series, category, building-block flag and season, sorted by a sort code. getSections adds
 * a read-only FastSection when the list is empty. That section rebuilds its play list from the
 * enclosing chapter's current filter fields on every read, so a setter call changes what it shows
 * at once. save and load persist only the filters in a DataTree, resolving label names back
 * through the source project's label sets.
 */
package com.wellarel.fastdraw.playbook;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastdraw.LabelSet.Label;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.util.PlayComparator;
import com.ibm.icu.text.MessageFormat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class FastChapter extends PlaybookChapter
{
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.playbook.Playbook");

	/**
	 * Keys under which save writes, and load reads, each filter value in the DataTree.
	 */
	private static final String TEAM = "team";
	private static final String SERIES = "series";
	private static final String CATEGORY = "category";

	private static final String BUILDINGBLOCK = "buildingBlock";
	private static final String HAS_BUILDINGBLOCK = "hasBuildingBlock";

	private static final String SORT = "sort";
	private static final String SEASON = "season";

	/**
	 * A null label means no filter on that attribute; getPlays compares these to each play's label
	 * by reference (==), not equals.
	 */
	private Label team = null;
	private Label series = null;
	private Label category = null;
	/**
	 * Three states: null accepts both kinds of play, while true or false keeps only plays whose
	 * isBuildingBlock() matches.
	 */
	private Boolean buildingBlock = null;

	/**
	 * Code handed to PlayComparator for sorting and display; -1 is also the default load uses when
	 * the key is absent.
	 */
	private int sort = -1;
	/**
	 * Zero disables the season filter; toString shows -1 with the "no.season" text, and getPlays
	 * then matches plays whose season is -1.
	 */
	private int season = 0;

	/**
	 * Leaves category and buildingBlock null, so neither filters anything.
	 */
	public FastChapter(Playbook parent, String title, Label team,
	                   Label series, int sort, int season)
	{
		super(title, parent);
		this.team = team;
		this.series = series;
		this.sort = sort;
		this.season = season;
	}
	public FastChapter(Playbook parent, String title, Label team,
	                   Label series, Label category, Boolean buildingBlock, int sort, int season)
	{
		super(title, parent);
		this.team = team;
		this.series = series;
		// Values the caller passes are dropped when the current sport module does not use that
		// attribute, which turns that filter off.
		this.category = SportModule.getCurrent().isCategoryUsed() ? category : null;
		this.buildingBlock = SportModule.getCurrent().isBuildingBlocksUsed() ? buildingBlock : null;
		this.sort = sort;
		this.season = season;
	}

	public FastChapter(DataTree data, Playbook parent, Project source)
	{
		super(parent);
		// load runs after field initializers, so its values are not overwritten; labels whose
		// stored string is empty stay null.
		load(data, source);
	}

	public int getSort()
	{
		return sort;
	}
	public void setSort(int sort)
	{
		this.sort = sort;
	}

	@Override
	public List<PlaybookSection> getSections()
	{
		// Creates the section on first access; the title number is size()+1, which is 1 here
		// because the list was just found empty.
		if ( super.getSections().size() == 0)
		{
			String title = MessageFormat.format(resourceBundle.getString("SectionName"), new Object[] {super.getSections().size() + 1});
			super.getSections().add(new FastSection(title, this));
		}
		return super.getSections(); 
	}

	public Label getSeries()
	{
		return series;
	}

	public void setSeries(Label series)
	{
		this.series = series;
	}

	public Label getTeam()
	{
		return team;
	}

	public void setTeam(Label team)
	{
		this.team = team;
	}

	
	public int getSeason()
	{
		return season;
	}

	public void setSeason(int season)
	{
		this.season = season;
	}

	public Boolean isBuildingBlock()
	{
		return buildingBlock;
	}

	public void setBuildingBlock(Boolean buildingBlock)
	{
		this.buildingBlock = buildingBlock;
	}

	public Label getCategory()
	{
		return category;
	}

	public void setCategory(Label category)
	{
		this.category = category;
	}

	/**
	 * Builds "title:" followed by one bracketed part for each active filter, then the sort text,
	 * which is always added.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer(getTitle());
		sb.append(":");
		if(season != 0)
		{
			// Example: season -1 appends the "no.season" text, while season 3 appends " [" plus
			// SeasonComboBox.getLabel(3) plus "]".
			if(season == -1)
				sb.append(resourceBundle.getString("no.season"));
			else
				sb.append(MessageFormat.format(" [{0}]", new Object[] {SeasonComboBox.getLabel(season)}));
		}
		if(getTeam() != null)
			sb.append(MessageFormat.format(resourceBundle.getString("team.0"), new Object[] {getTeam()}));
		if(getSeries() != null)
			sb.append(MessageFormat.format(" [{0}:{1}]", new Object[] {SportModule.getCurrent().getSeriesText(), getSeries()}));
		if(getCategory() != null)
			sb.append(MessageFormat.format(resourceBundle.getString("category.0"), new Object[] {getCategory()}));
		// The Boolean is unboxed in the ternary only after the null check.
		if(isBuildingBlock() != null)
			sb.append(MessageFormat.format(" [{0}]", new Object[] {isBuildingBlock() ? Project.BUILDINGBLOCKS : Project.PLAYS}));
		sb.append(MessageFormat.format(resourceBundle.getString("sort.0"), new Object[]{PlayComparator.toString(getSort())}));
		return sb.toString();
	}


	public void save(DataTree data)
	{
		saveCommon(data);

		data.put(SORT, sort);
		data.put(SEASON, season);
		// An empty string stands for a null label; load reads empty or missing strings as "no
		// filter".
		data.put(TEAM, team == null ? "" : team.toString());
		data.put(SERIES, series == null ? "" : series.toString());
		data.put(CATEGORY, category == null ? "" : category.toString());

		// A separate flag lets a null buildingBlock be told apart from false, since BUILDINGBLOCK
		// is written only when a value exists.
		data.put(HAS_BUILDINGBLOCK, buildingBlock != null);
		if(buildingBlock != null)
		{
			data.put(BUILDINGBLOCK, buildingBlock);
		}
	}

	private void load(DataTree data, Project source)
	{
		loadCommon(data, source);
		sort = data.getInteger(SORT, -1);
		season = data.getInteger(SEASON, 0);
		// If the flag is false or missing, buildingBlock becomes null even when a BUILDINGBLOCK
		// value is present.
		if(data.getBoolean(HAS_BUILDINGBLOCK, false))
			buildingBlock = data.getBoolean(BUILDINGBLOCK);
		else
			buildingBlock = null;
		String tmp = data.getString(TEAM);
		// The name is resolved through the source project's label set, so the filter holds that
		// set's label object for the reference comparisons in getPlays.
		if(tmp != null && !tmp.equals(""))
			team = source.getTeamSet().getLabel(tmp);
		tmp = data.getString(SERIES);
		if(tmp != null && !tmp.equals(""))
			series = source.getSeriesSet().getLabel(tmp);
		tmp = data.getString(CATEGORY);
		if(tmp != null && !tmp.equals(""))
			category = source.getCategorySet().getLabel(tmp);
	}

	// Read-only section listing the project's plays that match this chapter's filters
	private class FastSection extends PlaybookSection
	{
		/**
		 * Only getSections in the enclosing chapter creates instances, and each reads that
		 * chapter's filter fields.
		 */
		private FastSection(String title, PlaybookChapter parent)
		{
			super(title, parent);
		}

		/**
		 * Every mutator throws, because the contents come only from the chapter's filters.
		 */
		public void add(int index, Play element)
		{
			throw new UnsupportedOperationException("Cannot change plays in a FastSection");
		}

		public boolean add(Play play)
		{
			throw new UnsupportedOperationException("Cannot change plays in a FastSection");
		}

		public boolean addAll(Collection< ? extends Play> plays)
		{
			throw new UnsupportedOperationException("Cannot change plays in a FastSection");
		}

		public boolean addAll(int index, Collection< ? extends Play> plays)
		{
			throw new UnsupportedOperationException("Cannot change plays in a FastSection");
		}

		public void clear()
		{
			throw new UnsupportedOperationException("Cannot change plays in a FastSection");
		}

		public boolean contains(Play elem)
		{
			// Each read method calls getPlays, so each call filters and sorts the whole project
			// again.
			return getPlays().contains(elem);
		}

		public Play get(int index)
		{
			return getPlays().get(index);
		}

		public Iterator<Play> iterator()
		{
			return getPlays().iterator();
		}

		public ArrayList<Play> getPlays()
		{
			// A new list is built on each call; a play is kept only if it passes all five filters,
			// where null or 0 is a wildcard. Example: team T, season 0, other filters null keeps
			// every play of T from any season.
			ArrayList<Play> plays = new ArrayList<Play>();
			for(Play play : FastChapter.this.getPlaybook().getProject().getPlays())
			{
				if((team == null || team == play.getTeam()) && (series == null || series == play.getSeries()) &&
				(category == null || category == play.getCategory()) &&
				(buildingBlock == null || buildingBlock.booleanValue() == play.isBuildingBlock()) &&
					(season == 0 || season == play.getSeason()))
					plays.add(play);
			}
			// The chosen comparator fixes the order, so get(index) means the same thing as
			// iteration order only while the project's plays and the filters stay unchanged
			// between calls.
			Collections.sort(plays, PlayComparator.getComparator(sort));
			return plays;
		}

		public void load(DataTree data, Project source)
		{
			// The section refuses load and save; the chapter's own save and load persist the
			// filters it is rebuilt from.
			throw new UnsupportedOperationException("Cannot change plays in a FastSection");
		}

		public Play remove(int index)
		{
			throw new UnsupportedOperationException("Cannot change plays in a FastSection");
		}

		public boolean remove(Play play)
		{
			throw new UnsupportedOperationException("Cannot change plays in a FastSection");
		}

		public void save(DataTree data)
		{
			throw new UnsupportedOperationException("Cannot change plays in a FastSection");
		}

		public Play set(int index, Play element)
		{
			throw new UnsupportedOperationException("Cannot change plays in a FastSection");
		}

		public int size()
		{
			// Counts by running a full filter pass, so an index loop bounded by size() rescans the
			// project on every step.
			return getPlays().size();
		}

		public boolean isEmpty()
		{
			return getPlays().isEmpty();
		}
	}
}
