/*
 * Supplies the soccer set of positions. getDefaultPositions builds a fresh Position array indexed
 * by Position.Name ordinal and fills the soccer slots with circle markers whose labels come from
 * the Position resource bundle. getFlip swaps each left-side name for its right-side counterpart
 * and back. The two constructors only defer to Positions, and the byte-array one passes dpData
 * straight through. The bundle is loaded once, when the class initializes, so every later call to
 * getDefaultPositions reads labels from that one instance.
 */
package com.wellarel.fastdraw.position;

import java.awt.Color;

public class SoccerPositions extends Positions {

	/**
	 * Loaded during class initialization and shared by all instances. If the bundle cannot be
	 * found, ResourceBundle.getBundle throws MissingResourceException, the class fails to
	 * initialize, and no SoccerPositions can be created.
	 */
	private static java.util.ResourceBundle resourceBundle  =
		       	  java.util.ResourceBundle.
			  getBundle(
	            "com.wellarel.fastdraw.position.Position");
	
	public SoccerPositions() {
	}
	
	/**
	 * Hands the byte data to the Positions constructor unchanged; nothing soccer-specific happens
	 * on this path.
	 */
	public SoccerPositions(byte[] dpData){
		super(dpData);
	}
	
	/**
	 * Returns a new array on each call, so a caller can change entries without affecting later
	 * calls. Its length is Position.NameList.size(), but only the soccer names assigned below are
	 * filled, and any other slot stays null. Each getString call throws MissingResourceException
	 * if its key is absent from the bundle, which aborts the whole build.
	 */
	public Position[] getDefaultPositions() {
		  Position[] defaultPositions =
		    new Position[Position.NameList.size()];
		  // Each slot is chosen by the enum's ordinal, so the order of these assignments does not
		  // matter. A second assignment to the same name would replace the first. Forward_,
		  // Fullback_, Midfielder_, Goalie and Generic are the only entries built with true as the
		  // first argument; every other soccer entry passes false.
		  defaultPositions[Position.Name.Forward_.ordinal()] =
		    new Position(
		      true, Position.Name.Forward_, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.f"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Forwards);
		  // The numbered variants repeat the base entry's arguments and differ only in the first
		  // flag, the name and the bundle key, here f versus f2 and f3.
		  defaultPositions[Position.Name.Forward_2.ordinal()] =
		    new Position(
		      false, Position.Name.Forward_2, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.f2"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Forwards);
		  defaultPositions[Position.Name.Forward_3.ordinal()] =
		    new Position(
		      false, Position.Name.Forward_3, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.f3"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Forwards);
		  defaultPositions[Position.Name.Fullback_.ordinal()] =
		    new Position(
		      true, Position.Name.Fullback_, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.fb"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Backs);
		  defaultPositions[Position.Name.Fullback_2.ordinal()] =
		    new Position(
		      false, Position.Name.Fullback_2, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.fb2"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Backs);
		  defaultPositions[Position.Name.Fullback_3.ordinal()] =
		    new Position(
		      false, Position.Name.Fullback_3, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.fb3"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Backs);
		  defaultPositions[Position.Name.Midfielder_.ordinal()] =
		    new Position(
		      true, Position.Name.Midfielder_, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.m"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Midfielders);
		  defaultPositions[Position.Name.Midfielder_2.ordinal()] =
		    new Position(
		      false, Position.Name.Midfielder_2, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.m2"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Midfielders);
		  defaultPositions[Position.Name.Midfielder_3.ordinal()] =
		    new Position(
		      false, Position.Name.Midfielder_3, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.m3"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Midfielders);
		  // Winger and Striker share Type Forwards with the Forward_ entries. Sweeper, Centerback
		  // and Stopper below share Type Backs with the Fullback_ entries.
		  defaultPositions[Position.Name.Winger.ordinal()] =
		    new Position(
		      false, Position.Name.Winger, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.w"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Forwards);
		  defaultPositions[Position.Name.Striker.ordinal()] =
		    new Position(
		      false, Position.Name.Striker, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.st"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Forwards);
		  defaultPositions[Position.Name.Sweeper.ordinal()] =
		    new Position(
		      false, Position.Name.Sweeper, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.sw"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Backs);
		  defaultPositions[Position.Name.Centerback.ordinal()] =
		    new Position(
		      false, Position.Name.Centerback, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.cb"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Backs);
		  defaultPositions[Position.Name.Stopper.ordinal()] =
		    new Position(
		      false, Position.Name.Stopper, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.s"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Backs);
		  // Goalie is the only entry given Type Goalie.
		  defaultPositions[Position.Name.Goalie.ordinal()] =
		    new Position(
		      true, Position.Name.Goalie, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.g"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Goalie);
		  // The center, defensive and attacking midfielders all take Type Midfielders, the same as
		  // the Midfielder_ group.
		  defaultPositions[Position.Name.Center_Midfielder.ordinal()] =
		    new Position(
		      false, Position.Name.Center_Midfielder, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.cm"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Midfielders);
		  defaultPositions[Position.Name.Defensive_Midfielder.ordinal()] =
		    new Position(
		      false, Position.Name.Defensive_Midfielder, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.dm"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Midfielders);
		  defaultPositions[Position.Name.Attacking_Midfielder.ordinal()] =
		    new Position(
		      false, Position.Name.Attacking_Midfielder, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.am"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Midfielders);
		  // These left and right variants of forward, fullback and midfielder are exactly the six
		  // names that getFlip pairs up.
		  defaultPositions[Position.Name.Left_Forward.ordinal()] =
		    new Position(
		      false, Position.Name.Left_Forward, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.lf"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Forwards);
		  defaultPositions[Position.Name.Left_Fullback.ordinal()] =
		    new Position(
		      false, Position.Name.Left_Fullback, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.lfb"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Backs);
		  defaultPositions[Position.Name.Left_Midfielder.ordinal()] =
		    new Position(
		      false, Position.Name.Left_Midfielder, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.lm"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Midfielders);
		  defaultPositions[Position.Name.Right_Forward.ordinal()] =
		    new Position(
		      false, Position.Name.Right_Forward, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.rf"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Forwards);
		  defaultPositions[Position.Name.Right_Fullback.ordinal()] =
		    new Position(
		      false, Position.Name.Right_Fullback, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.rfb"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Backs);
		  defaultPositions[Position.Name.Right_Midfielder.ordinal()] =
		    new Position(
		      false, Position.Name.Right_Midfielder, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.rm"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Midfielders);
		  // From Attacker to the end, every entry uses Type Zero rather than one of the Forwards,
		  // Backs or Midfielders groups.
		  defaultPositions[Position.Name.Attacker.ordinal()] =
		    new Position(
		      false, Position.Name.Attacker, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.a"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Zero);
		  defaultPositions[Position.Name.Defender.ordinal()] =
		    new Position(
		      false, Position.Name.Defender, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.d"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Zero);		  
		  defaultPositions[Position.Name.Offense_.ordinal()] =
		    new Position(
		      false, Position.Name.Offense_, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.o"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Zero);
		  defaultPositions[Position.Name.Defense_.ordinal()] =
		    new Position(
		      false, Position.Name.Defense_, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.ds"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Zero);
		  defaultPositions[Position.Name.Passer.ordinal()] =
		    new Position(
		      false, Position.Name.Passer, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.p"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Zero);
		  defaultPositions[Position.Name.Shooter.ordinal()] =
		    new Position(
		      false, Position.Name.Shooter, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.sh"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Zero);
		  // Generic differs from every other soccer entry. Its label is the empty literal rather
		  // than a bundle string, so it needs no key, and its fifth argument is false where all
		  // the others pass true.
		  defaultPositions[Position.Name.Generic.ordinal()] =
		    new Position(
		      true, Position.Name.Generic, Position.Unit.Zero, "",
		      false, Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Zero);
		  defaultPositions[Position.Name.Coach.ordinal()] =
		    new Position(
		      false, Position.Name.Coach, Position.Unit.Zero,
		      resourceBundle.getString("Soccer.c"), true,
		      Position.Shape.Circle, Position.Shading.None, Color.BLACK, Color.WHITE,
		      Color.LIGHT_GRAY, Position.Type.Zero);    		
		return defaultPositions;
	}

	/**
	 * Pairs each Left_ forward, fullback or midfielder with the matching Right_ name and back, so
	 * applying getFlip twice to one of these six returns the input. For example, Left_Fullback
	 * gives Right_Fullback, which gives Left_Fullback again. A null argument makes the enum switch
	 * throw NullPointerException.
	 */
	public Position.Name getFlip(Position.Name position){
		switch(position){
		case Left_Forward:
			return Position.Name.Right_Forward;
		case Left_Fullback:
			return Position.Name.Right_Fullback;
		case Left_Midfielder:
			return Position.Name.Right_Midfielder;
		case Right_Forward:
			return Position.Name.Left_Forward;
		case Right_Fullback:
			return Position.Name.Left_Fullback;
		case Right_Midfielder:
			return Position.Name.Left_Midfielder;
		// Every other name, including Striker or Goalie, yields null, so callers must check the
		// result before using it.
		default:
			return null;
		}
	}		
}
