package com.wellarel.fastdraw;

import com.wellarel.fastdraw.drawing.Play;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A play's tile in the thumbnail library: its library thumbnail, and its name on a check box. A
 * click on the tile selects the play; the check box marks it for the library's bulk actions.
 */
@SuppressWarnings("serial")
public class PlayThumbnail extends JPanel {
	private final Play play;
	private final JLabel image = new JLabel();
	private final JCheckBox checkBox = new JCheckBox();

	public PlayThumbnail(Play play) {
		super(new BorderLayout());
		this.play = play;
		setOpaque(false);
		checkBox.setOpaque(false);
		add(image, BorderLayout.CENTER);
		add(checkBox, BorderLayout.SOUTH);

		checkBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The check box writes straight to the play's checked flag, which the library's
				// bulk actions read.
				PlayThumbnail.this.play.checked = checkBox.isSelected();
			}
		});
		image.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only clicks on the image select the play; clicks on the check box only toggle
				// it.
				FastDrawController.currentPlayLibrary().setSelectedPlay(PlayThumbnail.this.play);
			}
		});
	}

	/**
	 * Picks up the play's current thumbnail, name and check mark before each layout.
	 */
	@Override
	public void doLayout() {
		// Read from the play at each layout, so a revalidate shows a rename, a new thumbnail or a
		// check made elsewhere without any listener on the play.
		image.setIcon(play.getLibraryThumbnail());
		checkBox.setText(play.getName());
		checkBox.setSelected(play.checked);
		super.doLayout();
	}

	public Play getPlay() {
		return play;
	}

	/**
	 * Sets both the play and the box, so they agree before the next layout.
	 */
	public void setChecked(boolean checked) {
		play.checked = checked;
		checkBox.setSelected(checked);
	}
}
