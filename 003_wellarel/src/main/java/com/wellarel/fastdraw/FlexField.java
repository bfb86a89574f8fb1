/*
 * Holds one flex field's label, column width, slot, display order and visibility, and sorts by
 * display order.
 */
package com.wellarel.fastdraw;

import java.util.ResourceBundle;

/**
 *   <p>
 *   Instances of this class store information about a flex field.
 */

public class FlexField implements Comparable<FlexField> {
	
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");
    
	String label = resourceBundle.getString("field.name");
	int width = 0;
	int slot = 0;
	int order = 0;
	boolean visible = true;
	
	public FlexField(String label, int width, int slot, int order, boolean visible) {
		this.label = label;
		this.width = width;
		this.slot = slot;
		this.order = order;
		this.visible = visible;
	}
	
	/**
	 * Copies every field except order, which stays 0; FlexFieldsDialog sets order from the row
	 * position when its OK button is pressed.
	 */
	public FlexField(FlexField ff) {
		this.label = ff.label;
		this.width = ff.width;
		this.slot = ff.slot;
		this.visible = ff.visible;
	}
    
	public String getLabel() {
	    return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}

	public int getSlot() {
		return slot;
	}
	
    public int getOrder() {
        return order;
    }

	public boolean isVisible() {
		return visible;
	}
	
	public int getWidth() {
		return width;
	}
	
	public void setWidth(int width) {
	    this.width = width;
	}
	
	/**
	 * Sorts in ascending order; e.g. orders 2 and 5 give -3, which places the first field before
	 * the second.
	 */
	public int compareTo(FlexField o) {
		try {
			return order - o.order;
		}
		catch (Exception e) {
			return 0;
		}
	}
	
}
