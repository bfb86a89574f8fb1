/*
 * Wraps one DataTree as a compound-project master file by splitting it into three subtrees:
 * master-file metadata, a list of season entries and a team section. Each subtree is taken from
 * the shared root by node name and handled by its own manager. A master subtree without a UUID is
 * filled with defaults. Season entries are added, looked up ignoring case and removed through
 * SeasonFiles, and each new entry gets its own document, topic and report subtrees. Writing stamps
 * a fresh version UUID and then serialises the whole root.
 */
package com.wellarel.fastscout.projectconverter.compoundProject;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.datamanagers.DataManager;
import com.wellarel.fastscout.datamanagers.MyTeamManager;
import com.wellarel.fastscout.datamanagers.SubTreeType;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.flexfields.FlexField;
import com.wellarel.fastscout.project.compound.constants.MasterProjectNodes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class MasterFileProject {

  private MasterFile masterFile;
  private SeasonFiles seasonFiles;
  private MyTeamManager myTeam;

  /**
   * Whole tree the three managers were built from; write serialises this object, not the managers.
   */
  private DataTree root;

  /**
   * Reads the tree from the given file and builds the managers over it; an IOException from the
   * read propagates to the caller.
   */
  public MasterFileProject(File file) throws IOException {
    this(DataTree.read(file));
  }

  /**
   * Order matters: masterFile must exist before seasonFiles, which keeps a reference to it.
   */
  public MasterFileProject(DataTree root) {
    // Initialize data managers
    this.root = root;
    this.masterFile = new MasterFile(root.putDataTree(MasterProjectNodes.Node.MASTER_FILE.getNodeName()));
    this.seasonFiles =
            new SeasonFiles(root.putDataTree(MasterProjectNodes.Node.FILES.getNodeName()), masterFile);
    this.myTeam = new MyTeamManager(root.putDataTree(MasterProjectNodes.Node.MYTEAM.getNodeName()));
  }

  /**
   * Starts from an empty tree, so MasterFile finds no UUID and fills in defaults for a new
   * project.
   */
  public MasterFileProject() {
    this(new DataTree());
  }

  public MasterFile getMasterFile() {
    return masterFile;
  }

  public MyTeamManager getMyTeam() {
    return myTeam;
  }

  public SeasonFiles getSeasonFiles() {
    return seasonFiles;
  }

  /**
   * A new random version UUID is stored on every call, before the tree is serialised, so two
   * writes of unchanged content still record different version ids.
   */
  public void write(File file) throws IOException {
    masterFile.setVersionUuid(UUID.randomUUID().toString());
    root.write(file);
  }

  /**
   * Delegates to SeasonFiles.getSeason, so lookup ignores case and yields null for an unknown
   * season; season must not be null.
   */
  public SeasonFile getSeason(String season) {
    return seasonFiles.getSeason(season);
  }


  /**
   * Handle reading/writing of Master file.
   */
  public static class MasterFile {
    /**
     * Node names used as keys inside the master-file subtree.
     */
    private static final String ROOT_MASTER_FILE = MasterProjectNodes.Node.MASTER_FILE.getNodeName();
    private static final String DATA_VERSION = MasterProjectNodes.MasterFile.Node.DATA_VERSION.getNodeName();
    private static final String UU_ID = MasterProjectNodes.MasterFile.Node.UU_ID.getNodeName();
    private static final String LAST_FASTSHARE = MasterProjectNodes.MasterFile.Node.LAST_FASTSHARE.getNodeName();
    private static final String PRODUCT = MasterProjectNodes.MasterFile.Node.PRODUCT.getNodeName();
    private static final String VERSION = MasterProjectNodes.MasterFile.Node.VERSION.getNodeName();
    private static final String CURRENT_SEASON = MasterProjectNodes.MasterFile.Node.CURRENT_SEASON.getNodeName();
    private static final String FLEX_FIELDS = MasterProjectNodes.MasterFile.Node.FLEX_FIELDS.getNodeName();
    private static final String ORIGINAL_UUID = MasterProjectNodes.MasterFile.Node.ORIGINAL_UUID.getNodeName();
    private static final String VERSION_UUID = MasterProjectNodes.MasterFile.Node.VERSION_UUID.getNodeName();
    private static final String FASTSHARE_VERSION_UUID =
            MasterProjectNodes.MasterFile.Node.FASTSHARE_VERSION_UUID.getNodeName();

    private DataTree data;

    // Latest data version
    private final int dataVersion = 1;

    /**
     * The assert runs only with assertions enabled and requires the tree to be the master-file
     * node. A missing UUID is the only test for a new file, so a tree that has any UUID keeps its
     * stored values.
     */
    MasterFile(DataTree data) {
      assert(ROOT_MASTER_FILE.equals(data.getName()));
      this.data = data;

      if (getUuId() == null) {
        // New master file. Make sure all values are initialized
        initializeNew();
      }
    }

    /**
     * Overwrites every listed key, including the UUID, so calling it on a loaded file replaces its
     * identity. LAST_FASTSHARE is set to the epoch and the current season comes from
     * calcCurrentSeason. ORIGINAL_UUID and VERSION_UUID are not set here and stay absent until
     * their setters or write run.
     */
    public void initializeNew() {
      data.put(DATA_VERSION, dataVersion);
      data.put(UU_ID, UUID.randomUUID().toString());

      data.put(LAST_FASTSHARE, new Date(0));
      data.put(PRODUCT, MainApp.getInstance().getProductName());
      data.put(VERSION, "8.0.0");
      data.put(CURRENT_SEASON, calcCurrentSeason());
      data.put(FLEX_FIELDS, "");
    }

    /**
     * Returns -1 when the key is absent, so callers can tell a missing version from version 1.
     */
    public int getDataVersion() {
      Integer version = data.getInteger(DATA_VERSION);
      return version == null ? -1 : version;
    }

    public String getUuId() {
      return data.getString(UU_ID);
    }

    /**
     * Stores the list as an encoded string; getFlexFields decodes the same string into a new list.
     */
    public void setFlexFields(ArrayList<FlexField> flexFields) {
      data.put(FLEX_FIELDS, FlexField.encodeFlexFields(flexFields));
    }

    public ArrayList<FlexField> getFlexFields() {
      return FlexField.decodeFlexFields(data.getString(FLEX_FIELDS));
    }

    public String getOriginalUuid() {
      return data.getString(ORIGINAL_UUID);
    }

    public void setOriginalUuid(String originalUuid) {
      data.put(ORIGINAL_UUID, originalUuid);
    }

    /**
     * Replaced by write on each save.
     */
    public String getVersionUuid() {
      return data.getString(VERSION_UUID);
    }

    public void setVersionUuid(String versionUuid) {
      data.put(VERSION_UUID, versionUuid);
    }

    public String getFastshareVersionUuid() {
      return data.getString(FASTSHARE_VERSION_UUID);
    }

    public void setFastshareVersionUuid(String fastshareVersionUuid) {
      data.put(FASTSHARE_VERSION_UUID, fastshareVersionUuid);
    }

    /**
     * Set when the file was first initialised; it is not recomputed on load.
     */
    public String getCurrentSeason() {
      return data.getString(CURRENT_SEASON);
    }

  }

  /**
   * Manager class for data in file subtree of master file.
   */
  public static class SeasonFiles extends DataManager<SeasonFile> {

    private final String ROOT_FILES = MasterProjectNodes.Node.FILES.getNodeName();
    private MasterFile masterFile;

    public SeasonFiles(DataTree data, MasterFile masterFile) {
      super(data);
      assert(ROOT_FILES.equals(data.getName()));
      this.masterFile = masterFile;
    }

    /**
     * With no args the existing tree is wrapped unchanged. With args, args[0] is taken as the file
     * UUID and the SeasonFile constructor rewrites every stored value, so pass it only for freshly
     * created trees.
     */
    @Override
    protected SeasonFile wrapDataTree(DataTree dataTree, String ... args) {
      if (args.length == 0) {
        return new SeasonFile(dataTree);
      }
      return new SeasonFile(dataTree, args[0]);
    }

    /**
     * Creates a new season data tree. Season must not exist.
     *
     * @param season Season value
     * @param fileUuid UUID value of the season file
     * @return New season
     */
    public SeasonFile createSeason(String season, String fileUuid) {
      // Uniqueness is checked only when assertions are enabled. The season name becomes the node
      // name of the new subtree, and SeasonFile.getSeason later returns that name.
      assert(getSeason(season) == null);
      DataTree dataTree = createDataTree(season);
      return wrapDataTree(dataTree, fileUuid);
    }

    /**
     * Return a season data manager for the given season.
     * @param season Season value
     * @return Season manager or null if season does not exist.
     */
    public SeasonFile getSeason(String season) {
      // Linear scan over all wrapped entries comparing ignoring case, so "abc" finds a node named
      // "ABC"; the first match wins.
      for (SeasonFile seasonFile: this) {
        if (season.equalsIgnoreCase(seasonFile.getSeason())) {
          return seasonFile;
        }
      }
      return null;
    }

    /**
     * Returns list of sorted season values.
     * @return List sorted season values.
     */
    public List<String> getSortedSeasons() {
      // Get copy of season list
      List<String> sortedList = new ArrayList<>();
      // Collects node names into a new list owned by the caller. The list is then sorted in
      // natural String order rather than with SeasonComparator, so unknown seasons get no special
      // placement.
      for (SeasonFile seasonFile: this) {
        sortedList.add(seasonFile.getSeason());
      }

      // Sort list
      Collections.sort(sortedList);

      return sortedList;
    }

    /**
     * Returns the removed entry, or returns null and changes nothing when no season matches.
     */
    public SeasonFile deleteSeason(String season) {
      SeasonFile seasonFile = getSeason(season);
      if (seasonFile != null) {
        removeDataTree(season);
      }
      return seasonFile;
    }
  }

  /**
   * Provides DataTree wrapper access for a season file.
   */
  public static class SeasonFile {
    /**
     * Keys inside one season entry; the season name itself is the node name, not a stored value.
     */
    private static final String FILE_UUID = MasterProjectNodes.Files.Node.FILE_UUID.getNodeName();
    private static final String FILE_VERSION_UUID = MasterProjectNodes.Files.Node.FILE_VERSION_UUID.getNodeName();
    private static final String LAST_FASTSHARE_VERSION_UUID = MasterProjectNodes.Files.Node.LAST_FASTSHARE_VERSION_UUID.getNodeName();
    private static final String DATA_VERSION = MasterProjectNodes.Files.Node.DATA_VERSION.getNodeName();
    private static final String VERSION = MasterProjectNodes.Files.Node.VERSION.getNodeName();
    private static final String TIMESTAMP = MasterProjectNodes.Files.Node.TIMESTAMP.getNodeName();
    private static final String FLEX_FIELDS = MasterProjectNodes.Files.Node.FLEX_FIELDS.getNodeName();

    private final int dataVersion = 1;

    private DataTree data;
    private SeasonDocuments documents;
    private SeasonTopics topics;
    private SeasonReports reports;

    /**
     * Wraps an existing entry as is. The assert, active only with assertions enabled, needs a
     * non-empty node name because that name is the season value.
     */
    public SeasonFile(DataTree dataTree) {
      this.data = dataTree;
      assert(StringUtils.isNotEmpty(data.getName()));
    }

    /**
     * Used for a new entry: wraps the tree, then writes defaults and creates the three subtrees.
     */
    public SeasonFile(DataTree dataTree, String fileUuId) {
      this(dataTree);
      initializeNew(fileUuId);
    }

    /**
     * Version fields start as empty strings and TIMESTAMP as the epoch. The document, topic and
     * report subtrees are placed under SubTreeType names and wrapped right away.
     */
    private void initializeNew(String fileUuId) {
      // Initialize all values
      data.put(FILE_UUID, fileUuId);
      data.put(FILE_VERSION_UUID, "");
      data.put(DATA_VERSION, dataVersion);
      data.put(VERSION, "");
      data.put(TIMESTAMP, new Date(0));
      data.put(FLEX_FIELDS, "");
      data.put(LAST_FASTSHARE_VERSION_UUID, "");
      DataTree documentsTree = data.putDataTree(SubTreeType.DOCUMENTS.toString());
      documents = new SeasonDocuments(documentsTree);
      DataTree topicsTree = data.putDataTree(SubTreeType.TOPICS.toString());
      topics = new SeasonTopics(topicsTree);
      DataTree reportsTree = data.putDataTree(SubTreeType.REPORTS.toString());
      reports = new SeasonReports(reportsTree);
    }

    public String getFileUuid() {
      return data.getString(FILE_UUID);
    }

    public String getFileVersionUuid() {
      return data.getString(FILE_VERSION_UUID);
    }

    public SeasonFile setFileVersionUuid(String fileVersionUuid) {
      data.put(FILE_VERSION_UUID, fileVersionUuid);
      return this;
    }

    /**
     * Returns -1 when the key is absent.
     */
    public int getDataVersion() {
      Integer version = data.getInteger(DATA_VERSION);
      return version == null ? -1 : version;
    }

    public SeasonFile setDataVersion(int dataVersion) {
      data.put(DATA_VERSION, dataVersion);
      return this;
    }

    public String getVersion() {
      return data.getString(VERSION);
    }

    public SeasonFile setVersion(String version) {
      data.put(VERSION, version);
      return this;
    }

    public Date getTimestamp() {
      return data.getDate(TIMESTAMP);
    }

    public SeasonFile setTimestamp(Date date) {
      data.put(TIMESTAMP, date);
      return this;
    }

    /**
     * Returns the encoded string, not a list; addDocument decodes it on each call.
     */
    public String getFlexFields() {
      return data.getString(FLEX_FIELDS);
    }

    public SeasonFile setFlexFields(ArrayList<FlexField> flexFields) {
      data.put(FLEX_FIELDS, FlexField.encodeFlexFields(flexFields));
      return this;
    }

    /**
     * Documents are wrapped on first use for a wrapped existing season. Only the constructor that
     * takes a UUID sets topics and reports, so a wrapped existing season returns null for those.
     */
    public SeasonDocuments getDocuments() {
      if (documents == null)
        documents = new SeasonDocuments(data.putDataTree(SubTreeType.DOCUMENTS.toString()));
      return documents;
    }

    public SeasonReports getReports() {
      return reports;
    }

    public SeasonTopics getTopics() {
      return topics;
    }

    /**
     * Node name of this entry, set when SeasonFiles.createSeason built the subtree.
     */
    public String getSeason() {
      return data.getName();
    }

    /**
     * The season's own flex field list decides which document values are copied.
     * SeasonDocuments.addDocument then resets the offset to -1.
     */
    public SeasonDocument addDocument(Document document) {
      return getDocuments().addDocument(document, FlexField.decodeFlexFields(getFlexFields()));
    }


    /**
     * Exposes the live subtree; changes made to it bypass the typed setters.
     */
    public DataTree getData() {
      return data;
    }
  }

  /**
   * Calculates the current season based on the season date cutoff.
   *
   * @return Returns season in the form of 'YYYY-YYYY'
   */
  public static String calcCurrentSeason() {
    // Calendar months run 0 to 11, so 0 to 5 (January to June) keep the season that ends this year
    // and 6 to 11 move on to the season that ends next year.
    Calendar cal = Calendar.getInstance();
    int currentMonth = cal.get(Calendar.MONTH);
    // The 6 is currently hard coded to July for the season "turn-over" date.
    // Months range from 0 to 11, January is 0, December is 11.
    return calcCurrentSeason(currentMonth < 6 ? 0 : 1);
  }

  /**
   * For current year Y, addYear 0 gives "(Y-1)-Y" and addYear 1 gives "Y-(Y+1)". For example, in
   * month 8 (September) calcCurrentSeason passes 1.
   */
  public static String calcCurrentSeason(int addYear) {
    Calendar cal = Calendar.getInstance();
    int year = cal.get(Calendar.YEAR) + addYear;
    return String.format("%d-%d", year - 1, year);
  }
}
