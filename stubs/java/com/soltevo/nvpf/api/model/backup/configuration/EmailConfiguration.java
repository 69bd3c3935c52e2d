package com.soltevo.nvpf.api.model.backup.configuration;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class EmailConfiguration implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String smtpHost;
    private String smtpPort;
    private String fromAddress;
    private String[] addresses;  // recipient addresses
    private String emailSubject;

    public String getSmtpHost() {
        return smtpHost;
    }

    public void setSmtpHost(String smtpHost) {
        this.smtpHost = smtpHost;
    }

    public String getSmtpPort() {
        return smtpPort;
    }

    public void setSmtpPort(String smtpPort) {
        this.smtpPort = smtpPort;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String[] getAddresses() {
        return addresses;
    }

    public void setAddresses(String[] addresses) {
        this.addresses = addresses;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }
}
