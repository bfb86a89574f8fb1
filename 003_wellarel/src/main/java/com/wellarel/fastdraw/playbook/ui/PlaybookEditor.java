/*
 * Titled panel that shows a PlaybookComponent inside a scroll pane, with a show-thumbnails
 * checkbox laid over its top right corner. Playbook, chapter, scrolling and update calls are
 * forwarded to the component. The checkbox's state is read back through isShowThumbnail; toggling
 * it forces a fresh layout pass and repaint of the component and this panel. doLayout positions
 * both children directly instead of relying on a layout manager.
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

/**
 * Playbook editor.
 */
public class PlaybookEditor extends JTitledPanel implements IPlaybookEditor {
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.playbook.Playbook"); //$NON-NLS-1$

    PlaybookComponent playbookComponent = new PlaybookComponent();
    JCheckBox showThumbnailCheckbox = new JCheckBox(resourceBundle.getString("show.thumbnails")); //$NON-NLS-1$
    JScrollPane scrollpane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    public PlaybookEditor() {
        super(resourceBundle.getString("playbook.editor"), null, false); //$NON-NLS-1$
        setBackground(Color.WHITE);
        setInset(10);

        scrollpane.getViewport().setBackground(Color.white);
        scrollpane.getViewport().add(playbookComponent);
        scrollpane.setBorder(new LineBorder(Color.black));
        scrollpane.setWheelScrollingEnabled(true);
        // Each scroll unit moves 15 pixels in both directions.
        scrollpane.getVerticalScrollBar().setUnitIncrement(15);
        scrollpane.getHorizontalScrollBar().setUnitIncrement(15);

        scrollpane.getHorizontalScrollBar().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Clicking either scrollbar moves keyboard focus to this editor panel rather than
                // leaving it elsewhere.
                requestFocus();
            }
        });

        scrollpane.getVerticalScrollBar().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                requestFocus();
            }
        });

        showThumbnailCheckbox.setOpaque(false);
        showThumbnailCheckbox.setFocusPainted(false);
        showThumbnailCheckbox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Invalidating the component and validating this panel makes the scroll pane pick
                // up any size change before the repaint.
                playbookComponent.invalidate();
                PlaybookEditor.this.validate();
                repaint();
            }
        });

        add(showThumbnailCheckbox);
        add(scrollpane);

    }

    @Override
    public void doLayout() {
        final Dimension size = getSize();
        final Insets insets = getInsets();

        final Dimension stcPref = showThumbnailCheckbox.getPreferredSize();
        showThumbnailCheckbox.setBounds(size.width - stcPref.width - 4, -2, stcPref.width, stcPref.height);
        scrollpane.setBounds(insets.left, insets.top, size.width - insets.left - insets.right, size.height
                - insets.top - insets.bottom);
    }

    /**
     * Re-setting the current playbook to itself makes the component refresh from it and the panel
     * repaint.
     */
    public void update() {
        setCurrentPlaybook(getCurrentPlaybook());
    }

    public void setCurrentPlaybook(Playbook playbook) {
        playbookComponent.setCurrentPlaybook(playbook);
        repaint();
    }

    public Playbook getCurrentPlaybook() {
        return playbookComponent.getCurrentPlaybook();
    }

    public PlaybookChapter getCurrentChapter() {
        return playbookComponent.getCurrentChapter();
    }

    public void scrollTo(Object o) {
        playbookComponent.scrollTo(o);
    }

    public PlaybookComponent getPlaybookComponent() {
        return playbookComponent;
    }

    public void setPlaybookComponent(PlaybookComponent playbookComponent) {
        this.playbookComponent = playbookComponent;
    }

    public boolean isShowThumbnail() {
        return showThumbnailCheckbox.isSelected();
    }

    public void setShowThumbnail(boolean showThumbnail) {
        showThumbnailCheckbox.setSelected(showThumbnail);
    }

    /**
     * Skips the component update when it is null but always repaints this panel.
     */
    public void revalidateEditor() {
        if (playbookComponent != null) {
            playbookComponent.update();
        }
        this.repaint();
    }
}
