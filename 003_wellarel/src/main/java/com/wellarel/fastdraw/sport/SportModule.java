package com.wellarel.fastdraw.sport;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.court.CourtEditor;
import com.wellarel.fastdraw.court.CourtEditorFactory;
import com.wellarel.fastdraw.court.CourtFactory;
import com.wellarel.fastdraw.court.CourtType;
import com.wellarel.fastdraw.drawing.FastAddSource;
import com.wellarel.fastdraw.drawing.FastMotionRules;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.assistedinject.FactoryProvider;

import java.util.ResourceBundle;

/**
 * Base Guice module for one sport; subclasses only name the implementation classes and set feature
 * flags, while configure() wires them the same way for every sport.
 */
public abstract class SportModule extends AbstractModule {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.Sport");

    public static SportModule getCurrent() {
        return Commons.getInstance(SportModule.class);
    }

    /**
     * Final so every sport gets the same bindings; only FastMotionRules is a singleton, the other
     * bound types get a new instance per injection.
     */
    protected final void configure() {
        createEditorBinding();
        bind(StencilPalette.class).to(getPaletteClass());
        bind(CourtFactory.class).to(getCourtFactoryClass());
        bind(FastAddSource.class).to(getFastAddSourceClass());
        bind(FastMotionRules.class).to(getFastMotionRulesClass()).in(Singleton.class);
    }

    private void createEditorBinding() {
        // Assisted-inject factory: CourtEditorFactory methods build the class from
        // getCourtEditorClass(), mixing caller arguments with injected ones.
        Provider<CourtEditorFactory> provider = FactoryProvider.newFactory(CourtEditorFactory.class, getCourtEditorClass());
        bind(CourtEditorFactory.class).toProvider(provider);
    }

    protected abstract Class<? extends CourtFactory> getCourtFactoryClass();

    protected abstract Class<? extends StencilPalette> getPaletteClass();

    protected abstract Class<? extends CourtEditor> getCourtEditorClass();

    protected abstract Class<? extends FastAddSource> getFastAddSourceClass();

    protected abstract Class<? extends FastMotionRules> getFastMotionRulesClass();

    public abstract CourtFactory getCourtFactory();

    /**
     * Turns a stored court type name back into this sport's CourtType.
     */
    public abstract CourtType parseCourtType(String pitch);

    public abstract String defaultCategory();

    /** If true, then Players category uses positions */
    public boolean isPositionsUsed() {
        return true;
    }

    /** If true, then Players category uses building blocks */
    public boolean isBuildingBlocksUsed() {
        return true;
    }

    /** If true, then project uses series categories */
    public boolean isCategoryUsed() {
        return false;
    }

    /** If true, then frames have their own court types */
    public boolean isCourtPerFrame() {
        return false;
    }

    /** If true, then fast add & fast build features are enabled */
    public boolean isFastBuildUsed() {
        return true;
    }

    /** If true, then court color will be used as background color for plays; else always plain white */
    public boolean isCourtColorBackgroundUsed() {
        return true;
    }

    /** If true, then when series changed, its filter will be set to Team mode */
    public boolean isFilterChangedOnNewTeamSeries() {
        return true;
    }

    /** Returns text that should be used for Series */
    public String getSeriesText() {
        // Texts come from the shared Sport bundle; a missing key throws MissingResourceException.
        return resourceBundle.getString("series");
    }

    /** Returns text that should be used for Ball */
    public String getBallText() {
        return resourceBundle.getString("ball");
    }

    /** Default number of split screen columns for court */
    public int getDefaultColumnCount() {
        return 1;
    }

    /** Returns true if fast mode plays can be created */
    public boolean isSupportsFastPlan() {
        return false;
    }

    /** Number of frames required as minimum per play */
    public abstract int getMinimumFramesPerPlay();

    public abstract Sport getSport();

}
