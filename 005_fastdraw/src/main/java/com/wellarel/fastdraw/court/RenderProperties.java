/*
 * Holds the options for one court or frame render: display flags, translation and scale, target
 * frame and court, stencil config and logo version. Each instance takes the calling thread's PDF
 * flag and a default stencil config from the static provider, so setConfigProvider must run before
 * any instance is built. The copy constructors carry over only the display flags and logo version.
 */
package com.wellarel.fastdraw.court;

import com.wellarel.commons.util.G2DUtil;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.stencil.Stencil;
import com.google.inject.Provider;

public class RenderProperties {
public double xTranslation=0, yTranslation=0;
public boolean drawGrid = false;
public boolean snapToGrid = false;
public boolean fillColorBackground = true;
public boolean drawCourtLines = true;
public boolean drawBallLocation = false;
public boolean drawLineOfScrimmage = false;
public boolean highlightVisibleRectangle = false;
public boolean addWellaRelLogoOnColorBackground = false;
public boolean forPDF = false;
public boolean isPaletteIcon = false;
public Frame frame = null;
public Court court = null;

//This gets set from the config provider on construction...
public Stencil.Config stencilConfig = null;

public final G2DUtil util = new G2DUtil();
public double scale = 1;

public final SportModule sportModule = SportModule.getCurrent();

/**
 * Property designates which logo version to render.
 * Defaults to V1.
 */
public LogoVersion logoVersion = LogoVersion.V1;

private static ThreadLocal<Boolean> renderingForPDF;
private static Provider<Stencil.Config> configProvider;

{
// Snapshot taken at construction, so later calls to setRenderingForPDF don't change instances that
// already exist.
this.forPDF = RenderProperties.isRenderingForPDF();

//Get a default config...
this.stencilConfig = configProvider.get();
}
public RenderProperties() {
}

/**
 * Creates a RenderProperties from another (and for the specified frame)...
 */
public RenderProperties(RenderProperties srcProps, Frame frame) {
// Copies the flags first, then binds the frame and its court, so frame must be non-null.
this(srcProps);

this.frame = frame;
this.court = frame.getCourt();
}

/**
 * Creates a render properties by copying some settings from another one
 */
public RenderProperties(RenderProperties srcProps){
// Runs the instance initializer, so forPDF and stencilConfig are read fresh rather than copied;
// translation and scale keep their defaults.
this();
this.drawGrid = srcProps.drawGrid;
this.snapToGrid = srcProps.snapToGrid;
this.fillColorBackground = srcProps.fillColorBackground;
this.drawCourtLines = srcProps.drawCourtLines;
this.drawBallLocation = srcProps.drawBallLocation;
this.drawLineOfScrimmage = srcProps.drawLineOfScrimmage;
this.highlightVisibleRectangle = srcProps.highlightVisibleRectangle;
this.addWellaRelLogoOnColorBackground = srcProps.addWellaRelLogoOnColorBackground;

// A null source logoVersion leaves the V1 default in place.
if(srcProps.logoVersion != null)
this.logoVersion = srcProps.logoVersion;
}

public static void setRenderingForPDF(boolean value)
{
if(renderingForPDF == null)
renderingForPDF = new ThreadLocal();

// The value is per thread, so only renders built on the calling thread see it.
renderingForPDF.set(value);
}

public static boolean isRenderingForPDF()
{
// Returns false until some thread has called setRenderingForPDF, and on any thread that never set
// a value.
return renderingForPDF != null && renderingForPDF.get() != null && renderingForPDF.get() ? true: false;
}

public Stencil.Config getStencilConfig() {
return stencilConfig;
}

public void setStencilConfig(Stencil.Config stencilConfig) {
this.stencilConfig = stencilConfig;
}

public static Provider<Stencil.Config> getConfigProvider() {
return configProvider;
}

public static void setConfigProvider(Provider<Stencil.Config> configProvider) {
RenderProperties.configProvider = configProvider;
}
}
