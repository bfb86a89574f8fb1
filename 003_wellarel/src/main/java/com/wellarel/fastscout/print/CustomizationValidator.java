/*
 * Checks every report that uses the "Custom" style against the default custom template for that
 * style, and reports the customizations that no longer match it. For each such report, the global
 * customization (document null) and each document's customization are read as XML. They pass only
 * if their colors, fonts and fontfamilies carry the same ids as the baseline. Failing reports are
 * grouped per template name in the failures map. Those groups are rendered as nested HTML through
 * the toString methods and shown in one dialog when run finishes.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.Commons;
import com.wellarel.commons.print.engine.TemplateManager;
import com.wellarel.commons.print.template.Color;
import com.wellarel.commons.print.template.Font;
import com.wellarel.commons.print.template.Fontfamily;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.documents.DocumentManager;
import com.wellarel.fastscout.print.template.FastScoutTemplate;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.simpleframework.xml.core.Persister;

/**
 * Validate customizations that may be affected by a change to the color, font or fontfamily lists.
 * <p>
 * It only checks for new or deleted colors/fonts/fontfamilies. Changed colors and changed font
 * properties are allowed. It assures that the customized template has the same colors, fonts and
 * fontfamilies (by id) as the default custom template.
 * <p>
 * All failures are collected per template and shown together in a dialog.
 */
public class CustomizationValidator implements Runnable {
    /**
     * Taken from the Commons registry; iterated to reach every document whose own customization
     * must be checked.
     */
    private DocumentManager docManager;

    public CustomizationValidator() {
        docManager = Commons.getInstance(DocumentManager.class);
    }

    /**
     * The dialog appears only if at least one template collected a failure. Any exception from
     * loading baselines or customizations goes to UnhandledExceptionHandler and does not escape
     * the thread running this Runnable.
     */
    @Override
    public void run() {
        try {
            performValidations();
            if (failures.size() > 0) {
                displayFailures();
            }
        } catch (Exception ex) {
            new UnhandledExceptionHandler().uncaughtException(ex);
        }
    }

    /**
     * The baseline is loaded once per report and reused for the global check and every document. A
     * ReportInfo joins its template's group only when hasFailed is true, so templates without
     * failures never enter the map. Reports sharing a template name share one TemplateInfo, whose
     * style comes from the first failing report.
     */
    private void performValidations() throws Exception {
        for (Report report : Report.getReports()) {
            if ("Custom".equals(report.getStyleName())) {
                TemplateManager.Style style = report.getTemplateStyle();
                FastScoutTemplate baseline = TemplateCustomizationDialog.loadDefaultCustomTemplate(style);
                // validateCustomization returns true on success, so the negation marks a failed
                // global customization.
                ReportInfo info = new ReportInfo(report, !validateCustomization(report, style, baseline, null));
                for (Document doc : docManager) {
                    if (!validateCustomization(report, style, baseline, doc)) {
                        info.failedDocs.add(doc);
                    }
                }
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

    /**
     * Returns true when there is nothing to check (null or empty source), and false when Persister
     * cannot read the XML. For each list, the sizes must match and every baseline id must occur in
     * the custom list; order and other properties are ignored. Example: baseline color ids {a,b}
     * against custom {b,a} passes, while custom {a,c} has the same size 2 but no b, so it returns
     * false.
     */
    private boolean validateCustomization(Report report, TemplateManager.Style style, FastScoutTemplate baseline,
            Document document) {
        String source;
        if (document == null) {
            source = report.getCustomization(style, null);
        } else {
            source = report.getDocCustomization(style, document);
        }
        if (source == null || source.length() == 0) {
            return true;
        }
        try {
            FastScoutTemplate custom = new Persister().read(FastScoutTemplate.class, source);
            if (baseline.colors.size() != custom.colors.size()) {
                return false;
            }
            // The labeled continue moves to the next baseline color as soon as a match is found;
            // falling out of the inner loop means no custom color has this id.
            CHECK_COLORS: for (Color c1 : baseline.colors) {
                for (Color c2 : custom.colors) {
                    if (c1.id.equals(c2.id)) {
                        continue CHECK_COLORS;
                    }
                }
                return false;
            }
            if (baseline.fonts.size() != custom.fonts.size()) {
                return false;
            }
            CHECK_FONTS: for (Font c1 : baseline.fonts) {
                for (Font c2 : custom.fonts) {
                    if (c1.id.equals(c2.id)) {
                        continue CHECK_FONTS;
                    }
                }
                return false;
            }
            if (baseline.fontfamilies.size() != custom.fontfamilies.size()) {
                return false;
            }
            CHECK_FONTFAMILIES: for (Fontfamily c1 : baseline.fontfamilies) {
                for (Fontfamily c2 : custom.fontfamilies) {
                    if (c1.id.equals(c2.id)) {
                        continue CHECK_FONTFAMILIES;
                    }
                }
                return false;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Shows a read-only HTML pane built from toString, scrollable, above an explanatory label, at
     * a preferred size of 500x600, as an information message over the application frame.
     */
    private void displayFailures() {
        JTextPane details = new JTextPane();
        details.setEditable(false);
        details.setContentType("text/html");
        details.setText(toString());
        JInsetPanel content = new BorderPanel(10, new Component[] { new JScrollPane(details),
                new JLabel(PrintStrings.getString("template.customization.validation.failed")) });
        content.setPreferredSize(new Dimension(500, 600));
        JOptionPane.showMessageDialog(Commons.getAppFrame(), content, PrintStrings.getString("update.customizations"),
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Collects the failures of one report: globalFailed for its report-wide customization,
     * failedDocs for per-document ones.
     */
    private class ReportInfo {
        Report report;
        boolean globalFailed;
        List<Document> failedDocs = new java.util.ArrayList<Document>();

        private ReportInfo(Report report, boolean globalFailed) {
            this.report = report;
            this.globalFailed = globalFailed;
        }

        boolean hasFailed() {
            return globalFailed || failedDocs.size() > 0;
        }

        /**
         * Prints the report name indented 36pt, then an italic global line if that check failed,
         * then each failed document name indented 48pt. A blank paragraph acts as a spacer.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("<p style=\"margin-left:36pt;margin-bottom:0;\">").append(report.getName()).append("</p>\n");
            if (globalFailed) {
                sb.append("<p style=\"margin-top:0;margin-left:48pt;margin-bottom:0;\"><i>")
                        .append(PrintStrings.getString("global.customization")).append("</i></p>\n");
            }
            for (Document doc : failedDocs) {
                sb.append("<p style=\"margin-top:0;margin-left:48pt;margin-bottom:0;\">").append(doc.getName())
                        .append("</p>\n");
            }
            sb.append("<p>&nbsp;</p>\n");
            return sb.toString();
        }
    }

    private class TemplateInfo {
        TemplateManager.Style customStyle;
        List<ReportInfo> failedReports = new ArrayList<ReportInfo>();

        private TemplateInfo(TemplateManager.Style customStyle) {
            this.customStyle = customStyle;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // The bold heading is the name of the parent folder of the style's directory.
            sb.append("<p><b>").append(customStyle.getDir().getParentFile().getName()).append("</b></p>");
            for (ReportInfo ri : failedReports) {
                sb.append(ri.toString());
            }
            sb.append("<p/>");
            return sb.toString();
        }
    }

    /**
     * Keyed by template name; because it is a HashMap, the order of templates in the dialog is not
     * fixed.
     */
    private Map<String, TemplateInfo> failures = new HashMap<String, TemplateInfo>();

    /**
     * Produces the HTML text that displayFailures puts into its text pane, one TemplateInfo block
     * after another.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("<html>\n<body>\n");
        for (TemplateInfo ti : failures.values()) {
            sb.append(ti.toString());
        }
        return sb.toString();
    }
}
