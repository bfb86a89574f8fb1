package com.wellarel.fastdraw.court;

import com.wellarel.commons.util.G2DUtil;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.stencil.Stencil;
import com.google.inject.Provider;

/**
 * Properties that tell the Stencils how they should render
 */
public class RenderProperties
{
	/**
	 * This is used to adjust the location of the rendering
	 */
	public double xTranslation = 0;
	
	/**
	 * This is used to adjust the location of the rendering
	 */
	public double yTranslation = 0;
	
	/**
	 * True to draw the court grid
	 */
	public boolean drawGrid = false;
	
	/**
	 * True to snap to the grid
	 */
	public boolean snapToGrid = false;
	
	/**
	 * True to fill the court rectangle with the color associated with the sport
	 */
	public boolean fillColorBackground = true;
	
	/**
	 * True to draw the court lines
	 */
	public boolean drawCourtLines = true;
	
    /**
     * True to draw the ball location
     */
    public boolean drawBallLocation = false;
	
    /**
     * True to draw the line of scrimmage
     */
    public boolean drawLineOfScrimmage = false;
    
	/**
	 * TRUE to shade the court area we can show with the stencils
	 */
	public boolean highlightVisibleRectangle = false;
	
	/**
	 * TRUE to add the WellaRel logo on the background of the stencil page
	 */
	public boolean addWellaRelLogoOnColorBackground = false;
	
	/**
	 * TRUE if rendering for the PDF Export utility
	 */
	public boolean forPDF = false;
	
	/**
	 * TRUE if rendering a small icon to show in the selection palette
	 */
	public boolean isPaletteIcon = false;
	
    /**
     * The frame being rendered
     */
	public Frame frame = null;
	
	/**
	 * The court
	 */
    public Court court = null;
	
    /**
     * The stencil configuration
     */
    public Stencil.Config stencilConfig = null;
    
    /**
     * Utility used to add or get rendering attributes - like colors and stroke settings.
     */
    public final G2DUtil util = new G2DUtil();
    
    /**
     * The current scale during rendering.
     */
    public double scale = 1.0;
    
	/**
	 * The sport module
	 */
	public final SportModule sportModule = SportModule.getCurrent();

    /**
     * Per-thread flag that is set while rendering for the PDF export
     */
    private static ThreadLocal<Boolean> renderingForPDF;
    
    /**
     * Supplies the stencil configuration for new instances
     */
    private static Provider<Stencil.Config> configProvider;
    
    /**
     * Constructor
     */
    public RenderProperties()
    {
        // Captured once at construction; changing the thread flag later does not update an
        // existing instance.
        forPDF = isRenderingForPDF();
        // setConfigProvider must be called before any instance is made, as a null provider fails
        // here.
        stencilConfig = configProvider.get();
    }
    
    public RenderProperties(RenderProperties p, Frame frame)
    {
        // Copies the flags, then takes the court from the frame so court and frame match.
        this(p);
        this.frame = frame;
        this.court = frame.getCourt();
    }
    
    /**
     * Constructor
     */
    public RenderProperties(RenderProperties p)
    {
        // The no-argument constructor runs first, so forPDF and stencilConfig come from the
        // current thread and provider, not from p; frame, court and scale are not copied either.
        this();
        drawGrid = p.drawGrid;
        snapToGrid = p.snapToGrid;
        fillColorBackground = p.fillColorBackground;
        drawCourtLines = p.drawCourtLines;
        drawBallLocation = p.drawBallLocation;
        drawLineOfScrimmage = p.drawLineOfScrimmage;
        highlightVisibleRectangle = p.highlightVisibleRectangle;
        addWellaRelLogoOnColorBackground = p.addWellaRelLogoOnColorBackground;
    }
    
    /**
     * Set whether the current thread is rendering for PDF
     */
    public static void setRenderingForPDF(boolean value)
    {
        // The lazy creation is not synchronized, so the first call should happen before threads
        // render in parallel.
        if (renderingForPDF == null) {
            renderingForPDF = new ThreadLocal<Boolean>();
        }
        renderingForPDF.set(value);
    }
    
    public static boolean isRenderingForPDF()
    {
        // False when the flag was never set on this thread, so each thread defaults to non-PDF
        // rendering.
        return renderingForPDF != null && renderingForPDF.get() != null && renderingForPDF.get();
    }

    /**
     * Get the configuration
     */
    public Stencil.Config getStencilConfig()
    {
        return stencilConfig;
    }
    
    /**
     * Set the configuration
     */
    public void setStencilConfig(Stencil.Config stencilConfig)
    {
        this.stencilConfig = stencilConfig;
    }

    /**
     * @return the configProvider
     */
    public static Provider<Stencil.Config> getConfigProvider()
    {
        return configProvider;
    }

    /**
     * @param configProvider the configProvider to set
     */
    public static void setConfigProvider(Provider<Stencil.Config> configProvider)
    {
        RenderProperties.configProvider = configProvider;
    }
}
