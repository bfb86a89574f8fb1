package com.wellarel.fastdraw.court;

import java.util.Vector;

/**
 * Each sport may have specific set of distance values to use. For football, they would be the yardage lines of the field. This class 
 * is used to hold the various values.
 */
@SuppressWarnings("serial")
public class DistanceVector extends Vector<DistanceVector.Distance>
{
	/**
	 * The set of all possible values
	 */
	Vector<Distance> baseVector = new Vector<Distance>();
	
	/**
	 * The array element
	 */
	public static class Distance
	{
		/**
		 * The text to display
		 */
		public String text;
		
		/**
		 * The text used when rendering; a two-character value ending in '0', like '50', is shown as '5 0'
		 */
		public String renderText;
		
		/**
		 * The distance for this text
		 */
		public double distance;
		
		public Distance(String text, double distance)
		{
			this.text = text;
			renderText = text;
			// Only two-character text ending in '0' gets the space, e.g. "50" renders as "5 0";
			// "5" or "100" stay as they are.
			if (renderText.length() == 2 && renderText.charAt(1) == '0')
			{
				renderText = renderText.charAt(0) + " 0";
			}
			this.distance = distance;
		}
		
		public String toString()
		{
			return text;
		}
	}
	
	/**
	 * Add a distance to the vector 
	 * @param text
	 * @param distance
	 */
	public void addDistance(String text, double distance)
	{
		Distance d = new Distance(text, distance);
		// Every distance is kept in baseVector so it can reappear when the range widens, even if
		// it is outside the current range now.
		baseVector.add(d);
		
		// The range is inclusive at both ends.
		if (distance >= minimumValue && distance <= maximumValue)
		{
			super.add(d);
		}
	}
	
	/**
	 * Get the distance element that matches the specified distance. In general, this will return the first item with the same or greater 'distance' value
	 */
	public Distance getDistance(double distance)
	{
		// Scans in insertion order, so the result is the first match as added, not the closest; it
		// is null when nothing reaches the value.
		for (Distance d : this) {
			if (d.distance >= distance) {
				return d;
			}
		}
		return null;
	}
	
	/**
	 * The minimum value to show
	 */
	double minimumValue = 0;
	
	/**
	 * The maximum value to show
	 */
	double maximumValue = 9.999999E06;

	/**
	 * The minimum value to show
	 */
	public double getMinimumValue()
	{
		return minimumValue;
	}

	/**
	 * The minimum value to show
	 */
	public void setMinimumValue(double minimumValue)
	{
		// The visible list is rebuilt from baseVector in its original order, so entries added
		// directly through Vector methods are lost here.
		this.minimumValue = minimumValue;
		this.clear();
		for (Distance d : baseVector)
		{
			if (d.distance >= minimumValue && d.distance <= maximumValue)
			{
				super.add(d);
			}
		}
	}

	/**
	 * The maximum value to show
	 */
	public double getMaximumValue()
	{
		return maximumValue;
	}

	/**
	 * The maximum value to show
	 */
	public void setMaximumValue(double maximumValue)
	{
		this.maximumValue = maximumValue;
		this.clear();
		for (Distance d : baseVector)
		{
			if (d.distance >= minimumValue && d.distance <= maximumValue)
			{
				super.add(d);
			}
		}
	}
}
