/*
 * Represents a trade message whose stored fields (status, subject, addressing, sport, description,
 * the serialized project) live as keyed entries in a DataTree, while the selection flag, play
 * count and publish flag exist only in memory. A message can wrap an existing node, create a new
 * child under an account's "messages" node, or be built from plays or a playbook as a detached
 * draft. A draft copies the playbook into a new project for the current sport and stores that
 * project as bytes. setProject writes those bytes and getProject reads them back. Equality and
 * hashing depend only on the DataTree.
 */
package com.wellarel.fastdraw.trade;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.util.EnumList;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.DesktopLicenseAdaptor;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.Playbook;
import com.ibm.icu.text.MessageFormat;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.swing.Icon;

public class Message {
    public static enum Status {
        READ(Resources.createImageIcon("icons/mail-read.png"), TradeStrings.getString("read")),
        UNREAD(Resources.createImageIcon("icons/mail-unread.png"), TradeStrings.getString("unread1")),
        ADDED(Resources.createImageIcon("icons/mail-added.png"), TradeStrings.getString("added")),
        DRAFT(Resources.createImageIcon("icons/mail-draft.png"), TradeStrings.getString("draft")),
        SENDING(Resources.createImageIcon("icons/mail-sending.png"), TradeStrings.getString("sending")),
        SENT(Resources.createImageIcon("icons/mail-sent.png"), TradeStrings.getString("sent"));

        Icon icon;
        String text;
        /**
         * DRAFT is in neither grouping, so a draft counts as neither received nor sent.
         */
        public final static Set<Status> RECEIVED_SET = new HashSet<Status>(Arrays.asList(UNREAD,READ,ADDED));
        public final static Set<Status> SENT_SET = new HashSet<Status>(Arrays.asList(SENDING,SENT));

        private Status(Icon icon, String text) {
            this.icon = icon;
            this.text = text;
        }

        public Icon getIcon() {
            return icon;
        }
        
        public String getText() {
            return text;
        }
    };

    /**
     * Maps the stored ordinal back to a Status, so reordering the enum constants changes what
     * stored status values mean.
     */
    public final static EnumList<Status> StateList = new EnumList<Status>(Status.class);
    public final static String DESCRIPTION = "description";

    public final static String MESSAGESTATUS = "status";
    public final static String RECIPIENTID = "recipientid";
    public final static String SUBJECT = "subject";
    public final static String DATE = "date";
    public final static String FROM = "from";
    public final static String TO = "to";
    public final static String SPORT = "sport";
    public final static String MESSAGE = "message";
    public final static String FILESIZE = "filesize";
    public final static String FDB = "fdb";
    public final static String HIDDEN = "hidden";

    /**
     * Null for messages built from plays or a playbook.
     */
    Account account;
    DataTree datatree;
    boolean selected = false;
    /**
     * Kept only in memory, so a message rebuilt from a stored DataTree reports a play count of 0.
     */
    int playCount = 0;
    boolean publishToWeb;

    public Message(Account account) {
        this.account = account;
        // The random UUID gives each new message its own child name under the account's "messages"
        // node.
        datatree = account.datatree.putDataTree("messages").putDataTree(UUID.randomUUID().toString());
    }

    public Message(Account account, DataTree datatree) {
        this.account = account;
        this.datatree = datatree;
    }

    public Message(List<Play> plays) {
        this(plays,"");
    }

    public Message(List<Play> plays, String baseName) {
        // plays.get(0) means an empty list throws before anything is built. The title takes the
        // base name, the first play's name and the list size; for example, three plays give a size
        // argument of 3.
        this(Playbook.wrap(Project.getCurrent(), plays, MessageFormat.format(TradeStrings.getString("defaultFastTradePlaybookTitle"), baseName, plays.get(0).getName(), plays.size())));
        // Replaces the title-and-count description that the playbook constructor just set with a
        // count-only one.
        setDescription(MessageFormat.format(TradeStrings.getString("playCount"), plays.size()));
        // Overwrites the count taken from the copied playbook with the size of the supplied list.
        playCount = plays.size();
    }

    public Message(Playbook playbook) {
        // The tree is not attached to any account, so the message stays detached until something
        // else stores it.
        account = null;
        datatree = new DataTree();
        datatree.setName(UUID.randomUUID().toString());
        Project project = Project.createEmptyProjectForSport(Project.getCurrent().getSport(), new TradeLicenseAdaptor());
        // Copies from the current project into the new empty one, so the message does not share
        // the caller's playbook.
        Playbook copy = Playbook.copy(playbook, Project.getCurrent(), project,false);
        project.addPlaybook(copy, false);
        playCount = copy.getPlayCount();
        setStatus(Status.DRAFT);
        setSport(Project.getCurrent().getSport());
        setSubject(playbook.getTitle());
        setDescription(MessageFormat.format(TradeStrings.getString("titleAndPlayCount"), playbook.getTitle(), playCount));
        // Must run after the copy is added, or the serialized bytes would not contain the
        // playbook.
        setProject(project);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHidden() {
        // Absent entries read as not hidden.
        return datatree.getBoolean(HIDDEN, false);
    }

    public void setHidden(boolean hidden) {
        datatree.put(HIDDEN,hidden);
    }
    
    public Status getStatus() {
        return StateList.get(datatree.getInteger(MESSAGESTATUS));
    }

    public void setStatus(Status state) {
        // Stores the ordinal; getStatus turns it back into a Status through StateList.
        datatree.put(MESSAGESTATUS, state.ordinal());
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public Long getRecipientId() {
        return datatree.getLong(RECIPIENTID);
    }

    public void setRecipientId(Long id) {
        datatree.put(RECIPIENTID,id);
    }

    public Long getFileSize() {
        return datatree.getLong(FILESIZE);
    }

    public void setFileSize(Long size) {
        datatree.put(FILESIZE,size);
    }

    public String getDescription() {
        return datatree.getString(DESCRIPTION);
    }

    public String getPlayCountString() {
        // Uses the in-memory count, not the stored description.
        return MessageFormat.format(TradeStrings.getString("playCount"), playCount);
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setDescription(String description) {
        datatree.put(DESCRIPTION, description);
    }

    public String getSubject() {
        return datatree.getString(SUBJECT);
    }

    public void setSubject(String subject) {
        datatree.put(SUBJECT, subject);
    }

    public Date getDate() {
        return datatree.getDate(DATE);
    }

    public void setDate(Date date) {
        datatree.put(DATE,date);
    }

    public String getFrom() {
        return datatree.getString(FROM);
    }

    public void setFrom(String from) {
        datatree.put(FROM, from);
    }

    public String[] getTo() {
        return datatree.getStringArray(TO);
    }

    public void setTo(String[] to) {
        datatree.put(TO, to);
    }

    public Sport getSport() {
        // Sport is stored as an ordinal and read back by index, mirroring setSport.
        return Sport.getByIndex(datatree.getInteger(SPORT));
    }

    public void setSport(Sport sport) {
        datatree.put(SPORT,sport.ordinal());
    }

    public boolean isPublishToWeb() {
        return publishToWeb;
    }

    public void setPublishToWeb(boolean publishToWeb) {
        this.publishToWeb = publishToWeb;
    }

    public String getMessage() {
        return datatree.getString(MESSAGE);
    }

    public void setMessage(String message) {
        datatree.put(MESSAGE, message);
    }

    public byte[] getFdb() {
        return datatree.getByteArray(FDB);
    }

    public void setFdb(byte[] fdb) {
        datatree.put(FDB, fdb);
    }

    public Project getProject() throws Exception {
        // Each call deserializes the stored bytes into a new Project with a desktop license
        // adaptor and then loads its playbooks, so edits to the result are not written back unless
        // setProject is called.
        Project p = Project.load(getFdb(), new DesktopLicenseAdaptor());
        p.loadPlaybooks(false);
        return p;
    }

    public void setProject(Project project) {
        // Serializes into memory; if write throws IOException, FDB keeps whatever value it had
        // before.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            project.write(dos);
            datatree.put(FDB, baos.toByteArray());
        } catch (IOException e) {
            // Do nothing.
        }
    }

    @Override
    public boolean equals(Object o) {
        if ( this == o) return true;
        if ( o == null || getClass() != o.getClass()) return false;
        Message message = (Message) o;
        // Two messages are equal when their DataTrees are equal, or when both are null.
        return !(datatree != null ? !datatree.equals(message.datatree) : message.datatree != null);
    }

    @Override
    public int hashCode() {
        // Hashes the same DataTree that equals compares, so equal messages get equal hash codes.
        return datatree != null ? datatree.hashCode() : 0;
    }
}
