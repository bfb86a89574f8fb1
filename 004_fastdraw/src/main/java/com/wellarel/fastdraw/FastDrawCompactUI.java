/*
 * Undecorated frame that stands in for the main window with a small play editor and stencil
 * palette, acting as the controller's current FastDrawUI while it is shown. The constructor takes
 * render settings, grid and restore manager from the main play editor, registers itself as the
 * current UI, hides the parent frame and opens the selected play. handleRestore reverses those
 * steps, hands the edited play back and disposes the frame. Apart from the palette, play editor
 * and frame, the FastDrawUI getters delegate to the parent UI. With no title bar, handles on the
 * layered pane move and resize the window, and its bounds persist in preferences.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.icons.Icons;
import com.wellarel.commons.statusbar.StatusBar;
import com.wellarel.commons.ui.Colors;
import com.wellarel.commons.ui.JSlidePane;
import com.wellarel.commons.ui.LinkButton;
import com.wellarel.commons.ui.MouseMultiAdapter;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.util.Backgrounder;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.PlayEditor;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.playbook.IPlaybookEditor;
import com.wellarel.fastdraw.playbook.IPlaybookLibrary;
import com.wellarel.fastdraw.playlibrary.IPlayLibraryPanel;
import com.wellarel.fastdraw.print.IFDPrintPreviewEditor;
import com.wellarel.fastdraw.print.IPrintStylePanel;
import com.google.inject.Injector;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * A compact user interface.
 */
public class FastDrawCompactUI extends JFrame implements FastDrawUI
{
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");

	/**
	 * The UI that was current before this frame. Most interface calls are delegated to it, and
	 * handleRestore makes it current again.
	 */
	private FastDrawUI parentUI;
	private StencilPalette palette;
	private JSlidePane palettePane = new JSlidePane();
	private PlayEditor editor;
	private LinkButton restore =
		new LinkButton(new AbstractAction(resourceBundle.getString("restore"))
			{@Override
			public void actionPerformed(ActionEvent e)
			{
				handleRestore();
			}});
	/**
	 * Adds a new play to the project, then loads whatever the library reports as selected into the
	 * compact editor.
	 */
	private LinkButton newPlay = 
		new LinkButton(new AbstractAction(resourceBundle.getString("new.play"))
			{@Override
			public void actionPerformed(ActionEvent e)
			{
				Project.getCurrent().newPlay();
				editor.setCurrentPlay(FastDrawController.currentPlayLibrary().getSelectedPlay(), true);
			}});			
	/**
	 * The injector in place at construction, reinstated by handleRestore through
	 * Commons.setInjector.
	 */
	private Injector parentInjector;
	private JInsetPanel body;
	/**
	 * Blank strip laid over the top of the editor; dragging it moves the undecorated window.
	 */
	private JComponent moveHandle = new JComponent(){};
	/**
	 * Paints three diagonal grip lines within its 10x10 bounds in the bottom-right corner.
	 */
	private JComponent sizeHandle = new JComponent(){
		public void paint(Graphics g)
		{
			g.setColor(Color.lightGray);
			g.drawLine(2, 8, 8, 2);
			g.drawLine(5, 8, 8, 5);
			g.drawLine(2, 5, 5, 2);
		}};	
		
	public FastDrawCompactUI() throws HeadlessException
	{
		// Without a current project, the frame is disposed before anything is wired, so the parent
		// UI stays current.
		if(Project.getCurrent() == null)
		{
			dispose();
			return;
		}
		setUndecorated(true);
		setIconImage(Icons.getImage("fmlogo2_16.png"));
		// Closing does nothing by default. windowClosing restores the main window first and exits
		// only when Menubar.closeAction agrees.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				handleRestore();
				if(Menubar.closeAction(FastDrawCompactUI.this))
					FastDrawGUI.getInstance().exit();
			}
		});
		
		parentInjector = Commons.getInjector();
		palette = parentInjector.getInstance(StencilPalette.class);
		palettePane.setViewportView(palette);

		PlayEditor parentEditor = FastDrawController.currentPlayEditor();
		editor = new PlayEditor(false);
		// The compact editor gets its own RenderProperties built from the parent's, and shares the
		// parent's restore manager object.
		editor.renderProps = new RenderProperties(parentEditor.renderProps);
		editor.setDrawGrid(parentEditor.isDrawGrid());
		editor.getPlayComponent().setRestoreManager(parentEditor.getPlayComponent().getRestoreManager());

		FastDrawController controller = Commons.getInstance(FastDrawController.class);
		// The previous UI must be read before setCurrentUI(this) replaces it, or there would be
		// nothing to restore.
		parentUI = controller.getCurrentUI();
		controller.setCurrentUI(this);
		
		body = new BorderPanel(5, new Component[]{editor, null, palettePane});
		body.setInsets(2);
		body.setBorder(BorderFactory.createLineBorder(Colors.dark, 1));

		JPanel panel = new CompactUIPanel();
		panel.add(body);
		getContentPane().add(panel);
	
		JLayeredPane layers = getLayeredPane();
		// Buttons and handles sit on PALETTE_LAYER so they overlay the content panel.
		// CompactUIPanel positions them.
		layers.add(newPlay, JLayeredPane.PALETTE_LAYER);
		layers.add(restore, JLayeredPane.PALETTE_LAYER);
		layers.add(moveHandle, JLayeredPane.PALETTE_LAYER);
		layers.add(sizeHandle, JLayeredPane.PALETTE_LAYER);
		
		moveHandle.addMouseListener(moveListener);
		moveHandle.addMouseMotionListener(moveListener);
		sizeHandle.addMouseListener(sizeListener);
		sizeHandle.addMouseMotionListener(sizeListener);
		
		// Subscribes handleTitleEvent to the "UITitleUpdate" topic. handleRestore unsubscribes.
		AnnotationProcessor.process(this);
		restorePosition();
		setTitle(FastDrawGUI.getInstance().getTitle());
		setVisible(true);
		// The parent frame is hidden only after this one is visible.
		parentUI.getFrame().setVisible(false);
		editor.setCurrentPlay(FastDrawController.currentPlayLibrary().getSelectedPlay(), true);

		// The stencil reload event is published after the current event has finished processing.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				Project.publishReloadStencilsEvent();
			}});
	}

	/**
	 * Handles what happens when the "restore" button is pressed.
	 */
	private void handleRestore()
	{
		// Saves the palette order and flushes the editor before the play is handed back. The
		// controller is pointed at the parent before its frame is shown, then the parent editor
		// and library receive the play the compact editor held.
		palette.saveOrder();
		editor.flush();
		savePosition();
		Commons.setInjector(parentInjector);
		AnnotationProcessor.unprocess(this);
		setVisible(false);
		Commons.getInstance(FastDrawController.class).setCurrentUI(parentUI);
		parentUI.getFrame().setVisible(true);
		parentUI.getStencilPalette().restoreOrder();
		parentUI.getPlayEditor().setCurrentPlay(editor.getCurrentPlay(), true, true);
		parentUI.getPlayLibrary().setSelectedPlay(editor.getCurrentPlay());
		dispose();						
	}
	
	/**
	 * Manages moving the UI around the desktop
	 */
	private MouseMultiAdapter moveListener = new MouseMultiAdapter()
		{
			// press holds the grab offset inside the frame, so the new location is the screen
			// point minus the offset. Example: offset (150,10) and pointer at screen (900,300) put
			// the frame at (750,290).
			Point press = null;
			public void mouseEntered(MouseEvent e)
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			}
			public void mouseExited(MouseEvent e)
			{
				setCursor(Cursor.getDefaultCursor());
			}
			public void mousePressed(MouseEvent e)
			{
				press = SwingUtilities.convertPoint(moveHandle, e.getPoint(), FastDrawCompactUI.this);
			}
			public void mouseDragged(MouseEvent e)
			{
				// A drag without a recorded press is ignored.
				if(press != null)
				{
					Point p = e.getPoint();
					SwingUtilities.convertPointToScreen(p, moveHandle);
					Point newLoc = new Point(p.x - press.x, p.y - press.y);
					
					GraphicsConfiguration gc = getGraphicsConfiguration();
					Rectangle screenBounds = gc.getBounds();
					Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
					
					// Only the vertical position is clamped: the handle is kept between the top
					// inset and the bottom inset of the current screen.
					if(newLoc.getY() + moveHandle.getHeight() > screenBounds.getY() + screenBounds.getHeight() - screenInsets.bottom)
						newLoc.setLocation(newLoc.getX(), screenBounds.getY() + screenBounds.getHeight() - screenInsets.bottom - moveHandle.getHeight());
					if(newLoc.getY() < screenBounds.getY() + screenInsets.top)
						newLoc.setLocation(newLoc.getX(), screenBounds.getY() + screenInsets.top);
					
					setLocation(newLoc);
				}
			}
			public void mouseReleased(MouseEvent e)
			{
				press = null;
			}
		};
		
	/**
	 * Manages the sizing of the UI 
	 */
	private MouseMultiAdapter sizeListener = new MouseMultiAdapter()
		{
			private Point press = null;
			public void mouseEntered(MouseEvent e)
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
			}

			public void mouseExited(MouseEvent e)
			{
				setCursor(Cursor.getDefaultCursor());
			}

			public void mousePressed(MouseEvent e)
			{
				press = e.getPoint();
			}

			public void mouseDragged(MouseEvent e)
			{
				Point p = SwingUtilities.convertPoint(sizeHandle, e.getPoint(), FastDrawCompactUI.this);
				// New size is the pointer position in frame coordinates plus the press offset
				// minus the handle size. Example: pointer x 900, press x 4 and handle width 10
				// give width 894.
				setSize(p.x + press.x - sizeHandle.getWidth(), p.y + press.y - sizeHandle.getHeight());
			}

			public void mouseReleased(MouseEvent e)
			{
				press = null;
			}
		};
		
	/**
	 * Handles title change events.
	 * @param topic the event topic 
	 * @param title the new title of the UI
	 */
	@EventTopicSubscriber(topic="UITitleUpdate")
	public void handleTitleEvent(String topic, Object title)
	{
		// The event payload is cast to String.
		setTitle((String)title);
	}

	/* (non-Javadoc)
	 * @see java.awt.Frame#setTitle(java.lang.String)
	 */
	public void setTitle(String title)
	{
		// Wraps the title in the "compact.mode" pattern and also uses the result as the editor's
		// name.
		title = MessageFormat.format(resourceBundle.getString("compact.mode"), title);
		editor.setName(title);
		super.setTitle(title);
	}

	/**
	 * Saves the location of this UI to the preferences store. 
	 */
	private void savePosition()
	{
		// Stores the four keys that restorePosition reads back.
		Preferences prefs = ProgramSettings.getPreferences();
		Rectangle bounds = getBounds();
		prefs.putInt("CompactUI.x", bounds.x);
		prefs.putInt("CompactUI.y", bounds.y);
		prefs.putInt("CompactUI.width", bounds.width);
		prefs.putInt("CompactUI.height", bounds.height);
	}

	/**
	 * Check if the specified point is a valid location considering the the multiple monitors.
	 * 
	 * @param pt the point to check if it is a valid location.
	 * @return true if this point is a valid location.
	 */
	private boolean islocationValid(Point pt){ 
		// Sums the widths and heights of all screen devices. A point is valid when 0 ≤ x ≤ total
		// width and 0 ≤ y ≤ total height. Example: two 1920x1080 screens give 3840x2160.
		boolean isValid = true;
		int totalHeight = 0;
		int totalWidth = 0;
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gs = ge.getScreenDevices();
		for (int i=0; i<gs.length; i++) { 
			
			DisplayMode dm = gs[i].getDisplayMode();
			totalWidth = totalWidth +  dm.getWidth();
			totalHeight = totalHeight + dm.getHeight();
			
		}
		if ((pt.getX() > totalWidth) || (pt.getX() < 0)){
			isValid = false;
		}
		else if ((pt.getY() > totalHeight) || (pt.getY() <0)){
			isValid = false;
		}
	
		return isValid;
	}
	
	/**
	 * Restores the UI location/size from the preferences store.
	 */
	private void restorePosition()
	{
		Preferences prefs = ProgramSettings.getPreferences();

	
		// Defaults are 800x600 at (0,0), the values used when nothing has been saved.
		Rectangle bounds = new Rectangle(prefs.getInt("CompactUI.x", 0), prefs.getInt("CompactUI.y", 0),
			prefs.getInt("CompactUI.width", 800),prefs.getInt("CompactUI.height", 600));

		// && binds before ||, so the window is recentred when the stored origin is (0,0) or its
		// bottom-right corner fails the check. Example: 800x600 on a 1920x1080 screen goes to
		// (560,240).
		if(bounds.x == 0 && bounds.y == 0 || !islocationValid(new Point(bounds.x + bounds.width, bounds.y + bounds.height)))
		{
			Dimension screen = getToolkit().getScreenSize();
			bounds.x = (screen.width - bounds.width)/2;
			bounds.y = (screen.height - bounds.height)/2;
		}

		setBounds(bounds);
	}
	/**
	 * Custom layout manager for the compact UI.
	 */
	private class CompactUIPanel extends JPanel
	{
		public CompactUIPanel()
		{
			// A null layout leaves all placement to doLayout.
			super(null);
		}
		public void doLayout()
		{
			Rectangle bounds = getBounds();
			body.setBounds(bounds);
			// The move handle is 20 px high, starts 10 px right of the palette's width and is as
			// wide as the editor. The size handle sits 2 px in from the bottom-right corner.
			moveHandle.setBounds(palettePane.getWidth()+10, 0, editor.getWidth(), 20);
			sizeHandle.setBounds(bounds.width - 12, bounds.height - 12, 10, 10);
			
			Dimension size = restore.getPreferredSize();
			// The restore button is placed 20 px from the right edge and new play 20 px to its
			// left, both 4 px from the top. Example: width 800, restore 60 wide gives x 720; new
			// play 70 wide gives x 630.
			int x = bounds.width - size.width - 20;
			restore.setBounds(x, 4, size.width, size.height);

			size = newPlay.getPreferredSize();
			x -= (size.width + 20);
			newPlay.setBounds(x, 4, size.width, size.height);
		}
	}

	static class HotSpot extends JComponent
	{
		HotSpot()
		{
		}
	}
	@Override
	public Backgrounder getBackgrounder()
	{
		return parentUI.getBackgrounder();
	}

	@Override
	public StencilPalette getStencilPalette()
	{
		return palette;
	}

	@Override
	public Menubar getMenubar()
	{
		return parentUI.getMenubar();
	}

	@Override
	public IPlaybookEditor getPlaybookEditor()
	{
		return parentUI.getPlaybookEditor();
	}

	@Override
	public IPlaybookLibrary getPlaybookLibrary()
	{
		return parentUI.getPlaybookLibrary();
	}

	@Override
	public PlayEditor getPlayEditor()
	{
		return editor;
	}

	@Override
	public IFDPrintPreviewEditor getPreviewEditor()
	{
		return parentUI.getPreviewEditor();
	}

	@Override
	public IPrintStylePanel getPrintOptions()
	{
		return parentUI.getPrintOptions();
	}

	@Override
	public Toolbar getToolbar()
	{
		return parentUI.getToolbar();
	}

	@Override
	public IPlayLibraryPanel getPlayLibrary()
	{
		return parentUI.getPlayLibrary();
	}

	@Override
	public StatusBar getStatusBar()
	{
		return parentUI.getStatusBar();
	}

	@Override
	public Frame getFrame()
	{
		return this;
	}

	/**
	 * Does nothing, since this frame is itself the play editor.
	 */
	@Override
	public void showPlayEditor(boolean force)
	{
	}

	@Override
	public void showPlaybookEditor(boolean force)
	{
		// Restores the main window first, then asks the parent to show the view with force set to
		// true.
		handleRestore();
		parentUI.showPlaybookEditor(true);
	}

	@Override
	public void showPreview(boolean force)
	{
		handleRestore();
		parentUI.showPreview(true);
	}

	/**
	 * Fixed answers: only the play editor is shown in compact mode.
	 */
	@Override
	public boolean isPlayEditorShowing()
	{
		return true;
	}

	@Override
	public boolean isPlaybookEditorShowing()
	{
		return false;
	}

	@Override
	public boolean isPreviewShowing()
	{
		return false;
	}

	@Override
	public void updateTitleBar()
	{
		// The parent's title bar is updated; this frame's own title arrives through title events.
		parentUI.updateTitleBar();
	}
}
