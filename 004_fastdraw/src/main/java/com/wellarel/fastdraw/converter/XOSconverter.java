/*
 * Converts every .mdb database in a folder, read through Jackcess, into one basketball project
 * file. main builds lookup maps from each database's topic, term, field-term and diagram-frame
 * tables. It then creates a Play for each row of the Plays table, with team, series, season and
 * dates. It passes each diagram serialization to a new XOSconverter bound to one Frame. That
 * instance splits the text at parentheses and walks it with nested parse methods that share the
 * token list and lastToken, adding player and line stencils to the frame. FieldLabel values come
 * back to main through the static fieldnotes buffer, and the project is saved once all files are
 * done.
 */
package com.wellarel.fastdraw.converter;

import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.FlexField;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.basketball.court.NBACourt;
import com.wellarel.fastdraw.stencil.AngledCutStencil;
import com.wellarel.fastdraw.stencil.AngledDribbleStencil;
import com.wellarel.fastdraw.stencil.AngledPassStencil;
import com.wellarel.fastdraw.stencil.AngledScreenStencil;
import com.wellarel.fastdraw.stencil.BasketballPlayerStencil;
import com.wellarel.fastdraw.stencil.PathCutStencil;
import com.wellarel.fastdraw.stencil.PathDribbleStencil;
import com.wellarel.fastdraw.stencil.PathPassStencil;
import com.wellarel.fastdraw.stencil.PathScreenStencil;
import com.wellarel.fastdraw.stencil.StraightCutStencil;
import com.wellarel.fastdraw.stencil.StraightDribbleStencil;
import com.wellarel.fastdraw.stencil.StraightPassStencil;
import com.wellarel.fastdraw.stencil.StraightScreenStencil;
import com.google.inject.Injector;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.Table;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class XOSconverter {
  private static Injector rootInjector;


  /**
   * Value pair of two ints, where equals compares both fields and hashCode mixes them as 31*a+b.
   * For example (1,2) hashes to 31*1+2 = 33, and equal pairs hash alike, so a Tuple can serve as a
   * map key.
   */
  static class Tuple {
    private int a;
    private int b;

    Tuple(int a, int b) {
      this.a = a;
      this.b = b;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Tuple tuple = (Tuple) o;

      if (a != tuple.a) return false;
      if (b != tuple.b) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = a;
      result = 31 * result + b;
      return result;
    }
  }


  /**
   * Maps null to an empty string, so a lookup that misses can still be trimmed, appended or added
   * to a set without a null check.
   */
  static String deNull(Object s) {
    if (s == null) return "";
    return s.toString();
  }

  /**
   * Shared by main and all parser instances. main clears it before each play, parseFieldLabel
   * appends each non-blank Value with a trailing space, and main then adds the collected text to
   * that play's notes.
   */
  static StringBuffer fieldnotes = new StringBuffer();
  static String folder = "C:\\temp\\Sam";

  /**
   * Set to true by main before the project is forced current; nothing in this class resets it.
   */
  public static boolean isConverterRunning = false;

  public static void main(String[] args) {
    try {
      String[] filenames = new File(folder).list();
      // The license adaptor reports the basic level and answers true to every canLoad request, so
      // no load is refused on licence grounds during the conversion.
      Project project = Project.createEmptyProjectForSport(Sport.BASKETBALL, new Project.LicenseAdaptor() {
        @Override
        public ProductLevel getProductLevel() {
          return ProductLevel.BASIC;
        }

        @Override
        public String getSalesforceId() {
          // The project writes this id with writeUTF, which refuses null.
          return "";
        }

        @Override
        public boolean canLoad(ProductLevel level, String salesforceId) {
          return true;
        }
      });
      // The converter runs without the program's window, so the project is written the way the
      // server writes it (no playbook tree state is read from the window).
      project.setRunningOnServer(true);

      isConverterRunning = true;
      // Exceptions from making the project current are swallowed, so conversion goes on even if
      // this step throws.
      try {
        Project.forceCurrent(project);
      } catch (Exception NPE) {
      }


      // seriesTopicID picks the topic whose term becomes the play's series, and teamTopicID the
      // topic whose term gives the team name. defSeason is the season used when no two-digit year
      // is found in the season term.
      int defSeason = 2009;
      int seriesTopicID = 88;
      int teamTopicID = 3;
      int nameTopicID = 0;
      int notesTopicID = 0;

      // Topics listed here have their term text gathered per play, one line each.
      int[] fields = {notesTopicID};
      // Limits flex field creation to the first database processed.
      boolean once = true;


      project.flexfieldsModified = new Date();
      // Each .mdb file adds its plays to the same project; other files in the folder are ignored.
      for (String filename : filenames) {
        if (filename.toLowerCase().endsWith(".mdb")) {

          Database db = Database.open(new File(folder, filename));


          System.out.println(filename);

          // Derives a team name from the file name. For example "xos-East_Side_ipb3.mdb" becomes
          // "xos East Side ipb3.mdb", loses the "xos" prefix and then the ".mdb" and "ipb3"
          // endings, and trims to "East Side". The prefix checks run in the order written, and so
          // do the suffix checks.
          String teamname = filename.trim().replace('-', ' ').replace('_', ' ');
          if (teamname.toLowerCase().startsWith("xos")) teamname = teamname.substring(3);
          if (teamname.toLowerCase().startsWith("ziggy")) teamname = teamname.substring(5);
          if (teamname.toLowerCase().startsWith("pmorrison")) teamname = teamname.substring(9);
          if (teamname.toLowerCase().endsWith(".mdb")) teamname = teamname.substring(0, teamname.length() - 4);
          if (teamname.toLowerCase().endsWith("ipb3")) teamname = teamname.substring(0, teamname.length() - 4);
          teamname = teamname.trim();
          project.getTeamSet().add(teamname);

          // All diagram rows are read up front as [DiagramID, Sequence, Serialization], because
          // the whole array is rescanned for every play. The numeric columns are cast from Double,
          // so another column type would throw.
          Table table = db.getTable("tblDiagramFrame");
          Object[][] tblDiagramFrame = new Object[table.getRowCount()][3];
          Iterator<Map<String, Object>> iter = table.iterator();
          int j = 0;
          while (iter.hasNext()) {
            Map<String, Object> rowD = iter.next();
            tblDiagramFrame[j][0] = ((Double) rowD.get("DiagramID")).intValue();
            tblDiagramFrame[j][1] = ((Double) rowD.get("Sequence")).intValue();
            tblDiagramFrame[j][2] = (String) rowD.get("Serialization");
            j++;
          }

          table = db.getTable("Topics");

          // topicNames maps a topic id to its trimmed title. topicMap maps a topic id to its
          // term-id-to-term map, which the Terms pass fills.
          HashMap<Integer, String> topicNames = new HashMap<Integer, String>();
          HashMap<Integer, HashMap<Integer, String>> topicMap = new HashMap<Integer, HashMap<Integer, String>>();
          ArrayList<String> cols = new ArrayList<String>();
          cols.add("TopicID");
          cols.add("Topic");
          iter = table.iterator(cols);
          while (iter.hasNext()) {
            Map<String, Object> rowD = iter.next();
            int topicID = ((Double) rowD.get("TopicID")).intValue();

            // A topic with a null title gets no name entry, but its term map is still created
            // below so its terms can be stored.
            try {
              topicNames.put(topicID, ((String) rowD.get("Topic")).trim());
            } catch (NullPointerException e) {
            }
            topicMap.put(topicID, new HashMap<Integer, String>());
          }


          table = db.getTable("Terms");
          // termTopics lets a Plays_Terms row, which carries only a term id, be traced back to its
          // topic.
          HashMap<Integer, Integer> termTopics = new HashMap<Integer, Integer>();
          iter = table.iterator();
          while (iter.hasNext()) {
            Map<String, Object> rowD = iter.next();
            int topicID = ((Double) rowD.get("TopicID")).intValue();
            int termID = ((Double) rowD.get("TermID")).intValue();
            String term = ((String) rowD.get("Term")).trim();

            topicMap.get(topicID).put(termID, term);
            termTopics.put(termID, topicID);
          }


          // Field_Terms
          table = db.getTable("Field_Terms");
          // Maps each play id to one term id. If a play has several Field_Terms rows, the last one
          // read wins. This term is used below both for the season text and for the team name.
          HashMap<Integer, Integer> fieldTermTopics = new HashMap<Integer, Integer>();
          iter = table.iterator();
          while (iter.hasNext()) { // Field_Terms
            Map<String, Object> rowD = iter.next();
            int playID = ((Double) rowD.get("PlayID")).intValue();
            int termID = ((Double) rowD.get("TermID")).intValue();
            fieldTermTopics.put(playID, termID);


          }

          // Now for the heavy stuff
          table = db.getTable("Plays_Terms");
          // Keys are "playID:topicID", for example "42:88" for play 42's series term, so each play
          // holds at most one value per topic and later rows overwrite earlier ones.
          HashMap<String, String> playTopicTerms = new HashMap<String, String>();
          iter = table.iterator();
          while (iter.hasNext()) {
            Map<String, Object> rowD = iter.next();
            int playID = ((Double) rowD.get("PlayID")).intValue();
            int termID = ((Double) rowD.get("TermID")).intValue();
            // The term must already be known from the Terms table; a missing id unboxes null here
            // and aborts the whole run.
            int topicID = termTopics.get(termID);

            String test = String.format("TopicID = %s, Value=%s", topicID, topicMap.get(topicID).get(termID));


            // term 1168 carries free text instead of a fixed term value
            if (termID == 1168) {
              playTopicTerms.put(String.format("%s:%s", playID, topicID), deNull((String) rowD.get("FreeTextColumn")).trim());
            } else {
              playTopicTerms.put(String.format("%s:%s", playID, topicID), topicMap.get(topicID).get(termID));
            }
          }

          // Flex fields are defined only while handling the first database, one for each entry of
          // fields after index 0, named from that database's topic titles.
          if (once) {
            for (int i = 1; i < fields.length; i++) {
              project.flexfields.add(new FlexField(topicNames.get(fields[i]), 20, i, i - 1, true));
            }
          }
          once = false;


          Table playTable = db.getTable("Plays");
          Iterator<Map<String, Object>> playIter = playTable.iterator();

          // One Play is created per row of the Plays table.
          while (playIter.hasNext()) {
            Map<String, Object> row = playIter.next();

            int playID = ((Double) row.get("PlayID")).intValue();


            StringBuffer notes = new StringBuffer();

            // Builds one line per topic in fields, empty when the play has no value for it.
            for (int topicID : fields) {
              String s = deNull(playTopicTerms.get(String.format("%s:%s", playID, topicID)));
              notes.append(s).append("\n");
            }

            // Season text falls back to this string when the lookup below fails; the failure is
            // printed and the play is still converted.
            String strSeason = "2009";

            try {
              HashMap<Integer, String> terms = topicMap.get(Integer.valueOf(3));
              strSeason = terms.get(fieldTermTopics.get(playID)).toString();
            } catch (Exception ex) {
              System.out.println(ex.toString());
            }

            int season;
            // indexOf > 0 means the digits must appear after the first character. The first pair
            // found in the order checked decides the season, and anything else falls back to
            // defSeason.
            if (strSeason.indexOf("05") > 0) {
              season = 2005;
            } else if (strSeason.indexOf("06") > 0) {
              season = 2006;
            } else if (strSeason.indexOf("07") > 0) {
              season = 2007;
            } else if (strSeason.indexOf("08") > 0) {
              season = 2008;
            } else if (strSeason.indexOf("09") > 0) {
              season = 2009;
            } else if (strSeason.indexOf("10") > 0) {
              season = 2010;
            } else {
              season = defSeason;
            }


            // fieldnotes collects text across all frames of this play, so it is emptied before the
            // play's diagrams are parsed.
            fieldnotes.setLength(0);

            Play play = new Play(project);
            // The team comes from the team topic's term for this play's field term, not from the
            // file name.
            String teamName = deNull(topicMap.get(teamTopicID).get(fieldTermTopics.get(playID)));
            // If the team term contains one of the years in the loop's range, that year overrides
            // the season. The season number is then cut out of the name before trimming, so the
            // year text does not stay in the team name.
            for (int i = 2006; i < 2012; i++) {
              if (teamName.contains(String.format("%s", i))) {
                season = i;
                break;
              }
            }
            teamName = teamName.replace(String.format("%s", season), "");
            teamName = teamName.trim();
            System.out.println(teamName);

            // The value returned by the set's add is what the play stores, for both team and
            // series.
            play.setTeam(project.getTeamSet().add(teamName));
            play.setSeries(project.getSeriesSet().add(deNull(playTopicTerms.get(String.format("%s:%s", playID, seriesTopicID)))));
            play.setSeason(season);
            // The row's dates are copied into new Date objects rather than shared with the row
            // map.
            play.setModified(new Date(((Date) row.get("LastModified")).getTime()));
            play.setCreated(new Date(((Date) row.get("Created")).getTime()));
            project.addPlay(play);

            // Frames are taken only when their Sequence equals the next expected number, starting
            // at 1 and scanning the array in table order. Rows with sequences 1, 3, 2 in that
            // order therefore give frames 1 and 2, and sequence 3 is skipped.
            int seq = 1;
            for (Object[] diagram : tblDiagramFrame) {
              int diagramid = (Integer) diagram[0];
              if (diagramid == playID) {
                int diagramSeq = (Integer) diagram[1];


                if (diagramSeq == seq) {
                  // A frame is appended only when the play has fewer frames than this sequence;
                  // otherwise the existing frame at that index is filled.
                  if (diagramSeq > play.size()) play.add(new Frame(play));
                  Frame frame = play.get(diagramSeq - 1);
                  try {
                    // A serialization that fails to parse is printed and skipped. The frame keeps
                    // whatever stencils were added before the failure, and the sequence still
                    // advances.
                    new XOSconverter((String) diagram[2], frame).parse();
                  } catch (Exception ex) {
                    ex.printStackTrace();
                  }
                  seq++;
                }
              }
            }
            // FieldLabel text is appended after a space to whatever notes the play already has.
            if (fieldnotes.length() > 0)
              play.setNotes(play.getNotes() + " " + fieldnotes.toString());

          }  // end plays
        }
      }
      // All databases end up in one Master.fdb in the same folder.
      project.save(new File(folder, "Master.fdb"), true);

    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  /**
   * Remaining tokens, consumed from the front. The delimiters "(" and ")" are tokens of their own.
   */
  private final ArrayList<String> tokens = new ArrayList<String>();
  /**
   * Trimmed copy of the last consumed token, or null once input is exhausted. The parse methods
   * test this after each nextToken call.
   */
  private String lastToken;
  private Frame frame;

  /**
   * Line style codes chosen in parseSegment. UNKNOWN is also compared against the raw segment
   * type, where 0 means a cut or screen.
   */
  public static final int
          UNKNOWN = 0,
          CUT = 1,
          SCREEN = 2,
          PASS = 3,
          DRIBBLE = 4;


  /**
   * Splits at parentheses and keeps them as tokens. For example "ID ( 1)" gives "ID ", "(", " 1"
   * and ")", and nothing is trimmed until nextToken or peekToken reads a token.
   */
  public XOSconverter(String text, Frame frame) {
    this.frame = frame;
    StringTokenizer st = new StringTokenizer(text, "()", true);
    while (st.hasMoreTokens()) {
      tokens.add(st.nextToken());
    }
  }


  private String nextToken() {
    if (tokens.size() == 0) {
      lastToken = null;
      return null;
    }
    // nextToken also records the consumed token in lastToken, and sets it to null once the tokens
    // run out. The parse methods read lastToken after calling nextToken, so this side effect is
    // required. lastToken is trimmed, so a keyword written with spaces around it, as in
    // "FieldLabel ( ID ( 1)", still matches; the token returned keeps its spaces for text values.
    String tok = tokens.remove(0);
    lastToken = tok.trim();
    return tok;
  }

  /**
   * Looks ahead without consuming and returns the trimmed token. parseFrameDescription uses it to
   * stop in front of the next keyword.
   */
  private String peekToken() {
    if (tokens.size() == 0) {
      return null;
    }
    return tokens.get(0).trim();
  }


  /**
   * Consumes one token and requires it, after trimming, to equal tok. Running out of tokens also
   * fails, with "found null".
   */
  private void expect(String tok) {
    if (nextToken() == null || !tok.equals(lastToken)) {
      throw new IllegalStateException("Expected " + tok + ", found " + lastToken);
    }
  }


  /**
   * Reads "( n )". For empty parentheses "()", the value token is ")" itself, so parsing fails
   * with lastToken equal to ")" and null is returned with the closing parenthesis already
   * consumed.
   */
  private Integer parseInt() {
    try {
      expect("(");
      int i = Integer.parseInt(nextToken().trim());
      expect(")");
      return i;
    } catch (NumberFormatException nfe) {
      if (lastToken.equals(")")) {
        return null;
      }
      throw new IllegalStateException("Expected int, found " + lastToken);
    }
  }

  /**
   * Same shape as parseInt: "( 2.500000)" yields 2.5, and "()" yields null. Double.parseDouble
   * ignores surrounding whitespace, so the token is not trimmed first.
   */
  private Double parseDouble() {
    try {
      expect("(");
      double d = Double.parseDouble(nextToken());
      expect(")");
      return d;
    } catch (NumberFormatException nfe) {
      if (lastToken.equals(")")) {
        return null;
      }
      throw new IllegalStateException("Expected double, found " + lastToken);
    }
  }


  /**
   * Collects raw tokens, spaces kept, up to the closing parenthesis. A token ending in a backslash
   * has the backslash dropped and the next token taken literally. For example " a\", "(", "b", ")"
   * gives " a(b".
   */
  private String parseString() {
    expect("(");
    StringBuffer buf = new StringBuffer();
    for (; ; ) {
      String tok = nextToken();
      if (tok.endsWith("\\")) {
        buf.append(tok);
        buf.setLength(buf.length() - 1);
        buf.append(nextToken());
      } else if (tok.equals(")")) {
        break;
      } else {
        buf.append(tok);
      }
    }
    return buf.toString();
  }

  /**
   * "()" returns null after consuming only the closing parenthesis. Otherwise the value is matched
   * case-insensitively against false and true, and any other word throws after the closing
   * parenthesis is read.
   */
  private Boolean parseBoolean() {
    expect("(");
    String s = nextToken().trim().toLowerCase();
    if (lastToken.equals(")")) {
      return null;
    }
    expect(")");
    if (s.equals("false")) {
      return Boolean.FALSE;
    } else if (s.equals("true")) {
      return Boolean.TRUE;
    }
    throw new IllegalStateException("Expected boolean, found " + lastToken);
  }

  /**
   * Consumes a value that must be exactly "()", and fails on any content.
   */
  private void parseEmpty() {
    expect("(");
    expect(")");
  }


  /**
   * Top-level loop over keywords. Keywords not listed here are consumed one token at a time and
   * ignored, and the loop ends only when lastToken becomes null.
   */
  public void parse() {
    for (; ; ) {
      nextToken();
      if (lastToken == null) {
        break;
      } else if ("FieldSerialization".equals(lastToken)) {
        parseFieldSerialization();
      } else if ("PlayerSerialization".equals(lastToken)) {
        parsePlayerSerialization();
      } else if ("HasBall".equals(lastToken)) {
        // HasBall, InitiallyHasBall and FrameTitle values are read only to move past them.
        parseString();
      } else if ("InitiallyHasBall".equals(lastToken)) {
        parseString();
      } else if ("FrameDescription".equals(lastToken)) {
        // The description text is cleaned with trims before being stored on the frame.
        String desc = trims(parseFrameDescription());
        frame.setDescription(desc);
      } else if ("FrameTitle".equals(lastToken)) {
        parseString();
      } else if ("CourtDisplayMode".equals(lastToken)) {
        // Mode 3 replaces the court of the whole play, not just this frame, so later frames and
        // player bounds use that court. Mode 0 leaves the court unchanged.
        int mode = parseInt();
        if (mode == 3) {
          frame.getPlay().setCourt(new NBACourt());
        } else if (mode == 0) {
          // keep the current court
        } else {
          System.out.println("Unknown court display mode " + mode);
        }
      } else if ("ExtraMargin".equals(lastToken)) {
        parseBoolean();
      }
    }
  }

  /**
   * Descriptions can hold unescaped parentheses, so this reads raw tokens until a top-level
   * keyword or the end of input instead of matching parentheses. Then one trailing ")" is removed.
   * For example "( Run (fast) ) FrameTitle (x)" collects " Run (fast) )" and returns " Run (fast)
   * ".
   */
  private String parseFrameDescription() {
    expect("(");
    StringBuffer buf = new StringBuffer();
    for (; ; ) {
      String tok = peekToken();
      if (tok == null ||
              "FrameTitle".equals(tok) ||
              "CourtDisplayMode".equals(tok) ||
              "ExtraMargin".equals(tok) ||
              "InitiallyHasBall".equals(tok) ||
              "FieldSerialization".equals(tok) ||
              "PlayerSerialization".equals(tok)) {
        break;
      }
      buf.append(nextToken());
    }

    if (buf.charAt(buf.length() - 1) == ')') buf.setLength(buf.length() - 1);

    return buf.toString();
  }

  /**
   * Holds only Play groups; any other token throws, which abandons the whole frame parse.
   */
  private void parseFieldSerialization() {
    expect("(");
    for (; ; ) {
      nextToken();
      if (")".equals(lastToken)) {
        break;
      } else if ("Play".equals(lastToken)) {
        parsePlay();
      } else {
        throw new IllegalStateException("Unknown token: " + lastToken);
      }
    }
  }

  /**
   * Each FieldLabel inside the group is parsed in turn, and anything else throws.
   */
  private void parsePlay() {
    expect("(");
    for (; ; ) {
      nextToken();
      if (")".equals(lastToken)) {
        break;
      } else if ("FieldLabel".equals(lastToken)) {
        parseFieldLabel();
      } else {
        throw new IllegalStateException("Unknown token: " + lastToken);
      }
    }
  }

  /*
* FieldLabel ( ID ( 1) Value ( BREAK 1) FontName ( BreeFont) FontColor ( 0) FontBold ( false)
FontHeightYards ( 2.000000) BackColor ( 16777215) FillBackground ( false) DrawBorder ( false)
YardX ( -2.500000) YardY ( 46.000000) Enabled ( true) IsPlayerLabel ( false))
*/
  private void parseFieldLabel() {
    // Only a non-blank Value is kept, appended to fieldnotes. Every other listed property is
    // consumed, and an unlisted one throws.
    expect("(");
    for (; ; ) {
      nextToken();
      if (")".equals(lastToken)) {
        break;
      } else if ("ID".equals(lastToken)) {
        parseInt();
      } else if ("Value".equals(lastToken)) {
        String s1 = parseString().trim();
        if (s1.length() > 0) {
          fieldnotes.append(s1).append(" ");
        }
      } else if ("FontName".equals(lastToken)) {
        parseString();
      } else if ("FontColor".equals(lastToken)) {
        parseInt();
      } else if ("FontBold".equals(lastToken)) {
        parseBoolean();
      } else if ("FontHeightYards".equals(lastToken)) {
        parseDouble();
      } else if ("BackColor".equals(lastToken)) {
        parseInt();
      } else if ("FillBackground".equals(lastToken)) {
        parseBoolean();
      } else if ("DrawBorder".equals(lastToken)) {
        parseBoolean();
      } else if ("YardX".equals(lastToken)) {
        parseDouble();
      } else if ("YardY".equals(lastToken)) {
        parseDouble();
      } else if ("Enabled".equals(lastToken)) {
        parseBoolean();
      } else if ("IsPlayerLabel".equals(lastToken)) {
        parseBoolean();
      } else {
        throw new IllegalStateException("Unknown token: " + lastToken);
      }
    }
  }

  private void parsePlayerSerialization() {
    expect("(");
    for (; ; ) {
      nextToken();
      if (")".equals(lastToken)) {
        break;
      } else if ("Player".equals(lastToken)) {
        parsePlayer();
      } else {
        throw new IllegalStateException("Unknown token: " + lastToken);
      }
    }
  }

  /**
   * Reads one player's properties and then adds a player stencil. Properties that only need
   * consuming are parsed and dropped; symbol, label and the scaled position are kept. Any Segment
   * found along the way is added to the frame before the player itself.
   */
  private void parsePlayer() {
    String label = null;
    Integer symbol = null;
    Double x = null;
    Double y = null;

    expect("(");
    for (; ; ) {
      nextToken();
      if (")".equals(lastToken)) {
        break;
      } else if ("ID".equals(lastToken)) {
        parseInt();
      } else if ("ProgressionID".equals(lastToken)) {
        parseInt();
      } else if ("ProgressionString".equals(lastToken)) {
        parseEmpty();
      } else if ("Symbol".equals(lastToken)) {
        symbol = parseInt();
      } else if ("SymbolFill".equals(lastToken)) {
        parseString();
      } else if ("Abbrev".equals(lastToken)) {
        parseString();
      } else if ("Label".equals(lastToken)) {
        label = parseString().trim();
      } else if ("OverrideLabel".equals(lastToken)) {
        parseBoolean();
      } else if ("OverrideColor".equals(lastToken)) {
        parseBoolean();
      } else if ("OverrideSymbol".equals(lastToken)) {
        parseBoolean();
      } else if ("OverrideSymbolFill".equals(lastToken)) {
        parseBoolean();
      } else if ("OverrideShadingColor".equals(lastToken)) {
        parseBoolean();
      } else if ("CloudSelected".equals(lastToken)) {
        parseInt();
      } else if ("BackColor".equals(lastToken)) {
        parseInt();
      } else if ("ForeColor".equals(lastToken)) {
        parseInt();
      } else if ("ShadeColor".equals(lastToken)) {
        parseInt();
      } else if ("YardX".equals(lastToken)) {
        // Both coordinates are scaled by 3 into the court's units. Segment offsets are scaled the
        // same way.
        x = (3) * parseDouble();
      } else if ("YardY".equals(lastToken)) {
        y = (3) * parseDouble();
      } else if ("Descr".equals(lastToken)) {
        parseEmpty();
      } else if ("DefaultEndPoint".equals(lastToken)) {
        parseInt();
      } else if ("IsOffense".equals(lastToken)) {
        parseBoolean();
      } else if ("Angle".equals(lastToken)) {
        parseInt();
      } else if ("ShowAbbrev".equals(lastToken)) {
        parseBoolean();
      } else if ("ShowProgression".equals(lastToken)) {
        parseBoolean();
      } else if ("PlayingPosition".equals(lastToken)) {
        parseEmpty();
      } else if ("Enabled".equals(lastToken)) {
        parseBoolean();
      } else if ("IgnoreScriptPeriod".equals(lastToken)) {
        parseBoolean();
      } else if ("ZOrder".equals(lastToken)) {
        parseInt();
      } else if ("Tag".equals(lastToken)) {
        parseBoolean();
      } else if ("Segment".equals(lastToken)) {
        // The segment receives the position read so far, so YardX and YardY must come before
        // Segment in the text. A null position fails when it is unboxed.
        parseSegment(x, y);
      } else {
        throw new IllegalStateException("Unknown token: " + lastToken);
      }
    }

    // bounds is the sub-court, used to drop players outside it. outer is the visible court, used
    // to clamp the position.
    Rectangle2D.Double bounds = frame.getCourt().getSubCourtRectangle();
    Rectangle2D.Double outer = frame.getCourt().getVisibleRectangle();

    // Clamps into the visible rectangle. For example x = outer.x - 5 becomes outer.x.
    if (x < outer.x) x = outer.x;
    if (x > outer.x + outer.width) x = outer.x + outer.width;

    if (y < outer.y) y = outer.y;
    if (y > outer.y + outer.height) y = outer.y + outer.height;


    // Symbol 0 is always added with flags (true, false). Symbols 1 and 5 are added only inside the
    // sub-court, with (false, true) and (false, false). Any other symbol is printed and the player
    // is dropped.
    switch (symbol) {
      case 0:
        if ("1".equals(label)) {
          frame.add(new BasketballPlayerStencil("1", x, y, 0, true, false));
        } else if ("2".equals(label)) {
          frame.add(new BasketballPlayerStencil("2", x, y, 0, true, false));
        } else if ("3".equals(label)) {
          frame.add(new BasketballPlayerStencil("3", x, y, 0, true, false));
        } else if ("4".equals(label)) {
          frame.add(new BasketballPlayerStencil("4", x, y, 0, true, false));
        } else if ("5".equals(label)) {
          frame.add(new BasketballPlayerStencil("5", x, y, 0, true, false));
        } else {
          frame.add(new BasketballPlayerStencil(label, x, y, 0, true, false));
        }

        break;
      case 1:
        if (bounds.contains(x, y)) {
          if ("1".equals(label)) {
            frame.add(new BasketballPlayerStencil("1", x, y, 0, false, true));
          } else if ("2".equals(label)) {
            frame.add(new BasketballPlayerStencil("2", x, y, 0, false, true));
          } else if ("3".equals(label)) {
            frame.add(new BasketballPlayerStencil("3", x, y, 0, false, true));
          } else if ("4".equals(label)) {
            frame.add(new BasketballPlayerStencil("4", x, y, 0, false, true));
          } else if ("5".equals(label)) {
            frame.add(new BasketballPlayerStencil("5", x, y, 0, false, true));
          } else {
            frame.add(new BasketballPlayerStencil(label, x, y, 0, false, true));
          }
        }
        break;
      case 5:
        if (bounds.contains(x, y)) {
          if ("1".equals(label)) {
            frame.add(new BasketballPlayerStencil("1", x, y, 0, false, false));
          } else if ("2".equals(label)) {
            frame.add(new BasketballPlayerStencil("2", x, y, 0, false, false));
          } else if ("3".equals(label)) {
            frame.add(new BasketballPlayerStencil("3", x, y, 0, false, false));
          } else if ("4".equals(label)) {
            frame.add(new BasketballPlayerStencil("4", x, y, 0, false, false));
          } else if ("5".equals(label)) {
            frame.add(new BasketballPlayerStencil("5", x, y, 0, false, false));
          } else {
            frame.add(new BasketballPlayerStencil(label, x, y, 0, false, false));
          }
        }
        break;
      default:
        System.out.println("Unknown player symbol " + symbol);
        break;
    }
  }

  /**
   * Reads X/Y point pairs as offsets from the player's position, plus one Shape code between each
   * pair of consecutive points. It picks a style from the type and end codes and adds a straight,
   * angled or path stencil according to the point count.
   */
  private void parseSegment(double refx, double refy) {
    ArrayList<Point2D.Double> points = new ArrayList<Point2D.Double>();
    ArrayList<Integer> shapes = new ArrayList<Integer>();

    Integer type = null, end = null, direction = null;

    Integer style = 0;

    expect("(");
    for (; ; ) {
      nextToken();
      if (")".equals(lastToken)) {
        break;
      } else if ("SegmentColor".equals(lastToken)) {
        parseInt();
      } else if ("SegmentType".equals(lastToken)) {
        type = parseInt();
      } else if ("SegmentEndType".equals(lastToken)) {
        end = parseInt();
      } else if ("SegmentEndDirection".equals(lastToken)) {
        direction = parseInt();
      } else if ("QBProgression".equals(lastToken)) {
        parseInt();
      } else if ("X".equals(lastToken)) {
        // Each X must be followed at once by its Y. The point is refx + 3*X, refy + 3*Y, clamped
        // to the visible court like the player position.
        double x = refx + (3) * parseDouble();
        expect("Y");
        double y = refy + (3) * parseDouble();

        Rectangle2D.Double outer = frame.getCourt().getVisibleRectangle();
        if (x < outer.x) x = outer.x;
        if (x > outer.x + outer.width) x = outer.x + outer.width;

        if (y < outer.y) y = outer.y;
        if (y > outer.y + outer.height) y = outer.y + outer.height;
        points.add(new Point2D.Double(x, y));
      } else if ("Y".equals(lastToken)) {
        throw new IllegalStateException("Y without an X, found: " + lastToken);
      } else if ("Shape".equals(lastToken)) {
        shapes.add(parseInt());
      } else {
        throw new IllegalStateException("Unknown token: " + lastToken);
      }
    }


    if (direction != 0) System.out.println("direction = " + direction);
    // n points need exactly n-1 shapes. For example 4 points with 3 shapes pass, and 4 points with
    // 2 shapes throw.
    if (shapes.size() != points.size() - 1)
      throw new IllegalStateException(String.format("incorrect # of shapes: %d/%d ", shapes.size(), points.size()));

    // Types 1 and 3 give dribble and type 2 gives pass. Type 0 gives screen when the end type is 2
    // and cut otherwise. Any other type keeps style 0, which matches no case below, so no stencil
    // is added.
    if (type == 1 || type == 3) {
      style = DRIBBLE;
    } else if (type == 2) {
      style = PASS;
    } else if (type == UNKNOWN && end == 2) {
      style = SCREEN;
    } else if (type == UNKNOWN) {
      style = CUT;
    } else {
      System.out.println(String.format("Unknown style: type=%d end=%d ", type, end));
    }


    String s = shapes.toString();

    Rectangle2D.Double bounds = frame.getCourt().getSubCourtRectangle();

    // if none of the points is in the sub-court view, then omit this line
    switch (points.size()) {
      case 0:
      case 1:
        throw new IllegalStateException(String.format("only %d point", points.size()));
      case 2:  // single straight segment
        // A two-point line is drawn straight only when its one shape code is 0; any other code
        // throws.
        if (!shapeStartsWith(shapes, 0))
          throw new IllegalStateException("2 points with shape " + shapes.get(0));

        // Screens keep their full length, while other styles are shortened by 2.6 at the end
        // point.
        if (style != SCREEN)
          shortenLine(points.get(0), points.get(1), 2.6f);


        if (!bounds.contains(points.get(0)) && !bounds.contains(points.get(1))) {
        } else
          switch (style) {
            case CUT:
              frame.add(new StraightCutStencil(points.get(0).x, points.get(0).y, points.get(1).x, points.get(1).y));
              break;
            case SCREEN:
              frame.add(new StraightScreenStencil(points.get(0).x, points.get(0).y, points.get(1).x, points.get(1).y));
              break;
            case PASS:
              frame.add(new StraightPassStencil(points.get(0).x, points.get(0).y, points.get(1).x, points.get(1).y));
              break;
            case DRIBBLE:
              frame.add(new StraightDribbleStencil(points.get(0).x, points.get(0).y, points.get(1).x, points.get(1).y));
              break;
          }
        break;
      case 3:
        // Three points must be joined by two shapes of code 0 to be drawn as an angled line. Only
        // the last leg is shortened.
        if (!shapeStartsWith(shapes, 0, 0))
          throw new IllegalStateException("3 points with shape " + shapes.get(0) + " " + shapes.get(1));
        if (style != SCREEN)
          shortenLine(points.get(1), points.get(2), 2.6f);


        if (!bounds.contains(points.get(0)) && !bounds.contains(points.get(1)) && !bounds.contains(points.get(2))) {
        } else
          switch (style) {

            case CUT:
              frame.add(new AngledCutStencil(points.get(0).x, points.get(0).y,
                      points.get(1).x, points.get(1).y, points.get(2).x, points.get(2).y));
              break;
            case SCREEN:
              frame.add(new AngledScreenStencil(points.get(0).x, points.get(0).y,
                      points.get(1).x, points.get(1).y, points.get(2).x, points.get(2).y));
              break;
            case PASS:
              frame.add(new AngledPassStencil(points.get(0).x, points.get(0).y,
                      points.get(1).x, points.get(1).y, points.get(2).x, points.get(2).y));
              break;
            case DRIBBLE:
              frame.add(new AngledDribbleStencil(points.get(0).x, points.get(0).y,
                      points.get(1).x, points.get(1).y, points.get(2).x, points.get(2).y));
              break;
          }
        break;
      default:
        // Paths of four or more points are added without the sub-court check. Only the final leg
        // is shortened, and the points are narrowed to float for the path stencils.
        if (style != SCREEN)
          shortenLine(points.get(points.size() - 2), points.get(points.size() - 1), 2.6f);

        Point2D.Float[] floats = new Point2D.Float[points.size()];
        for (int i = 0; i < floats.length; i++) {
          floats[i] = new Point2D.Float((float) points.get(i).x, (float) points.get(i).y);
        }
        int[] segments = new int[shapes.size()];
        for (int i = 0; i < segments.length; i++) {
          segments[i] = shapes.get(i);
        }

        switch (style) {

          case CUT:
            frame.add(new PathCutStencil(floats, segments));
            break;
          case SCREEN:
            frame.add(new PathScreenStencil(floats, segments));
            break;
          case PASS:
            frame.add(new PathPassStencil(floats, segments));
            break;
          case DRIBBLE:
            frame.add(new PathDribbleStencil(floats, segments));
            break;
        }


        break;
    }


  }

  /**
   * True when shapes begins with the given codes in order. A shapes list shorter than ints throws
   * an index error inside the loop, which is caught and gives false.
   */
  static boolean shapeStartsWith(ArrayList<Integer> shapes, Integer... ints) {
    int i = 0;
    try {
      for (Integer j : ints) {
        if (j != shapes.get(i++)) return false;
      }
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Moves b toward a by dist along the line and changes b in place, so callers' lists see the new
   * point. For example a=(0,0), b=(6,8): H=10, h=7.4, b becomes (4.44, 5.92). If the line is
   * shorter than dist, b ends 0.01 from a.
   */
  static void shortenLine(Point2D.Double a, Point2D.Double b, double dist) {
    double H = Math.hypot(b.x - a.x, b.y - a.y);
    double h = H - dist;
    if (h < 0) h = 0.01;
    double theta = Math.atan2(b.y - a.y, b.x - a.x);
    b.x = a.x + h * Math.cos(theta);
    b.y = a.y + h * Math.sin(theta);
  }

  /**
   * Collapses runs of spaces to single spaces and trims the result.
   */
  static String trims(String s) {
    // Repeats until no double space is left. For example "a   b " becomes "a  b ", then "a b ",
    // and trims to "a b".
    while (s.contains("  ")) {
      s = s.replaceAll("  ", " ");
    }
    return s.trim();
  }

}
