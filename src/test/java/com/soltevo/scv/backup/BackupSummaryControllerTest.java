/*
 * Checks the backup summary routes through a live plugin session. It reads one backup by its URI,
 * passed through twice, and checks that the same id asked for under another vCenter's URI is
 * answered with an error. It also resolves morefs for a JSON list of selected entities, and an
 * empty or non-list payload must give an error and no result.
 */
package com.soltevo.scv.backup;

import static com.soltevo.scv.backup.BackupRecoveryActionsControllerTest.VC;
import static com.soltevo.scv.backup.BackupRecoveryActionsControllerTest.twice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soltevo.scv.Plugin;

import java.util.List;
import java.util.Map;

import org.junit.Test;

@SuppressWarnings("unchecked")
public class BackupSummaryControllerTest {

    @Test
    public void answersOneBackupByItsDoublyEncodedObjectId() throws Exception {
        Plugin p = Plugin.session();
        // The backup returned first by the shared helper supplies the uri used as the lookup key,
        // plus the name and id the answers are compared with.
        Map<String, Object> made = BackupRecoveryActionsControllerTest.backups(p, 1).get(0);
        Map<String, Object> backup = (Map<String, Object>) Plugin.map(p.get("/backup_summary/" + twice((String) made.get("uri")))).get("result");
        assertEquals(made.get("name"), backup.get("name"));
        assertEquals(VC, backup.get("vcenterServerUuid"));
        // Only the vCenter in the URI changes, so a backup id is looked up within one vCenter; the
        // error names both the id and vc-west-0002.
        assertEquals("No backup " + made.get("id") + " in vCenter vc-west-0002", Plugin.map(p.get("/backup_summary/"
                + twice("urn:scv:scvmUI:Backup:vc-west-0002/" + made.get("id")))).get("errorMessage"));
    }

    @Test
    public void resolvesTheMorefsOfEntitiesAndRejectsAnEmptyOrNonListPayload() throws Exception {
        Plugin p = Plugin.session();
        // selectedEntityJson is a JSON array sent as one string: a VM entry with name and uuid,
        // and a Datastore entry with only a name.
        List<Map<String, Object>> entities = (List<Map<String, Object>>) Plugin.map(p.post("/backup_summary/getMorefForEntities",
                "actionUid", "m", "vcenterServerUuid", VC, "selectedEntityJson",
                "[{\"name\":\"app-01\",\"uuid\":\"5001a1b2-0000-4000-8000-000000000103\",\"entityType\":\"VM\"},"
                        + "{\"name\":\"nfs-silver\",\"entityType\":\"Datastore\"}]")).get("result");
        // Each moref is prefixed by its vSphere type, VirtualMachine or Datastore, and comes back
        // in the order the entities were sent.
        assertEquals(List.of("VirtualMachine:vm-103", "Datastore:datastore-12"),
                List.of(entities.get(0).get("moref"), entities.get(1).get("moref")));
        // An empty string and a lone JSON object, not an array, must each give errorMessage
        // without result; the payload is the assertion message, so a failure names the case.
        for (String bad : List.of("", "{\"name\":\"app-01\"}")) {
            Map<String, Object> answer = Plugin.map(p.post("/backup_summary/getMorefForEntities", "actionUid", "m",
                    "vcenterServerUuid", VC, "selectedEntityJson", bad));
            assertTrue(bad, answer.containsKey("errorMessage") && !answer.containsKey("result"));
        }
    }
}
