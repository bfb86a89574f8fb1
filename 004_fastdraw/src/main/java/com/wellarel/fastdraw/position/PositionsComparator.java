/*
 * Orders positions by one chosen property, ascending or descending, for the editor's column
 * sorting and for Positions iteration. Enum properties compare by constant name and text compares
 * directly, both ignoring case. Colours compare by a brightness-like intensity.
 */
package com.wellarel.fastdraw.position;

import java.awt.Color;
import java.util.Comparator;

public class PositionsComparator implements Comparator<Position> {

	public static enum Sort {
		Active,
		Name,
		Type,
		Unit,
		Text,
		Shape,
		Shading,
		FgColor,
		BgColor,
		ShColor
	}

	/**
	 * Holds the Sort constants, which the editor looks up by model column index.
	 */
	public final static PropertyList<Sort> SortList = new PropertyList<Sort>(Sort.class);

	Sort sortCol;
	boolean isSortAsc;

	public PositionsComparator(Sort sortCol, boolean sortAsc) {
		this.sortCol = sortCol;
		this.isSortAsc = sortAsc;
	}

	public int compare(Position fp1, Position fp2) {
		switch (this.sortCol) {
			case Active:
				// Ascending puts inactive positions before active ones, because false counts as 0
				// and true as 1.
				return (isSortAsc ? 1 : -1) * ((fp1.isActive() ? 1 : 0) - (fp2.isActive() ? 1 : 0));
			case Name:
				return (isSortAsc ? 1 : -1) * fp1.getName().name().compareToIgnoreCase(fp2.getName().name());
			case Type:
				return (isSortAsc ? 1 : -1) * fp1.getType().name().compareToIgnoreCase(fp2.getType().name());
			case Unit:
				return (isSortAsc ? 1 : -1) * fp1.getUnit().name().compareToIgnoreCase(fp2.getUnit().name());
			case Text:
				return (isSortAsc ? 1 : -1) * fp1.getText().compareToIgnoreCase(fp2.getText());
			case Shape:
				return (isSortAsc ? 1 : -1) * fp1.getShape().name().compareToIgnoreCase(fp2.getShape().name());
			case Shading:
				return (isSortAsc ? 1 : -1) * fp1.getShading().name().compareToIgnoreCase(fp2.getShading().name());
			case FgColor:
				return (isSortAsc ? 1 : -1)
				        * (getIntensity(fp1.getFgColor()) - getIntensity(fp2.getFgColor()));
			case BgColor:
				return (isSortAsc ? 1 : -1)
				        * (getIntensity(fp1.getBgColor()) - getIntensity(fp2.getBgColor()));
			case ShColor:
				return (isSortAsc ? 1 : -1)
				        * (getIntensity(fp1.getShColor()) - getIntensity(fp2.getShColor()));
		}
		return 0;
	}

	/**
	 * Sum of the squared channels, from 0 for black to 3 × 255² = 195075 for white, so differences
	 * never overflow an int; alpha is ignored.
	 */
	private final static int getIntensity(Color c) {
		return c.getRed() * c.getRed() + c.getBlue() * c.getBlue() + c.getGreen() * c.getGreen();
	}
}
