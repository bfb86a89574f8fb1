package com.wellarel.fastdraw.court;

import com.wellarel.fastdraw.drawing.Play;

import java.awt.Frame;

/**
 * Used to create a {@link CourtEditor}.
 * 
 */
public interface CourtEditorFactory
{
    /**
     * @param newEntity true if this is a new entity.
     */
    CourtEditor create(Frame owner, Play play, com.wellarel.fastdraw.drawing.Frame frame, boolean newEntity);
}
