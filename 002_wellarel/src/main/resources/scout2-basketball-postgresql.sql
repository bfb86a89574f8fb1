-- Schema of the Scout2 stats database edited by com.wellarel.scout2.stats.editor.Scout2BasketballEditor
-- (PostgreSQL, schema "stats"; UUID ids, quoted mixed-case names as the editor's SQL writes them).
-- Load: psql -d <database> -f scout2-basketball-postgresql.sql
CREATE SCHEMA IF NOT EXISTS stats;
SET search_path = stats;
CREATE TYPE "Side" AS ENUM ('home', 'away');
CREATE TABLE "League" (id UUID PRIMARY KEY DEFAULT gen_random_uuid(), "Name" VARCHAR(200), "Nick" VARCHAR(50),
  "Sport" VARCHAR(50), "MinutesPerGame" INTEGER, "PeriodsPerGame" INTEGER);
CREATE TABLE "Season" (id UUID PRIMARY KEY DEFAULT gen_random_uuid(), "LeagueId" UUID, "Name" VARCHAR(50), "Abrv" VARCHAR(50),
  "StartDate" DATE, "EndDate" DATE);
CREATE TABLE "Venue" (id UUID PRIMARY KEY DEFAULT gen_random_uuid(), "Name" VARCHAR(400), "Abrv" VARCHAR(50),
  "City" VARCHAR(100), "State" VARCHAR(100), "Country" VARCHAR(100), "TimeZone" VARCHAR(100), "Capacity" INTEGER);
CREATE TABLE "Team" (id UUID PRIMARY KEY DEFAULT gen_random_uuid(), "LeagueId" UUID, "Name" VARCHAR(400), "Nick" VARCHAR(50),
  "Abrv" VARCHAR(40), "DisplayName" VARCHAR(400), "Division" VARCHAR(100), "Conference" VARCHAR(100), "ImageUrl" VARCHAR(150),
  "City" VARCHAR(40), "State" VARCHAR(40), "Country" VARCHAR(40), "VenueId" UUID, "ColorPrimary" VARCHAR(6),
  "ColorSecondary" VARCHAR(6));
CREATE TABLE "Player" (id UUID PRIMARY KEY DEFAULT gen_random_uuid(), "Name" VARCHAR(400), "First" VARCHAR(100),
  "Last" VARCHAR(100), "City" VARCHAR(50), "State" VARCHAR(50), "Country" VARCHAR(50), "Height" INTEGER, "Weight" INTEGER,
  "Birthdate" DATE);
CREATE TABLE "PlayerSeason" (id UUID PRIMARY KEY DEFAULT gen_random_uuid(), "PlayerId" UUID, "SeasonId" UUID, "TeamId" UUID,
  "Number" INTEGER, "Position" VARCHAR(10), "Active" INTEGER, "GradClass" VARCHAR(10), "ImageUrl" VARCHAR(150),
  "Salary" INTEGER);
CREATE TABLE "Competition" (id UUID PRIMARY KEY DEFAULT gen_random_uuid(), "SeasonId" UUID, "Start" TIMESTAMP,
  "StartGmt" TIMESTAMP, "Date" DATE, "Type" VARCHAR(100), "Attendance" INTEGER, "Neutral" BOOLEAN, "Conference" BOOLEAN,
  "VenueId" UUID, "Officials" VARCHAR(200), "Duration" INTEGER, "Periods" INTEGER, "Cancelled" BOOLEAN NOT NULL DEFAULT FALSE);
CREATE TABLE "CompetitionSide" (id UUID PRIMARY KEY DEFAULT gen_random_uuid(), "competitionId" UUID, "side" "Side",
  "teamId" UUID);
CREATE TABLE "CompetitionPlayerStats" (id UUID PRIMARY KEY DEFAULT gen_random_uuid(), "CompetitionId" UUID, "TeamId" UUID,
  "PlayerId" UUID, "Period" INTEGER NOT NULL DEFAULT 0, "GamesPlayed" INTEGER, "GamesStarted" INTEGER, "GamesWon" INTEGER,
  "GamesLost" INTEGER, "SecondsPlayed" INTEGER, "Points" INTEGER, "FieldGoalsMade" INTEGER, "FieldGoalsAttempted" INTEGER,
  "ThreePointMade" INTEGER, "ThreePointAttempted" INTEGER, "FreeThrowsMade" INTEGER, "FreeThrowsAttempted" INTEGER,
  "ReboundsOffensive" INTEGER, "ReboundsDefensive" INTEGER, "Assists" INTEGER, "Steals" INTEGER, "Blocks" INTEGER,
  "Turnovers" INTEGER, "FoulsPersonal" INTEGER, "PlusMinus" INTEGER, "Disqualifications" INTEGER);
CREATE TABLE "CompetitionTeamStats" (id UUID PRIMARY KEY DEFAULT gen_random_uuid(), "CompetitionId" UUID, "TeamId" UUID,
  "Period" INTEGER NOT NULL DEFAULT 0, "GamesPlayed" INTEGER, "GamesStarted" INTEGER, "GamesWon" INTEGER, "GamesLost" INTEGER,
  "SecondsPlayed" INTEGER, "Points" INTEGER, "FieldGoalsMade" INTEGER, "FieldGoalsAttempted" INTEGER, "ThreePointMade" INTEGER,
  "ThreePointAttempted" INTEGER, "FreeThrowsMade" INTEGER, "FreeThrowsAttempted" INTEGER, "ReboundsOffensive" INTEGER,
  "ReboundsDefensive" INTEGER, "ReboundsTeam" INTEGER, "Assists" INTEGER, "Steals" INTEGER, "Blocks" INTEGER,
  "Turnovers" INTEGER, "FoulsPersonal" INTEGER, "PointsQtr1" INTEGER, "PointsQtr2" INTEGER, "PointsQtr3" INTEGER,
  "PointsQtr4" INTEGER, "PointsOvertime" INTEGER, "PointsHalf1" INTEGER, "PointsHalf2" INTEGER, "PointsInPaint" INTEGER,
  "PointsFastBreak" INTEGER, "PointsBiggestLead" INTEGER, "PointsUnanswered" INTEGER, "PointsHighest" INTEGER,
  "PointsOffTurnovers" INTEGER, "PointsSecondChance" INTEGER, "PointsBench" INTEGER, "ScoresTied" INTEGER, "LeadChanged" INTEGER,
  "ClockBiggestLead" INTEGER, "TimeTied" INTEGER, "TimeInLead" INTEGER, "DeadBallRebounds" INTEGER, "Disqualifications" INTEGER);
CREATE TABLE "CompetitionPlayerStatsExtra" (id UUID PRIMARY KEY DEFAULT gen_random_uuid(), "competitionPlayerStatsId" UUID);
CREATE TABLE "CompetitionTeamStatsExtra" (id UUID PRIMARY KEY DEFAULT gen_random_uuid(), "competitionTeamStatsId" UUID);
CREATE TABLE "CompetitionEvent" (id UUID PRIMARY KEY DEFAULT gen_random_uuid(), "competitionId" UUID, "teamId" UUID,
  "playerId" UUID, "period" INTEGER, "event" VARCHAR(100), "description" VARCHAR(400));
CREATE TABLE "LineupPlayer" (id UUID PRIMARY KEY DEFAULT gen_random_uuid(), "playerId" UUID);
CREATE TABLE "PlayerExtra" (id UUID PRIMARY KEY DEFAULT gen_random_uuid(), "playerId" UUID);
CREATE TABLE "PlayerPresence" (id UUID PRIMARY KEY DEFAULT gen_random_uuid(), "playerId" UUID);
CREATE TABLE "DataSource" (id UUID PRIMARY KEY DEFAULT gen_random_uuid(), "LeagueId" UUID, "TeamId" UUID, "cms" VARCHAR(100),
  "Description" VARCHAR(200));
CREATE TABLE "DataSourceURL" (id UUID PRIMARY KEY DEFAULT gen_random_uuid(), "dataSourceId" UUID, "type" VARCHAR(50),
  "url" VARCHAR(400));
CREATE TABLE "ScrapeHistory" (id UUID PRIMARY KEY DEFAULT gen_random_uuid(), "timestamp" TIMESTAMP, "competitionId" UUID,
  "teamId" UUID, "dataSourceId" UUID, "type" VARCHAR(50), "url" VARCHAR(400), "status" INTEGER, "element" VARCHAR(400));
CREATE TABLE "PlayerMapping" (id UUID PRIMARY KEY DEFAULT gen_random_uuid(), "PlayerId" UUID, "DataSourceId" UUID,
  "SourceIdentifier" VARCHAR(100));
CREATE TABLE "TeamMapping" (id UUID PRIMARY KEY DEFAULT gen_random_uuid(), "TeamId" UUID, "DataSourceId" UUID,
  "SourceIdentifier" VARCHAR(50));
CREATE VIEW "ConferenceList" AS SELECT MIN(id::text)::uuid AS id, "Conference", "LeagueId" FROM "Team"
  WHERE "Conference" IS NOT NULL GROUP BY "Conference", "LeagueId";
-- Removes a competition with everything recorded for it.
CREATE FUNCTION safe_delete_competition(competition UUID) RETURNS VOID AS $$
  DELETE FROM stats."CompetitionEvent" WHERE "competitionId" = competition;
  DELETE FROM stats."CompetitionPlayerStatsExtra" WHERE "competitionPlayerStatsId" IN
    (SELECT id FROM stats."CompetitionPlayerStats" WHERE "CompetitionId" = competition);
  DELETE FROM stats."CompetitionTeamStatsExtra" WHERE "competitionTeamStatsId" IN
    (SELECT id FROM stats."CompetitionTeamStats" WHERE "CompetitionId" = competition);
  DELETE FROM stats."CompetitionPlayerStats" WHERE "CompetitionId" = competition;
  DELETE FROM stats."CompetitionTeamStats" WHERE "CompetitionId" = competition;
  DELETE FROM stats."CompetitionSide" WHERE "competitionId" = competition;
  UPDATE stats."ScrapeHistory" SET "competitionId" = NULL WHERE "competitionId" = competition;
  DELETE FROM stats."Competition" WHERE id = competition;
$$ LANGUAGE SQL;
-- The editor edits the leagues of its database; its tabs start on a season and a team of the league.
INSERT INTO "League" ("Name", "Nick", "Sport", "MinutesPerGame", "PeriodsPerGame") VALUES ('Local League', 'LOCAL', 'Basketball', 40, 2);
INSERT INTO "Season" ("LeagueId", "Name", "Abrv", "StartDate", "EndDate")
  SELECT id, '2026-27', '26', DATE '2026-11-01', DATE '2027-04-30' FROM "League";
INSERT INTO "Team" ("LeagueId", "Name", "Nick", "DisplayName") SELECT id, 'Local Team', 'Local', 'Local Team' FROM "League";
