/*
 * Keeps a play as an ordered list of frames, along with its metadata: name, newline-separated note
 * fields, team, series and category labels, season, color and authorship fields. Each play is tied
 * to a Project, whose sport module decides two things: whether every frame owns its own court or
 * the play holds a single court, and the minimum frame count that adjustFrameCount pads to. Name,
 * field and frame edits call setModified, which stamps the time, marks the project dirty and
 * publishes a PlayModifiedEvent. write and read stream the play in a versioned binary layout whose
 * field order must match, and older versions fill defaults. copy duplicates frames, stencils and
 * courts, and moves labels and per-play DataTree data into a target project.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.drm.DRM;
import com.wellarel.commons.drm.DRMSubject;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.commons.util.StringUtils;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.LabelSet.Label;
import com.wellarel.fastdraw.PlayThumbnail;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourt;
import com.wellarel.fastdraw.sport.basketball.court.NBACourt;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.regex.Matcher;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.bushe.swing.event.EventBus;

/**
 * The frames are the list elements themselves, so list operations such as add, remove and clear
 * act directly on the play's frames. As a DRMSubject, the play hands itself to the lazily created
 * DRM wrapper.
 */
public class Play extends ArrayList<Frame> implements DRMSubject {
    /**
     * Shared bundle supplying the frame label pattern, the delete and clear confirmation texts,
     * and the placeholder label text used when a label is missing.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.drawing.Drawing");

    /**
     * Owning project; its sport module is consulted on almost every court and frame-count
     * decision, so it must never be null.
     */
    private Project project;
    /**
     * Play-level court, only used when the sport module is not court-per-frame; in court-per-frame
     * mode read sets it to null and getCourt ignores it.
     */
    private Court court;
    private String name = "";
    /**
     * Holds several fields joined by newlines; field 0 is what getNotes and setNotes expose.
     */
    private String notes = "";
    private Label series, team, category;
    private Date created, modified;
    /**
     * Identity key for this play; it also names the play's node under "plays" in the project
     * DataTree.
     */
    protected String uuid;
    private PlayThumbnail thumbnail;
    private boolean isBuildingBlock = false;
    private boolean isSingleCourt = true;
    /**
     * Set back to true by every setModified call and by the constructor.
     */
    boolean archive = true;
    public boolean checked = false;
    private Color color = Color.white;
    private int season;
    /**
     * Format version last read or written; write overwrites it with PLAY_VERSION before emitting
     * it.
     */
    private byte version;

    private String dRMHash = "";
    private String authorId = "";
    private String authorName = "";
    /**
     * Defaults to the play's own UUID in the constructor; setOriginId(contentId, itemId) replaces
     * it with a "content:item" pair.
     */
    private String originId = "";
    private String generator = "";
    private String generatorVersion = "";


    public Play(Project project) {
        this(project, true);
    }

    /**
     * Generates a fresh UUID and timestamps. When createFrames is true, it immediately pads the
     * play to the sport's minimum frame count; read passes false so that only streamed frames are
     * added.
     */
    public Play(Project project, boolean createFrames) {
        this.project = project;
        uuid = UUID.randomUUID().toString();
        originId = uuid;
        created = modified = new Date();
        archive = true;
        if (createFrames) {
            adjustFrameCount();
        }
    }

    /**
     * copies a play within its project
     * generates a new play UUID
     */
    public Play(Play p) {
        // The chained constructor creates a new UUID and no frames. Because the project stays the
        // same while the UUIDs differ, copy also duplicates the source's play data under the new
        // UUID.
        this(p.project, false);
        p.copy(p, this, p.project);
    }

    /**
     * copies a play into the target project
     * keeps the given play's UUID
     */
    public Play(Play p, Project targetProject) {
        // The chained constructor pads frames, but copy clears them and rebuilds them from the
        // source. Play data is copied only when targetProject differs from the source project,
        // since the UUID is shared.
        this(targetProject);
        this.uuid = p.uuid;
        p.copy(p, this, targetProject);
    }

    /**
     * Builds a new play in targetProject that carries the source UUID.
     */
    public static Play copy(Play source, Project targetProject) {
        return copy(source, null, targetProject);
    }

    /**
     * With a null target, a new play is made in targetProject and given the source UUID. Labels
     * are re-resolved by their text through the target project's label sets, so they end up
     * belonging to the target project.
     */
    private static Play copy(Play source, Play target, Project targetProject) {
        if (target == null) {
            target = new Play(targetProject);
            target.uuid = source.uuid;
        }
        target.court = (source.court == null ? null : source.court.copy());
        target.team = (source.team == null ? null : targetProject.getTeamSet().add(source.team.getText()));
        target.series = (source.series == null ? null : targetProject.getSeriesSet().add(source.series.getText()));
        target.category = (source.category == null ? null : targetProject.getCategorySet().add(source.category.getText()));
        target.name = source.name;
        target.notes = source.notes;
        target.season = source.season;
        target.isBuildingBlock = source.isBuildingBlock;
        target.isSingleCourt = source.isSingleCourt;
        target.created = source.created;
        target.modified = source.modified;

        target.dRMHash = source.dRMHash;
        target.authorId = source.authorId;
        target.authorName = source.authorName;
        target.originId = source.originId;
        target.generator = source.generator;
        target.generatorVersion = source.generatorVersion;

        // Existing target frames are discarded before rebuilding; each frame gets a copied court
        // and copied stencils, so the two plays share no mutable drawing objects.
        target.clear();
        for (Frame src : source) {
            Frame dest = new Frame(target, (src.getActualCourt() == null ? null : src.getActualCourt().copy()));
            for (Stencil s : src) {
                dest.add(s.copy());
            }
            dest.setDescription(src.getDescription());
            dest.setDefaultLabel(src.getDefaultLabel());
            dest.setCustomLabel(src.getCustomLabel());
            target.add(dest);
        }
        // Re-pads and renumbers, since the source may have fewer frames than the minimum.
        target.adjustFrameCount();

        // When both plays live in one project under one UUID, they already resolve to the same
        // DataTree node, so copying would be redundant.
        if (source.project != targetProject || !source.getUUID().equals(target.getUUID())) {
            DataTree playData = source.checkPlayData();
            if (playData != null) {
                target.getPlayData().copyFrom(playData);
            }
        }

        return target;
    }

    /**
     * Copies into an existing play using that play's own project.
     */
    public static Play copy(Play source, Play target) {
        return copy(source, target, target.getProject());
    }

    /**
     * Created lazily once and then reused for the play's lifetime.
     */
    public PlayThumbnail getThumbnail() {
        if (thumbnail == null) {
            thumbnail = new PlayThumbnail(this);
        }
        return thumbnail;
    }

    /**
     * Returns a snapshot list, so later changes to the play do not affect it.
     */
    private ArrayList<Frame> getFrames() {
        return new ArrayList<Frame>(this);
    }

    /**
     * Re-points each frame's owner to this play before adding it, then pads and relabels.
     */
    private void setFrames(ArrayList<Frame> frames) {
        clear();
        for (Frame f : frames) {
            f.setPlay(this);
        }
        addAll(frames);
        adjustFrameCount();
    }

    /**
     * Identity comparison replaces ArrayList's element-wise equals, so list methods such as
     * indexOf or remove(Object) on collections of plays distinguish two plays with equal frames.
     */
    public boolean equals(Object o) {
        return this == o;
    }

    public String toString() {
        return name;
    }

    /**
     * The query is lowercased once and compared against lowercased plain-text versions of the
     * name, notes, coaching points and non-empty frames. Frame.containsText therefore receives the
     * already lowercased text.
     */
    public boolean containsText(String text) {
        text = text.toLowerCase();

        if (name.toLowerCase().contains(text)) {
            return true;
        }
        if (HtmlEditor.makePlainText(notes).toLowerCase().contains(text)) {
            return true;
        }

        String[] cp = getCoachingPoints();
        if (cp != null) {
            for (String s : cp) {
                if (HtmlEditor.makePlainText(s).toLowerCase().contains(text)) {
                    return true;
                }
            }
        }

        for (Frame f : this) {
            if (!f.isEmpty() && f.containsText(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: with a minimum of 4 and one existing frame in court-per-frame mode, three frames
     * are appended, each copying the previous last frame's court. All four are then labelled by
     * formatting the "frame.0" pattern with 1 to 4. An empty play gets a newly configured NBACourt
     * for its first frame.
     */
    protected void adjustFrameCount() {
        while (this.size() < project.getSportModule().getMinimumFramesPerPlay()) {
            Frame frame = null;
            if (project.getSportModule().isCourtPerFrame()) {
                if (this.size() == 0) {
                    NBACourt court = new NBACourt();
                    court.configure(true, false, false, false, false, false, false, false);
                    frame = new Frame(this, court);
                } else {
                    frame = new Frame(this, get(this.size() - 1).getCourt().copy());
                }
            } else {
                frame = new Frame(this);
            }
            this.add(frame);
        }

        // Labels are rewritten on every call, so deletions and insertions keep the numbering
        // contiguous.
        for (int i = 0; i < size(); i++) {
            get(i).setDefaultLabel(MessageFormat.format(resourceBundle.getString("frame.0"), i + 1));
        }
    }

    /**
     * In court-per-frame mode the first frame's court represents the play. A play with no frames
     * gets a freshly created default court that is not stored anywhere.
     */
    public Court getCourt() {
        if (project.getSportModule().isCourtPerFrame()) {
            if (size() > 0) {
                return get(0).getCourt();
            }

            return project.getSportModule().getCourtFactory().createDefault();
        } else {
            return court;
        }
    }

    /**
     * In court-per-frame mode each frame receives its own copy, so a later edit to one frame's
     * court does not leak into the others.
     */
    public void setCourt(Court court) {
        if (project.getSportModule().isCourtPerFrame()) {
            for (Frame f : this) {
                f.setCourt(court.copy());
            }
        } else {
            this.court = court;
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Null is ignored and the name is trimmed; setModified only fires when the trimmed value
     * actually differs.
     */
    public void setName(String name) {
        if (name == null) {
            return;
        }
        String newName = name.trim();
        if (!(newName.equals(this.name))) {
            this.name = newName;
            setModified();
        }
    }

    public String getNotes() {
        return getField(0);
    }

    public void setNotes(String n) {
        setField(n, 0);
    }

    /**
     * Splitting with limit -1 keeps trailing empty fields, so "a\n\nb" yields ["a", "", "b"]. An
     * index past the end raises an exception that is caught, so getField(5) returns "".
     */
    public String getField(int i) {
        try {
            String[] s = notes.split("\n", -1);
            if (s[i] == null) {
                return "";
            }
            return s[i];
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Null input is ignored. If i lies past the last field, the array grows to i + 1, leaving null
     * slots between the old end and i; for notes "a", setField("x", 2) builds ["a", null, "x"]
     * before joining.
     */
    public void setField(String n, int i) {
        if (n == null) {
            return;
        }
        if (notes == null) {
            notes = "";
        }
        n = n.trim();

        String[] s = notes.split("\n", -1);
        if (s.length <= i) {
            String[] s2 = new String[i + 1];
            System.arraycopy(s, 0, s2, 0, s.length);
            s = s2;
        }
        s[i] = n;

        notes = StringUtils.join(s, "\n");
        setModified();
    }

    public String[] getFields() {
        if (notes == null) {
            notes = "";
        }
        return notes.split("\n", -1);
    }

    /**
     * Replaces all fields at once and marks the play modified.
     */
    public void setFields(String[] s) {
        notes = StringUtils.join(s, "\n");
        setModified();
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getModified() {
        return modified;
    }

    /**
     * Updates the timestamp, flags the play for archiving, marks the project dirty and publishes a
     * PlayModifiedEvent so listeners can refresh.
     */
    public void setModified() {
        modified = new Date();
        archive = true;
        project.setDirty(true);
        EventBus.publish(new PlayModifiedEvent(this));
    }

    /**
     * Sets the timestamp only, without the dirty flag or event, as read does when restoring stored
     * values.
     */
    public void setModified(Date modified) {
        this.modified = modified;
    }

    public Label getTeam() {
        return team;
    }

    /**
     * Null is ignored, so a team cannot be cleared through this setter; setCategory, by contrast,
     * accepts null.
     */
    public void setTeam(Label team) {
        if (team == null) {
            return;
        }
        this.team = team;
    }

    public Label getSeries() {
        return series;
    }

    public void setSeries(Label series) {
        if (series == null) {
            return;
        }
        this.series = series;
    }

    public Label getCategory() {
        return category;
    }

    public void setCategory(Label category) {
        this.category = category;
    }

    public boolean isBuildingBlock() {
        return isBuildingBlock;
    }

    public void setBuildingBlock(boolean buildingBlock) {
        isBuildingBlock = buildingBlock;
    }

    public boolean isSingleCourt() {
        return isSingleCourt;
    }

    public void setSingleCourt(boolean singleCourt) {
        isSingleCourt = singleCourt;
    }

    public String getUUID() {
        return uuid;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    /**
     * Changing the UUID detaches the play from any DataTree node stored under the old UUID.
     */
    @Deprecated
    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public boolean isArchive() {
        return archive;
    }

    public void setArchive(boolean archive) {
        this.archive = archive;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public Color getColor() {
        return this.color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Project getProject() {
        return project;
    }

    /**
     * An empty frame is removed without asking; otherwise a confirmation dialog must return YES.
     * The list is then re-padded and renumbered, so deleting below the minimum immediately adds a
     * fresh frame at the end.
     */
    public void delete(int index) {
        if ((get(index).isEmpty()) || JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(), MessageFormat.format(resourceBundle.getString("are.you.sure.you.want.to.delete.frame.0.from.the.play"), index + 1), Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
            remove(index);
            adjustFrameCount();
            setModified();
        }
    }

    /**
     * In court-per-frame mode the new frame gets a copy of the play's representative court;
     * otherwise its court is null. The frame is inserted at index, shifting later frames, and
     * labels are renumbered.
     */
    public Frame insert(int index) {
        Frame nu = new Frame(this, project.getSportModule().isCourtPerFrame() ? getCourt().copy() : null);
        add(index, nu);
        adjustFrameCount();
        setModified();
        return nu;
    }

    /**
     * The frame stays in place with its stencils removed. Confirmation is skipped when the frame
     * is already empty.
     */
    public void clear(int index) {
        if ((get(index).isEmpty()) || JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(), MessageFormat.format(resourceBundle.getString("are.you.sure.you.want.to.clear.the.contents.of.frame"), index + 1), Commons.getAppName(), JOptionPane.YES_NO_OPTION)) {
            get(index).clear();
            setModified();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //Media methods          
    ///////////////////////////////////////////////////////////////////////////
    class ThumbnailIcon implements Icon {

        /**
         * Target icon width in pixels.
         */
        int w;

        /**
         * Renders only the first frame, scaled to the given width, with height following the
         * court's aspect ratio.
         */
        ThumbnailIcon(int width) {
            this.w = width;
        }

        public int getIconHeight() {
            try {
                // Example: with w = 100, a court length of 94 and a width of 50 give a height of
                // 188. Any failure while reading the court falls back to 10 pixels.
                return (int) (w * getCourt().getLength() / getCourt().getWidth());
            } catch (Exception e) {
                return 10;
            }
        }

        public int getIconWidth() {
            return w;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            Frame frame = get(0);
            // Rendering options are taken from the current play editor and applied to this frame.
            RenderProperties props = new RenderProperties(FastDrawController.currentPlayEditor().renderProps, frame);

            Graphics2D g2d = (Graphics2D) g;
            Rectangle oldClip = g2d.getClipBounds();

            // Pushed hints are popped at the end; the transform, stroke and clip are saved here
            // and restored after rendering so the caller's Graphics state is left as it was.
            Rendering.push(g2d, Rendering.normalRenderingHints);

            AffineTransform tr = g2d.getTransform();
            Stroke st = g2d.getStroke();
            g2d.translate(x, y);

            g2d.setBackground(Color.white);
            g2d.clearRect(0, 0, getIconWidth(), getIconHeight());
            g2d.setColor(Color.black);

            // Maps the court width onto w - 1 pixels. The clip is widened by one pixel, expressed
            // in court units as 1 / scale, so the right edge line is not cut off.
            double scale = ((double) w - 1) / getCourt().getWidth();
            g2d.scale(scale, scale);
            Rectangle2D.Double bounds = (Rectangle2D.Double) getCourt().getSubCourtRectangle().getBounds2D();
            bounds.width += 1 / scale;

            // Rotates horizontal courts a quarter turn and shifts them by the court length, so the
            // drawing lands back in positive icon coordinates.
            if (getCourt().getOrientation() == Court.Orientation.Horizontal) {
                g2d.rotate(-Math.PI / 2);
                g2d.translate(-getCourt().getLength(), 0);
            }
            // Moves the sub-court origin to the icon corner and clips to the sub-court, so only
            // that area is drawn.
            g2d.translate(-bounds.x, -bounds.y);
            g2d.clip(bounds);
            frame.render(g2d, props);
            g2d.setTransform(tr);
            g2d.setStroke(st);
            g2d.setClip(oldClip);

            Rendering.pop(g2d);
        }
    }

    class ThumbnailStripIcon implements Icon {

        int w;

        /**
         * Draws every used frame side by side, each in a cell w pixels wide separated by a
         * one-pixel gap.
         */
        ThumbnailStripIcon(int width) {
            this.w = width;
        }

        public int getIconHeight() {
            return (int) (w * getCourt().getLength() / getCourt().getWidth());
        }

        public int getIconWidth() {
            // Example: with three non-empty frames and w = 60 the width is 183. When every frame
            // is empty the count is 0, so max keeps one cell for the single frame that
            // getUsedFrames supplies.
            return (w + 1) * Math.max(1, getUsedFrameCount());
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            ArrayList<Frame> used = getUsedFrames();
            Graphics2D g2d = (Graphics2D) g;
            Rectangle oldClip = g2d.getClipBounds();

            Rendering.push(g2d, Rendering.normalRenderingHints);

            AffineTransform tr = g2d.getTransform();
            Stroke st = g2d.getStroke();

            g2d.setBackground(Color.white);
            g2d.clearRect(x, y, getIconWidth(), getIconHeight());
            g2d.setColor(Color.black);

            // The scale comes from the play's representative court, and the clip bounds from the
            // first used frame's sub-court; both are reused for every cell.
            double scale = ((double) w - 1) / getCourt().getWidth();
            Rectangle2D.Double bounds = (Rectangle2D.Double) used.get(0).getCourt().getSubCourtRectangle().getBounds2D();
            bounds.width += 1 / scale;

            for (int i = 0; i < used.size(); i++) {
                Frame frame = used.get(i);
                RenderProperties props = new RenderProperties(FastDrawController.currentPlayEditor().renderProps, frame);
                // Each cell starts from the saved transform, which is restored at the end of the
                // iteration, so offsets and scales do not accumulate across frames.
                g2d.translate(x + (w + 1) * i, y);
                g2d.scale(scale, scale);
                if (frame.getCourt().getOrientation() == Court.Orientation.Horizontal) {
                    g2d.rotate(-Math.PI / 2);
                    g2d.translate(-frame.getCourt().getLength(), 0);
                }
                g2d.translate(-bounds.x, -bounds.y);
                g2d.clip(bounds);
                g2d.setColor(Color.black);
                frame.render(g2d, props);

                g2d.setTransform(tr);
                g2d.setClip(oldClip);
            }
            g2d.setStroke(st);
            Rendering.pop(g2d);
        }
    }
    // Thumbnail icons for the dropdown, the library and the frame strip
    private Icon dropdownThumbnail = new ThumbnailIcon(THUMB_WIDTH_DROPDOWN);
    /**
     * Instance icons are built with each play and are redrawn on every paint rather than cached as
     * images.
     */
    private Icon libraryThumbnail = new ThumbnailIcon(THUMB_WIDTH_LIBRARY);
    private Icon stripThumbnail = new ThumbnailStripIcon(THUMB_WIDTH_STRIP);
    ///////////////////////////////////////////////////////////////////////////
    public static final int PLAY_VERSION = 7;
    /**
     * Thumbnail widths in pixels for the dropdown, the library and each cell of the frame strip.
     */
    public static final int THUMB_WIDTH_DROPDOWN = 60;
    public static final int THUMB_WIDTH_LIBRARY = 100;
    public static final int THUMB_WIDTH_STRIP = 60;
    // Plays without a stored season that were created before this date get season 2008
    public static final Date cutoff;

    static {
        Calendar cal = Calendar.getInstance();
        cal.set(2009, Calendar.JULY, 1); //July 1, 2009
        cutoff = cal.getTime();
    }

    public Icon getDropDownThumbnail() {
        return dropdownThumbnail;
    }

    public Icon getLibraryThumbnail() {
        return libraryThumbnail;
    }

    public Icon getThumbnailStrip() {
        return stripThumbnail;
    }

    /**
     * Returns the non-empty frames in order. If all frames are empty but some exist, the first
     * frame alone is returned, so thumbnails always have something to draw.
     */
    public ArrayList<Frame> getUsedFrames() {
        ArrayList<Frame> used = new ArrayList<Frame>();
        for (Frame frame : this) {
            if (!frame.isEmpty()) {
                used.add(frame);
            }
        }
        if (used.isEmpty() && size() > 0) {
            used.add(get(0));
        }
        return used;
    }

    /**
     * Unlike getUsedFrames, this count can be 0.
     */
    public int getUsedFrameCount() {
        int count = 0;
        for (Frame frame : this) {
            if (!frame.isEmpty()) {
                count++;
            }
        }
        return count;
    }

    public boolean isEmptyPlay() {
        for (Frame frame : this) {
            if (!frame.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The one Matcher is reset onto each candidate text in turn. Notes are matched raw rather than
     * as plain text, and frames without a description are skipped.
     */
    public boolean matches(Matcher m) {
        m.reset(name);
        if (m.find()) {
            return true;
        }

        m.reset(notes);
        if (m.find()) {
            return true;
        }

        for (Frame f : this) {
            if (f.getDescription() != null) {
                m.reset(f.getDescription());
                if (m.find()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The layout must stay in step with read. It consists of a version byte and a placeholder
     * byte, a sport-specific block, then uuid, name, notes, team and series UUIDs, timestamps,
     * season, ARGB color, the six DRM strings, and finally a short frame count followed by each
     * frame. writeUTF fails on strings over 65535 encoded bytes.
     */
    public void write(DataOutputStream dos, Project project) throws IOException {
        version = PLAY_VERSION;
        dos.writeByte(this.version);
        dos.writeByte(-1); //was courtId
        // Derived from the sport rather than the module and passed to every Frame.write, so
        // basketball-style frames carry their own courts.
        boolean isCourtPerFrame = false;
        switch (project.getSport()) {
            case ZERO:
            case BASKETBALL:
                dos.writeBoolean(isBuildingBlock);
                dos.writeBoolean(isSingleCourt);
                isCourtPerFrame = true;
                break;
            case FOOTBALL:
            case SOCCER:
            case VOLLEYBALL:
            case HOCKEY:
            case LACROSSE:
                // Writing can assign a placeholder category to the play itself, because a UUID
                // must be emitted.
                if (category == null) {
                    category = project.getCategorySet().add(resourceBundle.getString("unknown1"));
                }
                dos.writeUTF(category.getUUID());
                dos.writeBoolean(isBuildingBlock);
                court.write(dos);
                break;
        }
        dos.writeUTF(uuid);
        dos.writeUTF(name);
        dos.writeUTF(notes);

        // A missing team or series is replaced in the play and the project sets by a placeholder
        // label, so a UUID is always written.
        if (team == null) {
            team = project.getTeamSet().add(resourceBundle.getString("unknown1"));
        }
        if (series == null) {
            series = project.getSeriesSet().add(resourceBundle.getString("unknown1"));
        }

        dos.writeUTF(team.getUUID());
        dos.writeUTF(series.getUUID());
        dos.writeLong(created.getTime());
        dos.writeLong(modified.getTime());
        dos.writeInt(season);
        dos.writeInt(color.getRGB());

        dos.writeUTF(dRMHash);
        dos.writeUTF(authorId);
        dos.writeUTF(authorName);
        dos.writeUTF(originId);
        dos.writeUTF(generator);
        dos.writeUTF(generatorVersion);
        dos.writeShort(size());
        for (Frame f : this) {
            f.write(dos, isCourtPerFrame);
        }
    }

    /**
     * Rejects streams newer than PLAY_VERSION. Each field is read only when the stored version is
     * high enough to contain it, otherwise the play keeps the constructor's defaults. The court id
     * byte and the two legacy basketball courts are passed to Frame.read for older layouts.
     */
    public static Play read(DataInputStream dis, Project project, SportModule module, BasketballCourt oldHalf, BasketballCourt oldFull) throws IOException {
        Play play = new Play(project, false);
        byte version = dis.readByte();
        play.version = version;
        if (version > PLAY_VERSION) {
            throw new IOException("Wrong play version.");
        }
        byte courtId = dis.readByte();
        boolean isCourtPerFrame = module.isCourtPerFrame();
        switch (project.getSport()) {
            case ZERO:
            case BASKETBALL:
                if (version >= 3) {
                    play.isBuildingBlock = dis.readBoolean();
                    play.isSingleCourt = dis.readBoolean();
                }
                // Assertions only run with -ea; they check that the module's court-per-frame flag
                // agrees with the sport.
                assert isCourtPerFrame;
                play.court = null;
                break;
            case FOOTBALL:
            case SOCCER:
            case VOLLEYBALL:
            case HOCKEY:
            case LACROSSE:
                String categoryUUID = dis.readUTF();
                // An unknown category UUID falls back to the module's default category, added to
                // the project set.
                play.category = project.getCategorySet().getByUUID(categoryUUID);
                if (play.category == null) {
                    play.category = project.getCategorySet().add(module.defaultCategory());
                }

                play.isBuildingBlock = dis.readBoolean();
                assert !isCourtPerFrame;
                play.court = module.getCourtFactory().read(dis);
                break;
        }

        play.uuid = dis.readUTF();
        play.name = dis.readUTF();
        play.notes = dis.readUTF();

        String teamUUID = dis.readUTF();
        String seriesUUID = dis.readUTF();
        // UUIDs that no longer resolve in this project get placeholder labels, mirroring write.
        play.team = project.getTeamSet().getByUUID(teamUUID);
        play.series = project.getSeriesSet().getByUUID(seriesUUID);

        if (play.team == null) {
            play.team = project.getTeamSet().add(resourceBundle.getString("unknown1"));
        }
        if (play.series == null) {
            play.series = project.getSeriesSet().add(resourceBundle.getString("unknown1"));
        }

        play.created = new Date(dis.readLong());
        play.modified = new Date(dis.readLong());

        // Files older than version 2 derive the season: created before the cutoff gives the fixed
        // value from the cutoff note, and anything else gets the current season.
        if (version >= 2) {
            play.season = dis.readInt();
        } else if (play.created.before(cutoff)) {
            play.season = 2008;
        } else {
            play.season = SeasonComboBox.getCurrentSeason();
        }

        if (version >= 4) {
            // The second argument keeps the alpha byte that getRGB wrote.
            play.color = new Color(dis.readInt(), true);
        }

        if (version >= 5) {
            play.setDRMHash(dis.readUTF());
            play.setAuthorId(dis.readUTF());
            play.setAuthorName(dis.readUTF());
        }
        if (version >= 6) {
            play.setOriginId(dis.readUTF());
        }
        if (version >= 7) {
            play.setGenerator(dis.readUTF());
            play.setGeneratorVersion(dis.readUTF());
        }

        short framecount = dis.readShort();
        for (int i = 0; i < framecount; i++) {
            play.add(Frame.read(dis, play, module, courtId, oldHalf, oldFull));
        }

        // Files older than version 3 lack the out-of-bounds court setting. If any frame has
        // out-of-bounds players, every frame's court is configured to include that area; otherwise
        // none are, so all frames share one setting.
        if (project.getSport() == Sport.BASKETBALL && version < 3) {
            boolean outOfBounds = false;
            for (Frame f : play) {
                if (f.hasOutOfBoundsPlayers()) {
                    outOfBounds = true;
                    break;
                }
            }

            for (Frame f : play) {
                ((BasketballCourt) f.getCourt()).configureIncludeOOB(outOfBounds);
            }
        }
        return play;
    }

    /**
     * Serializes with write into memory; any failure yields null instead of an exception.
     */
    public byte[] getBytes(Project project) {
        ByteArrayOutputStream baos = null;
        try {
            write(new DataOutputStream(baos = new ByteArrayOutputStream()), project);
            return baos.toByteArray();
        } catch (Exception e) {
            try {
                baos.close();
            } catch (Exception ex) {
            }
            return null;
        } finally {
            try {
                baos.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Uses the SportModule instance from Commons and no legacy courts, and returns null on any
     * read failure.
     */
    public static Play read(byte[] bytes, Project project) {
        InputStream bais = null;
        try {
            return read(new DataInputStream(bais = new ByteArrayInputStream(bytes)), project, Commons.getInstance(SportModule.class), null, null);
        } catch (Exception e) {
            try {
                bais.close();
            } catch (Exception ex) {
            }
            return null;
        } finally {
            try {
                bais.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The play's node is fetched with getDataTree, whose result copy checks for null; getPlayData
     * uses putDataTree at both levels instead.
     */
    public DataTree checkPlayData() {
        return project.getDatatree().putDataTree("plays").getDataTree(getUUID());
    }

    public DataTree getPlayData() {
        return project.getDatatree().putDataTree("plays").putDataTree(getUUID());
    }

    public DataTree getPlayData(String node) {
        return getPlayData().getDataTree(node);
    }

    public DataTree putPlayData(String node) {
        return getPlayData().putDataTree(node);
    }

    /**
     * Drops the existing node entirely before copying, so keys absent from data do not survive.
     */
    public void replacePlayData(DataTree data) {
        project.getDatatree().putDataTree("plays").removePermanently(getUUID());
        getPlayData().copyFrom(data);
    }

    /**
     * Example: a stored table of 5 entries yields its last 3, since the first two entries are
     * skipped; the table needs at least two entries. Null means the play has no coaching points
     * node.
     */
    public String[] getCoachingPoints() {
        DataTree cpData = getPlayData("coachingpoints");
        if (cpData != null) {
            String[] cp = cpData.getStringArray("table");
            return Arrays.asList(cp).subList(2, cp.length).toArray(new String[cp.length - 2]);
        }
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // DRM stuff                                                             //
    ///////////////////////////////////////////////////////////////////////////
    private DRM drmWrapper = null;

    /**
     * One wrapper per play, created on first use.
     */
    public DRM getDRM() {
        if (drmWrapper == null) {
            drmWrapper = new DRM(this);
        }
        return drmWrapper;
    }

    public String getDRMHash() {
        return dRMHash;
    }

    public void setDRMHash(String dRMHash) {
        this.dRMHash = dRMHash;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        // Null is stored as "Unknown" so the field always holds text for write.
        this.authorName = (authorName == null) ? "Unknown" : authorName;
    }

    public String getOriginId() {
        return originId;
    }

    public void setOriginId(String originId) {
        this.originId = originId;
    }

    public void setOriginId(String contentId, String itemId) {
        this.originId = buildOriginId(contentId, itemId);
    }

    /**
     * Example: ("c1", "i9") gives "c1:i9"; String.format turns a null part into "null".
     */
    public static String buildOriginId(String contentId, String itemId) {
        return String.format("%s:%s", contentId, itemId);
    }

    public String getGenerator() {
        return generator;
    }

    public void setGenerator(String generator) {
        this.generator = generator;
    }

    public String getGeneratorVersion() {
        return generatorVersion;
    }

    public void setGeneratorVersion(String generatorVersion) {
        this.generatorVersion = generatorVersion;
    }
    // end DRM stuff ////////////////////////////////////////////////////////////                
}
