/*
 * Jackson fills product and firmware from the JSON keys "Product" and "Firmware"; ignoreUnknown
 * lets payloads with further keys deserialize without error.
 */
package com.torvatec.wallbox.service;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceReportOne extends DeviceReport {
  @JsonProperty("Product")
  String product;

  @JsonProperty("Firmware")
  String firmware;

  public String getProduct() {
    return product;
  }

  public String getFirmware() {
    return firmware;
  }
}
