/*
 * Removes table rows that fail a list of column rules, either when any rule fails or only when all
 * rules fail. Each FilterRule compares one cell with its value through
 * RichTextTable.SmartSortValue and maps the result through its operator. filter turns rule column
 * names into indexes, checks each row and deletes rejected rows in place. Rules and the mode are
 * saved to a DataTree and read back under the keys matchAll, rules, rule0, rule1 and so on.
 */
package com.wellarel.fastscout.elements.filter;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.commons.ui.editor.RichTextTable;
import com.wellarel.commons.util.ArrayList2D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TableFilter {

	/**
	 * toString returns the display phrase. Rules are stored by ordinal, so reordering or inserting
	 * constants changes the meaning of saved filters.
	 */
	public static enum Comparison {
		LT("Less Than"),
		LTE("Less Than or Equal To"),
		EQUAL("Equal To"),
		GTE("Greater Than or Equal To"),
		GT("Greater Than"),
		NE("Not Equal To"),
		;
		
		private String name;
		Comparison (String name) {
			this.name = name;
		}
		
		public String toString () {
			return name;
		}
	}
	
	public static class FilterRule {
		
		String columnName;
		Comparison op;
		String value;
		
		public FilterRule () {
			this.columnName = "";
			this.op = Comparison.EQUAL;
			this.value = "";
		}
		
		public FilterRule (String columnName, Comparison op, String value) {
			this.columnName = columnName;
			this.op = op;
			this.value = value;
		}
		
		private FilterRule (DataTree data) {
			columnName = data.getString("column");
			// An ordinal past the last constant makes the array access throw
			// ArrayIndexOutOfBoundsException.
			op = Comparison.values()[data.getInteger("op", Comparison.EQUAL.ordinal())];
			value = data.getString("value");
		}
		
		private void storeRule (DataTree data) {
			data.put("column", columnName);
			data.put("op", op.ordinal());
			data.put("value", value);
		}

		public String getColumnName() {
			return columnName;
		}

		public Comparison getOp() {
			return op;
		}

		public String getValue() {
			return value;
		}

		public void setColumnName(String columnName) {
			this.columnName = columnName;
		}

		public void setOp(Comparison op) {
			this.op = op;
		}

		public void setValue(String value) {
			this.value = value;
		}

		/**
		 * The cell is the left side of the comparison. With op LT and rule value 10, a cell of 5
		 * passes when SmartSortValue ranks 5 before 10.
		 */
		public boolean apply (String value) {
			RichTextTable.SmartSortValue filter = new RichTextTable.SmartSortValue(this.value);
			RichTextTable.SmartSortValue check = new RichTextTable.SmartSortValue(value);
			int comp = check.compareTo(filter);
			switch (op) {
			case LT: return comp < 0;
			case LTE: return comp <= 0;
			case EQUAL: return comp == 0;
			case GTE: return comp >= 0;
			case GT: return comp > 0;
			case NE: return comp != 0;
			}
			return false;
		}
	}
	
	private ArrayList<FilterRule> rules = new ArrayList<>();
	private boolean matchAll = true;
	
	public TableFilter () {}
	
	/**
	 * A null tree gives an empty filter in all-rules mode.
	 */
	public TableFilter (DataTree data) {
		if (data == null) {
			return;
		}
		matchAll = data.getBoolean("matchAll", true);
		int nrules = data.getInteger("rules", 0);
		for (int i=0; i<nrules; i++) {
			rules.add(new FilterRule(data.getDataTree("rule" + i)));
		}
	}
	
	/**
	 * Each rule is rebuilt, so editing the copy's rules leaves the base filter unchanged.
	 */
	public TableFilter (TableFilter base) {
		this.matchAll = base.matchAll;
		for (FilterRule rule : base.rules) {
			rules.add(new FilterRule(rule.getColumnName(), rule.getOp(), rule.getValue()));
		}
	}
	
	public void storeFilter (DataTree data) {
		data.put("matchAll", matchAll);
		data.put("rules", rules.size());
		for (int i=0; i<rules.size(); i++) {
			rules.get(i).storeRule(data.putDataTree("rule" + i));
		}
	}
	
	public void filter (ArrayList2D<String> table, boolean hasHeaderRow) {
		// A column can be named as Col #n, counting from 1, or by its header text with markup
		// removed. When two columns produce the same key, the later put wins.
		Map<String,Integer> colMap = new HashMap<>();
		for (int i=0; i<table.getColumnCount(); i++) {
			colMap.put("Col #" + (i+1), i);
			if (hasHeaderRow) {
				String header = HtmlEditor.makePlainText(table.get(0, i));
				if (!header.equals("")) {
					colMap.put(header, i);
				}
			}
		}
		for (int row = (hasHeaderRow ? 1 : 0); row < table.getRowCount(); row++) {
			// In all-rules mode keep starts true and any failing rule clears it. In any-rule mode
			// the first passing rule sets it and ends the loop. Rules naming an unknown column are
			// skipped. A row is deleted only if at least one rule was applied, so rules that all
			// miss their columns keep every row.
			boolean keep = matchAll || rules.size() == 0;
			boolean applied = false;
			for (FilterRule filter : rules) {
				Integer col = colMap.get(filter.getColumnName());
				if (col == null) continue;
				applied = true;
				if (filter.apply(table.get(row, col))) {
					if (!matchAll) {
						keep = true;
						break;
					}
				} else if (matchAll) {
					keep = false;
				}
			}
			if (!keep && applied) {
				// Decrementing re-examines the same index, which now holds the following row.
				table.deleteRowAt(row--);
			}
		}
	}
	
	public boolean isMatchAll() {
		return matchAll;
	}

	public void setMatchAll(boolean matchAll) {
		this.matchAll = matchAll;
	}

	/**
	 * These methods pass straight through to the rule list. FilterRule declares no equals, so
	 * contains, indexOf and remove(FilterRule) match by identity.
	 */
	public void add(int index, FilterRule element) {
		rules.add(index, element);
	}

	public boolean add(FilterRule o) {
		return rules.add(o);
	}

	public void clear() {
		rules.clear();
	}

	public boolean contains(FilterRule elem) {
		return rules.contains(elem);
	}

	public FilterRule get(int index) {
		return rules.get(index);
	}

	public FilterRule remove(int index) {
		return rules.remove(index);
	}

	public boolean remove(FilterRule o) {
		return rules.remove(o);
	}

	public FilterRule set(int index, FilterRule element) {
		return rules.set(index, element);
	}

	public int size() {
		return rules.size();
	}

	public int indexOf(FilterRule elem) {
		return rules.indexOf(elem);
	}

	public boolean isEmpty() {
		return rules.isEmpty();
	}
}
