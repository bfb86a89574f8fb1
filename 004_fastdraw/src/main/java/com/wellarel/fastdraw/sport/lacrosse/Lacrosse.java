/*
 * Wires lacrosse into the generic sport framework. The protected getters return classes for the
 * SportModule base to instantiate: the field editor and factory, the generic palette, the generic
 * fast-add source and the generic motion rules. Alongside those it keeps one factory instance of
 * its own for getCourtFactory, and it turns stored pitch names back into field types.
 */
package com.wellarel.fastdraw.sport.lacrosse;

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
import com.wellarel.fastdraw.sport.lacrosse.court.LacrosseField;
import com.wellarel.fastdraw.sport.lacrosse.court.LacrosseFieldEditor;
import com.wellarel.fastdraw.sport.lacrosse.court.LacrosseFieldFactory;

public class Lacrosse extends SportModule {

  /**
   * This instance answers getCourtFactory; it is separate from any instance made from the class
   * returned by getCourtFactoryClass.
   */
  private final LacrosseFieldFactory factory = new LacrosseFieldFactory();
  @Override
  protected Class<? extends CourtEditor> getCourtEditorClass() {
    return LacrosseFieldEditor.class;
  }

  @Override
  protected Class<? extends CourtFactory> getCourtFactoryClass() {
    return LacrosseFieldFactory.class;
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


  public String defaultCategory() {
    return Project.PLAYS;
  }

  @Override
  public int getMinimumFramesPerPlay() {
    return 2;
  }


  public Sport getSport() {
    return Sport.LACROSSE;
  }

  @Override
  public CourtFactory getCourtFactory() {
    return factory;
  }

  @Override
  public CourtType parseCourtType(String pitch) {
    // valueOf needs the exact constant name, such as "NCAA". It throws IllegalArgumentException
    // for an unknown name and NullPointerException for null.
    return LacrosseField.Pitch.valueOf(pitch);
  }
}
