/*
 * Modal dialog that picks a report and uploads it, rendered as a PDF for every document in the
 * library's current filter, to a reports server. Export disposes the dialog and runs printReports
 * with printToPdf as the target. printReports fetches an OAuth token into a static field. In a
 * progress window it then points the shared print preview editor at each document, validates the
 * report and hands a FastScoutPrinter to the target. printToPdf writes a temporary PDF, serialises
 * a Scout2Report as JSON and calls upload, which posts both through the static webTarget. The
 * constructor therefore has to run before any upload.
 */
package com.wellarel.fastscout.documents;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellarel.commons.Commons;
import com.wellarel.commons.print.engine.Printer;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastscout.ApplicationFrame;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.Preferences;
import com.wellarel.fastscout.oauth.OAuthClient;
import com.wellarel.fastscout.oauth.OAuthToken;
import com.wellarel.fastscout.print.FSPreviewEditor;
import com.wellarel.fastscout.print.FastScoutPrinter;
import com.wellarel.fastscout.print.Report;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.MultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;

public class ExportPDFDialog extends JDialog {
    JButton exportButton = new JButton("Export");
    JButton cancelButton = new JButton("Cancel");

    private JComboBox reportFilter = new JComboBox();

    JInsetPanel filterPanel = new BorderPanel(5, 5, new Component[]{
            reportFilter, null, new JLabel("Report:")});

    FlowPanel buttonBar = new FlowPanel(
            new Object[]{1, 10, 0, exportButton, cancelButton});

    /**
     * Supplies every user-visible string of the dialog and of its error messages.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastscout.FastScout");

    /**
     * Formats the game date as year-month-day for the uploaded report data. It is one shared
     * instance.
     */
    static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Each dialog has its own client. MultiPartFeature is registered on it so that multipart
     * bodies can be posted.
     */
    final Client client = ClientBuilder.newClient();

    /**
     * Written by each constructor and read by the static upload, so uploads use the server
     * resolved by the most recently built dialog.
     */
    static WebTarget webTarget;

    /**
     * Set by printReports before the progress loop starts; printToPdf reads it for every document.
     */
    static OAuthToken token;

    public final static String DEFAULT_SCOUT2_SERVER = "https://reports.example/";

    /**
     * Name of the system property that, when set, overrides the default server in getServer.
     */
    public final static String SCOUT2_SERVER_URL_PROPERTY = "SCOUT2_SERVER_URL";

    public ExportPDFDialog(JFrame owner) {
        super(owner, resourceBundle.getString("export.scout.to.web"), true);

        // Add MultiPartFeature to the Client
        client.register(MultiPartFeature.class);

        // Create the webTarget object -- possible override for setting
        // the Scout2 Server URL
        webTarget = client.target(getServer());

        // The report is read from the combo after dispose, which still returns the last selection.
        exportButton.addActionListener(e -> {
            dispose();
            printReports(ExportPDFDialog::printToPdf, (Report) reportFilter.getSelectedItem());
        });

        cancelButton.addActionListener(e -> dispose());

        JTitledPanel main = new JTitledPanel(resourceBundle.getString("select.report.to.upload"), new BorderLayout(10, 10));
        main.setInset(10);

        JLabel label = new JLabel(resourceBundle.getString("export.scout.explanation"));
        label.setSize(10, 10);

        main.add(buttonBar, BorderLayout.CENTER);
        main.add(filterPanel, BorderLayout.NORTH);
        main.add(label, BorderLayout.SOUTH);

        // Saves the chosen index under preview.report and records a SelectReport event, with the
        // wait cursor shown meanwhile. It is registered before the model is filled, so
        // preselecting the preview report below also runs it when the selection changes.
        reportFilter.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                ApplicationFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                Preferences.putInt("preview.report", reportFilter.getSelectedIndex());

                MainApp.getInstance().recordEvent("SelectReport",
                        String.format("{\"report\":\"%s\"}",
                                reportFilter.getSelectedItem().toString()));
                ApplicationFrame.getInstance().setCursor(Cursor.getDefaultCursor());
            }
        });
        // Collections.sort needs the reports to be mutually Comparable.
        Vector reports = new Vector(Report.getReports());
        Collections.sort(reports);
        reportFilter.setModel(new DefaultComboBoxModel(reports));
        // Preselects the report currently shown in print preview; otherwise the model's default
        // first entry stays selected.
        Report previewReport = ApplicationFrame.getPrintPreviewEditor().getReport();
        if (previewReport != null) {
            reportFilter.setSelectedItem(previewReport);
        }

        final BorderPanel p = new BorderPanel(new Component[]{main});
        p.setBackground(Color.white);
        p.setBorder(BorderFactory.createEmptyBorder(10, 10, 20, 20));

        getContentPane().setBackground(Color.white);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(p, BorderLayout.CENTER);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        pack();
        // Centres the dialog on its own screen. For example, a 1920x1080 screen at x=0 and a
        // 400x300 dialog give (760, 390).
        Rectangle screen = getGraphicsConfiguration().getBounds();
        setLocation(screen.x + (screen.width - getWidth()) / 2,
                screen.y + (screen.height - getHeight()) / 2);
        // The dialog is modal, so the constructor does not return until it is disposed.
        setVisible(true);
    }

    public static void printReports(Consumer<Printer> target, Report report) {
        // Does nothing when no project is open. A failed token fetch shows the error and stops
        // before any document is processed.
        if (!MainApp.getInstance().isProjectOpen()) {
            return;
        }

        FSPreviewEditor ppe = ApplicationFrame.getPrintPreviewEditor();
        // The printer below is built from the editor's currentReport and currentDocument, so both
        // are set on the shared editor before each print.
        ApplicationFrame.getPrintPreviewEditor().currentReport = report;
        try {
            token = new OAuthClient().getToken();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                    MessageFormat.format(resourceBundle.getString("an.error.occured.while.uploading.pdf.0"), e.getMessage()), Commons.getAppName(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        new ProgressWindow(resourceBundle.getString("uploading.scout"), true, progress -> {
            // Works on every document that passes the library's current filter, not on a
            // selection.
            List<Document> documents = ApplicationFrame.getDocumentLibrary().getDocumentsInFilter();
            progress.setMax(documents.size());
            for (Document d : documents) {
                ApplicationFrame.getPrintPreviewEditor().currentDocument = d;

                // The report is validated again for each document. A failure shows the errors and
                // ends the whole run, including the documents not yet processed.
                if (!ppe.currentReport.validate()) {
                    JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                            String.format(
                                    "The %s Report is not laid out correctly:\n\n%s",
                                    ppe.currentReport.getName(), ppe.currentReport.getValidationErrors().stream()
                                    .collect(Collectors.joining("\n"))),
                            "Can't Print", JOptionPane.WARNING_MESSAGE);
                    return;
                }

                Printer printer = new FastScoutPrinter(ppe.currentDocument,
                        ppe.currentReport);

                target.accept(printer);

                // Cancel is checked only after a document has been handled, so the current upload
                // finishes first.
                if (progress.isCanceled()) {
                    break;
                }

                progress.advance();
            }
        });
    }

    public static void printToPdf(Printer printer) {
        // The same random UUID names the PDF file and serves as the report id in the uploaded
        // data.
        String id = UUID.randomUUID().toString();

        Document document = ((FastScoutPrinter) printer).getDocument();
        Report report = ((FastScoutPrinter) printer).getReport();

        File pdfFile = null;
        // The PDF is written to the working directory and removed in the finally block, whether
        // the upload succeeds or fails.
        String directory = System.getProperty("user.dir");
        try {
            String name = id + ".pdf";
            Scout2Report scout2Report = buildReport(id, document, report);
            ObjectMapper objectMapper = new ObjectMapper();
            String scout2ReportJSON = objectMapper.writeValueAsString(scout2Report);
            pdfFile = new File(directory, name);
            // Nothing is uploaded when rendering reports failure, but the file is still removed.
            if (printer.printToPdf(pdfFile, null)) {
                // The size is taken before the stream is opened and sent as a separate form field.
                long fileSize = pdfFile.length();
                // Close the stream so the temporary file can be deleted afterwards
                try (InputStream inputStream = new FileInputStream(pdfFile)) {
                    upload(token.getOAuthTokenString(), inputStream, fileSize, scout2ReportJSON);
                }
            }
        } catch (Exception e) {
            // Any failure is passed to the unhandled-exception handler and shown to the user. It
            // does not propagate, so printReports goes on to the next document.
            UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
            uh.uncaughtException(e);
            JOptionPane.showMessageDialog(printer.getAppFrame(),
                    MessageFormat.format(resourceBundle.getString("an.error.occured.while.uploading.pdf.0"), e.getMessage()), Commons.getAppName(),
                    JOptionPane.INFORMATION_MESSAGE);
        } finally {
            if (pdfFile != null && pdfFile.exists()) {
                pdfFile.delete();
            }
        }
    }

    /**
     * Posts three form parts: classicReport as JSON, fileSize as text and uploadedFile as a PDF
     * stream. The authorization string goes as given into the Authorization header.
     */
    public static void upload(String authorization, InputStream inputStream, long fileSize, String classicReport) throws Exception {

        MediaType APPLICATION_PDF = new MediaType("application", "pdf");

        final FormDataBodyPart fdp = new FormDataBodyPart("uploadedFile", inputStream, APPLICATION_PDF);
        final FormDataBodyPart request = new FormDataBodyPart("classicReport", classicReport, MediaType.APPLICATION_JSON_TYPE);
        final FormDataBodyPart size = new FormDataBodyPart("fileSize", fileSize, MediaType.TEXT_PLAIN_TYPE);

        final MultiPart multiPart = new FormDataMultiPart()
                .bodyPart(request)
                .bodyPart(size)
                .bodyPart(fdp)
                .type(MediaType.MULTIPART_FORM_DATA_TYPE);

        // POST the request
        final Response response = webTarget.path("/reports/classic/upload").request()
                .header("Authorization", authorization)
                .post(Entity.entity(multiPart, multiPart.getMediaType()));

        // Success returns 200
        if (response.getStatus() != 200) {
            // Any status other than 200 is thrown as an exception; printToPdf catches it and
            // reports it.
            throw new Exception("Upload failed!");
        }
        response.close();
    }

    private static Scout2Report buildReport(String id, Document document, Report report) {
        String team = document.getTeam();
        String gameDate = simpleDateFormat.format(document.getDate());
        String title = document.getName();
        String reportName = report.getName();
        String preparedBy = document.getPreparedBy();
        String season = document.getSeason();
        // Keeps the third and fourth characters, so "2019-20" becomes "19". A season shorter than
        // four characters, or null, is passed on unchanged.
        if (season != null && season.length() >= 4) season = season.substring(2, 4);
        return new Scout2Report(id, title, season, team, preparedBy, gameDate, reportName);
    }

    private String getServer() {
        String serverName = DEFAULT_SCOUT2_SERVER;

        // The system property, when set, wins over DEFAULT_SCOUT2_SERVER.
        if (System.getProperty(SCOUT2_SERVER_URL_PROPERTY) != null) {
            serverName = System.getProperty(SCOUT2_SERVER_URL_PROPERTY);
        }
        return serverName;
    }

}
