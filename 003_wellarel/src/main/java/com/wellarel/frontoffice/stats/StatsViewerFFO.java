/*
 * Extends the stats viewer so a query can target the project's players instead of a team. The team
 * pane is moved out of the subject panel into a card layout beside a player picker, and a link
 * choice switches between the two cards. `updateSubjectPanel` runs after construction and after
 * each `updateChoices` call to pick the card and the link labels. The `getTeam`, `getLeague`,
 * `getLeagueResolved`, `getPlayerGroup` and `getPlayer` overrides read the link choice, so each
 * query uses either the project's players in the base league or the superclass team selection.
 */
package com.wellarel.frontoffice.stats;

import com.wellarel.commons.ui.LinkChoice;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.JTitledPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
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

/**
 * Special version of default stats viewer dialog that has special selector
 * for project based stats.
 */
public class StatsViewerFFO extends StatsViewer
{

	private PlayerSet players;
	private String baseLeague;
	/**
	 * These fields are assigned in `createSubjectPanel`. If the superclass constructor builds the
	 * panel, an initializer on them would run afterwards and overwrite them.
	 */
	private LinkChoice subjectChoice;
	private JLabel playerLabel;
	private JComboBox playerChoice;
	private CardLayout subjectCard;
	private final static String CURRENT_PROJECT = "Current Project";
	private final static String SPECIFIC_TEAM = "Specific Team";
	private final static String[] GROUP_CHOICES =
		new String[] {CURRENT_PROJECT, SPECIFIC_TEAM};
	private final static String CURRENT_PLAYER = "Current Player";
	private final static String[] SINGLE_CHOICES =
		new String[] {CURRENT_PLAYER, SPECIFIC_TEAM};
	private JInsetPanel card;

	public StatsViewerFFO(Frame owner,
		JTextComponent editor,
		String league,
		String season,
		PlayerSet players,
		String p,
		boolean template,
		boolean competitonView)
		throws HeadlessException
	{
		super(owner, new StandardStatsViewerContext(editor,
			template ? "Insert Default Stat" : "Insert Stat",
			league, season, null, p, null, null, template, competitonView));
		baseLeague = league;
		this.players = players;

		// In template mode the "Current Player" placeholder is placed first in the picker, ahead
		// of the project's player names.
		List<String> list =
			players != null ? players.getPlayerNames() : new ArrayList<String>();
		if (template) {
			list.add(0, CURRENT_PLAYER);
		}
		// `playerChoice` is created in `createSubjectPanel`, so that method must already have run.
		playerChoice.setModel(new DefaultComboBoxModel(list.toArray()));
		// The cards and links are set before `loadStats` so the first load reads the right
		// subject.
		updateSubjectPanel();
		loadStats();
	}

	@Override
	protected JTitledPanel createSubjectPanel()
	{
		JTitledPanel panel = super.createSubjectPanel();
		// The first component of the stock panel is the team pane. It is reused as the "Team" card
		// rather than rebuilt.
		Component teamPane = panel.getComponent(0);
		panel.remove(teamPane);

		subjectChoice = new LinkChoice("", GROUP_CHOICES);
		playerLabel = new JLabel("Player");
		playerChoice = new JComboBox();
		subjectCard = new CardLayout();
		JInsetPanel playerPane = new LeftSidePanel(true, new Object[]{
			new MatrixPanel(1, 2, 4, 4, playerLabel, playerChoice)});
		card = new JInsetPanel(subjectCard);
		card.add(playerPane, "Current");
		card.add(teamPane, "Team");

		JInsetPanel body = new LeftSidePanel(0, 4, true, new Object[]
			{subjectChoice, card});
		// Both controls feed the superclass `configListener`, so changing the subject or the
		// player triggers the same reconfiguration as the other settings.
		subjectChoice.addItemListener(configListener);
		playerChoice.addItemListener(configListener);
		panel.add(body);
		return panel;
	}

	protected ItemListener createSubjectChoiceHandler()
	{
		return new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// DESELECTED events are skipped, so a selection change that fires both a deselect
				// and a select event updates the panel only once.
				if (e.getStateChange() != ItemEvent.DESELECTED) {
					updateSubjectPanel();
				}
			}
		};
	}

	private void updateSubjectPanel()
	{
		// Index 0 is the first link (project or current player) and 1 is "Specific Team". Any
		// other index, such as -1, leaves the card unchanged.
		switch (subjectChoice.getSelectedIndex()) {
			case 0:
				activatePlayerCard();
				break;
			case 1:
				activateTeamCard();
				break;
		}
		// When the superclass already holds a player, the first link reads "Current Player"
		// instead of "Current Project".
		subjectChoice.setLinks(super.getPlayer() == null ? GROUP_CHOICES : SINGLE_CHOICES);
	}

	private void activateTeamCard()
	{
		subjectCard.show(card, "Team");
	}

	private void activatePlayerCard()
	{
		subjectCard.show(card, "Current");
		// The picker is shown only when the superclass context has no player of its own.
		boolean visible = super.getPlayer() == null;
		playerLabel.setVisible(visible);
		playerChoice.setVisible(visible);
		if (visible) {
			// The picker is usable only in "Team Stats" or "Competition Stats" mode. In any other
			// mode its selection is cleared, and `getPlayer` falls back to the superclass.
			boolean active = getMode().equals("Team Stats") ||
				getMode().equals("Competition Stats");
			playerLabel.setEnabled(active);
			playerChoice.setEnabled(active);
			if (active) {
				if (playerChoice.getSelectedIndex() == -1 && playerChoice.getItemCount() > 0) {
					// Selects the first entry when nothing is selected and the list is not empty.
					playerChoice.setSelectedIndex(0);
				}
			} else {
				playerChoice.setSelectedIndex(-1);
			}
		}
	}

	@Override
	public void updateChoices()
	{
		super.updateChoices();
		updateSubjectPanel();
	}

	@Override
	public String getTeam()
	{
		// A team is reported only when "Specific Team" is chosen. Otherwise the subject is the
		// project's players.
		if (subjectChoice.getSelectedItem().equals(SPECIFIC_TEAM)) {
			return super.getTeam();
		} else {
			return null;
		}
	}

	@Override
	public String getLeague()
	{
		// Unless "Specific Team" is chosen, the base league wins. In template mode it becomes the
		// "CURRENT LEAGUE" placeholder; otherwise a base league "X" gives "X".
		if (baseLeague != null && !subjectChoice.getSelectedItem().equals(
			SPECIFIC_TEAM)) {
			return isTemplate() ? "CURRENT LEAGUE" : baseLeague;
		} else {
			return super.getLeague();
		}
	}

	@Override
	public String getLeagueResolved()
	{
		// Unlike `getLeague`, template mode falls through to the superclass here.
		if (baseLeague != null && !isTemplate() && !subjectChoice.getSelectedItem().equals(
			SPECIFIC_TEAM)) {
			return baseLeague;
		} else {
			return super.getLeagueResolved();
		}
	}

	@Override
	public List<Integer> getPlayerGroup()
	{
		// Null when "Specific Team" is chosen or no player set was given, leaving the team
		// selection in charge.
		if (!subjectChoice.getSelectedItem().equals(SPECIFIC_TEAM)
			&& players != null) {
			return players.getPlayerPSIds();
		} else {
			return null;
		}
	}

	@Override
	public String getPlayer()
	{
		// The picker's entry is used only outside template mode, with "Current Project" selected
		// and the picker enabled. For example, in "Team Stats" mode with "A" picked, this returns
		// "A".
		if (isTemplate() || !subjectChoice.getSelectedItem().equals(
			CURRENT_PROJECT) || !playerChoice.isEnabled()) {
			return super.getPlayer();
		} else {
			return playerChoice.getSelectedItem().toString();
		}
	}
}
