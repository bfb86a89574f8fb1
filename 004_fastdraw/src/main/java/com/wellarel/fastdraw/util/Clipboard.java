/*
 * Holds one static clipboard slot for stencils and one for a frame, and the two are independent,
 * so copying one kind leaves the other in place. The copy overloads store the results of copy().
 * pasteStencils and pasteFrame build new objects from the stored ones on every call, so the same
 * content can be pasted repeatedly. Both paste methods report the change to the current play
 * editor's restore manager. hasStencils and hasFrame tell whether a paste has anything to use, and
 * clear empties both slots.
 */
package com.wellarel.fastdraw.util;

import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.FrameEditor;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;

public class Clipboard {

  private static Stencil[] stencils;

  private static Frame frame;

  public static void copy(Stencil s) {
    stencils = new Stencil[] {s.copy()};
  }

  public static void copy(Stencil[] s) {
    stencils = new Stencil[s.length];
    for (int i = 0; i < stencils.length; i++) {
      // pasteStencils calls copy() again on each stored stencil, so the objects in this array are
      // never added to a frame themselves.
      stencils[i] = s[i].copy();
    }
  }

  /**
   * Expects a prior stencil copy, since stencils is read without a null check. Each copy is
   * shifted into the court's sub-court rectangle, per axis only by the right-or-left (or
   * bottom-or-top) overflow. For example, a stencil spanning x 90 to 110 in a court ending at 100
   * moves by -10.
   */
  public static void pasteStencils(Frame f) {

    FrameEditor editor = FrameEditor.getCurrent();
    editor.setSelectedStencil(null);


    Stencil[] copies = new Stencil[stencils.length];
    int si = 0;

    for (Stencil stencil : stencils) {
      Stencil copy = stencil.copy();

      // Make sure the stencil is in the frame:
      Rectangle2D cr = f.getCourt().getSubCourtRectangle();
      Rectangle2D sr = stencil.getBoundingRectangle(f.getCourt().getOrientation());

      if (sr.getMaxX() > cr.getMaxX()) {
        copy.move(cr.getMaxX() - sr.getMaxX(), 0, null);
      } else if (sr.getMinX() < cr.getMinX()) {
        copy.move(cr.getMinX() - sr.getMinX(), 0, null);
      }

      if (sr.getMaxY() > cr.getMaxY()) {
        copy.move(0, cr.getMaxY() - sr.getMaxY(), null);
      } else if (sr.getMinY() < cr.getMinY()) {
        copy.move(0, cr.getMinY() - sr.getMinY(), null);
      }

      // Cannot add over an existing one:
      while (f.contains(copy)) {
        // Each pass nudges the copy 3 units right and down, until the frame no longer reports
        // containing it.
        copy.move(3, 3, null);
      }

      copies[si++] = copy;
    }

    // Add each copy:
    for (Stencil copy : copies) {
      // Copies are added only after every position is settled, so the contains loop tested each
      // one against the frame's earlier contents, not against other stencils of this paste.
      f.add(copy);
      editor.addSelectedStencil(copy);
    }

    FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager()
        .addedStencils(f, Arrays.asList(copies));
  }

  public static boolean hasStencils() {
    return stencils != null && stencils.length > 0;
  }

  public static void copy(Frame f) {
    frame = new Frame(null, f);
  }

  public static void pasteFrame(Play play, int index) {
    // Add to the restore manager:
    FastDrawController.currentPlayEditor().getPlayComponent().getRestoreManager()
        .modifyingPlay(play);

    // The restore manager is told before the play changes. A new Frame is built from the stored
    // one on each paste, so the clipboard's own frame is never placed in a play.
    play.set(index, new Frame(play, frame));
  }

  public static boolean hasFrame() {
    return frame != null;
  }

  public static void clear() {
    stencils = null;
    frame = null;
  }
}
