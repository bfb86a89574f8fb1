/*
 * Plugs hockey into the program as a SportModule. It names the rink editor, rink factory, generic
 * palette, fast-add source and motion rules by class, and answers fixed sport settings: the
 * Project.PLAYS default category, a minimum of two frames per play and the puck label from the
 * resource bundle. One HockeyRinkFactory is built per module and handed out by getCourtFactory,
 * while parseCourtType turns a stored pitch name back into a HockeyRink.Pitch constant.
 */
package com.wellarel.fastdraw.sport.hockey;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.court.CourtEditor;
import com.wellarel.fastdraw.court.CourtFactory;
import com.wellarel.fastdraw.court.CourtType;
import com.wellarel.fastdraw.drawing.FastAddSource;
import com.wellarel.fastdraw.drawing.FastMotionRules;
import com.wellarel.fastdraw.drawing.GenericFastAddSource;
import com.wellarel.fastdraw.drawing.GenericFastMotionRules;
import com.wellarel.fastdraw.palette.GenericPalette;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.sport.hockey.court.HockeyRink;
import com.wellarel.fastdraw.sport.hockey.court.HockeyRinkEditor;
import com.wellarel.fastdraw.sport.hockey.court.HockeyRinkFactory;

import java.util.ResourceBundle;

public class Hockey extends SportModule {

  /**
   * HockeyRinkEditor and HockeyRinkFactory load the same bundle base name; getBundle throws
   * MissingResourceException when the class loads if that bundle cannot be found.
   */
  private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.sport.hockey.Hockey");

  private final HockeyRinkFactory factory;

  public Hockey() {
    factory = new HockeyRinkFactory();
  }

  @Override
  protected Class<? extends CourtEditor> getCourtEditorClass() {
    return HockeyRinkEditor.class;
  }

  @Override
  protected Class<? extends CourtFactory> getCourtFactoryClass() {
    return HockeyRinkFactory.class;
  }

  @Override
  protected Class<? extends StencilPalette> getPaletteClass() {
    return GenericPalette.class;
  }

  @Override
  protected Class<? extends FastAddSource> getFastAddSourceClass() {
    return GenericFastAddSource.class;
  }

  @Override
  protected Class<? extends FastMotionRules> getFastMotionRulesClass() {
    return GenericFastMotionRules.class;
  }

  @Override
  public String defaultCategory() {
    return Project.PLAYS;
  }

  @Override
  public int getMinimumFramesPerPlay() {
    return 2;
  }

  @Override
  public Sport getSport() {
    return Sport.HOCKEY;
  }

  @Override
  public String getBallText() {
    return resourceBundle.getString("puck");
  }

  @Override
  public CourtFactory getCourtFactory() {
    // Returns the instance built in the constructor, so every call on one module shares the same
    // factory.
    return factory;
  }

  @Override
  public CourtType parseCourtType(String pitch) {
    // Enum valueOf needs the exact constant name, so with the single shown constant only
    // "NCAANominal" parses; any other string throws IllegalArgumentException, and null throws
    // NullPointerException.
    return HockeyRink.Pitch.valueOf(pitch);
  }

}
