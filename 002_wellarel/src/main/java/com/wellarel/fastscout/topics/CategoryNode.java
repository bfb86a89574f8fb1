/*
 * A tree node for a topic category whose children include topic nodes, with a one-field editor
 * panel for renaming it. Each edit to the name is pushed into every child topic and saves the
 * tree, and the tree is rebuilt once the field permanently loses focus. Drag and drop reorders
 * categories within the document node, and static helpers add or delete categories in the
 * application's topic tree. A fake category cannot be dragged or dropped, and has no editor.
 */
package com.wellarel.fastscout.topics;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.tree.ArrayNode;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.commons.ui.tree.Tree;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.EditorPanel;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.images.Images;
import com.wellarel.fastscout.ui.FSTextField;
import com.wellarel.fastscout.ui.editor.RestoreDefaultsAction;
import com.wellarel.fastscout.ui.editor.UpdateStatsAction;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class CategoryNode extends ArrayNode
  {
    /**
     * getLabel reads this field, so the category name is held only here.
     */
    private FSTextField categoryNameField = new FSTextField( 30 );
    private String editorPanelName;
    /**
     * Registered with the shared editor panel in the constructor; the name returned by that call
     * is used to show the panel when the node is selected.
     */
    private JInsetPanel editorPanel = new LeftSidePanel( new Object[] {0, 10, false,
                                                                    "Category Name", categoryNameField } );
    /**
     * Set only by the three-argument constructor, after the panel has already been registered.
     */
    private boolean fakeCategory;
    /**
     * Non-null while a rename is pending, so only one focus listener is attached however many
     * edits occur.
     */
    private FocusListener finalizeRename;

    public CategoryNode(final String categoryName)
      {
        this(categoryName, true);
      }

    public CategoryNode(final String categoryName, final boolean open)
      {
        super( null, null );

        // The initial name is set without firing an event, so construction does not trigger the
        // rename listener below.
        categoryNameField.setTextWithoutFiringEvent( categoryName );
        categoryNameField.addTextChangedByUserListener( new TextListener()
          {
            @Override
            public void textValueChanged(final TextEvent e)
              {
                // Every user edit sets each child topic's category to the current text and saves
                // the tree.
                for (final Node node : CategoryNode.this)
                  if (node instanceof TopicNode) ((TopicNode)node).getTopic().setCategory( categoryNameField.getText() );
                ApplicationFrame.getTopicTree().storeTree();
                ApplicationFrame.getTopicTree().repaint();
                
                if ( finalizeRename == null )
                {
	                // Added on the first edit. It rebuilds the tree only on a permanent focus
	                // loss, but it removes itself on any focus loss, so an edit after a temporary
	                // loss attaches a new one.
	                finalizeRename = new FocusAdapter()
	                  {
		                  @Override
		                  public void focusLost(FocusEvent e)
			                  {
		                		if ( e.isTemporary() == false )
				                	ApplicationFrame.getTopicTree().rebuild();
		                		categoryNameField.removeFocusListener( this );
		                		finalizeRename = null;
			                  }
	                  };
	                categoryNameField.addFocusListener( finalizeRename );
                }
              }
          } );
        editorPanelName = ApplicationFrame.getEditorPanel().register( editorPanel );
        setOpen( open );
      }
    
    public CategoryNode(final String categoryName, final boolean open, final boolean fake)
      {
    	this( categoryName, open );
        fakeCategory = fake;
      }

    /**
     * Linear scan of the direct children that skips non-topic nodes. uuid must not be null,
     * because equals is called on it.
     */
    public boolean containsTopic( final String uuid )
    {
    	for ( Object o : this )
    	{
    		if ( o instanceof TopicNode )
    		{
    			if ( uuid.equals( ((TopicNode)o).getUuid() ) )
    				return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Same scan as containsTopic, but it returns the first matching node, or null if there is
     * none.
     */
    public TopicNode getTopicNode( final String uuid )
    {
    	for ( Object o : this )
    	{
    		if ( o instanceof TopicNode )
    		{
    			if ( uuid.equals( ((TopicNode)o).getUuid() ) )
    				return (TopicNode)o;
    		}
    	}
    	
    	return null;
    }
    
    @Override
    public String getLabel()
      {
        return categoryNameField.getText();
      }

    public Image getIcon()
      {
        return isOpen() ? Images.getImage( "folder_24.png" ) : Images.getImage( "folder_closed_24.png" );
      }

    @Override
    public void notifySelected()
      {
        // A fake category has no editor, so the panel is cleared. In both cases the rich-text
        // toolbar is disabled.
        if ( fakeCategory )
        	ApplicationFrame.getEditorPanel().clear();
        else
        	ApplicationFrame.getEditorPanel().show( editorPanelName, getLabel() );
        EditorPanel.richTextToolbar.setEnabled( false );
      }

    public boolean isDraggable()
      {
        return !fakeCategory;
      }

    public boolean isDropable(final Tree tree, final Node oldParent, final Node targetParent, final Node target)
      {
        return !fakeCategory;
      }

    public void drop(final Tree tree, final Node oldParent, final Node targetParent, final Node target)
      {
        // Dropping onto itself does nothing. The branches below cast oldParent to DocumentNode.
        if (target == this || fakeCategory)
          return;

        // The category is removed before the target index is computed. With [A,B,C], dropping A on
        // C leaves [B,C], and A is inserted at 1+1=2, giving [B,C,A]. A document target moves it
        // to the front; a topic target places it after that topic's parent; a topic child leaf
        // places it after the parent of the leaf's parent.
        if (target instanceof DocumentNode)
          {
            ((DocumentNode)oldParent).remove( this );
            ((DocumentNode)oldParent).add( 0, this );
          }
        else if (target instanceof CategoryNode)
          {
            ((DocumentNode)oldParent).remove( this );
            ((DocumentNode)oldParent).add( ((DocumentNode)oldParent).indexOf( target ) + 1, this );
          }
        else if (target instanceof TopicNode)
          {
            ((DocumentNode)oldParent).remove( this );
            ((DocumentNode)oldParent).add( ((DocumentNode)oldParent).indexOf( targetParent ) + 1, this );
          }
        else if (target instanceof TopicChildLeaf)
          {
            ((DocumentNode)oldParent).remove( this );
            ((DocumentNode)oldParent).add( ((DocumentNode)oldParent).indexOf( tree.getParent( targetParent ) ) + 1, this );
          }
        // Runs after every drop that gets past the first check, including one whose target matched
        // no branch.
        ApplicationFrame.getTopicTree().storeTree();
      }

	/**
	 * The menu is built each time it opens; both entries pass the same event to a new action
	 * instance.
	 */
	public void notifyPopupTrigger( Component origin, int x, int y )
	  {
	    JPopupMenu menu = new JPopupMenu();
	    
	    menu.add( new JMenuItem( new AbstractAction( "Update Child Topic Stats" )
	      {
	        @Override
			public void actionPerformed( ActionEvent e )
	          {
	            new UpdateStatsAction().actionPerformed(e);
	          }
	      } ) );
	    menu.add( new JMenuItem( new AbstractAction( "Restore Child Topic Defaults" )
	      {
	        @Override
			public void actionPerformed( ActionEvent e )
	          {
	            new RestoreDefaultsAction().actionPerformed(e);
	          }
	      } ) );
	    
	    menu.show( origin, x, y );
	  }

    public static void createNewCategory()
      {
        if (ApplicationFrame.getTopicTree().isFiltered())
          ApplicationFrame.getTopicTree().clearFilter();
        String name = JOptionPane.showInputDialog( ApplicationFrame.getInstance(), "Enter a name for the new category", "" );
        // A cancelled dialog returns null and a blank name is ignored. The name is trimmed, so "
        // Defense " becomes "Defense".
        if ((name != null) && (name.trim().length() > 0))
          ApplicationFrame.getTopicTree().addCategory( name.trim() );
      }

    public static void deleteCategory()
      {
        Node node = ApplicationFrame.getTopicTree().getSelectedNode();
        // Deletion needs a selected category, and that category must have no children.
        if (!(node instanceof CategoryNode))
          {
            JOptionPane.showMessageDialog( ApplicationFrame.getInstance(), "Please select the category node to delete.", Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE );
            return;
          }
        CategoryNode catnode = (CategoryNode)node;
        if (!catnode.isEmpty())
          {
            JOptionPane.showMessageDialog( ApplicationFrame.getInstance(),
                                        "You may only delete a Category that does not contain Topics.", Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE );
            return;
          }

        // The tree's document is set again from the current document before the document node is
        // fetched and the category removed; the document node is then selected.
        ApplicationFrame.getTopicTree().setDocument( MainApp.getCurrentDocument() );
        DocumentNode docnode = ApplicationFrame.getTopicTree().getDocumentNode();
        docnode.remove( catnode );
        ApplicationFrame.getTopicTree().storeTree();
        ApplicationFrame.getTopicTree().setSelectedNode( ApplicationFrame.getTopicTree().getDocumentNode() );
      }

    /**
     * Bold means no child topic is empty. The font is plain when there is no document, or when any
     * topic's element reports it empty against its defaults. A category with no topics stays bold,
     * because the loop never sets hasEmpty.
     */
    public Font getFont( Tree forTree )
      {
        boolean hasEmpty = false;
        for ( Node n : this )
        {
        	if ( !(n instanceof TopicNode) )
        		continue;
        	
        	TopicNode node = (TopicNode)n;
        	
        	DocumentNode docnode = ApplicationFrame.getTopicTree().getDocumentNode();
        	if ( docnode.getDocument() == null )
        	{
        		hasEmpty = true;
        		break;
        	}
        	if ( node.getElement().isEmpty( docnode.getDocument().getFullDocument().checkTopic( node.getUuid() ), node.getElement().getDefaults() ) )
        	{
        		hasEmpty = true;
        		break;
        	}
        }
        
        return forTree.getFont().deriveFont( hasEmpty ? Font.PLAIN : Font.BOLD );
      }

  }
