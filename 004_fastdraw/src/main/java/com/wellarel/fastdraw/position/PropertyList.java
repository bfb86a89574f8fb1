/*
 * An EnumList whose toCleanedVector copies the enum constants but drops any whose string is
 * "Zero", for the editor's combo boxes.
 */
package com.wellarel.fastdraw.position;

import com.wellarel.commons.util.EnumList;

import java.util.Vector;

public class PropertyList<V extends Enum<V>> extends EnumList<V> {

	public PropertyList(Class<V> valueType) {
		super(valueType);
	}

	public Vector<V> toCleanedVector() {
		Vector<V> v = new Vector<V>();
		for (V ve : array) {
			if (!"Zero".equals(ve.toString())) {
				v.add(ve);
			}
		}
		return v;
	}
}
