/*
 * Describes one drawable player marker: the Name it stands for, its Unit and Type, label text and
 * whether that text shows, shape, shading, three colors, an active flag and a sort key. Each enum
 * is paired with a PropertyList built from its class, and read uses those lists to turn stored
 * numbers back into constants. write and read form a versioned binary record and must keep the
 * same field order. copy and apply move field values between instances.
 */
package com.wellarel.fastdraw.position;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Position
{
    public static enum Unit {
      	Zero,
      	Offense,
      	Defense,
      	Special_Teams,
      	Football_1,
      	Football_2,
      	Football_3,
      	Role_Based,
      	Placement_Based,
      	Volleyball_1,
      	Volleyball_2,
      	Volleyball_3,
      	;
    	/**
    	 * Replaces underscores with spaces for display, so Special_Teams prints as "Special
    	 * Teams"; name() still returns the underscored form.
    	 */
    	public String toString()
    	{
    		return name().replace('_', ' ');
    	}
    }
  	public static final PropertyList<Unit> UnitList = new PropertyList<Unit>(Unit.class);
  	
  	/**
  	 * write stores a shape as a byte ordinal, so the order of these constants is part of the file
  	 * format.
  	 */
  	public static enum Shape {
    	Zero,
  		Circle,
  		Square,
  		None,
  	}
	public static final PropertyList<Shape> ShapeList = new PropertyList<Shape>(Shape.class);
	
  	/**
  	 * Stored as a byte ordinal by write, so reordering these constants changes how saved shading
  	 * loads.
  	 */
  	public static enum Shading {
  		Zero,
  		None,
  		Split,
  		Fill,
  		Fill_Left,
  		Fill_Right,
  		Fill_With_X,
  		Fill_With_Plus,
  	}
  	public static final PropertyList<Shading> ShadingList = new PropertyList<Shading>(Shading.class);
  	
  	/**
  	 * write stores name.ordinal() as a short and read maps it back through NameList, so constants
  	 * may only be added at the end. Inserting or reordering constants would change which name
  	 * every saved record loads as; Player_1 currently has ordinal 115.
  	 */
  	public static enum Name {
  		Zero,
  		Center,
  		Wide_Receiver_2,
  		Wide_Receiver_3,
  		Running_Back,
  		Guard,
  		Running_Back_3,
  		Cornerback_2,
  		Left_Guard,
  		Offensive_Left_Tackle,
  		Long_Snapper,
  		Offensive_Guard,
  		Offensive_Line,
  		Offensive_Linesman,
  		Wide_Receiver_5,
  		Offensive_Tackle,
  		Quarterback,
  		Cornerback_3,
  		Right_Guard,
  		Offensive_Right_Tackle,
  		Running_Back_2,
  		Running_Back_4,
  		Wide_Receiver_4,
  		Tight_End_5,
  		Running_Back_5,
  		Tight_End,
  		Wide_Receiver,
  		Cornerback_4,
  		Cornerback,
  		Defensive_Back,
  		Defensive_End,
  		Defensive_Linesman,
  		Tight_End_2,
  		Defensive_Tackle,
  		Cornerback_5,
  		Free_Safety,
  		Linebacker_2,
  		Left_Cornerback,
  		Left_End,
  		Linebacker_3,
  		Linebacker_4,
  		Linebacker_5,
  		Defensive_Left_Tackle,
  		Linebacker,
  		Tight_End_3,
  		Middle_Linebacker,
  		Special_Teams_1,
  		Nose_Guard,
  		Nose_Tackle,
  		Special_Teams_2,
  		Special_Teams_3,
  		Right_Cornerback,
  		Right_End,
  		Defensive_Right_Tackle,
  		Special_Teams_4,
  		Special_Teams_5,
  		Special_Teams_6,
  		Wide_Receiver_6,
  		Running_Back_6,
  		Linebacker_6,
  		Strong_Linebacker,
  		Special_Teams_7,
  		Strong_Safety,
  		Cornerback_6,
  		Weak_Linebacker,
  		Special_Teams_8,
  		Special_Teams_9,
  		Special_Teams_10,
  		Kick_Returner,
  		Kicker,
  		Special_Teams_11,
  		Punt_Returner,
  		Punter,
  		Tight_End_4,
  		
  		Forward_,
  		Winger,
  		Forward_2,
  		Forward_3,
  		Striker,
  		Attacker,
  		Fullback_,
  		Sweeper,
  		Fullback_2,
  		Fullback_3,
  		Centerback,
  		Stopper,
  		Goalie,
  		Left_Forward,
  		Left_Fullback,
  		Left_Midfielder,
  		Midfielder_,
  		Center_Midfielder,
  		Midfielder_2,
  		Midfielder_3,
  		Defensive_Midfielder,
  		Attacking_Midfielder,
  		Right_Forward,
  		Right_Fullback,
  		Right_Midfielder,
  		
  		Generic,
  		Coach,
  		Defender,
  		
  		Offense_,
  		Defense_,
  		Passer,
  		Shooter,
  		
  		Soccer_Spare_1,
  		Soccer_Spare_2,
  		Soccer_Spare_3,
  		Soccer_Spare_4,
  		Soccer_Spare_5,
  		Soccer_Spare_6,
  		Soccer_Spare_7,
  		Soccer_Spare_8,
  		Soccer_Spare_9,
  		
  		Player_1,
  		Player_2,
  		Player_3,
  		Player_4,
  		Player_5,
  		Player_6,
  		Player_7,
  		Player_8,
  		Player_9,
  		Player_10,
  		Player_11,
  		Player_12,
  		Player_13,
  		Player_14,
  		Player_15,
  		Player_16,
  		Player_17,
  		Player_18,
  		Player_19,
  		Player_20,
  		Player_21,
  		Player_22,
  		Player_23,
  		Player_24,
  		Player_25,
  		Player_26,
  		Player_27,
  		Player_28,
  		Player_29,
  		Player_30,
  		
  		Opposite,
  		Outside_Hitter_1,
  		Outside_Hitter_2,
  		Middle_Blocker_1,
  		Middle_Blocker_2,
  		Setter,
  		Libero,
  		Defensive_Specialist,
  		
  		Volleyball_Role_1,
  		Volleyball_Role_2,
  		Volleyball_Role_3,
  		Volleyball_Coach,
  		
  		Left_Front,
  		Middle_Front,
  		Right_Front,
  		Left_Back,
  		Middle_Back,
  		Right_Back,
  		
  		Volleyball_Court_1,
  		Volleyball_Court_2,
  		Volleyball_Court_3,
  		Volleyball_Court_4,
  		Volleyball_Court_5,
  		Volleyball_Court_6,
  		
  		Volleyball_Spare_1,
  		Volleyball_Spare_2,
  		Volleyball_Spare_3,
  		Volleyball_Spare_4,
  		Volleyball_Spare_5,
  		Volleyball_Spare_6,
  	}
  	public static final PropertyList<Name> NameList = new PropertyList<Name>(Name.class);
  	
  	public static enum Type {
  		Zero,
  		
  		Offensive_Linesman,
  		Wide_Receivers,
  		Tight_Ends,
  		Running_Backs,
  		Quarterbacks,
  		Defensive_Linesman,
  		Linebackers,
  		Defensive_Backs,
  		Special_Teams,
  		
  		Goalie,
  		Backs,
  		Midfielders,
  		Forwards,
  		
  		Player,
  		Coach,
  	}
  	public static final PropertyList<Type> TypeList = new PropertyList<Type>(Type.class);
  	
  	private Name name;
  	/**
  	 * A 16-bit value; the constructor that takes an int narrows its argument into this field.
  	 */
  	private short sort;
  	private boolean active;
  	private Unit unit;
  	private String text;
  	private boolean showText;
  	private Shape shape;
  	private Shading shading;
  	private Color fgColor;
  	private Color bgColor;
  	private Color shColor;
  	private Type type;
  	
  	/**
  	 * Used only by copy and read, which then set fields directly; on its own it leaves every field
  	 * null, false or 0.
  	 */
  	private Position() {}
  	public Position( boolean act, Name name, Unit unit, String text, boolean showText, Shape shape,
  			         Shading shading, Color fg, Color bg, Color sh, Type type )
  	{
  		// Delegates with a sort of 0.
  		this(act, name, unit, text, showText, shape, shading, fg, bg, sh, type, 0);
  	}
  	public Position( boolean act, Name name, Unit unit, String text, boolean showText, Shape shape,
		         Shading shading, Color fg, Color bg, Color sh, Type type, int sort )
	{
		this.active = act;
		this.bgColor = bg;
		this.fgColor = fg;
		this.shColor = sh;
		this.name = name;
		this.shading = shading;
		this.shape = shape;
		this.showText = showText;
		this.text = text;
		this.unit = unit;
		this.type = type;
		// The cast keeps only the low 16 bits, so 70000 becomes 4464 and 40000 becomes -25536.
		this.sort = (short) sort;
	}
  	/**
  	 * Copies every field, including name, unit and type; sharing the Color and String references
  	 * is enough because both classes are immutable.
  	 */
  	public Position copy()
  	{
  		Position cp = new Position();
  		cp.name = this.name;
  		cp.sort = this.sort;
  		cp.active = this.active;
  		cp.unit = this.unit;
  		cp.text = this.text;
  		cp.showText = this.showText;
  		cp.shape = this.shape;
  		cp.shading = this.shading;
  		cp.fgColor = this.fgColor;
  		cp.bgColor = this.bgColor;
  		cp.shColor = this.shColor;
  		cp.type = this.type;
  		return cp;
  	}
	/* ================   FILE DATA I/O   ================ */
	public static final int VERSION = 3;
	/**
	 * Writes 24 bytes plus the text's modified UTF-8 bytes, so label "1" gives 25 bytes. Unit,
	 * showText and type are not part of the record. Name, text, shape, shading and all three
	 * colors must be non-null, since each is dereferenced or passed to writeUTF.
	 */
	public void write( DataOutputStream dos ) throws IOException
	{
		// The version byte comes first so that read can decide which optional fields follow.
		dos.writeByte( VERSION );
		dos.writeShort( (short)name.ordinal() );
		dos.writeShort( sort );
		dos.writeBoolean( active );
		dos.writeUTF( text );
		dos.writeByte( (byte)shape.ordinal() );
		dos.writeByte( (byte)shading.ordinal() );
		// getRGB includes the alpha channel in the top byte of the int.
		dos.writeInt( fgColor.getRGB() );
		dos.writeInt( bgColor.getRGB() );
		dos.writeInt( shColor.getRGB() );
		dos.writeShort( (short)0 ); // Spare
	}
	/**
	 * Reads one record written by write at this version or an older one, and throws for a newer
	 * one. Fields the record lacks keep their empty defaults: unit and type stay null and showText
	 * stays false, so callers that need them must set them after loading.
	 */
	public static Position read( DataInputStream dis ) throws IOException
	{
		int version = dis.readByte();
		if( version > VERSION )
			throw new UnsupportedOperationException( "Wrong Football Position version" );
		Position fp = new Position();
		fp.name = NameList.get( dis.readShort() );
		// Sort exists only from version 3 on, so a version 1 or 2 record loads with sort 0.
		if( version >= 3 )
			fp.sort = dis.readShort();
		fp.active = dis.readBoolean();
		fp.text = dis.readUTF();
		fp.shape = ShapeList.get( dis.readByte() );
		fp.shading = ShadingList.get( dis.readByte() );
		// new Color(int) builds an opaque color, so the alpha byte written by getRGB is not
		// restored.
		fp.fgColor = new Color( dis.readInt() );
		fp.bgColor = new Color( dis.readInt() );
		// The shading color was added in version 2. Version 1 records take the foreground color.
		if( version >= 2 )
			fp.shColor = new Color( dis.readInt() );
		else
			fp.shColor = fp.fgColor;
		// Reading the two spare bytes leaves the stream at the start of the next record.
		dis.readShort(); // Spare
  		return fp;
	}
	/* ================ END FILE DATA I/O  ================ */

	public void apply( Position fp )
	{
		// Copies appearance, active state and sort from fp but keeps this marker's own name, unit,
		// showText and type, so the marker keeps its identity.
		active = fp.active;
  		text = fp.text;
  		shape = fp.shape;
  		shading = fp.shading;
  		fgColor = fp.fgColor;
  		bgColor = fp.bgColor;
  		shColor = fp.shColor;
  		sort = fp.sort;
  	}
	
    public boolean isActive()
    {
        return active;
    }
    public void setActive( boolean d)
    {
      	active = d;
    }
	
	public Color getBgColor()
	{
		return bgColor;
	}
  	public void setBgColor(Color d)
  	{
    	bgColor = d;
  	}
    
	public Color getFgColor()
	{
		return fgColor;
	}
  	public void setFgColor( Color c )
  	{
    	fgColor = c;
  	}
	
  	public Color getShColor()
    {
    	return shColor;
    }
    public void setShColor(Color d)
    {
    	shColor = d;
    }
  	
  	public Name getName()
  	{
  		return name;
  	}
  	/**
  	 * Returns the same number that write stores for the name, for example 115 for Player_1.
  	 */
  	public short getId()
  	{
  		return (short)name.ordinal();
  	}
  	
  	public Shading getShading()
  	{
  		return shading;
  	}
  	public void setShading( Shading s )
  	{
  		this.shading = s;
	}
  	
  	public Shape getShape()
  	{
  		return shape;
  	}
  	public void setShape( Shape s )
  	{
  		this.shape = s;
  	}
  	
  	public boolean isShowText()
	{
  		return showText;
	}
	public void setShowText( boolean s )
	{
  		this.showText = s;
	}
  	
  	public String getText()
  	{
  		return text;
  	}
  	public void setText( String t )
  	{
  		this.text = t;
	}
  	
  	public Unit getUnit()
  	{
  		return this.unit;
  	}
  	public void setUnit( Unit u )
  	{
  		this.unit = u;
  	}
  	
  	public short getSort()
  	{
  		return this.sort;
  	}
  	public void setSort( short t )
  	{
  		this.sort = t;
  	}
  	
  	public Type getType()
  	{
  		return this.type;
  	}
  	public void setType( Type t )
  	{
  		this.type = t;
  	}
}
