/*
 * A titled panel that shows a PlaybookComponent inside a scroll pane, with a "show thumbnails"
 * checkbox at the top right. The IPlaybookEditor methods mostly pass straight through to the
 * wrapped component. The checkbox state is read through isShowThumbnail, and changing it
 * revalidates and repaints the panel. doLayout places both children by hand.
 */
package com.wellarel.fastdraw.playbook.ui;

import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.fastdraw.playbook.IPlaybookEditor;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;

public class PlaybookEditor extends JTitledPanel implements IPlaybookEditor {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.playbook.Playbook");

    /**
     * The component that actually renders the playbook; every IPlaybookEditor query below reads
     * from it.
     */
    PlaybookComponent playbookComponent = new PlaybookComponent();
    JCheckBox showThumbnailCheckbox = new JCheckBox(resourceBundle.getString("show.thumbnails"));
    JScrollPane scrollpane = new JScrollPane(
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    public PlaybookEditor() {
        super(resourceBundle.getString("playbook.editor"), null, false);

        setBackground(Color.WHITE);
        setInset(10);

        scrollpane.getViewport().setBackground(Color.white);
        scrollpane.getViewport().add(playbookComponent);
        scrollpane.setBorder(new LineBorder(Color.black));
        scrollpane.setWheelScrollingEnabled(true);
        // Scrolls 15 pixels per arrow click or wheel step in both directions.
        scrollpane.getVerticalScrollBar().setUnitIncrement(15);
        scrollpane.getHorizontalScrollBar().setUnitIncrement(15);

        scrollpane.getHorizontalScrollBar().addMouseListener(new MouseAdapter() {
            // Clicking either scrollbar moves keyboard focus to this editor panel.
            public void mousePressed(MouseEvent e) {
                requestFocus();
            }
        });
        scrollpane.getVerticalScrollBar().addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                requestFocus();
            }
        });

        showThumbnailCheckbox.setOpaque(false);
        showThumbnailCheckbox.setFocusPainted(false);
        showThumbnailCheckbox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Invalidates the playbook component and revalidates and repaints the panel, so
                // layout and drawing are redone when thumbnails are toggled.
                playbookComponent.invalidate();
                validate();
                repaint();
            }
        });
        add(showThumbnailCheckbox);
        add(scrollpane);
    }

    public void doLayout() {
        Dimension size = getSize();
        Insets insets = getInsets();

        Dimension stcPref = showThumbnailCheckbox.getPreferredSize();
        // Puts the checkbox against the right edge, 4 pixels in and 2 pixels above the top; for
        // example, a 500-pixel width and a 120-pixel checkbox give x = 376.
        showThumbnailCheckbox.setBounds(size.width - stcPref.width - 4, -2, stcPref.width, stcPref.height);

        // The scroll pane fills everything inside the panel's insets; the checkbox is drawn over
        // that area, not beside it.
        scrollpane.setBounds(
                insets.left, insets.top,
                size.width - insets.left - insets.right,
                size.height - insets.top - insets.bottom);
    }

    @Override
    public void update() {
        // Sets the current playbook to itself, which makes the component take it again and
        // repaints the panel.
        setCurrentPlaybook(getCurrentPlaybook());
    }

    @Override
    public void setCurrentPlaybook(Playbook playbook) {
        playbookComponent.setCurrentPlaybook(playbook);
        repaint();
    }

    @Override
    public Playbook getCurrentPlaybook() {
        return playbookComponent.getCurrentPlaybook();
    }

    @Override
    public PlaybookChapter getCurrentChapter() {
        return playbookComponent.getCurrentChapter();
    }

    @Override
    public void scrollTo(Object o) {
        playbookComponent.scrollTo(o);
    }

    @Override
    public PlaybookComponent getPlaybookComponent() {
        return playbookComponent;
    }

    @Override
    public void setPlaybookComponent(PlaybookComponent playbookComponent) {
        this.playbookComponent = playbookComponent;
    }

    @Override
    public boolean isShowThumbnail() {
        return showThumbnailCheckbox.isSelected();
    }

    @Override
    public void setShowThumbnail(boolean showThumbnail) {
        showThumbnailCheckbox.setSelected(showThumbnail);
    }

    @Override
    public void revalidateEditor() {
        // Guards against a null component, since setPlaybookComponent can replace the field with
        // any value.
        if (playbookComponent != null) {
            playbookComponent.update();
        }
        repaint();
    }
}
