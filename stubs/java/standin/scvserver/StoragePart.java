// Stand-in for the SCV server (see the class comment).
package standin.scvserver;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.RequestQuery;
import com.soltevo.nvpf.api.model.storagesystem.StorageSystemComparator;
import com.soltevo.nvpf.api.model.storagesystem.StorageVirtualMachine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.Settings;

/**
 * Stand-in for the SCV server: part of its API services, on the server's state. The storage
 * systems (storage VMs) of the vCenter of the invoker request, from state.storageVms; a storage VM
 * may be registered with several vCenters.
 */
public class StoragePart {
    private final ScvState state;

    public StoragePart(ScvState state) {
        this.state = state;
    }

    /** The vCenter's storage VMs matching the search text, sorted and paged as the query asks. */
    public StorageVirtualMachine[] getStorageSystems(RequestQuery requestQuery) throws ApiException {
        String vcenter = state.requestVcenter();
        List<StorageVirtualMachine> result = new ArrayList<>();
        for (StorageVirtualMachine svm : storageVms(state, vcenter)) {
            if (requestQuery == null || matches(svm, requestQuery)) {
                result.add(svm);
            }
        }
        if (requestQuery == null) {
            return result.toArray(new StorageVirtualMachine[0]);
        }
        if (requestQuery.getSortedColumn() != null && !requestQuery.getSortedColumn().isEmpty()) {
            result.sort(new StorageSystemComparator(requestQuery));
        }
        return ScvState.page(result, requestQuery.getOffset(), requestQuery.getMaxResultCount())
                .toArray(new StorageVirtualMachine[0]);
    }

    /**
     * One storage VM of the vCenter, by name; null when the vCenter has none of that name
     * (StorageSystemSummaryController answers its "No Storage System found" error then).
     */
    public StorageVirtualMachine getStorageSystemById(String storageSystemName) throws ApiException {
        String vcenter = state.requestVcenter();
        synchronized (state.storageVms) {
            for (ScvState.StorageVm storageVm : state.storageVms) {
                if (storageVm.name.equals(storageSystemName) && storageVm.vcenters.contains(vcenter)) {
                    return toModel(state, storageVm, vcenter);
                }
            }
        }
        return null;
    }

    /** The storage VMs registered with the vCenter, as model objects, in the order they were added. */
    static List<StorageVirtualMachine> storageVms(ScvState state, String vcenter) {
        List<StorageVirtualMachine> models = new ArrayList<>();
        synchronized (state.storageVms) {
            for (ScvState.StorageVm storageVm : state.storageVms) {
                if (storageVm.vcenters.contains(vcenter)) {
                    models.add(toModel(state, storageVm, vcenter));
                }
            }
        }
        return models;
    }

    /**
     * The model of a storage VM seen from one vCenter: named by its name (id = name), with the
     * names of the vCenters it is registered with. A name ending in "-mc" is a MetroCluster SVM, a
     * cluster is reached as its admin user, and a storage system added by address has an admin IP.
     */
    static StorageVirtualMachine toModel(ScvState state, ScvState.StorageVm storageVm, String vcenter) {
        StorageVirtualMachine model = state.toModel(storageVm, vcenter);
        model.setId(storageVm.name);
        model.setDisplayName(storageVm.name);
        List<String> names = new ArrayList<>();
        for (String guid : storageVm.vcenters) {
            names.add(vcenterName(guid));
        }
        model.setvCenterServer(String.join(", ", names));
        model.setMccSVM(storageVm.name.endsWith("-mc"));
        model.setClusterSVM(model.isMccSVM() || "admin".equals(storageVm.userName));
        model.setHasAdminIP(storageVm.name.matches("\\d{1,3}(\\.\\d{1,3}){3}|.*:.*:.*"));
        return model;
    }

    static String vcenterName(String guid) {
        for (Settings.VCenter vcenter : Settings.get().vcenters) {
            if (vcenter.guid.equals(guid)) {
                return vcenter.name;
            }
        }
        return guid;
    }

    /** The search text, ignoring case, in one of the filter fields (by default the name). */
    private static boolean matches(StorageVirtualMachine svm, RequestQuery query) {
        String text = query.getSearchText();
        if (text == null || text.trim().isEmpty()) {
            return true;
        }
        text = text.trim().toLowerCase(Locale.ROOT);
        String[] fields = query.getFilterFields() == null || query.getFilterFields().length == 0
                ? new String[] { "name" } : query.getFilterFields();
        for (String field : fields) {
            Object value = svm.getProperty(field);
            if (value != null && String.valueOf(value).toLowerCase(Locale.ROOT).contains(text)) {
                return true;
            }
        }
        return false;
    }
}
