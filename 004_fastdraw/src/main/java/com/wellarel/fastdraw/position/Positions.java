/*
 * Holds one Position per id in a fixed array. The array starts as the subclass's defaults, can
 * overlay saved records read from bytes, and serializes back to the same record format. It stays
 * indexed by id, the ordinal of a Name, while iteration can follow a comparator set by sort().
 * Subclasses supply the defaults and the flip mapping.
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

public abstract class Positions implements Iterable<Position> {

	public static final String POSITIONS_LIST = "positions.list";
	private final Position[] positions;
	private PositionsComparator comparator;

	{
		// Runs before either constructor body, so the byte constructor overlays saved records onto
		// the defaults.
		positions = getDefaultPositions();
	}

	public Positions() {
	}

	public Positions(byte[] p) {
		try {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(p));
			// Reads records until the input is used up; any exception ends reading and keeps the
			// records already applied.
			while (dis.available() > 0) {
				Position fp = Position.read(dis);
				// An empty slot takes the record as it is; a filled slot has the record applied to
				// its existing position.
				if (positions[fp.getId()] == null) {
					positions[fp.getId()] = fp;
				} else {
					positions[fp.getId()].apply(fp);
				}
			}
		} catch (Exception e) {
		}
	}

	public Iterator<Position> iterator() {
		if (comparator == null) {
			// Unsorted iteration walks the backing array in id order, null slots included; sorted
			// iteration sorts a copy and leaves the array untouched.
			return Arrays.asList(positions).iterator();
		}
		Position[] a = getPositionArray();
		Arrays.sort(a, comparator);
		return Arrays.asList(a).iterator();
	}

	public Position getPosition(short id) {
		return positions[id];
	}

	public Position getPosition(Position.Name name) {
		return positions[name.ordinal()];
	}

	public void applyAll(List<Position> list) {
		for (Position f : list) {
			// Each position replaces the one with the same id; ids absent from the list keep their
			// current entry.
			positions[f.getId()] = f;
		}
	}

	public byte[] getPositionsBytes() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			// Null slots are skipped, so the bytes hold only the positions present, in id order.
			for (Position fp : positions) {
				if (fp != null) {
					fp.write(dos);
				}
			}
		} catch (IOException e) {
		}
		return bos.toByteArray();
	}

	public Position[] getPositionArray() {
		Position[] a = new Position[positions.length];
		System.arraycopy(positions, 0, a, 0, positions.length);
		return a;
	}

	/**
	 * Sets the iteration order; the backing array stays indexed by id.
	 */
	public void sort(PositionsComparator.Sort sort, boolean isSortAsc) {
		comparator = new PositionsComparator(sort, isSortAsc);
	}

	public boolean isOrderPreSet() {
		return false;
	}

	public abstract Position[] getDefaultPositions();

	public abstract Position.Name getFlip(Position.Name name);

	public static final String POSITIONS_UPDATED = "PositionsUpdated";
}
