package com.soltevo.nvpf.api.model.backup;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class RecurringSchedule implements Schedule {
    private static final long serialVersionUID = 1L;

    /** "HOURLY", "DAILY", "WEEKLY" or "MONTHLY". */
    private String frequency;
    /** Every how many frequency units. */
    private int interval;
    private String startTime;

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
