package com.wellarel.fastscout.projectconverter.compoundProject;

import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.project.Project;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class CompoundProjectHelper {

  public static final String UNKNOWN_SEASON = "<Unknown>";
  public static final String MASTER_FILE_EXT = "fsp";
  public static final String SEASON_FILE_EXT = "fss";

  /**
   * Returns a TreeMap containing a sorted set of seasons and the list of documents
   * per season. Prints season names and number of documents to stdout in reverse order.
   */
  public static TreeMap<String, List<Document>> createSortedSeasonMap(Project project) {
    // Calculate season breakdown
    Map<String, List<Document>> seasonMap = new HashMap<>();
    for (Document doc: project.getDocumentsManager()) {
      // Hidden documents and documents with a null or empty season are left out of every season
      // list.
      if (doc.isHidden()) {
        continue;
      }
      String season = doc.getSeason();
      if (StringUtils.isEmpty(season)) {
        continue;
      }
      // Seasons are grouped by exact string, so names that differ only in case land in separate
      // lists.
      List<Document> documentList = seasonMap.get(season);
      if (documentList == null) {
        documentList = new ArrayList<>();
        seasonMap.put(season, documentList);
      }
      documentList.add(doc);
    }

    // Sort seasons and print
    TreeMap<String, List<Document>> sortedSeasonMap = new TreeMap<>(new SeasonComparator());
    sortedSeasonMap.putAll(seasonMap);
    System.out.println("Compound Project Converter");
    System.out.println("--------------------------");
    for (Map.Entry<String, List<Document>> entry: sortedSeasonMap.descendingMap().entrySet()) {
      String season = entry.getKey();
      int total = entry.getValue().size();
      System.out.println(String.format("%-20s %d", season, total));
    }
    return sortedSeasonMap;
  }

  /**
   * Returns file object for master file of compound project for the given file location.
   * Master file is created in same directory as input file with the same file name but with ".fsp" extension.
   * @param file File
   * @return Master file project
   */
  public static File createMasterProjectFile(File file) {
    // The name must contain a dot; otherwise lastIndexOf returns -1 and substring throws. Only the
    // last extension is replaced, so "team.old.fsx" becomes "team.old.fsp".
    String masterFileName = file.getName().substring(0, file.getName().lastIndexOf('.'));
    File masterFile = new File(file.getParent(),
            String.format("%s.%s", masterFileName, MASTER_FILE_EXT));
    return masterFile;
  }

  /**
   * Returns file object for sub-project file of compound project, given the master file.
   * Season sub-project file is created in same directory as input file with the same file name but
   * with the season name and ".fss" extension.
   * @param masterFile Master file
   * @param season Season name
   * @return Season file project
   */
  public static File createSubProjectFile(File masterFile, String season) {
    // The season is inserted as is, so a master file "team.fsp" with season "2019-2020" gives
    // "team.2019-2020.fss". A season containing a dot cannot be read back by getSeasonFromName.
    String masterFileName = masterFile.getName().substring(0, masterFile.getName().lastIndexOf('.'));
    File seasonFile = new File(masterFile.getParent(),
            String.format("%s.%s.%s", masterFileName, season, SEASON_FILE_EXT));
    return seasonFile;
  }

  /**
   * Lists the sub-project files next to the master file whose middle part is a single dot-free
   * segment. Returns null if the parent directory cannot be listed.
   */
  public static File[] getSeasonDirectoryFiles(File masterFile) {
    String projectBaseName = masterFile.getName().substring(0, masterFile.getName().lastIndexOf('.'));
    // The base name is quoted so that dots or regex characters in it match only literally.
    String subprojectPattern = String.format("%s\\.%s\\.%s", Pattern.quote(projectBaseName),
            "[^.]+", SEASON_FILE_EXT);
    final Pattern p = Pattern.compile(subprojectPattern);
    return masterFile.getParentFile()
            .listFiles(new FileFilter() {
              @Override
              public boolean accept(File file) {
                return p.matcher(file.getName()).matches();
              }
            });
  }

  /**
   * Returns the season name from the season file name.
   */
  public static String getSeasonFromName(String seasonFileName) {
    String season = null;
    // Season file must end with .fss
    if (seasonFileName.endsWith(".fss")) {
      // Make sure its not empty filename or directory
      int endIndex = seasonFileName.lastIndexOf(".");
      // Searches backwards from just before the ".fss" dot for the previous dot. For
      // "team.2019-2020.fss" the season is "2019-2020". With no earlier dot startIndex is 0, and
      // null is returned.
      int startIndex = seasonFileName.lastIndexOf(".", endIndex - 1) + 1;
      // Rejects names with no base part and names with an empty season between two dots, such as
      // "team..fss".
      if (startIndex > 0 && startIndex < endIndex) {
        season = seasonFileName.substring(startIndex, endIndex);
      }
    }
    return season;
  }

  /**
   * Comparator of season values. By default valid seasons are sorted in increasing order and unknown
   * seasons (null or UNKNOWN_SEASON) come first. The optional reverse flag sorts valid seasons in
   * decreasing order and puts unknown seasons last.
   */
  public static class SeasonComparator implements Comparator<String> {
    /**
     * Both null and UNKNOWN_SEASON count as unknown, and two unknown seasons compare equal. A
     * TreeMap with this comparator keeps only one of them as a key.
     */
    private boolean reverse = false;

    public SeasonComparator() {
    }

    public SeasonComparator(boolean reverse) {
      this.reverse = reverse;
    }

    @Override
    public int compare(String season1, String season2) {

      boolean season2Unknown = (season2 == null || season2.equals(UNKNOWN_SEASON));

      if (season1 == null || season1.equals(UNKNOWN_SEASON)) {
        return season2Unknown ? 0 : reverse ? 1 : -1;
      } else if (season2Unknown) {
        return reverse ? -1 : 1;
      }
      // Known seasons are compared as plain strings, which is chronological only for same-width
      // "YYYY-YYYY" names.
      return season1.compareTo(season2) * (reverse ? -1 : 1);
    }
  }

}
