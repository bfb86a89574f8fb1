/*
 * Adds to the print preview editor setters for the playbook to preview and the print location to
 * show.
 */
package com.wellarel.fastdraw.print;

import com.wellarel.commons.print.PrintPreviewEditor;
import com.wellarel.commons.print.engine.Location;
import com.wellarel.fastdraw.playbook.Playbook;

public interface IFDPrintPreviewEditor extends PrintPreviewEditor {

	public void setPlaybook(Playbook book);

	public void setLocation(Location location);

}
