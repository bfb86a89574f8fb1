package com.wellarel.fastscout.stats.extern;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.ui.Wizard;
import com.wellarel.commons.util.ArrayList2D;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An Importer that reads and parses a comma-separated values data source.
 */
public class CsvImporter extends Importer {
	private static final String NAME = "name";
	private String fileName;
	private long timestamp;
	private ArrayList2D<String> data;

	/**
	 * Create a CSV importer using a FileOpen selected by the user.
	 *
	 * @param file
	 * @throws IOException
	 */
	CsvImporter(File file) throws IOException {
		fileName = file.getPath();
		openDataSource();
	}

	/**
	 * Create a CSV based importer from a datatree recovered from our stored StatSource.
	 *
	 * @param data The datatree to parse
	 */
	public CsvImporter(DataTree data) {
		super(data);
		this.fileName = data.getString(NAME);
	}

	@Override
	public String describeDataSource() {
		return fileName;
	}

	@Override
	public void storeDataSource() {
		DataTree data = getDataSource();
		data.put(NAME, fileName);
	}

	/**
	 * Read and parse the file if it has not been loaded yet or has changed since it was loaded.
	 *
	 * @throws IOException
	 */
	@Override
	public void openDataSource() throws IOException {
		File file = new File(fileName);
		// The file is reparsed only when it was never loaded or its modification time changed
		// since the last load.
		if (data == null || file.lastModified() != timestamp) {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
				timestamp = file.lastModified();
				List<String> lines = new LinkedList<>();
				String line;
				while ((line = reader.readLine()) != null) {
					lines.add(line);
				}
				// A field starts at the line start or after a comma and is either unquoted text up to
				// the next comma, a quoted string in which a doubled quote stands for one quote, or
				// empty; leading whitespace is skipped.
				Pattern p = Pattern.compile("(?<=^|,)\\s*(([^,\"][^,]*)|(\"(([^\"]|\"\")*)\")|)(,|$)");
				Matcher match = p.matcher("");
				data = new ArrayList2D<>(lines.size(), 1);
				int r = 0;
				for (String l : lines) {
					match.reset(l);
					int c = 0;
					while (match.find()) {
						// Columns grow on demand, so the table is as wide as the longest line and
						// shorter rows leave their trailing cells unset.
						if (c == data.getColumnCount()) {
							data.insertColumnAt(c);
						}
						String field = match.group(1);
						if (field.startsWith("\"")) {
							// Strips the surrounding quotes; for example the field "a""b" becomes
							// a"b after the replace below.
							field = field.substring(1, (field.length()-1));
						}
						field = field.replace("\"\"", "\"");
						data.set(r, c++, field);
					}
					r++;
				}
			} finally {
				reader.close();
			}
		}
	}

	@Override
	public List<Wizard.Page> getWizardPages() {
		return null;
	}

	@Override
	public String getValueAt(int rowIndex, int columnIndex) {
		return data.get(rowIndex, columnIndex);
	}

	@Override
	public int getRowCount() {
		return data.getRowCount();
	}

	@Override
	public int getColumnCount() {
		return data.getColumnCount();
	}
}
