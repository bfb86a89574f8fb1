/*
 * Walks an inclusive date range one day at a time, loads the page at the base URL plus that day as
 * yyyyMMdd, and reads game rows from the first table with class tablehead. Each row gives a start
 * time and a visitor and home team name. Each name is mapped to a team ID, and Team and
 * TeamMapping rows are created when the name is new. A Schedule row is then created for the
 * current season unless one already exists. All the work happens in the constructor through the
 * shared Connection; main only checks its arguments.
 */
package com.wellarel.fastscout.stats.editor.scraper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class espn {
                  
    public static void main(String[] args) {
        String Sdateformat="yyyy/MM/dd";
        // Exactly three arguments are required; any other count prints usage and exits with status
        // 3.
        if(args.length!=3){
            System.out.println("usage: espn [m|w] [start date] [end date] {date format is " + Sdateformat );
            System.exit(3);
        }

        try{
            // Constructing the formatter checks the pattern; a bad pattern throws here and exits
            // with status 2.
            new SimpleDateFormat(Sdateformat);
        }catch(Exception ex){
            ex.printStackTrace();
            System.exit(2);
        }
    }
    /**
     * Returns 0 when the name is unmapped and createIfNotFound is false, or when a failure happens
     * before the Team insert.
     */
    public int GetTeamIDFromName(Connection conn, String teamName, boolean createIfNotFound ){
        int teamId=0;
        String sql;
        ResultSet rset;
        PreparedStatement ps=null;
        PreparedStatement psInsert=null;
        try{
            sql="select TeamID from TeamMapping where SourceIdentifier = ?";      
            ps=conn.prepareStatement(sql);
            ps.setString(1, teamName);
            rset=ps.executeQuery();
            if(rset.next()){
                teamId=rset.getInt(1);
                rset.close();
            }else{
                if(createIfNotFound){	
                    //Insert new Team's record
                    sql="select min(Id), min(leagueId) from Team";
                    psInsert=conn.prepareStatement(sql);  
                    ResultSet rs=psInsert.executeQuery();
                    rs.next();			
                    // New team IDs count downward from the smallest existing Id. If min(Id) is 5
                    // the new Id is 4; if it is -3 the new Id is -4.
                    int newId=rs.getInt(1) -1;
                    int leagueId=rs.getInt(2);
                    rs.close();
                    psInsert.close();
                    sql="insert into Team (Name, Nick, Abrv, DisplayName, Id, LeagueId) values (?, ?, ?, ?, ?, ?)";
                    psInsert=conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
                    psInsert.setString(1, teamName);
                    // Nick keeps at most the first 50 characters and Abrv at most 40. A
                    // 45-character name is stored whole in Nick but cut to 40 in Abrv.
                    psInsert.setString(2, teamName.length()>50? teamName.substring(0, 50) : teamName);
                    psInsert.setString(3, teamName.length()>40? teamName.substring(0, 40) : teamName);
                    psInsert.setString(4, teamName);
                    psInsert.setInt(5, newId);
                    psInsert.setInt(6, leagueId);
                    psInsert.executeUpdate();
                    teamId=newId;
                    //Insert into the TeamMapping table below.
                    sql="insert into TeamMapping (SourceIdentifier, TeamId, DataSourceId) values (?, ?, 3)";
                    // The mapping row sends the next call with the same name down the lookup
                    // branch, so it does not insert a second Team.
                    psInsert=conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
                    psInsert.setString(1, teamName);
                    psInsert.setInt(2, teamId);
                    psInsert.executeUpdate();
                    System.out.println(String.format("New Team: %s", teamName));
                }
            }
        }catch(Exception e){
            // The message is discarded, and the method returns whatever teamId held when the
            // failure happened: 0 before the Team insert, newId after it.
            String err=e.getMessage();
        }finally{
                try{ 
                    ps.close();
                    psInsert.close();
                    
                }catch(Exception ex){
                    
                }
            }
        return teamId;
    }
    /**
     * Matches on home team, away team and date. Returns the existing id, the generated key of a
     * new row, or 0 when nothing is found and createIfNotFound is false, or on any failure.
     */
    public int CreateScheduleEntry(Connection conn, int homeTeamId, int awayTeamId, Date gameDate, Date gameTime, int seasonId, boolean createIfNotFound ){
        PreparedStatement ps=null;
        PreparedStatement psInsert=null;
        String sql;
        int scheduleId=0;
        try{
            // This text is printed only when a row is inserted. It shows the team IDs, not the
            // names.
            String gameString=String.format("%s %s at %s", gameDate, awayTeamId, homeTeamId);
            sql="select id from Schedule where homeTeamId = ? and awayTeamID = ? and gameDate = ?";
            ps=conn.prepareStatement(sql);
            ps.setInt(1, homeTeamId);
            ps.setInt(2, awayTeamId);
            // The lookup uses the date alone, matching what the insert stores.
            ps.setDate(3, new java.sql.Date(gameDate.getTime()));
            ResultSet rs=ps.executeQuery();
            if(rs.next()) scheduleId=rs.getInt(1);
            else if(createIfNotFound){
                sql="insert into Schedule (seasonid, hometeamid, awayteamid, gamedate, gametime, scraped, status, source) values (?,?,?,?,?,?, 0, 'ESPN')";
                psInsert=conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
                psInsert.setInt(1, seasonId);
                psInsert.setInt(2, homeTeamId);
                psInsert.setInt(3, awayTeamId);
                psInsert.setDate(4, new java.sql.Date(gameDate.getTime()));
                // A null gameTime, from a TBA or Postponed row, stores SQL NULL.
                psInsert.setTime(5, gameTime==null?null:new java.sql.Time(gameTime.getTime()));
                // The scraped column records the day the row was inserted.
                psInsert.setDate(6, new java.sql.Date(new Date().getTime()));
                psInsert.executeUpdate();
                ResultSet keyRs=psInsert.getGeneratedKeys();
                keyRs.next();
                scheduleId=keyRs.getInt(1);
                keyRs.close();
                gameString+= " (added)";
                System.out.println(gameString);
            }
            
        }catch(Exception e){
            String err=e.getMessage();
        }finally{
                try{ 
                    ps.close();
                    psInsert.close();
                    
                }catch(Exception ex){
                    
                }
            }
        return scheduleId;
    }
    /**
     * Takes the highest Season id as the current season. On an empty table max gives NULL, and
     * getInt turns that into 0, which is also the result on failure.
     */
    public int getCurrentSeasonID(Connection conn){
        int seasonId=0;
        String sql="select max(id) from Season";
        PreparedStatement ps=null;
        try{
            ps=conn.prepareStatement(sql);  
            ResultSet rs=ps.executeQuery();
            if (rs.next()) seasonId=rs.getInt(1);
        }catch(Exception e){
            String err=e.getMessage();
        }finally{
                try{ 
                    ps.close();
                    
                    
                }catch(Exception ex){
                    
                }
        }
        return seasonId;
    }
    /**
     * The season is read once, so every game in the range is filed under the same season.
     */
    public espn(Date date1, Date date2, String Surl, Connection conn){
        
        Map<String, String>teamNames= new HashMap<String,String>();
        Map<String, String>teamNames2= new HashMap<String,String>();
        GregorianCalendar cal=new GregorianCalendar();
        GregorianCalendar calend=new GregorianCalendar();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
        // Locale.US lets English AM/PM markers parse, as in "7:30 PM". Only the time of day from
        // the result is used.
        SimpleDateFormat stf=new SimpleDateFormat("h:mm a", Locale.US);
        cal.setTime(date1);
        calend.setTime(date2);
        
        
        byte HOME=1,VISITOR=0;
        int seasonId=getCurrentSeasonID(conn);
        // Using !after makes the end date inclusive; equal dates process one day.
        while (!cal.after(calend)){
            Document doc=util.getdoc(Surl+sdf.format(cal.getTime()));
            Elements tables=doc.select("table.tablehead");
            // The calendar must be advanced before continue, or the same day would be fetched
            // forever.
            if(tables.isEmpty()){ cal.add(Calendar.DAY_OF_YEAR, 1); continue; }
            Element rowParent = tables.get(0).child(0);
            for(Element row: rowParent.children()){
                if(row.className().contains("head")) continue;
                // A table with fewer than two rows holds no games.
                if(rowParent.children().size()<2) break;
                // Each row has its own try, so one malformed row does not abandon the rest of the
                // day.
                try{
                    if(row.child(0).hasAttr("colspan")) continue; //this is probably the column header row
                    String stime=row.child(0).text();
                    Date time= (stime.equals("TBA") || stime.equals("Postponed"))? null: stf.parse(stime); 
                    // "Alpha at Beta" gives visitor Alpha and home Beta. Without " at ", the last
                    // character is dropped and the text is split on " vs. ", so "Alpha vs. Beta*"
                    // gives Alpha and Beta.
                    String[] teams=row.child(1).text().split(" at ");
                    if(teams.length==1) teams=row.child(1).text().substring(0, row.child(1).text().length()-1).split(" vs. ");
                    int[] teamids=new int[2];
                    // For "(12) Alpha", indexOf(')') is 3, so the substring starts at 5 and leaves
                    // "Alpha"; the +2 skips the parenthesis and the space.
                    for(byte t=0;t<2;t++){
                        // strip a leading parenthesized prefix from the team name
                        if(teams[t].charAt(0)=='(') teams[t]=teams[t].substring(teams[t].indexOf(')')+2);
                        teamids[t]=GetTeamIDFromName(conn, teams[t], true);
                        // teamNames records a name's first sighting, and teamNames2 records it
                        // once it is seen again, for the report printed at the end.
                        if(!teamNames.containsKey(teams[t])) teamNames.put(teams[t], teams[t]);
                        else if(!teamNames2.containsKey(teams[t]))teamNames2.put(teams[t], teams[t]);
                        
                    }
                    // the visiting team is listed first, the home team second
                    CreateScheduleEntry(conn,teamids[1], teamids[0],cal.getTime(), time, seasonId, true);
                    
                }catch(Exception ex){
                    // The failing row is skipped, and no schedule entry is made for it.
                    ex.printStackTrace();
                }
                
            }
            // Advances one day after each page, whether or not any row succeeded.
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
        // print the team names that were seen more than once
        for(int i=0;i<=teamNames2.size()-1;i++) System.out.println(teamNames2.values().toArray()[i]);
        
    }
}
