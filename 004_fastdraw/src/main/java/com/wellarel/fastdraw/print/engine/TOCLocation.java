/*
 * Location for the table-of-contents page inside a playbook. Its name and type both come from the
 * "table.of.contents" entry of the Print resource bundle, and its style is taken from the parent
 * playbook location.
 */
package com.wellarel.fastdraw.print.engine;

import com.wellarel.commons.print.engine.Page;
import com.wellarel.fastdraw.print.model.Stylable;

import java.util.ResourceBundle;

public class TOCLocation extends FDLocation {
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.print.Print");
	
	public TOCLocation(Page page, PlaybookLocation parent) {
		super(page, parent);
	}

	public String getName() {
		return resourceBundle.getString("table.of.contents");
	}

	@Override
	public String getType() {
		return resourceBundle.getString("table.of.contents");
	}

	@Override
	public Stylable getStylable() {
		return getParent().getStylable();
	}

	@Override
	public PlaybookLocation getParent() {
		return (PlaybookLocation) super.getParent();
	}

}
