package com.wellarel.fastdraw;

import java.util.Collection;

/**
 * Gives the nodes of one named data tree (e.g. "playbooks", "flexfields") for the XML transform.
 */
public interface DataTreeNodes {

	/**
	 * @return the nodes of the named tree, or null when this object holds no such tree
	 */
	default Collection<Object> getDataTreeNodes(String treeName) {
		// Implementers without named trees inherit this and give null for every name.
		return null;
	}
}
