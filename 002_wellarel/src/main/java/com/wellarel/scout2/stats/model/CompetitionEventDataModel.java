/*
 * A Jackson-mapped bean for one competition event, in the JSON shape shown in its class comment,
 * holding a list of detail entries that point back to the event. Getter annotations leave a null
 * id, player, side, details or messages out of the output. Jackson ignores seq and period
 * entirely. putDetail creates the list on first use and always appends, so a repeated prop becomes
 * a separate entry. getDetailInfo returns the info of the first entry whose prop matches, ignoring
 * case.
 */
package com.wellarel.scout2.stats.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Competition Data model
 * 
 * {
                    "id": "<eventId>",
                    "time": <millis>,
                    "seq": <1,2,3>,
                    "event": "<type>",
                    "description": "<description>",
                    "side": "home" || "away"
                    "player": {
                        "backref_id": <id>,
                        "name": "<name>",
                        "full_name": "<full name>",
                        "dob": "<date of birth>",
                        "abbreviated_name": "<abbreviated name>",
                        "type": "<type>"
                    },
                    "details": [
                      {
                        "prop": "<between details>",
                        "info": "N",
                        "value": 10 //Optional
                        },
                    ]
                },
 */
public class CompetitionEventDataModel {

  private String id;
  private int time;

  private int seq;          //sequence number of the event

  private String event;

  private String description;

  /**
   * Kept as a raw Jackson tree, so any player fields pass through without a typed class.
   */
  private ObjectNode player;

  private String side;

  private List<CompetitionEventDetailDataModel> details;

  private List<Integer> messages;



  /**
   * Returns the first match, or null if none match. details must already be set, either through
   * setDetails or a putDetail call, or the loop has nothing to iterate.
   */
  public String getDetailInfo(String prop) {
    for (CompetitionEventDetailDataModel c : details)
      if (c.getProp().equalsIgnoreCase(prop))
        return c.getInfo();
    return null;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public int getTime() {
    return time;
  }

  public void setTime(int time) {
    this.time = time;
  }

  @JsonIgnore
  public int getSeq() {
    return seq;
  }

  public void setSeq(int seq) {
    this.seq = seq;
  }

  public String getEvent() {
    return event;
  }

  public void setEvent(String event) {
    this.event = event;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  public ObjectNode getPlayer() {
    return player;
  }

  public void setPlayer(ObjectNode player) {
    this.player = player;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getSide() {
    return side;
  }

  public void setSide(String side) {
    this.side = side;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  public List<CompetitionEventDetailDataModel> getDetails() {
    return details;
  }

  public void setDetails(List<CompetitionEventDetailDataModel> details) {
    this.details = details;
  }

  /**
   * Creates the list lazily, so an event with no details stays null and is left out of the JSON.
   */
  private void ensureDetails() {
    if (details == null)
      details = new ArrayList<>();
  }

  /**
   * Text-only detail: both the int value and the float value stay null.
   */
  public void putDetail(String prop, String info) {
    ensureDetails();
    details.add(new CompetitionEventDetailDataModel(this, prop, null, info,null));
  }

  /**
   * The suffix is stored as the entry's info next to the int value.
   */
  public void putDetail(String prop, int value, String suffix) {
    ensureDetails();
    details.add(new CompetitionEventDetailDataModel(this, prop, value,suffix));
  }

  /**
   * Stores both numbers: the float as fvalue and the int as value, with the suffix as info.
   */
  public void putDetail(String prop, int value, float fvalue, String suffix) {
    ensureDetails();
    details.add(new CompetitionEventDetailDataModel(this, prop, fvalue, suffix, value));
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  public List<Integer> getMessages() {
    return messages;
  }

  public void setMessages(List<Integer> messages) {
    this.messages = messages;
  }

  /**
   * No annotation here, so Jackson's bean naming exposes this as "player_status", with default
   * null handling.
   */
  public String getPlayer_status() {
    return player_status;
  }

  public void setPlayer_status(String player_status) {
    this.player_status = player_status;
  }

  @JsonIgnore
  public Integer getPeriod() {
    return period;
  }

  public void setPeriod(Integer period) {
    this.period = period;
  }

  /**
   * Declared after the methods, but plain fields like the rest.
   */
  private String player_status;
  private Integer period;

}
