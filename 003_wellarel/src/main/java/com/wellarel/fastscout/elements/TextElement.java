/*
 * Edits a single rich-text value stored under "text". initEditor loads it and clears the dirty
 * flag, the editor's change listener sets dirty on edits, and storeEditor writes the text back
 * only when dirty. Emptiness is judged on the plain-text form of the stored markup.
 */
package com.wellarel.fastscout.elements;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Text;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.ui.editor.FSRichTextEditor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TextElement extends Element {

  FSRichTextEditor text = new FSRichTextEditor();
  JPanel editorPanel = new BorderPanel(10, 10, text);

  public TextElement(DataTree topic) {
    super(topic);

    text.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        setDirty(true);
      }
    });
  }

  @Override
  public JPanel getConfigurationPanel() {
    return null;
  }

  @Override
  public JPanel getEditorPanel() {
    return editorPanel;
  }

  @Override
  public void initConfiguration(DataTree config) {
  }

  @Override
  public void storeConfiguration(DataTree config) {
  }

  @Override
  protected void preprocessDefaults(DataTree defaults) {
    if (defaults.isEmpty()) {
      // Gives empty defaults an empty "text" value so the key is always present.
      defaults.put("text", "");
    }
  }

  @Override
  public void initEditor(Document document, DataTree data) {
    super.initEditor(document, data);
    text.setText(data.getString("text", null));
    // Cleared after setText so that loading the text does not count as a user edit.
    setDirty(false);
  }

  @Override
  public void storeEditor(DataTree data) {
    if (isDirty()) {
      data.put("text", text.getText());
    }
  }

  @Override
  public boolean isEmpty(DataTree data, DataTree defaults) {
    // Markup is reduced to plain text and trimmed first, so text that holds only tags and
    // whitespace counts as empty. A missing key is treated as "".
    return super.isEmpty(data, defaults) ||
        ("".equals(HtmlEditor.makePlainText(data.getString("text", "")).trim()));
  }

  @Override
  public PrimitiveSet getPrimitiveSet(FastScoutTemplate template, String id) {
    return template.getTextElementById(id);
  }

  @Override
  public Class<? extends Primitive> getPrimitiveClass() {
    return Text.class;
  }

  @Override
  public String getPrintTopicType() {
    return "text";
  }

  @Override
  public boolean hasText() {
    return true;
  }

  @Override
  public void notifySelected() {
    text.requestFocusInWindow();
  }

  @Override
  public List<JEditorPane> getEditorPanes() {
    List<JEditorPane> panes = new ArrayList<>();
    text.listEditorPanes(panes);
    return panes;
  }
}
