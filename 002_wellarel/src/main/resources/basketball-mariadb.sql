-- Schema of a stats database edited by com.wellarel.fastscout.stats.editor.JDBCBasketballEditor
-- (MariaDB, started with lower_case_table_names=1 as the editor's SQL mixes the case of table names).
-- Load: mysql <database> < basketball-mariadb.sql
CREATE TABLE League (Id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY, Name VARCHAR(200), Nick VARCHAR(50),
  Sport VARCHAR(50), MinutesPerGame INTEGER, WellaRel INTEGER);
CREATE TABLE Season (Id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY, LeagueId INTEGER, Name VARCHAR(50), Abrv VARCHAR(50),
  StartDate DATE, EndDate DATE);
CREATE TABLE Venue (Id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY, Name VARCHAR(200));
CREATE TABLE Team (Id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY, LeagueId INTEGER, Name VARCHAR(400), Nick VARCHAR(50),
  Abrv VARCHAR(40), DisplayName VARCHAR(400), Division VARCHAR(100), Conference VARCHAR(100), ConfSize VARCHAR(50), City VARCHAR(40),
  State VARCHAR(40), Country VARCHAR(40), VenueId INTEGER);
CREATE TABLE TeamURL (TeamID INTEGER NOT NULL PRIMARY KEY, ScheduleURL VARCHAR(200), RosterURL VARCHAR(200));
CREATE TABLE Player (Id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY, Name VARCHAR(400), First VARCHAR(100), Last VARCHAR(100),
  City VARCHAR(50), State VARCHAR(50), Country VARCHAR(50), Height INTEGER, Weight INTEGER, Birthdate DATE);
CREATE TABLE PlayerSeason (Id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY, PlayerId INTEGER, SeasonId INTEGER, TeamId INTEGER,
  Number INTEGER, Position VARCHAR(10), Active BOOLEAN, Class VARCHAR(50), Salary INTEGER);
CREATE TABLE Competition (Id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY, SeasonId INTEGER, HomeTeamId INTEGER, AwayTeamId INTEGER,
  Start DATETIME, Type VARCHAR(100), Neutral BOOLEAN, Conference BOOLEAN, Attendance INTEGER, VenueId INTEGER,
  Published INTEGER);
CREATE TABLE CompetitionPlayerStats (Id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY, CompetitionId INTEGER, TeamId INTEGER,
  PlayerId INTEGER, GamesPlayed INTEGER, GamesStarted INTEGER, GamesWon INTEGER, GamesLost INTEGER, SecondsPlayed INTEGER,
  Points INTEGER, FieldGoalsMade INTEGER, FieldGoalsAttempted INTEGER, ThreePointMade INTEGER, ThreePointAttempted INTEGER,
  FreeThrowsMade INTEGER, FreeThrowsAttempted INTEGER, ReboundsOffensive INTEGER, ReboundsDefensive INTEGER, Assists INTEGER,
  Steals INTEGER, Blocks INTEGER, Turnovers INTEGER, FoulsPersonal INTEGER);
CREATE TABLE CompetitionTeamStats (Id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY, CompetitionId INTEGER, TeamId INTEGER,
  GamesPlayed INTEGER, GamesStarted INTEGER, GamesWon INTEGER, GamesLost INTEGER, SecondsPlayed INTEGER, Points INTEGER,
  FieldGoalsMade INTEGER, FieldGoalsAttempted INTEGER, ThreePointMade INTEGER, ThreePointAttempted INTEGER,
  FreeThrowsMade INTEGER, FreeThrowsAttempted INTEGER, ReboundsOffensive INTEGER, ReboundsDefensive INTEGER, ReboundsTeam INTEGER,
  Assists INTEGER, Steals INTEGER, Blocks INTEGER, Turnovers INTEGER, FoulsPersonal INTEGER, PointsQtr1 INTEGER,
  PointsQtr2 INTEGER, PointsQtr3 INTEGER, PointsQtr4 INTEGER, PointsOvertime INTEGER, PointsHalf1 INTEGER, PointsHalf2 INTEGER,
  PointsInPaint INTEGER, PointsFastBreak INTEGER, PointsBiggestLead INTEGER, PointsUnanswered INTEGER, PointsHighest INTEGER);
CREATE TABLE Schedule (Id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY, SeasonId INTEGER, HomeTeamId INTEGER, AwayTeamId INTEGER,
  GameDate DATE, GameTime TIME, BoxScoreURL VARCHAR(200), Status INTEGER, CompetitionId INTEGER,
  Created TIMESTAMP DEFAULT CURRENT_TIMESTAMP, Source VARCHAR(45), Scraped TIMESTAMP NULL, IsNeutral BOOLEAN);
CREATE TABLE DataSource (Id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY, Description VARCHAR(100));
CREATE TABLE PlayerMapping (Id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY, PlayerId INTEGER, DataSourceId INTEGER,
  SourceIdentifier VARCHAR(100));
CREATE TABLE TeamMapping (Id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY, TeamId INTEGER, DataSourceId INTEGER,
  SourceIdentifier VARCHAR(50));
CREATE TABLE RosterImport (Id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY, runDate DATETIME, teamId INTEGER,
  newPlayerCount INTEGER, updatedPlayerCount INTEGER);
CREATE TABLE Version (Id INTEGER NOT NULL PRIMARY KEY, Date DATETIME, Comment VARCHAR(500));
CREATE VIEW ConferenceList AS SELECT MIN(Id) AS Id, Conference FROM Team WHERE Conference IS NOT NULL GROUP BY Conference;
CREATE VIEW view_ConfTeams AS SELECT * FROM Team WHERE Conference IS NOT NULL;
-- The editor edits the first league of its database; its pasted box scores map players under data source 1.
INSERT INTO League (Name, Nick, Sport, MinutesPerGame) VALUES ('Local League', 'LOCAL', 'Basketball', 40);
INSERT INTO DataSource (Description) VALUES ('Pasted box score');
