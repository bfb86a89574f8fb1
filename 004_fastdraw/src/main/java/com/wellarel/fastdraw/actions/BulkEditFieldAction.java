/*
 * Asks once for a text value and writes it into the same flex-field slot of every play in the
 * list, marking each play modified. It then refreshes the play editor's flex fields and the
 * library view.
 */
package com.wellarel.fastdraw.actions;

import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.FlexField;
import com.wellarel.fastdraw.drawing.Play;

import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class BulkEditFieldAction extends Action
{
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.actions.Actions");
    
    List<Play> plays;
    FlexField field;

    public BulkEditFieldAction(List<Play> plays, FlexField field)
    {
        this.plays = plays;
        this.field = field;
    }

    protected void doAction()
    {
        // Message type -1 is a plain dialog with an empty initial value. Cancelling returns null,
        // while an empty entry still overwrites every play.
        String text = (String)JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(), MessageFormat.format(resourceBundle.getString("for.all.checked.plays.change.the.value.of.field"), field.getLabel()), resourceBundle.getString("bulk.edit.field"), -1, null, null, "");
        if (text == null)
            return;
        for (Play p : plays)
        {
            p.setField(text, field.getSlot());
            p.setModified();
        }
        FastDrawController.currentPlayEditor().updateFlexFields();
        FastDrawController.currentPlayLibrary().updateView();
    }
}
