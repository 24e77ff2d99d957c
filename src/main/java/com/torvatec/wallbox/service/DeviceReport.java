/*
 * Abstract base for device reports read by Jackson. The JSON "ID" property chooses the subclass
 * ("1", "2" or "3"), and the base class holds the "Serial" field common to all of them.
 */
package com.torvatec.wallbox.service;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonSubTypes({
    @JsonSubTypes.Type(name = "1", value = DeviceReportOne.class),
    @JsonSubTypes.Type(name = "2", value = DeviceReportTwo.class),
    @JsonSubTypes.Type(name = "3", value = DeviceReportThree.class),
})
@JsonTypeInfo(
    include = JsonTypeInfo.As.PROPERTY,
    property = "ID",
    use = JsonTypeInfo.Id.NAME
)
abstract public class DeviceReport {
  public DeviceReport() { }

  @JsonProperty("Serial")
  String serial;

  public String getSerial() {
    return serial;
  }

  public void setSerial(String serial) {
    this.serial = serial;
  }
}
