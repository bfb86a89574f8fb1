/*
 * A Swing component that edits a report's rows, keeping the report's list of CellRow objects and
 * its child RowEditor components in step: add, performDrop and remove change both at the same
 * index, and setReport rebuilds the children from the report. Selection is held as one CellEditor
 * plus its cell, and the insert actions work relative to the selected editor, then reselect the
 * new cell once the layout updates. During a drag, checkDrag computes insertionRow, which
 * paintComponent draws as a red caret and performDrop uses up. Rows stack down from y 36 with
 * 8-pixel gaps, below a header with a book icon and the report name.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.ui.Colors;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.fastscout.images.Images;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class ReportEditor extends JComponent implements RowEditorContainer, CellDropTarget
{

    Report report;
    /**
     * selectedCell mirrors the cell of selectedEditor and is null when no editor is selected.
     */
    Cell selectedCell;
    private CellEditor selectedEditor;
    /**
     * insertionRow is the child index a dropped row would go before: getComponentCount means after
     * the last row, and -1 means no pending drop.
     */
    private int insertionRow = -1;
    private CellDropTarget currentDropTarget = null;
    private Rectangle scrollTarget = new Rectangle();
    /**
     * Limits drag autoscroll to at most once every 50 ms.
     */
    private long lastScrollTime;
    
    ReportEditor()
    {
        addKeyListener( new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                // Backspace and Delete both remove the selected cell editor; this listener fires
                // only while the component has focus, which setSelectedEditor requests.
                switch( e.getKeyCode() )
                {
                    case KeyEvent.VK_BACK_SPACE:
                    case KeyEvent.VK_DELETE:
                        deleteSelectedCell();
                        break;
                }
            }
        } );


        addComponentListener( new ComponentAdapter()
        {
            public void componentResized( ComponentEvent e )
            {
                if( selectedEditor != null )
                {
                    // After a resize, the selected editor's bounds are mapped into this component
                    // and padded by 24 pixels above and below, so it stays visible with some
                    // margin.
                    scrollTarget.setRect( SwingUtilities.convertRectangle( selectedEditor.getParent(), selectedEditor.getBounds(), ReportEditor.this ));
                    scrollTarget.y -= 24;
                    scrollTarget.height += 48;
                    scrollRectToVisible( scrollTarget );
                }
            }
        } );
    }
    
    void deleteSelectedCell()
    {
        if( selectedEditor != null )
        {
            // Removal goes through the parent's remove; when the parent is this editor, the remove
            // override also drops the row from the report.
            selectedEditor.getParent().remove( selectedEditor );
            selectedEditor = null;
        }
        revalidate();
        repaint();
    }
    
    void insertPageBreak()
    {
        if( selectedEditor != null )
        {
            CellEditor row = selectedEditor;
            // Climbs from the selected cell editor to the child directly inside this component,
            // which must be a row editor.
            while( row.getParent() != this )
            {
                row = (CellEditor) row.getParent();
            }
            assert row instanceof RowEditor;
            
            int i = report.indexOf( ((RowEditor) row).getRow() );

            CellRow nrow = new CellRow();
            PageBreakCell added = new PageBreakCell(); 
            nrow.add( added );
            // Goes through add so the page-break row lands just after the selected row in both the
            // report and the components.
            add( i + 1 , nrow );
            revalidate();
            repaint();
            // Selection is deferred through setSelectedCell so the new editor exists before it is
            // looked up.
            setSelectedCell( added );
        }
    }

    /**
     * Insert a title row above the currently selected row
     */
    void insertTitle()
    {
        String title;

        if( selectedEditor != null )
        {
            // show a dialog to get the title
            title = JOptionPane.showInputDialog( selectedEditor , PrintStrings.getString( "msgEditTitlePrompt" ) );
            if( title == null || title.trim().equals( "" ) )
            {
                return;
            }

            CellEditor row = selectedEditor;
            // Unlike insertPageBreak, this stops at the nearest enclosing RowEditorContainer,
            // which may be this editor or another container.
            while( !( row.getParent() instanceof RowEditorContainer ))
            {
                row = (CellEditor) row.getParent();
            }
            assert row instanceof RowEditor;
            
            int i = ((RowEditorContainer) row.getParent() ).indexOf( ((RowEditor) row).getRow() );

            CellRow nrow = new CellRow();
            TitleCell added = new TitleCell( title ); 
            nrow.add( added );
            (( RowEditorContainer ) row.getParent() ).add( i , nrow  );
            revalidate();
            repaint();
            setSelectedCell( added );
        }
    }

    void insertBlank()
    {
        if( selectedEditor != null )
        {
            CellEditor row = selectedEditor;
            while( !( row.getParent() instanceof RowEditorContainer ))
            {
                row = (CellEditor) row.getParent();
            }
            assert row instanceof RowEditor;
            
            RowEditor re = (RowEditor) row;
            
            // The blank cell goes just after the selected cell within the same row.
            int i = re.getRow().indexOf( selectedEditor.getCell() );
            
            BlankCell added = new BlankCell(); 
            re.add( i + 1 , added );
            revalidate();
            repaint();
            setSelectedCell( added );
        }
    }
    
    public void add( int i , CellRow nrow )
    {
        // The report list and the child components are changed at the same index to keep them
        // aligned.
        report.add( i , nrow  );
        add( new RowEditor( nrow , this ) , i );
    }

    public int indexOf( CellRow row )
    {
        return report.indexOf( row );
    }

    public Report getReport()
    {
        return report;
    }

    public void setReport( Report report )
    {
        this.report = report;
        // Every child is replaced by one row editor per report row, in report order; a null report
        // leaves the editor empty.
        removeAll();
        if( report != null )
        {
            for( CellRow row : report )
            {
                add( new RowEditor( row, this ));
            }
        }
        setSize( getPreferredSize() );
        revalidate();
        repaint();
    }

    private Image bookImage = Images.getImage("book_24.png");

    public void paint( Graphics g )
    {
        Rendering.push( g , Rendering.normalRenderingHints );
        super.paint( g );
        Rendering.pop( g );
    }

    protected void paintComponent(Graphics g)
    {
        g.setColor( Color.white );
        g.fillRect( 0,0, getWidth(), getHeight() );

        int width = getParent().getWidth() - 36;
        // Drawing is skipped unless the parent is more than 36 pixels wide and at least one row
        // exists.
        if( width > 0 && report != null && getComponentCount() != 0 )
        {
            g.setColor( Colors.text );
            Component last = getComponent(getComponentCount() - 1);

            // A vertical guide at x 18 runs from below the header to 12 pixels below the top of
            // the last row.
            g.drawLine( 18, 32, 18, last.getY() + 12 );
            g.drawImage( bookImage , 5 , 5 , null );
            g.drawString( report.getName() , 42 , 21 );

            if(insertionRow != -1)
            {
                int caratY;
                // The caret sits in the middle of the 8-pixel gap: 4 pixels above the target row,
                // or 4 below the last row when inserting at the end, and the extra -1 centres its
                // 2-pixel height.
                if( insertionRow == getComponentCount() )
                {
                    caratY = last.getY() + last.getHeight() + 4 - 1;
                }
                else
                {
                    caratY = getComponent( insertionRow ).getY() - 4 - 1;
                }
                g.setColor( Color.red );
                g.fillRect( 36, caratY, width - 8, 2);
            }
        }

        g.setColor( Color.gray );
        g.drawRect(0,0,getWidth() - 1, getHeight() - 1);
    }

    public Dimension getPreferredSize()
    {
        // The width is fixed at 400, and the height comes from the current position of the last
        // row.
        return new Dimension( 400 , getReportHeight() );
    }

    public void doLayout()
    {
        // Each row spans the parent's width minus 18 and starts at x 18; for example, rows 40 and
        // 60 pixels high sit at y 36 and y 84.
        int width = getParent().getWidth() - 18;
        int y = 36;
        for( Component c : getComponents() )
        {
            Dimension size = c.getPreferredSize();
            c.setBounds( 18, y, width, size.height );
            y += c.getHeight() + 8;
        }
    }

    public void remove(Component comp)
    {
        if( comp instanceof RowEditor)
        {
            RowEditor rowEditor = (RowEditor) comp;
            assert( rowEditor.getRow() != null );
            // Removing a row editor also removes its row from the report. insertionRow shifts down
            // when the removed row was above it, so the caret keeps the same neighbour.
            int i = report.indexOf( rowEditor.getRow() );
            assert getComponent(i) == comp;
            report.remove( rowEditor.getRow() );
            if( insertionRow > i )
            {
                insertionRow--;
            }
        }
        super.remove(comp);
    }

    private int getReportHeight()
    {
        if( report == null || getComponentCount() == 0 )
        {
            return 0;
        }
        Component lastRow = getComponent(getComponentCount() - 1);
        // Adds 36 pixels below the last row; a last row at y 36 that is 40 pixels high gives a
        // height of 112.
        return lastRow.getY() + lastRow.getHeight() + 32 + 4;
    }

    CellEditor getSelectedEditor()
    {
        return selectedEditor;
    }

    void setSelectedEditor( CellEditor selectedEditor )
    {
        // The previous editor is unselected before the new one is marked, and focus is requested
        // so the delete keys reach this component.
        if( this.selectedEditor != null )
        {
            this.selectedEditor.setSelected( false );
        }
        this.selectedEditor = selectedEditor;
        if( selectedEditor != null)
        {
            selectedEditor.setSelected( true );
            selectedCell = selectedEditor.getCell();
            requestFocusInWindow();
        }
        else
        {
            selectedCell = null;
        }
    }

    CellEditor getCellEditor( Cell cell )
    {
        CellEditor found;
        for( Component c : getComponents() )
        {
            if( c instanceof CellEditor )
            {
                // Each child row editor is asked for a nested match for the cell, and the first
                // match found is returned.
                found = (( CellEditor ) c).getCellEditor( cell );
                if( found != null )
                {
                    assert found.getCell() == cell;
                    return found;
                }
            }
        }

        return null;
    }

    public void checkDrag( Cell cell, int dropX, int dropY )
    {
        int r = 0;
        RowEditor rowComp = null;
        insertionRow = -1;

        // Scans rows from top to bottom. A point above a row's top targets that row's index, and a
        // point inside a row is passed to the row editor, whose returned index, possibly -1, is
        // used.
        for( ; r < getComponentCount() ; r++ )
        {
            rowComp = ( RowEditor) getComponent(r);
            if( dropY < rowComp.getY() )
            {
                insertionRow = r;
                break;
            }
            else if( dropY < rowComp.getY() + rowComp.getHeight() )
            {
                Point cp = SwingUtilities.convertPoint( this, dropX, dropY, rowComp );
                insertionRow = rowComp.checkDrag( r, cell, cp.x, cp.y );
                break;
            }
        }
        // If the loop passed every row without breaking, the drop goes after the last row; with no
        // rows this gives 0.
        if( r == getComponentCount() ) // dropping below rows
        {
            insertionRow = r;
        }

        // This editor becomes the drop target only when it has an insertion index, and switching
        // to it tells the previous target that the drag has left it.
        if( insertionRow != -1 )
        {
            setCurrentDropTarget( this );
        }

        final long time = System.currentTimeMillis();
        // Scrolls at most every 50 ms to show 32 pixels either side of the pointer.
        if( time - lastScrollTime > 50 )
        {
            scrollTarget.setRect(0, dropY - 32, getWidth() , 64);
            scrollRectToVisible( scrollTarget );
            lastScrollTime = time;
        }
        repaint();
    }

    public void handleDrop( final Cell cell )
    {
        // With no current target, the drop is ignored apart from a repaint.
        if( currentDropTarget != null )
        {
            currentDropTarget.performDrop( cell );
            currentDropTarget = null;
            revalidate();
            setSelectedCell( cell );
        }
        repaint();
    }

    private void setSelectedCell( final Cell cell )
    {
        SwingUtilities.invokeLater( new Runnable()
        {
            public void run()
            {
                CellEditor created = getCellEditor( cell );
                setSelectedEditor( created );
            }
        } );
    }

    public void performDrop( Cell cell )
    {
        // With no insertion index, the row is appended at the end of the report.
        if( insertionRow == -1 )
        {
            insertionRow = report.size();
        }
        CellRow newRow = createCellRow( cell );
        // The report and the components are updated at the same index, and then the pending index
        // is cleared.
        report.add( insertionRow, newRow );
        add( new RowEditor( newRow, this ), insertionRow );
        insertionRow = -1;
    }

    CellDropTarget getCurrentDropTarget()
    {
        return currentDropTarget;
    }

    void setCurrentDropTarget( CellDropTarget currentDropTarget )
    {
        // Switching to a different target, or to null, tells the old target to clear its drag
        // state; setting the same target again does nothing more.
        if( this.currentDropTarget != null && this.currentDropTarget != currentDropTarget )
        {
            this.currentDropTarget.handleDragOff();
        }
        this.currentDropTarget = currentDropTarget;
    }

    private CellRow createCellRow( Cell cell )
    {
        CellRow row = new CellRow();
        // A dropped cell starts a new row on its own, with width 100, the value getRowWidth
        // reports for a row.
        cell.setWidth( 100 );
        row.add( cell );
        return row;
    }

    public int getRowWidth()
    {
        return 100;
    }

    public void notifyDragOff()
    {
        setCurrentDropTarget( null );
        repaint();
    }

    public void handleDragOff()
    {
        insertionRow = -1;
    }

    public int getDropWidth()
    {
        return getWidth() - 36 - 8;
    }
}
