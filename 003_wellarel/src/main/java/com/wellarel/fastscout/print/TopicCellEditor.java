/*
 * Shows a topic cell in the report editor as a rounded bar that the user can select, drag to a new
 * position and restyle from a popup menu. The constructor attaches one cached mouse adapter. A
 * press selects this editor. A drag with button 1 alone starts a DragAndDropAction, which keeps
 * asking the report editor for the drop target under the pointer and, on drop, hands the cell to
 * that target. The normal paint and the drag image share paintCellImage, and every popup action
 * changes the TopicCell and then repaints.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.ui.Colors;
import com.wellarel.commons.ui.DragAndDropAction;
import com.wellarel.commons.ui.DragAndDropPaintable;
import com.wellarel.commons.ui.MouseMultiAdapter;
import com.wellarel.commons.util.Resources;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * An editor for a topic cell, as used in the report editor.
 *
 */
class TopicCellEditor extends CellEditor implements DragAndDropPaintable {
    /**
     * Non-null only while a drag is running. The mouseDragged null check stops a new action from
     * being created on each drag event, and cleanup sets it back to null so the next drag can
     * start.
     */
    private DragAndDropAction dragAndDropAction=null;

    private MouseMultiAdapter mouseHandler;

    TopicCellEditor(TopicCell cell, ReportEditor report) {
        super(cell,report);
        // The same adapter instance receives both click events and motion events.
        MouseMultiAdapter mouseMultiAdapter=getMouseHandler();
        addMouseListener(mouseMultiAdapter);
        addMouseMotionListener(mouseMultiAdapter);
    }

    /**
     * Creates the adapter on first call and caches it, so every call returns the same instance.
     */
    protected MouseMultiAdapter getMouseHandler() {
        if( mouseHandler!=null ) {
            return mouseHandler;
        }
        return mouseHandler=new MouseMultiAdapter(){

            @Override
            public void mousePressed(MouseEvent e) {
                getReportEditor().setSelectedEditor(TopicCellEditor.this);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                // Uses an equality test on the modifiers, so only a drag with button 1 and no
                // other modifier bits set starts a drag; Shift or Ctrl drags are ignored.
                if(e.getModifiers()==InputEvent.BUTTON1_MASK && dragAndDropAction==null ) {
                    dragAndDropAction=new DragAndDropAction(TopicCellEditor.this,getReportEditor(),1,e) {

                        @Override
                        protected void componentDropped( JComponent dropTarget, int dragX, int dragY, int dropX, int dropY ) {
                            // Runs checkDrag again at the final point so the report editor's
                            // current target matches where the cell was released. If there is no
                            // target, the editor stays in its old parent. Otherwise it is removed
                            // first, the cell is dropped, and the target is cleared so the next
                            // drag starts without one.
                            TopicCellEditor.this.getReportEditor().checkDrag(TopicCellEditor.this.getCell(),dropX,dropY);
                            if( TopicCellEditor.this.getReportEditor().getCurrentDropTarget()!=null ) {
                                TopicCellEditor.this.getParent().remove(TopicCellEditor.this);
                                TopicCellEditor.this.getReportEditor().getCurrentDropTarget().performDrop(TopicCellEditor.this.getCell());
                                TopicCellEditor.this.getReportEditor().setCurrentDropTarget(null);
                                TopicCellEditor.this.getReportEditor().revalidate();
                                TopicCellEditor.this.getReportEditor().repaint();
                            }
                        }

                        @Override
                        protected void componentDragged(JComponent dropTarget, int dragX, int dragY, int dropX, int dropY) {
                            TopicCellEditor.this.getReportEditor().checkDrag(TopicCellEditor.this.getCell(),dropX,dropY);
                        }

                        @Override
                        protected void componentDraggedOffTarget() {
                            TopicCellEditor.this.getReportEditor().notifyDragOff();
                        }

                        @Override
                        protected void cleanup() {
                            super.cleanup();
                            dragAndDropAction=null;
                            dispose();
                        }
                    };
                    // Makes the action report movement while dragging, which is what drives
                    // componentDragged and componentDraggedOffTarget.
                    dragAndDropAction.setNotifyDropTargetDuringDrag(true);
                }
            }
        };
    }

    /**
     * Adds the menu items of the superclass
     * {@link CellEditor#buildPopup(JPopupMenu) popup builder}, separates them from the
     * topic-related menu items with a separator and adds the topic-related items.
     * @param popup the popup menu to build on.
     */
    @Override
    protected void buildPopup(JPopupMenu popup) {
        super.buildPopup(popup);
        // Adds a separator only when the superclass added items, so the menu never starts with a
        // separator.
        if( popup.getComponentCount()>0 ) popup.addSeparator();
        // The check state is only the initial display; the listener flips the cell's own flag
        // rather than reading the checkbox.
        popup.add(new JCheckBoxMenuItem(PrintStrings.getString("msgIncludeTopicHeader"),null,getCell().isIncludeHeader()))
             .addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getCell().setIncludeHeader(!getCell().isIncludeHeader());
                repaint();
            }
        });
        popup.add(new AbstractAction(PrintStrings.getString("msgEditTopicTitle")) {
            public void actionPerformed(ActionEvent e) {
                String result=JOptionPane.showInputDialog(TopicCellEditor.this,
                    PrintStrings.getString("msgEditTopicTitlePrompt"),getCell().getName());
                // Cancelling gives null and leaves the name unchanged. Blank or whitespace-only
                // input clears the name to null. Other input is stored untrimmed, so " Offense "
                // keeps its spaces.
                if( result==null ) return;
                getCell().setName( result.trim().equals("") ? null : result );
                repaint();
            }
        });
        List<String> namedSections = getCell().getNamedSections( getReportEditor().getReport() );
        // Shows the style submenu only when there is a real choice. For [DEFAULT] there is no
        // submenu; for [DEFAULT, "Compact"] or just ["Compact"] it appears.
        if( namedSections.size()>1 || ( namedSections.size()==1 && !namedSections.get(0).equals(TopicCell.DEFAULT) ) ) {
            JMenu sections = new JMenu(PrintStrings.getString("msgApplyStyleToTopic"));
            for( String id:namedSections ) {
                JMenuItem item = new JMenuItem( new AbstractAction(id) {
                    public void actionPerformed(ActionEvent e) {
                        // DEFAULT is stored as a null id, which is why the check mark below treats
                        // a null id as DEFAULT.
                        getCell().setPrimitiveSetId( TopicCell.DEFAULT.equals(id) ? null : id );
                        repaint();
                    }
                });
                if( id.equals( getCell().getPrimitiveSetId() ) ||
                    TopicCell.DEFAULT.equals(id) && getCell().getPrimitiveSetId()==null )
                    item.setIcon(Resources.createImageIcon("images/checked.png"));
                sections.add(item);
            }
            popup.add(sections);
        }
        List<String> namedFrames = getReportEditor().getReport().getTemplate().getNamedTopicFrames();
        // The template builds a new list on each call, so appending NONE here does not change the
        // template.
        namedFrames.add(TopicCell.NONE);
        JMenu sections = new JMenu(PrintStrings.getString("msgApplyFrameStyleToTopic"));
        for( String id:namedFrames ) {
            String frameId;
            // Maps the menu label to the stored frame id: DEFAULT becomes null, NONE becomes
            // "{none}", and any other label is stored as is. paintCellImage turns "{none}" back
            // into NONE for display.
            if ( TopicCell.DEFAULT.equals(id) ) frameId = null;
            else if ( TopicCell.NONE.equals( id ) ) frameId = "{none}";
            else frameId = id;
            JMenuItem item = new JMenuItem( new AbstractAction(id) {
                public void actionPerformed(ActionEvent e) {
                    getCell().setTopicFrameId(frameId);
                    repaint();
                   }
            });
            // Marks the entry whose mapped id equals the cell's stored frame id, with null
            // matching only the DEFAULT entry.
            if( ( frameId==null && getCell().getTopicFrameId()==null ) || 
                    ( frameId!=null && frameId.equals(getCell().getTopicFrameId() ) ) )
                item.setIcon(Resources.createImageIcon("images/checked.png"));
            sections.add(item);
        }
        popup.add(sections);
        popup.addSeparator();
        popup.add(new AbstractAction(PrintStrings.getString("msgDeleteTopic")) {
            public void actionPerformed(ActionEvent e) {
                // Deletes whichever cell the report editor has selected; mousePressed makes this
                // editor the selected one.
                getReportEditor().deleteSelectedCell();
            }
        });
    }

    /**
     * Gets the topic cell being edited.
     * @return the topic cell being edited.
     */
    @Override
    public TopicCell getCell() {
        return (TopicCell)super.getCell();
    }


    /**
     * Paints the topic bar
     * @param g The graphics to paint to
     */
    @Override
    protected void paintComponent(Graphics g) {
        paintCellImage(g,false);
    }

    protected void paintCellImage(Graphics g,boolean isDrag) {
        // While dragging, the width comes from the drop target and the bar height is fixed at 24,
        // the same as the preferred height.
        Dimension size=isDrag ? getDragImageSize() : getSize();
        g.setColor(Colors.medium);
        g.fillRoundRect(0,0,size.width-1,isDrag?24:getHeight(),14,14);
        g.setColor(Colors.text);
        TopicCell cell=getCell();
        String cellName=cell.getName();
        // Adds the style and frame to the label. For example, name "Offense", style "Compact" and
        // frame "{none}" give "Offense (Compact) [" + TopicCell.NONE + "]".
        if( cell.getPrimitiveSetId()!=null ) {
            cellName+=" ("+cell.getPrimitiveSetId()+")";
        }
        if( cell.getTopicFrameId()!=null ) {
            String id=cell.getTopicFrameId();
            if( id.equals("{none}") ) id=TopicCell.NONE;
            cellName+=" ["+id+"]";
        }
        g.drawString(cellName,6,17);
        if( isSelected() ) {
            // Subtracts one from the height so the bottom edge of the outline falls inside the
            // component.
            g.drawRoundRect(0,0,size.width-1,(isDrag?24:getHeight())-1,14,14);
        }
        // While sizing, the outline uses the full size in the activated colour, and paintCellWidth
        // adds the width indicator on top.
        if( isSizing() ) {
            g.setColor(Colors.activated);
            g.drawRoundRect(0,0,size.width-1,size.height-1,14,14);
            paintCellWidth(g);
        }
    }

    /**
     * <p>Gets a drag image size based on the drop width and the component height,
     * or the component size if there is no drop target.</p>
     * @return  the drag image height and width.
     */
    public Dimension getDragImageSize() {
        CellDropTarget target=getReportEditor().getCurrentDropTarget();
        // Without a drop target, the drag image uses the component's own size.
        return target!=null ? new Dimension(target.getDropWidth(),getHeight()) : getSize();
    }

    public void paintDragImage(Graphics2D g) {
        paintCellImage(g,true);
    }

    @Override
    public Dimension getPreferredSize() {
        // Width comes from the cell; height is always 24 pixels.
        return new Dimension(getCell().getWidth(),24);
    }

    /**
     * Gives one third of the component's width as the handle size.
     * @return one third the width of the component.
     */
    @Override
    public int getSideHandleSize() {
        // Uses integer division, so a width of 150 gives 50 and a width of 100 gives 33.
        return getWidth()/3;
    }
}
