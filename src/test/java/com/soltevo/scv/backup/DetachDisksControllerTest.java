package com.soltevo.scv.backup;

import static com.soltevo.scv.backup.MountActionsControllerTest.GSON;
import static com.soltevo.scv.backup.MountActionsControllerTest.VC;
import static com.soltevo.scv.backup.MountActionsControllerTest.attach;
import static com.soltevo.scv.backup.MountActionsControllerTest.backup;
import static com.soltevo.scv.backup.MountActionsControllerTest.mounted;
import static org.junit.Assert.assertEquals;

import com.soltevo.scv.Plugin;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

public class DetachDisksControllerTest {

    /** The VM's detachable disks that lie on datastores mounted from the backup. */
    static List<String> detachable(Plugin p, String vm, String id) throws Exception {
        List<String> mounts = mounted(p, id), disks = MountActionsControllerTest.result(p.get("/detach/disks", "actionUid", "d",
                "moref", "VirtualMachine:" + vm, "objectId", "urn:vmomi:VirtualMachine:" + vm + ":" + VC));
        return disks.stream().filter(d -> mounts.contains(d.substring(1, d.indexOf(']')))).collect(Collectors.toList());
    }

    static Map<String, Object> detach(Plugin p, String vm, String diskUuidList) throws Exception {
        return Plugin.map(p.post("/detach/detachdisk", "actionUid", "dd", "moref", "VirtualMachine:" + vm,
                "objectId", "urn:vmomi:VirtualMachine:" + vm + ":" + VC, "diskUuidList", diskUuidList));
    }

    /** The list as the UI must send it: a JSON list made a JSON string once more, so each path ends in a backslash. */
    static String escaped(List<String> disks) {
        return GSON.toJson(GSON.toJson(disks));
    }

    @Test
    public void detachesDisksAttachedFromABackupEachQuotedPathLosingItsLastCharacter() throws Exception {
        Plugin p = Plugin.session();
        String id = backup(p, "j8-paths-" + System.nanoTime(), "VirtualMachine:vm-102");
        attach(p, id, "VirtualMachine:vm-105", List.of("[nfs-gold] db-01/db-01.vmdk", "[nfs-silver] db-01/db-01_data.vmdk"));
        List<String> disks = detachable(p, "vm-105", id);
        String first = disks.get(0);
        // a plain JSON list: ".vmdk" reaches the server as ".vmd"
        assertEquals("Disk " + first.substring(0, first.length() - 1) + " is not a disk attached from a backup to vvol-01.",
                detach(p, "vm-105", GSON.toJson(List.of(first))).get("errorMessage"));
        // "[]" leaves "[", which the service skips, so no disk reaches the server
        assertEquals("No disk selected to detach from vvol-01.", detach(p, "vm-105", "[]").get("errorMessage"));
        assertEquals(true, detach(p, "vm-105", escaped(List.of(first))).get("result"));
        assertEquals(disks.subList(1, 2), detachable(p, "vm-105", id));
        assertEquals(true, detach(p, "vm-105", escaped(disks.subList(1, 2))).get("result"));
    }
}
