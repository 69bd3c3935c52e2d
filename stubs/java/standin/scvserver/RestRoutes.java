// Stand-in for the SCV server (see the class comment).
package standin.scvserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.storagesystem.StorageVirtualMachine;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import standin.Settings;

/**
 * Stand-in for the SCV server's REST routes that the plug-in calls, on the server's state: cloud
 * subscription credentials and accounts (kept here, numbered), VM folders and tags, VM checks, and
 * the storage VM routes under the extension path. The vCenter session comes as header Token or as
 * query parameter sessionId; a wrong one answers 401 with a JSON error.
 */
public class RestRoutes {
    private static final String API = "/api/4.1";
    private static final String SVM = "/scbr/smcoreplugin/svm";
    private final ScvState state;
    private final Gson gson = new Gson();
    private final List<Item> credentials = new CopyOnWriteArrayList<>();
    private final List<Item> accounts = new CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong();

    /** A cloud credential or account of a vCenter: its number and the JSON object it was given. */
    private static class Item {
        long id;
        String vcenter;
        JsonObject data;
    }

    /** An answer other than 200, with its message. */
    private static class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public RestRoutes(ScvState state) {
        this.state = state;
    }

    public void handle(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = request.getRequestURI();
        String method = request.getMethod();
        // The storage VM routes answer errors as a JSON string (RestUtil.deleteRequest reads one),
        // but a failed add or edit as plain text.
        boolean svmRoute = path.contains(SVM);
        Object answer;
        int status = HttpServletResponse.SC_OK;
        try {
            Settings.VCenter vcenter = session(request);
            if (svmRoute) {
                answer = storageVms(vcenter, path, method, request);
            } else if (path.startsWith(API + "/")) {
                answer = api(vcenter.guid, path.substring(API.length()), method, request);
            } else {
                throw new Failure(HttpServletResponse.SC_NOT_FOUND, "No route " + method + " " + path);
            }
        } catch (Failure e) {
            status = e.status;
            answer = error(e.getMessage(), svmRoute);
        } catch (ApiException e) {
            status = HttpServletResponse.SC_UNAUTHORIZED;
            answer = error(e.getMessage(), svmRoute);
        }
        response.setStatus(status);
        response.setCharacterEncoding("UTF-8");
        if (svmRoute && method.equals("POST") && status != HttpServletResponse.SC_OK
                && status != HttpServletResponse.SC_UNAUTHORIZED) {
            // RestUtil.postRequest shows the body of a failed add or edit as the error message.
            response.setContentType("text/plain");
            response.getWriter().write(String.valueOf(answer));
            return;
        }
        response.setContentType("application/json");
        response.getWriter().write(answer instanceof JsonElement ? answer.toString() : gson.toJson(answer));
    }

    private Object error(String message, boolean asString) {
        if (asString) {
            return message;
        }
        Map<String, String> error = new LinkedHashMap<>();
        error.put("error", message);
        return error;
    }

    /** The vCenter of header Token, or else of query parameter sessionId. */
    private Settings.VCenter session(HttpServletRequest request) throws ApiException {
        String token = request.getHeader("Token");
        return state.vcenterOf(token != null ? token : request.getParameter("sessionId"));
    }

    // The /api/4.1 routes

    private Object api(String vcenter, String path, String method, HttpServletRequest request)
            throws Failure, IOException {
        String[] parts = path.substring(1).split("/");
        if (path.startsWith("/cloudsubscription/credentials")) {
            return items(credentials, "credential", vcenter, parts, method, request);
        }
        if (path.equals("/cloudsubscription/accounts/refreshes") && method.equals("POST")) {
            return refreshAccounts(vcenter, request);
        }
        if (path.startsWith("/cloudsubscription/accounts")) {
            return items(accounts, "account", vcenter, parts, method, request);
        }
        if (path.equals("/vm/folders") && method.equals("GET")) {
            return listOf(state.folders, vcenter);
        }
        if (path.equals("/vcenter/tags") && method.equals("GET")) {
            return listOf(state.tags, vcenter);
        }
        if (parts.length == 3 && parts[0].equals("vm") && parts[2].equals("checkvmcompatibility")
                && method.equals("POST")) {
            return checkCompatibility(vcenter, parts[1], body(request));
        }
        if (parts.length == 3 && parts[0].equals("vm") && parts[2].equals("vVol") && method.equals("GET")) {
            return isVVol(vm(vcenter, parts[1]));
        }
        throw new Failure(HttpServletResponse.SC_NOT_FOUND, "No route " + method + " " + API + path);
    }

    private static List<String> listOf(Map<String, List<String>> values, String vcenter) {
        List<String> list = values == null ? null : values.get(vcenter);
        return list == null ? new ArrayList<>() : list;
    }

    /** GET lists, POST creates, PUT .../{id} updates, DELETE ?ids=N deletes. */
    private Object items(List<Item> items, String kind, String vcenter, String[] parts, String method,
            HttpServletRequest request) throws Failure, IOException {
        if (parts.length == 2 && method.equals("GET")) {
            List<JsonObject> list = new ArrayList<>();
            for (Item item : items) {
                if (item.vcenter.equals(vcenter)) {
                    list.add(shown(item));
                }
            }
            return list;
        }
        if (parts.length == 2 && method.equals("POST")) {
            JsonObject data = object(body(request));
            if (kind.equals("account") && data.has("credentialId")) {
                find(credentials, "credential", vcenter, data.get("credentialId").getAsString());
            }
            checkName(items, kind, vcenter, data, -1);
            Item item = new Item();
            item.id = ids.incrementAndGet();
            item.vcenter = vcenter;
            item.data = data;
            data.remove("id");
            items.add(item);
            return shown(item);
        }
        if (parts.length == 3 && method.equals("PUT")) {
            Item item = find(items, kind, vcenter, parts[2]);
            JsonObject changes = object(body(request));
            checkName(items, kind, vcenter, changes, item.id);
            for (Map.Entry<String, JsonElement> entry : changes.entrySet()) {
                if (!entry.getKey().equals("id")) {
                    item.data.add(entry.getKey(), entry.getValue());
                }
            }
            return shown(item);
        }
        if (parts.length == 2 && method.equals("DELETE")) {
            Item item = find(items, kind, vcenter, request.getParameter("ids"));
            items.remove(item);
            if (kind.equals("credential")) {
                // The accounts reached through a credential go with it.
                accounts.removeIf(account -> account.data.has("credentialId")
                        && account.data.get("credentialId").getAsString().equals(String.valueOf(item.id)));
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("deleted", List.of(item.id));
            return answer;
        }
        throw new Failure(HttpServletResponse.SC_NOT_FOUND, "No route " + method + " for cloud " + kind + "s");
    }

    /**
     * Refreshes the accounts of the vCenter whose fields match every query parameter (for example
     * credentialId=1, or ids=3,4); answers the refreshed accounts.
     */
    private Object refreshAccounts(String vcenter, HttpServletRequest request) {
        String now = new SimpleDateFormat(ScvState.TIME_FORMAT).format(new Date());
        List<JsonObject> refreshed = new ArrayList<>();
        for (Item item : accounts) {
            if (item.vcenter.equals(vcenter) && matches(item, request.getParameterMap())) {
                item.data.addProperty("lastRefreshed", now);
                item.data.addProperty("status", "Refreshed");
                refreshed.add(shown(item));
            }
        }
        return refreshed;
    }

    private static boolean matches(Item item, Map<String, String[]> query) {
        for (Map.Entry<String, String[]> entry : query.entrySet()) {
            String wanted = entry.getValue()[0];
            if (entry.getKey().equals("ids")) {
                if (!List.of(wanted.split(",")).contains(String.valueOf(item.id))) {
                    return false;
                }
            } else if (!item.data.has(entry.getKey()) || !item.data.get(entry.getKey()).isJsonPrimitive()
                    || !item.data.get(entry.getKey()).getAsString().equals(wanted)) {
                return false;
            }
        }
        return true;
    }

    private static Item find(List<Item> items, String kind, String vcenter, String id) throws Failure {
        for (Item item : items) {
            if (item.vcenter.equals(vcenter) && String.valueOf(item.id).equals(id)) {
                return item;
            }
        }
        throw new Failure(HttpServletResponse.SC_NOT_FOUND, "No cloud " + kind + " with id " + id);
    }

    private static void checkName(List<Item> items, String kind, String vcenter, JsonObject data, long id)
            throws Failure {
        if (!data.has("name")) {
            return;
        }
        for (Item item : items) {
            if (item.vcenter.equals(vcenter) && item.id != id && item.data.has("name")
                    && item.data.get("name").equals(data.get("name"))) {
                throw new Failure(HttpServletResponse.SC_CONFLICT, "A cloud " + kind + " named "
                        + data.get("name").getAsString() + " exists already");
            }
        }
    }

    /** The item as answered: its id and fields, secrets masked. */
    private static JsonObject shown(Item item) {
        JsonObject shown = new JsonObject();
        shown.addProperty("id", item.id);
        for (Map.Entry<String, JsonElement> entry : item.data.entrySet()) {
            String key = entry.getKey().toLowerCase();
            boolean secret = key.contains("secret") || key.contains("password");
            shown.add(entry.getKey(), secret ? new com.google.gson.JsonPrimitive("********") : entry.getValue());
        }
        return shown;
    }

    private ScvState.InventoryObject vm(String vcenter, String moref) throws Failure {
        ScvState.InventoryObject vm = PrivilegePart.find(vcenter, moref, state.vms);
        if (vm == null) {
            throw new Failure(HttpServletResponse.SC_NOT_FOUND, "No virtual machine " + moref + " in vCenter " + vcenter);
        }
        return vm;
    }

    private boolean isVVol(ScvState.InventoryObject vm) {
        for (String moref : vm.datastores) {
            ScvState.InventoryObject datastore = PrivilegePart.find(vm.vcenter, moref, state.datastores);
            if (datastore != null && "VVOL".equalsIgnoreCase(datastore.type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether SCV can protect the VM: each of its datastores must pass PolicyGroupPart.compatibility,
     * whose reason a datastore that fails it gets. The body is the plug-in's JSON; its operation is echoed.
     */
    private Object checkCompatibility(String vcenter, String moref, String body) throws Failure {
        ScvState.InventoryObject vm = vm(vcenter, moref);
        JsonObject request = body.trim().isEmpty() ? new JsonObject() : object(body);
        List<Map<String, Object>> datastores = new ArrayList<>();
        boolean compatible = true;
        for (String dsMoref : vm.datastores) {
            ScvState.InventoryObject datastore = PrivilegePart.find(vcenter, dsMoref, state.datastores);
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("moref", dsMoref);
            String reason = null;
            if (datastore == null) {
                reason = "The datastore is not in the inventory";
            } else {
                entry.put("name", datastore.name);
                entry.put("type", datastore.type);
                entry.put("storageVm", datastore.storageVm);
                reason = PolicyGroupPart.compatibility(state, datastore);
            }
            entry.put("compatible", reason == null);
            if (reason != null) {
                entry.put("reason", reason);
                compatible = false;
            }
            datastores.add(entry);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("vmMoref", vm.moref);
        answer.put("vmName", vm.name);
        if (request.has("operation")) {
            answer.put("operation", request.get("operation").getAsString());
        }
        answer.put("compatible", compatible);
        answer.put("vVol", isVVol(vm));
        answer.put("datastores", datastores);
        return answer;
    }

    // The storage VM routes under the extension path

    /** POST .../svm/add and .../svm/edit, DELETE .../svm/{name}, GET .../svm (the list). */
    private Object storageVms(Settings.VCenter vcenter, String path, String method, HttpServletRequest request)
            throws Failure, IOException {
        String base = vcenter.extensionPath + SVM;
        if (!path.startsWith(base)) {
            throw new Failure(HttpServletResponse.SC_NOT_FOUND, "No route " + path + " for vCenter " + vcenter.name);
        }
        String rest = path.substring(base.length());
        if (rest.isEmpty() && method.equals("GET")) {
            return storageSystemList(vcenter.guid);
        }
        if ((rest.equals("/add") || rest.equals("/edit")) && method.equals("POST")) {
            ScvState.StorageVm given = parseStorageVm(body(request));
            return rest.equals("/add") ? addStorageVm(vcenter.guid, given) : editStorageVm(vcenter.guid, given);
        }
        if (rest.startsWith("/") && rest.indexOf('/', 1) < 0 && method.equals("DELETE")) {
            String name = java.net.URLDecoder.decode(rest.substring(1), StandardCharsets.UTF_8);
            return deleteStorageVm(vcenter.guid, name);
        }
        throw new Failure(HttpServletResponse.SC_NOT_FOUND, "No route " + method + " " + path);
    }

    private ScvState.StorageVm parseStorageVm(String body) throws Failure {
        ScvState.StorageVm given;
        try {
            given = gson.fromJson(body, ScvState.StorageVm.class);
        } catch (JsonParseException e) {
            throw new Failure(HttpServletResponse.SC_BAD_REQUEST, "The storage system is not valid JSON: " + e.getMessage());
        }
        if (given == null || given.name == null || given.name.trim().isEmpty()) {
            throw new Failure(HttpServletResponse.SC_BAD_REQUEST, "The storage system has no name");
        }
        given.name = given.name.trim();
        return given;
    }

    /**
     * Adds the storage VM for the vCenter: a new one, or one known to another vCenter (linked
     * vCenters share it). Answers the vCenter's storage VMs, the added one last.
     */
    private Object addStorageVm(String vcenter, ScvState.StorageVm given) throws Failure {
        synchronized (state.storageVms) {
            ScvState.StorageVm storageVm = storageVm(given.name);
            if (storageVm != null && storageVm.vcenters.contains(vcenter)) {
                throw new Failure(HttpServletResponse.SC_CONFLICT, "The storage system " + given.name
                        + " is already added");
            }
            if (storageVm == null) {
                storageVm = given;
                storageVm.vcenters = new ArrayList<>();
                if (storageVm.protocol == null) {
                    storageVm.protocol = "HTTPS";
                }
                if (storageVm.port == 0) {
                    storageVm.port = "HTTP".equalsIgnoreCase(storageVm.protocol) ? 80 : 443;
                }
                state.storageVms.add(storageVm);
            } else {
                update(storageVm, given);
            }
            storageVm.vcenters.add(vcenter);
            return listEndingWith(vcenter, storageVm.name);
        }
    }

    /** Changes the credentials, protocol or port of a storage VM of the vCenter. */
    private Object editStorageVm(String vcenter, ScvState.StorageVm given) throws Failure {
        synchronized (state.storageVms) {
            ScvState.StorageVm storageVm = storageVm(given.name);
            if (storageVm == null || !storageVm.vcenters.contains(vcenter)) {
                throw new Failure(HttpServletResponse.SC_NOT_FOUND, "The storage system " + given.name
                        + " is not added to SCV");
            }
            update(storageVm, given);
            return listEndingWith(vcenter, storageVm.name);
        }
    }

    /** Removes the storage VM from the vCenter, and from the server when no vCenter keeps it. */
    private Object deleteStorageVm(String vcenter, String name) throws Failure {
        synchronized (state.storageVms) {
            ScvState.StorageVm storageVm = storageVm(name);
            if (storageVm == null || !storageVm.vcenters.contains(vcenter)) {
                throw new Failure(HttpServletResponse.SC_NOT_FOUND, "The storage system " + name + " is not added to SCV");
            }
            storageVm.vcenters.remove(vcenter);
            if (storageVm.vcenters.isEmpty()) {
                state.storageVms.remove(storageVm);
            }
            return "The storage system " + name + " was deleted";
        }
    }

    /** StorageSystemService.getStorageSystemList: the vCenter's storage systems with protocol and port. */
    private Object storageSystemList(String vcenter) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (state.storageVms) {
            for (ScvState.StorageVm storageVm : state.storageVms) {
                if (storageVm.vcenters.contains(vcenter)) {
                    Map<String, Object> system = new LinkedHashMap<>();
                    system.put("name", storageVm.name);
                    system.put("userName", storageVm.userName);
                    system.put("protocol", storageVm.protocol);
                    system.put("port", storageVm.port);
                    system.put("timeOut", 60);
                    system.put("vCenterServer", StoragePart.vcenterName(vcenter));
                    system.put("type", StoragePart.toModel(state, storageVm, vcenter).isClusterSVM() ? "Cluster" : "SVM");
                    system.put("vcenterServerUuid", vcenter);
                    list.add(system);
                }
            }
        }
        return list;
    }

    private static void update(ScvState.StorageVm storageVm, ScvState.StorageVm given) {
        if (given.userName != null) {
            storageVm.userName = given.userName;
        }
        if (given.password != null) {
            storageVm.password = given.password;
        }
        if (given.protocol != null) {
            storageVm.protocol = given.protocol;
        }
        if (given.port != 0) {
            storageVm.port = given.port;
        }
    }

    private ScvState.StorageVm storageVm(String name) {
        for (ScvState.StorageVm storageVm : state.storageVms) {
            if (storageVm.name.equalsIgnoreCase(name)) {
                return storageVm;
            }
        }
        return null;
    }

    private List<StorageVirtualMachine> listEndingWith(String vcenter, String name) {
        List<StorageVirtualMachine> list = StoragePart.storageVms(state, vcenter);
        StorageVirtualMachine last = null;
        for (StorageVirtualMachine svm : list) {
            if (svm.getName().equals(name)) {
                last = svm;
            }
        }
        list.remove(last);
        list.add(last);
        return list;
    }

    // Request bodies

    private static String body(HttpServletRequest request) throws IOException {
        return new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static JsonObject object(String body) throws Failure {
        try {
            JsonElement element = JsonParser.parseString(body);
            if (element.isJsonObject()) {
                return element.getAsJsonObject();
            }
        } catch (JsonParseException e) {
            // answered below
        }
        throw new Failure(HttpServletResponse.SC_BAD_REQUEST, "The body is not a JSON object");
    }
}
