/*
 * Keeps the current season's team settings in step with the master's: each setter writes the value
 * to the current season's MyTeamManager and then to the master's own data, and returns the
 * master's result for chaining. copyFrom changes only the master's data.
 */
package com.wellarel.fastscout.project.compound;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastscout.datamanagers.MyTeamManager;

public class MasterMyTeamManager extends MyTeamManager
{
    private MasterProject masterProject;
    
    public MasterMyTeamManager(MasterProject masterProject, DataTree data)
    {
        super(data);
        this.masterProject = masterProject;
    }
    
    private MyTeamManager getCurrentMyTeamManager()
    {
        // The current season is looked up on every call, so after a season switch later writes go
        // to the new season.
        return masterProject.getCurrentSeasonWrapper().getMyTeamManager();
    }

    @Override
    public MyTeamManager setLogo(String teamLogo)
    {
        getCurrentMyTeamManager().setLogo(teamLogo);
        return super.setLogo(teamLogo);
    }

    @Override
    public MyTeamManager setTeamName(String teamName)
    {
        getCurrentMyTeamManager().setTeamName(teamName);
        return super.setTeamName(teamName);
    }

    @Override
    public MyTeamManager setLeague(String league)
    {
        getCurrentMyTeamManager().setLeague(league);
        return super.setLeague(league);
    }

    @Override
    public MyTeamManager setDateFormat(String dateFormat)
    {
        getCurrentMyTeamManager().setDateFormat(dateFormat);
        return super.setDateFormat(dateFormat);
    }

    @Override
    public MyTeamManager setSport(String sport)
    {
        getCurrentMyTeamManager().setSport(sport);
        return super.setSport(sport);
    }

    @Override
    public MyTeamManager copyFrom(MyTeamManager other)
    {
        // Note: We are specifically NOT calling the same on the current season
        return super.copyFrom(other);
    }
}
