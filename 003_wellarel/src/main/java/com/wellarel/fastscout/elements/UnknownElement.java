/*
 * Stands in for a topic whose type has no dedicated element: its panel shows only the name it was
 * given. It has no configuration, editing, saving or print template. Its methods return null,
 * empty lists or do nothing, so stored data for the topic is left as it was.
 */
package com.wellarel.fastscout.elements;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.fastscout.print.template.FastScoutTemplate;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JPanel;

public class UnknownElement extends Element {

  JInsetPanel editorPanel = new LeftSidePanel(0, 0, false, new Object[] {});

  /**
   * Creates a placeholder element that shows the given name.
   */
  public UnknownElement(DataTree topic, String name) {
    super(topic);
    // The name passed to the constructor is the only content of the panel.
    editorPanel.add(name);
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
  }

  @Override
  public void storeEditor(DataTree data) {
  }

  @Override
  public PrimitiveSet getPrimitiveSet(FastScoutTemplate template, String id) {
    // Returns null, as do getPrimitiveClass and getPrintTopicType, so callers must handle null
    // from all three.
    return null;
  }

  @Override
  public Class<? extends Primitive> getPrimitiveClass() {
    return null;
  }

  @Override
  public String getPrintTopicType() {
    return null;
  }

  @Override
  public List<JEditorPane> getEditorPanes() {
    return new ArrayList<>();
  }
}
