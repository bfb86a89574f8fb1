package com.wellarel.fastscout.print;

/**
 * An editor that a dragged cell can be dropped into.
 */
interface CellDropTarget {

    /**
     * Places the dragged cell into this editor.
     */
    void performDrop(Cell cell);

    /**
     * The drag has left this target without a drop.
     */
    void handleDragOff();

    /**
     * @return the width in pixels a cell dropped here would take
     */
    int getDropWidth();
}
