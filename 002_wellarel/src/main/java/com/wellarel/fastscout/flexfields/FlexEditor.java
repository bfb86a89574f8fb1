package com.wellarel.fastscout.flexfields;

import java.awt.BorderLayout;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXDatePicker;

import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.fastscout.stats.TeamInfo;

/**
 * The label and editor of one FlexField: a text field, a combo box of the field's list or of the
 * league's teams, or a date picker.
 */
public class FlexEditor extends JPanel {

    /** The pattern dates were kept in before the date format became a setting. */
    public static SimpleDateFormat oldDateFormat = new SimpleDateFormat("M/d/yy");
    /**
     * A separate instance, so changing its pattern leaves oldDateFormat as the fallback for
     * parsing.
     */
    public static SimpleDateFormat currentDateFormat = new SimpleDateFormat(oldDateFormat.toPattern());

    private final FlexField field;
    private final FlexContainer container;
    private final JLabel label;
    private final JComponent editor;

    public FlexEditor(FlexField field, FlexContainer container) {
        super(new BorderLayout(0, 2));
        this.field = field;
        this.container = container;
        setOpaque(false);
        label = new JLabel(field.getDisplayLabel());
        // Lists and teams both use a combo box. refreshField fills it, so it runs only after
        // editor is set.
        switch (field.getType()) {
            case FlexField.LIST:
            case FlexField.TEAM:
                editor = new JComboBox();
                ((JComboBox) editor).setMaximumRowCount(20);
                break;
            case FlexField.DATE:
                editor = new JXDatePicker();
                ((JXDatePicker) editor).setFormats(currentDateFormat);
                break;
            default:
                editor = new JTextField(20);
        }
        add(label, BorderLayout.NORTH);
        add(editor, BorderLayout.CENTER);
        refreshField();
    }

    public FlexField getField() {
        return field;
    }

    public JComponent getEditor() {
        return editor;
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    /**
     * Reloads the choices for the container's league (and conference for teams), keeping the
     * selection where it is still offered.
     */
    public void refreshField() {
        if (!(editor instanceof JComboBox))
            return;
        JComboBox combo = (JComboBox) editor;
        // Read before the model is replaced, because the new model selects its own first entry.
        Object selected = combo.getSelectedItem();
        Vector choices;
        if (field.getType() == FlexField.TEAM)
            choices = StatsManager.getTeams(container.getLeague(), container.getConference());
        else
            choices = StatsManager.getList(field.getList(), container.getLeague(),
                "conferences".equals(field.getList()));
        // The model gets its own copy of the choices.
        combo.setModel(new DefaultComboBoxModel(new Vector(choices)));
        // An item no longer among the choices leaves the new model's first entry selected.
        if (selected != null)
            combo.setSelectedItem(selected);
    }

    /**
     * @return the text, the chosen list entry, the team's name or the date; "" when none is chosen
     */
    public Object getValue() {
        if (editor instanceof JComboBox) {
            Object item = ((JComboBox) editor).getSelectedItem();
            // A team is returned by its internal name, not as the TeamInfo object.
            if (item instanceof TeamInfo)
                return ((TeamInfo) item).getInternalName();
            return item != null ? item : "";
        }
        if (editor instanceof JXDatePicker)
            return ((JXDatePicker) editor).getDate() != null ? ((JXDatePicker) editor).getDate() : "";
        return ((JTextField) editor).getText();
    }

    public void setValue(Object value) {
        if (editor instanceof JComboBox) {
            // A saved team name is wrapped back into a TeamInfo, the reverse of getValue.
            if (field.getType() == FlexField.TEAM && value instanceof String)
                value = new TeamInfo((String) value);
            ((JComboBox) editor).setSelectedItem(value);
        } else if (editor instanceof JXDatePicker) {
            ((JXDatePicker) editor).setDate(value instanceof String ? parseDate((String) value) : (Date) value);
        } else {
            ((JTextField) editor).setText(value == null ? "" : value.toString());
        }
    }

    /**
     * Remembers the value as the field's default for the next new document.
     */
    public void saveValue() {
        // A date value is not kept, because setLastValue stores only strings.
        field.setLastValue(getValue());
    }

    /**
     * Tries the current format, then the old one. Returns null when neither parses, which clears
     * the picker.
     */
    private static Date parseDate(String s) {
        try {
            return currentDateFormat.parse(s);
        } catch (ParseException e) {
            try {
                return oldDateFormat.parse(s);
            } catch (ParseException e2) {
                return null;
            }
        }
    }

    /**
     * A label as a heading: "preparedBy" becomes "Prepared By".
     */
    public static String upCase(String label) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < label.length(); i++) {
            char c = label.charAt(i);
            if (i == 0)
                c = Character.toUpperCase(c);
            else if (Character.isUpperCase(c) && Character.isLowerCase(label.charAt(i - 1)))
                sb.append(' ');
            sb.append(c);
        }
        return sb.toString();
    }
}
