/*
 * Holds a wallbox state that Jackson reads from a JSON "State" field.
 */
package com.torvatec.wallbox.service;

import com.fasterxml.jackson.annotation.JsonProperty;

public class StateEvent {
    @JsonProperty(value = "State")
    public WallboxState state;
}
