/*
 * A Swing combo box whose drop-down shows a PlaybookLibrary tree instead of a plain list.
 * LibraryModel adapts that tree to ComboBoxModel: the selection is read from and written to the
 * library's selected playbook, the size is the current Project's playbook count, and elements are
 * found by a depth-first walk over the library's folders. LibraryUI installs LibraryPopup, which
 * shows the library in a Popup under the combo. When the library reports a selection, the popup
 * hides itself and fires the same selection as the combo's own item event. The model rebuilds only
 * in refresh or setSelectedItem, so refreshModel must be called after playbooks are added or
 * removed.
 */
package com.wellarel.fastdraw.playbook.ui;

import com.wellarel.commons.ui.MouseMultiAdapter;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.playbook.Playbook;
import com.ibm.icu.text.MessageFormat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * Combobox containing the library of all playbooks in a project
 */
public class PlaybookLibraryCombo extends JComboBox {

    /**
     * Shared by the model, which reads and sets its selection, and by the popup, which shows it as
     * the drop-down content.
     */
    PlaybookLibrary library = new PlaybookLibrary(false);
    LibraryModel model = new LibraryModel();
    public LibraryUI libraryUI = new LibraryUI();
    /**
     * Static, so one factory serves every combo instance.
     */
    private static final PopupFactory popupFactory = new PopupFactory();
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.playbook.Playbook");

    public PlaybookLibraryCombo() {
        super();
        // Installing LibraryUI makes its createPopup supply LibraryPopup in place of the default
        // list popup.
        setUI(libraryUI);
        setModel(model);
        // Zero insets and a gray line border give the library a frame when it is shown as floating
        // popup content.
        library.setInsets(0);
        library.setBorder(BorderFactory.createLineBorder(Color.gray));
    }

    @Override
    public Playbook getSelectedItem() {
        // The cast holds because the model only hands back library.getSelectedPlaybook(); null
        // passes through unchanged.
        return (Playbook) super.getSelectedItem();
    }

    @Override
    public void setSelectedItem(Object anObject) {
        // A non-null value that is not a Playbook throws ClassCastException here, before it
        // reaches the model.
        super.setSelectedItem((Playbook) anObject);
    }

    /**
     * Call this to refresh the content of this combobox from the current
     * Project
     * <p/>
     * this has to be called manually
     * <p/>
     * only call this after playbooks have been added/removed
     */
    public void refreshModel() {
        model.refresh();
    }

    private class LibraryModel implements ComboBoxModel {

        /*
         * ComboBoxModel
         */
        @Override
        public Object getSelectedItem() {
            return library.getSelectedPlaybook();
        }

        /*
         * ComboBoxModel
         */
        @Override
        public void setSelectedItem(Object anItem) {
            // The rebuild runs first so the library holds the current playbooks before selecting;
            // it also fires contentsChanged on every call.
            refresh();
            // Identity check: selecting the playbook that is already selected is skipped.
            if (anItem != library.getSelectedPlaybook()) {
                library.select((Playbook) anItem, true);
            }
        }

        /**
         * reset the library contents
         */
        public void refresh() {
            library.rebuild();
            // Listeners are told the whole range changed, because the rebuild can reorder every
            // entry.
            fireContentsChanged();
        }

        /*
         * ListModel
         */
        @Override
        public int getSize() {
            // Gives 0 when no project is open; otherwise the count is assumed to equal the number
            // of leaves that seek can reach.
            return Project.getCurrent() == null ? 0 : Project.getCurrent().getPlaybooks().size();
        }

        /**
         * Countdown of leaves still to skip. It is a field so the count carries across the
         * recursive seek calls into nested folders.
         */
        private int seekCount;

        /*
         * ListModel 
         */
        @Override
        public Object getElementAt(int index) {
            seekCount = index;
            return seek(library.root);
        }

        /**
         * Depth-first, in child order. Example: root holds folder A (p1, p2) and then leaf p3; for
         * index 2, p1 takes the count to 1 and p2 to 0, A returns null, and p3 is returned. If the
         * index is past the last leaf, the result is null.
         */
        private Playbook seek(PlaybookLibrary.FolderNode node) {
            for (Node n : node) {
                if (n instanceof PlaybookLibrary.PlaybookLeaf) {
                    if (seekCount == 0) {
                        return ((PlaybookLibrary.PlaybookLeaf) n).playbook;
                    } else {
                        seekCount--;
                    }
                } else if (n instanceof PlaybookLibrary.FolderNode) {
                    Playbook found = seek((PlaybookLibrary.FolderNode) n);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
        /*
         * Listener list
         */
        private EventListenerList listenerList = new EventListenerList();

        /*
         * ListModel
         */
        @Override
        public void addListDataListener(ListDataListener l) {
            listenerList.add(ListDataListener.class, l);
        }

        /*
         * ListModel
         */
        @Override
        public void removeListDataListener(ListDataListener l) {
            listenerList.remove(ListDataListener.class, l);
        }

        private void fireContentsChanged() {
            // Guaranteed to return a non-null array
            Object[] listeners = listenerList.getListenerList();
            // Process the listeners last to first, notifying
            // those that are interested in this event
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == ListDataListener.class) {
                    ((ListDataListener) listeners[i + 1]).contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, getSize()));
                }
            }
        }
    }

    /**
     * Keeps the Metal look but swaps in the custom popup and a renderer that formats playbooks.
     */
    private class LibraryUI extends MetalComboBoxUI {

        @Override
        protected ComboPopup createPopup() {
            return new LibraryPopup();
        }

        @Override
        protected ListCellRenderer createRenderer() {
            return new BasicComboBoxRenderer() {
                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    String label;
                    // Null arrives when nothing is selected. A Playbook is shown through the
                    // PlaybookDescription1 pattern with its title and play count.
                    if (value != null && value instanceof Playbook) {
                        Playbook p = (Playbook) value;
                        label = MessageFormat.format(resourceBundle.getString("PlaybookDescription1"), p.getTitle(), p.getPlayCount());
                    } else {
                        label = "";
                    }
                    return super.getListCellRendererComponent(list, label, index, isSelected, cellHasFocus);
                }
            };
        }
    }

    /**
     * Custom ComboPopup implementation
     */
    private class LibraryPopup implements ComboPopup {

        /**
         * The popup displays library, not this list; the list is kept only to answer getList.
         */
        JList list = new JList(model);
        Popup popup = null;
        /**
         * Runs when the library's selection changes: it closes the popup, refires the library's
         * selected playbook as this combo's SELECTED item event, and repaints so the new label
         * shows.
         */
        public ItemListener itemListener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                hide();
                fireItemStateChanged(new ItemEvent(PlaybookLibraryCombo.this, ItemEvent.ITEM_STATE_CHANGED, library.getSelectedPlaybook(), ItemEvent.SELECTED));
                repaint();
            }
        };

        public LibraryPopup() {
            // Paired with the removal in uninstallingUI, so a replaced UI stops reacting to
            // library selections.
            library.addItemListener(itemListener);
        }

        @Override
        public KeyListener getKeyListener() {
            // No key listener is supplied, so the popup adds no keyboard handling.
            return null;
        }

        @Override
        public void show() {
            // The width is at least the combo width; the height fits getMaximumRowCount rows of
            // the tree's line height, for example 8 rows × 20 px = 160 px.
            Dimension popupSize = new Dimension(Math.max(getWidth(), getPreferredSize().width),
                    getMaximumRowCount() * library.getTree().getLineheight());
            library.setPreferredSize(popupSize);
            // The point sits just below the combo's bottom edge and is converted to screen
            // coordinates, the form PopupFactory.getPopup expects.
            Point p = new Point(0, getHeight());
            SwingUtilities.convertPointToScreen(p, PlaybookLibraryCombo.this);
            firePopupMenuWillBecomeVisible();
            popup = popupFactory.getPopup(PlaybookLibraryCombo.this, library, p.x, p.y);
            popup.show();
        }

        @Override
        public void hide() {
            // Hiding twice does nothing, and isVisible reads the same null test.
            if (popup != null) {
                firePopupMenuWillBecomeInvisible();
                popup.hide();
                popup = null;
            }
        }

        @Override
        public boolean isVisible() {
            return popup != null;
        }

        @Override
        public JList getList() {
            return list;
        }
        /**
         * A left press on an enabled combo toggles the popup. getMouseMotionListener casts this
         * same object, so it must also implement MouseMotionListener.
         */
        MouseListener mouseListener = new MouseMultiAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (isEnabled() && SwingUtilities.isLeftMouseButton(e)) {
                    if (isVisible()) {
                        hide();
                    } else {
                        show();
                    }
                }
            }
        };

        @Override
        public MouseListener getMouseListener() {
            return mouseListener;
        }

        @Override
        public MouseMotionListener getMouseMotionListener() {
            return (MouseMotionListener) mouseListener;
        }

        @Override
        public void uninstallingUI() {
            library.removeItemListener(itemListener);
        }
    }
}
