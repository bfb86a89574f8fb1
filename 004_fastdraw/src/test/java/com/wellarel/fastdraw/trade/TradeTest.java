package com.wellarel.fastdraw.trade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.wellarel.api.service.DataFormat;
import com.wellarel.api.service.fasttrade.request.GetFastTradeRequest;
import com.wellarel.api.service.fasttrade.request.GetInboxEntriesRequest;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.trade.FastTradeClientFactory;
import com.wellarel.api.service.fasttrade.IFastTradeAPI;
import com.wellarel.commons.trade.IFastTradeInboxEntry;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.StandIn;
import com.wellarel.fastdraw.TestUI;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.print.PlaybookPdfTest;
import com.wellarel.fastdraw.transform.ProjectTransformerTest;

import java.awt.Window;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs under a display (xvfb-run): the send and import show their progress and dialog windows. */
public class TradeTest {
    /**
     * Started before each test and stopped after it, so every test gets its own StandIn.
     */
    private StandIn standIn;

    @Before
    public void start() throws Exception {
        // the FastTrade mailbox file lives beside the FastDraw files in the user's home
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        standIn = new StandIn();
    }

    @After
    public void stop() {
        // JUnit runs this after a failing test as well.
        standIn.stop();
    }

    @Test
    public void tradeSentToAnAccountArrivesInItsInboxAndImports() throws Exception {
        Project sender = PlaybookPdfTest.projectWithPlays("Horns Flare", "Box Lob");
        PlaybookPdfTest.makeCurrent(sender);
        TestUI.install();
        FastTradeManager manager = FastTradeManager.getInstance();
        Account from = manager.addAccount("Coach A", "sender@team.example");
        Message message = new Message(sender.getPlays());
        // The send is started only while the manager is locked.
        assertTrue(manager.lock());
        manager.sendTrade(message, from, Arrays.asList("Coach B <receiver@team.example>"));
        // The send counts as finished once the lock is released. This loop has no time limit.
        while (manager.isLocked()) {
            Thread.sleep(50);
        }
        assertEquals(Message.Status.SENT, message.getStatus());

        // The licence for the receiver's address is set before its account is added.
        standIn.setLicence("activation-2", "receiver@team.example");
        Account to = manager.addAccount("Coach B", "receiver@team.example");
        IFastTradeAPI client = FastTradeClientFactory.getFastTradeClient();
        // A new account's last id asks for the whole inbox. The one entry expected is the trade
        // just sent.
        List<? extends IFastTradeInboxEntry> entries = client
                .getInboxEntries(new GetInboxEntriesRequest(to.getEmail(), to.getLastId())).getInboxEntries();
        assertEquals(1, entries.size());
        assertEquals(message.getSubject(), entries.get(0).getSubject());

        // The received message is filled in from the inbox entry and the binary data fetched for
        // its recipient id.
        Message received = new Message(to);
        received.setRecipientId(entries.get(0).getRecipientId());
        received.setFdb(client.getFastTrade(new GetFastTradeRequest(to.getEmail(), received.getRecipientId(),
                DataFormat.BINARY)).getData());
        // The import goes into the current project, so an empty basketball project is made current
        // first.
        Project receiver = Project.createEmptyProjectForSport(Sport.BASKETBALL, ProjectTransformerTest.LICENSE);
        Project.forceCurrent(receiver);
        assertTrue(ImportMessage.doImport(null, received.getProject(), false, received));
        assertEquals(Arrays.asList("Box Lob", "Horns Flare"), names(receiver));
    }

    @Test
    public void copyAllKeepsThePlaysNewToTheLibraryUnderTheirOwnNames() throws Exception {
        Project sender = PlaybookPdfTest.projectWithPlays("Horns Flare", "Box Lob");
        PlaybookPdfTest.makeCurrent(sender);
        TestUI.install();
        sender.setRunningOnServer(true);
        // the receiver has changed its Box Lob since it got it; Horns Flare is new to it
        Project receiver = Project.load(sender.write(false), ProjectTransformerTest.LICENSE);
        receiver.deletePlay(play(receiver, "Horns Flare"));
        Play boxLob = play(receiver, "Box Lob");
        // One minute (60000 ms) later than the sender's copy. The plays now differ, so copy all
        // keeps the sender's play as "Box Lob (new)".
        boxLob.setModified(new Date(boxLob.getModified().getTime() + 60000));
        Project.forceCurrent(receiver);

        // The import waits on its dialogs, so it runs on its own thread while this thread clicks.
        // The clicks are copy all, then continue.
        FutureTask<Boolean> imported = new FutureTask<Boolean>(() -> ImportMessage.doImport(null, sender, false, null));
        new Thread(imported).start();
        TestUI.click(TradeStrings.getString("copy.all"));
        TestUI.click(TradeStrings.getString("continue"));
        assertTrue(imported.get(30, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("Box Lob", "Box Lob (new)", "Horns Flare"), names(receiver));
    }

    @Test
    public void startMakesAnAccountOfTheLicencesEmailAndCountsItsInbox() throws Exception {
        PlaybookPdfTest.makeCurrent(PlaybookPdfTest.projectWithPlays("Horns Flare"));
        TestUI.install();
        // a new user's mailbox: no account yet
        for (Account account : FastTradeManager.getInstance().getAccounts()) {
            FastTradeManager.getInstance().removeAccount(account, true);
        }
        // as FastDrawGUI's start does
        InboxMenuModel.checkAccounts(true, new JMenu(), true);
        // Dismisses the message shown after the account is made.
        TestUI.answer("OK");
        assertNotNull(FastTradeManager.getInstance().getAccountByEmail("coach@team.example"));
        InboxMenuModel model = new InboxMenuModel();
        // the inbox status is asked for after the account is made
        for (int i = 0; i < 100 && !"0 unread".equals(model.getValueAt(0, 2)); i++) {
            Thread.sleep(50);
        }
        assertEquals("0 unread", model.getValueAt(0, 2));
    }

    @Test
    public void playsSharedThroughFastWebReachTheStandIn() throws Exception {
        Project project = PlaybookPdfTest.projectWithPlays("Horns Flare", "Box Lob");
        PlaybookPdfTest.makeCurrent(project);
        TestUI.install();
        Account account = FastTradeManager.getInstance().addAccount("Coach A", "coach@team.example");
        // Publishing opens the setup dialog, so it runs on the event thread through invokeLater
        // while this thread clicks its button.
        FutureTask<Void> publish = new FutureTask<Void>(() -> WebSharingManager.getInstance().publish(TestUI.getFrame(),
                new WebPublication(project.getPlays())), null);
        SwingUtilities.invokeLater(publish);
        // with the trial account beside it, the account is picked in the setup dialog; the upload runs in the background
        TestUI.click(TradeStrings.getString("ok"));
        publish.get(30, TimeUnit.SECONDS);
        // Publishing returns before the upload ends. This waits, with no time limit, until the
        // backgrounder has nothing pending.
        while (FastDrawController.currentBackgrounder().pending() > 0) {
            Thread.sleep(50);
        }
        // the stand-in numbers what it keeps from 1001: the posted publication
        byte[] posted = FastTradeClientFactory.getFastTradeClient()
                .getFastTrade(new GetFastTradeRequest(account.getEmail(), 1001L, DataFormat.BINARY)).getData();
        assertEquals(Arrays.asList("Box Lob", "Horns Flare"),
                names(Project.load(posted, ProjectTransformerTest.LICENSE)));
    }

    /**
     * The timeout bounds the loop that waits for the dialog to show.
     */
    @Test(timeout = 60000)
    public void listSavedInTheListManagerIsReadAgainFromItsFileAtTheNextStart() throws Exception {
        PlaybookPdfTest.makeCurrent(PlaybookPdfTest.projectWithPlays());
        TestUI.install();
        // The dialog is built on the event thread and not waited for. The loop below finds it once
        // it shows.
        SwingUtilities.invokeLater(() -> new ListManager(TestUI.getFrame(), null));
        ListManager dialog = null;
        while (dialog == null) {
            Thread.sleep(50);
            for (Window window : Window.getWindows())
                if (window instanceof ListManager && window.isShowing()) dialog = (ListManager) window;
        }
        ListManager lists = dialog;
        SwingUtilities.invokeAndWait(() -> {
            lists.lists.addItem("Assistants");
            lists.lists.setSelectedItem("Assistants");
            lists.listItems.setText("asst1@owls.org\nCoach Two <asst2@owls.com>");
            // Runs the verifier as losing focus would, so the typed addresses reach the selected
            // list before saving.
            lists.listItems.getInputVerifier().shouldYieldFocus(lists.listItems);
            lists.save.doClick();
        });
        // Lets any events queued by the save click finish before the file is read.
        SwingUtilities.invokeAndWait(() -> { });
        // the next start of the program reads its FastTrade data from the file again
        assertArrayEquals(new String[] { "asst1@owls.org", "Coach Two <asst2@owls.com>" },
                new FastTradeManager().getList("Assistants"));
    }

    /**
     * Gives the first play with that name, or null when none has it.
     */
    private static Play play(Project project, String name) {
        for (Play play : project.getPlays()) {
            if (play.getName().equals(name)) return play;
        }
        return null;
    }

    /**
     * Sorted, so assertions do not depend on play order.
     */
    private static List<String> names(Project project) {
        List<String> names = new ArrayList<String>();
        for (Play play : project.getPlays()) {
            names.add(play.getName());
        }
        Collections.sort(names);
        return names;
    }
}
