/*
 * Maps the numeric wallbox state codes 0 to 5 to named states.
 */
package com.torvatec.wallbox.service;

public enum WallboxState {
    STARTING(0),
    NOT_READY(1),
    READY(2),
    CHARGING(3),
    ERROR(4),
    AUTHORIZATION_REJECTED(5);

    private final int value;
    WallboxState(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }

    private static WallboxState[] values = null;
    public static WallboxState fromInt(int i) {
        if(WallboxState.values == null){
            WallboxState.values = WallboxState.values();
        }
        // Indexes by declaration order, which matches each code. An int outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        return WallboxState.values[i];
    }
}
