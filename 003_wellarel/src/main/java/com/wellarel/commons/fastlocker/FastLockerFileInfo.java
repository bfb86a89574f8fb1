/*
 * Holds one stored user file together with its latest history entry, and carries Simple XML
 * attribute annotations for conversion to and from XML. An instance is filled from a JDBC result
 * row, from the tab-delimited text that toString produces, or through setters. Both parsing
 * constructors set validData only after every field has been read. A failure is swallowed, leaving
 * validData false and keeping whatever fields were read before it.
 */
package com.wellarel.commons.fastlocker;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.simpleframework.xml.Attribute;

public class FastLockerFileInfo {

    /**
     * The only attribute marked required; every other one may be absent from the XML.
     */
    @Attribute
    private int userFileId;
    @Attribute(required = false)
    private String userId;
    @Attribute(required = false)
    private String fileName;
    @Attribute(required = false)
    private String fileId; //fileUniqueId in table
    @Attribute(required = false)
    private int productId;
    @Attribute(required = false)
    private int sportId;
    @Attribute(required = false)
    private Date dateCreated;
    @Attribute(required = false)
    private String fileDescription;
    @Attribute(required = false)
    private int userFileHistoryId;
    @Attribute(required = false)
    private String seatActivationId; //current Seat Activation ID that last used it, at least last we know about.
    @Attribute(required = false)
    private Date lastUpdate;
    @Attribute(required = false)
    private String historyNote;
    @Attribute(required = false)
    private String productName;
    /**
     * Stays false unless a constructor finishes parsing, or setValidData changes it.
     */
    @Attribute(required = false)
    private boolean validData = false;

    /**
     * Separates the twelve fields in toString and in the string constructor, so a tab inside any
     * string field would shift the tokens read back.
     */
    private static final String DELIMITER = "\t";

    /**
     * Leaves every field at its default, so validData is false until set.
     */
    public FastLockerFileInfo() {
    }

    /**
     * Reads the current row by column label; the LastHistory columns supply the latest history
     * entry. An SQLException at any column stops the reading there and is discarded.
     */
    public FastLockerFileInfo(ResultSet result) {
        try {
            userFileId = result.getInt("userFileId");
            userId = result.getString("userId");
            fileName = result.getString("fileName");
            fileId = result.getString("fileUniqueId");
            productId = result.getInt("productId");
            sportId = result.getInt("sportId");
            // Copies the timestamp's milliseconds into a plain Date.
            dateCreated = new Date(result.getTimestamp("dateCreated").getTime());
            fileDescription = result.getString("fileDescription");
            userFileHistoryId = result.getInt("LastHistoryId");
            seatActivationId = result.getString("LastHistoryActivationId");
            lastUpdate = new Date(result.getTimestamp("LastHistoryDate").getTime());
            historyNote = result.getString("LastHistoryNote");
            // Only product ids 1 and 2 get a name: 1 gives FastDraw, 2 gives FastScout, and any
            // other id leaves productName null.
            if (productId == 1 || productId == 2) {
                productName = productId == 1 ? "FastDraw" : "FastScout";
            }
            validData = true;
        } catch (SQLException ex) {
        }
    }

    /**
     * Parses the output of toString. An empty string sets nothing. A non-numeric field or fewer
     * than twelve tokens is caught and leaves validData false.
     */
    public FastLockerFileInfo(String result) {
        if (result.length() > 0) {
            try {
                // split keeps trailing empty tokens, so an empty history note still reads back
                // as an empty string at index 11.
                String[] tokens = result.split(DELIMITER, -1);
                // Tokens 0 to 11 follow toString's order, with the two dates at positions 6 and 10
                // as epoch milliseconds.
                userFileId = Integer.parseInt(tokens[0]);
                userId = tokens[1];
                fileName = tokens[2];
                fileId = tokens[3]; //fileUniqueId in table
                productId = Integer.parseInt(tokens[4]);
                sportId = Integer.parseInt(tokens[5]);
                dateCreated = new Date(Long.parseLong(tokens[6]));
                fileDescription = tokens[7];
                userFileHistoryId = Integer.parseInt(tokens[8]);
                seatActivationId = tokens[9]; // current Seat Activation ID that last used it, at least last we know about.
                lastUpdate = new Date(Long.parseLong(tokens[10]));
                historyNote = tokens[11];
                // Same id-to-name rule as the ResultSet constructor.
                if (productId == 1 || productId == 2) {
                    productName = productId == 1 ? "FastDraw" : "FastScout";
                }
                validData = true;
            } catch (NumberFormatException ex) {
            } catch (IndexOutOfBoundsException e) {
            }
        }
    }

    public int getUserFileId() {
        return userFileId;
    }

    public void setUserFileId(int userFileId) {
        this.userFileId = userFileId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getSportId() {
        return sportId;
    }

    public void setSportId(int sportId) {
        this.sportId = sportId;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getFileDescription() {
        return fileDescription;
    }

    public void setFileDescription(String fileDescription) {
        this.fileDescription = fileDescription;
    }

    public int getUserFileHistoryId() {
        return userFileHistoryId;
    }

    public void setUserFileHistoryId(int userFileHistoryId) {
        this.userFileHistoryId = userFileHistoryId;
    }

    public String getSeatActivationId() {
        return seatActivationId;
    }

    public void setSeatActivationId(String seatActivationId) {
        this.seatActivationId = seatActivationId;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getHistoryNote() {
        return historyNote;
    }

    public void setHistoryNote(String historyNote) {
        this.historyNote = historyNote;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public boolean isValidData() {
        return validData;
    }

    public void setValidData(boolean validData) {
        this.validData = validData;
    }

    @Override
    public String toString() {
        // Writes the fields in the order the string constructor reads them, each followed by a
        // tab, with dates as epoch milliseconds. A null string field is appended as the text
        // "null", which reads back as that text, not as null. Example: userFileId 7 and userId
        // "u1" start the text as 7, tab, u1, tab.
        StringBuilder builder = new StringBuilder();
        builder.append(userFileId).append(DELIMITER);
        builder.append(userId).append(DELIMITER);
        builder.append(fileName).append(DELIMITER);
        builder.append(fileId).append(DELIMITER);
        builder.append(productId).append(DELIMITER);
        builder.append(sportId).append(DELIMITER);
        builder.append(dateCreated.getTime()).append(DELIMITER);
        builder.append(fileDescription).append(DELIMITER);
        builder.append(userFileHistoryId).append(DELIMITER);
        builder.append(seatActivationId).append(DELIMITER);
        builder.append(lastUpdate.getTime()).append(DELIMITER);
        // The final tab leaves an empty trailing token after the history note.
        builder.append(historyNote).append(DELIMITER);
        return builder.toString();
    }
}
