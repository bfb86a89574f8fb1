/*
 * Spell-checks every editor pane of the selected topic or child leaf using one shared checker. The
 * static initializer builds that checker once, from a bundled English dictionary and a user
 * dictionary file kept in a "spell" folder under the application's data folder. It creates the
 * folder and the file if they are missing. If any step throws, the handler reports it and sc stays
 * null, so actionPerformed only shows an error dialog.
 */
package com.wellarel.fastscout.ui.editor;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.topics.TopicChildLeaf;
import com.wellarel.fastscout.topics.TopicNode;
import com.swabunga.spell.engine.SpellDictionaryHashMap;
import com.swabunga.spell.swing.JTextComponentSpellChecker;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.InputStreamReader;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;

public class SpellAction extends AbstractAction {



    static {
        try {
            File spelldir = new File(MainApp.getInstance().getDefaultDataFolder(), "spell");
            spelldir.mkdirs();// ok if spelldir exists already...
            File userdic = new File(spelldir, "user.dic");
            if (!userdic.exists()) {
                userdic.createNewFile();
            }

            // The user dictionary is backed by the user.dic file created above; the bundled word
            // list is loaded as a class resource.
            sc = new JTextComponentSpellChecker(new SpellDictionaryHashMap(new InputStreamReader(SpellAction.class.getResourceAsStream("spell/english.dic"))), new SpellDictionaryHashMap(userdic), Commons.getAppName());
        } catch (Exception e) {
            UnhandledExceptionHandler eh = new UnhandledExceptionHandler();
            eh.uncaughtException(e);
        }
    }

    /**
     * Static initializers run in the order they appear, so the block above assigns this field
     * first. The declaration has no initializer, so nothing overwrites that value.
     */
    static JTextComponentSpellChecker sc;



    public SpellAction() {
        super("spell-check");
    }



    @Override
    public String toString() {
        return "Spell Check";
    }



    public void actionPerformed(ActionEvent e) {
        if (sc == null) {
            JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), "Error while creating spelling dictionary.", Commons.getAppName(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        final Node node = ApplicationFrame.getTopicTree().getSelectedNode();

        if (node instanceof TopicNode) {
            // The panes are checked one after another on a new thread, so the loop does not block
            // the event thread while each check runs.
            new Thread() {
                @Override
                public void run() {
                    for (final JEditorPane editor : ((TopicNode) node).getElement().getEditorPanes()) {
                        sc.spellCheck(editor);
                    }
                }
            }.start();
        }
        if (node instanceof TopicChildLeaf) {
            new Thread() {
                @Override
                public void run() {
                    for (final JEditorPane editor : ((TopicChildLeaf) node).getElement().getEditorPanes()) {
                        sc.spellCheck(editor);
                    }
                }
            }.start();
        }
    }
}
