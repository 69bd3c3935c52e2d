/*
 * Checks that ModelObjectTransformer stamps the given vCenter id on model objects found through
 * fields, list elements and map values at any depth. An object that already has a vCenter keeps
 * it, and the objects under it are not stamped. Node has one field for each of these three paths.
 * The test also checks that SizeUtil.convertSizeInMB turns 3 into 3072, a factor of 1024.
 */
package com.soltevo.scv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.soltevo.nvpf.api.model.ModelObject;
import com.soltevo.scv.Plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ModelObjectTransformerTest {

    /**
     * Each field is one path the transformer has to follow: a direct reference, a List and the
     * values of a Map.
     */
    static class Node extends ModelObject {
        Node child;
        List<Node> children = new ArrayList<>();
        Map<String, Node> byName = new HashMap<>();
    }

    @Test
    public void stampsTheVCenterOnNestedObjectsCollectionsAndMaps() throws Exception {
        Plugin.session();
        // root.child.child is two levels down, so the stamp must reach nested objects and not only
        // direct fields.
        Node root = new Node();
        root.child = new Node();
        root.child.child = new Node();
        Node stamped = new Node();
        stamped.setVcenterServerUuid("vc-west-0002");
        stamped.child = new Node();
        root.children.addAll(List.of(new Node(), stamped));
        root.byName.put("a", new Node());
        // The root is passed inside a list, so the top-level collection is walked as well.
        Plugin.bean(ModelObjectTransformer.class).applyVCenterServerUUID(List.of(root), "vc-east-0001");
        assertEquals("vc-east-0001", root.child.child.getVcenterServerUuid());
        assertEquals("vc-east-0001", root.children.get(0).getVcenterServerUuid());
        assertEquals("vc-east-0001", root.byName.get("a").getVcenterServerUuid());
        // One that has a vCenter keeps it, as do the objects inside it.
        assertEquals("vc-west-0002", stamped.getVcenterServerUuid());
        // The child of the pre-stamped node stays null, so the walk does not descend below an
        // object that already has a vCenter.
        assertNull(stamped.child.getVcenterServerUuid());
        assertEquals(Long.valueOf(3072L), SizeUtil.convertSizeInMB(3L));
    }
}
