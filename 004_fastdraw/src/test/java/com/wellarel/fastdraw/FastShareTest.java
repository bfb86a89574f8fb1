package com.wellarel.fastdraw;

import static org.junit.Assert.assertEquals;

import com.wellarel.commons.util.MutableBoolean;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.print.PlaybookPdfTest;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FastShareTest {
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

        String shareId = FastShare.postChanges(project, "Team playbook", new JProgressBar(), new MutableBoolean(false));
        Project downloaded = FastShare.fetchLatestVersion(project.getUUID(), new JProgressBar(), new MutableBoolean(false),
                shareId);

        assertEquals(names(project), names(downloaded));
        assertEquals(project.getUUID(), downloaded.getUUID());
    }

    private static List<String> names(Project project) {
        List<String> names = new ArrayList<String>();
        for (Play play : project.getPlays()) {
            names.add(play.getName() + "/" + play.getTeam() + "/" + play.get(0).size());
        }
        return names;
    }
}
