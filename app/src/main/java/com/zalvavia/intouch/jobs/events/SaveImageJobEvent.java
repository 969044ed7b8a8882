/*
 * Carries a single status string, given to the constructor and exposed only through getStatus.
 */
package com.zalvavia.intouch.jobs.events;

public class SaveImageJobEvent {
    private String status;

    public SaveImageJobEvent(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
