/*
 * Holds the API's answer to posted events as a Jackson bean: a status, the messages that explain
 * it, and the event details grouped per period. JSON keys outside these three are skipped rather
 * than failing the read.
 */
package com.wellarel.scout2.stats.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The answer of the Scout2 API to posted events:
 * { "status": "OK" || "MODIFIED" || "ERROR", "messages": [ <Message>, ... ],
 *   "details": [ <CompetitionEventPeriodDataModel>, ... ] }
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseModel {

  /**
   * Jackson's default enum handling matches the status string to these constants by name, so the
   * API's words must be spelled exactly like them.
   */
  public enum Status { OK, MODIFIED, ERROR }

  private Status status;

  private List<Message> messages;

  private List<CompetitionEventPeriodDataModel> details;

  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  public List<Message> getMessages() {
    return messages;
  }

  public void setMessages(List<Message> messages) {
    this.messages = messages;
  }

  public List<CompetitionEventPeriodDataModel> getDetails() {
    return details;
  }

  public void setDetails(List<CompetitionEventPeriodDataModel> details) {
    this.details = details;
  }
}
