/*
 * Supplies the volleyball set of positions. getDefaultPositions fills a Position array indexed by
 * Position.Name ordinal with role-based entries and placement-based entries, each labeled with a
 * short literal string rather than a bundle lookup. getFlip pairs the left and right court spots
 * and numbered spots 1/3 and 4/6, and returns any other name unchanged. isOrderPreSet always
 * answers true, and both constructors just defer to Positions.
 */
package com.wellarel.fastdraw.position;

import java.awt.Color;

public class VolleyballPositions extends Positions {

	public VolleyballPositions() {
	}

	/**
	 * Passes the byte data to Positions unchanged.
	 */
	public VolleyballPositions(byte[] dpData) {
		super(dpData);
	}

	/**
	 * Builds a new array on each call, sized by Position.NameList.size(); only volleyball names
	 * are assigned and the rest stay null. Every entry here takes a twelfth, int argument, and the
	 * last two colors are both WHITE, where the soccer entries use LIGHT_GRAY.
	 */
	public Position[] getDefaultPositions() {
		Position[] defaultPositions = new Position[Position.NameList.size()];
		// The trailing int is distinct across the first nine role entries, which take values 1
		// through 9, but not overall. Volleyball_Role_1 to 3 all pass 10 and Volleyball_Court_1 to
		// 6 all pass 20, so that value alone cannot tell those entries apart.
		defaultPositions[Position.Name.Opposite.ordinal()] = new Position(
				true, Position.Name.Opposite, Position.Unit.Role_Based, "Opp", true,
				Position.Shape.Circle, Position.Shading.None, Color.BLACK,
				Color.WHITE, Color.WHITE,Position.Type.Player,6);

		defaultPositions[Position.Name.Outside_Hitter_1.ordinal()] = new Position(
				true, Position.Name.Outside_Hitter_1, Position.Unit.Role_Based,"O1", true,
				Position.Shape.Circle, Position.Shading.None, Color.BLACK,
				Color.WHITE, Color.WHITE,Position.Type.Player,2);

		defaultPositions[Position.Name.Outside_Hitter_2.ordinal()] = new Position(
				true, Position.Name.Outside_Hitter_2, Position.Unit.Role_Based,"O2", true,
				Position.Shape.Circle, Position.Shading.None, Color.BLACK,
				Color.WHITE, Color.WHITE,Position.Type.Player,3);

		defaultPositions[Position.Name.Middle_Blocker_1.ordinal()] = new Position(
				true, Position.Name.Middle_Blocker_1, Position.Unit.Role_Based,"M1", true,
				Position.Shape.Circle, Position.Shading.None, Color.BLACK,
				Color.WHITE, Color.WHITE,Position.Type.Player,4);

		defaultPositions[Position.Name.Middle_Blocker_2.ordinal()] = new Position(
				true, Position.Name.Middle_Blocker_2, Position.Unit.Role_Based,"M2", true,
				Position.Shape.Circle, Position.Shading.None, Color.BLACK,
				Color.WHITE, Color.WHITE,Position.Type.Player,5);

		defaultPositions[Position.Name.Setter.ordinal()] = new Position(
				true, Position.Name.Setter, Position.Unit.Role_Based, "S", true,
				Position.Shape.Circle, Position.Shading.None, Color.BLACK,
				Color.WHITE, Color.WHITE,Position.Type.Player,1);
		
		defaultPositions[Position.Name.Libero.ordinal()] = new Position(
				true, Position.Name.Libero, Position.Unit.Role_Based, "L", true,
				Position.Shape.Circle, Position.Shading.None, Color.BLACK,
				Color.WHITE, Color.WHITE,Position.Type.Player,7);
		
		defaultPositions[Position.Name.Defensive_Specialist.ordinal()] = new Position(
				true, Position.Name.Defensive_Specialist, Position.Unit.Role_Based, "DS", true,
				Position.Shape.Circle, Position.Shading.None, Color.BLACK,
				Color.WHITE, Color.WHITE,Position.Type.Player,8);
		
		// The coach is the only entry with Type Coach and the only one whose first color is
		// Color.green.darker() instead of BLACK. darker() returns a new, dimmer Color and leaves
		// Color.green itself untouched.
		defaultPositions[Position.Name.Volleyball_Coach.ordinal()] = new Position(
				true, Position.Name.Volleyball_Coach, Position.Unit.Role_Based, "C", true,
				Position.Shape.Circle, Position.Shading.None, Color.green.darker(),
				Color.WHITE, Color.WHITE,Position.Type.Coach,9);
		
		// The three generic roles start with false, unlike every role entry above, and all share
		// the value 10.
		defaultPositions[Position.Name.Volleyball_Role_1.ordinal()] = new Position(
				false, Position.Name.Volleyball_Role_1, Position.Unit.Role_Based, "P1", true,
				Position.Shape.Circle, Position.Shading.None, Color.BLACK,
				Color.WHITE, Color.WHITE,Position.Type.Player,10);
		
		defaultPositions[Position.Name.Volleyball_Role_2.ordinal()] = new Position(
				false, Position.Name.Volleyball_Role_2, Position.Unit.Role_Based, "P2", true,
				Position.Shape.Circle, Position.Shading.None, Color.BLACK,
				Color.WHITE, Color.WHITE,Position.Type.Player,10);
		
		defaultPositions[Position.Name.Volleyball_Role_3.ordinal()] = new Position(
				false, Position.Name.Volleyball_Role_3, Position.Unit.Role_Based, "P3", true,
				Position.Shape.Circle, Position.Shading.None, Color.BLACK,
				Color.WHITE, Color.WHITE,Position.Type.Player,10);
		
		// The six named court spots switch Unit to Placement_Based and carry values 11 to 16. The
		// order runs left, middle, right across the front row, then the same across the back row.
		defaultPositions[Position.Name.Left_Front.ordinal()] = new Position(
				true, Position.Name.Left_Front, Position.Unit.Placement_Based, "LF", true,
				Position.Shape.Circle, Position.Shading.None, Color.BLACK,
				Color.WHITE, Color.WHITE,Position.Type.Player,11);

		defaultPositions[Position.Name.Middle_Front.ordinal()] = new Position(
				true, Position.Name.Middle_Front, Position.Unit.Placement_Based, "MF", true,
				Position.Shape.Circle, Position.Shading.None, Color.BLACK,
				Color.WHITE, Color.WHITE,Position.Type.Player,12);

		defaultPositions[Position.Name.Right_Front.ordinal()] = new Position(
				true, Position.Name.Right_Front, Position.Unit.Placement_Based, "RF", true,
				Position.Shape.Circle, Position.Shading.None, Color.BLACK,
				Color.WHITE, Color.WHITE,Position.Type.Player,13);

		defaultPositions[Position.Name.Left_Back.ordinal()] = new Position(
				true, Position.Name.Left_Back, Position.Unit.Placement_Based, "LB", true,
				Position.Shape.Circle, Position.Shading.None, Color.BLACK,
				Color.WHITE, Color.WHITE,Position.Type.Player,14);

		defaultPositions[Position.Name.Middle_Back.ordinal()] = new Position(
				true, Position.Name.Middle_Back, Position.Unit.Placement_Based, "MB", true,
				Position.Shape.Circle, Position.Shading.None, Color.BLACK,
				Color.WHITE, Color.WHITE,Position.Type.Player,15);

		defaultPositions[Position.Name.Right_Back.ordinal()] = new Position(
				true, Position.Name.Right_Back, Position.Unit.Placement_Based, "RB", true,
				Position.Shape.Circle, Position.Shading.None, Color.BLACK,
				Color.WHITE, Color.WHITE,Position.Type.Player,16);
		
		// Like the generic roles, the numbered spots start with false and share one value, 20;
		// their labels are the digits 1 to 6.
		defaultPositions[Position.Name.Volleyball_Court_1.ordinal()] = new Position(
				false, Position.Name.Volleyball_Court_1, Position.Unit.Placement_Based, "1", true,
				Position.Shape.Circle, Position.Shading.None, Color.BLACK,
				Color.WHITE, Color.WHITE,Position.Type.Player,20);
		
		defaultPositions[Position.Name.Volleyball_Court_2.ordinal()] = new Position(
				false, Position.Name.Volleyball_Court_2, Position.Unit.Placement_Based, "2", true,
				Position.Shape.Circle, Position.Shading.None, Color.BLACK,
				Color.WHITE, Color.WHITE,Position.Type.Player,20);
		
		defaultPositions[Position.Name.Volleyball_Court_3.ordinal()] = new Position(
				false, Position.Name.Volleyball_Court_3, Position.Unit.Placement_Based, "3", true,
				Position.Shape.Circle, Position.Shading.None, Color.BLACK,
				Color.WHITE, Color.WHITE,Position.Type.Player,20);
		
		defaultPositions[Position.Name.Volleyball_Court_4.ordinal()] = new Position(
				false, Position.Name.Volleyball_Court_4, Position.Unit.Placement_Based, "4", true,
				Position.Shape.Circle, Position.Shading.None, Color.BLACK,
				Color.WHITE, Color.WHITE,Position.Type.Player,20);
		
		defaultPositions[Position.Name.Volleyball_Court_5.ordinal()] = new Position(
		false, Position.Name.Volleyball_Court_5, Position.Unit.Placement_Based, "5", true,
		Position.Shape.Circle, Position.Shading.None, Color.BLACK,
		Color.WHITE, Color.WHITE,Position.Type.Player,20);
		
		defaultPositions[Position.Name.Volleyball_Court_6.ordinal()] = new Position(
		false, Position.Name.Volleyball_Court_6, Position.Unit.Placement_Based, "6", true,
		Position.Shape.Circle, Position.Shading.None, Color.BLACK,
		Color.WHITE, Color.WHITE,Position.Type.Player,20);

		return defaultPositions;
	}
	
	/**
	 * Returns a constant true for every instance and reads no state.
	 */
	public boolean isOrderPreSet(){
		return true;
	}
	
	/**
	 * Swaps Left_ and Right_ in both rows and exchanges numbered spots 1 with 3 and 4 with 6, so
	 * applying it twice returns the input. For example, Volleyball_Court_4 gives
	 * Volleyball_Court_6 and back.
	 */
	public Position.Name getFlip(Position.Name position){
		switch(position){
			case Left_Front:
				return Position.Name.Right_Front;
			case Right_Front:
				return Position.Name.Left_Front;
			case Left_Back:
				return Position.Name.Right_Back;
			case Right_Back:
				return Position.Name.Left_Back;
			case Volleyball_Court_1:
				return Position.Name.Volleyball_Court_3;
			case Volleyball_Court_3:
				return Position.Name.Volleyball_Court_1;
			case Volleyball_Court_4:
				return Position.Name.Volleyball_Court_6;
			case Volleyball_Court_6:
				return Position.Name.Volleyball_Court_4;
			// Middle spots, numbered spots 2 and 5, and all role-based names come back unchanged.
			// Unlike the soccer version, this never returns null for a non-null name; a null
			// argument still makes the switch throw NullPointerException.
			default:
				return position;
		}
	}			
}
