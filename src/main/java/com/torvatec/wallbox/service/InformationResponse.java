/*
 * Holds a device's firmware string in a public field.
 */
package com.torvatec.wallbox.service;

public class InformationResponse {
    public String firmware;
}
