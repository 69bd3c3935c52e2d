package com.soltevo.scv.resourcegroup;

import static org.junit.Assert.assertEquals;

import com.soltevo.scv.Plugin;

import java.util.List;

import org.junit.Test;

public class ResourceGroupActionsControllerTest {

    @Test
    public void vmFoldersComeFromTheScvServerOfTheVCenter() throws Exception {
        assertEquals(List.of("West"), Plugin.json(Plugin.session().get("/resourceGroupActions/vm/folders",
                "vcenterServerUuid", "vc-west-0002")));
    }
}
