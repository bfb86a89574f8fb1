/*
 * Holds a sport's positions in a fixed-size array seeded from getDefaultPositions, optionally
 * overlaid with records read from bytes, and writes them back in the same record format. Lookups
 * go by position id rather than by array index, because sort can reorder the array in place and
 * applyAll replaces whole entries.
 */
package com.wellarel.fastdraw.position;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for all sport positions
 */
public abstract class Positions implements Iterable<Position> {

  public static final String POSITIONS_LIST = "positions.list";
  private final Position[] positions;

  public Positions() {
    positions = getDefaultPositions();
  }

  /**
   * Reads records until the stream is empty. Each record goes into the slot equal to its id, or is
   * applied onto the default already there. An exception stops reading but keeps the records
   * handled so far.
   */
  public Positions(byte[] bytes) {
    positions = getDefaultPositions();
    try {
      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
      while (dis.available() > 0) {
        Position fp = Position.read(dis);
        if (positions[fp.getId()] == null) {
          positions[fp.getId()] = fp;
        } else {
          positions[fp.getId()].apply(fp);
        }
      }
    } catch (Exception e) {
      // Ignore, leave defaults
    }
  }

  @Override
  public Iterator<Position> iterator() {
    return Arrays.asList(positions).iterator();
  }

  public Position getPosition(short id) {
    return positions[indexOf(id)];
  }

  public Position getPosition(Position.Name name) {
    return positions[indexOf(name.ordinal())];
  }

  /**
   * Returns the slot that holds the id if there is one. Otherwise it returns slot id when that
   * slot is empty, then the first empty slot, and finally id itself, whose entry is then
   * overwritten. For example, if the id is absent and its slot holds a moved position, the first
   * null slot is used.
   */
  private int indexOf(int id) {
    for (int i = 0; i < positions.length; i++) {
      if (positions[i] != null && positions[i].getId() == id) {
        return i;
      }
    }
    if (positions[id] == null) {
      return id;
    }
    for (int i = 0; i < positions.length; i++) {
      if (positions[i] == null) {
        return i;
      }
    }
    return id;
  }

  public void applyAll(List<Position> list) {
    for (Position f : list) {
      positions[indexOf(f.getId())] = f;
    }
  }

  /**
   * Writes the non-null entries in current array order; after a write error, the bytes written so
   * far are returned.
   */
  public byte[] getPositionsBytes() {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bos);
    try {
      for (Position fp : positions) {
        if (fp != null) {
          fp.write(dos);
        }
      }
    } catch (IOException e) {
      // Ignore
    }
    return bos.toByteArray();
  }

  /**
   * Copies the array itself, not the positions in it.
   */
  public Position[] getPositionArray() {
    Position[] array = new Position[positions.length];
    System.arraycopy(positions, 0, array, 0, positions.length);
    return array;
  }

  public abstract Position[] getDefaultPositions();

  public abstract Position.Name getFlip(Position.Name name);

  /**
   * Reorders the array in place, after which an index no longer has to equal the id of the
   * position stored there.
   */
  public void sort(PositionsComparator.Sort sort, boolean isSortAsc) {
    Arrays.sort(positions, new PositionsComparator(sort, isSortAsc));
  }

  /**
   * Notify message that positions applied from editor
   * payload: Positions
   */
  public static final String POSITIONS_UPDATED = "PositionsUpdated";
}
