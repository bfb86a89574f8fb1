/*
 * Holds one player's roster record for the stats editor and fills it from a map of upper-case
 * attribute keys through setProperties. Each value is read by a helper that turns empty or
 * unparsable text into null or -1 and prints a message naming the tag when parsing fails. Heights
 * are parsed from feet and inches, and weights may carry unit text or a slash. The full name is
 * rebuilt from first and last by their setters, replacing any name set earlier.
 */
package com.wellarel.fastscout.stats.editor;

import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatPlayer 
{
	int playerId = 0;
	String name = null;
	String first = null;
	String last = null;
	String city = null;
	String state = null;
	String country = null;
	/**
	 * Numeric fields use -1 for unknown, which is also what the parsing helpers return when a
	 * value is missing or bad.
	 */
	int height = -1;
	int weight = -1;
	Date birthdate;
	int number = -1;
	String position = null;
	String _class = null;
	/**
	 * Label passed to setProperties and used only in the warning messages.
	 */
	String tag = null;
	
	/**
	 * Changed only through setIsDirty; loading properties leaves it as it was.
	 */
	boolean isDirty = false;
	
	public StatPlayer()
	{}
	
	public void setId(int id)	{ playerId = id; }
	public int getId() { return playerId; }
	
	public void setName(String name) { this.name = name; }
	public String getName() { return name; }
	
	/**
	 * Setting first or last replaces any name given earlier to setName.
	 */
	public void setFirst(String first) { this.first = first; buildName(); }
	public String getFirst() { return first; }
	
	public void setLast(String last) { this.last = last; buildName(); }
	public String getLast() { return last; }

	public void setCity(String city) { this.city = city; }
	public String getCity() { return city; }
	
	public void setState(String state) { this.state = state; }
	public String getState() { return state; }
	
	public void setCountry(String country) { this.country = country; }
	public String getCountry() { return country; }

	public void setWeight(int weight) { this.weight = weight; }
	public int getWeight() { return weight; }
	
	public void setHeight(int height) { this.height = height; }
	public int getHeight() { return height; }
	
	public void setNumber(int number) { this.number = number; }
	public int getNumber() { return number; }
	
	public void setPosition(String position) { this.position = position; }
	public String getPosition() { return position; }

	public void set_Class(String _class) { this._class = _class; }
	public String get_Class() { return _class; }	
	
	public void setIsDirty(boolean dirty) { isDirty = dirty; 	}
	public boolean getIsDirty() { return isDirty; }

	private void buildName()
	{
		// Missing parts become empty strings and all dots are removed, so "A.J." and "Smith" give
		// "AJ Smith".
		name = String.format("%s %s", 
							first == null ? "" : first, 
							last == null ? "" : last )
		.replace(".", "");
	}
	
	private String getNumberChars(String inval)
	{
		// Returns the first run of minus signs and digits, so "#23" gives "23" and "190 lbs" gives
		// "190"; text with no digits gives an empty string.
		Pattern p = Pattern.compile("[\\-]*\\d+");
		Matcher m = p.matcher(inval);
		if(m.find()) return m.group(0);
		return "";
	}
	
	private String getStringProperty(HashMap<String,String> h, String key)
	{
		String retval = null;
		if(h.containsKey(key))
		{
			try
			{
				// An empty value is treated as absent; a key mapped to null throws here, is logged
				// and also yields null.
				retval =  h.get(key).length() > 0 ? h.get(key) : null;
			}
			catch(Exception e)
			{
				System.out.println(
						String.format("Invalid attribute in %s: %s = %s", tag, key, h.get(key)));
			}
		}
		return retval;
	}
	
	private int getIntegerProperty(HashMap<String,String> h, String key)
	{
		int retval = -1;
		
		
		if(h.containsKey(key))	
		{
			try
			{
				String s = h.get(key);
				// Text without digits becomes an empty string, which parseInt rejects, so the
				// catch logs it and -1 remains.
				if(s.length() > 0) retval = Integer.parseInt(getNumberChars(s));
			}
			catch(Exception e)
			{
				System.out.println(
						String.format("Invalid attribute in %s: %s = %s", tag, key, h.get(key)));
			}
		}
		return retval;
	}

	// Feet and inches such as "6-8" or 6'8" give inches (80), the unit of the Height column
	private int getHeightProperty(HashMap<String,String> h, String key)
	{
		String s = getStringProperty(h, key);
		if(s != null)
		{
			Matcher m = Pattern.compile("\\s*(\\d{1,2})\\s*['-]\\s*(\\d{1,2})\\s*\"?\\s*").matcher(s);
			if(m.matches()) return Integer.parseInt(m.group(1)) * 12 + Integer.parseInt(m.group(2));
		}
		return getIntegerProperty(h, key);
	}

	// Accepts a plain number, a value ending in "lbs", or a value with the weight after a '/'
	private int getWeightProperty(HashMap<String,String> h, String key)
	{
		int retval = -1;

		if(h.containsKey(key))
		{
			String s = getStringProperty(h, key);
			if(s != null && s.length() > 0)
			{
				// True only when the whole value is a number, such as "190", which goes straight
				// to integer parsing.
				if(s.equals(getNumberChars(s)))
				{
					retval = getIntegerProperty(h,key);
				}
				else
				{
					if(retval < 0)
					{
						// For "215 lbs" the first group is "215 ", which trims to 215.
						Pattern p1 = Pattern.compile("(.*)([/d]?)[/s]*lbs"); 
						Matcher m1 = p1.matcher(s);
						if(m1.matches())
						{
							try
							{
								retval = Integer.parseInt(m1.group(1).trim()); 
							}
							catch(Exception e)
							{
								System.out.println(
										String.format("Invalid attribute in %s: %s = %s", tag, key, h.get(key)));
							}
						}
					}
					if(retval < 0)
					{
						// The greedy prefix stops at the last slash, so "6-2/190" gives 190.
						Pattern p2 = Pattern.compile(".*\\/([d]?)(.*)"); 
						Matcher m2 = p2.matcher(s);
						if(m2.matches())
						{
							retval = Integer.parseInt(m2.group(2).trim()); 
						}
					}					
				}
			}
		}

		return retval;
	}
	
	public void setProperties(HashMap<String, String> props, String tag)
	{
		// The tag must be stored first because the helpers below print it in their messages.
		this.tag = tag;
		playerId = getIntegerProperty(props, "ID");
		// This NAME value is kept only when FIRST and LAST are both absent; otherwise buildName()
		// at the end overwrites name from FIRST and LAST.
		name = this.getStringProperty(props, "NAME");
		first = this.getStringProperty(props, "FIRST");
		last = this.getStringProperty(props, "LAST");
		city = this.getStringProperty(props, "CITY");
		state = this.getStringProperty(props, "STATE");
		country = this.getStringProperty(props, "COUNTRY");
		
		_class = this.getStringProperty(props, "CLASS");
		
		position = this.getStringProperty(props, "POSITION");

		number = this.getIntegerProperty(props, "NUMBER");
		
		weight = getWeightProperty(props, "WEIGHT");
		height = getHeightProperty(props, "HEIGHT");
		
		if(name == null || first != null || last != null) buildName();
	}
	
	@Override
	public String toString()
	{
		return String.format("(%s) #%s (%s, %s) %s %s in %s lbs (%s, %s %s)", 
				playerId,number,last,first,position,height,weight,city,state, country);
	}

}
