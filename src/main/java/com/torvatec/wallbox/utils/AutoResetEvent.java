package com.torvatec.wallbox.utils;

/**
 * A gate that lets one waiting thread through each time it is set, then closes again.
 */
public class AutoResetEvent {

    private final Object monitor = new Object();
    private boolean open;

    public AutoResetEvent(boolean open) {
        this.open = open;
    }

    public void waitOne() throws InterruptedException {
        synchronized (monitor) {
            while (!open) {
                monitor.wait();
            }
            open = false;
        }
    }

    public void set() {
        synchronized (monitor) {
            open = true;
            monitor.notify();
        }
    }
}
