/*
 * Full document for a project that answers player, team and stats questions from the project's
 * PlayerSet. A PlayerSet built lazily over this document supplies the player-season ids used three
 * ways: to limit the player list query, to look up a player's team, and as the player group handed
 * to stats. getStatsClient wraps the document in a StatsClient that forwards the league, seasons
 * and query manager and leaves mode, view, sort and similar settings empty. No team is tied to the
 * document itself.
 */
package com.wellarel.frontoffice.documents;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.util.Appender;
import com.wellarel.fastscout.datamanagers.QueryManager;
import com.wellarel.fastscout.documents.AbstractFullDocument;
import com.wellarel.fastscout.documents.FullDocument;
import com.wellarel.fastscout.project.Project;
import com.wellarel.fastscout.stats.DefaultStatProcessor;
import com.wellarel.fastscout.stats.IStatsBlock;
import com.wellarel.fastscout.stats.StatsClient;
import com.wellarel.fastscout.stats.StatsManager;
import com.wellarel.frontoffice.PlayerSet;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

public class ProjectFullDocument extends AbstractFullDocument
{
    public ProjectFullDocument(DataTree data, Project project)
    {
        super(data, project);
    }

    @Override
    public String getTeam()
    {
        return null;
    }

    public FullDocument getFullDocument()
    {
        // It is already the full document, so it returns itself.
        return this;
    }

    /**
     * Shared cache for getPlayerTeam, listPlayers and the stats client's player group; it stays
     * null until first use.
     */
    private PlayerSet players;

    private PlayerSet getPlayerSet()
    {
        if (players == null) players = new PlayerSet(this);
        return players;
    }    

    public String getPlayerTeam(String player)
    {
        PlayerSet.Player p = getPlayerSet().find(player);
        if (p != null)
        {
            // The player-season id is written into the SQL text, while the league nick is bound to
            // the ? parameter; the result is the name of that season's team in the current league.
            return StatsManager.queryString("select Team.Name from Team " +
                    " inner join PlayerSeason on Team.id=PlayerSeason.TeamId" +
                    " inner join League on Team.LeagueId=League.Id where PlayerSeason.id=" + p.getPSId() + " and League.Nick=?",
                    getLeague());
        }
        // Players not found in the set get no team.
        return null;
    }

    @Override
    public List<String> listPlayers(ArrayList<String> positions, boolean allSeasons, boolean includeInactive)
    {
        // The appender adds a clause that limits PlayerSeason.Id to the set's ids, which
        // toSqlIdSet joins into the id list inside the parentheses.
        StringBuilder q = buildPlayerListSQL(positions, includeInactive, new Appender()
        {
            public void appendTo(StringBuilder builder)
            {
                builder.append(" and PlayerSeason.Id in (").append(DefaultStatProcessor.toSqlIdSet(getPlayerSet().getPlayerPSIds())).append(")\n");
            }
        });
        try
        {
            return StatsManager.queryList(q.toString(), getLeague());
        }
        catch (Exception e)
        {
            // Any failure yields an empty list, so callers see the same result as for a project
            // with no matching players.
            return new ArrayList<String>() ;
        }
    }


    @Override
    public StatsClient getStatsClient()
    {
        // A new client is made on each call, but it reads live values from this document, so
        // changes to the league or season show up without rebuilding it.
        return new StatsClient()
        {
            public QueryManager getQueryManager()
            {
                return ProjectFullDocument.this.getQueryManager();
            }

            public String getMode()
            {
                return null;
            }

            public StatType getStatType()
            {
                return null;
            }

            public Scope getScope()
            {
                return null;
            }

            public String getView()
            {
                return null;
            }

            public String getSortColumn()
            {
                return null;
            }

            public boolean isSortDescending()
            {
                return false;
            }

            public String getLeague()
            {
                return ProjectFullDocument.this.getLeague();
            }

            public String getLeagueResolved()
            {
                return getLeague();
            }

            public String getTeam()
            {
                return null;
            }

            public List<Integer> getPlayerGroup()
            {
                return getPlayerSet().getPlayerPSIds();
            }

            public String getSeason()
            {
                // The client's season is the document's stat season, while the player season below
                // is the document's own season.
                return ProjectFullDocument.this.getStatSeason();
            }

            public String getPlayerSeason()
            {
                return ProjectFullDocument.this.getSeason();
            }

            public String getPhase()
            {
                return null;
            }

            public boolean isTemplate()
            {
                return false;
            }

            public boolean forcePlainHeaderText()
            {
                return false;
            }

            public Splits getSplits()
            {
                return null;
            }

            public String getPlayer()
            {
                return null;
            }

            public String getScout()
            {
                return null;
            }

            public boolean canDeffer()
            {
                return false;
            }

            // Clicks on stats are ignored.
            public void statClicked(IStatsBlock stats, MouseEvent e)
            {
            }
        };
    }


}
