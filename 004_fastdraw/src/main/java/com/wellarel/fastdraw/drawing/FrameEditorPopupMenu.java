/*
 * Builds the right-click menu for one frame editor. The constructor reads the editor's frame and
 * selected stencils once, then appends entries in a fixed order. Each entry is gated by a row of
 * the ITEM table through includes, which checks the current sport's bit, the license level and the
 * shape of the selection. Labels come from a resource bundle keyed by the row name. Separators are
 * deferred through lastAdded, so a break shows only between visible entries. Actions run later
 * against the captured frame and selection; many stencil edits first report to the editor's
 * restore manager, then repaint and flag the play modified.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.ui.JScrollMenu;
import com.wellarel.commons.ui.RecentColorChooser;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.actions.FastBuildAction;
import com.wellarel.fastdraw.actions.FastDefenseAction;
import com.wellarel.fastdraw.actions.frame.ClearFrameAction;
import com.wellarel.fastdraw.actions.frame.DeleteFrameAction;
import com.wellarel.fastdraw.actions.frame.InsertAfterFrameAction;
import com.wellarel.fastdraw.actions.frame.InsertBeforeFrameAction;
import com.wellarel.fastdraw.actions.frame.RevertFrameAction;
import com.wellarel.fastdraw.actions.play.CopyFrameImageToClipboardAction;
import com.wellarel.fastdraw.actions.play.CopyPlayImageToClipboardAction;
import com.wellarel.fastdraw.actions.play.CopyPlaysAction;
import com.wellarel.fastdraw.actions.play.RevertPlayAction;
import com.wellarel.fastdraw.actions.stencil.FastColorAction;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.palette.SavedStencilDialog;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.sport.basketball.BasketballFastAddSource;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourt;
import com.wellarel.fastdraw.sport.football.court.FootballField;
import com.wellarel.fastdraw.stencil.BasketballPlayerStencil;
import com.wellarel.fastdraw.stencil.PlayerStencil;
import com.wellarel.fastdraw.stencil.PositionStencil;
import com.wellarel.fastdraw.stencil.RouteStencil;
import com.wellarel.fastdraw.stencil.Stencil;
import com.wellarel.fastdraw.transform.ProjectTransformer;
import com.wellarel.fastdraw.util.Clipboard;
import com.wellarel.fastdraw.util.ValueAction;
import com.ibm.icu.text.MessageFormat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class FrameEditorPopupMenu extends JPopupMenu {

    /**
     * Labels are looked up here in two ways: by ITEM enum name in toString, and by fixed keys such
     * as mirror.frame or customize. getString throws MissingResourceException for an absent key;
     * toString catches it, but the fixed-key lookups do not.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.drawing.Drawing");

    /**
     * Declaration order is not menu order; the sequence of calls in the constructor sets that.
     * Each row's flags are read only by includes, and the row name doubles as the bundle key in
     * toString.
     */
    enum ITEM {
        // sport bits (bit = 1 << (sport ordinal - 1)), product level, always, nothingSelected, singleSelection,
        // multipleSelection, selectionIncludesRoutes, selectionIncludesPositions, selectionIncludesPlayers,
        // selectionIncludesAnything, excludeForSingleFrameEditor
        Edit_Hockey_Rink_              (4  , ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, false),
        Edit_Lacrosse_Field_           (32 , ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, false),
        Edit_Volleyball_Court_         (256, ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, false),
        Edit_Soccer_Field_             (16 , ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, false),
        Edit_Football_Field_           (2  , ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, false),
        Edit_Basketball_Court_         (1  , ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, false),
        /**
         * 511 sets the nine low bits, so this row covers every sport ordinal from 1 through 9.
         */
        Frame                          (511, ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, false),
        Clear_Frame                    (511, ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, false),
        Clear_Offense                  (2  , ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, false),
        Clear_Defense                  (2  , ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, false),
        Clear_Special_Teams            (2  , ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, false),
        Delete_Frame                   (511, ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, true),
        Revert_Frame                   (511, ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, false),
        Insert_Before_Frame            (511, ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, true),
        Insert_After_Frame             (511, ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, true),
        /**
         * 49 is 1 + 16 + 32, the bits for sport ordinals 1, 5 and 6.
         */
        FastBuild_Frame                (49 , ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, true),
        Copy_Frame_To_Clipboard        (511, ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, true),
        Paste_Frame_From_Clipboard     (511, ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, true),
        Copy_Image_To_Clipboard        (511, ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, true),
        Copy_Play_To                   (511, ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, true),
        Revert_Play                    (511, ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, true),
        FastAdd                        (1  , ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, false),
        FastDefense                    (1  , ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, false),
        Mirror_Frame_Side_To_Side      (511, ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, false),
        Mirror_Frame_End_To_End        (511, ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, false),
        Delete_Selected_Stencil$       (511, ProductLevel.TRIAL, false, false  , false, false, false, false, false, true, false),
        Cut_Selected_Stencil$          (511, ProductLevel.TRIAL, false, false  , false, false, false, false, false, true, false),
        Copy_Selected_Stencil$         (511, ProductLevel.TRIAL, false, false  , false, false, false, false, false, true, false),
        Paste_Stencils                 (511, ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, false),
        /**
         * Rows with always set pass every selection state once the sport and level checks succeed;
         * this one also needs the ADVANCED level.
         */
        Undo                           (511, ProductLevel.ADVANCED, true ,  false, false, false, false, false, false, false, false),
        Redo                           (511, ProductLevel.ADVANCED, true ,  false, false, false, false, false, false, false, false),
        Flip                           (511, ProductLevel.TRIAL, false, true   , false, false, true , false, false, false, false),
        Flip_Left_Right                (511, ProductLevel.TRIAL, false, false  , false, false, true , false, false, false, false),
        Flip_Top_Bottom                (511, ProductLevel.TRIAL, false, false  , false, false, true , false, false, false, false),
        Flip_Offense                   (2  , ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, false),
        Flip_Defense                   (2  , ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, false),
        Flip_Vertical                  (2  , ProductLevel.TRIAL, false, true   , false, false, false, false, false, false, false),
        FastColor_for_Selected_Stencil$_(511, ProductLevel.TRIAL, false, false  , false, false, false, false, false, true, false),
        Arrowhead$                     (511, ProductLevel.TRIAL, false, false  , false, false, true , false, false, false, false),
        ChangeRouteType                (511, ProductLevel.TRIAL, false, false  , false, false, true , false, false, false, false),
        Select_Player_Type             (1  , ProductLevel.TRIAL, false, false  , false, false, false, false, true , false, false),
        /**
         * 502 is 511 with the 1 and 8 bits cleared, so the position overrides using it are offered
         * for sport ordinals 1 to 9 except 1 and 4.
         */
        Override_Shape                 (502, ProductLevel.TRIAL, false, false  , false, false, false, true , false, false, false),
        Override_Foreground_Color_     (502, ProductLevel.TRIAL, false, false  , false, false, false, true , false, false, false),
        Override_Background_Color_     (502, ProductLevel.TRIAL, false, false  , false, false, false, true , false, false, false),
        Override_Shading               (2  , ProductLevel.TRIAL, false, false  , false, false, false, true , false, false, false),
        Override_Shading_Color_        (2  , ProductLevel.TRIAL, false, false  , false, false, false, true , false, false, false),
        Restore_Position_Defaults      (502, ProductLevel.TRIAL, false, false  , false, false, false, true , false, false, false),
        Send_Stencil_To_Back           (511, ProductLevel.TRIAL, false, false  , false, false, false, false, false, true, false),
        Send_Stencil_To_Front          (511, ProductLevel.TRIAL, false, false  , false, false, false, false, false, true, false),
        /**
         * With this row, one selected stencil passes at the single-selection test, even in a
         * single-frame editor. Two or more pass only through selectionIncludesAnything, which
         * comes after the single-frame exclusion, so a single-frame editor hides the item for
         * them. An empty selection never passes.
         */
        Save_Stencil_                  (2  , ProductLevel.TRIAL, false, false  , true, false, true , false, false, true , true),
        Give_Player_The_Ball           (49 , ProductLevel.TRIAL, false, false  , true , false, false, false, true , false, false),
        /**
         * Passes for any selection once sport and level pass; addDebugXMLMenu puts a license role
         * check on top of this row.
         */
        Debug_XML                      (511, ProductLevel.TRIAL, true , false  , false, false, false, false, false, false, false);

        /**
         * A set bit at position i-1 means the row is offered for the sport whose ordinal is i; the
         * shift in includes does the mapping.
         */
        int sportBits;
        /**
         * Compared through License.isAtLeastProductLevel before any selection test runs.
         */
        ProductLevel minimumLevel;
        boolean always;
        boolean nothingSelected, singleSelection, multipleSelection;
        boolean selectionIncludesRoutes, selectionIncludesPositions, selectionIncludesPlayers, selectionIncludesAnything;
        /**
         * Hides the row in a single-frame play component, but only when no earlier selection test
         * in includes has already returned true.
         */
        boolean excludeForSingleFrameEditor;


        ITEM(int sportBits, ProductLevel minimumLevel, boolean always, boolean nothingSelected, boolean singleSelection, boolean multipleSelection, boolean selectionIncludesRoutes, boolean selectionIncludesPositions, boolean selectionIncludesPlayers, boolean selectionIncludesAnything, boolean excludeForSingleFrameEditor){
            this.minimumLevel = minimumLevel;
            this.sportBits = sportBits;
            this.always = always;
            this.nothingSelected = nothingSelected;
            this.singleSelection = singleSelection;
            this.multipleSelection = multipleSelection;
            this.selectionIncludesRoutes = selectionIncludesRoutes;
            this.selectionIncludesPositions = selectionIncludesPositions;
            this.selectionIncludesPlayers = selectionIncludesPlayers;
            this.selectionIncludesAnything = selectionIncludesAnything;
            this.excludeForSingleFrameEditor = excludeForSingleFrameEditor;
        }
    }

    /**
     * Tests run in a fixed order and the first decisive one wins: sport bit, license level,
     * always, then the exact selection counts, then the single-frame exclusion, then the
     * selection-content tests, and finally the row's nothingSelected flag as the default.
     */
    private boolean includes(ITEM item){
        // Shift binds looser than subtraction, so this is 1 << (ordinal - 1), masked with
        // sportBits. Ordinal 3 gives 4, so a row with 4 or 511 passes and one with 2 fails.
        // Ordinal 0 gives 1 << -1, which Java takes as 1 << 31; no row's bits reach that high, so
        // every row is excluded.
        if ((1<<Project.getCurrent().getSport().ordinal()-1 & item.sportBits) == 0)
            return false;
        // A row is dropped when the license is below its minimum level, whatever is selected.
        if (!License.getInstance().isAtLeastProductLevel(item.minimumLevel))
            return false;
        if (item.always)
            return true;
        // The three count tests below return true as soon as one matches; they never return false.
        if (item.singleSelection && selection.length == 1)
            return true;
        if (item.multipleSelection && selection.length > 1)
            return true;
        if (item.nothingSelected && selection.length == 0)
            return true;
        // Reached only when none of the count tests returned true. For example, Delete_Frame has
        // nothingSelected set, so with nothing selected it returns true above and this check is
        // never made.
        if (item.excludeForSingleFrameEditor && frameEditor.getPlayComponent().isSingleFrame())
            return false;
        // Any non-empty selection suffices here, but only after the single-frame exclusion has had
        // its chance.
        if (item.selectionIncludesAnything && selection.length > 0)
            return true;
        // Each content test returns on the first matching stencil. Routes and players are asked
        // through the stencil; positions are found by instanceof PositionStencil.
        if (item.selectionIncludesRoutes){
            for (Stencil s : selection){
                if (s.isRoute())
                    return true;
            }
        }
        if (item.selectionIncludesPositions){
            for (Stencil s : selection){
                if (s instanceof PositionStencil)
                    return true;
            }
        }
        if (item.selectionIncludesPlayers){
            for (Stencil s : selection){
                if (s.isPlayer())
                    return true;
            }
        }
        // Rows with nothingSelected set therefore show for any selection that reaches here. For
        // example, Frame with two stencils selected falls through every test and returns true.
        // Rows without the flag are hidden when no test matched.
        return item.nothingSelected;
    }

    /**
     * Returns the bundle text for the row name, or the raw enum name when lookup or formatting
     * fails.
     */
    private String toString(ITEM item) {
        String name = item.name();
        try {
            String format = resourceBundle.getString(name);
            // The selection size is passed as argument 0, so a pattern can state how many stencils
            // the entry acts on. A missing key or bad pattern lands in the catch and leaves the
            // enum name, underscores and dollar signs included, as the label.
            name = MessageFormat.format(format, selection.length);
        } catch (Exception e) {
        }
        return name;
    }

    /**
     * Returned instead of null when a row is excluded, so callers can chain setEnabled on the
     * result without a null check. It is one shared static instance and is not added to any menu
     * here.
     */
    private static final JMenu nullMenu = new JMenu();
    /**
     * Sentinel compared by reference with ==, meaning a separator is pending.
     */
    private static final String SEPARATOR = "SEPARATOR";
    /**
     * Null before the first visible entry, then the last component added, or SEPARATOR while a
     * break is pending; shared by every add overload and addSeparator.
     */
    private Object lastAdded = null;

    /**
     * Adds to the given submenu, not to this popup, so it skips the pending-separator logic;
     * callers add separators inside submenus themselves.
     */
    private JMenuItem buildMenu(JMenu parentMenu, ITEM item, AbstractAction action) {
        if (includes(item)) {
            JMenuItem subMenuItem = new JMenuItem(toString(item));
            subMenuItem.addActionListener(action);
            parentMenu.add(subMenuItem);
            return subMenuItem;
        }
        return nullMenu;
    }

    /**
     * If the row passes includes, this emits any pending separator first, then the new item.
     * Recording the item as lastAdded clears the pending mark.
     */
    private JMenuItem add(ITEM item, Action action) {
        if (includes(item)) {
            if (lastAdded == SEPARATOR)
                super.addSeparator();
            JMenuItem menuitem = new JMenuItem(toString(item));
            menuitem.addActionListener(action);
            lastAdded = super.add(menuitem);
            return menuitem;
        }
        return nullMenu;
    }

    /**
     * Varargs form: wraps the actions in a submenu titled from the row, each action becoming one
     * entry labelled by its own name. Separators behave as in the single-action form.
     */
    private JMenu add(ITEM item, Action... actions){
        if (includes(item)){
            if (lastAdded == SEPARATOR)
                super.addSeparator();
            JMenu menu = new JMenu(toString(item));
            for (Action a : actions)
                menu.add(a);
            lastAdded = super.add(menu);
            return menu;
        }
        return nullMenu;
    }

    /**
     * Attaches a submenu built by the caller and overwrites its text with the row's label. When
     * the row is excluded, the caller's menu is left unattached.
     */
    private JMenu add(ITEM item, JMenu menu){
        if (includes(item)) {
            if (lastAdded == SEPARATOR)
                super.addSeparator();
            menu.setText(toString(item));
            lastAdded = super.add(menu);
            return menu;
        }
        return nullMenu;
    }

    /**
     * Public path that also honours a pending separator, so items added directly break the same
     * way as ITEM-gated ones.
     */
    @Override
    public JMenuItem add(JMenuItem menu){
        if (lastAdded == SEPARATOR)
            super.addSeparator();
        lastAdded = super.add(menu);
        return menu;
    }

    /**
     * Adds nothing at once; it only marks a break as pending, and only after something has been
     * added. The next add inserts it, so leading separators are dropped, repeated calls collapse
     * into one, and a trailing one never appears.
     */
    @Override
    public void addSeparator(){
        if (lastAdded != null)
            lastAdded = SEPARATOR;
    }

    private JMenuItem createMenuItem(ITEM item) {
        return new JMenu(toString(item));
    }

    /**
     * Obtained from the Commons registry and asked which route types the sport supports and which
     * display term each one has.
     */
    private final SportModule sportInfo = Commons.getInstance(SportModule.class);

    /**
     * Editor that opened the menu. Actions call back into it for selection, repainting, the
     * restore manager and mode changes.
     */
    FrameEditor frameEditor;
    /**
     * Read once in the constructor; every action works on this reference.
     */
    Frame frame;
    /**
     * Read once in the constructor. includes, the labels and the actions all use this array rather
     * than asking the editor again.
     */
    Stencil[] selection;

    /**
     * Builds the whole menu at once, so the order of these calls is the order of the entries.
     * frame and selection must be set first, because includes and toString read them.
     */
    public FrameEditorPopupMenu(FrameEditor editor) {
        frameEditor = editor;
        frame = frameEditor.getFrame();
        selection = frameEditor.getSelectedStencils();

        addEditSportMenu();
        // If no edit-court item was added, lastAdded is still null and this call does nothing, so
        // the menu never opens with a separator.
        addSeparator();

        addFrameMenu();
        add(ITEM.FastBuild_Frame, new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                new FastBuildAction(frame).exec();
            }
        });
        addFastAddMenu();
        addFastDefenseMenu();
        // Several breaks requested with no visible entry between them collapse into one.
        addSeparator();
        addCopyClipboardMenus();
        addChangeRouteTypeStencilMenu();
        addCutCopyDeletePasteStencilMenus();
        addSeparator();
        addFlipStencilMenus();
        addArrowMenu();
        addSeparator();
        addChangeColorStencilMenu();
        addZorderStencilMenus();
        addOverrideMenus();
        addRestorePositionDefaultMenu();
        addSaveStencilMenu();
        addDebugXMLMenu();
    }

    /**
     * Static helper producing five stencils 10 units apart along x, from 5 to 45, on one
     * horizontal line. y is half the field-of-play height, truncated to int, then moved by 12
     * depending on isBackCourt. With a height of 94, y is 47, then 59 in the back court or 35
     * otherwise. The fifth constructor argument is true only for the stencil whose number equals
     * playerWithBall; a value outside 1 to 5 leaves all five false.
     */
    public static ArrayList<Stencil> getFastAddPlayerPositions(BasketballCourt basketballCourt, int playerWithBall){
        // get the position coordinates
        ArrayList<Stencil> players = new ArrayList<Stencil>(5);

        // fastadd half way across the court
        int y = (int)(basketballCourt.getFieldOfPlayRectangle().getHeight() / 2.0);

        // if backcourt, move down a bit
        y = basketballCourt.isBackCourt() ? y + 12 : y - 12;

        // Labels for numbers 1 to 5 come from BasketballFastAddSource, the same source
        // addFastAddMenu uses for its entry labels.
        players.add( new BasketballPlayerStencil(BasketballFastAddSource.getPlayerStencilText(1), 5.0,  y, 0.0, playerWithBall == 1, false));
        players.add( new BasketballPlayerStencil(BasketballFastAddSource.getPlayerStencilText(2), 15.0, y, 0.0, playerWithBall == 2, false));
        players.add( new BasketballPlayerStencil(BasketballFastAddSource.getPlayerStencilText(3), 25.0, y, 0.0, playerWithBall == 3, false));
        players.add( new BasketballPlayerStencil(BasketballFastAddSource.getPlayerStencilText(4), 35.0, y, 0.0, playerWithBall == 4, false));
        players.add( new BasketballPlayerStencil(BasketballFastAddSource.getPlayerStencilText(5), 45.0, y, 0.0, playerWithBall == 5, false));

        return players;
    }

    /**
     * One shared action opens the court editor for the captured frame's play.
     */
    private void addEditSportMenu(){
        AbstractAction editCourtAction = new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                frameEditor.getPlayComponent().getPlayEditor().editCourt(frame.getPlay(), frame);
            }
        };

        // Each edit row carries a different single sport bit (1, 2, 4, 16, 32, 256), so at most
        // one of these six entries appears for any sport.
        add(ITEM.Edit_Football_Field_, editCourtAction);
        add(ITEM.Edit_Soccer_Field_, editCourtAction);
        add(ITEM.Edit_Basketball_Court_, editCourtAction);
        add(ITEM.Edit_Hockey_Rink_, editCourtAction);
        add(ITEM.Edit_Lacrosse_Field_, editCourtAction);
        add(ITEM.Edit_Volleyball_Court_, editCourtAction);
    }

    /**
     * Fills a Frame submenu through buildMenu, gating each child row separately, then attaches it
     * under the Frame row.
     */
    private void addFrameMenu() {
        // add menus & items
        JMenu frameChildMenus = new JMenu();


        buildMenu(frameChildMenus, ITEM.Clear_Frame, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new ClearFrameAction(frame).exec();
            }
        });

        // These clear actions share one pattern: drop the editor's selection, let FootballField
        // remove one unit from the frame, then repaint. They make no restore-manager call here.
        buildMenu(frameChildMenus, ITEM.Clear_Offense, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                frameEditor.setSelectedStencil(null);
                FootballField.clearUnit(frame, Position.Unit.Offense);
                // Inside the anonymous action, repaint() resolves to this popup's own repaint,
                // because AbstractAction declares none.
                repaint();
            }
        });

        buildMenu(frameChildMenus, ITEM.Clear_Defense, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                frameEditor.setSelectedStencil(null);
                FootballField.clearUnit(frame, Position.Unit.Defense);
                repaint();
            }
        });

        buildMenu(frameChildMenus, ITEM.Clear_Special_Teams, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                frameEditor.setSelectedStencil(null);
                FootballField.clearUnit(frame, Position.Unit.Special_Teams);
                repaint();
            }
        });

        buildMenu(frameChildMenus, ITEM.Delete_Frame, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new DeleteFrameAction(frame).exec();
            }
        });

        buildMenu(frameChildMenus, ITEM.Revert_Frame, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new RevertFrameAction(frame).exec();
            }
        });


        // This is JMenu.addSeparator on the submenu, not the overridden popup version, so the
        // separator is added at once whether or not items follow.
        frameChildMenus.addSeparator();

        buildMenu(frameChildMenus, ITEM.Insert_Before_Frame, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new InsertBeforeFrameAction(frame).exec();
            }
        });

        buildMenu(frameChildMenus, ITEM.Insert_After_Frame, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new InsertAfterFrameAction(frame).exec();
            }
        });

        frameChildMenus.addSeparator();

        // Mirror entries go into a nested submenu. The names given to the actions below are not
        // shown, because buildMenu labels each item from its ITEM row.
        JMenu mirrorFrameChildMenus = new JMenu(resourceBundle.getString("mirror.frame"));

        buildMenu(mirrorFrameChildMenus, ITEM.Mirror_Frame_Side_To_Side, new AbstractAction(resourceBundle.getString("mirror.frame.side.to.side")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                frameEditor.mirrorHorizontal();
            }
        });

        buildMenu(mirrorFrameChildMenus, ITEM.Mirror_Frame_End_To_End, new AbstractAction(resourceBundle.getString("mirror.frame.end.to.end")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                frameEditor.mirrorVertical();
            }
        });

        // The nested mirror submenu is attached only if at least one mirror row passed includes.
        if(mirrorFrameChildMenus.getMenuComponentCount() != 0){
            frameChildMenus.add( mirrorFrameChildMenus );
        }
        // Whether the submenu shows rests on the Frame row alone; the child rows only decide what
        // it contains.
        add(ITEM.Frame, frameChildMenus);
    }

    /**
     * Builds one entry per player number from 1 to 5, each adding the full five-player set with
     * that number's stencil flagged, plus a customize entry. The FastAdd row, sport bit 1 only,
     * decides whether the submenu shows.
     */
    private void addFastAddMenu() {
        JMenu fastAddMenu = new JMenu();
        int totalPlayers = 5;

        for(int i = 1; i <= totalPlayers; i++){
            // Copied into a final local so each anonymous action keeps its own number instead of
            // the loop variable.
            final int playerWithBall = i;

            fastAddMenu.add(new JMenuItem(new ValueAction(MessageFormat.format(resourceBundle.getString("player.0.ball"), BasketballFastAddSource.getPlayerStencilText(playerWithBall) )){
                @Override
                public void actionPerformed(ActionEvent e){

                    // The cast succeeds only for a BasketballCourt; the entry is offered only for
                    // sport bit 1.
                    ArrayList<Stencil> players = getFastAddPlayerPositions( (BasketballCourt) (frame.getCourt()), playerWithBall);

                    // add the whole player set
                    frame.addAll(players);

                    // The new stencils are reported to the restore manager after they are added to
                    // the frame. The play is then flagged modified and the editor repainted.
                    frameEditor.getRestoreManager().addedStencils(frame, players);

                    // set the frame modified
                    frame.getPlay().setModified();

                    frameEditor.repaint();

                    // switch the edit mode to match the fast motion setting
                    if(License.getInstance().getProductLevel() == ProductLevel.ADVANCED){
                        // The edit mode is switched only at exactly the ADVANCED level: to
                        // FAST_MOTION when the fast-motion handler is enabled, otherwise to
                        // GENERAL. At other levels the mode stays as it was.
                        if (frameEditor.getPlayComponent().getPlayEditor().getFastMotionPanel().getHandler().isFastMotionEnabled()){
                            frameEditor.getPlayComponent().setMode(PlayComponent.EditMode.FAST_MOTION);
                        }else{
                            frameEditor.getPlayComponent().setMode(PlayComponent.EditMode.GENERAL);
                        }
                    }
                }
            }));
        }
        // Appended after the five player entries; it opens the customize dialog and adds no
        // stencils.
        fastAddMenu.add(new JMenuItem(new ValueAction(resourceBundle.getString("customize")){
            @Override
            public void actionPerformed(ActionEvent e){
                frameEditor.getPlayComponent().getPlayEditor().getFastAddComponent().showCustomizeFastAddDialog();
            }
        }));
        add(ITEM.FastAdd, fastAddMenu);
    }

    /**
     * Two entries run the same defense action on the frame, passing true for the circle variant
     * and false for the text variant.
     */
    private void addFastDefenseMenu(){
        JMenu fastDefenseMenu = new JMenu();

        fastDefenseMenu.add(new JMenuItem(new ValueAction(resourceBundle.getString("circle.defenders")){
            @Override
            public void actionPerformed(ActionEvent e){
                new FastDefenseAction(frame, true).exec();
            }
        }));
        fastDefenseMenu.add(new JMenuItem(new ValueAction(resourceBundle.getString("text.defenders")){
            @Override
            public void actionPerformed(ActionEvent e){
                new FastDefenseAction(frame, false).exec();
            }
        }));

        add(ITEM.FastDefense, fastDefenseMenu);
    }

    /**
     * Frame-level clipboard entries, plus image copies that go through
     * CopyPlayImageToClipboardAction and CopyFrameImageToClipboardAction.
     */
    private void addCopyClipboardMenus(){
        add(ITEM.Copy_Frame_To_Clipboard, new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                // Puts the whole captured frame on the shared Clipboard.
                Clipboard.copy(frame);
            }
        });

        // Uses the captured frame's index in its play as the paste position, then flags the play
        // modified, refreshes the current play editor and makes the frame current. The enabled
        // state is fixed when the menu is built, from Clipboard.hasFrame.
        add(ITEM.Paste_Frame_From_Clipboard, new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                Clipboard.pasteFrame(frame.getPlay(), frame.getPlay().indexOf(frame));
                frame.getPlay().setModified();
                FastDrawController.currentPlayEditor().update();
                FrameEditor.setCurrent(frame);
            }
        }).setEnabled(Clipboard.hasFrame());

        // Passing two actions makes this a submenu with a play-image and a frame-image entry. Each
        // refuses at the TRIAL level with an information dialog. Otherwise it renders with a
        // RenderProperties built from the current play editor's renderProps.
        add(ITEM.Copy_Image_To_Clipboard, new AbstractAction(resourceBundle.getString("copy.image.of.play.to.clipboard")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                ProductLevel level = License.getInstance().getProductLevelIncludeExpired();
                if (level == ProductLevel.TRIAL) {
                    JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("this.feature.is.not.available.in.trial.mode"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
                } else {
                    RenderProperties renderProperties = new RenderProperties(FastDrawController.currentPlayEditor().renderProps);
                    new CopyPlayImageToClipboardAction(frame.getPlay(), renderProperties).exec();
                }
            }
        },
        new AbstractAction(resourceBundle.getString("copy.image.of.selected.frame.to.clipboard")){
            @Override
            public void actionPerformed(ActionEvent e) {
                ProductLevel level = License.getInstance().getProductLevel();
                if (level == ProductLevel.TRIAL) {
                    JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("this.feature.is.not.available.in.trial.mode"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
                } else {
                    RenderProperties renderProperties = new RenderProperties(FastDrawController.currentPlayEditor().renderProps);
                    new CopyFrameImageToClipboardAction(frame, renderProperties).exec();
                }
            }
        });
    }

    /**
     * Builds a scrolling submenu. Its first entry copies the play to the play's own team, followed
     * by one entry per label in the project's team set.
     */
    private void addCopyPlayToMenu(){
        JMenu copyMenu = new JScrollMenu();


        // The team is passed as argument 0 of the this.team pattern.
        copyMenu.add(new AbstractAction(MessageFormat.format(resourceBundle.getString("this.team"), frame.getPlay().getTeam())){
            @Override
            public void actionPerformed(ActionEvent e){
                CopyPlaysAction.copyPlay(frame.getPlay(), frame.getPlay().getTeam());
            }
        });
        for (final LabelSet.Label team : (Project.getCurrent().getTeamSet().getLabels())){
            copyMenu.add(new AbstractAction(team.toString()){
                @Override
                public void actionPerformed(ActionEvent e){
                    CopyPlaysAction.copyPlay(frame.getPlay(), team);
                }
            });
            // The count first reaches 2 right after the first team label is added, so exactly one
            // separator follows that label. With an empty team set no separator is added.
            if (copyMenu.getMenuComponentCount() == 2)
                copyMenu.addSeparator();
        }
        add(ITEM.Copy_Play_To, copyMenu);
    }

    /**
     * Builds the change-action submenu, trying CUT, DRIBBLE, PASS and SCREEN in that order; only
     * types the sport supports get an entry.
     */
    private void addChangeRouteTypeStencilMenu(){
        JMenu changeRouteType = new JMenu(resourceBundle.getString("change.action"));

        addChangeRouteTypeItem(RouteStencil.RouteType.CUT, changeRouteType);

        addChangeRouteTypeItem(RouteStencil.RouteType.DRIBBLE, changeRouteType);

        addChangeRouteTypeItem(RouteStencil.RouteType.PASS, changeRouteType);

        addChangeRouteTypeItem(RouteStencil.RouteType.SCREEN, changeRouteType);

        add(ITEM.ChangeRouteType, changeRouteType);
    }

    /**
     * Adds nothing when sportInfo reports the type unsupported, so the submenu can end up with
     * fewer than four entries.
     */
    private void addChangeRouteTypeItem(final RouteStencil.RouteType routeType, JMenu changeRouteType){
        if (sportInfo.isRouteTypeSupported(routeType)){
            // The label is the sport's term for the lowercased type name, so CUT is looked up as
            // cut.
            changeRouteType.add(new AbstractAction(sportInfo.getTerm(routeType.toString().toLowerCase())){
                @Override
                public void actionPerformed(ActionEvent e){
                    // The editor applies the chosen type to its selected stencils.
                    frameEditor.changeSelectedStencilsRouteType(routeType);
                }
            });
        }
    }

    /**
     * Collects the flip rows in a submenu. Left-right and top-bottom need a route in the
     * selection; the unit and vertical entries are limited to sport bit 2.
     */
    private void addFlipStencilMenus(){
        // add menus & items
        JMenu flipMenus = new JMenu();

        buildMenu(flipMenus, ITEM.Flip_Left_Right, new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                // The selected stencils are reported to the restore manager before they are
                // changed. After the flip, control points are rebuilt, the editor repainted and
                // the play flagged modified.
                frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
                // Which RouteStencil flip runs depends on court orientation. On a Vertical court,
                // left-right maps to flipHorizontal; on any other orientation, to flipVertical.
                // The top-bottom entry below uses the opposite pairing.
                if (frame.getCourt().getOrientation() == Court.Orientation.Vertical) {
                    RouteStencil.flipHorizontal(selection, frame);
                } else {
                    RouteStencil.flipVertical(selection, frame);
                }
                frameEditor.rebuildControlPoints();
                frameEditor.repaint();
                frame.getPlay().setModified();
            }
        });
        buildMenu(flipMenus, ITEM.Flip_Top_Bottom, new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
                if (frame.getCourt().getOrientation() == Court.Orientation.Vertical) {
                    RouteStencil.flipVertical(selection, frame);
                } else {
                    RouteStencil.flipHorizontal(selection, frame);
                }
                frameEditor.rebuildControlPoints();
                frameEditor.repaint();
                frame.getPlay().setModified();
            }
        });
        // The unit flips clear the selection and call FootballField for a whole unit of the frame,
        // not just the selected stencils.
        buildMenu(flipMenus, ITEM.Flip_Offense, new ValueAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                frameEditor.setSelectedStencil(null);
                FootballField.flipHorizontal(frame, Position.Unit.Offense);
                repaint();
            }
        });
        buildMenu(flipMenus, ITEM.Flip_Defense, new ValueAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                frameEditor.setSelectedStencil(null);
                FootballField.flipHorizontal(frame, Position.Unit.Defense);
                repaint();
            }
        });
        buildMenu(flipMenus, ITEM.Flip_Vertical, new ValueAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                frameEditor.setSelectedStencil(null);
                // The vertical flip of the frame is followed by a horizontal mirror of the same
                // frame.
                FootballField.flipVertical(frame);
                FootballField.mirrorHorizontal(frame);
                repaint();
            }
        });
        // Flip is attached only when at least one child row passed, even though the Flip row
        // itself passes with nothing selected.
        if (flipMenus.getItemCount() > 0) {
            add(ITEM.Flip, flipMenus);
        }
    }

    /**
     * Two entries set the head value of every route in the selection: on stores 0 and off stores
     * 1. Non-route stencils are skipped, though the whole selection is still reported to the
     * restore manager.
     */
    private void addArrowMenu(){
        JMenu arrowMenu = new JMenu();

        arrowMenu.add(new AbstractAction(resourceBundle.getString("on")){
            @Override
            public void actionPerformed(ActionEvent e){
                frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
                for (Stencil s : selection){
                    if (s.isRoute())
                        s.setHead((short)0);
                }
                frameEditor.repaint();
                frame.getPlay().setModified();
            }
        });

        arrowMenu.add(new AbstractAction(resourceBundle.getString("off")){
            @Override
            public void actionPerformed(ActionEvent e){
                frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
                for (Stencil s : selection){
                    if (s.isRoute())
                        s.setHead((short)1);
                }
                frameEditor.repaint();
                frame.getPlay().setModified();
            }
        });
        add(ITEM.Arrowhead$, arrowMenu);
    }

    /**
     * Three entries set the in-circle and inverted flags on each BasketballPlayerStencil in the
     * selection; other stencils are skipped.
     */
    private void addSelectPlayerTypeMenu(){
        JMenu BBshapeMenu = new JMenu();

        // Without ball clears both flags.
        BBshapeMenu.add(new AbstractAction(resourceBundle.getString("without.ball")){
            @Override
            public void actionPerformed(ActionEvent e){
                frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
                for (Stencil s : selection){
                    if (s instanceof BasketballPlayerStencil){
                        ((BasketballPlayerStencil)s).setInCircle(false);
                        ((BasketballPlayerStencil)s).setInverted(false);
                    }
                }
                frameEditor.repaint();
                frame.getPlay().setModified();
            }
        });

        // With ball sets in-circle only.
        BBshapeMenu.add(new AbstractAction(resourceBundle.getString("with.ball")){
            @Override
            public void actionPerformed(ActionEvent e){
                frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
                for (Stencil s : selection){
                    if (s instanceof BasketballPlayerStencil){
                        ((BasketballPlayerStencil)s).setInCircle(true);
                        ((BasketballPlayerStencil)s).setInverted(false);
                    }
                }
                frameEditor.repaint();
                frame.getPlay().setModified();
            }
        });

        // Defense sets inverted only.
        BBshapeMenu.add(new AbstractAction(resourceBundle.getString("defense")){
            @Override
            public void actionPerformed(ActionEvent e){
                frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
                for (Stencil s : selection){
                    if (s instanceof BasketballPlayerStencil){
                        ((BasketballPlayerStencil)s).setInCircle(false);
                        ((BasketballPlayerStencil)s).setInverted(true);
                    }
                }
                frameEditor.repaint();
                frame.getPlay().setModified();
            }
        });
        add(ITEM.Select_Player_Type, BBshapeMenu);
    }

    /**
     * Position overrides. Each entry reports the whole selection to the restore manager, applies
     * one attribute to every PositionStencil in it and skips the rest.
     */
    private void addOverrideMenus(){
        JMenu shapeMenu = new JMenu();
        // Only None, Circle and Square are offered, labelled by their enum names.
        for (final Position.Shape shape : new Position.Shape[]{Position.Shape.None, Position.Shape.Circle, Position.Shape.Square}){
            shapeMenu.add(new AbstractAction(shape.name()){
                @Override
                public void actionPerformed(ActionEvent e){
                    frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
                    for (Stencil s : selection){
                        if (s instanceof PositionStencil){
                            ((PositionStencil)s).setShape(shape);
                        }
                    }
                    frameEditor.repaint();
                    frame.getPlay().setModified();
                }
            });
        }
        add(ITEM.Override_Shape, shapeMenu);

        JMenu shadingMenu = new JMenu();
        for (final Position.Shading shading : new Position.Shading[]{Position.Shading.None, Position.Shading.Fill, Position.Shading.Split,
                Position.Shading.Fill_Left, Position.Shading.Fill_Right, Position.Shading.Fill_With_X, Position.Shading.Fill_With_Plus}) {
            // Labels replace underscores with spaces, so Fill_With_X shows as Fill With X.
            shadingMenu.add(new AbstractAction(shading.name().replace('_', ' ')){
                @Override
                public void actionPerformed(ActionEvent e){
                    frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
                    for (Stencil s : selection){
                        if (s instanceof PositionStencil){
                            ((PositionStencil)s).setShading(shading);
                        }
                    }
                    frameEditor.repaint();
                    frame.getPlay().setModified();
                }
            });
        }
        add(ITEM.Override_Shading, shadingMenu);

        // The color dialog opens once, seeded with the first PositionStencil's color, and the
        // choice is applied to it and every later PositionStencil.
        add(ITEM.Override_Foreground_Color_, new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
                Color c = null;
                for (Stencil s : selection){
                    if (s instanceof PositionStencil){
                        if (c == null) {
                            c = RecentColorChooser.showDialog(resourceBundle.getString("foreground.color"), ((PositionStencil) s).getFgColor());
                            // Cancelling returns at once: after the restore-manager call, but
                            // before any stencil change, repaint or modified flag. With no
                            // PositionStencil selected no dialog opens, yet the editor still
                            // repaints and the play is flagged modified.
                            if (c == null)
                                return;
                        }
                        ((PositionStencil)s).setFgColor(c);
                    }
                }
                frameEditor.repaint();
                frame.getPlay().setModified();
            }
        });

        // Same flow as the foreground entry, reading and writing the background color.
        add(ITEM.Override_Background_Color_, new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
                Color c = null;
                for (Stencil s : selection){
                    if (s instanceof PositionStencil){
                        if (c == null) {
                            c = RecentColorChooser.showDialog(resourceBundle.getString("foreground.color"), ((PositionStencil) s).getBgColor());
                            if (c == null)
                                return;
                        }
                        ((PositionStencil)s).setBgColor(c);
                    }
                }
                frameEditor.repaint();
                frame.getPlay().setModified();
            }
        });

        // Same flow again, for the shading color.
        add(ITEM.Override_Shading_Color_, new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
                Color c = null;
                for (Stencil s : selection){
                    if (s instanceof PositionStencil){
                        if (c == null) {
                            c = RecentColorChooser.showDialog(resourceBundle.getString("foreground.color"), ((PositionStencil) s).getShColor());
                            if (c == null)
                                return;
                        }
                        ((PositionStencil)s).setShColor(c);
                    }
                }
                frameEditor.repaint();
                frame.getPlay().setModified();
            }
        });
    }

    /**
     * The separator and XML entry are added only when the license reports hasRole(3).
     */
    private void addDebugXMLMenu(){
        if (License.getInstance().hasRole(3)){
            addSeparator();
            add(ITEM.Debug_XML, new AbstractAction(){
                @Override
                public void actionPerformed(ActionEvent e){
                    // With nothing selected, a three-button dialog chooses frame or play XML.
                    if (selection == null || selection.length == 0) {
                        String[] options = {"Frame", "Play", "Cancel"};
                        int selected = JOptionPane.showOptionDialog(null, "Select which Xml to display.", "Show XML", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
                        String msg = null;
                        // Index 0 fetches frame XML and 1 play XML. Cancel (2) or closing the
                        // dialog (-1) leaves msg null, so nothing is shown.
                        if (selected == 0)
                            msg = ProjectTransformer.getInstance().getXmlForFrame(frame);
                        if (selected == 1)
                            msg = ProjectTransformer.getInstance().getXmlForPlay(Project.getCurrent(), frame.getPlay());
                        if (msg != null) {
                            JScrollPane scrollPane = new JScrollPane();
                            scrollPane.setPreferredSize(new Dimension(900, 500));
                            JTextArea textArea = new JTextArea(msg);
                            textArea.setMargin(new Insets(5, 5, 5, 5));
                            scrollPane.getViewport().setView(textArea);
                            // The chosen button's label becomes the title. The text sits in a 900
                            // by 500 scroll pane with a 5-pixel margin.
                            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), scrollPane, options[selected], JOptionPane.PLAIN_MESSAGE);
                        }
                    }
                    // only the first selected stencil is shown
                    for (Stencil s : selection){
                        // The unconditional break limits this to the first stencil; with an empty
                        // selection the loop body never runs.
                        String msg = ProjectTransformer.getInstance().getXMLForStencil(s);
                        if (msg != null){
                            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), msg);
                        }
                        break;
                    }
                }
            });
        }
    }

    /**
     * Reverts the captured frame's whole play through RevertPlayAction, gated by the Revert_Play
     * row.
     */
    @SuppressWarnings("unused")
    private void addRevertPlayMenu(){
        add(ITEM.Revert_Play, new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                new RevertPlayAction(frame.getPlay()).exec();
            }
        });
    }

    /**
     * Delete, cut and copy need a non-empty selection. Paste shows whatever is selected, and its
     * enabled state comes from Clipboard.hasStencils at build time.
     */
    private void addCutCopyDeletePasteStencilMenus(){
        add(ITEM.Delete_Selected_Stencil$, new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                frameEditor.deleteSelectedStencils();
            }
        });

        add(ITEM.Cut_Selected_Stencil$, new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                // Copying comes first, so the clipboard receives the selected stencils before the
                // editor deletes them.
                Clipboard.copy(selection);
                frameEditor.deleteSelectedStencils();

            }
        });

        add(ITEM.Copy_Selected_Stencil$, new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                Clipboard.copy(selection);
            }
        });

        add(ITEM.Paste_Stencils, new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                // Paste flags the play modified and repaints; it makes no restore-manager call
                // here.
                Clipboard.pasteStencils(frame);
                frame.getPlay().setModified();
                repaint();
            }
        }).setEnabled(Clipboard.hasStencils());
    }

    private void addChangeColorStencilMenu(){
        add(ITEM.FastColor_for_Selected_Stencil$_, new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                // FastColorAction is built without the frame or the selection.
                new FastColorAction().exec();
            }
        });
    }

    /**
     * Z-order entries, offered for any non-empty selection.
     */
    private void addZorderStencilMenus(){
        add(ITEM.Send_Stencil_To_Back, new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                // The frame as a whole is reported to the restore manager, since the reorder is
                // done by the frame's sendToBack and sendToFront rather than on single stencils.
                frameEditor.getRestoreManager().modifyingFrame(frame);
                frame.sendToBack(selection);
                repaint();
                frame.getPlay().setModified();
            }
        });

        add(ITEM.Send_Stencil_To_Front, new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                frameEditor.getRestoreManager().modifyingFrame(frame);
                frame.sendToFront(selection);
                repaint();
                frame.getPlay().setModified();
            }
        });
    }

    /**
     * Resets each selected PositionStencil to its defaults and skips other stencils. The row needs
     * a position in the selection and uses the 502 sport bits.
     */
    private void addRestorePositionDefaultMenu(){
        add(ITEM.Restore_Position_Defaults, new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
                for (Stencil s : selection){
                    if (s instanceof PositionStencil){
                        ((PositionStencil)s).restoreStencilDefaults();
                    }
                }
                frameEditor.repaint();
                frame.getPlay().setModified();
            }
        });
    }

    private void addSaveStencilMenu(){
        add(ITEM.Save_Stencil_, new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                // Uses only the first selected stencil; includes never admits this row with an
                // empty selection, so index 0 exists.
                new SavedStencilDialog(selection[0]);
            }
        });
    }

    /**
     * Gives the ball to the first selected stencil, cast to PlayerStencil, then clears the
     * editor's selection. The entry is enabled only when that stencil reports isPlayerWithoutBall;
     * the length check guards the index.
     */
    @SuppressWarnings("unused")
    private void addGivePlayerTheBallMenu(){
        add(ITEM.Give_Player_The_Ball, new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                FastBuildAction.givePlayerTheBall((PlayerStencil)selection[0], frame);
                frameEditor.setSelectedStencil(null);
            }
        }).setEnabled(selection.length > 0 && selection[0].isPlayerWithoutBall());
    }
}
