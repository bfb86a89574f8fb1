/*
 * One detail entry of an event: a prop key, an optional int value, an optional float value and an
 * info text, plus a link back to the owning event. The class-level NON_NULL setting drops null
 * fields from JSON. The back-link getter is ignored, so serialising a detail does not walk back
 * into its event and its detail list.
 */
package com.wellarel.scout2.stats.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CompetitionEventDetailDataModel {
  String prop;
  Integer value;
  String info;

  public Float getFvalue() {
    return fvalue;
  }

  public void setFvalue(Float fvalue) {
    this.fvalue = fvalue;
  }

  private Float fvalue;

  CompetitionEventDataModel eventDataModel;

  /**
   * No-argument constructor, needed so Jackson can create an instance and fill it through the
   * setters.
   */
  public CompetitionEventDetailDataModel() {
  }

  /**
   * The int is boxed into value, and fvalue stays null.
   */
  public CompetitionEventDetailDataModel(CompetitionEventDataModel event, String prop, int value, String info) {
    this.eventDataModel = event;
    this.prop = prop;
    this.value = value;
    this.info = info;
  }

  /**
   * Builds an entry with no event link, for example when reading from JSON.
   */
  public CompetitionEventDetailDataModel(String prop, String info, Integer  value, Float fvalue) {
    this.info = info;
    this.prop = prop;
    this.value = value;
    this.fvalue = fvalue;
  }

  public CompetitionEventDetailDataModel(CompetitionEventDataModel event, String prop, Float fvalue, String info, Integer value) {
    this.eventDataModel = event;
    this.prop = prop;
    this.value = value;
    this.fvalue = fvalue;
    this.info = info;
  }

  /**
   * Leaves info and fvalue null, so the JSON holds just prop and value.
   */
  public CompetitionEventDetailDataModel(CompetitionEventDataModel event, String prop, int value) {
    this.eventDataModel = event;
    this.prop = prop;
    this.value = value;
  }

  @JsonIgnore
  public CompetitionEventDataModel getEventDataModel() {
    return eventDataModel;
  }

  public void setEventDataModel(CompetitionEventDataModel eventDataModel) {
    this.eventDataModel = eventDataModel;
  }

  public String getProp() {
    return prop;
  }

  public void setProp(String prop) {
    this.prop = prop;
  }

  public Integer getValue() {
    return value;
  }

  public void setValue(Integer value) {
    this.value = value;
  }

  public String getInfo() {
    return info;
  }

  public void setInfo(String info) {
    this.info = info;
  }
}
