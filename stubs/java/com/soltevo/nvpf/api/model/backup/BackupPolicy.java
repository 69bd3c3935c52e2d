package com.soltevo.nvpf.api.model.backup;

import com.soltevo.nvpf.api.model.ModelObject;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class BackupPolicy extends ModelObject {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String description;
    /** Retention by age. */
    private int age;
    /** Retention by count. */
    private int count;
    private boolean vmConsistent;
    private boolean includeIndependentDisks;
    /** In seconds. */
    private int scriptTimeOut;
    private String vcenterServerName;
    /** Skipped by name when policy JSON is parsed. */
    private Schedule schedule;
    /** "HOURLY", "DAILY", "WEEKLY" or "MONTHLY". */
    private String frequency;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isVmConsistent() {
        return vmConsistent;
    }

    public void setVmConsistent(boolean vmConsistent) {
        this.vmConsistent = vmConsistent;
    }

    public boolean isIncludeIndependentDisks() {
        return includeIndependentDisks;
    }

    public void setIncludeIndependentDisks(boolean includeIndependentDisks) {
        this.includeIndependentDisks = includeIndependentDisks;
    }

    public int getScriptTimeOut() {
        return scriptTimeOut;
    }

    public void setScriptTimeOut(int scriptTimeOut) {
        this.scriptTimeOut = scriptTimeOut;
    }

    public String getVcenterServerName() {
        return vcenterServerName;
    }

    public void setVcenterServerName(String vcenterServerName) {
        this.vcenterServerName = vcenterServerName;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }
}
