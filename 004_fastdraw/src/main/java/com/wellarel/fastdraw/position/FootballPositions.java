/*
 * Supplies the football defaults for a position table built on the Positions base class, and gives
 * a left/right mirror for sided positions. getDefaultPositions builds a new array with one
 * Position per Name, each stored at the slot given by that Name's ordinal, so callers can index
 * the result by Name. getFlip pairs each sided name with its opposite and returns null for every
 * other name. The two constructors only forward to Positions, which decides whether the table
 * starts from defaults or from a byte array. No state is kept in this subclass itself.
 */
package com.wellarel.fastdraw.position;

import java.awt.Color;

/**
 * Adds no fields, so any table state that instances carry lives in Positions; this class
 * contributes only the default table and the mirror mapping.
 */
public class FootballPositions extends Positions
{
	/**
	 * Passes straight to the no-argument Positions constructor, so setting up the starting table
	 * is left to the base class.
	 */
	public FootballPositions()
	{
		super();
	}
	/**
	 * Hands the byte array to Positions as is; how its contents are read, and what happens if it
	 * is null or short, is decided there and not here.
	 */
	public FootballPositions(byte[] raw)
	{
		super(raw);
	}
/**
 * Allocates a new array and new Position objects on every call, so a caller can change what it
 * gets back without touching later results. In every entry below, the fifth argument is true, the
 * shading is None and the three colours are BLACK, WHITE and LIGHT_GRAY, in that order. The
 * entries differ only in the leading flag, the Name, the Unit, the label, the Shape and the Type.
 */
public Position[] getDefaultPositions()
{
	// The length comes from NameList, while the slots are picked by Name.ordinal(). Each ordinal
	// used below must be smaller than that size, or the store throws
	// ArrayIndexOutOfBoundsException. A slot whose Name is never assigned in this method stays
	// null.
	Position[] pa=new Position[Position.NameList.size()];

	// Each entry is stored at the ordinal of the same Name it is given as its second argument.
	// When a block is copied, both places must change together, or a lookup by Name returns the
	// wrong Position.
	pa[Position.Name.Quarterback.ordinal()]=new Position(
			true,
			Position.Name.Quarterback,
			Position.Unit.Offense,
			"QB",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Quarterbacks);
	// Center is the only entry in the table with Shape.Square; every other offensive entry is a
	// Circle except Tight_End_3. Its label "C" is also used by Cornerback, so a label does not by
	// itself identify a position.
	pa[Position.Name.Center.ordinal()]=new Position(
			true,
			Position.Name.Center,
			Position.Unit.Offense,
			"C",
			true,
			Position.Shape.Square,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Offensive_Linesman);
	// Guard has no side and is absent from getFlip, so mirroring it gives null; only Left_Guard
	// and Right_Guard swap.
	pa[Position.Name.Guard.ordinal()]=new Position(
			false,
			Position.Name.Guard,
			Position.Unit.Offense,
			"G",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Offensive_Linesman);
	// Left_Guard and Right_Guard are a mirror pair in getFlip, so a change to one entry's look
	// usually calls for the same change to the other.
	pa[Position.Name.Left_Guard.ordinal()]=new Position(
			true,
			Position.Name.Left_Guard,
			Position.Unit.Offense,
			"LG",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Offensive_Linesman);
	// Offensive_Left_Tackle swaps with Offensive_Right_Tackle in getFlip. Both have the leading
	// flag set, while the unsided Offensive_Tackle entry further down does not.
	pa[Position.Name.Offensive_Left_Tackle.ordinal()]=new Position(
			true,
			Position.Name.Offensive_Left_Tackle,
			Position.Unit.Offense,
			"LT",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Offensive_Linesman);
	// Long_Snapper is grouped under Type.Offensive_Linesman even though its label "LS" is unlike
	// the other line labels.
	pa[Position.Name.Long_Snapper.ordinal()]=new Position(
			false,
			Position.Name.Long_Snapper,
			Position.Unit.Offense,
			"LS",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Offensive_Linesman);
	pa[Position.Name.Offensive_Guard.ordinal()]=new Position(
			false,
			Position.Name.Offensive_Guard,
			Position.Unit.Offense,
			"OG",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Offensive_Linesman);
	// Offensive_Line and Offensive_Linesman, the next entry, both get the label "OL". They stay
	// apart only by Name and slot, so code that matches on the label alone cannot tell them apart.
	pa[Position.Name.Offensive_Line.ordinal()]=new Position(
			false,
			Position.Name.Offensive_Line,
			Position.Unit.Offense,
			"OL",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Offensive_Linesman);
	pa[Position.Name.Offensive_Linesman.ordinal()]=new Position(
			false,
			Position.Name.Offensive_Linesman,
			Position.Unit.Offense,
			"OL",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Offensive_Linesman);
	pa[Position.Name.Offensive_Tackle.ordinal()]=new Position(
			false,
			Position.Name.Offensive_Tackle,
			Position.Unit.Offense,
			"OT",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Offensive_Linesman);
	pa[Position.Name.Right_Guard.ordinal()]=new Position(
			true,
			Position.Name.Right_Guard,
			Position.Unit.Offense,
			"RG",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Offensive_Linesman);
	pa[Position.Name.Offensive_Right_Tackle.ordinal()]=new Position(
			true,
			Position.Name.Offensive_Right_Tackle,
			Position.Unit.Offense,
			"RT",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Offensive_Linesman);
	// The first two running backs use the single-letter labels "F" and "T" and have the leading
	// flag set. "T" is also the label of both defensive tackles, so the label does not mark a
	// unit.
	pa[Position.Name.Running_Back.ordinal()]=new Position(
			true,
			Position.Name.Running_Back,
			Position.Unit.Offense,
			"F",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Running_Backs);
	pa[Position.Name.Running_Back_2.ordinal()]=new Position(
			true,
			Position.Name.Running_Back_2,
			Position.Unit.Offense,
			"T",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Running_Backs);
	// Running_Back_3 through Running_Back_6 follow a numbered "RB<n>" label pattern with the
	// leading flag false. The same pattern of two flagged entries followed by unflagged numbered
	// ones repeats for wide receivers and tight ends.
	pa[Position.Name.Running_Back_3.ordinal()]=new Position(
			false,
			Position.Name.Running_Back_3,
			Position.Unit.Offense,
			"RB3",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Running_Backs);
	pa[Position.Name.Running_Back_4.ordinal()]=new Position(
			false,
			Position.Name.Running_Back_4,
			Position.Unit.Offense,
			"RB4",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Running_Backs);
	pa[Position.Name.Running_Back_5.ordinal()]=new Position(
			false,
			Position.Name.Running_Back_5,
			Position.Unit.Offense,
			"RB5",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Running_Backs);
	pa[Position.Name.Running_Back_6.ordinal()]=new Position(
			false,
			Position.Name.Running_Back_6,
			Position.Unit.Offense,
			"RB6",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Running_Backs);
	// The first two receivers take the letter labels "X" and "Z" and have the leading flag true.
	// The numbered receivers after them use "WR<n>" with the flag false.
	pa[Position.Name.Wide_Receiver.ordinal()]=new Position(
			true,
			Position.Name.Wide_Receiver,
			Position.Unit.Offense,
			"X",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Wide_Receivers);
	pa[Position.Name.Wide_Receiver_2.ordinal()]=new Position(
			true,
			Position.Name.Wide_Receiver_2,
			Position.Unit.Offense,
			"Z",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Wide_Receivers);
	pa[Position.Name.Wide_Receiver_3.ordinal()]=new Position(
			false,
			Position.Name.Wide_Receiver_3,
			Position.Unit.Offense,
			"WR3",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Wide_Receivers);
	pa[Position.Name.Wide_Receiver_4.ordinal()]=new Position(
			false,
			Position.Name.Wide_Receiver_4,
			Position.Unit.Offense,
			"WR4",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Wide_Receivers);
	pa[Position.Name.Wide_Receiver_5.ordinal()]=new Position(
			false,
			Position.Name.Wide_Receiver_5,
			Position.Unit.Offense,
			"WR5",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Wide_Receivers);
	pa[Position.Name.Wide_Receiver_6.ordinal()]=new Position(
			false,
			Position.Name.Wide_Receiver_6,
			Position.Unit.Offense,
			"WR6",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Wide_Receivers);
	// Tight_End and Tight_End_2 both carry the leading flag, unlike the numbered extras at 3 to 5.
	pa[Position.Name.Tight_End.ordinal()]=new Position(
			true,
			Position.Name.Tight_End,
			Position.Unit.Offense,
			"TE",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Tight_Ends);
	pa[Position.Name.Tight_End_2.ordinal()]=new Position(
			true,
			Position.Name.Tight_End_2,
			Position.Unit.Offense,
			"TE2",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Tight_Ends);
	// Tight_End_3 uses Shape.None, whereas its neighbours Tight_End_2 and Tight_End_4 both use
	// Circle; this is the only offensive entry drawn that way.
	pa[Position.Name.Tight_End_3.ordinal()]=new Position(
			false,
			Position.Name.Tight_End_3,
			Position.Unit.Offense,
			"TE3",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Tight_Ends);
	pa[Position.Name.Tight_End_4.ordinal()]=new Position(
			false,
			Position.Name.Tight_End_4,
			Position.Unit.Offense,
			"TE4",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Tight_Ends);
	pa[Position.Name.Tight_End_5.ordinal()]=new Position(
			false,
			Position.Name.Tight_End_5,
			Position.Unit.Offense,
			"TE5",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Tight_Ends);
	// From here on the Unit changes to Defense. Most defensive entries use Shape.None, while
	// offense and special teams use Circle.
	pa[Position.Name.Linebacker.ordinal()]=new Position(
			true,
			Position.Name.Linebacker,
			Position.Unit.Defense,
			"LB",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Linebackers);
	// Linebacker_2 through Linebacker_6 repeat the numbered "LB<n>" pattern with the leading flag
	// false.
	pa[Position.Name.Linebacker_2.ordinal()]=new Position(
			false,
			Position.Name.Linebacker_2,
			Position.Unit.Defense,
			"LB2",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Linebackers);
	pa[Position.Name.Linebacker_3.ordinal()]=new Position(
			false,
			Position.Name.Linebacker_3,
			Position.Unit.Defense,
			"LB3",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Linebackers);
	pa[Position.Name.Linebacker_4.ordinal()]=new Position(
			false,
			Position.Name.Linebacker_4,
			Position.Unit.Defense,
			"LB4",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Linebackers);
	pa[Position.Name.Linebacker_5.ordinal()]=new Position(
			false,
			Position.Name.Linebacker_5,
			Position.Unit.Defense,
			"LB5",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Linebackers);
	pa[Position.Name.Linebacker_6.ordinal()]=new Position(
			false,
			Position.Name.Linebacker_6,
			Position.Unit.Defense,
			"LB6",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Linebackers);
	// Middle, strong and weak linebackers use the single letters "M", "S" and "W" with the flag
	// set. "S" is not shared by any other entry, but "SS" and "FS" are distinct labels for the
	// safeties.
	pa[Position.Name.Middle_Linebacker.ordinal()]=new Position(
			true,
			Position.Name.Middle_Linebacker,
			Position.Unit.Defense,
			"M",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Linebackers);
	pa[Position.Name.Strong_Linebacker.ordinal()]=new Position(
			true,
			Position.Name.Strong_Linebacker,
			Position.Unit.Defense,
			"S",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Linebackers);
	pa[Position.Name.Weak_Linebacker.ordinal()]=new Position(
			true,
			Position.Name.Weak_Linebacker,
			Position.Unit.Defense,
			"W",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Linebackers);
	// The generic Defensive_Linesman and Defensive_Tackle entries have the flag false, while the
	// sided and nose entries that follow have it true.
	pa[Position.Name.Defensive_Linesman.ordinal()]=new Position(
			false,
			Position.Name.Defensive_Linesman,
			Position.Unit.Defense,
			"DL",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Defensive_Linesman);
	pa[Position.Name.Defensive_Tackle.ordinal()]=new Position(
			false,
			Position.Name.Defensive_Tackle,
			Position.Unit.Defense,
			"DT",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Defensive_Linesman);
	// Left_End and Right_End both show the label "E", and the two defensive tackles both show "T".
	// Only the Name, and the swap done in getFlip, tell the left and right members apart.
	pa[Position.Name.Left_End.ordinal()]=new Position(
			true,
			Position.Name.Left_End,
			Position.Unit.Defense,
			"E",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Defensive_Linesman);
	pa[Position.Name.Defensive_Left_Tackle.ordinal()]=new Position(
			true,
			Position.Name.Defensive_Left_Tackle,
			Position.Unit.Defense,
			"T",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Defensive_Linesman);
	// Nose_Guard and Nose_Tackle both have the flag set and, being unsided, map to null in
	// getFlip.
	pa[Position.Name.Nose_Guard.ordinal()]=new Position(
			true,
			Position.Name.Nose_Guard,
			Position.Unit.Defense,
			"NG",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Defensive_Linesman);
	pa[Position.Name.Nose_Tackle.ordinal()]=new Position(
			true,
			Position.Name.Nose_Tackle,
			Position.Unit.Defense,
			"NT",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Defensive_Linesman);
	pa[Position.Name.Right_End.ordinal()]=new Position(
			true,
			Position.Name.Right_End,
			Position.Unit.Defense,
			"E",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Defensive_Linesman);
	pa[Position.Name.Defensive_Right_Tackle.ordinal()]=new Position(
			true,
			Position.Name.Defensive_Right_Tackle,
			Position.Unit.Defense,
			"T",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Defensive_Linesman);
	// The first Cornerback reuses "C", the Center's label, but is in a different Unit and Type, so
	// grouping by Unit or Type keeps them apart.
	pa[Position.Name.Cornerback.ordinal()]=new Position(
			true,
			Position.Name.Cornerback,
			Position.Unit.Defense,
			"C",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Defensive_Backs);
	pa[Position.Name.Cornerback_2.ordinal()]=new Position(
			false,
			Position.Name.Cornerback_2,
			Position.Unit.Defense,
			"C2",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Defensive_Backs);
	// Cornerback_3 and Cornerback_4 use Shape.Circle, while the other cornerbacks, including
	// Cornerback_5 and Cornerback_6, use Shape.None.
	pa[Position.Name.Cornerback_3.ordinal()]=new Position(
			false,
			Position.Name.Cornerback_3,
			Position.Unit.Defense,
			"C3",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Defensive_Backs);
	pa[Position.Name.Cornerback_4.ordinal()]=new Position(
			false,
			Position.Name.Cornerback_4,
			Position.Unit.Defense,
			"C4",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Defensive_Backs);
	pa[Position.Name.Cornerback_5.ordinal()]=new Position(
			false,
			Position.Name.Cornerback_5,
			Position.Unit.Defense,
			"C5",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Defensive_Backs);
	pa[Position.Name.Cornerback_6.ordinal()]=new Position(
			false,
			Position.Name.Cornerback_6,
			Position.Unit.Defense,
			"C6",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Defensive_Backs);
	pa[Position.Name.Defensive_Back.ordinal()]=new Position(
			false,
			Position.Name.Defensive_Back,
			Position.Unit.Defense,
			"DB",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Defensive_Backs);
	pa[Position.Name.Defensive_End.ordinal()]=new Position(
			false,
			Position.Name.Defensive_End,
			Position.Unit.Defense,
			"DE",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Defensive_Backs);
	pa[Position.Name.Free_Safety.ordinal()]=new Position(
			true,
			Position.Name.Free_Safety,
			Position.Unit.Defense,
			"FS",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Defensive_Backs);
	// Left_Cornerback and Right_Cornerback have the flag false and still form a mirror pair in
	// getFlip. Mirroring therefore does not depend on the leading flag.
	pa[Position.Name.Left_Cornerback.ordinal()]=new Position(
			false,
			Position.Name.Left_Cornerback,
			Position.Unit.Defense,
			"LCB",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Defensive_Backs);
	pa[Position.Name.Right_Cornerback.ordinal()]=new Position(
			false,
			Position.Name.Right_Cornerback,
			Position.Unit.Defense,
			"RCB",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Defensive_Backs);
	// Strong_Safety and Free_Safety have the flag set and no side, so getFlip returns null for
	// both.
	pa[Position.Name.Strong_Safety.ordinal()]=new Position(
			true,
			Position.Name.Strong_Safety,
			Position.Unit.Defense,
			"SS",
			true,
			Position.Shape.None,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Defensive_Backs);
	// Special-teams entries switch to Unit.Special_Teams and Type.Special_Teams and use Circle.
	// The kicker, returners and punter all have the flag set.
	pa[Position.Name.Kicker.ordinal()]=new Position(
			true,
			Position.Name.Kicker,
			Position.Unit.Special_Teams,
			"K",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Special_Teams);
	pa[Position.Name.Kick_Returner.ordinal()]=new Position(
			true,
			Position.Name.Kick_Returner,
			Position.Unit.Special_Teams,
			"KR",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Special_Teams);
	pa[Position.Name.Punter.ordinal()]=new Position(
			true,
			Position.Name.Punter,
			Position.Unit.Special_Teams,
			"P",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Special_Teams);
	pa[Position.Name.Punt_Returner.ordinal()]=new Position(
			true,
			Position.Name.Punt_Returner,
			Position.Unit.Special_Teams,
			"PR",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Special_Teams);
	// Special_Teams_1 is labelled plain "ST" with the flag set. Special_Teams_2 through
	// Special_Teams_11 follow the "ST<n>" pattern with the flag false, giving eleven special-teams
	// slots in total.
	pa[Position.Name.Special_Teams_1.ordinal()]=new Position(
			true,
			Position.Name.Special_Teams_1,
			Position.Unit.Special_Teams,
			"ST",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Special_Teams);
	pa[Position.Name.Special_Teams_2.ordinal()]=new Position(
			false,
			Position.Name.Special_Teams_2,
			Position.Unit.Special_Teams,
			"ST2",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Special_Teams);
	pa[Position.Name.Special_Teams_3.ordinal()]=new Position(
			false,
			Position.Name.Special_Teams_3,
			Position.Unit.Special_Teams,
			"ST3",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Special_Teams);
	pa[Position.Name.Special_Teams_4.ordinal()]=new Position(
			false,
			Position.Name.Special_Teams_4,
			Position.Unit.Special_Teams,
			"ST4",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Special_Teams);
	pa[Position.Name.Special_Teams_5.ordinal()]=new Position(
			false,
			Position.Name.Special_Teams_5,
			Position.Unit.Special_Teams,
			"ST5",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Special_Teams);
	pa[Position.Name.Special_Teams_6.ordinal()]=new Position(
			false,
			Position.Name.Special_Teams_6,
			Position.Unit.Special_Teams,
			"ST6",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Special_Teams);
	pa[Position.Name.Special_Teams_7.ordinal()]=new Position(
			false,
			Position.Name.Special_Teams_7,
			Position.Unit.Special_Teams,
			"ST7",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Special_Teams);
	pa[Position.Name.Special_Teams_8.ordinal()]=new Position(
			false,
			Position.Name.Special_Teams_8,
			Position.Unit.Special_Teams,
			"ST8",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Special_Teams);
	pa[Position.Name.Special_Teams_9.ordinal()]=new Position(
			false,
			Position.Name.Special_Teams_9,
			Position.Unit.Special_Teams,
			"ST9",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Special_Teams);
	pa[Position.Name.Special_Teams_10.ordinal()]=new Position(
			false,
			Position.Name.Special_Teams_10,
			Position.Unit.Special_Teams,
			"ST10",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Special_Teams);
	pa[Position.Name.Special_Teams_11.ordinal()]=new Position(
			false,
			Position.Name.Special_Teams_11,
			Position.Unit.Special_Teams,
			"ST11",
			true,
			Position.Shape.Circle,
			Position.Shading.None,
			Color.BLACK,
			Color.WHITE,
			Color.LIGHT_GRAY,
			Position.Type.Special_Teams);
	// The array is returned without any check that every slot was filled, so a caller that walks
	// it should allow for null entries in slots no block above assigned.
	return pa;
	}
/**
 * Maps a sided Name to its mirror, for example Left_Guard to Right_Guard. Applying it twice
 * returns the starting name, because every case below has its inverse case present.
 */
public Position.Name getFlip(Position.Name name)
{
	// Java throws NullPointerException when it switches on a null enum, so a null name fails here
	// rather than reaching the null return at the end.
	switch(name)
	{
		// The guard and tackle pairs are the only offensive names that mirror. Unsided names such
		// as Guard, Offensive_Tackle or Center fall through to the null return.
		case Left_Guard:
			return Position.Name.Right_Guard;
		case Offensive_Left_Tackle:
			return Position.Name.Offensive_Right_Tackle;
		case Right_Guard:
			return Position.Name.Left_Guard;
		case Offensive_Right_Tackle:
			return Position.Name.Offensive_Left_Tackle;
		// Left_Cornerback swaps with Right_Cornerback. Numbered cornerbacks and the plain
		// Cornerback have no side and are not listed.
		case Left_Cornerback:
			return Position.Name.Right_Cornerback;
		// Left_End and Right_End swap even though they share the label "E". The swap is by Name,
		// so it works where a lookup by label could not.
		case Left_End:
			return Position.Name.Right_End;
		// Defensive_Left_Tackle swaps with Defensive_Right_Tackle; both are labelled "T", like
		// Running_Back_2.
		case Defensive_Left_Tackle:
			return Position.Name.Defensive_Right_Tackle;
		case Right_Cornerback:
			return Position.Name.Left_Cornerback;
		case Right_End:
			return Position.Name.Left_End;
		case Defensive_Right_Tackle:
			return Position.Name.Defensive_Left_Tackle;
	}
	// Any name not listed, such as Quarterback or Kicker, comes back as null rather than as
	// itself. A caller mirroring a formation must keep the original name when the result is null.
	return null;
}
}
