package com.wellarel.fastscout.ui.editor;

import com.wellarel.commons.ui.editor.BoldAction;
import com.wellarel.commons.ui.editor.ColorAction;
import com.wellarel.commons.ui.editor.ItalicAction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.DefaultEditorKit;

public class Main {

	public static final String EMPTY_DOCUMENT = 
		"<html><head></head>" +
		"<body><p style=\"margin:0in\"></p></body>" +
		"</html>";
	
	public Main() {

		// Create the base frame
		JFrame frame = new JFrame();
		
		// Create the text pane
		final JTextPane textPane = new JTextPane();
		JScrollPane scrollPane = new JScrollPane( textPane );
		// Setting the content type installs the HTML editor kit and a fresh document, so it has to
		// come before the document property and setText below, or they would land on the discarded
		// plain document.
		textPane.setContentType("text/html");
		// Makes the pane's font and foreground color apply to the HTML text instead of the kit's
		// default styles.
		textPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		// Makes getText write lines ending in a bare newline, so the saved or printed HTML does
		// not depend on the platform line separator.
		textPane.getDocument().putProperty(DefaultEditorKit.EndOfLineStringProperty, "\n");
		// Starting from a paragraph with zero margin gives typed text a body paragraph to go into,
		// and keeps it from picking up the default paragraph spacing.
		textPane.setText( EMPTY_DOCUMENT );
		
		// Create a panel to hold your menu bar.
		JPanel north = new JPanel();
		
		// Create the menu bar
		JMenuBar menu = new JMenuBar();
		
			// Add the style menu
			JMenu styleMenu = new JMenu();
			styleMenu.setText("Style");
			
				// Add the bold option
				Action action = new BoldAction();
				action.putValue(Action.NAME, "Bold");
				styleMenu.add( action );
				
				// Add the italic option
				action = new ItalicAction();
				action.putValue(Action.NAME, "Italic");
				styleMenu.add( action );
				
				// Add the color option
				action = new ColorAction();
				action.putValue(Action.NAME, "Color");
				styleMenu.add( action );
				
				action = new FontAndSizeAction();
				action.putValue(Action.NAME, "Font and Size");
				styleMenu.add( action ); 
				
			// Add the style menu to the menu bar.
			menu.add( styleMenu );

			// Action menu
			JMenu actionMenu = new JMenu("Action");
			menu.add(actionMenu);
				
				// Standard output
				actionMenu.add(new AbstractAction("Out") {
					public void actionPerformed(ActionEvent e) {
						System.out.println(textPane.getText());
					}
				});
				
				// Save to file
				actionMenu.add(new AbstractAction("Save") {
					public void actionPerformed(ActionEvent e) {
						try {
							FileWriter fw = new FileWriter( "C:\\test.html" );
							fw.write(textPane.getText());
							fw.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}					
				});
				
				// Load a file
				actionMenu.add(new AbstractAction("Load") {
					public void actionPerformed(ActionEvent e) {
						try {
							// Reads the file through a 2000-character buffer until read returns -1.
							FileReader fr = new FileReader( "C:\\test.html");
							char[] buf = new char[2000];
							StringBuilder sb = new StringBuilder();
							int n;
							while ((n = fr.read(buf)) != -1) {
								sb.append(buf, 0, n);
							}
							textPane.setText(sb.toString());
							fr.close();							
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}				
				});
				
		// Add the menu bar to the panel
		north.add( menu );

		// Add the panel to the frame.
		
		frame.getContentPane().setLayout( new BorderLayout() );
		frame.getContentPane().add( north, BorderLayout.NORTH );
		frame.getContentPane().add( scrollPane, BorderLayout.CENTER );
		
		// Size and display the frame
		frame.setSize( 800, 500 );
		// Closing the frame ends the whole JVM, because this class is run as a standalone program.
		frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
		frame.setVisible( true );
	}
	
	public static void main (String[] args) {
		
		new Main();
		
	}
	
}
