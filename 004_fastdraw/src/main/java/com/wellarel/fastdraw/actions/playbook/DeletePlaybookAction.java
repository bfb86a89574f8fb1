/*
 * Deletes the playbook open in the current playbook editor, but only after the user confirms a
 * message that names its title. Afterwards the editor is cleared and the library tree is rebuilt.
 * With no open playbook, it only shows an informational message and changes nothing.
 */
package com.wellarel.fastdraw.actions.playbook;

import com.wellarel.commons.Commons;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.actions.Action;
import com.wellarel.fastdraw.playbook.Playbook;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * 删除剧本
 */
public class DeletePlaybookAction extends Action
{
  /**
   * Every action in this document reads its texts from the same bundle, loaded once when the class
   * is initialised.
   */
  private static ResourceBundle resourceBundle = ResourceBundle
    .getBundle("com.wellarel.fastdraw.actions.Actions");

  public DeletePlaybookAction()
  {
  }

  /**
   * 实现基类的抽象方法
   */
  @Override
  protected void doAction()
  {
    Playbook playbook = FastDrawController.currentPlaybookEditor().getCurrentPlaybook();
    if (playbook == null)
    {
      JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(),
        resourceBundle.getString("please.select.or.create.a.playbook.first"),
        Commons.getAppName(),
        JOptionPane.INFORMATION_MESSAGE);
    }
    else
    {
      // Only an explicit Yes deletes; No or closing the dialog leaves the playbook
      // untouched.
      if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(FastDrawController.getUI().getFrame(),
        MessageFormat.format(resourceBundle.getString("are.you.sure.you.want.to.delete.playbook"),
        playbook.getTitle()),
        Commons.getAppName(),
        JOptionPane.YES_NO_OPTION))
      {
        // Clearing the editor's current playbook means later playbook actions find null and show
        // the select-or-create message instead of acting on the deleted playbook.
        Project.getCurrent().deletePlaybook(playbook);
        FastDrawController.currentPlaybookEditor().setCurrentPlaybook(null);
        FastDrawController.currentPlaybookLibrary().rebuild();
      }
    }
  }

}
