package com.wellarel.commons.print;

/** The owner of a print preview; PrintPreviewComponent asks it to rebuild and for its zoom. */
public interface PrintPreviewEditor
{
	public void rebuildPreview ();

	public float getZoom ();
}
