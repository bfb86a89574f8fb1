/*
 * Holds one level-and-text message from an API response as a Jackson bean, filled through its
 * setters; JSON keys other than the two fields are skipped.
 */
package com.wellarel.scout2.stats.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A message of an API response: { "level": "<level>", "message": "<text>" }
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Message {

  private String level;

  private String message;

  public String getLevel() {
    return level;
  }

  public void setLevel(String level) {
    this.level = level;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
