/*
 * Holds one frame of a play as a list of stencils, re-sorted by their natural order after every
 * add or reorder, together with a description, a default label, an optional custom label and an
 * optional court. The sport module decides which court applies: per-frame sports use the frame's
 * own court, and all others defer to the play. Queries filter the stencils by kind, find the
 * topmost stencil under a rectangle, and work out the single player holding the ball. write and
 * the two static read methods share one binary layout: an optional court, the description, an
 * optional -1 marker followed by the custom label, then a stencil count and the stencils.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.text.HtmlUtils;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.fastdraw.actions.FastBuildAction;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.sport.SportFeatureSelector;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.stencil.BallStencil;
import com.wellarel.fastdraw.stencil.BasketballPlayerStencil;
import com.wellarel.fastdraw.stencil.PlayerStencil;
import com.wellarel.fastdraw.stencil.PositionStencil;
import com.wellarel.fastdraw.stencil.SVGStencil;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.io.IOUtils;

/**
 * A frame within a play.
 */
public class Frame extends ArrayList<Stencil> {

    /**
     * Shared by the description defaults and the message thrown when no single ball holder can be
     * found.
     */
    private static ResourceBundle resourceBundle = ResourceBundle
            .getBundle("com.wellarel.fastdraw.drawing.Drawing"); //$NON-NLS-1$

    /**
     * read compares each stored description against this text and replaces a match with an empty
     * description.
     */
    public final static String DEFAULT_DESCRIPTION = resourceBundle
            .getString("double.click.here.to.edit.frame.description");//$NON-NLS-1$

    public final static String DEFAULT_DESCRIPTION_HTML = resourceBundle.getString("html.double.click.here.to.edit");//$NON-NLS-1$

    private Play play;

    /**
     * The generated label; getLabel falls back to it whenever customLabel is null.
     */
    private String label = "";

    private String customLabel = null;

    private String description = ""; //$NON-NLS-1$

    /**
     * Only consulted when the sport module keeps a court per frame; otherwise the play's court is
     * used.
     */
    private Court court = null;

    /**
     * Leaves the court null. getCourt therefore returns null for per-frame sports until setCourt
     * is called.
     */
    public Frame(Play play) {
        this.play = play;
    }

    public Frame(Play play, Court court) {
        this.play = play;
        this.court = court;
    }

    /**
     * Deep-copies the stencils and the court through their copy methods, but binds the copy to the
     * given play rather than to src's play.
     */
    public Frame(Play play, Frame src) {
        this.play = play;
        for (Stencil s : src) {
            this.add(s.copy());
        }
        this.label = src.label;
        this.customLabel = src.customLabel;
        this.description = src.description;
        if (src.court != null) {
            this.court = src.court.copy();
        }
    }

    /**
     * Re-sorts the whole list after appending. Insertion order therefore matters only among
     * stencils that compare equal, because Collections.sort is stable. The result is always true.
     */
    public boolean add(Stencil s) {
        super.add(s);
        sortStencils();
        return true;
    }

    private void sortStencils() {
        Collections.sort(this);
    }

    /**
     * Each stencil is moved to the end and the list is then re-sorted. Because the sort is stable,
     * the stencil ends up last only among the stencils that compare equal to it; the sort key
     * still comes first.
     */
    public void sendToFront(Stencil[] ss) {
        for (Stencil s : ss) {
            this.remove(s);
            super.add(s);
            sortStencils();
        }
    }

    /**
     * This mirrors sendToFront. Inserting at index 0 before the stable sort places the stencil
     * first among the stencils that compare equal to it.
     */
    public void sendToBack(Stencil[] ss) {
        for (Stencil s : ss) {
            this.remove(s);
            super.add(0, s);
            sortStencils();
        }
    }

    /**
     * Identity equality replaces the element-wise comparison inherited from ArrayList, so two
     * frames with the same stencils remain distinct.
     */
    public boolean equals(Object o) {
        return o == this;
    }

    /**
     * Return the Court to be used for this Frame, whether it is a per-play Court or a per-Frame Court.
     * 
     * @return The Court that should be used for this Frame.
     */
    public Court getCourt() {
        // The module is looked up through play, project and sport on every call, so the frame must
        // already be attached to a play.
        return SportFeatureSelector.getModuleForSport(this.getPlay().getProject().getSport()).isCourtPerFrame() ? court
                : play.getCourt();
    }

    /**
     * Returns the frame's own field whatever the sport, which may be null, unlike getCourt.
     */
    public Court getActualCourt() {
        return court;
    }

    /**
     * Set the Court to be used for this Frame, whether it is a per-play Court or a per-Frame Court. If the latter is
     * used the Court is set for this Frame only. If the former is used then the Court will be set for the Play.
     * 
     * @param newCourt
     *            The Court that should be associated with this Frame.
     */
    public void setCourt(Court newCourt) {
        SportModule sportModule = SportFeatureSelector.getModuleForSport(this.getPlay().getProject().getSport());
        if (sportModule.isCourtPerFrame()) {
            this.court = newCourt;
        } else {
            play.setCourt(newCourt);
        }
    }

    public Play getPlay() {
        return play;
    }

    protected void setPlay(Play play) {
        this.play = play;
    }

    public String getLabel() {
        // Whenever the custom label is null, getLabel returns the default label.
        return customLabel == null ? label : customLabel;
    }

    public String getDefaultLabel() {
        return label;
    }

    public void setDefaultLabel(String label) {
        this.label = label;
    }

    public String getCustomLabel() {
        return customLabel;
    }

    /**
     * A null argument is stored as null. An empty string, or a value equal to the default label,
     * is also reduced to null. For example, if label is "Frame 2", setting "Frame 2" leaves no
     * custom label, so write emits no -1 marker.
     */
    public void setCustomLabel(String customLabel) {
        this.customLabel = customLabel;
        // Clear the custom label if it is empty or equals the default label, so the default label is not treated
        // as a custom one.
        if ("".equals(customLabel) || label.equals(customLabel)) {
            this.customLabel = null;
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        // A non-null description is required because write passes it to writeUTF.
        if (description == null) {
            throw new NullPointerException();
        }
        this.description = description;
    }

    /**
     * The court is drawn first and the stencils follow in list order. The sorted order therefore
     * doubles as the paint order, and later stencils cover earlier ones.
     */
    public void render(Graphics2D g, RenderProperties props) {
        getCourt().render(g, props, true);
        for (Stencil s : this) {
            s.renderImpl(g, props);
        }
    }

    /**
     * Scans from the end of the list, so the topmost painted stencil that intersects rect wins.
     * Returns null when none intersects.
     */
    public Stencil getStencilAt(Rectangle2D rect) {
        for (int i = this.size() - 1; i >= 0; i--) {
            Stencil s = this.get(i);
            if (s.intersects(rect, getCourt().getOrientation())) {
                return s;
            }
        }
        return null;
    }

    /**
     * Each explicitly flagged player counts as one candidate. A ball stencil also gives one
     * candidate: its closest player, unless that player is already flagged. For example, one
     * flagged player plus a ball nearest to a different player gives a count of 2 and throws. Ball
     * sources are tried only when the count is 0. The casts assume that any stencil reporting
     * isPlayerWithBall or isBallSource is a PlayerStencil.
     */
    public PlayerStencil getPlayerWithBall() throws IllegalStateException {
        PlayerStencil wball = null;
        int count = 0;

        // see if there is a player that has explicitly declared having the ball
        for (Stencil s : this) {
            if (s.isPlayerWithBall()) {
                wball = (PlayerStencil) s;
                count++;
            } else if (s instanceof BallStencil || (s instanceof SVGStencil && ((SVGStencil) s).isBall())) {
                PlayerStencil nearBall = FastBuildAction.getPlayerClosestTo(s.getStart(), this.getPlayers());
                // Skipping a closest player that is already flagged keeps the same holder from
                // being counted twice.
                if (nearBall != null && !((Stencil) nearBall).isPlayerWithBall()) {
                    // the player closest to a ball gets it
                    wball = nearBall;
                    count++;
                }
            }
        }

        // see if there is a ball source we can latch onto
        if (count == 0) {
            for (Stencil s : this) {
                if (s.isBallSource()) {
                    wball = (PlayerStencil) s;
                    count++;
                }
            }
        }

        // Both zero candidates and several candidates raise the same exception.
        if (count != 1) {
            throw new IllegalStateException(resourceBundle.getString("there.must.be.exactly.one.player.with.the.ball"));
        } else {
            return wball;
        }
    }

    /**
     * Selects players by isPlayer rather than by type, then casts each one to PlayerStencil.
     */
    public ArrayList<PlayerStencil> getPlayers() {
        ArrayList<PlayerStencil> players = new ArrayList<PlayerStencil>();
        for (Stencil s : this) {
            if (s.isPlayer()) {
                players.add((PlayerStencil) s);
            }
        }
        return players;
    }

    public ArrayList<PositionStencil> getPositions() {
        ArrayList<PositionStencil> players = new ArrayList<PositionStencil>();
        for (Stencil s : this) {
            if (s instanceof PositionStencil) {
                players.add((PositionStencil) s);
            }
        }
        return players;
    }

    public ArrayList<Stencil> getPasses() {
        ArrayList<Stencil> passes = new ArrayList<Stencil>();
        for (Stencil s : this) {
            if (s.isPass()) {
                passes.add(s);
            }
        }
        return passes;
    }

    public ArrayList<Stencil> getCuts() {
        ArrayList<Stencil> cuts = new ArrayList<Stencil>();
        for (Stencil s : this) {
            if (s.isCut()) {
                cuts.add(s);
            }
        }
        return cuts;
    }

    public ArrayList<Stencil> getScreens() {
        ArrayList<Stencil> screens = new ArrayList<Stencil>();
        for (Stencil s : this) {
            if (s.isScreen()) {
                screens.add(s);
            }
        }
        return screens;
    }

    public ArrayList<Stencil> getDribbles() {
        ArrayList<Stencil> dribbles = new ArrayList<Stencil>();
        for (Stencil s : this) {
            if (s.isDribble()) {
                dribbles.add(s);
            }
        }
        return dribbles;
    }

    public List<Stencil> getRoutes() {
        List<Stencil> routes = new ArrayList<Stencil>();
        for (Stencil s : this) {
            if (s.isRoute()) {
                routes.add(s);
            }
        }
        return routes;
    }

    /**
     * The query is lowercased once and compared with the plain-text, lowercased description. The
     * same lowercased query is then passed to each stencil. A null query throws from toLowerCase.
     */
    public boolean containsText(String text) {
        text = text.toLowerCase();
        if (HtmlEditor.makePlainText(description).toLowerCase().contains(text)) {
            return true;
        } else {
            for (Stencil s : this) {
                if (s.containsText(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only BasketballPlayerStencil points are tested, against the sub-court rectangle of the court
     * currently in effect.
     */
    public boolean hasOutOfBoundsPlayers() {
        for (Stencil s : this) {
            if (s instanceof BasketballPlayerStencil
                    && !getCourt().getSubCourtRectangle().contains(((BasketballPlayerStencil) s).getPoint())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A frame without stencils still counts as non-empty when its description has content, which
     * differs from the plain list meaning of isEmpty.
     */
    @Override
    public boolean isEmpty() {
        return super.isEmpty() && (description == null || !HtmlUtils.hasContent(description));
    }

    /**
     * includeCourt writes getCourt(), which may be the play's court. A custom label is preceded by
     * a short of -1. This is unambiguous because the stencil count that follows is never negative.
     */
    public void write(DataOutputStream dos, boolean includeCourt) throws IOException {
        if (includeCourt) {
            getCourt().write(dos);
        }
        dos.writeUTF(getDescription());
        if (getCustomLabel() != null) {
            dos.writeShort(-1);
            dos.writeUTF(getCustomLabel());
        }
        dos.writeShort(size());
        for (Stencil s : this) {
            s.writeStencil(dos);
        }
    }

    /**
     * For basketball, a courtId of -1 reads the court inline from the stream, 1 copies oldHalf and
     * any other value copies oldFull. Frames of other sports get no court here. The caller must
     * pass a courtId that matches whether the writer included the court.
     */
    public static Frame read(DataInputStream dis, Play play, SportModule module, byte courtId, Court oldHalf,
            Court oldFull) throws IOException {
        Frame f;
        if (module.getSport() == Sport.BASKETBALL) {
            if (courtId == -1) {
                f = new Frame(play, module.getCourtFactory().read(dis));
            } else {
                f = new Frame(play, courtId == 1 ? oldHalf.copy() : oldFull.copy());
            }
        } else {
            // Only basketball frames carry their own court here
            f = new Frame(play);
        }
        f.setDescription(dis.readUTF());
        // Turns a stored default placeholder back into an empty description.
        if (f.getDescription().equals(DEFAULT_DESCRIPTION)) {
            f.setDescription(""); //$NON-NLS-1$
        }
        short nstencils = dis.readShort();
        // A leading -1 means a custom label comes first; the real stencil count follows it.
        if (nstencils == -1) {
            f.setCustomLabel(dis.readUTF());
            nstencils = dis.readShort();
        }
        for (int j = 0; j < nstencils; j++) {
            Stencil s = Stencil.readStencil(dis);
            // add re-sorts after each stencil, so the resulting order comes from the sort rather
            // than from the stored order.
            f.add(s);
        }
        return f;
    }

    /**
     * Always includes the court. Any failure yields null instead of an exception.
     */
    public byte[] getBytes() {
        ByteArrayOutputStream baos = null;
        try {
            this.write(new DataOutputStream(baos = new ByteArrayOutputStream()), true);
            return baos.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                baos.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * For sports without per-frame courts, the stream begins with the play's court, and it is
     * installed on the play before the frame is read. The decoded frame is appended to the play.
     * Any failure returns null, though by then the play's court may already have been replaced.
     */
    public static Frame read(byte[] bytes, Play play, Sport sport) {
        SportModule module = SportFeatureSelector.getModuleForSport(sport);
        InputStream bais = null;
        try {
            DataInputStream dis = new DataInputStream(bais = new ByteArrayInputStream(bytes));
            if (!module.isCourtPerFrame()) {
                play.setCourt(module.getCourtFactory().read(dis));
            }
            // A courtId of -1 makes the basketball path read the frame's court inline.
            Frame frame = read(dis, play, module, (byte) -1, null, null);
            play.add(frame);
            return frame;
        } catch (Exception e) {
        } finally {
            IOUtils.closeQuietly(bais);
        }
        return null;
    }
}
