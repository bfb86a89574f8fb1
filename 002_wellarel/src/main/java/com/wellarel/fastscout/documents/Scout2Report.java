/*
 * Holds one scouting report as read from or written to JSON by Jackson: seven string properties,
 * each bound to a fixed JSON key, with a getter and setter for every field. JSON keys not mapped
 * here are skipped on read instead of failing deserialization.
 */
package com.wellarel.fastscout.documents;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Without ignoreUnknown, Jackson would throw on any JSON key other than the seven mapped ones.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Scout2Report {

    @JsonProperty("id")
    private String id;

    @JsonProperty("title")
    private String title;

    @JsonProperty("season")
    private String season;

    @JsonProperty("opponent")
    private String opponent;

    /**
     * The snake_case key prepared_by maps onto preparedBy, so the Java field can be renamed freely
     * while this annotation keeps the JSON key.
     */
    @JsonProperty("prepared_by")
    private String preparedBy;

    /**
     * Kept as raw text, so no date format is parsed or checked here.
     */
    @JsonProperty("game_date")
    private String gameDate;

    @JsonProperty("report")
    private String report;

    /**
     * Lets Jackson create the object and then fill the fields through their annotations.
     */
    public Scout2Report() {
    }

    public Scout2Report(String id, String title, String season, String opponent, String preparedBy,
                        String gameDate, String report) {
        this.id = id;
        this.title = title;
        this.season = season;
        this.opponent = opponent;
        this.preparedBy = preparedBy;
        this.gameDate = gameDate;
        this.report = report;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public String getOpponent() {
        return opponent;
    }

    public void setOpponent(String opponent) {
        this.opponent = opponent;
    }

    public String getPreparedBy() {
        return preparedBy;
    }

    public void setPreparedBy(String preparedBy) {
        this.preparedBy = preparedBy;
    }

    public String getGameDate() {
        return gameDate;
    }

    public void setGameDate(String gameDate) {
        this.gameDate = gameDate;
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }
}
