/*
 * Models print styles, each stored as a child data tree keyed by GUID under a project's "styles"
 * tree, with typed getters and setters for their settings. getStyle builds a NamedPrintStyle or a
 * DerivedPrintStyle and caches it per GUID and project. projectChanged clears that cache and
 * reruns the versioned upgrade steps in installStandardStyles. Subclasses supply storage through
 * getStyleValue, setStyleValue and update, and the typed accessors here cast the results and fall
 * back to the defaults in styleMap. copyStyle moves styles between projects and remaps GUIDs and
 * parent links.
 */
package com.wellarel.fastdraw.print.model;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;
import com.wellarel.commons.print.template.Color;
import com.wellarel.commons.print.template.Font;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.DataTreeNodes;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.print.template.PlaybookTemplate;
import com.wellarel.fastdraw.print.ui.FDTemplateLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.UUID;

import javax.print.attribute.standard.MediaSizeName;

public abstract class PrintStyle implements DataTreeNodes {	
	/**
	 * Declared first among the static fields because the enum, the field labels and the settings
	 * table below all read their friendly names from it.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.print.Print");
	
	/**
	 * Keys of settings stored in each style's data tree; most also appear in styleSettings with a
	 * label and a default, and the print-field literals match the keys given to the field objects
	 * below.
	 */
	public static final String STYLE_NAME = "name";
	public static final String PARENT_STYLE = "parentStyle";
	public static final String STYLE_TEMPLATE = "template";
	public static final String STYLE_COLUMNS = "columns";
	public static final String STYLE_ROWS = "rows";
	public static final String COACHING_POINTS = "coachingPoints";
	public static final String PLAY_PER_PAGE = "playPerPage";
	public static final String PLAY_PER_LINE = "playPerLine";
	public static final String PRINT_BLANK_FRAMES = "printBlankFrames";
	public static final String ORPHAN_LINE_CONTROL = "orphanLineControl";
	public static final String ORPHAN_CONTROL = "orphanControl";
	public static final String PLAYBOOK_COVER = "tocCover";
	public static final String CHAPTER_COVER = "chapterCover";
	public static final String CHAPTER_TOC = "chapterToc";
	public static final String ODD_COVER = "oddCover";
	public static final String PLAYBOOK_COVER_INCLUDE_PLAYS = "tocCoverIncludePlays";
	public static final String PLAYBOOK_COVER_INCLUDE_SECTIONS = "toCoverIncludeSections";
	public static final String FIELD_COLOR = "fieldColor";
	public static final String FRAME_DESCRIPTION = "frameDescription";
	public static final String CUSTOM_LABEL_AS_PLAY_NAME = "customLabelAsPlayName";
	public static final String LINE_OF_SCRIMMAGE = "lineOfScrimmage";
	public static final String INCLUDE_HEADER_FOOTER = "includeHeaderFooter";
	public static final String FIRST_ROW_STYLE = "firstRowStyle";
	public static final String PAGE_TITLE = "pageTitle";
	public static final String PAGE_SUBTITLE = "pageSubtitle";
	public static final String PLAY_TITLE = "playTitle";
	public static final String PLAY_SUBTITLE = "playSubtitle";
	public static final String INNER_TOP_LEFT = "innerTopLeft";
	public static final String INNER_TOP_RIGHT = "innerTopRight";
	public static final String INNER_BOTTOM_LEFT = "innerBottomLeft";
	public static final String INNER_BOTTOM_RIGHT = "innerBottomRight";
	public static final String OUTER_TOP_LEFT = "outerTopLeft";
	public static final String OUTER_TOP_RIGHT = "outerTopRight";
	public static final String OUTER_BOTTOM_LEFT = "outerBottomLeft";
	public static final String OUTER_BOTTOM_RIGHT = "outerBottomRight";
	public static final String FONTS = "fonts";
	public static final String COLORS = "colors";
	public static final String LOGO_LOCATIONS = "logoLocations";
	public static final String NOTICE_LOCATIONS = "noticeLocations";
	public static final String PLAYBOOK_NAME_LOCATIONS = "playbookNameLocations";
	public static final String PAGE_NUMBER_LOCATIONS = "pageNumberLocations";
	
	
	/**
	 * Used to indicate the default print style.
	 */
	public static final String DEFAULT = "default";
	
	/**
	 * Indicates where headers and footers should appear
	 *
	 */
	public enum HeaderFooterLocations {
		/**
		 * The ids are distinct powers of two, so several locations can be combined in one int as
		 * bits; NONE is 0 and has an empty friendly name.
		 */
		NONE(0, ""),
		HEADER_LEFT(0x1, resourceBundle.getString("header.left")),
		HEADER_CENTER(0x2, resourceBundle.getString("header.center")),
		HEADER_RIGHT(0x4, resourceBundle.getString("header.right")),
		FOOTER_LEFT(0x8, resourceBundle.getString("footer.left")),
		FOOTER_CENTER(0x10, resourceBundle.getString("footer.center")),
		FOOTER_RIGHT(0x20, resourceBundle.getString("footer.right"));
		
		private int id;
		private String friendlyName;
		
		HeaderFooterLocations(int id, String friendlyName) {
			this.id = id;
			this.friendlyName = friendlyName;
		}
		
		public int getId() {
			return id;
		}
		
		public String getFriendlyName() {
			return friendlyName;
		}
		
		/**
		 * Matches one exact id only, so a combined value such as 0x24 (HEADER_RIGHT with
		 * FOOTER_RIGHT) or an unknown number yields null rather than its parts. This overloads the
		 * enum's generated valueOf(String).
		 */
		public static HeaderFooterLocations valueOf(int id) {
			for (HeaderFooterLocations loc : values()) {
				if (loc.getId() == id)
					return loc;
			}
			return null;
		}
		
		/**
		 * Returns the localized label, so NONE prints as an empty string.
		 */
		public String toString() {
			return getFriendlyName();
		}
	}
	
	
	
	/**
	 * Localized name given to the default style when it is created during the first upgrade step.
	 */
	public static final String DEFAULT_NAME = resourceBundle.getString("full.page");
	
	/**
	 * Key of the integer upgrade level, stored directly in the "styles" tree next to the style
	 * subtrees; installStandardStyles reads it as 0 when absent.
	 */
	public static final String STYLE_VERSION = "version";
	
	protected Project project;
	
	/**
	 * Fixed GUIDs of the built-in stack, coaching and side-by-side styles, each paired with its
	 * localized display name.
	 */
	private static final String STACK = "stack";
	private static final String STACK_NAME = resourceBundle.getString("stack.x.by.y");
	private static final String COACHING = "coaching";
	
	private static final String SIDE_BY_SIDE = "side-by-side";
	private static final String SIDE_BY_SIDE_NAME = resourceBundle.getString("side.by.side");
	
	/**
	 * One row of the settings table: the storage key, a localized label (null for the two
	 * tree-management keys) and the default the typed getters fall back to.
	 */
	static class SettingInfo {
		String name;
		String friendly;
		Object defaultValue;
		PrintField printField;
		
		public SettingInfo(String name, String friendly, Object defaultValue) {
			this.name = name;
			this.friendly = friendly;
			this.defaultValue = defaultValue;
		}
		
		public SettingInfo(PrintField field) {
			this(field.getKey(), field.getFriendlyName(), "<none>");
			printField = field;
		}
	}
	
	public static PageField pageTitle = new PageField("pageTitle", resourceBundle.getString("page.title"));
	public static PageField pageSubtitle = new PageField("pageSubtitle", resourceBundle.getString("page.subtitle"));
	public static FrameField playTitle = new FrameField("playTitle", resourceBundle.getString("title"));
	public static FrameField playSubtitle = new FrameField("playSubtitle", resourceBundle.getString("subtitle"));
	public static FrameField innerTopLeft = new FrameField("innerTopLeft", resourceBundle.getString("inner.top.left"));
	public static FrameField innerTopRight = new FrameField("innerTopRight", resourceBundle.getString("inner.top.right"));
	public static FrameField innerBottomLeft = new FrameField("innerBottomLeft", resourceBundle.getString("inner.bottom.left"));
	public static FrameField innerBottomRight = new FrameField("innerBottomRight", resourceBundle.getString("inner.bottom.right"));
	public static FrameField outerTopLeft = new FrameField("outerTopLeft", resourceBundle.getString("outer.top.left"));
	public static FrameField outerTopRight = new FrameField("outerTopRight", resourceBundle.getString("outer.top.right"));
	public static FrameField outerBottomLeft = new FrameField("outerBottomLeft", resourceBundle.getString("outer.bottom.left"));
	public static FrameField outerBottomRight = new FrameField("outerBottomRight", resourceBundle.getString("outer.bottom.right"));
	
	/**
	 * Static fields initialize in textual order, so this array must stay below the field
	 * declarations it lists or it would hold nulls; getPrintFieldValues walks it in this order.
	 */
	static PrintField[] printFields = new PrintField[] {
		pageTitle,
		pageSubtitle,
		playTitle,
		playSubtitle,
		innerTopLeft,
		innerTopRight,
		innerBottomLeft,
		innerBottomRight,
		outerTopLeft,
		outerTopRight,
		outerBottomLeft,
		outerBottomRight,
	};
	
	/**
	 * Must be declared before styleSettings, which reads it during static initialization.
	 */
	private static final String COACHING_NAME = resourceBundle.getString("coaching.points");
	
	/**
	 * Supplies defaults to the typed getters after a type mismatch and to the header/footer
	 * upgrade; the location defaults are single bits, for example the logo starts at FOOTER_RIGHT
	 * (0x20).
	 */
	protected static SettingInfo[] styleSettings = new SettingInfo[] {
		//
		// Data tree management.
		//
		new SettingInfo(STYLE_NAME, null, null),
		new SettingInfo(PARENT_STYLE, null, null),
		
		//
		// Style settings.
		//
		new SettingInfo(STYLE_TEMPLATE, resourceBundle.getString("frame.layout2"), "Plain"),
		new SettingInfo(STYLE_COLUMNS, resourceBundle.getString("columns"), 1),
		new SettingInfo(STYLE_ROWS, resourceBundle.getString("rows.per.page"), resourceBundle.getString("auto")),
		new SettingInfo(COACHING_POINTS, COACHING_NAME, false),
		
		new SettingInfo(PLAY_PER_PAGE, resourceBundle.getString("play.on.new.page"), false),
		new SettingInfo(PLAY_PER_LINE, resourceBundle.getString("play.on.new.line"), false),
		new SettingInfo(PRINT_BLANK_FRAMES, resourceBundle.getString("print.empty.frames"), false),
		new SettingInfo(ORPHAN_LINE_CONTROL, resourceBundle.getString("avoid.play.on.multiple.lines"), false),
		new SettingInfo(ORPHAN_CONTROL, resourceBundle.getString("avoid.play.on.multiple.pages"), false),
		new SettingInfo(PLAYBOOK_COVER, resourceBundle.getString("playbook.cover.page"), false),
		new SettingInfo(CHAPTER_COVER, resourceBundle.getString("chapter.cover.page"), false),
		new SettingInfo(CHAPTER_TOC, resourceBundle.getString("chapter.toc"), false),
		new SettingInfo(ODD_COVER, resourceBundle.getString("start.chapter.on.odd.page"), false),
		new SettingInfo(PLAYBOOK_COVER_INCLUDE_PLAYS, resourceBundle.getString("playbook.cover.includes.plays"), false),
		new SettingInfo(PLAYBOOK_COVER_INCLUDE_SECTIONS, resourceBundle.getString("playbook.cover.includes.sections"), false),
		new SettingInfo(FIELD_COLOR, resourceBundle.getString("field.color"), false),
		new SettingInfo(FRAME_DESCRIPTION, resourceBundle.getString("frame.description"), false),
		new SettingInfo(CUSTOM_LABEL_AS_PLAY_NAME, resourceBundle.getString("use.custom.label.as.play.name1"), true),
		new SettingInfo(LINE_OF_SCRIMMAGE, resourceBundle.getString("line.of.scrimmage"), true),
		new SettingInfo(FIRST_ROW_STYLE, resourceBundle.getString("alternate.first.row"), ""),
		
		//
		// PrintFields
		//
		new SettingInfo(pageTitle),
		new SettingInfo(pageSubtitle),
		new SettingInfo(playTitle),
		new SettingInfo(playSubtitle),
		new SettingInfo(innerTopLeft),
		new SettingInfo(innerTopRight),
		new SettingInfo(innerBottomLeft),
		new SettingInfo(innerBottomRight),
		new SettingInfo(outerTopLeft),
		new SettingInfo(outerTopRight),
		new SettingInfo(outerBottomLeft),
		new SettingInfo(outerBottomRight),
		
		//
		// Header and footer locations.
		//
		new SettingInfo(LOGO_LOCATIONS, resourceBundle.getString("logo.locations"), HeaderFooterLocations.FOOTER_RIGHT.getId()),
		new SettingInfo(NOTICE_LOCATIONS, resourceBundle.getString("notice.locations"), HeaderFooterLocations.FOOTER_LEFT.getId()),
		new SettingInfo(PLAYBOOK_NAME_LOCATIONS, resourceBundle.getString("playbook.name.locations"), HeaderFooterLocations.HEADER_RIGHT.getId()),
		new SettingInfo(PAGE_NUMBER_LOCATIONS, resourceBundle.getString("page.number.locations"), HeaderFooterLocations.HEADER_RIGHT.getId()),
		
		//
		// Fonts
		//
		new SettingInfo(FONTS, resourceBundle.getString("fonts"), new DataTree()),
	};
	
	protected static Map<String, SettingInfo> styleMap = new HashMap<String, SettingInfo>();
	
	static {
		// Indexes the table by key; a repeated key would keep only its last row.
		for (SettingInfo setting : styleSettings) {
			styleMap.put(setting.name, setting);
		}
	}
	
	/**
	 * Keyed by the style GUID concatenated with the project's UUID, so the same GUID in two
	 * projects gives separate objects; only projectChanged clears it.
	 */
	private static Map<String, PrintStyle> styleCache = new HashMap<String, PrintStyle>();
	
	/**
	 * Shared by every style: getPlaybookTemplate passes it to the template library, so changing it
	 * affects all styles at once.
	 */
	private static MediaSizeName pageSize = MediaSizeName.NA_LETTER;
	
	/**
	 * guid names this style's subtree inside the styles tree; data is the tree that copyStyle
	 * copies and that getFont and getColor read.
	 */
	protected String guid;
	protected DataTree data;
	
	public static void setPageSize(MediaSizeName pageSize) {
		PrintStyle.pageSize = pageSize;
	}
	public static MediaSizeName getPageSize() {
		return pageSize;
	}
	
	/**
	 * A cached object is returned as is, ignoring the stylable passed this time. Otherwise a null
	 * or empty tree gives null. A tree with a name, or any tree when stylable is null, becomes a
	 * NamedPrintStyle, and an unnamed tree with a stylable becomes a DerivedPrintStyle. The result
	 * is cached before it is returned.
	 */
	public static PrintStyle getStyle(String styleGuid, Stylable stylable, Project source) {
		PrintStyle style = styleCache.get(styleGuid + source.getUUID());
		if (style != null)
			return style;
		
		DataTree styleData = getStyleTree(source, styleGuid);
		
		if (styleData == null || styleData.isEmpty())
			return null;
		
		if (isNamedStyle(styleData) || stylable == null) {
			style = new NamedPrintStyle(styleGuid, styleData, source);
		} else {
			style = new DerivedPrintStyle(styleGuid, styleData, stylable, source);
		}
		styleCache.put(styleGuid + source.getUUID(), style);
		return style;
	}
	
	/**
	 * A style counts as named exactly when its tree holds a string under STYLE_NAME; unnamed
	 * styles are the ones that canonicalization and copying link through PARENT_STYLE.
	 */
	private static boolean isNamedStyle(DataTree styleData) {
		return (styleData.getString(STYLE_NAME) != null);
	}
	
	public abstract DataTree getStyleData();
	
	protected abstract Object getStyleValue(String key);
	protected abstract void setStyleValue(String key, Object value);
	
	public DataTree getData() {
		return data;
	}
	
	public abstract boolean isEmpty();
	
	public abstract void update();
	
	/**
	 * Drops every cached style so later lookups rebuild from project data, then runs the upgrade
	 * steps against the current project's styles.
	 */
	public static void projectChanged() {
		styleCache.clear();
		PrintStyle.installStandardStyles();
	}
	
	/**
	 * Handles version upgrades.
	 */
	private static void installStandardStyles() {
		// With no current project there is no styles tree to upgrade.
		if (Project.getCurrent() == null)
			return;
		
		//
		// Check the styles version to figure out whether
		// we should upgrade.
		//
		int version = getStyles().getInteger(STYLE_VERSION, 0);
		if (version < 1) {
			// Fetching the default style creates it with initDefaults when the project lacks one,
			// so this cast and setup work on a fresh project.
			NamedPrintStyle def = (NamedPrintStyle) getDefaultStyle(Project.getCurrent());
			def.setName(DEFAULT_NAME);
			def.setColumns(1);
			def.setRows(1);
			def.setPrintFieldValue(PrintStyle.PLAY_TITLE, "play.name");
			def.setPrintFieldValue(PrintStyle.PLAY_SUBTITLE, "play.series");
			def.setFrameDescription(true);
			def.update();
			
			PrintStyle stack = new NamedPrintStyle(STACK_NAME, STACK, Project.getCurrent()).initDefaults();
			stack.setColumns(3);
			stack.setRows(3);
			stack.setPrintFieldValue(PrintStyle.PLAY_TITLE, "play.name");
			stack.setFrameDescription(true);
			stack.update();
			
			PrintStyle coach = new NamedPrintStyle(COACHING_NAME, COACHING, Project.getCurrent()).initDefaults();
			coach.setColumns(1);
			coach.setPrintFieldValue(PrintStyle.PLAY_TITLE, "play.name");
			coach.setPrintFieldValue(PrintStyle.PLAY_SUBTITLE, "play.series");
			coach.setCoachingPoints(true);
			coach.update();
			
			PrintStyle sideBySide = new NamedPrintStyle(SIDE_BY_SIDE_NAME, SIDE_BY_SIDE, Project.getCurrent()).initDefaults();
			sideBySide.setTemplate("Side-by-side - Left Small");
			sideBySide.setFrameDescription(true);
			sideBySide.setPrintFieldValue(PrintStyle.PLAY_TITLE, "play.name");
			sideBySide.update();
			
			version = 1;
			getStyles().put(STYLE_VERSION, version);
		}
		
		//
		// Updated style templates.
		//
		if (version < 3) {
			// Maps old template names to current ones; templates missing from the map are left
			// untouched.
			Map<String, String> nameMap = new HashMap<String, String>();
			nameMap.put("Side-by-side - Large Image", "Side-by-side - Right Large");
			nameMap.put("Side-by-side - Small Image", "Side-by-side - Right Small");
			nameMap.put("Side-by-side (Left) - Large Image", "Side-by-side - Left Large");
			nameMap.put("Side-by-side (Left) - Small Image", "Side-by-side - Left Small");
			
			// The styles tree also holds plain items such as the version, so only subtrees are
			// treated as styles.
			for (Object o : getStyles()) {
				if (o instanceof DataTree) {
					DataTree style = (DataTree)o;
					String template = style.getString(STYLE_TEMPLATE);
					if (template != null) {
						String rename = nameMap.get(template);
						if (rename != null)
							style.put(STYLE_TEMPLATE, rename);
					}
				}
			}
			
			version = 3;
			getStyles().put(STYLE_VERSION, version);
		}
		
		if (version < 4) {
			for (Object o : getStyles()) {
				if (o instanceof DataTree) {
					DataTree styleData = (DataTree)o;
					if (isNamedStyle(styleData)) {
						// Wraps the existing tree under its own GUID so the setter writes into it;
						// every named style gets "chapter.name" as its page title, replacing any
						// earlier value.
						PrintStyle style = new NamedPrintStyle(styleData.getName(), styleData, Project.getCurrent());
						style.setPrintFieldValue(PAGE_TITLE, "chapter.name");
					}
				}
			}
			
			version = 4;
			getStyles().put(STYLE_VERSION, version);
		}
		
		//
		// Make sure all print styles have unique names and only one
		// base (undecorated) version.
		//
		if (version < 5) {
			// Both the localized names and the English names are folded into the same GUIDs, so a
			// style named "Big" becomes derived from the default style.
			canonicalizeBuiltInStyle(STACK_NAME, STACK);
			canonicalizeBuiltInStyle(SIDE_BY_SIDE_NAME, SIDE_BY_SIDE);
			canonicalizeBuiltInStyle(COACHING_NAME, COACHING);
			
			canonicalizeBuiltInStyle("Big", DEFAULT);
			canonicalizeBuiltInStyle("Stack", STACK);
			canonicalizeBuiltInStyle("Coaching", COACHING);
			
			version = 5;
			getStyles().put(STYLE_VERSION, version);
		}
		
		//
		// New logo location features.
		//
		if (version < 6) {
			for (Object o : getStyles()) {
				if (o instanceof DataTree) {
					DataTree styleData = (DataTree)o;
					if (isNamedStyle(styleData)) {
						boolean headerFooter = false;
						// Reads the old single on/off flag; a missing item counts as off.
						Object object = styleData.get(INCLUDE_HEADER_FOOTER);
						if (object != null && object instanceof Item) {
							headerFooter = (Boolean)((Item)object).getData();
						}
						SettingInfo settingInfo;
						settingInfo = styleMap.get(LOGO_LOCATIONS);
						// With the flag on, each location gets its table default: logo
						// FOOTER_RIGHT, notice FOOTER_LEFT, and playbook name and page number
						// HEADER_RIGHT. With it off, each gets NONE, which is 0.
						styleData.put(LOGO_LOCATIONS, headerFooter ? settingInfo.defaultValue : HeaderFooterLocations.NONE.getId());
						settingInfo = styleMap.get(NOTICE_LOCATIONS);
						styleData.put(NOTICE_LOCATIONS, headerFooter ? settingInfo.defaultValue : HeaderFooterLocations.NONE.getId());
						settingInfo = styleMap.get(PLAYBOOK_NAME_LOCATIONS);
						styleData.put(PLAYBOOK_NAME_LOCATIONS, headerFooter ? settingInfo.defaultValue : HeaderFooterLocations.NONE.getId());
						settingInfo = styleMap.get(PAGE_NUMBER_LOCATIONS);
						styleData.put(PAGE_NUMBER_LOCATIONS, headerFooter ? settingInfo.defaultValue : HeaderFooterLocations.NONE.getId());
					}
				}
			}
			
			version = 6;
			getStyles().put(STYLE_VERSION, version);
		}
	}
	
	/**
	 * Ensure effective canonical form for use of built-in styles historically named
	 * in English.
	 */
	private static void canonicalizeBuiltInStyle(String name, String canonicalId) {
		// Looks for an existing canonical style first, so only its absence triggers a copy.
		DataTree styles = getStyles();
		PrintStyle baseStyle = null;
		if (styles.getDataTree(canonicalId) != null) {
			baseStyle = getStyle(canonicalId, null, Project.getCurrent());
		}
		
		for (Object o : styles) {
			if (o instanceof DataTree) {
				DataTree styleData = (DataTree)o;
				// Every style carrying this name becomes an unnamed style whose parent is the
				// canonical GUID. Example: with no "stack" tree and two styles A and B carrying
				// the name, A's data is copied to "stack", then A and B both lose their names and
				// point to "stack".
				if (name.equals(styleData.getString(STYLE_NAME))) {
					if (baseStyle == null) {
						DataTree baseData = styles.putDataTree(canonicalId);
						baseData.copyFrom(styleData);
						baseStyle = getStyle(canonicalId, null, Project.getCurrent());
						
					} else if (styleData.getName().equals(canonicalId)) {
						continue;
					}
					styleData.remove(STYLE_NAME);
					styleData.put(PARENT_STYLE, canonicalId);
					// Fetched through the cache and updated once its name was removed and its
					// parent set.
					PrintStyle style = getStyle(styleData.getName(), null, Project.getCurrent());
					style.update();
				}
			}
		}
	}
	
	/**
	 * Empty when there is no current project; sorted by each style's toString, which subclasses
	 * define.
	 */
	public static List<PrintStyle> getNamedStyles() {
		List<PrintStyle> styles = new ArrayList<PrintStyle>();
		if (Project.getCurrent() != null) {
			for (Object o : getStyles()) {
				if (o instanceof DataTree) {
					DataTree styleTree = (DataTree)o;
					if (isNamedStyle(styleTree))
						styles.add(getStyle(styleTree.getName(), null, Project.getCurrent()));
				}
			}
		}
		Collections.sort(styles, new Comparator<PrintStyle>() {
			@Override
			public int compare(PrintStyle o1, PrintStyle o2) {
				return o1.toString().compareTo(o2.toString());
			}
		});
		return styles;
	}
	
	/**
	 * When the project has no default, one is created under the fixed DEFAULT GUID and filled by
	 * initDefaults.
	 */
	public static PrintStyle getDefaultStyle(Project target) {
		PrintStyle defaultStyle = getStyle(DEFAULT, null, target);
		if (defaultStyle == null)
			defaultStyle = new NamedPrintStyle(DEFAULT_NAME, DEFAULT, target).initDefaults();
		return defaultStyle;
	}
	
	/**
	 * Copies each given style from the current project into the given project and returns
	 * source-GUID to target-GUID pairs; this local map shadows the static styleMap field.
	 */
	public static Map<String, String> exportStyles(Project project, Set<PrintStyle> styles) {
		Map<String, String> styleMap = new HashMap<String, String>();
		for (PrintStyle style : styles) {
			copyStyle(style.getData(), styleMap, Project.getCurrent(), project);
		}
		return styleMap;
	}
	
	/**
	 * Copies every style subtree of the source project into the target through one shared GUID
	 * map, so parents already copied are reused.
	 */
	public static Map<String, String> importStyles(Project sourceProject, Project targetProject) {
		Map<String, String> guidMap = new HashMap<String, String>();
		for (Object o : getStyles(sourceProject)) {
			if (o instanceof DataTree)
				copyStyle((DataTree)o, guidMap, sourceProject, targetProject);
		}
		return guidMap;
	}
	
	/**
	 * Returns the target GUID for a source style, memoized in guidMap by source GUID, so a style
	 * reached twice (for instance as a shared parent) is copied once.
	 */
	private static String copyStyle(DataTree styleTree, Map<String, String> guidMap, Project source, Project target) {
		// Check for copy or insertion.
		String newId = guidMap.get(styleTree.getName());
		
		if (newId == null) {
			newId = UUID.randomUUID().toString();
			String name = styleTree.getString(STYLE_NAME);
			if (name != null) {
				// Check if an existing style has the same name.
				PrintStyle current = null;
				for (Object o : getStyles(target)) {
					if (o instanceof DataTree) {
						DataTree tree = (DataTree)o;
						if (isNamedStyle(tree) && tree.getString(STYLE_NAME).equals(name)) {
							current = getStyle(tree.getName(), null, target);
							break;
						}
					}
				}
				if (current != null) {
					// Merge the values into a style derived from the existing one.
					PrintStyle newStyle = new DerivedPrintStyle(current, null, target);
					// Every item except the name is written over the inherited values, and among
					// child trees only FONTS is copied; other subtrees are not carried over.
					for (Object o : styleTree) {
						if (o instanceof Item) {
							Item item = (Item)o;
							if (!item.getName().equals(STYLE_NAME)) {
								newStyle.setStyleValue(item.getName(), item.getData());
							}
						} else if (o instanceof DataTree) {
							DataTree tree = (DataTree)o;
							if (tree.getName().equals(FONTS)) {
								newStyle.getData().putDataTree(FONTS).copyFrom(tree);
							}
						}
					}
					newStyle.update();
					// The random GUID made above is dropped here in favour of the derived style's
					// own id.
					newId = newStyle.getId();	
					
				} else {
					// With no name match, the source is copied as is, name included, under the
					// random GUID.
					getStyleTree(target, newId).copyFrom(styleTree);
				}
			} else {
				// Copy the parent as well.
				DataTree copy = getStyleTree(target, newId);
				copy.copyFrom(styleTree);
				String parentId = copy.getString(PARENT_STYLE);
				if (parentId != null) {
					if (guidMap.get(parentId) == null) {
						// Parent has not yet been copied.
						copyStyle(getStyleTree(source, parentId), guidMap, source, target);
					}
					copy.put(PARENT_STYLE, guidMap.get(parentId));
				}
			}
			// Recorded only after the copy and any parents are done.
			guidMap.put(styleTree.getName(), newId);
		}
		return newId;
	}
	
	/**
	 * Copies the style's tree into the target, then resolves the copy there for the given
	 * stylable; a null style gives null.
	 */
	public static PrintStyle copyStyle(PrintStyle style, Stylable forStylable, Map<String, String> guidMap, Project source, Project target) {
		if (style != null) {
			String copyId = PrintStyle.copyStyle(style.getData(), guidMap, source, target);
			return getStyle(copyId, forStylable, target);
		}
		return null;
	}
	
	/**
	 * Casts the stored value. A value of the wrong type is reported to the unhandled-exception
	 * handler and replaced by the table default, or by "" when the key has no table row. The
	 * integer and boolean variants below work the same way with 0 and false.
	 */
	protected String getStringValue(String key) {
		try {
			return (String)getStyleValue(key);
		} catch (Exception e) {
			new UnhandledExceptionHandler().uncaughtException(new Exception("Unexpected value type found for Style attribute '" + key + "'", e));
			SettingInfo info = styleMap.get(key);
			if (info != null)
				return (String)info.defaultValue;
			else
				return "";
		}
	}
	
	protected Integer getIntegerValue(String key) {
		try {
			return (Integer)getStyleValue(key);
		} catch (Exception e) {
			new UnhandledExceptionHandler().uncaughtException(new Exception("Unexpected value type found for Style attribute '" + key + "'", e));
			SettingInfo info = styleMap.get(key);
			if (info != null)
				return (Integer)info.defaultValue;
			else
				return 0;
		}
	}
	
	protected Boolean getBooleanValue(String key) {
		try {
			return (Boolean)getStyleValue(key);
		} catch (Exception e) {
			new UnhandledExceptionHandler().uncaughtException(new Exception("Unexpected value type found for Style attribute '" + key + "'", e));
			SettingInfo info = styleMap.get(key);
			if (info != null)
				return (Boolean)info.defaultValue;
			else
				return false;
		}
	}
	
	protected static DataTree getStyles() {
		return getStyles(Project.getCurrent());
	}
	protected static DataTree getStyles(Project project) {
		// A project's styles all live as children of its "styles" subtree, keyed by GUID.
		return project.getDatatree().putDataTree("styles");
	}
	
	protected static DataTree getStyleTree(Project project, String guid) {
		return getStyles(project).putDataTree(guid);
	}
	
	/**
	 * Returns "" for every key.
	 */
	protected static String getSettingDescription(String key) {
		return "";
	}

	public String getTemplate() {
		return getStringValue(STYLE_TEMPLATE);
	}
	
	public void setTemplate(String template) {
		setStyleValue(STYLE_TEMPLATE, template);
	}
	
	public int getColumns() {
		return getIntegerValue(STYLE_COLUMNS);
	}
	
	public void setColumns(int numColumns) {
		setStyleValue(STYLE_COLUMNS, numColumns);
	}
	
	// Automatically formatted or specified number 
	public int getRows() {
		// Anything other than an Integer reads back as 0, including a missing value and the
		// localized "auto" text that setRows stores for 0.
		Object value = getStyleValue(STYLE_ROWS);
		if (value instanceof Integer) {
			return (Integer)value;
		}
		return 0;
	}
	
	// 0 = auto.
	public void setRows(int numRows) {
		// Zero is stored as the localized "auto" string, matching the table default, so setRows(0)
		// followed by getRows() gives 0 again; other numbers are stored as Integers.
		if (numRows == 0)
			setStyleValue(STYLE_ROWS, resourceBundle.getString("auto"));
		else
			setStyleValue(STYLE_ROWS, numRows);
	}
	
	public boolean hasCoachingPoints() {
		// The boolean getters unbox what getBooleanValue returns; each getter and setter pair
		// reads and writes one key through the subclass storage.
		return getBooleanValue(COACHING_POINTS);
	}
	
	public void setCoachingPoints(boolean v) {
		setStyleValue(COACHING_POINTS, v);
	}
	
	public boolean isPlayPerPage() {
		return getBooleanValue(PLAY_PER_PAGE);
	}
	
	public void setPlayPerPage(boolean v) {
		setStyleValue(PLAY_PER_PAGE, v);
	}
	
	public boolean isPlayPerLine() {
		return getBooleanValue(PLAY_PER_LINE);
	}
	
	public void setPlayPerLine(boolean v) {
		setStyleValue(PLAY_PER_LINE, v);
	}
	
	public boolean hasOrphanLineControl() {
		return getBooleanValue(ORPHAN_LINE_CONTROL);
	}
	
	public void setOrphanLineControl(boolean v) {
		setStyleValue(ORPHAN_LINE_CONTROL, v);
	}
	
	public boolean hasOrphanControl() {
		return getBooleanValue(ORPHAN_CONTROL);
	}
	
	public void setOrphanControl(boolean v) {
		setStyleValue(ORPHAN_CONTROL, v);
	}
	
	public boolean hasPrintBlankFrames() {
		return getBooleanValue(PRINT_BLANK_FRAMES);
	}
	
	public void setPrintBlankFrames(boolean v) {
		setStyleValue(PRINT_BLANK_FRAMES, v);
	}
	
	public boolean hasPlaybookCover() {
		return getBooleanValue(PLAYBOOK_COVER);
	}
	
	public void setPlaybookCover(boolean v) {
		setStyleValue(PLAYBOOK_COVER, v);
	}
	
	public boolean hasChapterCover() {
		return getBooleanValue(CHAPTER_COVER);
	}
	
	public void setChapterCover(boolean v) {
		setStyleValue(CHAPTER_COVER, v);
	}
	
	public boolean hasChapterToc() {
		return getBooleanValue(CHAPTER_TOC);
	}
	
	public void setChapterToc(boolean v) {
		setStyleValue(CHAPTER_TOC, v);
	}
	
	public boolean hasOddCover() {
		return getBooleanValue(ODD_COVER);
	}
	
	public void setOddCover(boolean v) {
		setStyleValue(ODD_COVER, v);
	}
	
	public boolean hasPlaybookCoverIncludePlays() {
		return getBooleanValue(PLAYBOOK_COVER_INCLUDE_PLAYS);
	}
	
	public void setPlaybookCoverIncludePlays(boolean v) {
		setStyleValue(PLAYBOOK_COVER_INCLUDE_PLAYS, v);
	}
	
	public boolean hasPlaybookCoverIncludeSections() {
		return getBooleanValue(PLAYBOOK_COVER_INCLUDE_SECTIONS);
	}
	
	public void setPlaybookCoverIncludeSections(boolean v) {
		setStyleValue(PLAYBOOK_COVER_INCLUDE_SECTIONS, v);
	}
	
	public boolean hasFieldColor() {
		return getBooleanValue(FIELD_COLOR);
	}
	
	public void setFieldColor(boolean v) {
		setStyleValue(FIELD_COLOR, v);
	}
	
	public boolean hasFrameDescription() {
		return getBooleanValue(FRAME_DESCRIPTION);
	}
	
	public void setFrameDescription(boolean v) {
		setStyleValue(FRAME_DESCRIPTION, v);
	}
	
	public boolean hasCustomLabelAsPlayName() {
		return getBooleanValue(CUSTOM_LABEL_AS_PLAY_NAME);
	}
	
	public void setCustomLabelAsPlayName(boolean v) {
		setStyleValue(CUSTOM_LABEL_AS_PLAY_NAME, v);
	}
	
	public boolean hasLineOfScrimmage() {
		return getBooleanValue(LINE_OF_SCRIMMAGE);
	}
	
	public void setLineOfScrimmage(boolean v) {
		setStyleValue(LINE_OF_SCRIMMAGE, v);
	}
	
	public int getLogoLocations() {
		// The location settings hold HeaderFooterLocations ids as bits, with 0 meaning none.
		return getIntegerValue(LOGO_LOCATIONS);
	}
	
	public void setLogoLocations(int locations) {
		setStyleValue(LOGO_LOCATIONS, locations);
	}
	
	public int getNoticeLocations() {
		return getIntegerValue(NOTICE_LOCATIONS);
	}
	
	public void setNoticeLocations(int locations) {
		setStyleValue(NOTICE_LOCATIONS, locations);
	}
	
	public int getPlaybookNameLocations() {
		return getIntegerValue(PLAYBOOK_NAME_LOCATIONS);
	}
	
	public void setPlaybookNameLocations(int locations) {
		setStyleValue(PLAYBOOK_NAME_LOCATIONS, locations);
	}
	
	
	public int getPageNumberLocations() {
		return getIntegerValue(PAGE_NUMBER_LOCATIONS);
	}
	
	public void setPageNumberLocations(int locations) {
		setStyleValue(PAGE_NUMBER_LOCATIONS, locations);
	}
	
	public PrintStyle getFirstRowStyle() {
		// The setting holds another style's GUID. Empty or null means no separate first-row style;
		// otherwise that style is resolved in this style's project without a stylable.
		String guid = getStringValue(FIRST_ROW_STYLE);
		if (guid == null || guid.equals(""))
			return null;
		return getStyle(guid, null, project);
	}
	
	public void setFirstRowStyle(PrintStyle style) {
		if (style == null)
			setStyleValue(FIRST_ROW_STYLE, "");
		else
			setStyleValue(FIRST_ROW_STYLE, style.getId());
	}
	
	public String getPrintFieldValue(String field) {
		String value = (String)getStyleValue(field);
		if (value == null)
			value = "<none>";
		return value;
	}

	public void setPrintFieldValue(String field, String value) {
		setStyleValue(field, value);
	}

	public String getId() {
		return guid;
	}
	
	public abstract String toString();

	public DataTree getPrintFieldValues(Resolver resolver) {
		// Builds a fresh tree with one entry per print field, keyed by the field's key and holding
		// what the field evaluates from the resolver and this style's stored value.
		DataTree values = new DataTree();
		for (PrintField f : printFields) {
			values.put(f.getKey(), f.evaluate(resolver, getPrintFieldValue(f.getKey())));
		}
		return values;
	}
	
	public PrintField[] getPrintFields() {
		return printFields;
	}
	
	/**
	 * Loads the font from this style's FONTS subtree, with the template's font as base. If that
	 * yields null and fullyResolved is set, the template font is returned only when this style's
	 * own data names a template; the check reads data directly, so an inherited template name does
	 * not count. Null data yields null.
	 */
	public Font getFont(String fontid, boolean fullyResolved) {
		if (data == null)
			return null;
		PlaybookTemplate template = getPlaybookTemplate();
		Font baseFont = template.getFont(fontid, null);
		Font font = Font.load(fontid, data.getDataTree(FONTS), baseFont);
		if (font == null && fullyResolved) {
			String templateName = data.getString(STYLE_TEMPLATE);
			if (templateName != null)
				return baseFont;
			else
				return null;
		} else {
			return font;
		}
	}
	
	/**
	 * Resolves like getFont, but uses the COLORS subtree and the template's color.
	 */
	public Color getColor(String colorid, boolean fullyResolved) {
		if (data == null)
			return null;
		PlaybookTemplate template = getPlaybookTemplate();
		Color baseColor = template.getColor(colorid);
		Color color = Color.load(colorid, data.getDataTree(COLORS), baseColor);
		if (color == null && fullyResolved) {
			String templateName = data.getString(STYLE_TEMPLATE);
			if (templateName != null)
				return baseColor;
			else
				return null;
		} else {
			return color;
		}
	}
	
	public PlaybookTemplate getPlaybookTemplate() {
		// Picks the template by this style's template name and the page size shared by all styles.
		return FDTemplateLibrary.getTemplate(getTemplate(), pageSize);
	}
}
