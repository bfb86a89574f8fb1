package com.wellarel.fastdraw.court;

import com.wellarel.fastdraw.drawing.Play;

/**
 * Used for editing courts.
 * 
 */
public interface CourtEditor
{
    /**
     * Get the play
     */
    Play getPlay();

    /**
     * Return the court. Note that this object might be different than the original.
     */
    Court getCourt();
}
