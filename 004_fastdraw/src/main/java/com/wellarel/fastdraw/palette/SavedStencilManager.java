/*
 * Stores saved stencils in the current project's data tree and rebuilds the palette from it.
 * Groups sit under one saved-stencils entry, and each stencil under its group; both use random
 * UUID keys, with a NAME entry and a HIDE flag. Stencil shapes are saved as a byte array: a
 * version byte, the stencil code, the colour, then the stencil's own data. Restore and populate
 * decode these arrays in the same order to rebuild the icons.
 */
package com.wellarel.fastdraw.palette;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.layout.LeftSideLayout;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.Color;
import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;
import java.util.Vector;

import javax.swing.JFrame;

import org.bushe.swing.event.EventBus;

public class SavedStencilManager {
    public static final String SAVED_STENCILS = "saved_stencils";

    public static final String NAME = "name";

    public static final String HIDE = "hide";

    public static final String DATA = "data";

    /**
     * Sorts stencil entries by NAME using String.compareTo, so upper-case names come before
     * lower-case ones.
     */
    private static class SavedStencilComparator implements Comparator<DataTree> {

        @Override
		public int compare(DataTree o1, DataTree o2) {
            String name1 = o1.getString(NAME);
            String name2 = o2.getString(NAME);
            return name1.compareTo(name2);
        }
    }

    /**
     * Existing saved-stencil containers are removed first, so repeated calls rebuild the groups
     * instead of adding duplicates.
     */
    public static void restoreSavedStencilsToPalette(StencilPalette palette) throws IOException {
        ArrayList<SavedStencilIconContainer> containers = new ArrayList<SavedStencilIconContainer>();
        for (Component c : palette.getComponents())
            if (c instanceof SavedStencilIconContainer)
                containers.add((SavedStencilIconContainer) c);

        for (SavedStencilIconContainer s : containers)
            palette.remove(s);

        DataTree savedStencils = Project.getCurrent().getDatatree().putDataTree(SAVED_STENCILS);
        for (Object group : savedStencils) {
            // Only groups whose HIDE is not TRUE get a container; a missing flag counts as
            // visible.
            if (group instanceof DataTree && !Boolean.TRUE.equals(((DataTree) group).getBoolean(HIDE))) {
                SavedStencilIconContainer sic = new SavedStencilIconContainer((DataTree) group, ((DataTree) group)
                        .getString(NAME), new LeftSideLayout(0, 2, true));
                palette.add(sic);
                popuplateStencils(sic, (DataTree) group);
            }
        }
    }

    public static void popuplateStencils(SavedStencilIconContainer sic, DataTree group) {
        popuplateStencils(sic, group, null);
    }

    /**
     * Rebuilds the icons from scratch each time. Entries are kept if visible and, when a filter is
     * given, if their name contains it ignoring case: filter "arc" keeps "Big ARC".
     */
    public static void popuplateStencils(SavedStencilIconContainer sic, DataTree group, String filter) {
        sic.Initialize();
        ArrayList<DataTree> stencils = new ArrayList<DataTree>();
        for (Object ss : group) {
            if (ss instanceof DataTree && !Boolean.TRUE.equals(((DataTree) ss).getBoolean(HIDE))
                    && (filter == null || ((DataTree) ss).getString(NAME).toUpperCase().contains(filter.toUpperCase())))
                stencils.add((DataTree) ss);
        }
        Collections.sort(stencils, new SavedStencilComparator());

        for (DataTree ss : stencils) {
            // Any exception while decoding one entry leaves just that entry out, and the loop goes
            // on with the next.
            try {
                String stencilName = ss.getString(NAME);
                byte[] data = ss.getByteArray(DATA);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                // The version byte is read so that the stream lines up with the code that follows;
                // its value is not checked.
                dis.readByte(); //  version
                short code = dis.readShort();
                Stencil stencil = Stencil.constructStencil(code);
                int color = dis.readInt();
                // Zero is what add writes when a stencil has no colour, so a stored 0 keeps the
                // colour the stencil was constructed with.
                if (color != 0)
                    stencil.setColor(new Color(color));
                stencil.read(dis, code);
                sic.add(new SavedStencilIcon(stencil, stencilName, ss));
            } catch (Exception e) {
            }
        }
        // Repaints the enclosing frame and re-lays out the container so added or removed icons
        // show.
        GraphicsUtil.getComponentAncestor(JFrame.class, sic.getParent()).repaint();
        sic.revalidate();

    }

    public static class StencilAdded {

        DataTree group;

        public StencilAdded(DataTree group) {
            this.group = group;
        }

    }

    public static class StencilRemoved {

    }

    public static class FilterApplied {

    }

    /**
     * Writes the same layout that popuplateStencils reads: byte 1, short code, int RGB or 0, then
     * the stencil's own write.
     */
    public static void add(String groupName, String stencilName, Stencil stencil) throws IOException {
        DataTree group = getGroup(groupName);
        // A random key lets several stencils share one name in a group.
        DataTree ss = group.putDataTree(UUID.randomUUID().toString());
        ss.put(NAME, stencilName);
        ss.put(HIDE, false);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        dos.writeByte(1); //  version
        dos.writeShort(stencil.getStencilCode());
        dos.writeInt(stencil.getColor() == null ? 0 : stencil.getColor().getRGB());
        stencil.write(dos);
        ss.put(DATA, bos.toByteArray());
        EventBus.publish(new StencilAdded(group));
    }

    public static DataTree addGroup(String groupName) {
        DataTree savedStencils = Project.getCurrent().getDatatree().putDataTree(SAVED_STENCILS);
        DataTree group = savedStencils.putDataTree(UUID.randomUUID().toString());
        group.put(NAME, groupName);
        group.put(HIDE, false);
        return group;
    }

    /**
     * Returns the first visible group with this exact name, otherwise creates a new one; hidden
     * groups with the name are never reused.
     */
    public static DataTree getGroup(String groupName) {
        DataTree savedStencils = Project.getCurrent().getDatatree().putDataTree(SAVED_STENCILS);
        for (Object group : savedStencils) {
            if (group instanceof DataTree && !Boolean.TRUE.equals(((DataTree) group).getBoolean(HIDE))
                    && groupName.equals(((DataTree) group).getString(NAME)))
                return (DataTree) group;
        }
        return addGroup(groupName);
    }

    /**
     * Names come from groups whose HIDE is not TRUE, sorted, and may repeat if two visible groups
     * share a name.
     */
    public static Vector getGroupNames() {
        Vector<String> names = new Vector<String>();
        DataTree savedStencils = Project.getCurrent().getDatatree().putDataTree(SAVED_STENCILS);
        for (Object group : savedStencils) {
            boolean hideGroup = false;
            // Hidden (removed) groups are left out of the listing.
            if (group instanceof DataTree && Boolean.TRUE.equals(((DataTree) group).getBoolean(HIDE))) {
                hideGroup = true;
            }
            if (group instanceof DataTree && !hideGroup)
                names.add(((DataTree) group).getString(NAME));
        }
        Collections.sort(names);
        return names;
    }

}
