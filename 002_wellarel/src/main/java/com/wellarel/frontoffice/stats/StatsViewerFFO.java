/*
 * Stats picker dialog that replaces the base viewer's subject area with two cards: the current
 * project (or current player) and a specific team. On the project side, the league and player
 * group come from the project's PlayerSet, and a player combo lets team or competition stats
 * target one player. The team side defers to the base viewer. updateSubjectPanel keeps the shown
 * card, the link labels and the combo state in step.
 */
package com.wellarel.frontoffice.stats;

import com.wellarel.commons.ui.LinkChoice;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.fastscout.MainApp;
import com.wellarel.fastscout.stats.StandardStatsViewerContext;
import com.wellarel.fastscout.stats.StatsViewer;
import com.wellarel.frontoffice.PlayerSet;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

public class StatsViewerFFO extends StatsViewer
{
    private PlayerSet players;
    private String baseLeague;

    /**
     * These fields are assigned in createSubjectPanel, which the superclass constructor must call,
     * because the constructor uses playerChoice right after super. Giving them initializers would
     * reset them once super returns.
     */
    private LinkChoice subjectChoice;
    private JLabel playerLabel;
    private JComboBox playerChoice;
    private CardLayout subjectCard;

    private static final String CURRENT_PROJECT = "Current Project";
    private static final String SPECIFIC_TEAM = "Specific Team";
    private static final String[] GROUP_CHOICES = new String[]{CURRENT_PROJECT, SPECIFIC_TEAM};

    private static final String CURRENT_PLAYER = "Current Player";
    private static final String[] SINGLE_CHOICES = new String[]{CURRENT_PLAYER, SPECIFIC_TEAM};

    private JInsetPanel cardPane;


    public StatsViewerFFO(Frame owner, JTextComponent editor, String league, String season, PlayerSet players, String player, boolean template, boolean competition) throws HeadlessException
    {
        super(owner, new StandardStatsViewerContext(editor, template ? "Insert Default Stat" : "Insert Stat", league, season, null, player, null, null, template, competition, MainApp.getProject().getQueryManager()));
        baseLeague = league;
        this.players = players;
        // In template mode the placeholder Current Player goes first in the combo, so a default
        // stat can target whichever player is current.
        List<String> playerNames = players != null ? players.getPlayerNames() : new ArrayList<String>();
        if (template)
            playerNames.add(0, CURRENT_PLAYER);
        playerChoice.setModel(new DefaultComboBoxModel(playerNames.toArray()));
        updateSubjectPanel();
        loadStats();
    }

    protected JTitledPanel createSubjectPanel()
    {
        JTitledPanel panel = super.createSubjectPanel();
        // The base panel's first component is taken as its team selector and moved into the Team
        // card.
        Component teamPane = panel.getComponent(0);
        panel.remove(teamPane);
        subjectChoice = new LinkChoice("", GROUP_CHOICES);
        playerLabel = new JLabel("Player");
        playerChoice = new JComboBox();
        subjectCard = new CardLayout();
        JInsetPanel playerPane = new LeftSidePanel(new Object[]{true,
                new MatrixPanel(new Object[]{1, 2, 4, 4, this.playerLabel, this.playerChoice})
        });
        cardPane = new JInsetPanel(subjectCard);
        this.cardPane.add(playerPane, "Current");
        this.cardPane.add(teamPane, "Team");

        JInsetPanel body = new LeftSidePanel(new Object[]{0, 4, true, this.subjectChoice, this.cardPane});
        this.subjectChoice.addItemListener(configListener);
        this.playerChoice.addItemListener(configListener);
        panel.add(body);
        return panel;
    }


    protected ItemListener createSubjectChoiceHandler()
    {
        return new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // Switching choices fires a deselect and then a select; ignoring the deselect
                // refreshes the panel once per change.
                if (e.getStateChange() != ItemEvent.DESELECTED)
                {
                    updateSubjectPanel();
                }
            }
        };
    }

    private void updateSubjectPanel()
    {
        // Index 0 is the project or player side and index 1 the specific team; any other index
        // leaves the cards as they are.
        switch(subjectChoice.getSelectedIndex())
        {
            case 0:
                activatePlayerCard();
                break;

            case 1:
                activateTeamCard();
                break;
        }
        // With no base player the first link reads Current Project, otherwise Current Player.
        // getPlayer reads the combo only when Current Project is selected.
        subjectChoice.setLinks(super.getPlayer() == null ? GROUP_CHOICES : SINGLE_CHOICES);
    }

    private void activateTeamCard()
    {
        subjectCard.show(cardPane, "Team");
    }

    private void activatePlayerCard()
    {
        subjectCard.show(cardPane, "Current");
        // The combo appears only when the caller has not fixed a single player.
        boolean playerGroup = super.getPlayer() == null;
        playerLabel.setVisible(playerGroup);
        playerChoice.setVisible(playerGroup);

        if (playerGroup)
        {
            // The combo is enabled only in Team Stats or Competition Stats mode. When it is
            // disabled its selection is cleared, so getPlayer falls back to the base player.
            boolean visible = getMode().equals("Team Stats") || getMode().equals("Competition Stats");
            playerLabel.setEnabled(visible);
            playerChoice.setEnabled(visible);
            if (visible)
            {
                // An enabled combo that has items but no selection takes the first item.
                if (this.playerChoice.getSelectedIndex() == -1 && this.playerChoice.getItemCount() > 0)
                    this.playerChoice.setSelectedIndex(0);
            }
            else
            {
                this.playerChoice.setSelectedIndex(-1);
            }
        }
    }


    public void updateChoices()
    {
        super.updateChoices();
        // Refreshing the subject panel after the base choices keeps the card and combo state
        // matched to the new mode.
        updateSubjectPanel();
    }

    public String getTeam()
    {
        if (subjectChoice.getSelectedItem().equals(SPECIFIC_TEAM))
            return super.getTeam();
        return null;
    }

    public String getLeague()
    {
        // On the project side the league is the project's own, given as CURRENT LEAGUE in template
        // mode. getLeagueResolved below returns the base result in template mode instead.
        if (baseLeague != null && !subjectChoice.getSelectedItem().equals(SPECIFIC_TEAM))
            return isTemplate() ? "CURRENT LEAGUE" : baseLeague;
        return super.getLeague();
    }

    public String getLeagueResolved()
    {
        if (baseLeague != null && !isTemplate() && !subjectChoice.getSelectedItem().equals(SPECIFIC_TEAM))
            return baseLeague;
        return super.getLeagueResolved();
    }

    public List<Integer> getPlayerGroup()
    {
        if (!subjectChoice.getSelectedItem().equals(SPECIFIC_TEAM) && players != null)
            return players.getPlayerPSIds();
        return null;
    }

    public String getPlayer()
    {
        // A chosen player overrides the base player only for a real project with the combo
        // enabled and a player in it (the viewer's hash asks while it is still being built).
        if (!isTemplate() && subjectChoice.getSelectedItem().equals(CURRENT_PROJECT) && playerChoice.isEnabled() && playerChoice.getSelectedItem() != null)
            return playerChoice.getSelectedItem().toString();
        return super.getPlayer();
    }
}
