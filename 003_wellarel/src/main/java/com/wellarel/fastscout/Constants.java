/*
 * Holds shared string constants: a product name and version, a download location, and the key
 * names grouped by the comments below for master, side by side, scoutfile and opportunity
 * documents. Because they are interface fields, each is implicitly public, static and final, so a
 * class can implement the interface to use them unqualified or refer to them through the interface
 * name.
 */
package com.wellarel.fastscout;

public interface Constants {

    public final String FASTSCOUT = "FastScout";
    public final String DOWNLOAD_SERVER = "http://download.vendor.example/";
   
    public final String FASTSCOUT_VERSION = "6.1.5.0";
    
	// various string constants

    public final String OTHER = "Other";

    // master document - data		scoutfile

	public final String SCOUT 			= "scout";
    /**
     * Values are mostly camelCase strings that differ from the upper-case field names, so code
     * should use the field and never retype its name as text.
     */
    public final String DATE			= "date";
    public final String PREPAREDBY 		= "preparedBy";
	public final String TEAM			= "team";
	public final String CONFERENCE		= "conference";
	public final String SEASON			= "season";
	public final String LEAGUE			= "league";
	public final String SPORT			= "sport";
	public final String LOGO			= "logo";
	public final String STATSLASTUPDATED	 = "statsLastUpdated";
	
	public final String CUSTOMTEMPLATES	= "customTemplates";
	
	public final String TEAMS			= "teams";
	public final String CONFERENCES		= "conferences";
	public final String SEASONS			= "seasons";
	public final String LEAGUES			= "leagues";
	/**
	 * Unlike its neighbours this value contains spaces and angle brackets, so it reads as a label
	 * rather than a lowercase key.
	 */
	public final String _ALL_ 	 		= "< All >";

	public final String HIDE 			= "hide";
	
	public final String NAME 			= "name";
    public final String TEXT 			= "text";
    
    public final String LIST 			= "list";
    public final String ITEM_LEVELS 	= "itemLevels";
    public final String NUMBER_FORMAT 	 	= "numberFormat";
    
    public final String TABLE 			= "table";
    public final String NUMBERED 		= "numbered";
    public final String BULLETED 		= "bulleted";
    public final String NCOLS 			= "numberOfColumns";
    public final String NROWS 			= "numberOfRows";
    
    public final String NEWLINE 		= "newline";

	public final String FILE 			= "file";
	
	// side by side documents

    public final String CHOICEA 				= "choiceA";
    public final String CHOICEB 				= "choiceB";
    /**
     * The four orientation values pair an order of the two choices, AB or BA, with a trailing h or
     * v.
     */
    public final String ORIENTATION_ABH 		= "orientationABh";
    public final String ORIENTATION_BAH 		= "orientationBAh";
    public final String ORIENTATION_ABV 		= "orientationABv";
    public final String ORIENTATION_BAV 		= "orientationBAv";
	
	// scoutfile

	public final String CONFIGURATION 	= "configuration";
	public final String DEFAULTS 		= "defaults";
	public final String VISIBLE 		= "visible";
	public final String CHECKED 		= "checked";
	public final String YES 			= "yes";
	public final String NO 				= "no";
	public final String CLASS			= "class";
	
	public final String TOPICS 			= "topics";
	/**
	 * Dotted values such as this one, documents.lastEdited and the file.* keys join a parent name
	 * and a child name, so the whole value, dot included, is the key.
	 */
	public final String TOPICS_TREE 	= "topics.tree";
	
	public final String MYTEAM 			= "myteam";
	public final String DOCUMENTS 	 	= "documents";
	public final String QUERY 		 	= "query";
	public final String QUERY_VERSION = "queryVersion";
	public final String SQL 		 	= "sql";
	public final String DESCRIPTION	= "description";
	public final String TYPE 		= "type";
	public final String CATEGORY	= "category";
	
	public final String DOCUMENTS_LASTEDITED = "documents.lastEdited";
	
	public final String LISTS 		 	= "lists";
	
	public final String REPORTS		 	= "reports";
	public final String CELLS		 	= "cells";
	
	public final String TEMPLATE 		= "template";
	public final String STYLE	 		= "style";
	/**
	 * These two hold default values for the template and style keys above rather than key names,
	 * and their lowercase field names also set them apart.
	 */
	public final String defaultTemplate	= "Seattle";
	public final String defaultStyle	= "Green";
	
	public final String FILE_FLEXFIELDS = "file.flexFields";
	public final String FILE_UUID 		= "file.uuid";
	public final String FILE_VERSION 	= "file.version";
	
	/**
	 * The field name lacks the FILE_ prefix, but the value sits under the same file. prefix as
	 * FILE_VERSION; the two are distinct keys.
	 */
	public final String DATA_VERSION 	= "file.dataversion";
	
	// opportunity
	
	public final String INCLUDEROWHEADER  		= "includeRowHeader";
	public final String INCLUDECOLHEADER  		= "includeColHeader";
	public final String ROWCOUNT  				= "rowCount";
	public final String COLCOUNT  				= "colCount";
	public final String COLWIDTHS  				= "colWidths";
	public final String SORTCOLUMN  			= "sortColumn";
	public final String SORTDESCENDING  		= "sortDescending";
	public final String GROUPHEADERS  			= "groupHeaders";
	public final String GROUPHEADERSPANS  		= "groupHeaderSpans";
	
	/**
	 * A single width key, separate from the plural colWidths key above.
	 */
	public final String WIDTH  				= "width";
}
