// Stand-in for the SCV server (see the class comment).
package standin.scvserver;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.JobQueryFilter;
import com.soltevo.nvpf.api.model.backup.BackupReport;
import com.soltevo.nvpf.api.model.backup.VmProtectionReport;
import com.soltevo.nvpf.api.model.backup.configuration.DashboardConfiguration;
import com.soltevo.nvpf.api.model.backup.configuration.EmailConfiguration;
import com.soltevo.nvpf.api.model.backup.configuration.GlobalConfiguration;
import com.soltevo.nvpf.api.model.backup.configuration.Job;
import com.soltevo.nvpf.api.model.backup.configuration.JobListContainer;
import com.soltevo.nvpf.api.model.backup.configuration.JobStatusCountResult;
import com.soltevo.nvpf.api.model.backup.configuration.ProductDetails;
import com.soltevo.nvpf.api.model.backup.configuration.ProtectionSummary;
import com.soltevo.nvpf.api.model.backup.configuration.ProtectionSummaryReport;
import com.soltevo.nvpf.api.model.backup.configuration.SnapManagerConfiguration;
import com.soltevo.nvpf.api.model.backup.configuration.StorageGraph;
import com.soltevo.nvpf.api.model.configuration.Configuration;
import com.soltevo.nvpf.api.model.virtualmachine.VirtualMachine;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.Settings;

/**
 * Stand-in for the SCV server: its settings, registration, email, job monitor, dashboard and
 * report services, answered from the server's state (jobs, backups, resource groups, inventory).
 */
public class ReportPart {
    static final String PROTECTED_VM_COUNT_INTERVAL = "dashboard.protectedVMCountInterval";
    static final String STORAGE_GRAPH_INTERVAL = "dashboard.storageGraphInterval";
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** Space a backup takes per VM disk it holds: the inventory has no disk sizes. */
    private static final long DISK_BYTES = 2L << 30;
    private static final String REPORT_TIME = "yyyy-MM-dd'T'HH:mm:ss";

    private final ScvState state;
    /** The server's global configuration: settings by key, also read by getConfiguration. */
    private final Map<String, String> settings = new ConcurrentHashMap<>();

    public ReportPart(ScvState state) {
        this.state = state;
        settings.put(PROTECTED_VM_COUNT_INTERVAL, "7");
        settings.put(STORAGE_GRAPH_INTERVAL, "30");
        settings.put("product.name", "SnapCenter Plug-in for VMware vSphere");
    }

    public String getVersion() {
        return state.version;
    }

    // Settings, registration, email

    public GlobalConfiguration getGlobalConfiguration(String sessionId) throws ApiException {
        state.vcenterOf(sessionId);
        GlobalConfiguration configuration = new GlobalConfiguration();
        configuration.setProperties(new LinkedHashMap<>(settings));
        return configuration;
    }

    public void updateGlobalConfiguration(GlobalConfiguration globalConfiguration, String sessionId)
            throws ApiException {
        state.vcenterOf(sessionId);
        if (globalConfiguration == null || globalConfiguration.getProperties() == null) {
            throw new ApiException("No global configuration given");
        }
        for (Map.Entry<String, String> entry : globalConfiguration.getProperties().entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                throw new ApiException("Global configuration keys and values must not be empty");
            }
            if (entry.getKey().startsWith("dashboard.") && parseDays(entry.getValue()) <= 0) {
                throw new ApiException("Invalid number of days for " + entry.getKey() + ": " + entry.getValue());
            }
        }
        settings.putAll(globalConfiguration.getProperties());
    }

    public Configuration getConfiguration(String key) throws ApiException {
        String value = key == null ? null : settings.get(key);
        if (value == null) {
            throw new ApiException("No configuration value for key " + key);
        }
        Configuration configuration = new Configuration();
        configuration.setKey(key);
        configuration.setValue(value);
        return configuration;
    }

    public SnapManagerConfiguration getRegisteredHost() throws ApiException {
        state.requestVcenter();
        if (state.registeredHost == null) {
            throw new ApiException("No SnapCenter server is registered");
        }
        return state.registeredHost;
    }

    /**
     * Registers the SnapCenter server. A bad address, port or credentials answer an error; a
     * registration that replaces another server answers a warning once it is done.
     */
    public void registerHost(SnapManagerConfiguration configuration, String sessionId) throws ApiException {
        state.vcenterOf(sessionId);
        if (configuration == null || isEmpty(configuration.getIpAddress())
                || !configuration.getIpAddress().matches("[A-Za-z0-9._:\\-\\[\\]]+")) {
            throw new ApiException("Invalid SnapCenter server address: "
                    + (configuration == null ? null : configuration.getIpAddress()));
        }
        if (configuration.getPort() < 1 || configuration.getPort() > 65535) {
            throw new ApiException("Invalid SnapCenter server port: " + configuration.getPort());
        }
        // Only empty credentials fail here, since no connection is made to the registered server.
        // Any non-empty user name and password are accepted, unlike the real server, which checks
        // them by logging in to it.
        if (isEmpty(configuration.getUserName()) || isEmpty(configuration.getPassword())) {
            throw new ApiException("Authentication with the SnapCenter server " + configuration.getIpAddress()
                    + " failed: user name and password are required");
        }
        SnapManagerConfiguration former = state.registeredHost;
        SnapManagerConfiguration host = new SnapManagerConfiguration();
        host.setIpAddress(configuration.getIpAddress());
        host.setPort(configuration.getPort());
        host.setUserName(configuration.getUserName());
        host.setPassword(configuration.getPassword());
        host.setVSCHostMigration(configuration.getVSCHostMigration());
        state.registeredHost = host;
        if (former != null && (!host.getIpAddress().equalsIgnoreCase(former.getIpAddress())
                || host.getPort() != former.getPort())) {
            throw new ApiException("The SnapCenter server " + host.getIpAddress() + ":" + host.getPort()
                    + " is registered; it replaces " + former.getIpAddress() + ":" + former.getPort(), true);
        }
    }

    public EmailConfiguration getEmailConfiguration() throws ApiException {
        state.requestVcenter();
        if (state.email == null) {
            throw new ApiException("No email configuration is set");
        }
        return state.email;
    }

    public void setEmailConfiguration(EmailConfiguration emailConfiguration, String sessionId) throws ApiException {
        state.vcenterOf(sessionId);
        EmailConfiguration email = checkedEmail(emailConfiguration);
        if (email.getEmailSubject() == null && state.email != null) {
            email.setEmailSubject(state.email.getEmailSubject());
        }
        state.email = email;
    }

    /** Sends no mail: prints that a test mail went to the addresses through that SMTP server. */
    public void notificationTestMail(boolean nextGenBased, EmailConfiguration emailConfiguration, String sessionId)
            throws ApiException {
        Settings.VCenter vcenter = state.vcenterOf(sessionId);
        EmailConfiguration email = checkedEmail(emailConfiguration);
        System.out.println("SCV server stand-in: " + new SimpleDateFormat(ScvState.TIME_FORMAT).format(new Date())
                + " " + vcenter.guid + ": test mail from " + email.getFromAddress() + " to "
                + String.join(",", email.getAddresses()) + " via " + email.getSmtpHost() + ":" + email.getSmtpPort());
    }

    private static EmailConfiguration checkedEmail(EmailConfiguration given) throws ApiException {
        if (given == null || isEmpty(given.getSmtpHost())) {
            throw new ApiException("The SMTP server is required");
        }
        List<String> addresses = new ArrayList<>();
        for (String address : given.getAddresses() == null ? new String[0] : given.getAddresses()) {
            if (!isEmpty(address)) {
                if (!address.trim().matches("[^@\\s]+@[^@\\s]+")) {
                    throw new ApiException("Invalid email address: " + address);
                }
                addresses.add(address.trim());
            }
        }
        if (addresses.isEmpty()) {
            throw new ApiException("At least one recipient address is required");
        }
        if (isEmpty(given.getFromAddress()) || !given.getFromAddress().trim().matches("[^@\\s]+@[^@\\s]+")) {
            throw new ApiException("Invalid sender address: " + given.getFromAddress());
        }
        String port = isEmpty(given.getSmtpPort()) ? "25" : given.getSmtpPort().trim();
        if (!port.matches("\\d{1,5}") || Integer.parseInt(port) < 1 || Integer.parseInt(port) > 65535) {
            throw new ApiException("Invalid SMTP port: " + given.getSmtpPort());
        }
        EmailConfiguration email = new EmailConfiguration();
        email.setSmtpHost(given.getSmtpHost().trim());
        email.setSmtpPort(port);
        email.setFromAddress(given.getFromAddress().trim());
        email.setAddresses(addresses.toArray(new String[0]));
        email.setEmailSubject(given.getEmailSubject());
        return email;
    }

    // Versions and state

    public String getSMSVersion() throws ApiException {
        state.requestVcenter();
        return state.smsVersion;
    }

    /** The host name of the SCV server registered with the session's vCenter, or null. */
    public String isVSCRegistered(String sessionId) throws ApiException {
        Settings.VCenter vcenter = state.vcenterOf(sessionId);
        return vcenter.extensionPath == null ? null : Settings.get().scvServerHost;
    }

    public ProductDetails getProductDetails(String vcenterServerUuid) throws ApiException {
        knownVcenter(vcenterServerUuid);
        ProductDetails details = new ProductDetails();
        details.setProductName(settings.get("product.name"));
        details.setVersion(state.version);
        return details;
    }

    // Jobs

    public JobListContainer getJobs(JobQueryFilter filter, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        if (filter == null) {
            throw new ApiException("No job filter given");
        }
        return jobList(vcenter, filter.getJobId(), filter.getKeyword(), filter.getExcludeKeyword(), filter.getStatus(),
                filter.getType(), filter.getStartTime(), filter.getEndTime(), filter.getDisplayStart(),
                filter.getDisplayCount(), false);
    }

    /** Jobs other than backups (restore, mount, ...), filtered and paged like getJobs. */
    public JobListContainer getRestoreMountJobsReport(String jobId, int displayStart, int displayCount,
            String sessionId, String statusValue, String typeValue, Date startTime, Date endTime, String keyword)
            throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        return jobList(vcenter, jobId, keyword, null, statusValue, typeValue, startTime, endTime, displayStart,
                displayCount, true);
    }

    public Job getJobDetails(String jobId, String sessionId) throws ApiException {
        return toModel(job(jobId, state.vcenterOf(sessionId).guid));
    }

    /** A small log text of the job, as bytes. */
    public byte[] getSMSJobLogs(String jobId, String sessionId) throws ApiException {
        ScvState.JobRecord record = job(jobId, state.vcenterOf(sessionId).guid);
        Job job = record.job;
        StringBuilder log = new StringBuilder();
        // The log text is built from the job's own fields (start, any error, end) rather than
        // fetched from the registered server, as the real service does. A job with no error
        // message gives two lines, and one with an error gives three.
        log.append(job.getStartTime()).append(" INFO  Job ").append(job.getId()).append(" (").append(record.type)
                .append(") started: ").append(job.getName()).append(" on vCenter ").append(record.vcenter).append('\n');
        if (!isEmpty(job.getErrorMessage())) {
            log.append(job.getEndTime()).append(" ERROR ").append(job.getErrorMessage()).append('\n');
        }
        log.append(job.getEndTime()).append(" INFO  Job ").append(job.getId()).append(" ended with status ")
                .append(job.getStatus()).append('\n');
        return log.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Jobs of the last numberOfDays days (days begin at the client's midnight; 0 or less: all). */
    public JobStatusCountResult getJobStatusCounts(int numberOfDays, int timeZoneOffset, boolean forceUpdate,
            String jobType) throws ApiException {
        String vcenter = state.requestVcenter();
        Date since = null;
        if (numberOfDays > 0) {
            // timeZoneOffset in minutes as JavaScript's getTimezoneOffset gives it (UTC minus local time)
            long offset = timeZoneOffset * 60000L;
            long localNow = System.currentTimeMillis() - offset;
            since = new Date(localNow - localNow % DAY - (numberOfDays - 1) * DAY + offset);
        }
        JobStatusCountResult result = new JobStatusCountResult();
        for (ScvState.JobRecord record : state.jobs) {
            if (!record.vcenter.equals(vcenter) || since != null && record.start.before(since)
                    || !matches(normalType(record.type), jobType == null ? null : normalType(jobType))) {
                continue;
            }
            switch (record.job.getStatus().toLowerCase()) {
                case "completed":
                    result.setCompletedCount(result.getCompletedCount() + 1);
                    break;
                case "failed":
                    result.setFailedCount(result.getFailedCount() + 1);
                    break;
                case "warning":
                    result.setWarningCount(result.getWarningCount() + 1);
                    break;
                default:
                    result.setRunningCount(result.getRunningCount() + 1);
            }
        }
        return result;
    }

    private JobListContainer jobList(String vcenter, String jobId, String keyword, String excludeKeyword,
            String status, String type, Date startTime, Date endTime, int displayStart, int displayCount,
            boolean withoutBackups) {
        List<ScvState.JobRecord> found = new ArrayList<>();
        for (ScvState.JobRecord record : state.jobs) {
            String name = record.job.getName() == null ? "" : record.job.getName().toLowerCase();
            if (!record.vcenter.equals(vcenter)
                    || !isEmpty(jobId) && !jobId.equals(record.job.getId())
                    || withoutBackups && "backup".equals(normalType(record.type))
                    || !isEmpty(keyword) && !name.contains(keyword.toLowerCase()) && !keyword.equals(record.job.getId())
                    || !isEmpty(excludeKeyword) && name.contains(excludeKeyword.toLowerCase())
                    || !matches(record.job.getStatus().toLowerCase(), status)
                    || !matches(normalType(record.type), type == null ? null : normalType(type))
                    || startTime != null && record.start.before(startTime)
                    || endTime != null && record.start.after(endTime)) {
                continue;
            }
            found.add(record);
        }
        found.sort(Comparator.comparing((ScvState.JobRecord record) -> record.start)
                .thenComparing(record -> Long.parseLong(record.job.getId())).reversed());
        List<Job> page = new ArrayList<>();
        for (ScvState.JobRecord record : ScvState.page(found, displayStart, displayCount)) {
            page.add(toModel(record));
        }
        JobListContainer container = new JobListContainer();
        container.setJobsList(page);
        container.setTotalCount(found.size());
        return container;
    }

    private ScvState.JobRecord job(String jobId, String vcenter) throws ApiException {
        for (ScvState.JobRecord record : state.jobs) {
            if (record.vcenter.equals(vcenter) && record.job.getId().equals(jobId)) {
                return record;
            }
        }
        throw new ApiException("No job " + jobId);
    }

    private static Job toModel(ScvState.JobRecord record) {
        Job job = new Job();
        job.setId(record.job.getId());
        job.setName(record.job.getName());
        job.setStatus(record.job.getStatus());
        job.setStartTime(record.job.getStartTime());
        job.setEndTime(record.job.getEndTime());
        job.setErrorMessage(record.job.getErrorMessage());
        job.setType(record.type);
        return job;
    }

    /** Type names without case and blanks; the dashboard's "MountBackup" is the Mount type. */
    private static String normalType(String type) {
        String normal = type.replace(" ", "").toLowerCase();
        return normal.equals("mountbackup") ? "mount" : normal;
    }

    /** Whether the value is one of the filter's comma separated values (none, or "All": any). */
    private static boolean matches(String value, String filter) {
        if (isEmpty(filter) || filter.equalsIgnoreCase("all")) {
            return true;
        }
        for (String wanted : filter.split(",")) {
            if (wanted.trim().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    // Dashboard

    public DashboardConfiguration getDashboardConfiguration(String sessionId) throws ApiException {
        state.vcenterOf(sessionId);
        DashboardConfiguration configuration = new DashboardConfiguration();
        configuration.setProtectedVMCountInterval(settings.get(PROTECTED_VM_COUNT_INTERVAL));
        configuration.setStorageGraphInterval(settings.get(STORAGE_GRAPH_INTERVAL));
        return configuration;
    }

    public String getDashboardProtectedVMCountInterval(String vcenterServerUuid) throws ApiException {
        knownVcenter(vcenterServerUuid);
        return settings.get(PROTECTED_VM_COUNT_INTERVAL);
    }

    public String getDashboardStorageGraphInterval(String vcenterServerUuid) throws ApiException {
        knownVcenter(vcenterServerUuid);
        return settings.get(STORAGE_GRAPH_INTERVAL);
    }

    /** Uuids of the VMs protected by a resource group or a backup of the last days (0: the set interval). */
    public List<String> getProtectedVMList(int numberOfDays) throws ApiException {
        String vcenter = state.requestVcenter();
        Date since = since(numberOfDays, PROTECTED_VM_COUNT_INTERVAL);
        List<String> uuids = new ArrayList<>();
        for (ScvState.InventoryObject vm : objectsOf(state.vms, vcenter)) {
            if (isProtected(vm, since, null)) {
                uuids.add(vm.uuid);
            }
        }
        return uuids;
    }

    /** Protected and unprotected VMs, or datastores when resourceType names them. */
    public ProtectionSummary getProtectionSummary(String sessionId, int numberOfDays, String resourceType)
            throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        Date since = since(numberOfDays, PROTECTED_VM_COUNT_INTERVAL);
        ProtectionSummary summary = new ProtectionSummary();
        for (ScvState.InventoryObject object : objectsOf(resources(resourceType), vcenter)) {
            if (isProtected(object, since, null)) {
                summary.setProtectedCount(summary.getProtectedCount() + 1);
            } else {
                summary.setUnprotectedCount(summary.getUnprotectedCount() + 1);
            }
        }
        return summary;
    }

    public ConcurrentHashMap<String, List<VirtualMachine>> getProtectedUnprotectedVMs(String vcenterServerUuid)
            throws ApiException {
        knownVcenter(vcenterServerUuid);
        ConcurrentHashMap<String, List<VirtualMachine>> result = new ConcurrentHashMap<>();
        result.put("protected", new ArrayList<>());
        result.put("unprotected", new ArrayList<>());
        for (ScvState.InventoryObject vm : objectsOf(state.vms, vcenterServerUuid)) {
            VirtualMachine model = new VirtualMachine();
            model.setName(vm.name);
            model.setUuid(vm.uuid);
            model.setvDisks(vm.disks.toArray(new String[0]));
            result.get(isProtected(vm, null, null) ? "protected" : "unprotected").add(model);
        }
        return result;
    }

    public ConcurrentHashMap<String, Integer> getNumberOfProtectedUnprotectedVMs(String vcenterServerUuid)
            throws ApiException {
        ConcurrentHashMap<String, Integer> result = new ConcurrentHashMap<>();
        for (Map.Entry<String, List<VirtualMachine>> entry : getProtectedUnprotectedVMs(vcenterServerUuid).entrySet()) {
            result.put(entry.getKey(), entry.getValue().size());
        }
        return result;
    }

    /** Space used by the vCenter's backups at the end of each of the last days (0: the set interval). */
    public StorageGraph getStorageGraph(String sessionId, int days) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        int count = days > 0 ? days : parseDays(settings.get(STORAGE_GRAPH_INTERVAL));
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, 1 - count);
        Map<String, Long> used = new LinkedHashMap<>();
        for (int i = 0; i < count; i++) {
            String key = format.format(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
            long bytes = 0;
            for (ScvState.BackupRecord record : state.backups) {
                Date taken = record.backup.getStartTime();
                if (record.vcenter.equals(vcenter) && succeeded(record)
                        && (taken == null || taken.before(day.getTime()))) {
                    bytes += backupBytes(record);
                }
            }
            used.put(key, bytes);
        }
        StorageGraph graph = new StorageGraph();
        graph.setUsedSpaceByDate(used);
        return graph;
    }

    // Reports

    /** One row per backup of the vCenter, and one per failed backup job that made none. */
    public List<BackupReport> createBackupReport(String status, Date startTime, Date endTime, String resourceGroupName,
            String policyName) throws ApiException {
        String vcenter = state.requestVcenter();
        SimpleDateFormat format = new SimpleDateFormat(REPORT_TIME);
        List<BackupReport> reports = new ArrayList<>();
        Set<ScvState.JobRecord> jobsOfBackups = new LinkedHashSet<>();
        for (ScvState.BackupRecord record : state.backups) {
            Date taken = record.backup.getStartTime();
            if (!record.vcenter.equals(vcenter)
                    || !isEmpty(resourceGroupName) && !resourceGroupName.equals(record.groupName)
                    || !isEmpty(policyName) && !policyName.equals(record.policyName)
                    || !inWindow(taken, startTime, endTime)) {
                continue;
            }
            ScvState.JobRecord job = jobOf(record);
            String backupStatus = record.backup.getStatus() != null ? record.backup.getStatus()
                    : job != null ? job.job.getStatus() : "Completed";
            if (!matches(backupStatus.toLowerCase(), status)) {
                continue;
            }
            BackupReport report = new BackupReport();
            report.setBackupName(record.backup.getName());
            report.setStatus(backupStatus);
            report.setStartTime(taken == null ? null : format.format(taken));
            report.setEndTime(job != null ? format.format(job.end) : report.getStartTime());
            report.setJobError(job != null ? job.job.getErrorMessage() : null);
            report.setResourceGroupName(record.groupName);
            report.setPolicyName(record.policyName);
            reports.add(report);
            jobsOfBackups.add(job);
        }
        for (ScvState.JobRecord job : state.jobs) {
            String name = job.job.getName() == null ? "" : job.job.getName();
            if (job.vcenter.equals(vcenter) && "backup".equals(normalType(job.type)) && !jobsOfBackups.contains(job)
                    && "failed".equalsIgnoreCase(job.job.getStatus()) && matches("failed", status)
                    && inWindow(job.start, startTime, endTime)
                    && (isEmpty(resourceGroupName) || name.contains(resourceGroupName))
                    && (isEmpty(policyName) || name.contains(policyName))) {
                BackupReport report = new BackupReport();
                report.setBackupName(name);
                report.setStatus(job.job.getStatus());
                report.setStartTime(format.format(job.start));
                report.setEndTime(format.format(job.end));
                report.setJobError(job.job.getErrorMessage());
                report.setResourceGroupName(isEmpty(resourceGroupName) ? null : resourceGroupName);
                report.setPolicyName(isEmpty(policyName) ? null : policyName);
                reports.add(report);
            }
        }
        reports.sort(Comparator.comparing(BackupReport::getStartTime, Comparator.nullsLast(Comparator.reverseOrder())));
        return reports;
    }

    /** Protection of each VM (or datastore) of the vCenter, from its groups and its backups in the window. */
    public ProtectionSummaryReport createProtectionReport(Date startTime, Date endTime, String vmUuid,
            String resourceStatus, String resourceType) throws ApiException {
        String vcenter = state.requestVcenter();
        boolean datastores = resources(resourceType) == state.datastores;
        SimpleDateFormat format = new SimpleDateFormat(REPORT_TIME);
        List<VmProtectionReport> rows = new ArrayList<>();
        for (ScvState.InventoryObject object : objectsOf(resources(resourceType), vcenter)) {
            if (!isEmpty(vmUuid) && !vmUuid.equals(object.uuid) && !vmUuid.equals(object.moref)) {
                continue;
            }
            Set<String> groups = new LinkedHashSet<>();
            Set<String> policies = new LinkedHashSet<>();
            for (ScvState.Group group : state.groups) {
                if (group.vcenter.equals(vcenter) && inGroup(object, group)) {
                    groups.add(group.group.getName());
                    if (group.group.getPolicies() != null) {
                        Arrays.stream(group.group.getPolicies()).forEach(policy -> policies.add(policy.getName()));
                    }
                }
            }
            List<ScvState.BackupRecord> backups = new ArrayList<>();
            for (ScvState.BackupRecord record : state.backups) {
                if (record.vcenter.equals(vcenter) && inBackup(object, record)
                        && inWindow(record.backup.getStartTime(), startTime, endTime)) {
                    backups.add(record);
                    if (succeeded(record)) {
                        groups.add(record.groupName);
                        policies.add(record.policyName);
                    }
                }
            }
            groups.remove(null);
            policies.remove(null);
            VmProtectionReport row = new VmProtectionReport();
            row.setName(object.name);
            row.setUuid(datastores ? object.moref : object.uuid);
            row.setResourceType(datastores ? "Datastore" : "VM");
            boolean byBackup = backups.stream().anyMatch(ReportPart::succeeded);
            row.setProtectionStatus(groups.isEmpty() && !byBackup ? "Unprotected" : "Protected");
            if (!matches(row.getProtectionStatus().toLowerCase(), resourceStatus)) {
                continue;
            }
            row.setResourceGroupNames(String.join(",", groups));
            row.setPolicyNames(String.join(",", policies));
            row.setBackupCount(backups.size());
            backups.stream().filter(record -> record.backup.getStartTime() != null)
                    .max(Comparator.comparing(record -> record.backup.getStartTime())).ifPresent(last -> {
                        row.setLastBackupName(last.backup.getName());
                        row.setLastBackupStatus(last.backup.getStatus());
                        row.setLastBackupTime(format.format(last.backup.getStartTime()));
                    });
            rows.add(row);
        }
        ProtectionSummaryReport report = new ProtectionSummaryReport();
        report.setVmReportList(rows);
        return report;
    }

    // Helpers on the state

    private boolean isProtected(ScvState.InventoryObject object, Date since, Date until) {
        for (ScvState.Group group : state.groups) {
            if (group.vcenter.equals(object.vcenter) && inGroup(object, group)) {
                return true;
            }
        }
        for (ScvState.BackupRecord record : state.backups) {
            if (record.vcenter.equals(object.vcenter) && succeeded(record) && inBackup(object, record)
                    && inWindow(record.backup.getStartTime(), since, until)) {
                return true;
            }
        }
        return false;
    }

    /** A group protects its entities, the VMs on a datastore it holds and the datastores of a VM it holds. */
    private boolean inGroup(ScvState.InventoryObject object, ScvState.Group group) {
        for (String entity : group.entities) {
            if (names(object, entity)
                    || object.datastores.stream().anyMatch(datastore -> sameMoref(datastore, entity))) {
                return true;
            }
            for (ScvState.InventoryObject vm : state.vms) {
                if (names(vm, entity) && vm.datastores.stream().anyMatch(datastore -> names(object, datastore))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A failed backup protects nothing and takes no space. */
    private static boolean succeeded(ScvState.BackupRecord record) {
        return !"Failed".equalsIgnoreCase(record.backup.getStatus());
    }

    private static boolean inBackup(ScvState.InventoryObject object, ScvState.BackupRecord record) {
        for (String entity : record.vms) {
            if (names(object, entity)) {
                return true;
            }
        }
        for (String entity : record.datastores) {
            if (names(object, entity)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the reference (a moref with or without its type, or a uuid) names the object. */
    private static boolean names(ScvState.InventoryObject object, String reference) {
        return reference != null && (reference.equals(object.uuid) || sameMoref(object.moref, reference)
                || reference.equals(object.name));
    }

    private static boolean sameMoref(String moref, String reference) {
        return moref.equals(reference) || moref.substring(moref.indexOf(':') + 1).equals(reference);
    }

    /** The job that made the backup: the vCenter's backup job naming it or its group, nearest in time. */
    private ScvState.JobRecord jobOf(ScvState.BackupRecord record) {
        ScvState.JobRecord best = null;
        long taken = record.backup.getStartTime() == null ? 0 : record.backup.getStartTime().getTime();
        for (ScvState.JobRecord job : state.jobs) {
            String name = job.job.getName() == null ? "" : job.job.getName();
            if (job.vcenter.equals(record.vcenter) && "backup".equals(normalType(job.type))
                    && (name.contains(record.backup.getName())
                            || record.groupName != null && name.contains(record.groupName))
                    && (best == null
                            || Math.abs(job.start.getTime() - taken) < Math.abs(best.start.getTime() - taken))) {
                best = job;
            }
        }
        return best != null && Math.abs(best.start.getTime() - taken) < 60000 ? best : null;
    }

    private long backupBytes(ScvState.BackupRecord record) {
        long bytes = 0;
        for (String reference : record.vms) {
            for (ScvState.InventoryObject vm : state.vms) {
                if (names(vm, reference)) {
                    bytes += Math.max(1, vm.disks.size()) * DISK_BYTES;
                }
            }
        }
        return bytes > 0 ? bytes : DISK_BYTES;
    }

    private List<ScvState.InventoryObject> resources(String resourceType) {
        return resourceType != null && resourceType.toLowerCase().contains("datastore") ? state.datastores : state.vms;
    }

    private static List<ScvState.InventoryObject> objectsOf(List<ScvState.InventoryObject> objects, String vcenter) {
        List<ScvState.InventoryObject> found = new ArrayList<>();
        for (ScvState.InventoryObject object : objects) {
            if (object.vcenter.equals(vcenter)) {
                found.add(object);
            }
        }
        return found;
    }

    /** The start of the last days, or of the interval set under that key when days is 0 or less. */
    private Date since(int days, String intervalKey) {
        int count = days > 0 ? days : parseDays(settings.get(intervalKey));
        return new Date(System.currentTimeMillis() - count * DAY);
    }

    private static boolean inWindow(Date time, Date start, Date end) {
        return time == null ? start == null && end == null
                : (start == null || !time.before(start)) && (end == null || !time.after(end));
    }

    private static void knownVcenter(String vcenterServerUuid) throws ApiException {
        for (Settings.VCenter vcenter : Settings.get().vcenters) {
            if (vcenter.guid.equals(vcenterServerUuid)) {
                return;
            }
        }
        throw new ApiException("Unknown vCenter server " + vcenterServerUuid);
    }

    private static int parseDays(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
