package com.wellarel.scout2.stats.model;

import java.util.List;

/**
 * The events of one period, as the Scout2 API takes and returns them:
 * { "period": <n>, "events": [ <CompetitionEventDataModel>, ... ] }
 */
public class CompetitionEventPeriodDataModel {

  /**
   * Integer rather than int, so a period that is never set reads as null, not 0.
   */
  private Integer period;

  private List<CompetitionEventDataModel> events;

  public Integer getPeriod() {
    return period;
  }

  public void setPeriod(Integer period) {
    this.period = period;
  }

  public List<CompetitionEventDataModel> getEvents() {
    return events;
  }

  public void setEvents(List<CompetitionEventDataModel> events) {
    this.events = events;
  }
}
