package com.soltevo.scv.sfr.controllers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.backup.BackupLocations;
import com.soltevo.nvpf.api.model.backup.configuration.Auth;
import com.soltevo.nvpf.api.model.backup.configuration.EmailConfiguration;
import com.soltevo.nvpf.api.model.backup.configuration.ProxyVM;
import com.soltevo.nvpf.api.model.guestsystem.GuestFile;
import com.soltevo.nvpf.api.model.guestsystem.SFRSession;
import com.soltevo.scv.sfr.services.SingleFileRestoreService;
import com.soltevo.scv.util.ActionResult;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * This controller brings functionality related to single file restore module for a VM.
 *
 */
@Controller
@RequestMapping("/singleFileRestoreActions")
public class SingleFileRestoreActionsController {

    private static final Log _logger = LogFactory.getLog(SingleFileRestoreActionsController.class);
    private final String RESOURCE_BUNDLE = "com_soltevo_scvmUI";
    private final SingleFileRestoreService _singleFileRestoreService;

    @Autowired
    public SingleFileRestoreActionsController(final SingleFileRestoreService singleFileRestoreService) {
        this._singleFileRestoreService = singleFileRestoreService;
    }

    /**
     * This method browse the files and folder for the given partition
     *
     * @param actionUid The unique action UID for client side.
     * @param vcenterServerUuid The unique server UID where action need to perform.
     * @param parentDirectory The parent directory for which list is needed.
     * @param diskPath The partition for which list is needed.
     * @param sfrSession The unique session ID where action need to perform.
     * @param patternfilter The search pattern for file selection.
     * @param startIndexString Start index for fetching file list.
     * @return return browse file list as json.
     */
    @RequestMapping(value = "/browseFiles", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> browseFiles(@RequestParam(value = "actionUid", required = true) final String actionUid,
                                           @RequestParam(value = "vcenterServerUuid", required = true) final String vcenterServerUuid,
                                           @RequestParam(value = "diskPath", required = true) final String diskPath,
                                           @RequestParam(value = "parentDirectory", required = true) String parentDirectory,
                                           @RequestParam(value = "startIndex", required = true) final String startIndexString,
                                           @RequestParam(value = "sfrSession", required = true) final String sfrSession,
                                           @RequestParam(value = "patternfilter", required = true) final String patternfilter)
            throws Exception {

        _logger.info("Inside browseFile " + vcenterServerUuid);

        final ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);

        int startIndex = 0;
        String searchPattern = null;
        String decodedParentDirectory = null;

        try {

            if (startIndexString != null) {
                startIndex = Integer.parseInt(startIndexString);
            }

            searchPattern = (patternfilter != null && !patternfilter.isEmpty()) ? patternfilter : ".*";
            parentDirectory = (parentDirectory.length() == 0) ? null : parentDirectory;
            _logger.info("parentDirectory: " + parentDirectory);

            if (parentDirectory != null) {
                decodedParentDirectory = URLDecoder.decode(parentDirectory, "UTF-8");
            }

            _logger.info("decodedParentDirectory: " + decodedParentDirectory);
            _logger.info("searchPattern: " + searchPattern);

            final List<GuestFile> fileList = _singleFileRestoreService.browseFiles(vcenterServerUuid, sfrSession, diskPath,
                    decodedParentDirectory, startIndex, searchPattern);

            actionResult.setResult(fileList, null);
        } catch (ApiException e) {
            _logger.error("APIError while browseFiles:- " + e.getMessage());
            _logger.error("APIError while browseFiles:- " + e.getLocalizedMessage());
            e.printStackTrace();
            actionResult.setErrorLocalizedMessage(e.getMessage());
        } catch (Exception e) {
            _logger.error("Error while browseFiles:- " + e.getMessage());
            actionResult.setErrorLocalizedMessage(e.getMessage());
        }

        return actionResult.getJsonMap();
    }

    /**
     * This method will return the list of all SFR session.
     *
     * @param actionUid The unique action UID for client side.
     * @param vcenterServerUuid The unique server UID where action need to perform.
     * @return Returns all the SFR session list as json
     */
    @RequestMapping(value = "/getSFRSessionList", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> getSFRSessionList(@RequestParam(value = "actionUid", required = true) final String actionUid,
                                                 @RequestParam(value = "vcenterServerUuid", required = true) final String vcenterServerUuid)
            throws Exception {

        _logger.info("Inside SFR Controller: getSFRSessionList " + vcenterServerUuid);

        final ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);

        try {
            final List<SFRSession> sfrSessionList = _singleFileRestoreService.getSFRSessionList(vcenterServerUuid);
            actionResult.setResult(sfrSessionList, null);

        } catch (Exception e) {
            _logger.error("Error while getting sfrSession list.");
            actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
        }

        return actionResult.getJsonMap();
    }

    /**
     * This method will modify the SFR session.
     *
     * @param actionUid The unique action UID for client side.
     * @param vcenterServerUuid The unique server UID where action need to perform.
     * @param sfrSessionJson The SFR session as json.
     * @return If no exception update SFR session as json.
     */
    @RequestMapping(value = "/updateSFRSession", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> updateSfrSession(@RequestParam(value = "actionUid", required = true) final String actionUid,
                                                @RequestParam(value = "vcenterServerUuid", required = true) final String vcenterServerUuid,
                                                @RequestParam(value = "sfrSessionJson", required = true) final String sfrSessionJson)
            throws Exception {

        _logger.info("Inside SFR Controller: updateSfrSession " + vcenterServerUuid);

        final GsonBuilder gsonBilder = new GsonBuilder();
        final Gson gson = gsonBilder.create();
        SFRSession sfrSession = null;
        final ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);

        // Recreate SFRSession java object from the json
        if (sfrSessionJson != null) {
            try {
                sfrSession = gson.fromJson(sfrSessionJson, SFRSession.class);

            } catch (final Exception e) {
                e.printStackTrace();
                _logger.error("create SFRSession java object from the json" + e.getMessage());
                actionResult.setErrorLocalizedMessage(e.getMessage());
                return actionResult.getJsonMap();
            }
        } else {
            _logger.error("Missing json data for updateSfrSession");
        }

        try {
            _singleFileRestoreService.updateSFRSession(vcenterServerUuid, sfrSession);
            actionResult.setObjectChangedResult(true, null);

        } catch (Exception e) {
            _logger.error("Error while updating sfrSession");
            actionResult.setErrorLocalizedMessage(e.getMessage());
        }

        return actionResult.getJsonMap();
    }

    /**
     * This method will attach all the disks (vmdk/rdm) of a VM to target VM (proxy VM)
     *
     * @param actionUid The unique action UID for client side.
     * @param vcenterServerUuid The unique server UID where action need to perform.
     * @param backupId The unique backup ID.
     * @param sourceVMInstanceUuid The source VM instance UID for which disk need to be attached.
     * @param proxyVMInstanceUuid The proxy VM instance UID on which attached.
     * @param runAs The runAs account for mount.
     * @param diskPath The particular disk path for attach operation.
     * @param jsonBackupLocator The backup locator as json.
     * @param emailFrom The sender address for the notification email.
     * @param emailTo The comma separated recipient addresses.
     * @param emailServer The SMTP host.
     * @param emailSubject The subject of the notification email.
     * @param manualFileSelection Whether files are selected manually.
     * @return returns the newly attached drive as json.
     */
    @RequestMapping(value = "/attachVmdksToGuestSystem", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> attachVmdksToGuestSystem(@RequestParam(value = "actionUid", required = true) final String actionUid,
                                                        @RequestParam(value = "vcenterServerUuid", required = true) final String vcenterServerUuid,
                                                        @RequestParam(value = "backupId", required = true) final String backupId,
                                                        @RequestParam(value = "sourceVMInstanceUuid", required = true) String sourceVMInstanceUuid,
                                                        @RequestParam(value = "proxyVMInstanceUuid", required = true) String proxyVMInstanceUuid,
                                                        @RequestParam(value = "runAs", required = true) final String runAs,
                                                        @RequestParam(value = "diskPath", required = true) final String diskPath,
                                                        @RequestParam(value = "jsonBackupLocator", required = true) final String jsonBackupLocator,

                                                        @RequestParam(value = "emailFrom", required = true) final String emailFrom,
                                                        @RequestParam(value = "emailTo", required = true) final String emailTo,
                                                        @RequestParam(value = "emailServer", required = true) final String emailServer,
                                                        @RequestParam(value = "emailSubject", required = true) final String emailSubject,
                                                        @RequestParam(value = "manualFileSelection", required = true) final String manualFileSelection)
            throws ApiException {

        _logger.info("Inside attachVmdksToGuestSystem " + vcenterServerUuid);

        final ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);

        BackupLocations backupLocator = null;

        // Recreate backup locator java object from the json
        if (jsonBackupLocator != null) {
            try {
                final GsonBuilder gsonBilder = new GsonBuilder();
                final Gson gson = gsonBilder.create();
                backupLocator = gson.fromJson(jsonBackupLocator, BackupLocations.class);

            } catch (final Exception e) {
                e.printStackTrace();
                _logger.error("getBackupLocator java object from the json" + e.getMessage());
                actionResult.setErrorLocalizedMessage(e.getMessage());
                return actionResult.getJsonMap();
            }

            final boolean manualFileSelected = Boolean.parseBoolean(manualFileSelection);

            _logger.info("getting email configuration");

            final EmailConfiguration emailConfiguration = new EmailConfiguration();

            if (emailFrom != null && emailTo != null && emailServer != null && !emailFrom.isEmpty() && !emailTo.isEmpty() && !emailServer.isEmpty()) {
                emailConfiguration.setFromAddress(emailFrom);
                final String emailToWithoutSpaces = emailTo.replace(" ", "");
                final String[] emailsTo = emailToWithoutSpaces.split(",");
                emailConfiguration.setAddresses(emailsTo);
                emailConfiguration.setSmtpHost(emailServer);
                emailConfiguration.setEmailSubject(emailSubject);

                _logger.info("EmailFrom :  " + emailConfiguration.getFromAddress());
                _logger.info("EmailsTo : " + emailToWithoutSpaces);
                _logger.info("emailServer : " + emailConfiguration.getSmtpHost());
                _logger.info("emailSubject : " + emailConfiguration.getEmailSubject());
            } else {

                _logger.info("No/incorrect emailConfiguration is received");

            }

            _logger.info("manualFileSelection option: " + manualFileSelected);
            try {

                final String newDrive = _singleFileRestoreService.attachVmdksToGuestSystem(vcenterServerUuid, backupId,
                        sourceVMInstanceUuid, proxyVMInstanceUuid, runAs, diskPath, backupLocator, emailConfiguration,
                        manualFileSelected);

                actionResult.setResult(newDrive, null);

            } catch (final Exception e) {

                actionResult.setErrorLocalizedMessage(e.getMessage());
                _logger.error("Error in attachVmdksToGuestSystem " + e.getLocalizedMessage());
            }

            return actionResult.getJsonMap();
        } else {

            final String errMsg = "Missing json data for " + actionUid;
            _logger.error(errMsg);
            actionResult.setErrorLocalizedMessage(errMsg);
            return actionResult.getJsonMap();
        }

    }

    /**
     * This method will validate the guest system credentials for a VM
     *
     * @param actionUid The unique action UID for client side.
     * @param vcenterServerUuid The unique server UID where action need to perform.
     * @param runAsName The runAs account name.
     * @param vmInstanceUuid The VM instance UID of the guest system.
     * @return Return true if credential is valid
     */
    @RequestMapping(value = "/validateGuestCredentials", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> validateGuestCredentials(@RequestParam(value = "actionUid", required = true) final String actionUid,
                                                        @RequestParam(value = "vcenterServerUuid", required = true) final String vcenterServerUuid,
                                                        @RequestParam(value = "runAsName", required = true) final String runAsName,
                                                        @RequestParam(value = "vmInstanceUuid", required = true) final String vmInstanceUuid)
            throws Exception {

        _logger.info("Inside validateGuestCredentials " + vcenterServerUuid);

        final ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);

        try {

            _singleFileRestoreService.validateGuestCredentials(vcenterServerUuid, runAsName, vmInstanceUuid);
            actionResult.setResult(true, null);

        } catch (final Exception e) {
            _logger.error("Error while validating guest crendentials.");
            actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
        }

        return actionResult.getJsonMap();
    }

    @RequestMapping(value = "/validateGuestCredentialsUsingUserName", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> validateGuestCredentialsUsingUsername(@RequestParam(value = "actionUid", required = true) final String actionUid,
                                                                     @RequestParam(value = "vcenterServerUuid", required = true) final String vcenterServerUuid,
                                                                     @RequestParam(value = "userName", required = true) final String userName,
                                                                     @RequestParam(value = "password", required = true) final String password,
                                                                     @RequestParam(value = "vmInstanceUuid", required = true) final String vmInstanceUuid)
            throws Exception {

        _logger.info("Inside validateGuestCredentialsUsingUserName " + vcenterServerUuid);

        final ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);

        try {

            _singleFileRestoreService.validateGuestCredential(userName, password, vmInstanceUuid, vcenterServerUuid);
            actionResult.setResult(true, null);

        } catch (final Exception e) {
            _logger.error("Error while validating guest crendentials.");
            actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
        }

        return actionResult.getJsonMap();
    }

    /**
     * This method will end/close the session for disk detach from VM
     *
     * @param actionUid The unique action UID for client side.
     * @param vcenterServerUuid The unique server UID where action need to perform.
     * @param sfrSessionID The sessionID to be closed for disk detach.
     */
    @RequestMapping(value = "/endSfrSession", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> endSfrSession(@RequestParam(value = "actionUid", required = true) final String actionUid,
                                             @RequestParam(value = "vcenterServerUuid", required = true) final String vcenterServerUuid,
                                             @RequestParam(value = "sfrSessionID", required = true) final String sfrSessionID)
            throws Exception {

        _logger.info("Inside endSfrSession " + vcenterServerUuid);

        final ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);

        try {

            _singleFileRestoreService.endSfrSession(vcenterServerUuid, sfrSessionID);
            actionResult.setResult(true, null);

        } catch (final Exception e) {
            _logger.error("Error while ending sfrSession");
            actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
        }

        return actionResult.getJsonMap();
    }

    /**
     * This method will extend the session.
     *
     * @param actionUid The unique action UID for client side.
     * @param vcenterServerUuid The unique server UID where action need to perform.
     * @param sfrSessionID The sessionID to be extended.
     */
    @RequestMapping(value = "/extendSfrSession", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> extendSfrSession(@RequestParam(value = "actionUid", required = true) final String actionUid,
                                                @RequestParam(value = "vcenterServerUuid", required = true) final String vcenterServerUuid,
                                                @RequestParam(value = "sfrSessionID", required = true) final String sfrSessionID)
            throws Exception {

        _logger.info("Inside extendSfrSession " + vcenterServerUuid);

        final ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);

        try {

            _singleFileRestoreService.extendSfrSession(vcenterServerUuid, sfrSessionID);
            actionResult.setResult(true, null);

        } catch (final Exception e) {
            _logger.error("Error while extending sfrSession");
            actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
        }

        return actionResult.getJsonMap();
    }

    /**
     * This method will check for the guest OS for a given VM.
     *
     * @param actionUid The unique action UID for client side.
     * @param vcenterServerUuid The unique server UID where action need to perform.
     * @param moref The moref for which guest OS to be determined.
     * @return the guest OS type as json.
     */
    @RequestMapping(value = "/checkGuestOS", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> checkGuestOS(@RequestParam(value = "actionUid", required = true) final String actionUid,
                                            @RequestParam(value = "vcenterServerUuid", required = true) final String vcenterServerUuid,
                                            @RequestParam(value = "moref", required = true) final String moref)
            throws Exception {

        _logger.info("Inside checkGuestOS " + vcenterServerUuid);

        final ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);

        try {
            final String osType = _singleFileRestoreService.checkGuestOS(vcenterServerUuid, moref);
            actionResult.setResult(osType, null);

        } catch (final Exception e) {
            _logger.error("Error while checking Guest OS type");
            actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
        }

        return actionResult.getJsonMap();
    }

    /**
     * This method is used to create Run as account.
     *
     * @param vcenterServerUuid The unique server UID where action need to perform.
     * @param authJson The run as account as json.
     * @return If successfully created it returns true.
     */
    @RequestMapping(value = "/createRunAsAccount", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> createRunAsAccount(@RequestParam(value = "vcenterServerUuid", required = true) final String vcenterServerUuid,
                                                  @RequestParam(value = "authJson", required = true) final String authJson)
            throws Exception {

        _logger.info("Inside SFR Controller " + vcenterServerUuid);

        final GsonBuilder gsonBilder = new GsonBuilder();
        final Gson gson = gsonBilder.create();
        Auth auth = null;
        final ActionResult actionResult = new ActionResult(null, RESOURCE_BUNDLE);

        // Recreate java object from the json
        if (authJson != null) {
            try {
                auth = gson.fromJson(authJson, Auth.class);

            } catch (final Exception e) {
                e.printStackTrace();
                _logger.error("createRunAsAccount java object from the json" + e.getMessage());
                actionResult.setErrorLocalizedMessage(e.getMessage());
                return actionResult.getJsonMap();
            }
        } else {
            _logger.error("Missing json data for createRunAsAccount");
        }

        try {

            _singleFileRestoreService.createRunAsAccount(vcenterServerUuid, auth);

            actionResult.setObjectChangedResult(true, null);

        } catch (final Exception e) {
            _logger.error("Error while Creating Run As Credential");
            actionResult.setErrorLocalizedMessage(e.getMessage());
        }

        return actionResult.getJsonMap();
    }

    /**
     * This method is used to modify the run as account.
     *
     * @param vcenterServerUuid The unique server UID where action need to perform.
     * @param authJson The run as account as json need to be modified.
     * @return If successfully modified it returns true.
     */
    @RequestMapping(value = "/modifyRunAsAccount", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> modifyRunAsAccount(@RequestParam(value = "vcenterServerUuid", required = true) final String vcenterServerUuid,
                                                  @RequestParam(value = "authJson", required = true) final String authJson)
            throws Exception {

        _logger.info("Inside SFR Controller " + vcenterServerUuid);

        final GsonBuilder gsonBilder = new GsonBuilder();
        final Gson gson = gsonBilder.create();
        Auth auth = null;
        final ActionResult actionResult = new ActionResult(null, RESOURCE_BUNDLE);

        // Recreate Run As java object from the json
        if (authJson != null) {
            try {
                auth = gson.fromJson(authJson, Auth.class);

            } catch (final Exception e) {
                e.printStackTrace();
                _logger.error("Modifying java object from the json" + e.getMessage());
                actionResult.setErrorLocalizedMessage(e.getMessage());
                return actionResult.getJsonMap();
            }
        } else {
            _logger.error("Missing json data for Modifying Account");
        }

        try {

            _singleFileRestoreService.modifyRunAsAccount(vcenterServerUuid, auth);

            actionResult.setObjectChangedResult(true, null);

        } catch (final Exception e) {
            _logger.error("Error while Modifying Run As Credential");
            actionResult.setErrorLocalizedMessage(e.getMessage());
        }

        return actionResult.getJsonMap();
    }

    /**
     * This method will delete the run as account.
     *
     * @param vcenterServerUuid The unique server UID where action need to perform.
     * @param runAsName the runAs account name.
     * @return return true if deleted successfully.
     */
    @RequestMapping(value = "/deleteRunAsAccount", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> deleteRunAsAccount(@RequestParam(value = "vcenterServerUuid", required = true) final String vcenterServerUuid,
                                                  @RequestParam(value = "runAsName", required = true) final String runAsName)
            throws Exception {

        _logger.info("Inside getRestoreInfo " + vcenterServerUuid);

        final ActionResult actionResult = new ActionResult(null, RESOURCE_BUNDLE);

        try {

            _singleFileRestoreService.deleteRunAsAccount(vcenterServerUuid, runAsName);

            actionResult.setResult(true, null);

        } catch (final Exception e) {

            _logger.error("Error while deleteRunAsAccount " + e.getLocalizedMessage());
            actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
        }

        return actionResult.getJsonMap();
    }

    /**
     * This method will return all the run as account.
     *
     * @param vcenterServerUuid The unique server UID where action need to perform.
     * @return returns run as account as json.
     */
    @RequestMapping(value = "/getAllRunAsAccount", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> getAllRunAsAccount(@RequestParam(value = "vcenterServerUuid", required = true) final String vcenterServerUuid)
            throws Exception {

        _logger.info("Inside getRestoreInfo " + vcenterServerUuid);

        final ActionResult actionResult = new ActionResult(null, RESOURCE_BUNDLE);

        try {

            final List<Auth> authList = _singleFileRestoreService.getRunAsAccount(vcenterServerUuid, null);

            actionResult.setResult(authList, null);

        } catch (final Exception e) {

            _logger.error("Error while getRunAsAccount " + e.getLocalizedMessage());
            actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
        }

        return actionResult.getJsonMap();
    }

    /**
     * This method used for create the proxy VM.
     *
     * @param vcenterServerUuid The unique server UID where action need to perform.
     * @param proxyVMJson The proxy vm configuration as json.
     * @return return true if successfully created.
     */
    @RequestMapping(value = "/createProxyVM", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> createProxyVM(@RequestParam(value = "vcenterServerUuid", required = true) final String vcenterServerUuid,
                                             @RequestParam(value = "proxyVMJson", required = true) final String proxyVMJson)
            throws Exception {

        _logger.info("Inside SFR Controller " + vcenterServerUuid);

        final GsonBuilder gsonBilder = new GsonBuilder();
        final Gson gson = gsonBilder.create();
        ProxyVM proxyVM = null;
        final ActionResult actionResult = new ActionResult(null, RESOURCE_BUNDLE);

        if (proxyVMJson != null) {
            try {
                proxyVM = gson.fromJson(proxyVMJson, ProxyVM.class);

            } catch (final Exception e) {
                e.printStackTrace();
                _logger.error("createProxyVM java object from the json" + e.getMessage());
                actionResult.setErrorLocalizedMessage(e.getMessage());
                return actionResult.getJsonMap();
            }
        } else {
            _logger.error("Missing json data for createProxyVM");
        }

        try {

            _singleFileRestoreService.createProxyVM(vcenterServerUuid, proxyVM);
            actionResult.setObjectChangedResult(true, null);

        } catch (final Exception e) {
            _logger.error("Error while Creating ProxyVM Credential");
            actionResult.setErrorLocalizedMessage(e.getMessage());
        }

        return actionResult.getJsonMap();
    }

    /**
     * This method will modify exiting proxy VM
     *
     * @param vcenterServerUuid The unique server UID where action need to perform.
     * @param proxyVMJson The proxy vm configuration as json.
     * @return true if successfully modified.
     */
    @RequestMapping(value = "/modifyProxyVM", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> modifyProxyVM(@RequestParam(value = "vcenterServerUuid", required = true) final String vcenterServerUuid,
                                             @RequestParam(value = "proxyVMJson", required = true) final String proxyVMJson)
            throws Exception {

        _logger.info("Inside SFR Controller " + vcenterServerUuid);

        final GsonBuilder gsonBilder = new GsonBuilder();
        final Gson gson = gsonBilder.create();
        ProxyVM proxyVM = null;
        final ActionResult actionResult = new ActionResult(null, RESOURCE_BUNDLE);

        if (proxyVMJson != null) {
            try {
                proxyVM = gson.fromJson(proxyVMJson, ProxyVM.class);

            } catch (final Exception e) {
                e.printStackTrace();
                _logger.error("Modifying java object from the json" + e.getMessage());
                actionResult.setErrorLocalizedMessage(e.getMessage());
                return actionResult.getJsonMap();
            }
        } else {
            _logger.error("Missing json data for Modifying ProxyVM");
        }

        try {

            _singleFileRestoreService.modifyProxyVM(vcenterServerUuid, proxyVM);

            actionResult.setObjectChangedResult(true, null);

        } catch (final Exception e) {
            _logger.error("Error while Modifying ProxyVM");
            actionResult.setErrorLocalizedMessage(e.getMessage());
        }

        return actionResult.getJsonMap();
    }

    /**
     * This method will delete existing proxy VM configuration.
     *
     * @param vcenterServerUuid The unique server UID where action need to perform.
     * @param vmUuid The proxy VM UID for deletion.
     */
    @RequestMapping(value = "/deleteProxyVM", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> deleteProxyVM(@RequestParam(value = "vcenterServerUuid", required = true) final String vcenterServerUuid,
                                             @RequestParam(value = "vmUuid", required = true) final String vmUuid)
            throws Exception {

        _logger.info("Inside deleteProxyVM " + vcenterServerUuid);

        final ActionResult actionResult = new ActionResult(null, RESOURCE_BUNDLE);

        try {

            _singleFileRestoreService.deleteProxyVM(vcenterServerUuid, vmUuid);
            actionResult.setResult(true, null);

        } catch (final Exception e) {
            _logger.error("Error while deleteProxyVM " + e.getLocalizedMessage());
            actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
        }

        return actionResult.getJsonMap();
    }

    /**
     * This method will fetch the existing proxy VM detail.
     *
     * @param vcenterServerUuid The unique server UID where action need to perform.
     * @return returns proxy VM as json.
     */
    @RequestMapping(value = "/getProxyVM", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> getAllProxyVM(@RequestParam(value = "vcenterServerUuid", required = true) final String vcenterServerUuid)
            throws Exception {

        _logger.info("Inside getProxyVM " + vcenterServerUuid);

        final ActionResult actionResult = new ActionResult(null, RESOURCE_BUNDLE);

        try {

            final List<ProxyVM> proxyVMList = _singleFileRestoreService.getProxyVM(vcenterServerUuid, null);

            actionResult.setResult(proxyVMList, null);

        } catch (final Exception e) {
            _logger.error("Error while getProxyVM " + e.getLocalizedMessage());
            actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
        }

        return actionResult.getJsonMap();
    }

    /**
     * This method is used for restoring files for given list and at given location.
     *
     * @param actionUid The unique action UID for client side.
     * @param vcenterServerUuid The unique server UID where action need to perform.
     * @param sfrSession The sfrSession ID.
     * @param sourceFiles The source files for restore.
     * @param sourceDirectories The source directories for restore.
     * @param restoreLocation The destination location for restore.
     * @param userName The user name for authentication during validation.
     * @param password The password for authentication during validation.
     * @param forceWrite To force file write for restore.
     * @param disconnectSessionOnRestore To disconnect the session after restore.
     */
    @RequestMapping(value = "/restoreFiles", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> restoreFiles(@RequestParam(value = "actionUid", required = true) final String actionUid,
                                            @RequestParam(value = "vcenterServerUuid", required = true) final String vcenterServerUuid,
                                            @RequestParam(value = "sfrSession", required = true) final String sfrSession,
                                            @RequestParam(value = "sourceFiles", required = true) final String sourceFiles,
                                            @RequestParam(value = "sourceDirectories", required = true) final String sourceDirectories,
                                            @RequestParam(value = "restoreLocation", required = true) final String restoreLocation,
                                            @RequestParam(value = "userName", required = true) final String userName,
                                            @RequestParam(value = "password", required = true) final String password,
                                            @RequestParam(value = "forceWrite", required = true) final Boolean forceWrite,
                                            @RequestParam(value = "detachDisk", required = true) final Boolean disconnectSessionOnRestore)
            throws ApiException {

        _logger.info("Inside restoreFiles " + vcenterServerUuid);
        _logger.info("disconnectSessionOnRestore: " + disconnectSessionOnRestore);

        final ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);
        Map<String, Object> locValidationMap = null;
        final List<GuestFile> guestFiles = new ArrayList<GuestFile>();

        if (sourceFiles != null && !sourceFiles.isEmpty()) {
            final List<String> sourceFilesList = Arrays.asList(sourceFiles.split("<>"));

            for (final String sourceFile : sourceFilesList) {
                final GuestFile guestFile = new GuestFile();
                guestFile.setType("File");
                guestFile.setPath(sourceFile);
                guestFiles.add(guestFile);
            }
        }

        if (sourceDirectories != null && !sourceDirectories.isEmpty()) {
            final List<String> sourceDirectoriesList = Arrays.asList(sourceDirectories.split("<>"));

            for (final String sourceDirectory : sourceDirectoriesList) {
                final GuestFile guestFile = new GuestFile();
                guestFile.setType("Directory");
                guestFile.setPath(sourceDirectory);
                guestFiles.add(guestFile);
            }
        }
        try {
            // First validate the restore location and then restore files.
            locValidationMap = validateRestoreLocation(actionUid, vcenterServerUuid, sfrSession,
                                                       restoreLocation, userName, password);

            if (!locValidationMap.containsKey("errorMessage")) {
                _singleFileRestoreService.restoreFiles(vcenterServerUuid, sfrSession,
                                                       guestFiles, restoreLocation, userName, password, forceWrite, disconnectSessionOnRestore);
                actionResult.setResult(true, null);
            } else {
                actionResult.setErrorLocalizedMessage(locValidationMap.get("errorMessage").toString());
            }
        } catch (final Exception e) {
            actionResult.setErrorLocalizedMessage(e.getMessage());
            _logger.error("Error in restoreFiles " + e.getLocalizedMessage());
        }

        return actionResult.getJsonMap();
    }

    /**
     * This method will validate the location for restoring the file.
     *
     * @param actionUid The unique action UID for client side.
     * @param vcenterServerUuid The unique server UID where action need to perform.
     * @param sfrSession The sfrSession ID.
     * @param restoreLocation The destination location for restore.
     * @param userName The user name for authentication during validation.
     * @param password The password for authentication during validation.
     * @return return true if validation successfully done.
     */
    @RequestMapping(value = "/validateRestoreLocation", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> validateRestoreLocation(@RequestParam(value = "actionUid", required = true) final String actionUid,
                                                       @RequestParam(value = "vcenterServerUuid", required = true) final String vcenterServerUuid,
                                                       @RequestParam(value = "sfrSession", required = true) final String sfrSession,
                                                       @RequestParam(value = "restoreLocation", required = true) final String restoreLocation,
                                                       @RequestParam(value = "userName", required = true) final String userName,
                                                       @RequestParam(value = "password", required = true) final String password)
            throws ApiException {

        _logger.info("Inside validateRestoreLocation " + vcenterServerUuid);

        final ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);

        try {

            _singleFileRestoreService.validateRestoreLocation(vcenterServerUuid, sfrSession, restoreLocation, userName, password);
            actionResult.setResult(true, null);

        } catch (final Exception e) {
            actionResult.setErrorLocalizedMessage(e.getMessage());
            _logger.error("Error in restoreFiles " + e.getLocalizedMessage());
        }

        return actionResult.getJsonMap();
    }

}
