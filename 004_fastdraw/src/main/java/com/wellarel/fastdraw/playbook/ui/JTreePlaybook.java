/*
 * A JTree for playbooks that allows discontiguous multi-selection, draws its nodes with
 * PlaybookCellRender, and builds a four-level model of book, chapters, sections and plays.
 */
package com.wellarel.fastdraw.playbook.ui;

import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.playbook.PlaybookChapter;
import com.wellarel.fastdraw.playbook.PlaybookSection;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

public class JTreePlaybook extends JTree {

	public JTreePlaybook() {
		super();
		
		setCellRenderer(new PlaybookCellRender());
		getSelectionModel().setSelectionMode(
				TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
	}
	
	/**
	 * Returns a new model on each call without installing it, so the caller must pass it to
	 * setModel. Each node holds the domain object itself, which the renderer uses to choose a
	 * style; child order follows getChapters, getSections and getPlays. A null book gives a single
	 * root holding an empty string.
	 */
	public DefaultTreeModel createModel(Playbook book) {
		
		if (book == null) {
			return new DefaultTreeModel(new DefaultMutableTreeNode(""));
		}
		
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(book);
		DefaultMutableTreeNode chapterNode;
		DefaultMutableTreeNode sectionNode;
		DefaultMutableTreeNode playNode;
		
		ArrayList<PlaybookChapter> chapters = book.getChapters();
		for (PlaybookChapter chapter : chapters) {
			chapterNode = new DefaultMutableTreeNode(chapter);

			List<PlaybookSection> sections = chapter.getSections();
			for (PlaybookSection section : sections) {
				sectionNode = new DefaultMutableTreeNode(section);

				ArrayList<Play> plays = section.getPlays();
				for (Play play : plays) {
					playNode = new DefaultMutableTreeNode(play);
					sectionNode.add(playNode);
				}
				chapterNode.add(sectionNode);
			}
			rootNode.add(chapterNode);

		}
		
		return new DefaultTreeModel(rootNode);
		
	}
	
}
