/*
 * Supplies a sport-neutral set of starting markers for the Positions base class:
 * getDefaultPositions builds an array, indexed by Name ordinal, that holds twenty numbered Player
 * markers, and getFlip maps each name to itself. The byte-array constructor hands its data
 * straight to the Positions constructor, and the no-argument one leaves all setup to the base
 * class's no-argument constructor.
 */
package com.wellarel.fastdraw.position;

import java.awt.Color;

import com.wellarel.fastdraw.position.Position.Name;
import com.wellarel.fastdraw.position.Position.Shading;
import com.wellarel.fastdraw.position.Position.Shape;
import com.wellarel.fastdraw.position.Position.Type;
import com.wellarel.fastdraw.position.Position.Unit;

public class GenericPositions extends Positions
{
	public GenericPositions() {}
	
	/**
	 * Passes the buffer unchanged to the Positions constructor, which decides how it is parsed.
	 */
	public GenericPositions( byte[] buff )
	{
		super( buff );
	}

	/**
	 * Builds a new array on each call, sized by NameList and indexed by each Name's ordinal, so a
	 * marker is found with pos[name.ordinal()]. For example, Player_1 has ordinal 115 and
	 * Player_20 has ordinal 134. Only the twenty Player slots are filled, and every other slot
	 * stays null, including Player_21 to Player_30, so callers must skip null entries.
	 */
	public Position[] getDefaultPositions()
	{
		Position[] pos = new Position[ Position.NameList.size() ];
		
		// Each player is an unshaded circle with a black foreground and white background and
		// shading colors, showing its number as text, in unit Zero with sort 0 from the short
		// constructor.
		pos[ Name.Player_1.ordinal() ] = new Position( true, Name.Player_1, Unit.Zero, "1" , true, Shape.Circle, Shading.None, Color.BLACK, Color.WHITE, Color.WHITE, Type.Player );
		pos[ Name.Player_2.ordinal() ] = new Position( true, Name.Player_2, Unit.Zero, "2" , true, Shape.Circle, Shading.None, Color.BLACK, Color.WHITE, Color.WHITE, Type.Player );
		pos[ Name.Player_3.ordinal() ] = new Position( true, Name.Player_3, Unit.Zero, "3" , true, Shape.Circle, Shading.None, Color.BLACK, Color.WHITE, Color.WHITE, Type.Player );
		pos[ Name.Player_4.ordinal() ] = new Position( true, Name.Player_4, Unit.Zero, "4" , true, Shape.Circle, Shading.None, Color.BLACK, Color.WHITE, Color.WHITE, Type.Player );
		pos[ Name.Player_5.ordinal() ] = new Position( true, Name.Player_5, Unit.Zero, "5" , true, Shape.Circle, Shading.None, Color.BLACK, Color.WHITE, Color.WHITE, Type.Player );
		pos[ Name.Player_6.ordinal() ] = new Position( true, Name.Player_6, Unit.Zero, "6" , true, Shape.Circle, Shading.None, Color.BLACK, Color.WHITE, Color.WHITE, Type.Player );
		pos[ Name.Player_7.ordinal() ] = new Position( true, Name.Player_7, Unit.Zero, "7" , true, Shape.Circle, Shading.None, Color.BLACK, Color.WHITE, Color.WHITE, Type.Player );
		pos[ Name.Player_8.ordinal() ] = new Position( true, Name.Player_8, Unit.Zero, "8" , true, Shape.Circle, Shading.None, Color.BLACK, Color.WHITE, Color.WHITE, Type.Player );
		pos[ Name.Player_9.ordinal() ] = new Position( true, Name.Player_9, Unit.Zero, "9" , true, Shape.Circle, Shading.None, Color.BLACK, Color.WHITE, Color.WHITE, Type.Player );
		pos[ Name.Player_10.ordinal() ] = new Position( true, Name.Player_10, Unit.Zero, "10" , true, Shape.Circle, Shading.None, Color.BLACK, Color.WHITE, Color.WHITE, Type.Player );
		// Players 11 to 20 start inactive, so by default exactly ten markers are active.
		pos[ Name.Player_11.ordinal() ] = new Position( false, Name.Player_11, Unit.Zero, "11" , true, Shape.Circle, Shading.None, Color.BLACK, Color.WHITE, Color.WHITE, Type.Player );
		pos[ Name.Player_12.ordinal() ] = new Position( false, Name.Player_12, Unit.Zero, "12" , true, Shape.Circle, Shading.None, Color.BLACK, Color.WHITE, Color.WHITE, Type.Player );
		pos[ Name.Player_13.ordinal() ] = new Position( false, Name.Player_13, Unit.Zero, "13" , true, Shape.Circle, Shading.None, Color.BLACK, Color.WHITE, Color.WHITE, Type.Player );
		pos[ Name.Player_14.ordinal() ] = new Position( false, Name.Player_14, Unit.Zero, "14" , true, Shape.Circle, Shading.None, Color.BLACK, Color.WHITE, Color.WHITE, Type.Player );
		pos[ Name.Player_15.ordinal() ] = new Position( false, Name.Player_15, Unit.Zero, "15" , true, Shape.Circle, Shading.None, Color.BLACK, Color.WHITE, Color.WHITE, Type.Player );
		pos[ Name.Player_16.ordinal() ] = new Position( false, Name.Player_16, Unit.Zero, "16" , true, Shape.Circle, Shading.None, Color.BLACK, Color.WHITE, Color.WHITE, Type.Player );
		pos[ Name.Player_17.ordinal() ] = new Position( false, Name.Player_17, Unit.Zero, "17" , true, Shape.Circle, Shading.None, Color.BLACK, Color.WHITE, Color.WHITE, Type.Player );
		pos[ Name.Player_18.ordinal() ] = new Position( false, Name.Player_18, Unit.Zero, "18" , true, Shape.Circle, Shading.None, Color.BLACK, Color.WHITE, Color.WHITE, Type.Player );
		pos[ Name.Player_19.ordinal() ] = new Position( false, Name.Player_19, Unit.Zero, "19" , true, Shape.Circle, Shading.None, Color.BLACK, Color.WHITE, Color.WHITE, Type.Player );
		pos[ Name.Player_20.ordinal() ] = new Position( false, Name.Player_20, Unit.Zero, "20" , true, Shape.Circle, Shading.None, Color.BLACK, Color.WHITE, Color.WHITE, Type.Player );

		return pos;
	}
	
	/**
	 * Returns the same name for every input, so flipping a generic layout keeps every marker's
	 * name.
	 */
	public Position.Name getFlip( Name p )
	{
		return p;
	}
}
