package com.wellarel.fastdraw.trade;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.Playbook;
import com.ibm.icu.text.MessageFormat;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Class encapsulating the information required to support web-based publication.
 */
public class WebPublication
{
    private Project project;
    private String subject;

    /**
     * Construct a web publication from a playbook.
     *
     * @param playbook The Playbook being shared.
     */
    public WebPublication(Playbook playbook)
    {
        this.subject = playbook.getTitle();

        // Create our own private project and add a copy of the playbook to it.
        this.project = Project.createEmptyProjectForSport(Project.getCurrent().getSport(), new TradeLicenseAdaptor());
        Playbook copy = Playbook.copy(playbook,Project.getCurrent(),project,false);
        this.project.addPlaybook(copy,false);
    }

    /**
     * Construct a web publication from a list of plays.
     *
     * @param plays List of plays to share.
     */
    public WebPublication(List<Play> plays)
    {
        // The title comes from the first play's name and the number of plays, so the list must
        // hold at least one play.
        this(Playbook.wrap(Project.getCurrent(),plays,
            MessageFormat.format(TradeStrings.getString("defaultPublishPlaybookTitle"),
                                 plays.get(0).getName(),
                                 plays.size())));
    }

    public String getSubject()
    {
        return subject;
    }

    public Sport getSport()
    {
        return project.getSport();
    }

    /**
     * Return the contents of a web publication as FastDraw Binary (FDB) data.
     *
     * @return Binary content.
     */
    public byte[] getFdb()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try
        {
            project.write(dos);
            return baos.toByteArray();
        }
        catch (IOException e)
        {
            new UnhandledExceptionHandler().uncaughtException(e);
            return new byte[0];
        }
    }
}
