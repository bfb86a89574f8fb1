/*
 * A named report: a list of cell rows backed by a DataTree record held by ReportsManager, plus
 * template and style names that pick its print layout. Loading from data reads the name, template
 * and style with fallbacks, then deserializes the stored cell string. store writes them back into
 * the manager's record for this uuid. Template customizations are XML strings kept either in a
 * document, keyed by report uuid and template name, or in the report record. getTemplate applies
 * them only when the style folder is named Custom.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.engine.TemplateManager.Style;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.datamanagers.ReportsManager;
import com.wellarel.fastscout.datamanagers.TopicsManager;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.topics.Topic;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

public class Report extends RowList implements Comparable<Report> {
    private DataTree data;
    private String uuid;
    private String name;
    private String templateName;
    private String styleName;
    private ReportsManager reportsManager;
    private TopicsManager topicsManager;
    /**
     * Null until validate() runs; replaced by a new list on each run.
     */
    private List<String> validationErrors;

    /**
     * With no DataTree, templateName and styleName stay null, so the template file check in the
     * private constructor is skipped.
     */
    public Report(String uuid, String name, ReportsManager reportsManager, TopicsManager topicsManager) {
        this(uuid, name, null, null, reportsManager);
        this.topicsManager = topicsManager;
    }

    /**
     * The data node's name serves as the uuid; missing fields default to "Unknown", "Seattle" and
     * "Green".
     */
    public Report(DataTree data, ReportsManager reportsManager, TopicsManager topicsManager) {
        this(data.getName(), data.getString("name", "Unknown"), data.getString("template", "Seattle"), 
            data.getString("style", "Green"), reportsManager);
        this.data = data;
        this.topicsManager = topicsManager; 
        // Must come after data is assigned, because getCells reads from data.
        deSerialize(getCells(), topicsManager);
    }

    private Report(String uuid, String name, String templateName, String styleName, ReportsManager reportsManager) {
        this.uuid = uuid;
        this.name = name;
        this.templateName = templateName;
        this.styleName = styleName;
        this.reportsManager = reportsManager;
        // If this template can't be read from the package, fall back to the default one
        if (this.templateName != null) {
            // Checks <master folder>/<template>/<style>/template.xml, e.g.
            // <master>/Seattle/Green/template.xml.
            File f = new File(new File(new File(FSTemplateLibrary.templateManager.getMasterTemplatesFolder(), this.templateName), this.styleName),
                    "template.xml");
            if (!f.exists() || !f.canRead()) {
                // Both names are reset together, so the style is never left paired with a template
                // it may not belong to.
                this.templateName = "Seattle";
                this.styleName = "Green";
            }
        }
    }

    /**
     * Takes cells, template and style from the other report, turning empty names into the
     * defaults; uuid and name stay as they are.
     */
    public Report copyReport(Report report) {
        deSerialize(report.getCells(), topicsManager);
        templateName = StringUtils.isEmpty(report.getTemplateName()) ? "Seattle" : report.getTemplateName();
        styleName = StringUtils.isEmpty(report.getStyleName()) ? "Green" : report.getStyleName();
        return this;
    }

    @Override
    public int compareTo(Report o) {
        return name.compareToIgnoreCase(o.name);
    }

    @Override
    public String toString() {
        return name;
    }

    // Equality check based on uuid, rows, template, and style (no name!)
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Report report = (Report) o;

        if (uuid != null ? !uuid.equals(report.uuid) : report.uuid != null) return false;
        // size() is the row count, so reports with different row counts are unequal before any
        // cell is compared.
        if (size() != report.size()) return false;
        if (!StringUtils.equals(templateName, report.templateName)) return false;
        if (!StringUtils.equals(styleName, report.styleName)) return false;
        // Rows are compared cell by cell in order, so the same cells in a different order count as
        // unequal.
        for (int i = 0; i < size(); i++) {
            if (get(i).size() != report.get(i).size()) return false;
            for (int j = 0; j < get(i).size(); j++) {
                if (!get(i).get(j).equals(report.get(i).get(j))) return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (uuid != null ? uuid.hashCode() : 0);
        return result;
    }

    /**
     * Marks the manager's record for this uuid as hidden and does nothing if there is none; this
     * instance's own data is untouched.
     */
    public void hide() {
        Report report = reportsManager.getReport(uuid);
        if (report != null) {
            report.setHide(true);
        }
    }

    public void store() {
        // Writes into the report that the manager returns for this uuid, not into this instance's
        // data.
        Report report = reportsManager.addReport(uuid);
        report.data.put("name", name);
        StringBuilder sb = serialize();
        report.setCells(sb.toString());
        report.data.put("template", templateName);
        report.data.put("style", styleName);
    }

    public static Vector<Report> getReports() {
        // Returns an empty vector when no project is open.
        return MainApp.getProject() != null ? MainApp.getProject().getReportManager().getReports() : new Vector<Report>();
    }

    // Gettables and settables
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public String getUuid() {
        return uuid;
    }

    private String getCells() {
        // Gives "" when the record has no cells, and null when this report has no data at all.
        return data != null ? data.getString("cells", "") : null;
    }

    private void setCells(String cells) {
        data.put("cells", cells);
    }

    private void setHide(boolean hide) {
        data.put("hide", hide);
    }

    private DataTree getCustomTemplates() {
        return data.getDataTree("customTemplates");
    }

    private String getCustomTemplate(String name) {
        DataTree dataTree = getCustomTemplates();
        return dataTree != null ? dataTree.getString(name) : null;
    }

    private void addCustomTemplate(String name, String value) {
        // Customizations are keyed by template name inside the "customTemplates" subtree.
        data.putDataTree("customTemplates").put(name, value);
    }

    public FastScoutTemplate getTemplate() {
        return getTemplate(null);
    }

    /**
     * The template for a given document. May be custom and hence unique to that document,
     * but may also apply to multiple documents, And so must be stored with this report.
     *
     * @param document The document this template will account for
     * @return The installed layout template, with any customizations made specifically
     * to the given document.
     */
    public FastScoutTemplate getTemplate(Document document) {
        Style style = getTemplateStyle();
        // With a Custom style and stored XML, the layout is built from that XML; otherwise the
        // plain template from the style folder is used.
        if ("Custom".equals(style.getDir().getName())) {
            String previousCustomization = getCustomization(style, document);
            if (previousCustomization != null && previousCustomization.length() > 0) {
                return (FastScoutTemplate) FSTemplateLibrary.templateManager.getLayoutTemplate(style.getDir(), previousCustomization, null);
            }
        }
        return (FastScoutTemplate) FSTemplateLibrary.templateManager.getLayoutTemplate(style.getDir(), null, null);
    }

    public Style getTemplateStyle() {
        return FSTemplateLibrary.templateManager.loadTemplateStyle(templateName, styleName);
    }

    /**
     * Get the specific customization stored for either this document or this report.
     * Look first to the document...then to the report. If nothing found return null.
     *
     * @param document The document that needs its customization
     * @return XML string of template customization, null if not found
     */
    public String getCustomization(Style style, Document document) {
        // Only the style named by TemplateCustomizationDialog as the custom one can have
        // customizations; any other style gives null.
        if (!TemplateCustomizationDialog.getCustomTemplateName().equals(style.getName())) return null;
        String result = null;
        // Get the document's own customization for this report, if there is one (it trumps report's)
        if (document != null) {
            result = getDocCustomization(style, document);
            if (result != null && result.length() > 0) return result;
        }
        // Get the report's own customization, if there is one
        Report reportData = reportsManager.getReport(uuid);
        if (reportData != null) {
            result = reportData.getCustomTemplate(style.getTemplate().getName());
            if (result != null && result.length() > 0) return result;
        }
        return null;
    }

    String getDocCustomization(Style style, Document document) {
        // Path: document data → customTemplates → report uuid → template name; an empty string
        // counts as missing. document must be non-null.
        DataTree docCust = document.getData().getDataTree("customTemplates");
        if (docCust != null) {
            DataTree reportCust = docCust.getDataTree(getUuid());
            if (reportCust != null) {
                String result = reportCust.getString(style.getTemplate().getName());
                if (result != null && result.length() > 0) return result;
            }
        }
        return null;
    }

    public void putCustomization(Style style, Document document, String xml) {
        // Stores first, so the manager holds an up-to-date record for this uuid before the
        // customization is attached.
        store();
        if (document != null) { // Store in document's data if there is a document
            document.getData().putDataTree("customTemplates").putDataTree(getUuid()).put(style.getTemplate().getName(), xml);
        } else { // Otherwise store into the report's data
            reportsManager.addReport(getUuid()).addCustomTemplate(style.getTemplate().getName(), xml);
        }
    }

    public boolean hasDocCustomization(Style style, Document document) {
        // True only for a non-null document holding non-empty XML, because getDocCustomization
        // returns null for empty strings.
        return document != null && getDocCustomization(style, document) != null;
    }

    public boolean hasDocCustomization(Document document) {
        return hasDocCustomization(getTemplateStyle(), document);
    }

    public List<Topic> getTopics() {
        List<Topic> result = new ArrayList<Topic>();
        accumulateTopics(result);
        return result;
    }

    public boolean validate() {
        validationErrors = new LinkedList<String>();
        // Error messages are appended to the fresh list; an empty list means the report is valid.
        validate(0, validationErrors);
        return validationErrors.isEmpty();
    }

    public List<String> getValidationErrors() {
        return validationErrors;
    }
}
