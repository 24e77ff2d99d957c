/*
 * Jackson binds the JSON key "Max curr" to the int field current.
 */
package com.torvatec.wallbox.service;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MaxCurrentEvent {
    @JsonProperty("Max curr")
    public int current;
}
