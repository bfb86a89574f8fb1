/*
 * Stores saved stencils in the current project's data tree and rebuilds the palette sections that
 * show them. Under the saved_stencils node, each group and each stencil is a child keyed by a
 * random UUID with a name and a hide flag. Stencils also carry a byte array that add writes and
 * popuplateStencils reads back. Nothing here deletes an entry: removal sets the hide flag, and
 * every lookup and listing skips flagged entries.
 */
package com.wellarel.fastdraw.palette;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.layout.LeftSideLayout;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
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
	public static final String SAVED_STENCILS		 ="saved_stencils";
	public static final String NAME					 ="name";
	public static final String HIDE					 ="hide";
	public static final String DATA					 ="data";

	private static class SavedStencilComparator implements Comparator<DataTree> {
		public int compare(DataTree o1, DataTree o2) {
			String name1=o1.getString(NAME);
			String name2=o2.getString(NAME);
			// Plain String order, so uppercase names sort before lowercase ones, as in Zed before
			// apple.
			return name1.compareTo(name2);
		}
	}

	public static void restoreSavedStencilsToPalette(StencilPalette palette) throws IOException {
		ArrayList<SavedStencilIconContainer> containers=new ArrayList<SavedStencilIconContainer>();
		// Existing group sections are gathered first and then removed, so calling this again
		// replaces them rather than duplicating them.
		for (Component c : palette.getComponents()) if (c instanceof SavedStencilIconContainer) containers.add((SavedStencilIconContainer)c);
		for (SavedStencilIconContainer s : containers) palette.remove(s);
		DataTree savedStencils=Project.getCurrent().getDatatree().putDataTree(SAVED_STENCILS);
		for (Object group : savedStencils) {
			if ((group instanceof DataTree) && !Boolean.TRUE.equals(((DataTree)group).getBoolean(HIDE))) {
				SavedStencilIconContainer sic=new SavedStencilIconContainer((DataTree)group,((DataTree)group).getString(NAME),new LeftSideLayout(FlowLayout.LEFT,2,true));
				// Added to the palette before populating, since popuplateStencils repaints through
				// the container's parent.
				palette.add(sic);
				popuplateStencils(sic,(DataTree)group);
			}
		}
	}

	public static void popuplateStencils(SavedStencilIconContainer sic, DataTree group){
		popuplateStencils(sic,group,null);
	}

	public static void popuplateStencils(SavedStencilIconContainer sic, DataTree group, String filter){
		sic.Initialize();
		ArrayList<DataTree> stencils=new ArrayList<DataTree>();
		for (Object ss : group) {
			if ((ss instanceof DataTree) && !Boolean.TRUE.equals(((DataTree)ss).getBoolean(HIDE)) &&
					(filter==null || (((DataTree)ss).getString(NAME).toUpperCase().contains(filter.toUpperCase())))){
				stencils.add((DataTree)ss);
			}
		}

		Collections.sort(stencils,new SavedStencilComparator());

		for (DataTree ss : stencils) {
			// Each entry is decoded inside its own try, so an unreadable entry loses only its own
			// icon.
			try {
				String stencilName=ss.getString(NAME);
				byte[] data=ss.getByteArray(DATA);
				DataInputStream dis=new DataInputStream(new ByteArrayInputStream(data));
				// Skips the version byte that add writes as 1; the read order must mirror add's
				// write order exactly.
				dis.readByte();
				short code=dis.readShort();
				Stencil stencil=Stencil.constructStencil(code);
				int color=dis.readInt();
				// Zero is treated as no color, so a stored ARGB of 0 (transparent black) comes
				// back uncolored.
				if (color!=0) stencil.setColor(new Color(color));
				stencil.read(dis,code);
				sic.add(new SavedStencilIcon(stencil,stencilName,ss));
			} catch (Exception x) {
				// we'll skip the icon we just couldn't process
			}
		}
		GraphicsUtil.getComponentAncestor(JFrame.class,sic.getParent()).repaint();
		sic.revalidate();
	}

	public static void add(String groupName, String stencilName, Stencil stencil) throws IOException {
		// Reuses a visible group with exactly this name or creates a new one.
		DataTree group=getGroup(groupName);
		DataTree ss=group.putDataTree(UUID.randomUUID().toString());
		ss.put(NAME,stencilName);
		ss.put(HIDE,false);
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		DataOutputStream dos=new DataOutputStream(bos);
		// Layout: a version byte, a short stencil code, an int ARGB with 0 for none, then the
		// stencil's own write output.
		dos.writeByte(1);
		dos.writeShort(stencil.getStencilCode());
		dos.writeInt(stencil.getColor()==null ? 0 : stencil.getColor().getRGB());
		stencil.write(dos);
		ss.put(DATA,bos.toByteArray());
		EventBus.publish(new StencilAdded(group));
	}

	public static DataTree addGroup(String groupName){
		DataTree savedStencils=Project.getCurrent().getDatatree().putDataTree(SAVED_STENCILS);
		DataTree group=savedStencils.putDataTree(UUID.randomUUID().toString());
		group.put(NAME,groupName);
		group.put(HIDE,false);
		return group;
	}

	public static DataTree getGroup(String groupName){
		DataTree savedStencils=Project.getCurrent().getDatatree().putDataTree(SAVED_STENCILS);
		for (Object group : savedStencils) {
			// The first visible group with an exact name match wins. Hidden groups are never
			// returned, so asking for a hidden group's name leads to a fresh group.
			if ((group instanceof DataTree) && !Boolean.TRUE.equals(((DataTree)group).getBoolean(HIDE)) && groupName.equals(((DataTree)group).getString(NAME)))
				return (DataTree)group;
		}

		return addGroup(groupName);
	}

	public static Vector getGroupNames() {
		Vector<String> names=new Vector<String>();
		DataTree savedStencils=Project.getCurrent().getDatatree().putDataTree(SAVED_STENCILS);
		for (Object group : savedStencils) {
			boolean hideGroup=false;
			// Hidden groups are left out of the listing.
			if (group instanceof DataTree && Boolean.TRUE.equals(((DataTree)group).getBoolean(HIDE))) {
				hideGroup=true;
			}
			// Names come back sorted and feed the dialog's group picker.
			if (group instanceof DataTree && !hideGroup) names.add(((DataTree)group).getString(NAME));
		}
		Collections.sort(names);
		return names;
	}

	/**
	 * Event published by add, carrying the group that received the stencil.
	 */
	public static class StencilAdded {
		DataTree group;
		public StencilAdded(DataTree group) { this.group=group; }
	}

	public static class StencilRemoved {
	}

	public static class FilterApplied {

	}
}
