/*
 * Bound from JSON with ID "2", with unknown keys ignored. Most values bind to int, but "Tmo FS" is
 * kept as a String and "State" binds to WallboxState. Several keys contain spaces or symbols, such
 * as "Curr user" and "Max curr %", which is why each field names its key explicitly.
 */
package com.torvatec.wallbox.service;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceReportTwo extends DeviceReport {
  @JsonProperty("Sec")
  public int timeSinceLastRestart;

  @JsonProperty("Plug")
  public int plug;

  @JsonProperty("Input")
  public int input;

  @JsonProperty("Output")
  public int output;

  @JsonProperty("Error1")
  public int errorOne;

  @JsonProperty("Error2")
  public int errorTwo;

  @JsonProperty("Curr user")
  public int currentPreset;

  @JsonProperty("Curr FS")
  public int currentFailsafe;

  @JsonProperty("Tmo FS")
  public String timeoutBeforeFailsafe;

  @JsonProperty("Curr HW")
  public int highestCurrentPossible;

  @JsonProperty("State")
  public WallboxState state;

  @JsonProperty("Enable sys")
  public int enableSys;

  @JsonProperty("Enable user")
  public int enableUser;

  @JsonProperty("Max curr")
  public int maxCurrent;

  @JsonProperty("Max curr %")
  public int maxCurrentPercentage;

  @JsonProperty("AuthON")
  public int authON;
}
