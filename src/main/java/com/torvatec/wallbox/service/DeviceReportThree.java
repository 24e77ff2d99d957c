/*
 * Bound from JSON with ID "3", with unknown keys ignored. "Sec" and "E total" use long, unlike
 * report two's int "Sec", and keys such as "E pres" contain spaces.
 */
package com.torvatec.wallbox.service;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceReportThree extends DeviceReport {
  @JsonProperty("Sec")
  public long sec;

  @JsonProperty("I1")
  public int i1;

  @JsonProperty("I2")
  public int i2;

  @JsonProperty("I3")
  public int i3;

  @JsonProperty("U1")
  public int u1;

  @JsonProperty("U2")
  public int u2;

  @JsonProperty("U3")
  public int u3;

  @JsonProperty("PF")
  public int powerFactor;

  @JsonProperty("P")
  public int currentPower;

  @JsonProperty("E pres")
  public int currentPowerConsumption;

  @JsonProperty("E total")
  public long totalPowerConsumption;
}
