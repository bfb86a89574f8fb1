/*
 * Supplies the topic-choice dialog with a Personnel option that creates PersonnelElementFFO
 * topics. The box score and recent games factory methods return null instead of a choice.
 */
package com.wellarel.frontoffice.topics;

import com.wellarel.fastscout.images.Images;
import com.wellarel.fastscout.topics.NewTopicDialog;
import com.wellarel.frontoffice.elements.PersonnelElementFFO;
import com.google.inject.Inject;

import javax.swing.JDialog;

public class NewTopicDialogFFO extends NewTopicDialog {
    /**
     * Guice supplies the owner dialog, which goes unchanged to the parent constructor.
     */
    @Inject
    public NewTopicDialogFFO(JDialog mainFrame) {
        super(mainFrame);
    }

    @Override
    protected NewTopicDialog.ElementRadioButton createPersonnelChoice() {
        // Text beginning with html makes Swing render the description as HTML.
        return new NewTopicDialog.ElementRadioButton(PersonnelElementFFO.class, "Personnel",
                "<html>Data for each player on a team.", Images.getImageIcon("user_group_256.png"));
    }

    @Override
    protected NewTopicDialog.ElementRadioButton createBoxScoreChoice() {
        return null;
    }

    @Override
    protected NewTopicDialog.ElementRadioButton createRecentGamesChoice() {
        return null;
    }
}
