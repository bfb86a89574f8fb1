/*
 * Tests FastShare's upload and download through a StandIn server that is created before each test
 * and stopped after it. The first test posts a two-play project, fetches the latest version back
 * by its UUID and share id, and compares the plays. The second wraps FastShareAPI so every upload
 * after the first fails before its reply. It adds a play, runs doSynchronization on a background
 * thread and dismisses its OK message. It then checks that the current project and its plays are
 * unchanged.
 */
package com.wellarel.fastdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.wellarel.api.service.fastshare.FastShareAPI;
import com.wellarel.api.service.fastshare.request.PostChangesRequest;
import com.wellarel.api.service.fastshare.xml.PostChangesResponse;
import com.wellarel.commons.Commons;
import com.wellarel.commons.util.MutableBoolean;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.print.PlaybookPdfTest;
import com.wellarel.fastdraw.stencil.StraightCutStencil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.http.NoHttpResponseException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FastShareTest {
    /**
     * Replaced before each test, so each test gets its own server and the licence state StandIn
     * sets.
     */
    private StandIn standIn;

    @Before
    public void start() throws Exception {
        standIn = new StandIn();
    }

    @After
    public void stop() {
        standIn.stop();
    }

    @Test
    public void uploadThenDownloadReturnsTheSamePlays() throws Exception {
        Project project = PlaybookPdfTest.projectWithPlays("Horns Flare", "Box Lob");
        PlaybookPdfTest.makeCurrent(project);
        // no play library window here to keep the playbook tree state of
        project.setRunningOnServer(true);

        // The returned share id is what fetchLatestVersion needs to find this upload.
        String shareId = FastShare.postChanges(project, "Team playbook", new JProgressBar(), new MutableBoolean(false));
        Project downloaded = FastShare.fetchLatestVersion(project.getUUID(), new JProgressBar(), new MutableBoolean(false),
                shareId);

        // Each list entry is name/team/stencil count of frame 0, in play order. Equal lists mean
        // the same plays came back with the same teams and drawings, e.g. "Horns Flare/<team>/1".
        assertEquals(names(project), names(downloaded));
        assertEquals(project.getUUID(), downloaded.getUUID());
    }

    @Test(timeout = 120000)
    public void uploadThatNeverGetsAnAnswerKeepsTheLocalPlays() throws Exception {
        Project project = PlaybookPdfTest.projectWithPlays("Horns Flare");
        PlaybookPdfTest.makeCurrent(project);
        TestUI.install();
        // the connection answers the first upload, then drops every later one before its reply
        boolean[] answering = { true };
        // answering is a one-element array because the anonymous class can only capture
        // effectively final locals, yet the test must flip the flag after the first upload.
        FastShareAPI api = new FastShareAPI() {
            @Override
            public PostChangesResponse postChanges(PostChangesRequest request, JProgressBar bar, MutableBoolean done,
                    String waitingForReplyString) throws IOException {
                // NoHttpResponseException is an IOException, so the failure reaches postChanges'
                // callers as a dropped connection with no reply.
                if (!answering[0])
                    throw new NoHttpResponseException("localhost failed to respond");
                return super.postChanges(request, bar, done, waitingForReplyString);
            }
        };
        // The child injector binds only FastShareAPI to this instance and takes every other
        // binding from the current injector. Any lookup of FastShareAPI through Commons then gets
        // the failing wrapper.
        Commons.setInjector(Commons.getInjector().createChildInjector(binder -> binder.bind(FastShareAPI.class).toInstance(api)));
        project.setRunningOnServer(true);
        // This first upload still gets its answer, so the project exists on the server before the
        // later sync is tried.
        FastShare.postChanges(project, "Team playbook", new JProgressBar(), new MutableBoolean(false));
        answering[0] = false;
        // a play drawn after that sync
        Play drawn = new Play(project);
        drawn.setName("Box Lob");
        drawn.setTeam(project.getTeamSet().add("Team A"));
        drawn.setSeries(project.getSeriesSet().add("Series A"));
        drawn.get(0).add(new StraightCutStencil(1, 2, 10, 12));
        project.addPlay(drawn);
        // A snapshot taken before the sync. After the failed upload, the local plays, including
        // Box Lob, must still match it.
        List<String> local = names(project);

        // A FutureTask hands back any exception from the sync through get, so a failure on the
        // other thread fails this test.
        FutureTask<Void> sync = new FutureTask<Void>(() -> {
            FastShare.doSynchronization(new JProgressBar(), new MutableBoolean(false));
            return null;
        });
        // The sync runs off this thread so that this thread can answer the message box the failed
        // upload shows.
        new Thread(sync).start();
        // the message that the upload could not be completed
        TestUI.answer("OK");
        // get rethrows a sync failure wrapped in ExecutionException, or gives up with
        // TimeoutException after 60 seconds.
        sync.get(60, TimeUnit.SECONDS);
        // This empty task runs only after every event queued before it, so any project change the
        // sync posted to the event thread is done before the checks.
        SwingUtilities.invokeAndWait(() -> { });

        // assertSame checks the current project is still this very object, not one replaced by a
        // download.
        assertSame(project, Project.getCurrent());
        assertEquals(local, names(Project.getCurrent()));
    }

    private static List<String> names(Project project) {
        List<String> names = new ArrayList<String>();
        for (Play play : project.getPlays()) {
            names.add(play.getName() + "/" + play.getTeam() + "/" + play.get(0).size());
        }
        return names;
    }
}
