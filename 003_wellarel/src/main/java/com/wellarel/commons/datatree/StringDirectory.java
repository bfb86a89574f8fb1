package com.wellarel.commons.datatree;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/** A cache to help encode strings. We try to keep the files smaller by storing strings that we've encountered before. Long strings are frequently repreated in the DataTree to refer to common items, so keeping a cache can save considerable space.*/
public class StringDirectory {
  /**
   * Each instance is meant for one direction; the stream not passed to the constructor stays null.
   */
  public StringDirectory(DataOutputStream dos) { this.dos = dos; }
  public StringDirectory(DataInputStream dis) { this.dis = dis; }
  private StringBuilder buffer = new StringBuilder(1024);
  private ArrayList<String> stringTable = new ArrayList<String>();
  private HashMap<String, Integer> stringHash = new HashMap<String, Integer>();
  private DataOutputStream dos;
  private DataInputStream dis;
  
  /** If the string is in the cache then write an index (this is currently 5 bytes, so just use this for reasonably long strings). If it isn't in the cache then add it here and write the index and the string. */
  public synchronized void writeString(String s) throws IOException {
    // Null is stored and read back as the empty string.
    if (s == null) s = "";
    Integer I = stringHash.get(s);
    if (I == null) {
      I = Integer.valueOf(stringTable.size());
      stringTable.add(s);
      stringHash.put(s, I);
      // A new string is written as marker 0, its index, its char count and then the chars at two
      // bytes each. A repeat is written as marker 1 and its index, five bytes in total.
      dos.writeByte(0); dos.writeInt(I); dos.writeInt(s.length()); dos.writeChars(s);
    } else {
      dos.writeByte(1); dos.writeInt(I);
    }
  }
  
  /** See if we've processed this string before. If so then just return the cached value. If it's not already in the cache, read the string and put it in the cache so that we've got it if we need it later. */
  public synchronized String readString() throws IOException {
    byte type = dis.readByte(); Integer I = dis.readInt(); switch (type) { 
      case 0: int length = dis.readInt(); buffer.setLength(0); for (int i = 0; i < length; i++) buffer.append(dis.readChar()); String s = buffer.toString();
        // New strings must arrive in index order, so the reader's table mirrors the writer's; a
        // gap means the stream is out of step.
        if (stringTable.size() != I) throw new IOException("String index inconsistency; file may be corrupted"); stringTable.add(s);
        return s;
      // A back-reference must point to an entry already read.
      case 1: s = (I >= 0 && I < stringTable.size()) ? stringTable.get(I) : null; if (s == null) throw new IOException("Unknown string reference; file may be corrupted"); return s;
      default: throw new IOException("Found invalid string code; file may be corrupted");
    }
  }
}
