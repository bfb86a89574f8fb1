/*
 * Reads a tab-separated team list and turns each team's roster web page into an XML roster file,
 * optionally saving player headshots beside it. main passes each team's URL and optional CSS
 * selector to processRosterURL, which fetches the page and fills an xmlout "roster" tree. That
 * method first tries a per-player card layout of detail divs; if the page has none, it falls back
 * to an HTML table and maps each header cell to a roster item through the alias table in headers.
 * Headshots are fetched by getImage, which also bumps the static rule counters for whichever image
 * selector matched, so those counts accumulate across every team in a run.
 */
package com.wellarel.fastscout.stats.editor.scraper;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URI;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class roster {

	/**
	 * IGNORE marks columns whose cells are skipped; clas is the class/eligibility column.
	 */
	public static enum rosterdata {num,name,position,clas,weight,height,home,IGNORE,headshot};
	
	/**
	 * Links one roster item to the XML element name it is written under and to the lower-case
	 * header texts that identify its column.
	 */
	static class headerInfo {
		public  rosterdata rosterItem;
        public String[] names;
        public String xmlid;
        public byte column;
		
		headerInfo(rosterdata item, String xmlName, String[] aliases)
		{
			rosterItem = item;
			names = aliases;
			xmlid = xmlName;
		}
	}

	
	/**
	 * Order matters: index 0 must stay IGNORE because unmatched columns are mapped to 0, the
	 * fallback table search reads index 1 as the jersey-number aliases, and header matching takes
	 * the first entry whose alias fits. For example, "Ht." lowercases to "ht.", matches nothing in
	 * entries 1 to 5, and is caught by "ht" in the height entry.
	 */
	static headerInfo headers[] = {
			new headerInfo(rosterdata.IGNORE,"",new String [] {}),
			new headerInfo(rosterdata.num,"number",new String[] {"no","#","num", "##"}),
			new headerInfo(rosterdata.name,"FULLNAME",new String[] {"name", "player"}),
			new headerInfo(rosterdata.position,"position",new String[] {"pos", "p"}),
			new headerInfo(rosterdata.clas,"class",new String[] {"cl","year", "yr", "elig"}),
			new headerInfo(rosterdata.weight,"weight",new String[] {"wt","weight"}),
			new headerInfo(rosterdata.height,"height", new String[]{"ht","height"}),
			new headerInfo(rosterdata.home,"city", new String[]{"home"}),
			new headerInfo(rosterdata.headshot,"headshot", new String[]{"headshot"})
		};

	public static void main(String[] args) 
	   {
		   byte colitem[] = new byte[15];
		   String imgpath;
		   String xmlfilename;
		   String group = null;
		   String line;
		   boolean doimages;
		   BufferedReader urllist = null;
		   xmlout xmloutput = null;
        if (args.length == 0) 
        {
	        System.err.println( "Must specify input file, followed by optional parameter [-noimage] " );
	        System.exit(2);

        }
        // Images are on unless a second argument containing "-noimage" is given.
        doimages = args.length <= 1 || !args[1].contains("-noimage");
		
		// The group is the input name up to its first dot, so "east.txt" gives "east".
		group = (args[0].split("\\."))[0];

		try {
			urllist = new BufferedReader(new FileReader(args[0]));

		} catch (Exception x) {
			System.err.println( "openfile: " + x.getMessage() );
			System.exit(1);
		}
		// Each line is "teamid<TAB>teamname[<TAB>rosterURL[<TAB>tableSelector]]"; reading ends at
		// end of file.
		while (true)
		{
			try {
				if ((line = urllist.readLine())==null) 
				{
					break;
				}
				String[] teamsplit = line.split("\t");
				// A line with fewer than two fields, such as a blank line, ends the whole run
				// rather than being skipped.
				if (teamsplit.length < 2)
				{
					break;
				}
				String teamid = teamsplit[0];
				String teamname = teamsplit[1];
				String rosterURL = teamsplit.length > 2?teamsplit[2] : null;
				String tableSelector = teamsplit.length > 3 ? teamsplit[3] : null;
				// For team 12 named Tigers this is "Tigers[12] roster images/", a directory
				// relative to the working directory.
				imgpath = teamname + "[" + teamid + "] roster images/";
				// Teams listed without a roster URL produce no output.
				if (rosterURL == null)
					continue;
				xmloutput = processRosterURL(teamid, teamname, rosterURL, tableSelector,doimages, imgpath, false);
				if (xmloutput !=null) {
					// With group "east" the file becomes "east 12 (Tigers).xml".
					xmlfilename = group + " " + teamid.toString() + " (" + teamname + ")";
					xmloutput.output(xmlfilename + ".xml");
				}
			} catch (Exception x) {
				x.printStackTrace();
				System.err.println( x.getMessage());
			}
		}
	   }
	
	private static boolean isTDHeadshot(Element td){
		boolean result = false;
		// className() is the whole class attribute, so only a cell whose class is exactly
		// "headshot" (in any case) counts.
		if (td.className().equalsIgnoreCase("headshot")){
			return true;
		}
		return result;
	}	

	private static String getSideArmValue(Element element, String queryString){
		// Returns the text of the first match anywhere under element, or null when nothing
		// matches.
		Element foundElement = findFirstElement(element, queryString);
		return foundElement != null? foundElement.text() : null;
	}
	
	private static Element findFirstElement(Element element, String queryString){
		Elements elements = element.select(queryString);
		if (elements.size() > 0){
			return elements.get(0);
		}
		return null;
	}
	
	/**
	 * Returns null when the page cannot be fetched or no roster table is found; otherwise returns
	 * the tree with team data and one player object per parsed row or card. With checkTableOnly
	 * set, the table path stops as soon as a table is found and returns only the team data.
	 */
	public static xmlout processRosterURL(String teamid, String teamname, String rosterURL, 
			String tableSelector,boolean doimages, String imgpath, boolean checkTableOnly)
	{
		xmlout xmloutput = null;
		domTable table;
		Elements columnHeaders=null;
		Elements dataRows=null;
		byte ritem,ncnt;
    byte[] colitem;
    colitem=new byte[15];
        	// Team id, name and URL go on the root before the fetch, so every non-null result
        	// carries them.
        	xmloutput = new xmlout("roster");
        	xmloutput.addObjectData(xmloutput.xmlroot,"teamID",teamid);
        	xmloutput.addObjectData(xmloutput.xmlroot,"team",teamname);
        	xmloutput.addObjectData(xmloutput.xmlroot,"URL", rosterURL);	
            
        	util.log(String.format("Processing Roster URL\t%s", rosterURL));
            Document doc = util.getdoc(rosterURL);
            if (doc==null) return null;
    		table = null;
    		
    		//NEW design
    		Elements rosterPlayerDetails = doc.select("div.sidearm-roster-player-details");
    		// When the card layout is present, this branch always returns and the table logic
    		// below is never tried.
    		if (rosterPlayerDetails.size() > 0) {
    			try {
    				URI uri = new URI(rosterURL);
    				// Needs the whole text to be feet'inches", so 6'2" gives 12 * 6 + 2 = 74
    				// inches.
    				Pattern patternHeight = Pattern.compile("([\\d]+)\'([\\d]+)\"");
    				int counter = 1;
    				// mkdir creates only the last directory level and does nothing if it already
    				// exists.
    				if (doimages)
    					(new File(imgpath)).mkdir();
    				for(Element rosterPlayerDetail : rosterPlayerDetails ) {
    					// Each card starts a new player object before any of its fields are added.
    					xmloutput.addObject("player");
    		            
						Element imageInfo = findFirstElement(rosterPlayerDetail,"div.sidearm-roster-player-image");
						if (imageInfo != null) {
							Element nameElement = findFirstElement(rosterPlayerDetail,"div.sidearm-roster-player-name");
							// A card with an image but no name block stops the loop, so later
							// players are dropped; counter gives the 1-based card number in the
							// log.
							if (nameElement == null){
								util.log(String.format("Could not get player info for row\t%s", counter));
								break;
							}
							Element linkToPlayerPage = findFirstElement(nameElement,"a");
							// The link href is appended to the roster page's scheme and host, so
							// it is expected to be a root-relative path.
							String playerUrl = String.format("%s://%s%s", uri.getScheme(), uri.getHost(),linkToPlayerPage.attr("href"));
							Document docPlayer = util.getdoc(playerUrl);
							// Names come only from the player's own page; if that page cannot be
							// fetched, the player has no first or last name.
							Element playerNameSpan = docPlayer != null ? findFirstElement(docPlayer, "span.sidearm-roster-player-name") : null;
							if (playerNameSpan != null) {
								Elements nameSpans = playerNameSpan.select("span");
								// select includes the outer span itself, so the last two matches
								// are taken as the first and last name parts.
								String firstName = nameSpans.get(nameSpans.size() - 2).text();
								String lastName = nameSpans.get(nameSpans.size() - 1).text();
								xmloutput.addObjectData("firstname",firstName);
								xmloutput.addObjectData("lastname",lastName);
								if (doimages) {
									Element img = findFirstElement(imageInfo, "img");
									// The image address comes from the data-original attribute;
									// its query string is removed before it is joined to the
									// roster host.
									String imgRawUrl = img.attr("data-original");
									if (imgRawUrl != null && !imgRawUrl.isEmpty() ) {
										if (imgRawUrl.indexOf('?') >= 0)
											imgRawUrl = imgRawUrl.substring(0, imgRawUrl.indexOf('?'));
										String imageUrl = String.format("%s://%s%s", uri.getScheme(), uri.getHost(), imgRawUrl);
										getImage(imgpath,null, firstName, lastName, imageUrl);
									}
								}
							}
						}
						
						String number = getSideArmValue(rosterPlayerDetail,"span.sidearm-roster-player-jersey");
						if (number != null) {
							xmloutput.addObjectData("number", number);
						}
						
						Element detailElement1 = findFirstElement(rosterPlayerDetail,"div.sidearm-roster-player-position");
						if (detailElement1 != null) {
							Elements elementsGroup1 = detailElement1.select("span"); 
							// The span count picks the layout: exactly five spans put position,
							// height and weight at 2, 3 and 4; otherwise they sit at 0, 1 and an
							// optional 2.
							if (elementsGroup1.size() >= 2) {
								if (elementsGroup1.size() == 5) {
									xmloutput.addObjectData("position",  elementsGroup1.get(2).text());
									String heightText = elementsGroup1.get(3).text();
									Matcher matcher = patternHeight.matcher(heightText);
									if (matcher.matches()) {
										Integer height = 12 * Integer.parseInt(matcher.group(1)) + Integer.parseInt(matcher.group(2));
										xmloutput.addObjectData("height",  height.toString());
									}
									xmloutput.addObjectData("weight",  elementsGroup1.get(4).text());
								} else {
									xmloutput.addObjectData("position",  elementsGroup1.get(0).text());
									String heightText = elementsGroup1.get(1).text(); 
									Matcher matcher = patternHeight.matcher(heightText);
									if (matcher.matches()) {
										Integer height = 12 * Integer.parseInt(matcher.group(1)) + Integer.parseInt(matcher.group(2));
										xmloutput.addObjectData("height",  height.toString());
									}
									if (elementsGroup1.size() > 2) {
										xmloutput.addObjectData("weight",  elementsGroup1.get(2).text());
									}
								}
							}
						}
    						
    						
						Element detailElement2 = findFirstElement(rosterPlayerDetail,"div.sidearm-roster-player-class-hometown");
						if (detailElement2 != null) {
							Elements elementsGroup2 = detailElement2.select("span");
							if (elementsGroup2.size() >= 1) {
								xmloutput.addObjectData("class",elementsGroup2.get(0).text());
							}
							if (elementsGroup2.size() >= 2) {
								// Hometown text is split at commas, so "Austin, Texas" gives city
								// "Austin" and state " Texas", keeping the leading space.
								String[] hometownInfo = elementsGroup2.get(1).text().split(",");
								if (hometownInfo.length >= 1) {
									xmloutput.addObjectData("city",hometownInfo[0]);
								}
								if (hometownInfo.length >= 2) {
									xmloutput.addObjectData("state",hometownInfo[1]);
								}
							}
						}
						
    					counter++;
    				}
    				
    	            if (checkTableOnly) {
    	            	return xmloutput;
    	            }
    	            return xmloutput;
				} catch (Exception e) {
					e.printStackTrace();
					return xmloutput;
				} 
    		}
    		
            //OLD DESIGN
            if ( tableSelector == null)
            {
            	Elements tables = doc.select("table");
            	// Unless the URL contains either of two fixed substrings, the first table whose id
            	// or class contains "roster" is used, skipping tables whose class is exactly
            	// "rosterPopup".
            	if (!rosterURL.contains("shupirates") && !rosterURL.contains("mstateathletics")) {
                   	for(Element t : tables) {
                		if (t.id().contains("roster") || t.className().contains("roster")) {
                    			if ( t.className().equals("rosterPopup")) continue;
                    			table = new domTable(t);
                     		    // When domTable finds no header row, the first row of a thead
                     		    // supplies the headers; without a thead, the table's first row is
                     		    // taken as the headers and the remaining rows as data.
                     		    if ( table.headerRow == null)
                    		    {
                    		    	// check the THEAD element for column headers
                    		    	for (Element i : t.children())
                    		    	{
                    		    		if ( i.tagName().equalsIgnoreCase("thead"))
                    		    		{
                    		    			Elements trs = i.select("tr");
                    		    			if (trs.size() > 0)
                    		    			{
                    		    				columnHeaders = trs.get(0).children();
                    		    				break;
                    		    			}
                    		    		}
                    		    	}
                    		    	if ( columnHeaders == null) // no thead, assume first row
                    		    	{
                    		    		// top row must be headers
                    		    		Elements trs = t.select("tr");
                    		    		if ( trs.size() > 0 )
                    		    		{
                    		    			columnHeaders = trs.get(0).children();
                    		    			dataRows = new Elements(trs.subList(1, trs.size()));
                    		    		}
                    		    	}
                    		    }
                    		    else
                    			{
                    		    	columnHeaders = table.headerRow.children();
                    			}
                    		    // Data rows found by the no-thead case above are kept; otherwise
                    		    // domTable's rows are used, or failing those, the children of the
                    		    // first tbody.
                    		    if (dataRows==null)
                    		    {
                    		    	if (table.dataRows()!=null) 
                    		    	{
                    					dataRows = table.dataRows();
	                    		    	break;}
                    		    	else {
                    		        		System.out.print(t.children().size());
	                    		    		for (Element i : t.children())
	                    		    			if ( i.tagName().equalsIgnoreCase("tbody"))
	                    		    			{
	                    		    				dataRows = i.children();
	                    		    				break;
	                    		    			}}
                		    	} 
                		    	// The loop ends after the first matching roster table whether or
                		    	// not rows were found.
                		    	break;
                		}
                	}
                }
                	// fall back to the first table whose header starts like a jersey number column
                	if ( table == null)
                	fallbackTableLoop:
                	for (Element t1 : tables) {
                		// A table is accepted when its first header cell is under nine characters
                		// and starts with a jersey alias (for example "No." starts with "no").
                		// Failing that, a table with a thead is accepted if its first header row
                		// has more than 3 th cells and its first tbody has more than 5 rows.
                		for (ncnt = 0; ncnt < headers[1].names.length; ncnt++){
	            			domTable rt = new domTable(t1);
		            		if (rt.headerRow != null && rt.headerRow.child(0).text().length() < 9 && rt.headerRow.child(0).text().toLowerCase().startsWith(headers[1].names[ncnt]))
	        				{
		            			table = rt;
		            			columnHeaders = table.headerRow.children();
		            			dataRows = table.dataRows();
		            			break fallbackTableLoop;
	        				}
		            		if (t1.getElementsByTag("thead").size() > 0) {
		            				try {
		            					columnHeaders = t1.getElementsByTag("thead").get(0).getElementsByTag("tr").get(0).getElementsByTag("th");
		            					dataRows = t1.getElementsByTag("tbody").get(0).getElementsByTag("tr");
		            					if (dataRows.size() > 5 && columnHeaders.size() > 3) {
		            						table = rt;
		            						break fallbackTableLoop;
		            					}
		            				} catch(Exception e) {}
		            		}
                		}
                	}
            	    // Headers or rows taken from a rejected thead table are not used, because the
            	    // method returns here.
            	    if (table == null)
            	    {
                		util.log(String.format("Cannot parse rosters\t%s ", rosterURL));
	            		return null;
            		}
            }
            else
            {
            	// An explicit selector uses only its first match, and that table must yield a
            	// header row through domTable.
            	Element t = findFirstElement(doc, tableSelector);
            	if (t != null) {
            		table = new domTable(t);
            		if (table.headerRow != null) {
            			columnHeaders = table.headerRow.children();
            			dataRows = table.dataRows();
            		}
            	}
            	if (columnHeaders == null || dataRows == null)
            	{
            		util.log(String.format("Cannot parse rosters\t%s ", rosterURL));
            		return null;
            	}
            }
            
            // Returns before any player rows are read, so the result holds only the team fields.
            if (checkTableOnly) {
            	return xmloutput;
            }
            if (doimages)
            	(new File(imgpath)).mkdir();
            
            // Fills colitem so that each header cell's position maps to its index in headers;
            // unmatched cells stay 0 (IGNORE). Aliases of one character must equal the whole
            // header text, while longer ones need only appear in it. colitem has 15 slots, so
            // header cells at positions 0 to 14 can be mapped.
            boolean headshotHeaderExists = false;
            headerCellLoop:
            for (Element td : columnHeaders) {
                colitem[td.elementSiblingIndex()] = 0;
       	    	for (ritem = 0; ritem < headers.length; ritem++)
       	    	{
       	    		for (ncnt = 0; ncnt < headers[ritem].names.length; ncnt++)
           	    		if ( (headers[ritem].names[ncnt].length()==1 && td.text().toLowerCase().equals(headers[ritem].names[ncnt] ))
       	    		    		|| (headers[ritem].names[ncnt].length() > 1 && td.text().toLowerCase().contains(headers[ritem].names[ncnt])))
           	    		{
           	    			colitem[td.elementSiblingIndex()] = ritem;
           	    			if(headers[ritem].rosterItem.equals(rosterdata.headshot)){
           	    					headshotHeaderExists = true;
           	    			}
           	    			continue headerCellLoop;
           	    		}
       	    	}
            }
           	for(Element row : dataRows) {
            	if ( row.children().size() == 0)continue;
            	// A row whose first cell spans columns is skipped when it is node 1 under its
            	// parent (siblingIndex counts text nodes too); anywhere else it ends the row loop.
            	if (row.child(0).hasAttr("colspan"))
            	{
            		if ( row.siblingIndex()==1 )
            			continue;
            		else
            			break;
            	}
            	xmloutput.addObject("player");
                // A headshot cell with no headshot column is skipped and the offset is lowered, so
                // later cells still line up with their headers. With headers [No, Name] and cells
                // [headshot, 12, Jane Doe], cell 1 reads colitem[0] and is stored as the number.
                int headerIndexOffset = 0;
        	    for ( byte c = 0; c < row.children().size(); c++)
        	    {
        	    	boolean fetchValue = true;
	            	Element td = row.child(c);
	            	if (isTDHeadshot(td) && !headshotHeaderExists){
			            	fetchValue = false;
			            	}
            		if (fetchValue){
            			// Non-breaking spaces become plain spaces before trimming, so cells
            			// holding only that padding end up empty.
            			String data = td.text().replace('\u00A0', ' ').trim();
            			switch (headers[colitem[c + headerIndexOffset]].rosterItem)
            			{
            			case IGNORE:
            				// This continue moves on to the next cell of the row, not just out of
            				// the switch.
            				continue;
            			case name:
            				// Text after a "*" or "#" is cut off; if the cell holds a link, the
            				// first link's text is used instead.
            				data = data.split("\\*")[0].split("#")[0].trim();
            				for (Element e : td.select("a"))
            				{
            					data = e.text().split("\\*")[0].split("#")[0].trim();
            					break;
            				}
            				String firsts = null;
            				String postfix = data.toLowerCase();
            				// A trailing suffix is moved into postfix: scanning back from the end,
            				// the first space or comma is passed, and postfix starts at that
            				// delimiter. For "John Smith Jr." the scan stops at index 10, giving
            				// data "John Smith" and postfix " Jr.", so the last name is written as
            				// "Smith Jr.".
            				if (postfix.endsWith("iii") || postfix.endsWith(" ii") 
            						|| postfix.endsWith("jr") || postfix.endsWith("jr."))
            				{
            					// pop off the last name, enclosing whitespace, and the suffix
            					// we already know the suffix, so force the last name pop
            					int cp = data.length()-1;
            					boolean hitdelim = false;
            					while (true)
            					{
            						boolean sorc = data.charAt(cp)==' ' || data.charAt(cp)==',';
            						if (sorc && !hitdelim)
            							hitdelim=true;
            						else if (hitdelim && !sorc)
            						{
            							// now we are at the previous name
            							cp +=1;      // go to character in known name
            							postfix = data.substring(cp);
            							data = data.substring(0,cp);            							
            							break;
            						}
            						cp--;
            					}
            				}
            				else
            					postfix="";
                    		// "Doe, Jane" is read as last, first; without a comma the last word is
                    		// the last name and the rest the first names. A single word is logged
                    		// and written as the last name with a null first name.
                    		String[] split = data.split(",");
                    		String last;
                    		if ( split.length==1)
                    		{ // name is specified as firstname lastname
                    			int lspace = data.lastIndexOf(' ');
                    			if (lspace > 0) {
                    				firsts = data.substring(0,lspace);
                    				last = data.substring(lspace+1);
                    			}
                    			else {
                    				util.log(String.format("Weird name\t%s", data));
                    				last = data;
                    			}
                    		}
                    		else
                    		{
	        	            	firsts = split[1].trim(); 
	        	            	last = split[0];
                    		}
        	            	xmloutput.addObjectData("firstname",firsts);
        	            	xmloutput.addObjectData("lastname",last + postfix);
        	            	
        	            	// Each link in the name cell is given the page's base URI so its
        	            	// relative href resolves, and links are tried in order until getImage
        	            	// saves a picture; image errors are printed and the row continues.
        	            	if (doimages)	
	        				try {
	        					for (Element e:td.select("a"))
	        					{
	        						e.setBaseUri(doc.baseUri());
	        						if ( getImage(imgpath,e,firsts, last, null))
	        							break;
	        					}
	        				}
	        				catch(Exception e) {e.printStackTrace();}
	            			break;
            			case home:
            				try {
		            			// Text after the first "/" or "(" is dropped, so "Austin, Texas /
		            			// Westlake HS" becomes "Austin, Texas ".
		            			data = data.split("/")[0].split("\\(")[0];
	        	            	split = data.split(",");
	        					xmloutput.addObjectData("city",split[0]);
	        					if ( split.length > 1) {
	        						split[1] = split[1].trim();
	        						// The second part is written as state when util.isState
	        						// accepts it in upper case without dots, otherwise as country.
	        						xmloutput.addObjectData(util.isState(split[1].toUpperCase().replace(".","")) ? "state" : "country", split[1]);
	                        	}
	            				else
	            					util.log(String.format("Invalid home\t%s", data));
	        	            	break;
	        	            }
            				catch (Exception e) {util.log(String.format("Error processing home\t%s", data));
            					break;
            					}
            			case height:
            			    // Weight may share the height cell: "6-2/195" and "6-2-195" both write
            			    // weight "195" and leave "6-2".
            			    split = data.split("/");
            			    if ( split.length == 2 )
            			    {
            			    	xmloutput.addObjectData("weight", split[1]);
            			    	data = split[0];
            			    }
            			    else 
            			    {
		            			split = data.split("-");
		            			if ( split.length == 3 )
		                        {
		            				xmloutput.addObjectData("weight", split[2]);
		            				data = split[0] + "-" + split[1];
		                        }
            			    }
	        				// convert to inches
	            			if ( data.length() > 2 && (data.contains("-") || data.contains("\'")))
	            				try {
		            				// The first character is taken as feet and the text from index
		            				// 2 as inches, cut at "." or a double quote, so "6-2" gives 74
		            				// and 5'11" gives 71. Two-digit feet or bad text throw and
		            				// leave the height empty.
		            				data = String.valueOf(
		           																	new Byte(data.substring(0,1).trim()) * 12 
		           										                    + new Byte(data.substring(2).split("\\.")[0].split("\"")[0].trim()));
	            				} catch (Exception e) {data = "";}
	                    xmloutput.addObjectData(headers[colitem[c + headerIndexOffset]].xmlid, data);
	        	            break;
            			
            			case clas: // don't remove "-"alone because of Fr-So
        					// Keeps the text before "/", " (" or a known suffix, so "Jr-RS" gives
        					// "Jr" and "So (RS)" gives "So".
        					split = data.split("(/| \\(|-[123][LV]|-HS|-TR|-SQ|-RS)");
            				data = split[0];
	                      	xmloutput.addObjectData(headers[colitem[c + headerIndexOffset]].xmlid, data);
	        	            break;
	        	            
            			default:
            				// A "-10" value is written as "0".
            				if ( data.equals("-10") ) data = "0";
	    	            	xmloutput.addObjectData(headers[colitem[c + headerIndexOffset]].xmlid, data);
	    	            	break;
            			}
            		} else {
			            	headerIndexOffset--;
			            }
        	    }	
            }
            
		return xmloutput;
	}
	   
    /**
     * Returns true only when an image was decoded and written to disk. With imageUrl null, the
     * picture is found on the page that link points to; otherwise imageUrl is read directly.
     */
    static boolean getImage(String path, Element link, String firstname, String lastname,
    		String imageUrl) throws Exception {
    	BufferedImage bimage;
		// Names go into selector values and the output file name below, so double quotes are
		// turned into apostrophes first.
		firstname = firstname.replace('"', '\'');
		lastname = lastname.replace('"', '\'');
		URL workingImageUrl = null;
    	if (imageUrl == null) {
    		String baseURL = link.baseUri();
    		// A query-only href such as "?id=5" gets a slash added to the base first, so the base
    		// path is kept as a directory with the query on it.
    		if ( !baseURL.endsWith("/") && link.attr("href").startsWith("?"))
    			baseURL += "/";
        	URL pageURL = new URL( new URL(baseURL), link.attr("href"));
        	Document playerDoc = util.getdoc(pageURL);
        	
        	if ( playerDoc==null)
        		return false;
        	
        	Elements images;
        	// Selectors are tried in order and the first with any match wins; rule counts which
        	// one matched, with the last three all sharing slot 9.
        	if ( (images = playerDoc.select("img[alt*="+lastname+"]")).size() > 0 )
        		rule[0]++;
        	else if ( (images = playerDoc.select("img[src*="+lastname+"]")).size() > 0 )
        		rule[1]++;
        	else if ( (images = playerDoc.select("#PlayerBioProfile")).size() > 0 )
        		rule[2]++;
        	else if ( (images = playerDoc.select("img.article-image")).size() > 0 )
        		rule[3]++;
        	else if ( ( images = playerDoc.select("img[name=rosterimage]")).size() > 0 )
        		rule[5]++;
        	else if ( ( images = playerDoc.select("img.athlete")).size() > 0 )
        		rule[6]++;
        	else if ( ( images = playerDoc.select("img[id$=imgBio]")).size() > 0 )
        		rule[7]++;
        	else if ( ( images = playerDoc.select("img[src*=bioimg]")).size() > 0 )
        		rule[8]++;
        	else if ( ( images = playerDoc.select("img[id$=imgPrimary]")).size() > 0 )
        		rule[9]++;
        	else if ( ( images = playerDoc.select("img[id$=player-photo]")).size() > 0 )
        		rule[9]++;
        	else if ( ( images = playerDoc.select("img[id$=article-image]")).size() > 0 )
        		rule[9]++;
        	else
        	{
				util.log(String.format("Image not found\t%s", lastname));
        		return false;
        	}
        	// Spaces in the first match's src are encoded as %20 and any query string is dropped
        	// before it is resolved against the player page URL.
        	String imagePath = images.get(0).attr("src").trim().replace(" ", "%20");
        	if (imagePath.contains("?"))
        		imagePath = imagePath.substring(0,imagePath.indexOf('?'));
        	workingImageUrl = new URL( pageURL, imagePath );
    	} else {
        	workingImageUrl = new URL(imageUrl);
    	}
        
    	bimage = null;
    	try {
        	bimage = ImageIO.read(workingImageUrl.openStream());

        	// if nothing was read, retry over https without the query string
        	imageUrl = String.format("%s://%s%s", "https", workingImageUrl.getHost(), workingImageUrl.getPath());
        	// When ImageIO cannot decode the first stream, it is read again from the https form of
        	// the same host and path.
        	if (bimage == null)
            	bimage = ImageIO.read((new URL(imageUrl)).openStream());
    	} catch( Exception e ) {
    		// on exception, retry with a new https connection
    		HttpsURLConnection conn = (HttpsURLConnection) (new URL(imageUrl)).openConnection();
    		conn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
           	bimage = ImageIO.read( conn.getInputStream() );
           	if (bimage == null)
			{
				util.log(String.format("Failed to load image for %s %s: %s", firstname, lastname, e.getMessage()));
    			return false;
			}
    	}
    	if(bimage == null){
    		util.log(String.format("Failed to load image for %s %s from %s", firstname, lastname, imageUrl));
			return false;
    	}
    	// The image is encoded as PNG when the source URL contains ".png" and as JPEG otherwise;
    	// both are saved as "<path><first> <last>.jpg".
    	if( workingImageUrl.toString().contains(".png") ) {
    		ImageIO.write(bimage,"png",new File(path + firstname + " " + lastname + ".jpg" ));
    	}
    	else {
    		ImageIO.write(bimage,"jpg",new File(path + firstname + " " + lastname + ".jpg" ));
    	}
    	return true;
    }
    
    /**
     * Hit counts for the image selectors in getImage; they are static and keep adding up across
     * every team processed in one run.
     */
    static int rule[]= { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    
}
