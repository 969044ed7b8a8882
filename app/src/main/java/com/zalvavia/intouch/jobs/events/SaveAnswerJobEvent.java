/*
 * Holds one status string, set at construction and read back through getStatus; there is no
 * setter.
 */
package com.zalvavia.intouch.jobs.events;

public class SaveAnswerJobEvent {
    private String status;

    public SaveAnswerJobEvent(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
