/*
 * A modal dialog that lets the user pick a numbering format string for a RichTextList, either one
 * of six preset strings or a custom string typed into an input box, and writes the choice back to
 * the list. The constructor puts every radio button into one ButtonGroup and calls setCurrent with
 * the list's existing format, so the matching button starts selected. setCurrent is the one place
 * that keeps the group, the custom button's label and value, the Edit button's visibility and, for
 * an empty value, the OK button in step. OK and the simple-numbering button change the list and
 * dispose the dialog; Cancel only disposes it.
 */
package com.wellarel.commons.ui.editor;

import com.wellarel.commons.ui.ValueRadioButton;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class ListNumberFormatSelection extends JDialog{
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.commons.ui.Ui");
	
	/**
	 * Each preset is used as both the label and the value of its radio button, and setCurrent
	 * compares the list's format with these values using equals, so a format equal to a preset
	 * selects that preset rather than Custom.
	 */
	private static String[] standardFormats= {
			"1,A,a,.",
			"A,1,a,.",
			"1.,A.,1),a)",
			"A.,1.,a.,.",
			"1),A),1.,a.",
			"A),1),a.,1."
		};
	
	
	/**
	 * The field initializers written below this constructor still run before its body, so choice,
	 * custom and all the buttons already exist when it uses them.
	 */
	public ListNumberFormatSelection(RichTextList list){
		super(SwingUtilities.getWindowAncestor(list),
			  resourceBundle.getString("advanced.list.numbering"),
			  Dialog.ModalityType.APPLICATION_MODAL);
        theList =  list;
		current = list.getNumberFormat();
		LeftSidePanel choicePanel = new LeftSidePanel(0, 5, true);
		for (final String fmt : standardFormats) {
			final ValueRadioButton button = new ValueRadioButton(fmt,fmt,false);
			choice.add(button);
			choicePanel.add(button);
			// Picking a preset enables OK, which starts disabled when the list's format was null
			// or empty.
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ok.setEnabled(true);
					setCurrent(button.getValue());
				}
			});
		}
		choice.add(custom);
		choicePanel.add(new FlowPanel(custom,10,editCustom));
		// Selecting the Custom radio opens the input box at once through editCustom.doClick, even
		// while the Edit button is hidden.
		custom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editCustom.doClick();				
			}
		});		
		setCurrent(current);
		choicePanel.setInsets(5,20,5,20);
		if (choice.getSelection()==null) ok.setEnabled(false);
		JInsetPanel main = new BorderPanel(10,10, new Component[]{
			choicePanel,
			new JLabel(resourceBundle.getString("select.list.numbering.style")),
			null,new BottomPanel(1, 20, ok, useSimple, cancel)});
		main.setInsets(10);
		add(main);		
		// Closing the window goes through Cancel, so it disposes the dialog without touching the
		// list.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {			
			public void windowClosing(WindowEvent e) {
				cancel.doClick();
			}
		});
		pack();
		// Centers on the screen the dialog is on; for a screen at x=1920 that is 1920 wide and a
		// dialog 400 wide, x = 1920 + (1920 - 400)/2 = 2680.
		Rectangle screen = getGraphicsConfiguration().getBounds();
		setLocation(screen.x + (screen.width - getWidth())/2,
				screen.y + (screen.height - getHeight())/2);				
		// The dialog is application-modal, so this call returns only after one of the buttons has
		// disposed it.
		setVisible(true);
	}
	
	private RichTextList theList;
	private String current;
	private ValueRadioButton custom = new ValueRadioButton(
			resourceBundle.getString("custom"), null, false);
	private ButtonGroup choice = new ButtonGroup();
	private JButton editCustom = new JButton(new AbstractAction(
			resourceBundle.getString("edit")) {
		public void actionPerformed(ActionEvent e) {
			// The input box is prefilled with current, and it returns null if the user cancels.
			Object newFormat = JOptionPane.showInputDialog(editCustom,
				resourceBundle.getString("custom.format.specifier.prompt"), 
				resourceBundle.getString("custom.list.numbering"),
				JOptionPane.PLAIN_MESSAGE,
				null, null, current);
			// A cancelled or empty entry calls setCurrent with the previous value, which moves the
			// selection off the Custom radio the user just clicked and back to the matching
			// preset; if the previous value was empty, it clears the selection and disables OK.
			if (newFormat!=null && newFormat instanceof String && !"".equals(newFormat)) {
				setCurrent((String)newFormat);
				ok.setEnabled(true);
			} else {
				setCurrent(current);
			}
		}		
	});
	private JButton ok = new JButton(new AbstractAction(
			resourceBundle.getString("ok")) {
		public void actionPerformed(ActionEvent e) {
			// The value comes from the selected button's model; for Custom it is the string
			// setCurrent stored with custom.setValue. Clearing the bulleted flag makes the list
			// numbered.
			if (choice.getSelection()!=null) {
				theList.setNumberFormat(
						((ValueRadioButton.Model)choice.getSelection()).getValue());
				theList.setBulleted(false);			
			}
			dispose();
		}		
	});
	private JButton useSimple = new JButton(new AbstractAction(
			resourceBundle.getString("use.simple.numbering")) {
		public void actionPerformed(ActionEvent e) {
			// Writes an empty format and clears bullets whatever radio is selected.
			theList.setNumberFormat("");
			theList.setBulleted(false);
			dispose();
		}
	});
	private JButton cancel = new JButton(new AbstractAction(
			resourceBundle.getString("cancel")){
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	});
	
	/**
	 * A stored custom value also matches here, because custom is a ValueRadioButton in the same
	 * group and setCurrent gives it that value. A preset match resets the Custom label and hides
	 * Edit. Any other non-empty string goes to Custom, with the string shown in its label. A null
	 * or empty string leaves OK disabled. The field current is updated in every case and later
	 * prefills the input box.
	 */
	private void setCurrent(String current) {
		this.current = current;
		if (current != null) {
			for (Enumeration<AbstractButton> e = choice.getElements(); e.hasMoreElements(); ) {
				AbstractButton b = e.nextElement();
				if (b instanceof ValueRadioButton &&
						current.equals(((ValueRadioButton)b).getValue())) {
					choice.setSelected(b.getModel(),true);
					if (b != custom) {
						custom.setText(resourceBundle.getString("custom"));
						editCustom.setVisible(false);
					}
					return;
				}
			}
		}
		if (current != null && !"".equals(current)) {
			choice.setSelected(custom.getModel(),true);
			custom.setText(MessageFormat.format(resourceBundle.getString("custom0"),current));
			custom.setValue(current);
			editCustom.setVisible(true);
		} else {
			if (choice.getSelection() != null) 
				choice.setSelected(choice.getSelection(),false);
			ok.setEnabled(false);
		}
	}	
}
