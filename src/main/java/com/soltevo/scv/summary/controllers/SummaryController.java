/*
 * Serves the /summary endpoints behind the web UI: privilege checks, help and export-log URLs,
 * server registration, email settings, job lists, dashboard data and downloadable reports. Each
 * handler turns request parameters into a call on one of the injected services and shapes the
 * reply into a boolean, string, map or model object. Handlers that build an ActionResult catch
 * service failures and return them inside its JSON map instead of throwing. getReportsTabChartData
 * parses date filters, counts jobs by status and builds per-day series for each status.
 * reportsDownloadRequestHandler reuses it when the client sends no rows, then writes CSV text or
 * passes the rows through prepareHTMLTemplate to get HTML, which it renders to PDF when asked.
 */
package com.soltevo.scv.summary.controllers;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.JobQueryFilter;
import com.soltevo.nvpf.api.model.backup.BackupReport;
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
import com.soltevo.nvpf.api.model.host.Host;
import com.soltevo.nvpf.api.model.virtualmachine.VirtualMachine;
import com.soltevo.scv.backup.BackupRecoveryFetcher;
import com.soltevo.scv.backup.BackupRecoveryUpdater;
import com.soltevo.scv.resourcegroup.services.ResourceGroupService;
import com.soltevo.scv.summary.services.VSCSystemFetcher;
import com.soltevo.scv.util.ActionResult;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.HtmlUtils;

/**
 * Spring MVC controller. The class-level mapping puts /summary in front of every mapped handler's
 * path, and the services arrive through the constructor, each picked by its bean qualifier.
 */
@Controller
@RequestMapping(value = "/summary")
public class SummaryController {
    private static final Log logger = LogFactory.getLog(SummaryController.class);

    /**
     * Used only by getVersion.
     */
    private final VSCSystemFetcher _vscSystemFetcher;

    /**
     * Write side: registerHost, setEmailConfiguration and notificationTestMail are the only calls
     * made on it here.
     */
    private final BackupRecoveryUpdater _backupRecoveryUpdaterService;

    /**
     * Read side: nearly every handler delegates its lookup to this service, usually keyed by
     * vcenterServerUuid.
     */
    private final BackupRecoveryFetcher _backupRecoveryFetcherService;

    private final ResourceGroupService _resourceGroupService;

    private GlobalConfiguration globalConfiguration;

    /**
     * Path segments appended to the base URL from getVSCUrl, before the query string, by
     * getExportSCVUrl and exportSMSLogs.
     */
    private static final String EXPORT_PATH_SCV_URL = "/export-scv-logs";
    private static final String EXPORT_PATH_SMS_JOB_URL = "/export-sms-job-logs";
    /**
     * Returned unchanged by getHelpUrl.
     */
    protected static final String HELP_PATH = "https://support.example/documentation/productlibrary/index.html?productID=63240";
    protected static final String LANGUAGE_EN = "en";
    protected static final String HELP_PATH_EN = "https://support.example/documentation/productlibrary/index.html?productID=63240";

    /**
     * Used to build download file names. HH is the 24-hour clock and the fields run from largest
     * to smallest, so names from one report type sort by time.
     */
    private static final String FILE_NAME_DATE_FORMAT = "yyyy_MM_dd_HH_mm_ss";

    /**
     * Privilege identifiers passed to hasPrivilegeCheckOnRootFolder by the three privilege-check
     * handlers, one constant per handler.
     */
    public static final String NETAPP_SCV_CONFIGURE_SNAPCENTER_PRIVILEGE = "netappSCV.Configure.ConfigureSnapCenterServer";
    public static final String NETAPP_SCV_GUEST_CONFIGURE_PRIVILEGE = "netappSCV.Guest.Configure";

    public static final String NETAPP_SCV_GUEST_FILE_RESTORE_PRIVILEGE = "netappSCV.Guest.RestoreFile";

    /**
     * Resource bundle name given to every ActionResult this controller creates.
     */
    private final String RESOURCE_BUNDLE = "com_soltevo_scvmUI";

    /**
     * Report type codes compared with equals, so matching is case-sensitive.
     * reportsDownloadRequestHandler treats any value other than CSV or HTML as PDF.
     */
    private static final String CSV = "CSV";
    private static final String HTML = "HTML";
    private static final String PDF = "PDF";

    @Autowired
    public SummaryController(@Qualifier("vscSystemFetcher") final VSCSystemFetcher vscSystemFetcher,
            @Qualifier("backupRecoveryUpdaterService") final BackupRecoveryUpdater _backupRecoveryUpdaterService,
            @Qualifier("backupRecoveryFetcher") final BackupRecoveryFetcher _backupRecoveryFetcherService,
            @Qualifier("resourceGroupService") final ResourceGroupService _resourceGroupService) {
        this._vscSystemFetcher = vscSystemFetcher;
        this._backupRecoveryUpdaterService = _backupRecoveryUpdaterService;
        this._backupRecoveryFetcherService = _backupRecoveryFetcherService;
        this._resourceGroupService = _resourceGroupService;
    }

    /**
     * The three privilege handlers differ only in the privilege constant they pass. Each returns
     * the fetcher's answer as is, and exceptions from the fetcher propagate to the caller.
     */
    @ResponseBody
    @RequestMapping(value = "/hasPrivilegeCheck", method = RequestMethod.POST)
    public boolean hasConfigPrivilegeCheck(String vcenterServerUuid) throws Exception {
        logger.info("In Summary Controller : HasPrivilegeCheck");
        return _backupRecoveryFetcherService.hasPrivilegeCheckOnRootFolder(vcenterServerUuid, NETAPP_SCV_CONFIGURE_SNAPCENTER_PRIVILEGE);
    }

    @ResponseBody
    @RequestMapping(value = "/hasGuestConfigurePrivilegeCheck", method = RequestMethod.POST)
    public boolean hasGuestConfigPrivilegeCheck(String vcenterServerUuid) throws Exception {
        logger.info("In Summary Controller : HasPrivilegeCheck");
        return _backupRecoveryFetcherService.hasPrivilegeCheckOnRootFolder(vcenterServerUuid, NETAPP_SCV_GUEST_CONFIGURE_PRIVILEGE);
    }

    @ResponseBody
    @RequestMapping(value = "/hasGuestFileRestorePrivilegeCheck", method = RequestMethod.POST)
    public boolean hasGuestFileResorePrivilegeCheck(String vcenterServerUuid) throws Exception {
        logger.info("In Summary Controller : HasGuestFileRestorePrivilegeCheck");
        return _backupRecoveryFetcherService.hasPrivilegeCheckOnRootFolder(vcenterServerUuid, NETAPP_SCV_GUEST_FILE_RESTORE_PRIVILEGE);
    }

    @ResponseBody
    @RequestMapping(value = "/getHelpURL", method = RequestMethod.POST)
    public String getHelpUrl(String vcenterServerUuid) throws Exception {
        // The address lookup goes to the log only. The returned URL is the HELP_PATH constant,
        // whatever vcenterServerUuid is.
        URL vscAddress = _backupRecoveryFetcherService.getVscAddress(vcenterServerUuid);
        logger.info("vscAddress is: " + vscAddress);
        String url = HELP_PATH;
        logger.info("URL for help is: " + url);
        return url;
    }

    @ResponseBody
    @RequestMapping(value = "/getSCVExportLogsURL", method = RequestMethod.POST)
    public String getExportSCVUrl(String vcenterServerUuid) throws Exception {
        logger.info("Entered into fetcher to get the service url");
        // Both lookups use the same vcenterServerUuid. A null session id would fail at replaceAll
        // below.
        String sessionId = _backupRecoveryFetcherService.getSessionId(vcenterServerUuid);
        URL vscAddress = _backupRecoveryFetcherService.getVscAddress(vcenterServerUuid);
        // Removes every double quote, so a session id that comes back wrapped in quotes is put
        // into the query string bare.
        sessionId = sessionId.replaceAll("\"", "");
        logger.debug("vscAddress is as follows: " + vscAddress);
        String url = String.format("%s%s?sessionId=%s", getVSCUrl(vscAddress), EXPORT_PATH_SCV_URL, sessionId);
        // the session id is left out of the log
        logger.info("URL for export is: " + url.substring(0, url.indexOf('?')));
        return url;
    }

    /**
     * Public string form of getVSCUrl. The try returns on success, so the code after the catch
     * runs only for a malformed address, and the method then returns an empty string.
     */
    public String getVSCUrl(String vscAddress) {
        logger.info("Entered into fetcher to get the VSC url");
        String url = "";
        try {
            URL vscAddressUrl = new URL(vscAddress);
            return getVSCUrl(vscAddressUrl);

        } catch (MalformedURLException ex) {
            logger.error("Malformed VSC address url - " + vscAddress);
        }

        logger.info("VSC Url is : " + url);
        return url;
    }

    private String getVSCUrl(URL vscUrl) {
        String urlString = vscUrl.getProtocol() + "://" + vscUrl.getHost();
        if (vscUrl.getPort() != -1) {
            urlString += ":" + vscUrl.getPort();
        }
        return urlString;
    }

    @ResponseBody
    @RequestMapping(value = "/getSMSExportLogsURL", method = RequestMethod.POST)
    public String exportSMSLogs(String jobId, String vcenterServerUuid) throws Exception {
        logger.info("Entered the getSMSJobLogs");
        String sessionId = _backupRecoveryFetcherService.getSessionId(vcenterServerUuid);
        URL vscAddress = _backupRecoveryFetcherService.getVscAddress(vcenterServerUuid);
        // Same base URL as the export above, with jobId placed first. The session id goes in
        // exactly as the fetcher returned it, without the quote removal done in getExportSCVUrl,
        // and neither value is URL-encoded here.
        return String.format("%s%s?jobId=%s&sessionId=%s", getVSCUrl(vscAddress), EXPORT_PATH_SMS_JOB_URL, jobId, sessionId);
    }

    /**
     * Get the VSC version.
     *
     * @param message the message passed to the fetcher.
     * @return The version
     * @throws java.lang.Exception
     */
    @ResponseBody
    @RequestMapping(value = "/version", method = RequestMethod.POST)
    public String getVersion(String message) throws Exception {

        return _vscSystemFetcher.getVersion(message);

    }

    /**
     * @param vcenterServerUuid
     * @param server value entered in Server textbox on UI
     * @param port value entered in Port textbox on UI
     * @param username value entered in Username textbox on UI
     * @param password value entered in Password textbox on UI
     * @return error message in case any error occurs while registering the SC host
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping(value = "/registerSnapCenter", method = RequestMethod.POST)
    public Map<String, String> registerSnapCenterServer(String vcenterServerUuid, String server, String port, String username, String password, Boolean isVSCMigration) throws Exception {
        // An empty map means the registration succeeded. An ApiException yields a single
        // warningMessage or errorMessage entry, chosen by isWarning. Any other exception
        // propagates to the caller.
        SnapManagerConfiguration snapManagerConfiguration = new SnapManagerConfiguration();
        Map<String, String> scMap = new HashMap<>();
        try {
            snapManagerConfiguration.setIpAddress(server);
            // port must be decimal integer text such as "8146". null, "" or non-numeric text
            // throws NumberFormatException, which the ApiException catch does not handle, so it
            // reaches the caller.
            snapManagerConfiguration.setPort(Integer.parseInt(port));
            snapManagerConfiguration.setUserName(username);
            snapManagerConfiguration.setPassword(password);
            snapManagerConfiguration.setVSCHostMigration(isVSCMigration);
            this._backupRecoveryUpdaterService.registerHost(vcenterServerUuid, snapManagerConfiguration);
        } catch (ApiException e) {
            String message = e.getLocalizedMessage();
            if (e.isWarning()) {
                scMap.put("warningMessage", message);
            } else {
                scMap.put("errorMessage", e.getLocalizedMessage());
            }
        }
        return scMap;
    }

    /**
     * @param vcenterServerUuid uuid of vCenter
     * @return SC details of the registered host
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping(value = "/retrieveRegisteredSnapCenter", method = RequestMethod.POST)
    public Map<String, String> getRegisteredSnapCenterServer(String vcenterServerUuid) throws Exception {
        // The reply has only the server, port and username keys. The password is never copied out,
        // and the port is turned back into text with String.valueOf.
        SnapManagerConfiguration snapManagerConfiguration = this._backupRecoveryFetcherService.getRegisteredHost(vcenterServerUuid);
        Map<String, String> scMap = new HashMap<>();
        scMap.put("server", snapManagerConfiguration.getIpAddress());
        scMap.put("port", String.valueOf(snapManagerConfiguration.getPort()));
        scMap.put("username", snapManagerConfiguration.getUserName());
        return scMap;
    }

    /**
     * Get the email and smtp configuration.
     *
     * @param vcenterServerUuid
     * @return The configuration
     * @throws java.lang.Exception
     */
    @ResponseBody
    @RequestMapping(value = "/getEmailConfiguration", method = RequestMethod.POST)
    public Map<String, String> getEmailConfiguration(String vcenterServerUuid) throws Exception {

        // Maps the stored settings to the UI field names (emailServer, emailFrom, smtpPort,
        // emailTo), undoing the mapping that setEmailConfiguration applies.
        EmailConfiguration emailConfiguration = this._backupRecoveryFetcherService.getEmailConfiguration(vcenterServerUuid);
        Map<String, String> scMap = new HashMap<>();
        scMap.put("emailServer", emailConfiguration.getSmtpHost());
        scMap.put("emailFrom", emailConfiguration.getFromAddress());
        scMap.put("smtpPort", emailConfiguration.getSmtpPort());
        logger.info("In SummaryController getEmailConfiguration: smtpPort = " + emailConfiguration.getSmtpPort());
        // Joins the recipients with commas and no spaces, so the array [x, y, z] becomes "x,y,z".
        // A null or empty array gives "".
        String emailTo = "";
        String[] toAddresses = emailConfiguration.getAddresses();
        if (toAddresses != null && toAddresses.length > 0) {
            if (toAddresses.length == 1) {
                emailTo = toAddresses[0];
            } else {
                emailTo = toAddresses[0];
                for (int i = 1; i < toAddresses.length; i++) {
                    emailTo += "," + toAddresses[i];
                }
            }
        }

        scMap.put("emailTo", emailTo);
        return scMap;

    }

    /**
     * set the email and smtp configuration.
     *
     * @param vcenterServerUuid
     * @param emailServer
     * @param emailFrom
     * @param emailTo set the configuration
     * @param smtpPort
     * @throws java.lang.Exception
     */
    @ResponseBody
    @RequestMapping(value = "/setEmailConfiguration", method = RequestMethod.POST)
    public void setEmailConfiguration(String vcenterServerUuid, String emailServer, String emailFrom, String emailTo, String smtpPort) throws Exception {
        logger.info("In SummaryController setEmailConfiguration: smtpPort = " + smtpPort);

        // emailTo must be non-null. All spaces are removed before splitting, so "x, y ,z" becomes
        // [x, y, z]. An empty emailTo gives an array holding one empty string.
        emailTo = emailTo.replace(" ", "");
        String[] emailsTo = emailTo.split(",");
        EmailConfiguration emailConfiguration = new EmailConfiguration();

        emailConfiguration.setSmtpHost(emailServer);
        // A missing or empty port defaults to the standard SMTP port 25 before it is stored.
        if (smtpPort == null || smtpPort.isEmpty()) {
            smtpPort = "25";
        }
        emailConfiguration.setSmtpPort(smtpPort);
        emailConfiguration.setFromAddress(emailFrom);
        emailConfiguration.setAddresses(emailsTo);

        _backupRecoveryUpdaterService.setEmailConfiguration(emailConfiguration, vcenterServerUuid);
    }

    /**
     * test the email and smtp configuration.
     *
     * @param vcenterServerUuid
     * @param emailServer
     * @param emailFrom
     * @param emailTo set the configuration
     * @param smtpPort
     * @return any error returned by NVPF backend
     * @throws java.lang.Exception
     */
    @ResponseBody
    @RequestMapping(value = "/testEmailConfiguration", method = RequestMethod.POST)
    public Map<String, String> testEmailConfiguration(String vcenterServerUuid, String emailServer, String emailFrom, String emailTo, String smtpPort) throws Exception {
        // Builds the same EmailConfiguration as setEmailConfiguration but sends a test mail
        // instead of saving. Here the port is passed as given, with no default of 25. An
        // ApiException becomes an errorMessage entry and an empty map means success; other
        // exceptions propagate.
        Map<String, String> result = new HashMap<>();
        try {
            logger.info("In SummaryController testEmailConfiguration: smtpPort = " + smtpPort);

            emailTo = emailTo.replace(" ", "");
            String[] emailsTo = emailTo.split(",");
            EmailConfiguration emailConfiguration = new EmailConfiguration();

            emailConfiguration.setSmtpHost(emailServer);
            emailConfiguration.setSmtpPort(smtpPort);
            emailConfiguration.setFromAddress(emailFrom);
            emailConfiguration.setAddresses(emailsTo);

            _backupRecoveryUpdaterService.notificationTestMail(vcenterServerUuid, true, emailConfiguration);
        } catch (ApiException ex) {
            result.put("errorMessage", ex.getLocalizedMessage());
        }
        return result;

    }

    @ResponseBody
    @RequestMapping(value = "/job", method = RequestMethod.GET)
    public JobListContainer getJobs(String vcenterServerUuid, int displayStart, int displayCount, String keyword, String startTime, String endTime, String statusValue, String typeValue, String excludeKeyword) throws ApiException {
        logger.info("Inside getJobs statusValue: " + statusValue);
        logger.info("Inside getJobs typeValue: " + typeValue);
        Date startDate = null;
        Date endDate = null;
        // Expects text like 12/31/yyyyT23:59:59 with a literal T. SimpleDateFormat is lenient by
        // default, so out-of-range fields such as month 13 roll over instead of failing.
        DateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy'T'HH:mm:ss");
        
        // A bound that fails to parse stays null and the error is only logged. If startTime parses
        // and endTime does not, the filter runs with a start date and no end date. Unlike the
        // report handlers, an empty string is parsed too and so also fails.
        try{
        if(startTime!=null){
            startDate = dateformat.parse(startTime);
        }
        if(endTime != null){
            endDate = dateformat.parse(endTime);
        }
            
        }catch(Exception e){
            logger.error(e.getLocalizedMessage());
        }
        logger.info("Inside getJobs startDate: " + startDate);
        logger.info("Inside getJobs endDate: " + endDate);
        JobQueryFilter filter = new JobQueryFilter(null, keyword, statusValue, typeValue, startDate, endDate, displayStart, displayCount, excludeKeyword);
        return this._backupRecoveryFetcherService.getJobs(filter, vcenterServerUuid);
    }
    
    @ResponseBody
    @RequestMapping(value = "/getDashboardProtectedVMCountInterval", method = RequestMethod.GET)
    public String getDashboardProtectedVMCountInterval(String vcenterServerUuid)  throws Exception{
        logger.info("Inside getSMSVersion vcenterServerUuid: " + vcenterServerUuid);
        String dashboard_protected_vm_count_interval = null;
        try{
            // The exception is printed and then rethrown, so the caller still sees the failure.
            dashboard_protected_vm_count_interval = this._backupRecoveryFetcherService.getDashboardProtectedVMCountInterval(vcenterServerUuid);
            logger.info("dashboard_protected_vm_count_interval: " + dashboard_protected_vm_count_interval);
        }catch(Exception e){
            e.printStackTrace();
            throw e;
        }
        return dashboard_protected_vm_count_interval;
    }

    @ResponseBody
    @RequestMapping(value = "/dashboardChartsData", method = RequestMethod.GET)
    public Map<String, Object> getDashboardChartsData(int numberOfDays, int timeZoneOffset, boolean forceUpdate, String vcenterServerUuid, String selector) throws ApiException {

        logger.info("Inside getDashboardChartsData vcenterServerUuid: " + vcenterServerUuid);
        logger.info("Inside getDashboardChartsData numberOfDays: " + numberOfDays);
        logger.info("Inside getDashboardChartsData timeZoneOffset: " + timeZoneOffset);
        logger.info("Inside getDashboardChartsData forceUpdate: " + forceUpdate);
        logger.info("Inside getDashboardChartsData selector: " + selector);
        // The ActionResult collects either the job status counts or the error message, and its
        // JSON map is the reply in both cases.
        ActionResult actionResult = new ActionResult("dummy.actionUid", RESOURCE_BUNDLE);

            try {
                String jobType = null;
                // Maps the UI chart element id to a job type. An unknown selector leaves jobType
                // null, the same value sent for a missing selector.
                if (selector == null || selector.isEmpty()) {
                    jobType = null;
                } else {
                    switch (selector) {
                        case "Resource-Group-chart-area":
                            jobType="Backup";
                            break;
                        case "Restore-chart-area":
                            jobType="Restore";
                            break;
                        case "MountBackup-chart-area":
                            jobType="MountBackup";
                            break;
                        default:

                    }
                }
                logger.info("Going to fetch the job status count!!!");
                // Any exception from the fetcher, ApiException included, is caught below and
                // stored as the ActionResult error, so this handler does not throw it.
                JobStatusCountResult jobStatusCountResult = this._backupRecoveryFetcherService.getJobStatusCounts(numberOfDays, timeZoneOffset, forceUpdate, vcenterServerUuid, jobType);
                logger.info(jobStatusCountResult);
                actionResult.setResult(jobStatusCountResult, null);
            } catch (Exception e) {
                logger.error("Error in getJobStatusCounts: " + e.getLocalizedMessage());
                actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
            }
        return actionResult.getJsonMap();
    }

    /**
     * Builds report rows and chart data. Backup reports come from createBackupReport and are
     * turned into Job objects; other types come from getRestoreMountJobsReport. The handler then
     * counts jobs per status and builds, for each status, a map from start date (MM-dd-yyyy) to
     * job count. The map is filled only when at least one job exists.
     */
    @ResponseBody
    @RequestMapping(value = "/reportsTabChartData", method = RequestMethod.GET)
    public Map<String, Object> getReportsTabChartData(String vcenterServerUuid, String status, String type, String startTime, String endTime, String keyword, int displayStart, int displayCount, String resourceGroupName, String policyName, String vmUuid) throws ApiException {
        logger.info("Inside getReportsTabChartData");
        logger.info("Inside getReportsTabChartData startTime: >" + startTime + "<");
        logger.info("Inside getReportsTabChartData endTime: >" + endTime + "<");
        logger.info("Inside getReportsTabChartData displayStart: >" + displayStart + "<");
        logger.info("Inside getReportsTabChartData displayCount: >" + displayCount + "<");
        logger.info("Inside getReportsTabChartData type: >" + type + "<");
        logger.info("Inside getReportsTabChartData keyword: >" + keyword + "<");
        logger.info("Inside getReportsTabChartData resourceGroupName: >" + resourceGroupName + "<");
        logger.info("Inside getReportsTabChartData policyName: >" + policyName + "<");
        logger.info("Inside getReportsTabChartData vmUuid: >" + vmUuid + "<");
        int completedBackupJobsCount = 0;
        int failedBackupJobsCount = 0;
        int warningBackupJobsCount = 0;
        int runningBackupJobsCount = 0;
        Date startDate = null;
        Date endDate = null;
        List<BackupReport> backupReportList = null;
        List<Job> jobsList = null;
        JobListContainer jobListContainer = null;
        // reportTimeFormat reads backup report times, jobTimeFormat is the 12-hour display form
        // used on every Job, and dateFormatForLineChart supplies the per-day keys of the line
        // chart.
        DateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy'T'HH:mm:ss");
        DateFormat reportTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Map<String, Map<String, Integer>> lineChartMap = new HashMap<>();
        Map<String, Integer> countAsPerDate = null;
        SimpleDateFormat dateFormatForLineChart = new SimpleDateFormat("MM-dd-yyyy");
        SimpleDateFormat jobTimeFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        String formattedStartDate = null;
        Map<String, Object> jobData = new HashMap<>();
        try {
            // Null or empty bounds are skipped without a parse attempt. A parse failure leaves
            // that bound null and only logs the error.
            if (startTime != null && !startTime.isEmpty()) {
                startDate = dateformat.parse(startTime);
            }
            if (endTime != null && !endTime.isEmpty()) {
                endDate = dateformat.parse(endTime);
            }
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage());
        }
        // type must be non-null because equalsIgnoreCase is called on it. "Backup" and "BACKUP"
        // both select this branch.
        if (type.equalsIgnoreCase("backup")) {
            try {
                // Each BackupReport becomes a Job with name, status, error text and reformatted
                // times. Empty or missing times are left unset on the Job.
                backupReportList = _backupRecoveryFetcherService.createBackupReport(vcenterServerUuid, status, startDate, endDate, resourceGroupName, policyName);
                jobsList = new LinkedList<>();
                for (BackupReport report : backupReportList) {
                    Job job = new Job();
                    job.setName(report.getBackupName());
                    job.setStatus(report.getStatus());
                    if(report.getEndTime()!=null && !report.getEndTime().isEmpty()){
                        // Converts 24-hour report time to 12-hour display time, so a report time
                        // ending in T14:05:00 becomes one ending in 02:05:00 PM.
                        job.setEndTime(jobTimeFormat.format(reportTimeFormat.parse(report.getEndTime())));
                    }
                    if(report.getStartTime()!=null && !report.getStartTime().isEmpty()){
                        job.setStartTime(jobTimeFormat.format(reportTimeFormat.parse(report.getStartTime())));
                    }
                    job.setErrorMessage(report.getJobError());
                    jobsList.add(job);
                }
            } catch (Exception e) {
                // A parse or fetch failure stops the loop and records errorMessage. Jobs added
                // before the failure stay in jobsList and are still counted below.
                logger.error("Error in createBackupReport: " + e.getLocalizedMessage(), e);
                jobData.put("errorMessage", e.getLocalizedMessage());
            }
        } else {
            // Exceptions from this call are not caught here and propagate to the caller. A null
            // container leaves jobsList null, and jobData then comes back empty.
            jobListContainer = _backupRecoveryFetcherService.getRestoreMountJobsReport(null, displayStart, displayCount, vcenterServerUuid, status, type, startDate, endDate, keyword);
            jobsList = jobListContainer != null ? jobListContainer.getJobsList() : null;
        }
        logger.info("status value passed from UI is " + status);
        // With no jobs, none of the count, chart or list keys are written. jobData is then empty,
        // or holds only errorMessage from the backup branch.
        if (jobsList != null && jobsList.size() > 0) {
            completedBackupJobsCount = 0;
            failedBackupJobsCount = 0;
            warningBackupJobsCount = 0;
            runningBackupJobsCount = 0;
            // Counting ignores case, and statuses other than the four named ones are not counted.
            // getStatus must be non-null for every job.
            for (Job job : jobsList) {
                if (job == null) {
                    continue;
                }
                if (job.getStatus().equalsIgnoreCase("completed")) {
                    completedBackupJobsCount++;
                } else if (job.getStatus().equalsIgnoreCase("failed")) {
                    failedBackupJobsCount++;
                } else if (job.getStatus().equalsIgnoreCase("warning")) {
                    warningBackupJobsCount++;
                } else if (job.getStatus().equalsIgnoreCase("running")) {
                    runningBackupJobsCount++;
                }
            }
            // One chart series per distinct status string. Unlike the counts above, these keys are
            // case-sensitive, so "Completed" and "completed" would form separate series.
            for (Job job : jobsList) {
                if (job == null) {
                    continue;
                }
                if (!lineChartMap.containsKey(job.getStatus())) {
                    lineChartMap.put(job.getStatus(), new HashMap<String, Integer>());
                }
            }
            // Example with jobs Completed on day A, Failed on day A and Completed on day B: the
            // Completed series ends as {A:1, B:1} and Failed as {A:1, B:0}. The first job seen for
            // a date writes 1 into its own series and 0 into every other series, and later jobs on
            // that date add to their own series only.
            for (Job job : jobsList) {
                if (job == null) {
                    continue;
                }
                // Non-backup jobs already use the display pattern. Parsing and formatting them
                // again normalizes their layout, and a time that will not parse is left as it was.
                if (!type.equalsIgnoreCase("backup")) {
                    try {
                        if(job.getEndTime()!= null && !job.getEndTime().isEmpty()){
                        job.setEndTime(jobTimeFormat.format(jobTimeFormat.parse(job.getEndTime())));
                        }
                    } catch (ParseException e) {                        
                    }

                    try {
                        job.setStartTime(jobTimeFormat.format(jobTimeFormat.parse(job.getStartTime())));
                    } catch (ParseException e) {}

                }
                // every status series gets an entry for each start date, counting only its own jobs
                for (Map.Entry<String, Map<String, Integer>> entry : lineChartMap.entrySet()) {
                    countAsPerDate = entry.getValue();
                    formattedStartDate = null;
                    try {
                        // An unparsable or null start time leaves formattedStartDate null, and
                        // HashMap accepts null, so such jobs are counted under a null date key.
                        formattedStartDate = dateFormatForLineChart.format(jobTimeFormat.parse(job.getStartTime()));
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    }
                    if (countAsPerDate.containsKey(formattedStartDate)) {
                        if (entry.getKey().equals(job.getStatus())) {
                            countAsPerDate.put(formattedStartDate, countAsPerDate.get(formattedStartDate) + 1);
                        }
                    } else {
                        if (entry.getKey().equals(job.getStatus())) {
                            countAsPerDate.put(formattedStartDate, 1);
                        } else {
                            countAsPerDate.put(formattedStartDate, 0);
                        }
                    }
                }

            }
            jobData.put("completedBackupJobsCount", completedBackupJobsCount);
            jobData.put("failedBackupJobsCount", failedBackupJobsCount);
            jobData.put("warningBackupJobsCount", warningBackupJobsCount);
            jobData.put("runningBackupJobsCount", runningBackupJobsCount);
            jobData.put("countAsperDate", lineChartMap);
            // Backup replies carry both the raw reports and the derived jobs. Other types return
            // the fetcher's container, with times already rewritten in place.
            if (type.equalsIgnoreCase("backup")) {
                jobData.put("backupReportList", backupReportList);
                jobData.put("jobsList", jobsList);
            } else {
                jobData.put("jobListContainer", jobListContainer);
            }
        }
        return jobData;
    }

    @ResponseBody
    @RequestMapping(value = "/protectionReport", method = RequestMethod.GET)
    public Map<String, Object> getProtectionReport(String vcenterServerUuid, String startTime, String endTime, String vmUuid, String resourceStatus, String resourceType) throws ApiException {
        logger.info("Inside getProtectionReport");
        logger.info("Inside getProtectionReport startTime: >" + startTime + "<");
        logger.info("Inside getProtectionReport endTime: >" + endTime + "<");
        logger.info("Inside getProtectionReport vmUuid: >" + vmUuid + "<");
        logger.info("Inside getProtectionReport resourceStatus: >" + resourceStatus + "<");
        logger.info("Inside getProtectionReport resourceType: >" + resourceType + "<");
        DateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy'T'HH:mm:ss");
        Date startDate = null;
        Date endDate = null;
        try {
            if (startTime != null && !startTime.isEmpty()) {
                // Same date parsing as in getReportsTabChartData: empty bounds are skipped and a
                // failed parse leaves that bound null.
                startDate = dateformat.parse(startTime);
            }
            if (endTime != null && !endTime.isEmpty()) {
                endDate = dateformat.parse(endTime);
            }
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage());
        }
        // Fetch failures become the ActionResult error instead of an exception.
        ActionResult actionResult = new ActionResult("dashboard.reports.protection.actionUid", RESOURCE_BUNDLE);
        try {
            ProtectionSummaryReport psr = this._backupRecoveryFetcherService.createProtectionReport(vcenterServerUuid, startDate, endDate, vmUuid, resourceStatus, resourceType);
            logger.info(psr);
            actionResult.setResult(psr, null);
        } catch (Exception e) {
            logger.error("Error in protection report: " + e.getLocalizedMessage());
            actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
        }
        return actionResult.getJsonMap();
    }

    @ResponseBody
    @RequestMapping(value = "/jobDetails", method = RequestMethod.GET)
    public Job getJobDetails(String vcenterServerUuid, String jobId) throws ApiException {
        logger.info("Inside getJobs vcenterServerUuid: " + vcenterServerUuid);
        return this._backupRecoveryFetcherService.getJobDetails(vcenterServerUuid, jobId);
    }

    /**
     * Get the SMS version.
     *
     * @param message the message passed to the fetcher.
     * @return The version
     * @throws java.lang.Exception
     */
    @ResponseBody
    @RequestMapping(value = "/getSMSVersion", method = RequestMethod.POST)
    public String getSMSVersion(String message) throws Exception {
        logger.info("Inside getSMSVersion vcenterServerUuid: " + message);
        return this._backupRecoveryFetcherService.getSMSVersion(message);
    }

    @ResponseBody
    @RequestMapping(value = "/isVSCRegistered", method = RequestMethod.POST)
    public Map<String, String> isVSCRegistered(String vcenterServerUuid) throws Exception {
        // The returned string, null included, is wrapped under the vscHostName key.
        String vscHostName = this._backupRecoveryFetcherService.isVSCRegistered(vcenterServerUuid);
        Map<String, String> scMap = new HashMap<>();
        scMap.put("vscHostName", vscHostName);
        return scMap;
    }

    @ResponseBody
    @RequestMapping(value = "/isResourceGroupCreated", method = RequestMethod.POST)
    public boolean isResourceGroupCreated(String vcenterServerUuid) throws Exception {
        logger.info("Inside isResourceGroupCreated with vcenterServerUuid: " + vcenterServerUuid);
        return this._backupRecoveryFetcherService.isResourceGroupCreated(vcenterServerUuid);
    }

    /**
     * Not a request handler. It gathers the virtual machines of every host returned by
     * getHostList(vcenterServerUuid, null, true).
     */
    public List<VirtualMachine> getAllVMList(String vcenterServerUuid) {
        List<VirtualMachine> virtualMachineList = new ArrayList<>();
        try {
            List<Host> hostList = this._backupRecoveryFetcherService.getHostList(vcenterServerUuid, null, true);
            for (Host host : hostList) {
                logger.info("getAllVMList Host is: " + host.getName());
                virtualMachineList.addAll(host.getVirtualMachines());
                for (VirtualMachine vm : virtualMachineList) {
                    logger.info("received: " + vm.getName() + " for host: " + host.getName());
                }
            }
        } catch (Exception e) {
            // On failure the VMs collected before the error are returned, or an empty list if none
            // were collected. The method never returns null.
            logger.error("Could not get DC List for vCenter: " + vcenterServerUuid);
            logger.error("Error in getDatacenterList: " + e.getLocalizedMessage());
        }

        return virtualMachineList;
    }

    /**
     * Streams a report download. Rows come from the data parameter or, when that is absent, from
     * getReportsTabChartData; headers is a comma-separated list of column names. The result is
     * written as CSV text, as HTML, or as a PDF rendered from that HTML.
     */
    @RequestMapping(value = "/reportsDownloadRequestHandler", method = RequestMethod.POST)
    public void reportsDownloadRequestHandler(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        String contentDisposition, path;
        path = request.getServletPath();
        logger.info("inside reportsDownloadRequestHandler: request type: "
                + request.getMethod() + "request path: " + path);

        String reportType = request.getParameter("reportType");
        String headers = request.getParameter("headers");
        String data =  request.getParameter("data");
        // A missing or empty reportName falls back to test_report. The file name is
        // scv_<name>_<timestamp> plus an extension that matches the report type.
        String reportName = (request.getParameter("reportName") != null
                    && !request.getParameter("reportName").isEmpty()) ? 
                    request.getParameter("reportName") : "test_report";
        String timestamp = new SimpleDateFormat(FILE_NAME_DATE_FORMAT).format(Calendar.getInstance().getTime());
        // reportType must be present, because equals is called on it.
        if (reportType.equals(CSV)) {
            contentDisposition = String.format("attachment; filename = \"scv_%s_%s.csv\"", reportName, timestamp);
            response.setContentType("text/csv");
        } else if (reportType.equals(HTML)) {
            contentDisposition = String.format("attachment; filename = \"scv_%s_%s.html\"", reportName, timestamp);
            response.setContentType("text/html; charset=utf-8");
        } else {
            contentDisposition = String.format("attachment; filename = \"scv_%s_%s.pdf\"", reportName, timestamp);
            response.setContentType("application/pdf; charset=utf-8");
        }
        // Content type and disposition are set before any body bytes, since headers cannot change
        // once the response is committed.
        response.setHeader("Content-disposition", contentDisposition);

        // No client-supplied rows: the handler fetches jobs itself using the paging and filter
        // parameters, which must be present because parseInt fails on null.
        if (data == null || data.isEmpty()) {
            logger.info("either Mount or Restore report request");
            int displayStart = Integer.parseInt(request.getParameter("displayStart"));
            int displayCount = Integer.parseInt(request.getParameter("displayCount"));
            String vcenterServerUuid = request.getParameter("vcenterServerUuid");
            String status = request.getParameter("status");
            String type = request.getParameter("type");
            String startTime = request.getParameter("startTime");
            String endTime = request.getParameter("endTime");
            String keyword = request.getParameter("keyword");
            String resourceStatus = request.getParameter("resourceStatus");
            String resourceType = request.getParameter("resourceType");

            logger.info("headers: " + headers);
            // Resource group, policy and VM filters are passed as empty strings.
            Map<String, Object> map = getReportsTabChartData(vcenterServerUuid, status, type, startTime, endTime,
                    keyword, displayStart, displayCount, "", "", "");
            data = "";
            // Only the non-backup path of getReportsTabChartData returns jobListContainer. For a
            // backup type, or when no jobs matched, data stays empty.
            if (map.containsKey("jobListContainer")) {
                JobListContainer jobListContainer = (JobListContainer) map.get("jobListContainer");
                List<Job> jobsList = jobListContainer != null ? jobListContainer.getJobsList() : null;
                logger.info("===========jobsList=========" + jobsList.size());
                StringBuilder sb = new StringBuilder();
                if (reportType.equals(CSV)) {
                    sb.append(headers).append("\n");
                    for (Job job : jobsList) {
                        String jobName = job.getName();
                        // CSV quoting for the name column: double quotes are doubled, single
                        // quotes become two double quotes, and the result is wrapped, so a"b'c
                        // becomes "a""b""c". The other columns are written as they are.
                        jobName = jobName.replace("\"", "\"\"");
                        jobName = "\"" + jobName.replace("'", "\"\"") + "\"";
                        sb.append(job.getId()).append(",").append(job.getStatus()).append(",").append(jobName).
                                append(",").append(job.getStartTime()).append(",").append(job.getEndTime()).append("\n");
                    }
                } else {
                    // HTML and PDF rows use <> as the row separator and commas between cells, the
                    // layout prepareHTMLTemplate splits on.
                    for (Job job : jobsList) {
                        sb.append(job.getId()).append(",").append(job.getStatus()).append(",").append(job.getName()).
                                append(",").append(job.getStartTime()).append(",").append(job.getEndTime()).append("<>");
                    }
                }
                data = sb.toString();
            }
        } else {
            logger.info("either Backups  or VMs report request");
            // Client-supplied rows are used as sent. Only CSV gets the header line prepended; the
            // other types pass the headers to the template separately.
            if (reportType.equals(CSV)) {
                data = headers + "\n" + data;
            }
        }
        // Both HTML and PDF go through the HTML template; PDF then renders that HTML instead of
        // printing it.
        if (!reportType.equals(CSV)) {
            data = prepareHTMLTemplate(data, headers);
        }
        if (!reportType.equals(PDF)) {
            response.getOutputStream().print(data);
        }

        if (reportType.equals(PDF)) {
            logger.info("Download as PDF...");
            try {
                OutputStream os = response.getOutputStream();
                PdfRendererBuilder builder = new PdfRendererBuilder();
                // openhtmltopdf renders the HTML table straight into the response stream; with a
                // null base URI, no relative resources are resolved. Rendering errors are printed
                // and not rethrown, so the client may get a partial or empty file.
                builder.useFastMode();
                builder.withHtmlContent(data, null);
                builder.toStream(os);
                builder.run();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        response.getOutputStream().flush();
    }

    /**
     * Wraps comma-separated headers and <>-separated rows in a styled HTML table. Cell text is
     * HTML-escaped, and a comma inside a value always starts a new cell.
     */
    private static String prepareHTMLTemplate(String data, String headers) {
        StringBuilder html = new StringBuilder();
        String header = "<head><style>table{font-family:Arial;font-size: 12px;border-collapse:collapse;width:100%;line-height: 14px;}"
                + "td,th{border:1px solid #d8d8d8;text-align:left;padding:8px;}tr:nth-child(even){    background-color: #f3f7fb;}tr:nth-child(odd){"
                + "background: #fafafa;}th{background-color: #eceff2;color: #333;}</style></head>";
        String tr = "<tr>";
        String trE = "</tr>";
        String th = "<th>";
        String thE = "</th>";
        String td = "<td>";
        String tdE = "</td>";
        String dc = "\"\"";
        String sep = ",";
        
        html.append("<!DOCTYPE html>");
        html.append("<html>");
        html.append(header);        
        html.append("<body>");
        html.append("<table>");
        html.append(tr);
        // Header names have their double quotes removed, and empty names (for example from a
        // trailing comma) produce no column.
        for(String h: headers.split(sep)){
        	if(!h.isEmpty()){
        		html.append(th).append(HtmlUtils.htmlEscape(h.replace("\"", ""))).append(thE);
        	}
        }
        html.append(trE);
        // rows are separated by "<>", cells by ","
        for(String r: data.split("<>")){
        	html.append(tr);
        	for(String c: r.split(sep)){
        		// Doubled quotes become an apostrophe and the remaining quotes are dropped before
        		// escaping, so the CSV-style cell "a""b" shows as a'b.
        		html.append(td).append(HtmlUtils.htmlEscape(c.replace(dc, "'").replace("\"", ""))).append(tdE);
        	}
        	html.append(trE);
        }
        html.append("</table>");
        html.append("</body>");
        html.append("</html>");
        
        return html.toString();
    }

    @ResponseBody
    @RequestMapping(value = "/dashboardConfigurationData", method = RequestMethod.GET)
    public Map<String, Object> getDashboardConfigurationData(String vcenterServerUuid) throws ApiException {
        // Like the remaining dashboard handlers, any fetch failure is caught and returned as the
        // ActionResult error message.
        logger.info("Inside getDashboardConfigurationData vcenterServerUuid: " + vcenterServerUuid);
        ActionResult actionResult = new ActionResult("dashboardconfigurantion.actionUid", RESOURCE_BUNDLE);
        try {
            logger.info("Going to fetch the job status count!!!");
            DashboardConfiguration dashboardConfiguration = this._backupRecoveryFetcherService.getDashboardConfiguration(vcenterServerUuid);
            logger.info(dashboardConfiguration);
            actionResult.setResult(dashboardConfiguration, null);
        } catch (Exception e) {
            logger.error("Error in getDashboardConfigurationData: " + e.getLocalizedMessage());
            actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
        }
        return actionResult.getJsonMap();
    }

    @ResponseBody
    @RequestMapping(value = "/protectionSummary", method = RequestMethod.GET)
    public Map<String, Object> getProtectionSummary(String vcenterServerUuid, int numberOfDays, String resourceType) throws ApiException {
        // numberOfDays and resourceType are passed to the fetcher unchanged. The summary or the
        // error goes back in the ActionResult map.
        logger.info("Inside getProtectionSummary vcenterServerUuid: " + vcenterServerUuid);
        ActionResult actionResult = new ActionResult("dashboard.protectionSummary.actionUid", RESOURCE_BUNDLE);
        try {
            logger.info("Going to fetch protectionSummary!!!");
            ProtectionSummary protectionSummary = this._backupRecoveryFetcherService.getProtectionSummary(vcenterServerUuid, numberOfDays, resourceType);
            logger.info(protectionSummary);
            actionResult.setResult(protectionSummary, null);
        } catch (Exception e) {
            logger.error("Error in protectionSummary: " + e.getLocalizedMessage());
            actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
        }
        return actionResult.getJsonMap();
    }

    @ResponseBody
    @RequestMapping(value = "/storageGraph", method = RequestMethod.GET)
    public Map<String, Object> getStorageGraph(String vcenterServerUuid, int days) throws ApiException {
        // days is passed to the fetcher unchanged; failures come back as the ActionResult error.
        logger.info("Inside getStorageGraph vcenterServerUuid: " + vcenterServerUuid);
        ActionResult actionResult = new ActionResult("storageGraph.actionUid", RESOURCE_BUNDLE);
        try {
            logger.info("Going to fetch the storageGraph!!!");
            StorageGraph storageGraph = this._backupRecoveryFetcherService.getStorageGraph(vcenterServerUuid, days);
            logger.info(storageGraph);

            actionResult.setResult(storageGraph, null);
        } catch (Exception e) {
            logger.error("Error in getStorageGraph: " + e.getLocalizedMessage());
            actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
        }
        return actionResult.getJsonMap();
    }

    @ResponseBody
    @RequestMapping(value = "/storageGraphInterval", method = RequestMethod.GET)
    public Map<String, Object> getStorageGraphInterval(String vcenterServerUuid) throws ApiException {
        // The interval string goes back as the ActionResult result, under the same action id as
        // getStorageGraph.
        logger.info("Inside getStorageGraphInterval vcenterServerUuid: " + vcenterServerUuid);
        ActionResult actionResult = new ActionResult("storageGraph.actionUid", RESOURCE_BUNDLE);
        try {
            logger.info("Going to fetch the getStorageGraphInterval!!!");
            String storageGraphInterval = this._backupRecoveryFetcherService.getDashboardStorageGraphInterval(vcenterServerUuid);
            logger.info(storageGraphInterval);

            actionResult.setResult(storageGraphInterval, null);
        } catch (Exception e) {
            logger.error("Error in getStorageGraphInterval: " + e.getLocalizedMessage());
            actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
        }
        return actionResult.getJsonMap();
    }

    @ResponseBody
    @RequestMapping(value = "/productDetails", method = RequestMethod.GET)
    public Map<String, Object> getProductDetails(String vcenterServerUuid) throws ApiException {
        logger.info("Inside getProductDetails vcenterServerUuid: " + vcenterServerUuid);
        ActionResult actionResult = new ActionResult("productDetails.actionUid", RESOURCE_BUNDLE);
        try {
            logger.info("Going to fetch the getProductDetails!!!");
            ProductDetails productDetails = this._backupRecoveryFetcherService.getProductDetails(vcenterServerUuid);
            actionResult.setResult(productDetails, null);
        } catch (Exception e) {
            logger.error("Error in getProductDetails: " + e.getLocalizedMessage());
            actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
        }
        return actionResult.getJsonMap();
    }

    @ResponseBody
    @RequestMapping(value = "/getConfiguration", method = RequestMethod.GET)
    public Map<String, Object> getConfiguration(String key) throws ApiException {
        // Looks up a configuration entry by key alone, with no vcenterServerUuid; failures come
        // back as the ActionResult error.
        logger.info("Inside getConfiguration key: " + key);
        ActionResult actionResult = new ActionResult("configuration.actionUid", RESOURCE_BUNDLE);
        try {
            logger.info("Going to fetch the Configuration!!!");
            Configuration configuration = this._backupRecoveryFetcherService.getConfiguration(key);
            actionResult.setResult(configuration, null);
        } catch (Exception e) {
            logger.error("Error in getConfiguration: " + e.getLocalizedMessage());
            actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
        }
        return actionResult.getJsonMap();
    }
}
