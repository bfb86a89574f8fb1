/*
 * Floating palette that drives FastAdd, the placement of stencil groups by clicking on a frame.
 * beginFastAddForFrame gets a FastAddSource from Commons, resets it for the frame, and creates a
 * FastAddStampAction. That RubberStampAction paints the source's current stencils as the drag
 * image through paintDragImage and copies them into the frame on each drop, with an undo record.
 * After each stamp, source.advance decides whether stamping continues or the play component
 * switches to FastMotion or general mode. The withBall toggle chooses which stencil variant both
 * the drag image and the drop use.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.DragAndDropPaintable;
import com.wellarel.commons.ui.RubberStampAction;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.Constants;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.undo.UndoAddStencils;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * The floating palette for an FastAddSource to affect player placement.
 */

public class FastAddComponent
	extends JInsetPanel
	implements DragAndDropPaintable
{
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.drawing.Drawing");
	
	
	/**
	 * Chooses the variant getCurrent returns. A middle or right click, or holding shift while
	 * stamping, selects it.
	 */
	private JToggleButton withBall = new JToggleButton(resourceBundle.getString("with.ball"));	
	private JCheckBox enableFastAdd = new JCheckBox(resourceBundle.getString("auto.switch.br.to.fastadd"));
	private JButton customizeFastAdd = new JButton(resourceBundle.getString("customize"));
	private JLabel tip = new JLabel();

	private PlayComponent playComponent;	
	/**
	 * Stays null outside an active FastAdd session; the listeners and paintDragImage check it
	 * before use.
	 */
	private FastAddSource source;	// the current FastAddSource
	private RubberStampAction fastAddAction;	// which drives the FastAdd
	/**
	 * Reused on every paint, so a failed lookup in paintDragImage leaves the previous frame or
	 * court in place.
	 */
	private RenderProperties renderProps = new RenderProperties();

	/**
	 * Construct the floating palette for stamping etc.
	 */
	public FastAddComponent(PlayComponent playComponent)
	{
		super(new BorderLayout(10, 1));
		this.playComponent = playComponent;
		withBall.setMargin(new Insets(2, 4, 2, 4));
		withBall.setPreferredSize(new Dimension(80, 18));
		enableFastAdd.setFont(new Font("Sans Serif", Font.PLAIN, 10));
		enableFastAdd.setOpaque(false);
		// The change is forwarded only while a session is active. The initial setSelected below
		// therefore reaches no source, because the field is still null then.
		enableFastAdd.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (source != null) {
					source.setFastAddEnabled(enableFastAdd.isSelected());
				}				
			}
		});
		// Without an active session, a source is fetched from Commons so the dialog can still be
		// opened.
		customizeFastAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (source != null) {
					source.showCustomizeDialog();
				}
				else {
					// no active FastAdd - get any source
					FastAddSource source = Commons.getInstance(FastAddSource.class);
					source.showCustomizeDialog();
				}
			}
		});
		tip.setFont(new Font("Sans Serif", Font.PLAIN, 10));
		tip.setText(resourceBundle.getString("fastadd.b.each.click.will.place.a.player"));

        JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);	// to show the background
	    buttonPanel.add(enableFastAdd);
	    buttonPanel.add(customizeFastAdd);
	    
		// This local shadows the field, which stays null. It is used only to set the initial
		// checkbox state and whether the customize button is shown.
		FastAddSource source = Commons.getInstance(FastAddSource.class);
		enableFastAdd.setSelected(source.isFastAddEnabled());
		customizeFastAdd.setVisible(source.isCustomizable());
		
		setInsets(2, 2, 0, 0);
		setBackground(Constants.tooltipbackground);
	}
	
	public boolean beginFastAddForFrame(Frame frame)
	{
		source =Commons.getInstance(FastAddSource.class);
		
		// On false no stamp action is created, but the field keeps the fetched source.
		if (!source.reset(frame)) return false;
		
		// Each session starts with the variant without the ball.
		withBall.setSelected(false);
		
		// start drag & drop action for placing stencils
		fastAddAction = new FastAddStampAction(frame);
		return true;
	}

	public void cancel()
	{
		// When no session is active this only clears fields, so repeated calls are harmless.
		if (fastAddAction != null)
			fastAddAction.cancel();
		fastAddAction = null;
		source = null;
	}
	
	
	@Override
	public Dimension getDragImageSize() {
		
		double scale = FastDrawController.currentPlayEditor().getScale();
		// The image is 100 units scaled to the editor, so a scale of 1.5 gives 150 by 150 pixels.
		return new Dimension((int)(scale*100), (int)(scale*100));
	}

	@Override
	public void paintDragImage(Graphics2D g) {
    	if ( source == null) 
    		return;

    	double scale = FastDrawController.currentPlayEditor().getScale();
    	AffineTransform tr = g.getTransform();
    	g.scale(scale, scale); // scale increase the cursor image size.
    	// Each lookup has its own empty catch, so a missing play, frame or court keeps the earlier
    	// renderProps values and at most skips the rotation.
    	try {
    		renderProps.frame = FastDrawController.currentPlayEditor().getCurrentPlay().get(0);
    	} catch (Exception e) { }
    	try {
    		renderProps.court = renderProps.frame.getCourt();
    	} catch (Exception e) { }
    	
    	try {
    		if ( renderProps.court.getOrientation() == Court.Orientation.Horizontal) {
    			// Horizontal courts are drawn turned a quarter turn counter-clockwise, so the
    			// stencils match their on-court orientation.
    			g.rotate(- Math.PI/2);
    		}
    	} catch (Exception e) { }
    	
		for (Stencil s : source.getCurrent(withBall.isSelected()))
			s.render(g, renderProps); 
		// Restores the transform saved before scaling and rotating, so the Graphics2D goes back to
		// its caller unchanged.
		g.setTransform(tr);
	}
	
	public void showCustomizeFastAddDialog() {
		// Clicking the button programmatically reuses its listener, including the fallback to a
		// Commons source.
		customizeFastAdd.doClick();
	}
	
	/**
	 * Handle placement of fast add stencils
	 */
	private class FastAddStampAction
		extends RubberStampAction 
	{
		/**
		 * Remembers the shift state so withBall changes only on a real transition and can be
		 * restored after each advance.
		 */
		private boolean lastShift = false;
		
		public FastAddStampAction(Frame frame)
		{
			super(FastAddComponent.this, 
					playComponent.getRendererFor(frame), 
					true);
		
		}
		
		@Override
		protected void componentDropped(JComponent dropTarget, int dragX, int dragY, int dropX, int dropY)
		{
			try
			{
				Point2D.Double dropPt = new Point2D.Double(dropX, dropY);
				Point2D.Double framePt = new Point2D.Double(0.0, 0.0);
                
                FrameEditor frameEditor = (FrameEditor)dropTarget;
				Frame frame = frameEditor.getFrame();
				// Converts the drop point from editor coordinates into frame coordinates, which
				// the stencils are moved to.
				frameEditor.inverseTransform(dropPt, framePt);
				
                // inform the frame editor of the alternate description
                if (frame.size() == 0 && frame.getDescription().length() == 0)                
                {
                    frameEditor.setAlternateDescription();
                    frameEditor.invalidate(); // changes size of editor
                    FastDrawController.currentPlayEditor().getPlayComponent().validate();
                    FastDrawController.currentPlayEditor().getPlayComponent().scrollRectToVisible(frameEditor.getBounds());
                }

				List<Stencil> stencils = source.getCurrent(withBall.isSelected());				

				// make them the only selected stencils
				frameEditor.setSelectedStencil(null);
				
				// Each source stencil is moved to the drop point and the frame gets a copy, so the
				// source's own objects are never added to the frame.
				for (Stencil stencil : stencils)
				{
					stencil.move(framePt.getX(), framePt.getY(), 
							frame.getCourt().getVisibleRectangle());
					
					Stencil copy = stencil.copy();
					frame.add(copy);
					frameEditor.addSelectedStencil(copy);
				}
				
				
				// Besides the base undo, apply resets the source for the frame when a session is
				// active, or otherwise switches back into FAST_ADD mode.
				frameEditor.getRestoreManager().recordChange(
					new UndoAddStencils(frame, stencils) {
						public void apply(boolean includeMetadata) {
							super.apply(includeMetadata);
							if ( source != null) {
								source.reset(frame);
							} else {
								playComponent.setMode(PlayComponent.EditMode.FAST_ADD);
							}							
						}
					});
				
				frame.getPlay().setModified();
				if (FastDrawController.currentPlayLibrary() != null)
					FastDrawController.currentPlayLibrary().repaint();
				FastAddComponent.this.repaint();		
			
			}
			catch (Exception e)
			{
				// Any failure during the drop goes to the unhandled-exception handler instead of
				// out of the drag code.
				new UnhandledExceptionHandler().uncaughtException(e);
			}
		}
		
		@Override
		protected boolean isStampingEvent(MouseEvent e)
		{
			/* check whether the click is accepted:
			 * no modifier other than shift may be held down
			 */
			boolean isOK = (e.getModifiersEx() & (InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK
							| InputEvent.META_DOWN_MASK | InputEvent.ALT_DOWN_MASK)) 
							== 
						(e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK);
							
			if (isOK)
			{
				// A left click stamps with the current withBall state; middle and right clicks
				// force the ball variant and repaint the drag image; any other button is rejected.
				switch (e.getButton())
				{
				case MouseEvent.BUTTON1:						
					break;
				case MouseEvent.BUTTON2:
				case MouseEvent.BUTTON3:
					withBall.setSelected(true);
					getDragWindow().repaint();
					break;
				default:
					isOK = false;
					break;
				}
			}
			return isOK;
		}	
		
		@Override
		protected void stampingUpdate(InputEvent e)
		{
			super.stampingUpdate(e);
			// After the base update, withBall follows the shift key, and the drag window repaints
			// only when shift actually changed.
			boolean isShift = e.isShiftDown();
			if (isShift != lastShift)
			{
				withBall.setSelected(isShift);
				lastShift = isShift;
				getDragWindow().repaint();
			}
		}

		/**
		 * Called when the stamping completes
		 * 
		 * @param e
		 *           the event that completed stamping
		 *           
		 * @return whether the whole stamping operation completed.
		 */
		@Override
		protected boolean stampingCompleted(MouseEvent e)
		{
			super.stampingCompleted(e);
			
			// While the source can advance, stamping continues. withBall goes back to the shift
			// state, because a right click may have forced it on.
			if (source != null && source.advance())
			{
				withBall.setSelected(lastShift);
				return false; // stay in FastAdd mode
			}
			
			// switch to FastMotion if enabled, otherwise to general mode
			if (playComponent.getPlayEditor().getFastMotionPanel().getHandler().isFastMotionEnabled())
				playComponent.setMode(PlayComponent.EditMode.FAST_MOTION);
			else
				playComponent.setMode(PlayComponent.EditMode.GENERAL);
			return true; // done
		}
		
		@Override
		protected void stampingAbandoned()
		{
			// The mode is reset only if it is still FAST_ADD, so a mode already chosen elsewhere
			// is not overwritten.
			super.stampingAbandoned();
			
			// return to general mode if still in FastAdd mode
			if (playComponent.getMode() == PlayComponent.EditMode.FAST_ADD)
				playComponent.setMode(PlayComponent.EditMode.GENERAL);	
		}
		
		/**
		 * Show the frame editor popup menu
		 */
		@Override
		protected void doTargetPopup(MouseEvent e) {
			// Only a FrameEditor under the mouse gets its popup menu; other sources are ignored.
			if (e.getSource() instanceof FrameEditor)
			{
      			FrameEditor editor = (FrameEditor)e.getSource();	
				new FrameEditorPopupMenu(editor).show(editor, e.getX(), e.getY());
			}
		}
		
		@Override
		protected void cleanup()
		{
			super.cleanup();
			dispose();
		}
	}
}
