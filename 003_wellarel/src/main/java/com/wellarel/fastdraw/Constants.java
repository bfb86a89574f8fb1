/*
 * Shared keys and one colour: command-line argument names, preference names for layout, splits,
 * window geometry and drawing options, and UI identifiers.
 */
package com.wellarel.fastdraw;

import java.awt.Color;

public class Constants
{
	//UI
	public static final String	BUILDINGBLOCK	= "buildingBlock";
	/**
	 * Not final, so code can replace this colour at runtime.
	 */
	public static Color			tooltipbackground	= new Color(249, 248, 193);			//light yellow

	//API Keys
	/**
	 * FastDraw
	 */
	public final static String	FASTDRAW_API_KEY	= "YOUR_FASTDRAW_API_KEY";

	//CommandLine
	public static final String	ARG_SERVER			= "server";
	/**
	 * Names of the command-line arguments for the server and the sport.
	 */
	public static final String	ARG_SPORT			= "sport";

	//Preferences
	public static final String	FAST_DRAW			= "FastDraw";
	public static final String                         UI_TITLE_UPDATE = "UITitleUpdate";

	public static final String	MODE				= "mode";
	public static final String	SEASON_PLAYBOOK		= "season-playbook";
	public static final String	SEASON				= "season";
	public static final String	LIBRARY_MODE		= "libraryMode";

	public static final String	PREVIEW_SPLIT		= "previewSplit";
	public static final String	PLAYBOOK_SPLIT		= "playbookSplit";
	public static final String	PLAY_SPLIT			= "playSplit";

	/**
	 * Preference keys for the saved window size and position.
	 */
	public static final String	WIN_HEIGHT			= "win.height";
	public static final String	WIN_WIDTH			= "win.width";
	public static final String	WIN_Y				= "win.y";
	public static final String	WIN_X				= "win.x";

	public static final String	PLAYBOOK_EDITOR_SHOW_THUMBNAIL	= "playbookEditorShowThumbnail";

	/**
	 * Preference keys for field and drawing options such as ball location, line of scrimmage,
	 * background colour, grid and zoom.
	 */
	public static final String	BALL_LOCATION		= "ballLocation";
	public static final String	LOS					= "LOS";
	public static final String	COLOR_BG			= "colorBG";
	public static final String	COLOR_BG_ONETIME_CHECK	= "colorBG_OnetimeCheck";
	public static final String	SNAP_TO_GRID		= "snapToGrid";
	public static final String	GRID				= "grid";
	public static final String	ZOOM				= "zoom";

	public static final String	CATEGORY			= "category";
}
