package com.wellarel.commons.datatree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A tree written to a file reads back with its items, subtrees and deletion marks, and a visitor
 * walks it and rewrites its strings.
 */
public class DataTreeFileTest {

    @Test
    public void writeReadAndVisit() throws Exception {
        DataTree tree = new DataTree();
        tree.put("title", "Scout &lt;html&gt;");
        tree.put("team.players", new String[] { "Ann", "Bea" });
        tree.put("team.size", 12);
        tree.put("team.active", Boolean.TRUE);
        tree.put("old", "gone");
        tree.remove("old");

        File file = File.createTempFile("tree", ".fsb");
        file.deleteOnExit();
        tree.write(file);
        DataTree read = DataTree.read(file);

        assertEquals("Scout &lt;html&gt;", read.getString("title"));
        assertArrayEquals(new String[] { "Ann", "Bea" }, read.getStringArray("team.players"));
        assertEquals(Integer.valueOf(12), DataTree.getInteger(read.getDataTree("team"), "size", 0));
        assertNull(read.get("old"));
        assertEquals(true, ((Item) read.get("old", true)).isDeleted());
        assertEquals(tree.getTimestamp(), read.getTimestamp());

        final List<String> visited = new ArrayList<String>();
        new DataTreeVisitor() {
            protected String visitString(String value, String name) {
                visited.add(name);
                return value.replace("&lt;", "<").replace("&gt;", ">");
            }
        }.walk(read);

        assertEquals("[title]", visited.toString());
        assertEquals("Scout <html>", read.getString("title"));
    }

    @Test
    public void mergeKeepsANewerLocalDeletion() {
        DataTree other = new DataTree();
        other.put("note", "press");
        other.markAllToTimestamp(1000L);
        DataTree local = new DataTree();
        local.put("note", "press");
        local.remove("note");

        local.mergeFrom(other);

        assertNull(local.get("note"));
    }
}
