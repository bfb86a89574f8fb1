package com.wellarel.fastscout.fastshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.inject.Guice;
import com.wellarel.api.service.DataFormat;
import com.wellarel.api.service.fastshare.FastShareAPI;
import com.wellarel.api.service.fastshare.request.GetLatestVersionRequest;
import com.wellarel.api.service.fastshare.request.InitFastShareFileRequest;
import com.wellarel.api.service.fastshare.request.ListSubProjectFilesRequest;
import com.wellarel.api.service.fastshare.xml.FastShareFileEx;
import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.util.MutableBoolean;
import com.wellarel.fastscout.BehindTheCheck;
import com.wellarel.fastscout.FastScoutModule;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.StaticInjectionsModule;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.project.compound.CompoundProjectManager;
import com.wellarel.fastscout.project.compound.MasterProject;
import com.wellarel.fastscout.project.simple.SimpleProject;
import com.wellarel.fastscout.projectconverter.CompoundConverter;
import com.wellarel.stubs.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.swing.JProgressBar;

import org.junit.Test;

/**
 * A compound project (master and one file per season, made by the converter) synchronised with
 * the stand-in FastShare server, and read back from it season by season.
 */
public class CompoundFastShareTest {

    @Test
    public void compoundProjectGoesUpAndComesBack() throws Exception {
        File dir = Files.createTempDirectory("compound").toFile();
        // The server's data lives under the same temporary folder as the project files.
        StubServer server = new StubServer(0, new File(dir, "stub-data"));
        try {
            BehindTheCheck.activation();
            LicenseManager.getInstance().setServerName("http://localhost:" + server.getPort() + StubServer.BASE_PATH + "/");
            // The injector is set before anything asks Commons for an instance. MainApp and
            // FastShareAPI below both come from it.
            Commons.setInjector(Guice.createInjector(new FastScoutModule(Sport.BASKETBALL), new StaticInjectionsModule()));
            Commons.getInstance(MainApp.class);

            SimpleProject simple = new SimpleProject();
            // Two scouts in two seasons, so the converter makes one season file each and the round
            // trip can show every scout came back under its own season.
            for (String season : new String[] { "2025-26", "2026-27" }) {
                Document scout = simple.getDocumentsManager().newDocument();
                scout.getData().put("season", season);
                scout.getData().put("scout", "Dayton " + season);
            }
            File fsb = new File(dir, "Scouts.fsb");
            simple.getRootTree().write(fsb);
            File fsp = new File(dir, "Scouts.fsp");
            // The converter reads the single-file .fsb and writes the compound .fsp. The test
            // stops here if it reports failure.
            assertTrue(new CompoundConverter().convertToCompound(fsb, fsp));

            CompoundProjectManager manager = new CompoundProjectManager(Product.FASTSCOUT.getName());
            manager.setProject(manager.createProject(fsp), fsp);
            MasterProject master = (MasterProject) manager.getProject();
            // The random id is only passed as a fallback. Whichever id comes back is stored on the
            // master and used for both the share and the listing below.
            String uid = master.getFileUUID(UUID.randomUUID().toString());
            master.setFileUUID(uid);
            FastShareAPI api = Commons.getInstance(FastShareAPI.class);
            // The master is registered on the server before posting, since postChanges uploads
            // into the file info this returns.
            FastShareFileEx share = api.initFastShareFile(new InitFastShareFileRequest(uid, License.getInstance().getProductName(),
                    Sport.BASKETBALL.getName(), FastShareFileEx.Type.Master, "Scouts", null, null)).getFileInfoEx();

            // The progress bar and the flag are throwaway objects for the call, which must report
            // success.
            assertTrue(new CompoundFastShareStrategy(master).postChanges(share, new JProgressBar(), new MutableBoolean(false)));

            List<String> scouts = new ArrayList<String>();
            for (FastShareFileEx season : api.listSubProjectFiles(new ListSubProjectFilesRequest(uid,
                    License.getInstance().getProductName(), Sport.BASKETBALL.getName(), null)).getFilesEx()) {
                // Each season file is fetched by its own unique id in binary form and read back as
                // a simple project.
                byte[] data = api.getLatestVersion(new GetLatestVersionRequest(season.getFileUniqueId(), Sport.BASKETBALL.getName(),
                        DataFormat.BINARY, null), new JProgressBar(), new MutableBoolean(false), null, season.getSeason()).getData();
                for (Document scout : new SimpleProject(DataTree.read(data)).getDocumentsManager().getDocuments()) {
                    scouts.add(season.getSeason() + ": " + scout.getName());
                }
            }
            // The order of the server's listing is not relied on. Sorting makes the compared
            // string fixed.
            scouts.sort(null);
            assertEquals("[2025-26: Dayton 2025-26, 2026-27: Dayton 2026-27]", scouts.toString());
        } finally {
            server.stop();
        }
    }
}
