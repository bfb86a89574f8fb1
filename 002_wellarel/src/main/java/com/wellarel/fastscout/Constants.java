/*
 * Holds shared string constants. These are the application name, a download server base address,
 * the build version, the data-format version, and the attribute and node keys used to name values
 * in saved documents, topics, queries, reports and tables. As interface fields they are all
 * implicitly public, static and final. Every key is a literal or built from another constant,
 * except the version, which comes from a method call.
 */
package com.wellarel.fastscout;

import com.wellarel.FastScoutBuildVersion;

public interface Constants {
	String FASTSCOUT = "FastScout";
	String DOWNLOAD_SERVER = "https://download.updates.example/";
	/**
	 * Evaluated once, when the interface is initialized, by calling getVersion on the
	 * build-version class.
	 */
	String FASTSCOUT_VERSION = FastScoutBuildVersion.getVersion();
	String FASTSCOUT_DATA_VERSION = "8.0.0";

	String OTHER = "Other";
	String SCOUT = "scout";
	String DATE = "date";
	String PREPAREDBY = "preparedBy";
	String TEAM = "team";
	String CONFERENCE = "conference";
	String SEASON = "season";
	String STAT_SEASON = "statSeason";
	String LEAGUE = "league";
	String SPORT = "sport";
	String LOGO = "logo";
	String STATSLASTUPDATED = "statsLastUpdated";
	String CUSTOMTEMPLATES = "customTemplates";

	String TEAMS = "teams";
	String CONFERENCES = "conferences";
	String SEASONS = "seasons";
	String LEAGUES = "leagues";

	/**
	 * A display label for an "everything" choice; the angle brackets set it apart from real names.
	 */
	String _ALL_ = "< All >";

	String HIDE = "hide";
	String NAME = "name"; // MetaItem name NAME is element name
	String TEXT = "text";
	String LIST = "list"; // 1-item container with list Items
	String ITEM_LEVELS = "itemLevels";
	String NUMBER_FORMAT = "numberFormat";
	String TABLE = "table"; // multiple rows and columns supported
	String NUMBERED = "numbered";
	String BULLETED = "bulleted"; // used in list meta items
	String NCOLS = "numberOfColumns";
	String NROWS = "numberOfRows";

	String NEWLINE = "newline";

	String FILE = "file";
	String CHOICEA = "choiceA";
	String CHOICEB = "choiceB";
	String ORIENTATION_ABH = "orientationABh";
	String ORIENTATION_BAH = "orientationBAh";
	String ORIENTATION_ABV = "orientationABv";
	String ORIENTATION_BAV = "orientationBAv";

	String CONFIGURATION = "configuration";
	String DEFAULTS = "defaults";
	String VISIBLE = "visible";
	String CHECKED = "checked";
	String YES = "yes";
	String NO = "no";

	String CLASS = "class";

	String TOPICS = "topics";
	/**
	 * Composed from TOPICS, giving "topics.tree".
	 */
	String TOPICS_TREE = TOPICS + ".tree";
	String MYTEAM = "myteam";

	String DOCUMENTS = "documents";

	String QUERY = "query";
	String QUERY_VERSION = "queryVersion";
	String SQL = "sql";
	String DESCRIPTION = "description"; // private note information
	String TYPE = "type"; // private note information (e.g., lineup, etc.)
	String CATEGORY = "category";
	String DOCUMENTS_LASTEDITED = "documents.lastEdited";

	String LISTS = "lists";
	String REPORTS = "reports";
	String CELLS = "cells";
	String TEMPLATE = "template";
	String STYLE = "style";

	/**
	 * Default template and style names, written in camel case unlike the other constants.
	 */
	String defaultTemplate = "Seattle";
	String defaultStyle = "Green";

	/**
	 * The "file." keys form a dotted group; note that DATA_VERSION maps to "file.dataversion", not
	 * a name matching its own.
	 */
	String FILE_FLEXFIELDS = "file.flexFields";
	String FILE_UUID = "file.uuid";
	String FILE_VERSION = "file.version";
	String DATA_VERSION = "file.dataversion";

	/**
	 * Table layout keys follow: header flags, counts, column widths, sort state and group headers.
	 */
	String INCLUDEROWHEADER = "includeRowHeader";
	String INCLUDECOLHEADER = "includeColHeader";
	String ROWCOUNT = "rowCount";
	String COLCOUNT = "colCount";
	String COLWIDTHS = "colWidths";
	String SORTCOLUMN = "sortColumn";
	String SORTDESCENDING = "sortDescending";
	String GROUPHEADERS = "groupHeaders";
	/**
	 * Its value counts how many columns a group header spans.
	 */
	String GROUPHEADERSPANS = "groupHeaderSpans"; // number of columns to span
	String WIDTH = "width";
}
