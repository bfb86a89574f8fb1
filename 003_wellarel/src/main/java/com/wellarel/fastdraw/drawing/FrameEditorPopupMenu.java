/*
 * Builds the right-click menu for one frame editor. The constructor captures the editor's frame
 * and current stencil selection, then calls the private add overloads once per ITEM, in display
 * order, each paired with an anonymous action that works on that captured frame and selection.
 * Each overload asks includes to filter the ITEM by the current project's sport bit, the license
 * level and the selection flags, and returns a detached placeholder when the entry is left out.
 * Separators are deferred through lastAdded, so none lead, trail or repeat. The property-editing
 * stencil actions register the affected stencils or frame with the editor's restore manager before
 * changing them, then repaint and mark the play modified.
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
import com.wellarel.fastdraw.court.CourtEditorFactory;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.undo.RedoAction;
import com.wellarel.fastdraw.drawing.undo.UndoAction;
import com.wellarel.fastdraw.palette.SavedStencilDialog;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.sport.basketball.BasketballFastAddSource;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourt;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourtEditor;
import com.wellarel.fastdraw.sport.football.court.FootballField;
import com.wellarel.fastdraw.sport.football.court.FootballFieldEditor;
import com.wellarel.fastdraw.sport.hockey.court.HockeyRinkEditor;
import com.wellarel.fastdraw.sport.lacrosse.court.LacrosseFieldEditor;
import com.wellarel.fastdraw.sport.soccer.court.SoccerFieldEditor;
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

/**
 * Creates a popup menu for a Frame based on the Frame and its settings.
 */
public class FrameEditorPopupMenu extends JPopupMenu {
    /**
     * Application resources
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.drawing.Drawing");

    // The range of menu items
    enum ITEM {
        /**
         * Each row reads: sport bit mask, minimum product level, then the nine flags in
         * constructor order (always, nothingSelected, singleSelection, multipleSelection, routes,
         * positions, players, anything, excludeForSingleFrameEditor). Mask bit n matches the sport
         * whose ordinal is n + 1, so this row's 4 (bit 2) shows the entry only when the current
         * sport's ordinal is 3. The true in the fourth column means the entry shows only when
         * nothing is selected.
         */
        Edit_Hockey_Rink_(4, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, false),
        Edit_Lacrosse_Field_(32, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, false),
        Edit_Volleyball_Court_(256, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, false),
        Edit_Soccer_Field_(16, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, false),
        Edit_Football_Field_(2, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, false),
        Edit_Basketball_Court_(1, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, false),
        /**
         * 511 is 0b111111111, the nine low bits, so the entry passes the sport check for every
         * sport ordinal from 1 through 9.
         */
        Clear_Frame(511, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, false),
        /**
         * Mask 2 limits these unit entries to sport ordinal 2, the same bit as
         * Edit_Football_Field_, and their actions call FootballField methods.
         */
        Clear_Offense(2, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, false),
        Clear_Defense(2, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, false),
        Clear_Special_Teams(2, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, false),
        /**
         * The final true drops the entry when the play component is in single-frame mode; see
         * includes.
         */
        Delete_Frame(511, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, true),
        Revert_Frame(511, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, false),
        Insert_Before_Frame(511, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, true),
        Insert_After_Frame(511, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, true),
        /**
         * 49 = 32 + 16 + 1, so the entry is offered for sport ordinals 1, 5 and 6.
         */
        FastBuild_Frame(49, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, true),
        Copy_Frame_To_Clipboard(511, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, true),
        Paste_Frame_From_Clipboard(511, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, true),
        Copy_Image_To_Clipboard(511, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, true),
        Copy_Play_To(511, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, true),
        Revert_Play(511, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, true),
        /**
         * FastAdd and FastDefense share mask 1 with Edit_Basketball_Court_. The FastAdd action
         * casts the frame's court to BasketballCourt.
         */
        FastAdd(1, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, false),
        FastDefense(1, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, false),
        Mirror_Frame_Side_To_Side(511, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, false),
        Mirror_Frame_End_To_End(511, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, false),
        /**
         * These entries set only selectionIncludesAnything, so any non-empty selection shows them,
         * whatever its size.
         */
        Delete_Selected_Stencil$(511, ProductLevel.TRIAL, false, false, false, false, false, false, false, true, false),
        Cut_Selected_Stencil$(511, ProductLevel.TRIAL, false, false, false, false, false, false, false, true, false),
        Copy_Selected_Stencil$(511, ProductLevel.TRIAL, false, false, false, false, false, false, false, true, false),
        /**
         * always is true, so includes accepts this entry right after the sport and license checks
         * without looking at the selection. The constructor greys it when the clipboard held no
         * stencils.
         */
        Paste_Stencils(511, ProductLevel.TRIAL, true, false, false, false, false, false, false, false, false),
        /**
         * Undo and Redo need ProductLevel.ADVANCED. Below that level License.isAtLeastProductLevel
         * fails and they are left out whatever the selection.
         */
        Undo(511, ProductLevel.ADVANCED, true, false, false, false, false, false, false, false, false),
        Redo(511, ProductLevel.ADVANCED, true, false, false, false, false, false, false, false, false),
        /**
         * The flip and arrowhead entries need at least one route in the selection. A selection of
         * only players or positions hides them.
         */
        Flip_Left_Right(511, ProductLevel.TRIAL, false, false, false, false, true, false, false, false, false),
        Flip_Top_Bottom(511, ProductLevel.TRIAL, false, false, false, false, true, false, false, false, false),
        Flip_Offense(2, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, false),
        Flip_Defense(2, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, false),
        Flip_Vertical(2, ProductLevel.TRIAL, false, true, false, false, false, false, false, false, false),
        FastColor_for_Selected_Stencil$_(511, ProductLevel.TRIAL, false, false, false, false, false, false, false, true, false),
        Arrowhead$(511, ProductLevel.TRIAL, false, false, false, false, true, false, false, false, false),
        /**
         * Needs a selected stencil for which isPlayer() is true, and sport mask 1.
         */
        Select_Player_Type(1, ProductLevel.TRIAL, false, false, false, false, false, false, true, false, false),
        /**
         * 18 = 16 + 2, sport ordinals 2 and 5. These entries need a PositionStencil in the
         * selection, while the two shading entries below use mask 2 only.
         */
        Override_Shape(18, ProductLevel.TRIAL, false, false, false, false, false, true, false, false, false),
        Override_Foreground_Color_(18, ProductLevel.TRIAL, false, false, false, false, false, true, false, false, false),
        Override_Background_Color_(18, ProductLevel.TRIAL, false, false, false, false, false, true, false, false, false),
        Override_Shading(2, ProductLevel.TRIAL, false, false, false, false, false, true, false, false, false),
        Override_Shading_Color_(2, ProductLevel.TRIAL, false, false, false, false, false, true, false, false, false),
        Restore_Position_Defaults(18, ProductLevel.TRIAL, false, false, false, false, false, true, false, false, false),
        Send_Stencil_To_Back(511, ProductLevel.TRIAL, false, false, false, false, false, false, false, true, false),
        Send_Stencil_To_Front(511, ProductLevel.TRIAL, false, false, false, false, false, false, false, true, false),
        /**
         * Requires exactly one selected stencil. Once that count passes, selectionIncludesAnything
         * accepts it before the route check is reached, so any single stencil qualifies outside
         * single-frame mode.
         */
        Save_Stencil_(2, ProductLevel.TRIAL, false, false, true, false, true, false, false, true, true),
        /**
         * Needs exactly one selected stencil that isPlayer() accepts. The constructor also
         * disables the entry unless that stencil is a player without the ball.
         */
        Give_Player_The_Ball(49, ProductLevel.TRIAL, false, false, true, false, false, false, true, false, false),
        /**
         * Accepted once the sport and level checks pass. The constructor adds it only when License
         * role 3 is held.
         */
        Debug_XML(511, ProductLevel.TRIAL, true, false, false, false, false, false, false, false, false);

        /**
         * Tested against 1 << (sport ordinal - 1) in includes; no overlap hides the entry.
         */
        int sportBits;
        /**
         * Lowest license level at which the entry is offered.
         */
        ProductLevel minimumLevel;
        /**
         * When true, includes accepts right after the sport and level checks, skipping every
         * selection and single-frame test.
         */
        boolean always = false;
        /**
         * Requires an empty selection. It is also the value includes returns when no accept rule
         * fired, so false here means the entry needs some selection flag to match.
         */
        boolean nothingSelected = false;
        /**
         * Requires exactly one selected stencil.
         */
        boolean singleSelection = false;
        /**
         * Requires two or more selected stencils.
         */
        boolean multipleSelection = false;
        /**
         * Accepts when any selected stencil reports isRoute().
         */
        boolean selectionIncludesRoutes = false;
        /**
         * Accepts when any selected stencil is a PositionStencil.
         */
        boolean selectionIncludesPositions = false;
        /**
         * Accepts when any selected stencil reports isPlayer().
         */
        boolean selectionIncludesPlayers = false;
        /**
         * Accepts any non-empty selection once the count and single-frame checks pass.
         */
        boolean selectionIncludesAnything = false;
        /**
         * Rejects the entry when the frame editor's play component reports single-frame mode.
         */
        boolean excludeForSingleFrameEditor = false;

        /**
         * The arguments map one-to-one onto the fields, so changing the parameter order means
         * rewriting every row above.
         */
        ITEM(int sportBits, ProductLevel minimumLevel, boolean always, boolean nothingSelected, boolean singleSelection,
                boolean multipleSelection, boolean selectionIncludesRoutes, boolean selectionIncludesPositions,
                boolean selectionIncludesPlayers, boolean selectionIncludesAnything, boolean excludeForSingleFrameEditor) {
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
     * The checks run in a fixed order, and that order decides the result. The sport mask and
     * license level can only reject, always can only accept, and the count limits and single-frame
     * flag can only reject. Then the anything, route, position and player rules can accept;
     * otherwise nothingSelected is returned. Example: Flip_Left_Right with a route and a player
     * selected passes mask 511 and TRIAL level, has no count limits, and the route scan returns
     * true. With only a player selected, every scan misses and it returns false.
     */
    private boolean includes(FrameEditorPopupMenu.ITEM item) {
        // Because '-' binds tighter than '<<', this computes 1 << (ordinal - 1): ordinal 1 tests
        // bit value 1, ordinal 2 tests 2, and ordinal 5 tests 16. An ordinal of 0 gives a shift of
        // -1, which Java masks to 31, a bit no mask above sets.
        if (((1 << Project.getCurrent().getSport().ordinal() - 1) & item.sportBits) == 0) {
            return false;
        }

        // Checked before always, so an always entry such as Undo still disappears below
        // ProductLevel.ADVANCED.
        if (!License.getInstance().isAtLeastProductLevel(item.minimumLevel)) {
            return false;
        }

        // Entries with always set never reach the count or single-frame checks below.
        if (item.always) {
            return true;
        }

        // These limits can only reject. A nothingSelected entry with one stencil selected fails
        // here, as does a singleSelection entry with three selected.
        if ((item.singleSelection && selection.length != 1) ||
                (item.multipleSelection && selection.length < 2) ||
                (item.nothingSelected && selection.length != 0)) {
            return false;
        }

        // Runs after the count limits and before any accept rule, so no selection flag can bring
        // back an entry excluded in single-frame mode.
        if (item.excludeForSingleFrameEditor && frameEditor.getPlayComponent().isSingleFrame()) {
            return false;
        }

        // The length test keeps an empty selection from being accepted here. It falls through to
        // the scans, which find nothing, and ends at nothingSelected.
        if (item.selectionIncludesAnything && selection.length > 0) {
            return true;
        }

        // Each scan returns on its first match, so one matching stencil anywhere in a mixed
        // selection is enough.
        if (item.selectionIncludesRoutes) {
            for (Stencil s : selection) {
                if (s.isRoute()) {
                    return true;
                }
            }
        }

        if (item.selectionIncludesPositions) {
            for (Stencil s : selection) {
                if (s instanceof PositionStencil) {
                    return true;
                }
            }
        }

        if (item.selectionIncludesPlayers) {
            for (Stencil s : selection) {
                if (s.isPlayer()) {
                    return true;
                }
            }
        }

        // Reached when no accept rule fired. For a nothingSelected entry it is true only because
        // the count check already confirmed the selection is empty; for selection-based entries it
        // is false.
        return item.nothingSelected;
    }

    /**
     * Looks up a resource string keyed by the exact constant name and formats it with the
     * selection size as argument {0}; three selected stencils pass 3. Any failure, such as a
     * missing key, leaves the raw constant name as the label, so renaming a constant also means
     * renaming its resource key.
     */
    private String toString(FrameEditorPopupMenu.ITEM item) {
        String name = item.name();
        try {
            String format = resourceBundle.getString(name); // the message resource name is the enum name
            name = MessageFormat.format(format, selection.length);
        }
        catch (Exception ex) {
            // some of the ITEMs don't support resources, so it's ok.
        }
        return name;
    }

    /**
     * Detached placeholder returned by the add overloads for left-out entries, so chained calls
     * such as setEnabled need no null check. It is static and shared across instances, and no
     * shown code adds it to a popup.
     */
    private static final JMenu nullMenu = new JMenu();
    /**
     * Sentinel compared by reference with ==. lastAdded holds this exact object to mean a
     * separator is pending.
     */
    private static final String SEPARATOR = "SEPARATOR";
    /**
     * Holds the last component added, SEPARATOR while a separator is pending, or null before
     * anything is added. Only the add overloads and addSeparator change it.
     */
    private Object lastAdded = null;
    /**
     * Set once by the constructor. Every action below reads these three fields, and none of them
     * is reassigned after construction.
     */
    FrameEditor frameEditor;
    Frame frame;
    Stencil[] selection;

    /**
     * Adds a menu item for {@code item} only if {@link #includes(ITEM)} accepts it
     * for the current sport, license level and selection. A pending separator is
     * only added if another item has been added since the last separator.
     */
    private JMenuItem add(FrameEditorPopupMenu.ITEM item, final Action action) {
        // The action is attached only as an ActionListener, so the item's text always comes from
        // toString(item), even when the action carries a name of its own.
        if (includes(item)) {
            // The deferred separator is emitted only now that a real item follows it, so the menu
            // never ends with one.
            if (lastAdded == SEPARATOR) {
                super.addSeparator();
            }
            JMenuItem menuitem = new JMenuItem(toString(item));
            menuitem.addActionListener(action);
            // Recording the item lets a later addSeparator know there is something above to
            // separate.
            return (JMenuItem)(lastAdded = super.add(menuitem));
        }
        // JMenu extends JMenuItem, so the shared placeholder also fits this return type.
        return nullMenu;
    }

    /**
     * Used when one entry opens a submenu of several actions, as Copy_Image_To_Clipboard does.
     * JMenu.add(Action) builds each subitem from the action, so here the actions' own names become
     * the subitem labels. A call with exactly one action resolves to the non-varargs overload
     * above.
     */
    private JMenu add(FrameEditorPopupMenu.ITEM item, final Action ... actions) {
        if (includes(item)) {
            if (lastAdded == SEPARATOR) {
                super.addSeparator();
            }
            JMenu menu = new JMenu(toString(item));
            for (Action a : actions) {
                menu.add(a);
            }
            return (JMenu)(lastAdded = super.add(menu));
        }
        return nullMenu;
    }

    /**
     * Takes a submenu the caller has already filled and only sets its label from toString(item).
     * When the entry is excluded, the prebuilt submenu is discarded.
     */
    private JMenu add(FrameEditorPopupMenu.ITEM item, JMenu menu) {
        if (includes(item)) {
            if (lastAdded == SEPARATOR) {
                super.addSeparator();
            }
            menu.setText(toString(item));
            return (JMenu)(lastAdded = super.add(menu));
        }
        return nullMenu;
    }

    /**
     * This public path also honours a pending separator but skips the includes filter, so
     * components added directly still join the separator bookkeeping.
     */
    @Override
    public JMenuItem add(JMenuItem menu) {
        if (lastAdded == SEPARATOR) {
            super.addSeparator();
        }
        return (JMenuItem)(lastAdded = super.add(menu));
    }

    /**
     * Records a pending separator instead of adding one. Nothing is recorded before the first
     * item, and repeated calls leave one pending mark. With A, separator, separator, B the menu
     * shows a single separator between A and B, and a trailing call never becomes a component.
     */
    @Override
    public void addSeparator() {
        if (lastAdded != null) {
            lastAdded = SEPARATOR;
        }
    }

    /**
     * Entries are added group by group. Each addSeparator call between groups only shows when some
     * entry was added before it and another after it.
     */
    @SuppressWarnings("unchecked")
    public FrameEditorPopupMenu(FrameEditor editor) {
        frameEditor = editor;
        frame = frameEditor.getFrame();
        // Read once here. The actions use this array field rather than asking the editor again.
        selection = frameEditor.getSelectedStencils();

        // Each court-editor entry has a different single sport bit (2, 16, 1, 4, 32, 256), so at
        // most one of the six appears for a given sport.
        add(ITEM.Edit_Football_Field_, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Play play = frame.getPlay();
                // The refresh below runs after the FootballFieldEditor constructor returns. The
                // play editor is updated first, then the library is pointed at the play's team,
                // series, category and tab, the play is reselected, and focus returns to this
                // frame's renderer.
                new FootballFieldEditor(FastDrawController.getUI().getFrame(), play);

                FastDrawController.currentPlayEditor().updateFields();
                FastDrawController.currentPlayEditor().update();
                // A team is set only when the library already has one selected; with none selected
                // the team choice is left alone. The series check follows the same rule.
                if (FastDrawController.currentPlayLibrary().getSelectedTeam() != null) {
                    FastDrawController.currentPlayLibrary().selectTeam(play.getTeam());
                }
                if (FastDrawController.currentPlayLibrary().getSelectedSeries() != null) {
                    FastDrawController.currentPlayLibrary().selectSeries(play.getSeries());
                }
                FastDrawController.currentPlayLibrary().setCategory(play.getCategory());
                // Tab index 1 for building-block plays, 0 otherwise.
                FastDrawController.currentPlayLibrary().setBuildingBlockTab(play.isBuildingBlock() ? 1 : 0);
                FastDrawController.currentPlayLibrary().setSelectedPlay(play);
                FastDrawController.currentPlayEditor().getFrameRenderer(frame).requestFocus();
            }
        });

        // Same refresh sequence as the football entry; only the editor class differs.
        add(ITEM.Edit_Soccer_Field_, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Play play = frame.getPlay();
                new SoccerFieldEditor(FastDrawController.getUI().getFrame(), play);

                FastDrawController.currentPlayEditor().updateFields();
                FastDrawController.currentPlayEditor().update();
                if (FastDrawController.currentPlayLibrary().getSelectedTeam() != null) {
                    FastDrawController.currentPlayLibrary().selectTeam(play.getTeam());
                }
                if (FastDrawController.currentPlayLibrary().getSelectedSeries() != null) {
                    FastDrawController.currentPlayLibrary().selectSeries(play.getSeries());
                }
                FastDrawController.currentPlayLibrary().setCategory(play.getCategory());
                FastDrawController.currentPlayLibrary().setBuildingBlockTab(play.isBuildingBlock() ? 1 : 0);
                FastDrawController.currentPlayLibrary().setSelectedPlay(play);
                FastDrawController.currentPlayEditor().getFrameRenderer(frame).requestFocus();
            }
        });

        add(ITEM.Edit_Basketball_Court_, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Basketball goes through the static BasketballCourtEditor.edit, passing true when
                // the play component is not in single-frame mode.
                BasketballCourtEditor.edit(frame.getPlay(), frame, !frameEditor.getPlayComponent().isSingleFrame());
            }
        });

        add(ITEM.Edit_Hockey_Rink_, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Play play = frame.getPlay();
                // The play is registered with the restore manager before the rink editor is
                // constructed. The football, soccer and volleyball entries make no such call.
                frameEditor.getRestoreManager().modifyingPlay(play);
                new HockeyRinkEditor(FastDrawController.getUI().getFrame(), play);

                FastDrawController.currentPlayEditor().updateFields();
                FastDrawController.currentPlayEditor().update();
                if (FastDrawController.currentPlayLibrary().getSelectedTeam() != null) {
                    FastDrawController.currentPlayLibrary().selectTeam(play.getTeam());
                }
                if (FastDrawController.currentPlayLibrary().getSelectedSeries() != null) {
                    FastDrawController.currentPlayLibrary().selectSeries(play.getSeries());
                }
                // This refresh has no setCategory step, unlike the football and soccer entries.
                FastDrawController.currentPlayLibrary().setBuildingBlockTab(play.isBuildingBlock() ? 1 : 0);
                FastDrawController.currentPlayLibrary().setSelectedPlay(play);
                FastDrawController.currentPlayEditor().getFrameRenderer(frame).requestFocus();
            }
        });

        add(ITEM.Edit_Lacrosse_Field_, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Play play = frame.getPlay();
                // Same pattern as the hockey entry: the play is registered with the restore
                // manager first, then edited.
                frameEditor.getRestoreManager().modifyingPlay(play);
                new LacrosseFieldEditor(FastDrawController.getUI().getFrame(), play);

                FastDrawController.currentPlayEditor().updateFields();
                FastDrawController.currentPlayEditor().update();
                if (FastDrawController.currentPlayLibrary().getSelectedTeam() != null) {
                    FastDrawController.currentPlayLibrary().selectTeam(play.getTeam());
                }
                if (FastDrawController.currentPlayLibrary().getSelectedSeries() != null) {
                    FastDrawController.currentPlayLibrary().selectSeries(play.getSeries());
                }
                FastDrawController.currentPlayLibrary().setBuildingBlockTab(play.isBuildingBlock() ? 1 : 0);
                FastDrawController.currentPlayLibrary().setSelectedPlay(play);
                FastDrawController.currentPlayEditor().getFrameRenderer(frame).requestFocus();
            }
        });

        add(ITEM.Edit_Volleyball_Court_, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Play play = frame.getPlay();
                // The editor comes from the CourtEditorFactory obtained through
                // Commons.getInstance rather than from a direct constructor call.
                Commons.getInstance(CourtEditorFactory.class).create(FastDrawController.getUI().getFrame(), play);

                FastDrawController.currentPlayEditor().updateFields();
                FastDrawController.currentPlayEditor().update();
                if (FastDrawController.currentPlayLibrary().getSelectedTeam() != null) {
                    FastDrawController.currentPlayLibrary().selectTeam(play.getTeam());
                }
                if (FastDrawController.currentPlayLibrary().getSelectedSeries() != null) {
                    FastDrawController.currentPlayLibrary().selectSeries(play.getSeries());
                }
                FastDrawController.currentPlayLibrary().setBuildingBlockTab(play.isBuildingBlock() ? 1 : 0);
                FastDrawController.currentPlayLibrary().setSelectedPlay(play);
                FastDrawController.currentPlayEditor().getFrameRenderer(frame).requestFocus();
            }
        });

        // Pending only if one of the court-editor entries above was added.
        addSeparator();

        add(ITEM.Clear_Frame, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The frame-level entries delegate to action objects built on this frame and run
                // through exec().
                new ClearFrameAction(frame).exec();
            }
        });

        add(ITEM.Clear_Offense, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The editor's selection is cleared before FootballField.clearUnit acts on the
                // frame. The defense and special-teams entries differ only in the Position.Unit
                // they pass.
                frameEditor.setSelectedStencil(null);
                FootballField.clearUnit(frame, Position.Unit.Offense);
                repaint();
            }
        });

        add(ITEM.Clear_Defense, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                frameEditor.setSelectedStencil(null);
                FootballField.clearUnit(frame, Position.Unit.Defense);
                repaint();
            }
        });

        add(ITEM.Clear_Special_Teams, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                frameEditor.setSelectedStencil(null);
                FootballField.clearUnit(frame, Position.Unit.Special_Teams);
                repaint();
            }
        });

        add(ITEM.Delete_Frame, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The entries marked excludeForSingleFrameEditor, from here on, drop out in
                // single-frame mode.
                new DeleteFrameAction(frame).exec();
            }
        });

        add(ITEM.Revert_Frame, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new RevertFrameAction(frame).exec();
            }
        });

        add(ITEM.Insert_Before_Frame, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new InsertBeforeFrameAction(frame).exec();
            }
        });

        add(ITEM.Insert_After_Frame, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new InsertAfterFrameAction(frame).exec();
            }
        });

        add(ITEM.FastBuild_Frame, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new FastBuildAction(frame).exec();
            }
        });

        add(ITEM.Copy_Frame_To_Clipboard, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Copies this whole frame, as opposed to the selected stencils that
                // Copy_Selected_Stencil$ copies.
                Clipboard.copy(frame);
            }
        });

        // setEnabled runs once, at construction, so the entry reflects whether the clipboard held
        // a frame when the menu opened. When the entry is excluded, the call lands on the
        // placeholder.
        add(ITEM.Paste_Frame_From_Clipboard, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The paste position is this frame's index in its play, from Play.indexOf. The
                // play is then marked modified, the play editor refreshed and this frame made
                // current.
                Clipboard.pasteFrame(frame.getPlay(), frame.getPlay().indexOf(frame));
                frame.getPlay().setModified();
                FastDrawController.currentPlayEditor().update();
                FrameEditor.setCurrent(frame);
            }
        }).setEnabled(Clipboard.hasFrame());

        // Two-action submenu: the first action copies an image of the whole play, the second an
        // image of this frame only. The first refuses with an information dialog when
        // getProductLevelIncludeExpired is TRIAL, the second when getProductLevel is TRIAL.
        add(ITEM.Copy_Image_To_Clipboard, new AbstractAction(resourceBundle.getString("copy.image.of.play.to.clipboard")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (License.getInstance().getProductLevelIncludeExpired() == ProductLevel.TRIAL) {
                    JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("this.feature.is.not.available.in.trial.mode"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
                }
                else {
                    // A new RenderProperties is built from the play editor's renderProps and
                    // handed to the copy action.
                    RenderProperties renderProperties = new RenderProperties(FastDrawController.currentPlayEditor().renderProps);
                    new CopyPlayImageToClipboardAction(frame.getPlay(), renderProperties).exec();
                }
            }

        }, new AbstractAction(resourceBundle.getString("copy.image.of.selected.frame.to.clipboard")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (License.getInstance().getProductLevel() == ProductLevel.TRIAL) {
                    JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("this.feature.is.not.available.in.trial.mode"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
                }
                else {
                    RenderProperties renderProperties = new RenderProperties(FastDrawController.currentPlayEditor().renderProps);
                    new CopyFrameImageToClipboardAction(frame, renderProperties).exec();
                }
            }
        });

        addSeparator();

        // Built in full before add decides whether Copy_Play_To is shown; if the entry is
        // excluded, this menu is discarded.
        JMenu copyMenu = new JScrollMenu();
        // The first entry copies the play to its own team; its label formats that team into the
        // this.team resource.
        copyMenu.add(new AbstractAction(MessageFormat.format(resourceBundle.getString("this.team"), frame.getPlay().getTeam())) {
            @Override
            public void actionPerformed(ActionEvent e) {
                CopyPlaysAction.copyPlay(frame.getPlay(), frame.getPlay().getTeam());
            }
        });
        // Java gives each iteration its own team variable, so each action copies to the label it
        // was created for.
        for (LabelSet.Label team : Project.getCurrent().getTeamSet().getLabels()) {
            copyMenu.add(new AbstractAction(team.toString()) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    CopyPlaysAction.copyPlay(frame.getPlay(), team);
                }
            });
            // The count is 2 only right after the first team label is added (own-team entry plus
            // that label), so exactly one separator is inserted, after the first label. Labels A,
            // B, C give: this team, A, separator, B, C.
            if (copyMenu.getMenuComponentCount() == 2) {
                copyMenu.addSeparator();
            }
        }

        add(ITEM.Copy_Play_To, copyMenu);

        add(ITEM.Revert_Play, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new RevertPlayAction(frame.getPlay()).exec();
            }

        });

        addSeparator();

        // The five FastAdd entries differ only in which player number gets the ball; a Customize
        // entry follows them.
        JMenu fastAddMenu = new JMenu();
        final int totalPlayers = 5;
        for (int i = 1; i <= totalPlayers; ++i) {
            // A per-iteration copy of i: the anonymous action must capture an effectively final
            // value, and i keeps changing.
            final int playerWithBall = i;
            fastAddMenu.add(new JMenuItem(
                    new ValueAction(
                            MessageFormat.format(
                                    resourceBundle.getString("player.0.ball"),
                                    BasketballFastAddSource.getPlayerStencilText(playerWithBall))) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // The cast requires the frame's court to be a BasketballCourt; the
                            // FastAdd entry carries sport mask 1 only.
                            ArrayList<Stencil> players =
                                    getFastAddPlayerPositions((BasketballCourt)frame.getCourt(), playerWithBall);
                            frame.addAll(players);
                            // The players are registered with the restore manager as added
                            // stencils once they are in the frame.
                            frameEditor.getRestoreManager().addedStencils(frame, players);
                            frame.getPlay().setModified();
                            frameEditor.repaint();
                            // The edit mode is switched only when the level is exactly ADVANCED:
                            // to FAST_MOTION when the fast motion handler reports it enabled,
                            // otherwise GENERAL. At other levels the mode is left unchanged.
                            if (License.getInstance().getProductLevel() == ProductLevel.ADVANCED) {
                                // editor is the constructor parameter, the same object stored in
                                // frameEditor.
                                if (editor.getPlayComponent().getPlayEditor().getFastMotionPanel().getHandler().isFastMotionEnabled()) {
                                    editor.getPlayComponent().setMode(PlayComponent.EditMode.FAST_MOTION);
                                }
                                else {
                                    editor.getPlayComponent().setMode(PlayComponent.EditMode.GENERAL);
                                }
                            }
                        }
                    }));
        }

        fastAddMenu.add(new JMenuItem(new ValueAction(resourceBundle.getString("customize")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                frameEditor.getPlayComponent().getPlayEditor().getFastAddComponent().showCustomizeFastAddDialog();
            }
        }));

        add(ITEM.FastAdd, fastAddMenu);

        JMenu fastDefenseMenu = new JMenu();
        // FastDefenseAction receives true for circled defenders and false for text defenders.
        fastDefenseMenu.add(new JMenuItem(new ValueAction(resourceBundle.getString("circle.defenders")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                new FastDefenseAction(frame, true).exec();
            }
        }));

        fastDefenseMenu.add(new JMenuItem(new ValueAction(resourceBundle.getString("text.defenders")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                new FastDefenseAction(frame, false).exec();
            }
        }));

        add(ITEM.FastDefense, fastDefenseMenu);

        add(ITEM.Mirror_Frame_Side_To_Side,
                new AbstractAction(resourceBundle.getString("mirror.frame.side.to.side")) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Mirroring of the whole frame is done by the frame editor itself.
                        frameEditor.mirrorHorizontal();
                    }
                });

        add(ITEM.Mirror_Frame_End_To_End,
                new AbstractAction(resourceBundle.getString("mirror.frame.end.to.end")) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        frameEditor.mirrorVertical();
                    }
                });

        addSeparator();

        add(ITEM.Delete_Selected_Stencil$, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Delete, cut and copy act on every selected stencil, whatever its kind.
                frameEditor.deleteSelectedStencils();
            }
        });

        add(ITEM.Cut_Selected_Stencil$, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The copy runs before the delete, so the clipboard receives the stencils while
                // they are still in the frame.
                Clipboard.copy(selection);
                frameEditor.deleteSelectedStencils();
            }
        });

        add(ITEM.Copy_Selected_Stencil$, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Clipboard.copy(selection);
            }
        });

        // Always listed (always flag), but greyed when the clipboard held no stencils at
        // construction.
        add(ITEM.Paste_Stencils, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Clipboard.pasteStencils(frame);
                frame.getPlay().setModified();
                repaint();
            }
        }).setEnabled(Clipboard.hasStencils());

        // UndoAction and RedoAction are attached as listeners; both entries are absent below
        // ADVANCED.
        add(ITEM.Undo, new UndoAction());

        add(ITEM.Redo, new RedoAction());

        addSeparator();

        add(ITEM.Flip_Left_Right, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Every selected stencil is registered with the restore manager before the flip,
                // so its prior state is recorded.
                frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));

                // On a vertical court, left-right maps to a horizontal flip; otherwise it maps to
                // a vertical flip. Flip_Top_Bottom below uses the opposite pairing.
                if (frame.getCourt().getOrientation() == Court.Orientation.Vertical) {
                    RouteStencil.flipHorizontal(selection, frame);
                }
                else {
                    RouteStencil.flipVertical(selection, frame);
                }
                // Control points are rebuilt from the flipped stencils before the repaint.
                editor.rebuildControlPoints();
                frameEditor.repaint();
                frame.getPlay().setModified();
            }
        });

        add(ITEM.Flip_Top_Bottom, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));

                if (frame.getCourt().getOrientation() == Court.Orientation.Vertical) {
                    RouteStencil.flipVertical(selection, frame);
                }
                else {
                    RouteStencil.flipHorizontal(selection, frame);
                }
                editor.rebuildControlPoints();
                frameEditor.repaint();
                frame.getPlay().setModified();
            }
        });

        add(ITEM.Flip_Offense, new ValueAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // These football flips clear the selection first, like the clear-unit entries.
                frameEditor.setSelectedStencil(null);
                FootballField.flipHorizontal(frame, Position.Unit.Offense);
                repaint();
            }
        });

        add(ITEM.Flip_Defense, new ValueAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                frameEditor.setSelectedStencil(null);
                FootballField.flipHorizontal(frame, Position.Unit.Defense);
                repaint();
            }
        });

        add(ITEM.Flip_Vertical, new ValueAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                frameEditor.setSelectedStencil(null);
                // Applies FootballField.flipVertical and then mirrorHorizontal to the whole frame.
                FootballField.flipVertical(frame);
                FootballField.mirrorHorizontal(frame);
                repaint();
            }
        });

        addSeparator();

        add(ITEM.FastColor_for_Selected_Stencil$_, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new FastColorAction().exec();
            }
        });

        // On and Off register every selected stencil but change only those whose isRoute() is
        // true.
        JMenu arrowMenu = new JMenu();
        arrowMenu.add(new AbstractAction(resourceBundle.getString("on")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
                for (Stencil s : selection) {
                    if (s.isRoute()) {
                        s.setHead((short)0); // 0 = arrowhead enabled
                    }
                }
                frameEditor.repaint();
                frame.getPlay().setModified();
            }
        });
        arrowMenu.add(new AbstractAction(resourceBundle.getString("off")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
                for (Stencil s : selection) {
                    if (s.isRoute()) {
                        s.setHead((short)1); // 1 = no arrowhead
                    }
                }
                frameEditor.repaint();
                frame.getPlay().setModified();
            }
        });

        add(ITEM.Arrowhead$, arrowMenu);

        JMenu shapeMenu = new JMenu();
        // Only these three shapes are offered, labelled with their raw enum names, and only
        // PositionStencil entries of the selection change.
        for (final Position.Shape shape : new Position.Shape[]{Position.Shape.None, Position.Shape.Circle, Position.Shape.Square}) {
            shapeMenu.add(new AbstractAction(shape.name()) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
                    for (Stencil s : selection) {
                        if (s instanceof PositionStencil) {
                            ((PositionStencil)s).setShape(shape);
                        }
                    }
                    frameEditor.repaint();
                    frame.getPlay().setModified();
                }
            });
        }
        add(ITEM.Override_Shape, shapeMenu);

        // The three player types map to (inCircle, inverted): without ball (false, false), with
        // ball (true, false), defense (false, true). Only BasketballPlayerStencil entries of the
        // selection change.
        JMenu BBshapeMenu = new JMenu();
        BBshapeMenu.add(new AbstractAction(resourceBundle.getString("without.ball")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
                for (Stencil s : selection) {
                    if (s instanceof BasketballPlayerStencil) {
                        ((BasketballPlayerStencil)s).setInCircle(false);
                        ((BasketballPlayerStencil)s).setInverted(false);
                    }
                }
                frameEditor.repaint();
                frame.getPlay().setModified();
            }
        });
        BBshapeMenu.add(new AbstractAction(resourceBundle.getString("with.ball")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
                for (Stencil s : selection) {
                    if (s instanceof BasketballPlayerStencil) {
                        ((BasketballPlayerStencil)s).setInCircle(true);
                        ((BasketballPlayerStencil)s).setInverted(false);
                    }
                }
                frameEditor.repaint();
                frame.getPlay().setModified();
            }
        });
        BBshapeMenu.add(new AbstractAction(resourceBundle.getString("defense")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
                for (Stencil s : selection) {
                    if (s instanceof BasketballPlayerStencil) {
                        ((BasketballPlayerStencil)s).setInCircle(false);
                        ((BasketballPlayerStencil)s).setInverted(true);
                    }
                }
                frameEditor.repaint();
                frame.getPlay().setModified();
            }
        });

        add(ITEM.Select_Player_Type, BBshapeMenu);

        JMenu shadingMenu = new JMenu();
        // Labels replace underscores with spaces, so Fill_With_X shows as Fill With X.
        for (final Position.Shading shading : new Position.Shading[]{
                Position.Shading.None, Position.Shading.Fill, Position.Shading.Split,
                Position.Shading.Fill_Left, Position.Shading.Fill_Right,
                Position.Shading.Fill_With_X, Position.Shading.Fill_With_Plus}) {
            shadingMenu.add(new AbstractAction(shading.name().replace('_', ' ')) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
                    for (Stencil s : selection) {
                        if (s instanceof PositionStencil) {
                            ((PositionStencil)s).setShading(shading);
                        }
                    }
                    frameEditor.repaint();
                    frame.getPlay().setModified();
                }
            });
        }
        add(ITEM.Override_Shading, shadingMenu);

        // One dialog serves the whole selection. It opens at the first PositionStencil, seeded
        // with that stencil's foreground colour, and the chosen colour goes to it and every later
        // PositionStencil. Cancelling returns before any stencil changes. With no PositionStencil
        // selected, no dialog appears and only the repaint and modified flag run.
        add(ITEM.Override_Foreground_Color_, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
                Color c = null;
                for (Stencil s : selection) {
                    if (s instanceof PositionStencil) {
                        if (c == null) {
                            c = RecentColorChooser.showDialog(resourceBundle.getString("foreground.color"),
                                    ((PositionStencil)s).getFgColor());
                            if (c == null) {
                                return; // user cancel - abort
                            }
                        }
                        ((PositionStencil)s).setFgColor(c);
                    }
                }
                frameEditor.repaint();
                frame.getPlay().setModified();
            }
        });

        // Same single-dialog pattern as the foreground entry, reading and writing the background
        // colour.
        add(ITEM.Override_Background_Color_, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
                Color c = null;
                for (Stencil s : selection) {
                    if (s instanceof PositionStencil) {
                        if (c == null) {
                            c = RecentColorChooser.showDialog(resourceBundle.getString("foreground.color"),
                                    ((PositionStencil)s).getBgColor());
                            if (c == null) {
                                return; // user cancel - abort
                            }
                        }
                        ((PositionStencil)s).setBgColor(c);
                    }
                }
                frameEditor.repaint();
                frame.getPlay().setModified();
            }
        });

        // Same single-dialog pattern again, for the shading colour.
        add(ITEM.Override_Shading_Color_, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
                Color c = null;
                for (Stencil s : selection) {
                    if (s instanceof PositionStencil) {
                        if (c == null) {
                            c = RecentColorChooser.showDialog(resourceBundle.getString("foreground.color"),
                                    ((PositionStencil)s).getShColor());
                            if (c == null) {
                                return; // user cancel - abort
                            }
                        }
                        ((PositionStencil)s).setShColor(c);
                    }
                }
                frameEditor.repaint();
                frame.getPlay().setModified();
            }
        });

        add(ITEM.Restore_Position_Defaults, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Registered first, so the overrides cleared by restoreStencilDefaults can be
                // restored.
                frameEditor.getRestoreManager().modifyingStencils(frame, Arrays.asList(selection));
                for (Stencil s : selection) {
                    if (s instanceof PositionStencil) {
                        ((PositionStencil)s).restoreStencilDefaults();
                    }
                }
                frameEditor.repaint();
                frame.getPlay().setModified();
            }
        });

        addSeparator();

        // The whole frame, not just the selected stencils, is registered with the restore manager
        // before the stacking order changes.
        add(ITEM.Send_Stencil_To_Back, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                frameEditor.getRestoreManager().modifyingFrame(frame);
                frame.sendToBack(selection);
                repaint();
                frame.getPlay().setModified();
            }
        });

        add(ITEM.Send_Stencil_To_Front, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                frameEditor.getRestoreManager().modifyingFrame(frame);
                frame.sendToFront(selection);
                repaint();
                frame.getPlay().setModified();
            }

        });

        add(ITEM.Save_Stencil_, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Indexing selection[0] relies on Save_Stencil_ being shown only when exactly one
                // stencil is selected.
                new SavedStencilDialog(selection[0]);
            }

        });

        // The cast to PlayerStencil relies on the entry's single-selection and player rules.
        // setEnabled also greys the entry unless the first stencil is a player without the ball.
        // The selection is cleared after the ball is given.
        add(ITEM.Give_Player_The_Ball, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                FastBuildAction.givePlayerTheBall((PlayerStencil)selection[0], frame);
                frameEditor.setSelectedStencil(null);
            }
        }).setEnabled(selection.length > 0 && selection[0].isPlayerWithoutBall());

        // Debug_XML is considered only when License.hasRole(3) is true, and its separator call
        // sits inside the same check.
        if (License.getInstance().hasRole(3)) {
            addSeparator();
            add(ITEM.Debug_XML, new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // With no stencil selected, a three-button dialog picks the XML: index 0 gives
                    // the frame, 1 the play. Cancel (2) or closing the dialog leaves msg null, and
                    // nothing is shown.
                    if (selection == null || selection.length == 0) {
                        String[] options = new String[]{"Frame", "Play", "Cancel"};
                        int selected = JOptionPane.showOptionDialog(null, "Select which Xml to display.",
                                "Show XML",
                                JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE,
                                null, options, options[0]);

                        String msg = null;
                        if (selected == 0) {
                            msg = ProjectTransformer.getInstance().getXmlForFrame(frame);
                        }
                        if (selected == 1) {
                            msg = ProjectTransformer.getInstance().getXmlForPlay(frame.getPlay());
                        }

                        if (msg != null) {
                            final JScrollPane scrollPane = new JScrollPane();
                            // A 900 by 500 scroll pane holds the XML text. The title reuses the
                            // chosen button label, which is Frame or Play whenever msg is set.
                            scrollPane.setPreferredSize(new Dimension(900, 500));
                            final JTextArea textArea = new JTextArea(msg);
                            textArea.setMargin(new Insets(5, 5, 5, 5));
                            scrollPane.getViewport().setView(textArea);
                            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
                                    scrollPane, options[selected], JOptionPane.PLAIN_MESSAGE);
                        }
                    }

                    // only the first selected stencil is shown
                    if (selection.length > 0) {
                        // Only the first selected stencil's XML is shown, in a plain message
                        // dialog.
                        Stencil s = selection[0];
                        String msg = ProjectTransformer.getInstance().getXMLForStencil(s);
                        if (msg != null) {
                            JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
                                    msg);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds 5 basketball players in a row at mid height of the court, shifted
     * toward the back or front half depending on whether the court is "back" or "front".
     *
     * @param basketballCourt court the players are placed on
     * @param playerWithBall number (1-5) of the player that gets the ball
     * @return player list for use with addAll.
     */
    public static ArrayList<Stencil> getFastAddPlayerPositions(BasketballCourt basketballCourt, int playerWithBall) {
        ArrayList<Stencil> players = new ArrayList<Stencil>(5);
        // Half the field-of-play height, truncated to int; a height of 94.0 gives 47.
        int y = (int)(basketballCourt.getFieldOfPlayRectangle().getHeight() / 2.0);
        // 12 is added for a back court and subtracted otherwise, so height 94 gives y = 59 or 35.
        y = basketballCourt.isBackCourt() ? y + 12 : y - 12;
        // x steps by 10 from 5 to 45. The fifth argument marks the ball holder: true for exactly
        // one player when playerWithBall is 1 to 5, and for none otherwise.
        players.add(new BasketballPlayerStencil(BasketballFastAddSource.getPlayerStencilText(1), 5.0, y, 0.0, playerWithBall == 1, false));
        players.add(new BasketballPlayerStencil(BasketballFastAddSource.getPlayerStencilText(2), 15.0, y, 0.0, playerWithBall == 2, false));
        players.add(new BasketballPlayerStencil(BasketballFastAddSource.getPlayerStencilText(3), 25.0, y, 0.0, playerWithBall == 3, false));
        players.add(new BasketballPlayerStencil(BasketballFastAddSource.getPlayerStencilText(4), 35.0, y, 0.0, playerWithBall == 4, false));
        players.add(new BasketballPlayerStencil(BasketballFastAddSource.getPlayerStencilText(5), 45.0, y, 0.0, playerWithBall == 5, false));
        return players;
    }
}
