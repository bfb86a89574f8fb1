package com.wellarel.commons.datatree;

/** A list of all the object types we support. */
public class Type {
  /** If the type is one of these then it's a special tree constant. */
  public static final short
    EOF            =  -100; // Signals end of file.  Probably should be an exception, but works in a pinch.
  public static final int
    STRINGINDEX    =   -99; // Signals that a string follows, and the next short is a reference to a string table from which the string can be recovered.
  /** The -1 constant is explicitly an end of subtree marker. */
  public static final short DATATREE_END=-1;
  /** Nodes can hold Items or subtrees (we know subtrees by the type (code) of the trees and therefore don't need to store any other information.  To speed up reading we also put the length of the data before the actual object. */
  public static final short DATATREE    = 0; 
  /** The data types for each of the Java Objects we explicitly support. Each of these is encoded with a short type followed by an integer length (except for IMAGE)  followed by the data. */
  public static final short 
    STRING = 1, 
    BYTE = 2, 
    CHARACTER = 3, 
    SHORT = 4, 
    INTEGER = 5, 
    LONG = 6, 
    FLOAT = 7, 
    DOUBLE = 8, 
    DATE = 9, 
    IMAGE = 10,
    BYTE_ARRAY = 11,
    BOOLEAN = 12,
    STRINGARRAY = 13,
    INTEGERARRAY = 14;
  /**
   * Deleted subtrees use their own negative code so they can be told apart from live subtrees and
   * the -1 end marker.
   */
  public static final short DELETED_SUBTREE = -2; // Marker for deleted subtrees.
}
