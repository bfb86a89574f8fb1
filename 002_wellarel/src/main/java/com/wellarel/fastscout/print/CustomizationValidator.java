/*
 * Checks the stored customizations of each report that uses the 'Custom' style against that
 * style's default custom template, and shows a dialog listing those that no longer match. run
 * calls performValidations, which tests each such report's global customization and then its
 * customization for each document, recording failing reports in the failures map grouped by
 * template name. validateCustomization parses the customization XML with Simple XML and compares
 * the color, font and font-family ids with the baseline. The failures are rendered as HTML through
 * the nested toString methods and shown in a message dialog only when something failed.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.Commons;
import com.wellarel.commons.print.engine.TemplateManager.Style;
import com.wellarel.commons.print.template.Color;
import com.wellarel.commons.print.template.Font;
import com.wellarel.commons.print.template.Fontfamily;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.datamanagers.IDataManager;
import com.wellarel.fastscout.datamanagers.IDocumentManager;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.print.template.FastScoutTemplate;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.simpleframework.xml.core.Persister;

public class CustomizationValidator implements Runnable {
    /**
     * Documents manager taken from the application once at construction; its documents are checked
     * for per-document customizations.
     */
    private IDocumentManager docManager;

    public CustomizationValidator() {
        docManager = MainApp.getInstance().getDocumentsManager();
    }

    public void run() {
        try {
            performValidations();
            // The dialog appears only if at least one template gathered a failing report.
            if (failures.size() > 0) {
                displayFailures();
            }
        } catch (Exception ex) {
            // Any exception during the checks or the display goes to the unhandled-exception
            // handler instead of leaving run.
            new UnhandledExceptionHandler().uncaughtException(ex);
        }
    }


    private void performValidations() throws Exception {
        for (Report report : Report.getReports()) {
            if ("Custom".equals(report.getStyleName())) {
                Style style = report.getTemplateStyle();
                // The style's default template is the reference each customization of this report
                // is compared against.
                FastScoutTemplate baseline = TemplateCustomizationDialog.loadDefaultCustomTemplate(style);

                // The global customization is checked with a null document, and its failure is
                // stored as globalFailed.
                ReportInfo info = new ReportInfo(report, !validateCustomization(report, style, baseline, null));
                // Each document returned under the HIDE filter is checked for its own
                // customization of this report.
                Iterator<Document> iterator = docManager.iterator(IDataManager.FilterBy.HIDE);
                while (iterator.hasNext()) {
                    Document doc = iterator.next();
                    if (!validateCustomization(report, style, baseline, doc)) {
                        info.failedDocs.add(doc);
                    }
                }
                // Only reports with some failure are recorded, under the template name; the
                // TemplateInfo for a name takes the style of its first failing report.
                if (info.hasFailed()) {
                    TemplateInfo tempInfo = failures.get(report.getTemplateName());
                    if (tempInfo == null) {
                        tempInfo = new TemplateInfo(style);
                        failures.put(report.getTemplateName(), tempInfo);
                    }
                    tempInfo.failedReports.add(info);
                }
            }
        }
    }

    private boolean validateCustomization(Report report, Style style, FastScoutTemplate baseline, Document document) {
        String source;
        if (document == null) {
            source = report.getCustomization(style, null);
        } else {
            source = report.getDocCustomization(style, document);
        }
        // A null or empty customization has nothing to compare, so it counts as valid.
        if (source == null || source.length() == 0) {
            return true;
        }

        try {
            // A parse error, or any other exception during the comparison, makes the customization
            // invalid through the catch below.
            FastScoutTemplate custom = new Persister().read(FastScoutTemplate.class, source);

            // Equal counts plus each baseline id being found means, for distinct baseline ids, the
            // same id set: baseline {a,b} against {a,c} fails at b, and against {a,b,c} fails on
            // count.
            if (baseline.colors.size() != custom.colors.size()) {
                return false;
            }

            // Every baseline id must also be present in the customization
            colors: for (Color c1 : baseline.colors) {
                for (Color c2 : custom.colors) {
                    if (c1.id.equals(c2.id)) {
                        continue colors;
                    }
                }
                return false;
            }
            // Fonts and then font families use the same count-then-id check, and the first
            // mismatch in any list returns false.
            if (baseline.fonts.size() != custom.fonts.size()) {
                return false;
            }
            fonts: for (Font c1 : baseline.fonts) {
                for (Font c2 : custom.fonts) {
                    if (c1.id.equals(c2.id)) {
                        continue fonts;
                    }
                }
                return false;
            }
            if (baseline.fontfamilies.size() != custom.fontfamilies.size()) {
                return false;
            }
            fontfamilies: for (Fontfamily c1 : baseline.fontfamilies) {
                for (Fontfamily c2 : custom.fontfamilies) {
                    if (c1.id.equals(c2.id)) {
                        continue fontfamilies;
                    }
                }
                return false;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private void displayFailures() {
        JTextPane details = new JTextPane();
        details.setEditable(false);
        // HTML content lets the names appear as the indented paragraphs built by the nested
        // toString methods.
        details.setContentType("text/html");
        details.setText(toString());

        JInsetPanel content = new BorderPanel(10,
                new Component[]{new JScrollPane(details),
                new JLabel(PrintStrings.getString("template.customization.validation.failed"))});
        content.setPreferredSize(new Dimension(500, 600));

        JOptionPane.showMessageDialog(Commons.getAppFrame(), content, PrintStrings.getString("update.customizations"),
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Escapes HTML-special characters in names before they go into the markup; a null name is
     * shown as the text 'null'.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return "null";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Failure record for one report: whether its global customization failed and which documents'
     * customizations failed.
     */
    private class ReportInfo {
        Report report;
        boolean globalFailed;
        List<Document> failedDocs = new ArrayList<Document>();

        private ReportInfo(Report report, boolean globalFailed) {
            this.report = report;
            this.globalFailed = globalFailed;
        }

        boolean hasFailed() {
            return globalFailed || failedDocs.size() > 0;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            // Report name at a 36pt indent, then its failed entries at 48pt, then an empty
            // paragraph as a separator.
            sb.append("<p style=\"margin-left:36pt;margin-bottom:0;\">").append(escapeHtml(report.getName())).append("</p>\n");
            if (globalFailed) {
                sb.append("<p style=\"margin-top:0;margin-left:48pt;margin-bottom:0;\"><i>").append(PrintStrings.getString("global.customization")).append("</i></p>\n");
            }
            for (Document doc : failedDocs) {
                sb.append("<p style=\"margin-top:0;margin-left:48pt;margin-bottom:0;\">").append(escapeHtml(doc.getName())).append("</p>\n");
            }
            sb.append("<p>&nbsp;</p>\n");
            return sb.toString();
        }

    }

    /**
     * Groups failing reports under one template, headed by the name of the directory that contains
     * the style's directory.
     */
    private class TemplateInfo {
        Style customStyle;
        List<ReportInfo> failedReports = new ArrayList<ReportInfo>();

        private TemplateInfo(Style customStyle) {
            this.customStyle = customStyle;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("<p><b>").append(escapeHtml(customStyle.getDir().getParentFile().getName())).append("</b></p>");
            for (ReportInfo ri : failedReports) {
                sb.append(ri.toString());
            }
            sb.append("<p/>");
            return sb.toString();
        }

    }

    /**
     * Failing templates keyed by template name; as a HashMap, it does not fix the order of
     * templates in the dialog.
     */
    private Map<String, TemplateInfo> failures = new HashMap<String, TemplateInfo>();
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("<html>\n<body>\n");
        for (TemplateInfo ti : failures.values()) {
            sb.append(ti.toString());
        }
        return sb.toString();
    }
}
