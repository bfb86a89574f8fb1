package com.wellarel.fastscout.stats.editor.scraper;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Extracts roster data from websites into XML
 */
public class roster {

    /**
     * types of data expected to be extracted from roster
     */
    public static enum rosterdata {
      num, name, position, clas, weight, height, home, IGNORE
    }

    
    /**
     * Provides a mapping between the text in a table header cell, and its meaning
     */
    static class headerInfo {

        
        /**
         * name, weight etc.
         */
        public rosterdata rosterItem;
        /**
         * list of names to recognize this info kind
         */
        public String[] names;
        /**
         * version used in output xml
         */
        public String xmlid;

        /**
         * column# of the currently evaluated roster file
         */
        public byte column;

        /**
         * 
         * @param RI roster item
         * @param s xml identifier
         * @param n names to identify the data
         */
        headerInfo(rosterdata RI, String s, String[] n) {

            rosterItem = RI;
            names = n;
            xmlid = s;
        }

    }
    /**
     * list of header columns and their text meaning
     */
    static headerInfo[] headers = {
            new headerInfo(rosterdata.IGNORE, "", new String[0]),
            new headerInfo(rosterdata.num, "number", new String[]{"no", "#", "num"}),
            new headerInfo(rosterdata.name, "FULLNAME", new String[]{"name", "player"}),
            new headerInfo(rosterdata.position, "position", new String[]{"pos", "p"}),
            new headerInfo(rosterdata.clas, "class", new String[]{"cl", "year", "yr", "elig"}),
            new headerInfo(rosterdata.weight, "weight", new String[]{"wt", "weight"}),
            new headerInfo(rosterdata.height, "height", new String[]{"ht", "height"}),
            new headerInfo(rosterdata.home, "city", new String[]{"home"})
    };

    
    /**
     * main entry - parameter is the input file, each line holding tab separated team id, team name,
     * roster URL and an optional table selector
     * @param args
     */
    static public void main(String[] args) {

        // Maps each header cell's sibling index to an index into headers; 0 means the IGNORE
        // entry, and more than 15 columns would overflow it.
        byte[] colitem = new byte[15];

        //xml output
        xmlout xmloutput = null;

        BufferedReader urllist = null;

        boolean doimages = true;
        // parm: getimages, or not
        if (args.length == 0) {
            System.err.println("Must specify input file, followed by optional parameter [-noimage] ");
            System.exit(2);
        }
        if (args.length > 1) {
            doimages = !args[1].contains("-noimage");
        }
        // The file name up to its first dot becomes the prefix of every output file, so "acc.txt"
        // gives "acc 123 (Team).xml".
        String group = args[0].split("\\.")[0];

        try {
            // open input file
            urllist = new BufferedReader(new FileReader(args[0]));
        } catch (Exception x) {
            System.err.println("openfile: " + x.getMessage());
            System.exit(1);
        }
        // get a list of teamid/urls from input file and extract the roster
        while (true) {
            try {
                String line;
                while ((line = urllist.readLine()) != null) {
                    String[] teamsplit = line.split("\t");
                    // A line with fewer than two tab fields ends the whole run, not just that
                    // line.
                    if (teamsplit.length < 2) break;
                    String teamid = teamsplit[0];
                    String teamname = teamsplit[1];
                    String URL = teamsplit.length > 2 ? teamsplit[2] : null;
                    String tableSelector = teamsplit.length > 3 ? teamsplit[3] : null;
                    String imgpath = teamname + "[" + teamid + "] roster images/";
                    // A team with no URL is skipped without producing output.
                    if(URL==null) continue; //assume we dont have a URL yet
                    xmloutput = processRosterURL(teamid,teamname,URL,tableSelector,doimages, imgpath,false);
                    if (xmloutput != null) {
                        String xmlfilename = group + " " + teamid.toString() + " (" + teamname + ")";
                        xmloutput.output(xmlfilename + ".xml");
                    }
                }
            } catch (Exception x) {
                x.printStackTrace();
                System.err.println(x.getMessage());
                // resume with the next line of the input file
                continue;
            }
            // Reached only once the input is exhausted; prints how often each image rule in
            // getImage matched.
            util.log("rule use:" + Arrays.toString(rule));
            return;
        }
    }

    public static xmlout processRosterURL(String teamid, String teamname, String rosterURL, String tableSelector, boolean doimages, String imgpath, boolean checkTableOnly) {
        xmlout xmloutput = null;
        // Each roster keeps its own column map, so header positions from one team never leak into
        // the next.
        byte[] colitem = new byte[15];
        xmloutput = new xmlout("roster");
        xmloutput.addObjectData(xmloutput.xmlroot, "teamID", teamid);
        xmloutput.addObjectData(xmloutput.xmlroot, "team", teamname);
        xmloutput.addObjectData(xmloutput.xmlroot, "URL", rosterURL);

        util.log(rosterURL);
        Document doc = util.getdoc(rosterURL);
        if (doc == null) return null;


        domTable table2 = null;
        if (tableSelector == null) {
            Elements tables = doc.select("table");

            // these sites skip the lookup by roster id or class
            if (!rosterURL.contains("shupirates") && !rosterURL.contains("mstateathletics"))
            for (Element t : tables) {
                if ((t.id().contains("roster") || t.className().contains("roster")) && !t.className().equals("rosterPopup")) {
                    table2 = new domTable(t);
                    break;
                }
            }
            if (table2 == null) {

                // otherwise take the first table whose first header cell names the player number
                nextTable:
                for (Element t : tables) {
                    // A header cell matches when it is shorter than 9 characters and starts with a
                    // number alias, so "No." and "#" pass but a long caption does not.
                    for (byte ncnt = 0; ncnt < headers[1].names.length; ncnt++) {
                        domTable rt = new domTable(t);
                        if (rt.headerRow != null && rt.headerRow.child(0).text().length() < 9
                                && rt.headerRow.child(0).text().toLowerCase().startsWith(headers[1].names[ncnt])) {
                            table2 = rt;
                            break nextTable;
                        }
                    }

                }
                if (table2 == null) {
                    util.log("table not found");
                    return null;
                }
            }
        } else {
            // An explicit selector takes the first match; if nothing matches, get(0) throws and
            // the caller's handler skips this team.
            table2 = new domTable(doc.select(tableSelector).get(0));
        }
        // With checkTableOnly the result only reports that a table was found; it holds the team
        // fields but no players.
        if (checkTableOnly) {
            return xmloutput;
        }
        if (doimages) (new File(imgpath)).mkdir();

        cellLoop:
        for (Element td : table2.headerRow.children()) {
            // Reset first so an unrecognized header falls back to IGNORE.
            colitem[td.elementSiblingIndex()] = 0;
            //strip down the header and compare to known meanings
            for (byte ritem = 0; ritem < headers.length; ritem++) {
                for (byte ncnt = 0; ncnt < headers[ritem].names.length; ncnt++) {
                    // One-letter aliases must equal the whole header text, otherwise "p" would
                    // match almost any header; longer aliases need only be contained. The first
                    // header entry in table order wins, so "weight" is tested before "height".
                    if (
                            ((headers[ritem].names[ncnt].length() == 1) && td.text().toLowerCase().equals(headers[ritem].names[ncnt]))
                                    ||
                                    ((headers[ritem].names[ncnt].length() > 1) && td.text().toLowerCase().contains(headers[ritem].names[ncnt]))
                            ) {

                        //column holds the data type of headers[ritem]
                        colitem[td.elementSiblingIndex()] = ritem;
                        continue cellLoop;
                    }
                }
            }
        }

        for (Element row : table2.dataRows()) {
            if (row.children().size() == 0) continue;
            // A row whose first cell spans columns is a section divider: the first such row is
            // skipped and any later one ends the roster.
            if (row.child(0).hasAttr("colspan")) {
                if(row.siblingIndex()!=1) break;
                else continue;
            }
            xmloutput.addObject("player");
            for (byte c = 0; c < row.children().size(); c++) {
                Element td = row.child(c);
                // Non-breaking spaces are turned into ordinary spaces so trim and the space splits
                // below see them.
                String data = td.text().replace((char)0x00A0, ' ').trim();
                String[] split;
                switch (headers[colitem[c]].rosterItem) {

                    case IGNORE: {
                        break;
                    }
                    case name: {

                        //drop anything after a * or # marker
                        data = data.split("\\*")[0].split("#")[0].trim();
                        //get postfix (iii or jr etc)
                        String pf = data.toLowerCase();
                        // Walks back from the end past the suffix, then past the spaces or commas
                        // before it, and stops at the last letter of the name. "Smith Jr." gives
                        // cp at the space, so pf is " Jr." and data is "Smith". Note "ii" needs a
                        // leading space but "iii" and "jr" do not.
                        if (pf.endsWith("iii") || pf.endsWith(" ii") || pf.endsWith("jr") || pf.endsWith("jr.")) {
                            int cp = data.length() - 1;
                            boolean hitdelim = false;
                            while (true) {
                                boolean sorc = (data.charAt(cp) == ' ' || data.charAt(cp) == ',');
                                if (sorc && !hitdelim) hitdelim = true;
                                else if (hitdelim && !sorc) break;
                                cp--;
                            }
                            cp++;
                            pf = data.substring(cp);
                            data = data.substring(0, cp);
                        } else pf = "";

                        String firstname = null, lastname;
                        // "Last, First" is split on the comma; otherwise the last space separates
                        // first name(s) from the last name, and a single word leaves firstname
                        // null.
                        split = data.split(",");
                        if (split.length == 1) {//try a space delimiter
                            int lspace = data.lastIndexOf(' ');
                            if (lspace > 0) {
                                firstname = data.substring(0, lspace);
                                lastname = data.substring(lspace + 1);
                            } else {
                                util.log("weird name:" + data);
                                lastname = data;
                            }
                        } else {
                            firstname = split[1].trim();
                            lastname = split[0];
                        }

                        xmloutput.addObjectData("firstname", firstname);

                        // The suffix is kept with its leading separator, for example "Smith Jr.".
                        xmloutput.addObjectData("lastname", lastname + pf);

                        //add image
                        if (doimages && (td.children().size() > 0) && td.child(0).tagName().equalsIgnoreCase("a")) {

                            getImage(imgpath, td.child(0), firstname == null ? "" : firstname, lastname);
                        }
                        break;
                    }
                    case home: {
                        // "City, ST / High School (Other)" keeps only "City, ST".
                        data = data.split("/")[0]; //ignore anything after a slash
                        data = data.split("\\(")[0];


                         split = data.split(",");
                        xmloutput.addObjectData("city", split[0]);
                        if (split.length > 1) {
                            split[1] = split[1].trim();
                            xmloutput.addObjectData((util.isState(split[1].replace(".", ""))) ? "state" : "country", split[1]);

                        } else util.log("home invalid: " + data);
                        break;
                    }
                    case height: {
                        // substitute height and weight
                        //code to set weight here if #/#
                        split = data.split("/");
                        // "6-2/190" and "6-2-190" both carry weight after the height; the weight
                        // is written before the height.
                        if (split.length == 2) {
                            xmloutput.addObjectData("weight", split[1]);
                            data = split[0];
                        } else {

                            split = data.split("-");
                            if (split.length == 3) {
                                xmloutput.addObjectData("weight", split[2]);
                                data = split[0] + "-" + split[1];
                            }
                        }
                        // convert height to numbers. replace with height in inches
                        if (data.length() > 2 && (data.contains("-") || data.contains("'")))
                            try {
                                data = String.valueOf(12 * Byte.valueOf(data.substring(0, 1).trim()) +
                                        Byte.valueOf(data.substring(2).split("\\.")[0].split("\"")[0].trim()));
                            } catch (Exception x) {
                                data="";
                            }

                        xmloutput.addObjectData(headers[colitem[c]].xmlid, data);
                        break;
                    }
                    default: {
                        // A value of "-10" is written as "0".
                        if (data.equals("-10")) data = "0"; //missing data
                        xmloutput.addObjectData(headers[colitem[c]].xmlid, data);
                    }
                }
            }

        }
        return xmloutput;
    }

    /**
     * get a player's image and write it to a file
     * @param path the directory where the file will be written
     * @param a the image tag from the roster list
     * @param firstname the player's first name
     * @param lastname the player's last name
     * @return true if retrieval was successful
     */
    static boolean getImage(String path, Element a, String firstname, String lastname) {
        //image order; if last name in image alt or src, then use that, otherwise try known page patterns
        firstname = firstname.replace('"', '\'');
        lastname = lastname.replace('"', '\'');

        String baseURL = a.baseUri(); //get href URL
        // A query-only href must resolve against the page as a directory, so a slash is added
        // before resolving.
        if (!baseURL.endsWith("/") && a.attr("href").startsWith("?"))
            baseURL += "/";
        try {
            URL pageURL = new URL(new URL(baseURL), a.attr("href"));
            Document playerDoc = util.getdoc(pageURL);
            if (playerDoc == null) return false;


            Elements images;
            // Rules are tried in order and the first match wins; each bumps its counter in rule.
            // Index 4 and 10 are never counted.
            if ((images = playerDoc.select("img[alt*=" + lastname + "]")).size() > 0) rule[0]++;
            else if ((images = playerDoc.select("img[src*=" + lastname + "]")).size() > 0) rule[1]++;
            else if ((images = playerDoc.select("#PlayerBioProfile")).size() > 0) rule[2]++;
            else if ((images = playerDoc.select("img.article-image")).size() > 0) rule[3]++;
            else if ((images = playerDoc.select("img[name=rosterimage]")).size() > 0) rule[5]++;
            else if ((images = playerDoc.select("img.athlete")).size() > 0) rule[6]++;
            else if ((images = playerDoc.select("img[id$=imgBio]")).size() > 0) rule[7]++;
            else if ((images = playerDoc.select("img[src*=bioimg]")).size() > 0) rule[8]++;
            else if ((images = playerDoc.select("img[id$=imgPrimary]")).size() > 0) rule[9]++;

            else {
                util.log("image not found: " + lastname);
                return false;
            }

            // Only the first matching element's src is used, with spaces escaped so URL resolution
            // accepts it.
            URL imgURL = new URL(pageURL, images.get(0).attr("src").trim().replace(" ", "%20")); //encode spaces in the image path
            File imgFile = new File(path + firstname + " " + lastname + ".jpg");
            File baseDir = new File(path).getCanonicalFile();
            File canonicalImg = imgFile.getCanonicalFile();
            // The file is written only if its canonical path stays inside the image directory, so
            // names holding ".." or separators cannot write elsewhere.
            if (!canonicalImg.toPath().startsWith(baseDir.toPath()) || canonicalImg.equals(baseDir)) {
                util.log("invalid image name: " + firstname + " " + lastname);
                return false;
            }
            BufferedImage bimage = ImageIO.read(imgURL);
            ImageIO.write(bimage, "jpg", imgFile);
            return true;
        } catch (Exception ex) {
            System.err.println("getimage:");
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Hit counters per image rule, shared across all teams and printed at the end of main.
     */
    static int[] rule = {0,0,0,0,0,0,0,0,0,0,0};
}
