package com.wellarel.fastscout.projectconverter.compoundProject;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.project.simple.SimpleProject;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Provides read and write elements of a season fss file that relate to the season element.
 */
public class SeasonFileProject extends SimpleProject {
  /**
   * The season is stored in the file data under this key.
   */
  final String FILE_SEASON = "file.season";

  Date lastTimestamp;

  public SeasonFileProject(String season) {
    // Set some key values
    data.put(FILE_SEASON, season);
  }

  public SeasonFileProject(DataTree data) {
    super(data);
  }

  public String getSeason() {
    return data.getString(FILE_SEASON);
  }

  @Override
  public void save(File seasonFile) throws IOException {
    super.save(seasonFile);
    // Records the file's modification time right after saving so the caller can store it as the
    // season timestamp. lastModified returns 0 if the file cannot be read.
    lastTimestamp = new Date(seasonFile.lastModified());
  }

  public Date getLastTimestamp() {
    return lastTimestamp;
  }

}
