package com.wellarel.fastdraw.print.engine;

import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourt;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to do "smart" or "uniform" out of bounds areas to courts which needs it
 */
public class SmartOutOfBounds {

	/** One of four contants for specifying a side of the court to make uniform. */
	private static final int NORTH = 1;
	/** One of four contants for specifying a side of the court to make uniform. */
	private static final int EAST = 2;
	/** One of four contants for specifying a side of the court to make uniform. */
	private static final int SOUTH = 4;
	/** One of four contants for specifying a side of the court to make uniform. */
	private static final int WEST = 8;

	/** A list of all court property modifications made so far. */
	private List<ModifiedCourt> modifiedSmartOOBs;

	/**
	 * Default constructor.
	 */
	public SmartOutOfBounds() {
		modifiedSmartOOBs = new ArrayList<ModifiedCourt>();
	}

	/**
	 * Set the OOB region is all frames in this playbook so it is as small as possible.
	 * 
	 * @param playbook the playbook where all frames OOB regiosn will be changed.
	 */
	public void doSmartOutOfBounds(Playbook playbook) {
		// Loop through all plays in the playbook.
		for (PlaybookChapter chapter : playbook.getChapters()) {
			for (PlaybookSection section : chapter.getSections()) {
				for (Play play : section.getPlays()) {
					// Set the out of bounds setting to be autoselect.
					ArrayList<Frame> frames = play.getUsedFrames();
					for (Frame frame : frames) {
						doSmartOutOfBounds(frame);
					}
				}
			}
		}
	}

	/**
	 * Set the OOB region is this frame so it is as small as possible.
	 * 
	 * @param frame the frame whose OOB region will be changed.
	 */
	public void doSmartOutOfBounds(Frame frame) {
		// Set the out of bounds setting to be autoselect.
		ModifiedCourt modifiedCourt = modifyOutOfBoundsSettings(frame);
		if (modifiedCourt != null) {
			modifiedSmartOOBs.add(modifiedCourt);
		}
	}

	/**
	 * Set the OOB region is all frames in this list so it is as small as possible.
	 * 
	 * @param frames the list of frames to be changed to smart out of bounds.
	 */
	public void doSmartOutOfBounds(List<Frame> frames) {
		for (Frame frame : frames) {
			// Set the out of bounds setting to be autoselect.
			ModifiedCourt modifiedCourt = modifyOutOfBoundsSettings(frame);
			if (modifiedCourt != null) {
				modifiedSmartOOBs.add(modifiedCourt);
			}
		}
	}

	/**
	 * Set all frames in this list to have uniform heights.
	 * 
	 * @param frames the list of frames to be changed to uniform heights.
	 */
	public void doUniformHeights(List<Frame> frames) {
		// The side constants are distinct bits, so adding them builds a mask that is tested with
		// bitwise AND.
		doUniformSides(frames, NORTH + SOUTH);
	}

	/**
	 * Set all frames in this list to have uniform widths.
	 * 
	 * @param frames the list of frames to be changed to uniform widths.
	 */
	public void doUniformWidths(List<Frame> frames) {
		doUniformSides(frames, EAST + WEST);
	}

	/**
	 * Set all frames in this list to have uniform heights and widths.
	 * 
	 * @param frames the list of frames to be changed to uniform heights and widths.
	 */
	public void doUniformHeightsAndWidths(List<Frame> frames) {
		doUniformSides(frames, NORTH + EAST + SOUTH + WEST);
	}

	/**
	 * Change all court properties back to the original settings.
	 */
	public void undoSmartOutOfBounds() {
		// Changes are replayed in the order they were recorded; a court recorded twice ends with
		// the later record's old values.
		for (ModifiedCourt modifiedCourt : modifiedSmartOOBs) {
			modifiedCourt.setOld();
		}
	}

	/**
	 * Sets all court properties, where automatic changes where made, to the new settings.
	 */
	public void setSmartOutOfBounds() {
		for (ModifiedCourt modifiedCourt : modifiedSmartOOBs) {
			modifiedCourt.setNew();
		}
	}

	/**
	 * Forgets all recorded court property changes without reverting them.
	 */
	public void clear() {
		// The courts keep whatever state they have now; after this, undoSmartOutOfBounds can no
		// longer restore them.
		modifiedSmartOOBs.clear();
	}

	// ========================================================================
	// PRIVATE
	// ========================================================================

	/**
	 * Set smart out of bounds on all frames in the list, then make the given sides uniform across them.
	 * 
	 * @param frames	the frames to be changed.
	 * @param sides	the sides to make uniform, any combination of <code>NORTH, EAST, SOUTH</code> or <code>WEST</code>.
	 */
	private void doUniformSides(List<Frame> frames, int sides) {
		int nExcludedEndOOB = 0;
		int nExcludedLeftOOB = 0;
		int nExcludedRightOOB = 0;
		// Loop through all frames in the list.
		List<Frame> notModified = new ArrayList<Frame>();
		for (Frame frame : frames) {
			// Set the out of bounds setting to be autoselect.
			ModifiedCourt modifiedCourt = modifyOutOfBoundsSettings(frame);
			if (modifiedCourt != null) {
				modifiedSmartOOBs.add(modifiedCourt);
			} else {
				notModified.add(frame);

			}
			Court court = frame.getCourt();
			BasketballCourt basketballCourt = (court instanceof BasketballCourt ? (BasketballCourt) court : null);
			if (basketballCourt == null) {
				continue;
			}
			if (basketballCourt.isExcludeEndOOB())
				nExcludedEndOOB++;
			if (basketballCourt.isExcludeLeftOOB())
				nExcludedLeftOOB++;
			if (basketballCourt.isExcludeRightOOB())
				nExcludedRightOOB++;
		}
		// If a side is selected, then if none or all are excluded, then that side does not need
		// to be changed.
		boolean doEndOOB = false;
		boolean doLeftOOB = false;
		boolean doRightOOB = false;
		// Both NORTH and SOUTH map to the single end flag, so asking for either one makes the end
		// region uniform.
		if ((sides & NORTH) > 0 || (sides & SOUTH) > 0) {
			// A side is forced open only when some frames exclude it and others do not; if all or
			// none exclude it the frames already match. With 5 frames and 2 excluding the end,
			// doEndOOB is true; with 0 or 5 it stays false.
			doEndOOB = ((nExcludedEndOOB == frames.size()) || (nExcludedEndOOB == 0) ? false : true);
		}
		if ((sides & WEST) > 0) {
			doLeftOOB = ((nExcludedLeftOOB == frames.size()) || (nExcludedLeftOOB == 0) ? false : true);
		}
		if ((sides & EAST) > 0) {
			doRightOOB = ((nExcludedRightOOB == frames.size()) || (nExcludedRightOOB == 0) ? false : true);
		}
		// Nothing differs across the frames, so the recorded changes stay as
		// modifyOutOfBoundsSettings left them.
		if (!doEndOOB && !doLeftOOB && !doRightOOB) {
			return;

		}
		// Loop through the modified frame list and adjust the sides to be uniform, if need be.
		for (ModifiedCourt modifiedCourt : modifiedSmartOOBs) {
			boolean doModifiedCourt = false;
			if (doEndOOB && modifiedCourt.isNew_excludeEndOOB()) {
				doModifiedCourt = true;
				modifiedCourt.setNew_excludeEndOOB(false);
			}
			if (doLeftOOB && modifiedCourt.isNew_excludeLeftOOB()) {
				doModifiedCourt = true;
				modifiedCourt.setNew_excludeLeftOOB(false);
			}
			if (doRightOOB && modifiedCourt.isNew_excludeRightOOB()) {
				doModifiedCourt = true;
				modifiedCourt.setNew_excludeRightOOB(false);
			}
			// Opening any side means the court must show its out of bounds area, so includeOOB is
			// forced true before the new state is applied.
			if (doModifiedCourt) {
				// The modifiedCourt's include OOB setting must be true.
				modifiedCourt.setNew_includeOOB(true);
				// Place the mod court into its new state.
				modifiedCourt.setNew();
			}
		}
		// Frames whose settings were already right have no ModifiedCourt yet; one is made only
		// when a side must be opened, so undo can still restore them.
		for (Frame frame : notModified) {
			// Loop through the ones not modified and add a modified court only if it needs to be changed.
			Court court = frame.getCourt();
			BasketballCourt basketballCourt = (court instanceof BasketballCourt ? (BasketballCourt) court : null);
			if (basketballCourt == null) {
				continue;
			}
			boolean addModifiedCourt = false;
			boolean new_ExcludeEndOOB = basketballCourt.isExcludeEndOOB();
			boolean new_ExcludeLeftOOB = basketballCourt.isExcludeLeftOOB();
			boolean new_ExcludeRightOOB = basketballCourt.isExcludeRightOOB();
			if (doEndOOB && basketballCourt.isExcludeEndOOB()) {
				addModifiedCourt = true;
				new_ExcludeEndOOB = false;
			}
			if (doLeftOOB && basketballCourt.isExcludeLeftOOB()) {
				addModifiedCourt = true;
				new_ExcludeLeftOOB = false;
			}
			if (doRightOOB && basketballCourt.isExcludeRightOOB()) {
				addModifiedCourt = true;
				new_ExcludeRightOOB = false;
			}
			if (addModifiedCourt) {
				// Court needs to be modified -- set up modified court with old settings and desired new settings.
				boolean old_IncludeOOB = basketballCourt.isIncludeOOB();
				boolean old_ExcludeEndOOB = basketballCourt.isExcludeEndOOB();
				boolean old_ExcludeLeftOOB = basketballCourt.isExcludeLeftOOB();
				boolean old_ExcludeRightOOB = basketballCourt.isExcludeRightOOB();
				boolean new_IncludeOOB = true;
				// The old values are read before setNew runs, so setOld later puts the court back
				// exactly as it was found.
				ModifiedCourt modifiedCourt = new ModifiedCourt(basketballCourt, old_IncludeOOB, old_ExcludeEndOOB,
						old_ExcludeLeftOOB, old_ExcludeRightOOB, new_IncludeOOB, new_ExcludeEndOOB, new_ExcludeLeftOOB,
						new_ExcludeRightOOB);
				modifiedCourt.setNew();
				// Add the new modified court to the modified court list.
				modifiedSmartOOBs.add(modifiedCourt);
			}
		}
	}

	/**
	 * Change the smart out of bounds for this frame.
	 * 
	 * @param frame	the frame which may need its smart out of bounds modified.
	 * @return	a ModifiedCourt instance if the frame was changed, null otherwise.
	 */
	private ModifiedCourt modifyOutOfBoundsSettings(Frame frame) {
		Court court = frame.getCourt();
		BasketballCourt basketballCourt = (court instanceof BasketballCourt ? (BasketballCourt) court : null);
		if (basketballCourt == null) {
			return null;
		}
		ModifiedCourt modifiedCourt = null;
		// A full court checks both ends; a half court checks only its baseline end, NORTH for a
		// fore court and SOUTH otherwise.
		int endSides = (basketballCourt.isFullCourt() ? NORTH + SOUTH : (basketballCourt.isForeCourt() ? NORTH
				: SOUTH));
		boolean old_IncludeOOB = basketballCourt.isIncludeOOB();
		boolean old_ExcludeEndOOB = basketballCourt.isExcludeEndOOB();
		boolean old_ExcludeLeftOOB = basketballCourt.isExcludeLeftOOB();
		boolean old_ExcludeRightOOB = basketballCourt.isExcludeRightOOB();
		boolean excludeEndOOB = isOutOfBoundsEmpty(frame, endSides);
		boolean excludeLeftOOB = isOutOfBoundsEmpty(frame, WEST);
		boolean excludeRightOOB = isOutOfBoundsEmpty(frame, EAST);
		// Out of bounds is shown unless all three regions are empty, so one occupied side keeps it
		// on.
		boolean includeOOB = !(excludeEndOOB & excludeLeftOOB & excludeRightOOB);
		// A ModifiedCourt is recorded only when a flag actually changes, so frames that are
		// already right return null and are left alone.
		if ((old_IncludeOOB != includeOOB) || (old_ExcludeEndOOB != excludeEndOOB)
				|| (old_ExcludeLeftOOB != excludeLeftOOB) || (old_ExcludeRightOOB != excludeRightOOB)) {
			// Court needs to be modified -- set up modified court with old settings and desired new settings.
			basketballCourt.configureIncludeOOB(includeOOB, excludeEndOOB, excludeLeftOOB, excludeRightOOB);
			modifiedCourt = new ModifiedCourt(basketballCourt, old_IncludeOOB, old_ExcludeEndOOB, old_ExcludeLeftOOB,
					old_ExcludeRightOOB, includeOOB, excludeEndOOB, excludeLeftOOB, excludeRightOOB);
		}
		return modifiedCourt;
	}

	/**
	 * Check if the play (stencils) is inside the OOB region at all.
	 * 
	 * @param frame	the frame whose stencils should be checked for inside the OOB region.
	 * @param sides	the sides which should be considered.  Any combination of <code>NORTH, EAST, SOUTH</code> or 
	 *                   <code>WEST</code>, separated by plus for combine.  Ex. NORTH + SOUTH
	 * @return	true if no stencil is inside the OOB region on the given sides, false otherwise.
	 */
	private boolean isOutOfBoundsEmpty(Frame frame, int sides) {
		Court court = frame.getCourt();
		Rectangle2D.Double playRect = court.getSubCourtRectangle();
		Rectangle2D.Double visibleRect = court.getVisibleRectangle();
		double oobLineWidth = Court.getBoundingLineWidthInFeet();
		// When the sub court fills the whole visible area there is no out of bounds region, so it
		// counts as empty.
		if (playRect.equals(visibleRect)) {
			return true;
		}
		for (Stencil s : frame) {
			Point2D point = s.getStart();
			// Only the start point of each stencil is tested, and only points that are visible but
			// off the playing area.
			if (!playRect.contains(point) && visibleRect.contains(point)) {
				// Point is either in one (or two) of the out of bounds zones.
				// Loop through the four sides, if point is in one of these sides, then return false.  Not out of bounds empty.
				if (((NORTH & sides) > 0) && (point.getY() < (playRect.y - oobLineWidth))) {
					return false;
				}
				if (((SOUTH & sides) > 0)
						&& (point.getY() > (playRect.y + playRect.height + oobLineWidth))) {
					return false;
				}
				if (((WEST & sides) > 0) && (point.getX() < (playRect.x - oobLineWidth))) {
					return false;
				}
				if (((EAST & sides) > 0)
						&& (point.getX() > (playRect.x + playRect.width + oobLineWidth))) {
					return false;
				}

			}
		}
		return true;
	}

	/**
	 * Private class for keeping track of a basketball court's old saved settings, new requested settings, and the
	 * actual court instance.
	 */
	private class ModifiedCourt {

		/** The actual basketball court used in this play. */
		private BasketballCourt basketballCourt;
		/** Flag which states whether the basketball court property "includeOOB" existed before this change. */
		private boolean old_includeOOB;
		/** Flag which states whether the basketball court property "excludeEndOOB" existed before this change. */
		private boolean old_excludeEndOOB;
		/** Flag which states whether the basketball court property "excludeLeftOOB" existed before this change. */
		private boolean old_excludeLeftOOB;
		/** Flag which states whether the basketball court property "excludeRightOOB" existed before this change. */
		private boolean old_excludeRightOOB;
		/** Flag which states whether the basketball court property "includeOOB" exists after this change. */
		private boolean new_includeOOB;
		/** Flag which states whether the basketball court property "excludeEndOOB" exists after this change. */
		private boolean new_excludeEndOOB;
		/** Flag which states whether the basketball court property "excludeLeftOOB" exists after this change. */
		private boolean new_excludeLeftOOB;
		/** Flag which states whether the basketball court property "excludeRightOOB" exists after this change. */
		private boolean new_excludeRightOOB;

		/**
		 * Constructor.
		 * 
		 * @param basketballCourt		the basketball court whose properties are being changed.
		 * @param old_includeOOB		true --> the old properties included the OOB region, false otherwise.
		 * @param old_excludeEndOOB		true --> the old properties excluded the end OOB region, false otherwise.
		 * @param old_excludeLeftOOB	true --> the old properties excluded the left OOB region, false otherwise.
		 * @param old_excludeRightOOB	true --> the old properties excluded the right OOB region, false otherwise.
		 * @param new_includeOOB		true --> the new desired properties include the OOB region, false otherwise.
		 * @param new_excludeEndOOB		true --> the new desired properties exclude the end OOB region, false otherwise.
		 * @param new_excludeLeftOOB	true --> the new desired properties exclude the left OOB region, false otherwise.
		 * @param new_excludeRightOOB	true --> the new desired properties exclude the right OOB region, false otherwise.
		 */
		public ModifiedCourt(BasketballCourt basketballCourt, boolean old_includeOOB, boolean old_excludeEndOOB,
				boolean old_excludeLeftOOB, boolean old_excludeRightOOB, boolean new_includeOOB,
				boolean new_excludeEndOOB, boolean new_excludeLeftOOB, boolean new_excludeRightOOB) {
			this.basketballCourt = basketballCourt;
			this.old_includeOOB = old_includeOOB;
			this.old_excludeEndOOB = old_excludeEndOOB;
			this.old_excludeLeftOOB = old_excludeLeftOOB;
			this.old_excludeRightOOB = old_excludeRightOOB;
			this.new_includeOOB = new_includeOOB;
			this.new_excludeEndOOB = new_excludeEndOOB;
			this.new_excludeLeftOOB = new_excludeLeftOOB;
			this.new_excludeRightOOB = new_excludeRightOOB;
		}

		/**
		 * Set the court properties to the old version.
		 */
		public void setOld() {
			// A null court makes both setOld and setNew do nothing.
			if (basketballCourt == null) {
				return;
			}
			basketballCourt.configureIncludeOOB(old_includeOOB, old_excludeEndOOB, old_excludeLeftOOB,
					old_excludeRightOOB);
		}

		/**
		 * Set the court properties to the new desired version.
		 */
		public void setNew() {
			if (basketballCourt == null) {
				return;
			}
			basketballCourt.configureIncludeOOB(new_includeOOB, new_excludeEndOOB, new_excludeLeftOOB,
					new_excludeRightOOB);
		}

		/**
		 * Indicated whether the modified court should include OOB after made new.
		 * 
		 * @return true if it should include OOB, false otherwise.
		 */
		public boolean isNew_includeOOB() {
			return new_includeOOB;
		}

		/**
		 * Indicate whether the modified court should include OOB after made new.
		 * 
		 * @param new_includeOOB true if it should include OOB, false otherwise.
		 */
		public void setNew_includeOOB(boolean new_includeOOB) {
			this.new_includeOOB = new_includeOOB;
		}

		/**
		 * Indicated whether the modified court should exclude end OOB after made new.
		 * 
		 * @return true if it should exclude end OOB, false otherwise.
		 */
		public boolean isNew_excludeEndOOB() {
			return new_excludeEndOOB;
		}

		/**
		 * Indicate whether the modified court should exclude end OOB after made new.
		 * 
		 * @param new_excludeEndOOB true if it should exclude end OOB, false otherwise.
		 */
		public void setNew_excludeEndOOB(boolean new_excludeEndOOB) {
			this.new_excludeEndOOB = new_excludeEndOOB;
		}

		/**
		 * Indicated whether the modified court should exclude left OOB after made new.
		 * 
		 * @return true if it should exclude left OOB, false otherwise.
		 */
		public boolean isNew_excludeLeftOOB() {
			return new_excludeLeftOOB;
		}

		/**
		 * Indicate whether the modified court should exclude left OOB after made new.
		 * 
		 * @param new_excludeLeftOOB true if it should exclude left OOB, false otherwise.
		 */
		public void setNew_excludeLeftOOB(boolean new_excludeLeftOOB) {
			this.new_excludeLeftOOB = new_excludeLeftOOB;
		}

		/**
		 * Indicated whether the modified court should exclude right OOB after made new.
		 * 
		 * @return true if it should exclude right OOB, false otherwise.
		 */
		public boolean isNew_excludeRightOOB() {
			return new_excludeRightOOB;
		}

		/**
		 * Indicate whether the modified court should exclude right OOB after made new.
		 * 
		 * @param new_excludeRightOOB true if it should exclude right OOB, false otherwise.
		 */
		public void setNew_excludeRightOOB(boolean new_excludeRightOOB) {
			this.new_excludeRightOOB = new_excludeRightOOB;
		}

	}
}
