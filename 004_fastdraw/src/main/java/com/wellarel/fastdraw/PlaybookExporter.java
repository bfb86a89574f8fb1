/*
 * export reads the project's flex field list once and uses it for the header and for every row, so
 * the columns line up: six fixed columns, then one per flex field in list order. Rows are filled
 * by walking the chapters, each chapter's sections and each section's plays in order, below the
 * header in row 0. The whole workbook is built in memory and written to the file in one step at
 * the end.
 */
package com.wellarel.fastdraw;

import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;

/**
 * Writes the outline of a playbook to an Excel (.xls) sheet: one row per play, giving its
 * chapter, section, name, team, series, season and flex fields.
 */
public class PlaybookExporter {
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");

	private PlaybookExporter() {
	}

	public static void export(Playbook playbook, File file) throws IOException {
		List<FlexField> flexfields = playbook.getProject().getFlexfields();

		HSSFWorkbook workbook = new HSSFWorkbook();
		// createSafeSheetName replaces characters Excel forbids in sheet names and shortens titles
		// longer than Excel allows.
		Sheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(playbook.getTitle()));
		Row header = sheet.createRow(0);
		String[] titles = { resourceBundle.getString("chapter"), resourceBundle.getString("section"),
				resourceBundle.getString("name"), resourceBundle.getString("team1"), resourceBundle.getString("series"),
				resourceBundle.getString("season") };
		for (int i = 0; i < titles.length; i++) {
			header.createCell(i).setCellValue(titles[i]);
		}
		for (int i = 0; i < flexfields.size(); i++) {
			// Flex field columns follow the six titles: with two flex fields they are columns 6
			// and 7.
			header.createCell(titles.length + i).setCellValue(flexfields.get(i).getLabel());
		}

		int rowIndex = 1;
		for (PlaybookChapter chapter : playbook) {
			for (PlaybookSection section : chapter.getSections()) {
				for (Play play : section) {
					// rowIndex starts at 1, below the header, and runs on across sections and
					// chapters; the third play overall goes to row 3.
					Row row = sheet.createRow(rowIndex++);
					row.createCell(0).setCellValue(chapter.getTitle());
					row.createCell(1).setCellValue(section.getTitle());
					row.createCell(2).setCellValue(play.getName());
					// A missing team or series gives an empty cell instead of the text "null".
					row.createCell(3).setCellValue(play.getTeam() == null ? "" : play.getTeam().toString());
					row.createCell(4).setCellValue(play.getSeries() == null ? "" : play.getSeries().toString());
					row.createCell(5).setCellValue(SeasonComboBox.getLabel(play.getSeason()));
					for (int i = 0; i < flexfields.size(); i++) {
						// Values are looked up by each field's slot, not by its position in the
						// list.
						row.createCell(titles.length + i).setCellValue(play.getField(flexfields.get(i).getSlot()));
					}
				}
			}
		}

		OutputStream out = new FileOutputStream(file);
		try {
			workbook.write(out);
		} finally {
			// The stream is closed in finally, so it is released even when write throws; the
			// IOException still reaches the caller.
			out.close();
		}
	}
}
