/*
 * Carries one season file's identity and metadata from saveSeasonFile to saveMasterFile. It holds
 * the season name, file UUID, version strings and flex fields, plus the timestamp and version UUID
 * read after the season file is saved. saveMasterFile copies these values into the master file's
 * entry for that season. It is plain mutable state with getters and setters and no validation.
 */
package com.wellarel.fastscout.projectconverter;

import com.wellarel.fastscout.flexfields.FlexField;

import java.util.ArrayList;
import java.util.Date;

/**
 * WARNING! This class is just for internal use.
 * Information for and about a season file.
 */
class SeasonFileInfo {
    private String season;
    private String fileVersionUuid;
    /**
     * The season project's data version number, later written to the master file's season entry.
     */
    private int dataVersion;
    private String version;
    private Date timestamp;
    /**
     * Holds the reference passed to setFlexFields, which during conversion is the large project's
     * list; getFlexFields returns that same reference.
     */
    private ArrayList<FlexField> flexFields;
    private String fileUuid;
    private String lastFastShareVersionUuid;

    public String getSeason() {
        return season;
    }

    public String getFileUuid() {
        return fileUuid;
    }

    public String getFileVersionUuid() {
        return fileVersionUuid;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public String getVersion() {
        return version;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public ArrayList<FlexField> getFlexFields() {
        return flexFields;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public void setFileUuid(String fileUuid) {
        this.fileUuid = fileUuid;
    }

    public void setFileVersionUuid(String fileVersionUuid) {
        this.fileVersionUuid = fileVersionUuid;
    }

    public void setFlexFields(ArrayList<FlexField> flexFields) {
        this.flexFields = flexFields;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSeason(String season) {
        this.season = season;
    }
}
