package com.wellarel.fastdraw.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * Stacks visible components top to bottom and right-aligns each against the container's right
 * inset, spaced by a fixed vertical gap.
 */
public class RightSideLayout implements LayoutManager, Serializable  {

	public static final int TOP = 0;
	public static final int CENTER = 1;
	public static final int BOTTOM = 2;
	

	int gap = 0;
	int alignment = TOP;
	boolean fill = false;
	
    /**
     * Creates an instance of RightSideLayout with the alignment set to TOP,
     * and the space to be put between components as 0.  
     */
	public RightSideLayout()
	{
        super();
	}

    /**
     * Creates an instance of RightSideLayout with the desired alignment, and
     * space to be put between components set to 0.  Acceptable values are TOP,
     * CENTER, or BOTTOM
     * 
     * @param alignment int
     */
	public RightSideLayout(int alignment)
	{
		this.alignment = alignment;
	}

    /**
     * Creates an instance of RightSideLayout with the desired alignment, and 
     * space to be put between components set to the desired number of pixels.
     * Acceptable values for alignment are TOP,
     * CENTER, or BOTTOM.
     * 
     * @param gap int
     * @param alignment int
     */
	public RightSideLayout(int alignment, int gap)
	{
		this.alignment = alignment;
		this.gap = gap;	
	}

    /**
     * Creates an instance of RightSideLayout with the alignment set to TOP, the gap
     * to be zero and the fill flag as supplied.  A "true" fill value means to stretch
     * all components to the inner width of the container.
     * 
     * @param fill boolean
     */
    public RightSideLayout(boolean fill)
    {
        this.fill = fill;   
    }

    /**
     * Creates an instance with the alignment supplied, the gap as supplied and the 
     * fill flag as supplied.  A "true" fill value means to stretch
     * all components to the inner width of the container.
     * 
     * @param fill boolean
     */
    public RightSideLayout(int alignment, int gap, boolean fill)
    {
        this.alignment = alignment;
        this.gap = gap;
        this.fill = fill;   
    }
    
	public void setAlignment(int alignment)
	{
		this.alignment = alignment;
	}
	
	public int getAlignment()
	{
		return alignment;
	}
	
	public void setVgap(int gap)
	{
		this.gap = gap;
	}
	
	public int getVgap()
	{
		return gap;
	}
    
    public void setFill(boolean f)
    {
        fill = f;
    }
    
    public boolean getFill()
    {
        return fill;
    }
	
	/* Required by LayoutManager. */
	public void addLayoutComponent(String name, Component comp) {
	}

	/* Required by LayoutManager. */
	public void removeLayoutComponent(Component comp) {
	}

	/* Required by LayoutManager. */
	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	/* Required by LayoutManager. */
	/**
	 * Returns the preferred dimensions for this layout given the components
	 * in the specified target container.
	 * @param parent the container that needs to be laid out
	 * @return the preferred dimensions to lay out the subcomponents of the
	 * 			specified container.
	 * @see java.awt.Container
	 * @see #minimumLayoutSize(Container)
	 */
	public Dimension preferredLayoutSize(Container parent) {
		int width = 0;
		int height = 0;
		
		int n = parent.getComponentCount();

		for(int i=0; i<n; i++)
		{
			Component component = parent.getComponent(i);
			if(component.isVisible())
			{
				Dimension d = component.getPreferredSize();
				// Each visible component adds its height plus one gap; the trailing gap is removed
				// in the result.
				height += d.height + gap;
				if(d.width > width)
					width = d.width;
			}
		}

		Insets insets = parent.getInsets();
		int inx = insets.left + insets.right;
		int iny = insets.top + insets.bottom;
		
		// With no visible components the height comes out as the insets minus one gap, so a
		// positive gap gives a value below the insets.
		return new Dimension(width+inx, height+iny-gap);
	}

	/* Required by LayoutManager. */
	/**
	 * Lays out the visible components of the container along its right side.
	 * 
	 * @param parent the container that needs to be laid out
	 * @see java.awt.Container#doLayout()
	 */
	public void layoutContainer(Container parent) {
        
		Insets insets = parent.getInsets();
		Dimension size = parent.getSize();
		// The preferred height is the full stacked height, used below to offset the stack for
		// CENTER and BOTTOM.
		Dimension psize = preferredLayoutSize(parent);

		int n = parent.getComponentCount();
        
		int currentY = 0;

        // depending on what the alignment is, we have to adjust our Y
        // position relative to the top and bottom insets
		switch(alignment){
			case TOP:  
				currentY = insets.top;        // align to the top
				break;
			case CENTER:         // align to the center
				// Centers the stack inside the insets; for a 100 pixel tall container with no
				// insets and a 60 pixel stack this starts at y=20.
				currentY = (size.height - psize.height) / 2 + insets.top;
				break;
			case BOTTOM:       // align to the bottom
				// Positions from the bottom using the preferred height, which already includes
				// both insets.
				currentY = size.height - psize.height + insets.top;
				break;			
		}
        
        // go through each component in the container and 
        // place them along the right side
		for(int i=0; i<n; i++)
		{
			Component c = parent.getComponent(i);
			if(c.isVisible())
			{
				Dimension p = c.getPreferredSize();
                
				int width = p.width;
                
                // Stretch to the inner width when filling, and never exceed it.
                if(fill || width > size.width - insets.left - insets.right)
                    width = size.width - insets.left - insets.right;
                
				// The x position right-aligns the component against the right inset, whatever its
				// width.
				c.setBounds(size.width - insets.right - width, currentY, width, p.height);
				currentY += p.height + gap;
			}
		}
	}

}
