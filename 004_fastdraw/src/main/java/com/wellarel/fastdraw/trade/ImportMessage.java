package com.wellarel.fastdraw.trade;

import com.wellarel.api.content.ContentAPIClient;
import com.wellarel.api.content.contentProvider.xml.ContentProvider;
import com.wellarel.commons.ui.Colors;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.FastDrawController;
import com.wellarel.fastdraw.FlexField;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.Playbook;
import com.wellarel.fastdraw.print.model.PrintStyle;
import com.wellarel.fastdraw.sport.SportModule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Class for showing a message, dialog when importing plays and playbooks when added to fastrade.
 */
public class ImportMessage extends JDialog {

	private Map<String,String> styleMap;
	/**
	 * Static, so the cached publisher list is shared by every import dialog.
	 */
	private static List<String> publisherList;
	
	/**
	 * Fills an empty cell with white so the table's black background shows only between cells.
	 */
	class JEmptyLabel extends JLabel {
		JEmptyLabel() {
			super("");
			setBackground(Color.white);
			setOpaque(true);
		}
	}
	class JTitleBarLabel extends JLabel {
		Component example;
		JTitleBarLabel(String s, Component example) {
			super(s);
			this.example = example;
			setHorizontalTextPosition(CENTER);
			setHorizontalAlignment(CENTER);
			setBackground(Color.lightGray);
			setOpaque(true);
		}
		@Override
		public Dimension getPreferredSize() {
			Dimension d = super.getPreferredSize();
			d.width = example.getWidth();
			return d;
		}
	}
	/**
	 * This format is shared by every play label in the dialog.
	 */
	DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	private final String [] actions = new String []{
		TradeStrings.getString("replace.existing.play"),
		TradeStrings.getString("create.new.copy")
	};
	class Row {
		boolean hidden = false;
		Play p1, p2;
		JLabel label1, label2;
		JComboBox action;
		Row(Play p1, Play p2) {
			action = new JComboBox(actions);
			this.p1 = p1;
			this.p2 = p2;
			this.label1 = createPlayLabel(p1);
			this.label2 = createPlayLabel(p2);
			action.setBackground(Color.white);
		}
		void setPlay1(Play p1) {
			this.p1 = p1;
			this.label1 = createPlayLabel(p1);
		}
		void setPlay2(Play p2) {
			this.p2 = p2;
			this.label2 = createPlayLabel(p2);
		}
		JLabel createPlayLabel(Play p) {
			if (p==null) return null;
			JLabel label = new JLabel(
				MessageFormat.format(TradeStrings.getString("last.modified"), 
					p.getName(),
					p.getTeam(),
					SportModule.getCurrent().getSeriesText(),
					p.getSeries(),
					df.format(p.getModified())),
				p.getThumbnailStrip(),
				JLabel.LEFT);
			label.setFont(label.getFont().deriveFont(Font.PLAIN));
			label.setBackground(Color.white);
			label.setOpaque(true);
			return label;
		}
	}
	ArrayList<Row> rows = new ArrayList<Row>();
	Project importProject;
	HashMap<Play,Play> loadedPlays = new HashMap<Play,Play>();
	boolean canceled = false;   // was the operation canceled?
	
	/**
	 * Display message and try to match up all the plays in the import project.
	 * Copy into current project, but match up with playbooks.
	 *   Plays that match up exactly are ignored.
	 *   Plays that have been updated to a new version are copied over.
	 *   Plays that have been updated but also do not match the offical version are asked what to do.
	 */
	public static boolean doImport(Frame owner, Project importProject, boolean bCurate, Message message) {
		try {
			ImportMessage importer = new ImportMessage(owner, importProject,bCurate,message);
			// The constructor does all the work: it shows the modal dialog, waits for it, and runs
			// the import. Only the cancel flag is left to read here.
			return !importer.canceled;
		}
		catch (Exception ex) {
			new UnhandledExceptionHandler().uncaughtException(ex);
			JOptionPane.showMessageDialog(
				owner, 
				TradeStrings.getString("we.re.sorry.there.was.an.unexpected.problem"), 
				TradeStrings.getString("add.fasttrade.to.library"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	/**
	 * Display message and try to match up all the plays in the import project.
	 */
	private ImportMessage(Frame owner, Project importProject, boolean bCurate, Message message) {
		// Modal, so setVisible(true) in the constructor blocks until the Continue or Cancel button
		// hides the dialog.
		super(owner, TradeStrings.getString("add.fasttrade.to.library"), true);
		setResizable(true);
		// remember the import project
		this.importProject = importProject;
		Project current = Project.getCurrent();
		// verify the sport
		if (current.getSport()!=importProject.getSport()) {
			JOptionPane.showMessageDialog(
				owner, 
				TradeStrings.getString("the.fasttrade.you.are.trying.to.add.is.from.a.different.sport.plays.cannot.be.imported.from.this.message"), 
				TradeStrings.getString("add.fasttrade.to.library"), JOptionPane.ERROR_MESSAGE);
			canceled = true;
			return;
		}
		// let the curator modify the flex fields of the plays
		if (bCurate) {
			if (!curatePlays(message))
				{
				canceled = true;
				return;
				}
		}
		// first make a row for each play in the import project
		for (Play p : importProject.getPlays()) {
			// Each row starts with no local play. Rows still without one after matching are
			// treated as new plays.
			this.rows.add(new Row(null,p));
		}
		// now match up plays from current project to import project
		for (Play p : current.getPlays()) {
			for (Row r : rows) {
				if (r.p2==null) continue;
				// Matching is by UUID. The first import row with that UUID takes the local play.
				if (p.getUUID().equals(r.p2.getUUID())) {
					r.setPlay1(p);
					break;
				}
			}
		}
		// now either hide or automatically resolve any row where date is conclusive
		int count = rows.size();
		Iterator<Row> iter = rows.iterator();
		while (iter.hasNext()) {
			Row r = iter.next();
			if (r.p1==null) {
				// never seen before, import as default action
				r.hidden = true;
				count--;
			}
			else if (r.p2==null) {
				// can this happen?
				assert false;
			}
			else if (r.p2.getModified().after(r.p1.getModified())) {
				// FastDraw has a newer version, import by default
				r.action.setSelectedIndex(0);
				// The action index follows the order of the actions array: 0 replaces the local
				// play, 1 creates a new copy.
				r.label2.setBackground(Color.green);
			}
			else if (r.p2.getModified().before(r.p1.getModified())) {
				// FastDraw has an older version, do NOT import by default
				r.action.setSelectedIndex(1);
				r.label2.setBackground(Color.red);
			}
			else {
				// dates match, hide the row
				loadedPlays.put(r.p2, r.p1);
				iter.remove();
				count--;
			}
		}
		// check if we have anything to resolve
		if (count>0) {
			// create panel
			buildDialog(count);
			// show
			setVisible(true);
		}
		// if we did not cancel do the import
		if (!canceled) doImport();
	}
	private void buildDialog(int rowCount) {
		JPanel table = new JPanel(new MatrixLayout(rowCount,3,1,1));
		table.setBackground(Color.black);
		for (Row r : rows) {
			if (r.hidden) continue;
			table.add(r.label1==null ? new JEmptyLabel() : r.label1);
			LeftSidePanel panel = new LeftSidePanel(new Object[]{1,0,true,r.action}); 
			panel.setBackground(Colors.light);
			table.add(panel);
			table.add(r.label2==null ? new JEmptyLabel() : r.label2);
		}
		final JScrollPane scroll = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// table header
		final JPanel north = new FlowPanel(new Object[]{0,1,1,
			new JTitleBarLabel(TradeStrings.getString("local.copy"), table.getComponent(0)),
			new JTitleBarLabel(TradeStrings.getString("action"), table.getComponent(1)),
			new JTitleBarLabel(TradeStrings.getString("fasttrade.copy"), table.getComponent(2))
		}); 
		north.setBackground(Color.black);
		// make column header view
		scroll.setColumnHeaderView(north);
		// buttons
		JButton ok = new JButton(TradeStrings.getString("continue"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		final JButton cancel = new JButton(TradeStrings.getString("cancel"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				canceled = true;
				setVisible(false);
			}
		});
		JButton selectAll = new JButton(TradeStrings.getString("overwrite.all"));
		selectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Hidden rows are included, but their choice has no effect, because rows without a
				// local play are always imported as new plays.
				for (Row r : rows) {
					r.action.setSelectedIndex(0);
				}
			}
		});
		JButton selectNone = new JButton(TradeStrings.getString("copy.all"));
		selectNone.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Row r : rows) {
					if (r.hidden) continue;
					r.action.setSelectedIndex(1);
				}
			}
		});
		// instruction panel below table
		JInsetPanel south = new LeftSidePanel(new Object[]{0,2,true,
			new FlowPanel(new Object[]{1,5,5,selectAll,selectNone}),
			new JLabel(TradeStrings.getString("instructions")),
			new FlowPanel(new Object[]{1,5,5,ok,cancel})
		});
		// The header widths are read from the table cells, so the header is laid out again
		// whenever the dialog is resized.
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				north.revalidate();
			}
		});
		// layout dialog
		JInsetPanel content = new BorderPanel(0,0);
		content.setInsets(10);
		content.add(scroll, BorderLayout.CENTER);
		content.add(south, BorderLayout.SOUTH);
		getContentPane().add(content);
		setSize(700,500);
        Rectangle screen = getGraphicsConfiguration().getBounds();
        setLocation(screen.x+(screen.width-getWidth())/2, screen.y+(screen.height-getHeight())/2);
		// Closing the window goes through the cancel button so that the cancel flag is set the
		// same way.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel.doClick();
			}
		});
	}
	/**
	 * Import everything.
	 * Determine which style objects are not in the current project.
	 * Import plays as specified by the current rows.
	 * Then import playbooks and adjust plays to match if necessary.
	 */
	private void doImport() {
		Project current = Project.getCurrent();
		for (Row r : rows) {
			Play copy;
			// Index 1 is "create new copy". The copy gets a new Play and the name from the 0.new
			// pattern, so the local play is left unchanged.
			if (r.action.getSelectedIndex()==1) {
				// copy
				copy = Play.copy(r.p2, new Play(current));
				copy.setName(MessageFormat.format(TradeStrings.getString("0.new"),copy.getName()));
			}
			else {
				// replace
				copy = Play.copy(r.p2, r.p1==null ? new Play(current) : r.p1);
			}
			current.addPlay(copy);
			// This records which local play stands for each imported play, so playbooks copied
			// below refer to local plays.
			loadedPlays.put(r.p2, copy);
		}
		current.setDirty(true);
		// copy styles
		styleMap = PrintStyle.importStyles(importProject, Project.getCurrent());
		// now do the playbooks
		for (Playbook playbook : importProject.getPlaybooks()) {
			// The playbook is copied before the user is asked, so the copy already refers to the
			// plays loaded above.
			Playbook imported = Playbook.copy(playbook, importProject, current, false, loadedPlays, styleMap);
			// if we already have it then we need to delete the older copy
			Playbook existing = current.getPlaybookByUUID(playbook.getUUID());
			if (existing!=null) {
				// ask the user how to handle it
				String[] options = {
					TradeStrings.getString("update.existing.playbook"),
					TradeStrings.getString("keep.both")
				};
				int ans = JOptionPane.showOptionDialog(FastDrawController.getUI().getFrame(),
					MessageFormat.format(TradeStrings.getString("you.already.have.the.playbook"), playbook.getTitle()),
					TradeStrings.getString("add.fasttrade.to.library"), JOptionPane.OK_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, 0);
				// -1 means the option dialog was closed without choosing. Plays and any playbooks
				// already added stay in the project.
				if (ans==-1) {
					// canceled
					canceled = true;
					return;  // NOTE: by return we are accepting an import which may not be complete as all the playbooks may not have been imported
				}
				else if (ans==0) {
					// update existing
					current.deletePlaybook(existing, false);
				}
				else if (ans==1) {
					// keep both
					String newTitle = playbook.getTitle()+" ("+new Date()+")";
					newTitle = JOptionPane.showInputDialog(FastDrawController.getUI().getFrame(), 
						TradeStrings.getString("please.enter.the.name.for.the.new.copy.of.this.playbook"), newTitle);
					// Empty or cancelled input stops the import at this playbook, like a cancel.
					if (newTitle==null || "".equals(newTitle)) {
						canceled = true;
						return;  // NOTE: by return we are accepting an import which may not be complete as all the playbooks may not have been imported
					}
					imported.setTitle(newTitle);
					// A fresh UUID keeps the kept copy apart from the existing playbook in later
					// UUID lookups.
					imported.setUUID(UUID.randomUUID().toString());
				}
			}
			// add it to the library under the fasttrade folder
			imported.setPath(TradeStrings.getString("fasttrade"));
			imported.setModified(); // set modified time
			current.addPlaybook(imported,false);
			// The library is rebuilt after each addition so the new playbook can be selected.
			FastDrawController.currentPlaybookLibrary().rebuild();
			FastDrawController.currentPlaybookLibrary().select(imported,false);
		}
		// update the new plays
		FastDrawController.currentPlayLibrary().updateStructure();
		// show the imported playbook
		FastDrawController.getUI().showPreview(true);
	}

    /**
     * This method is used to curate a public play in fastrade. Popup a dialog that allows the content curators to
     * change the flex fields, and saves the new values.
     *
     * @return false if the curator canceled the dialog
     */
    private boolean curatePlays(Message message) {
        final String[] curateFlexFieldColumns = { CurateFlexFieldDlg.FlexFieldsBasics.PUBLISHER.getDisplayName(),
                CurateFlexFieldDlg.FlexFieldsBasics.TRADE.getDisplayName(),
                CurateFlexFieldDlg.FlexFieldsBasics.TRADE_DATE.getDisplayName(),
                CurateFlexFieldDlg.FlexFieldsBasics.COACH.getDisplayName(),
                CurateFlexFieldDlg.FlexFieldsBasics.PACK_NAME.getDisplayName(),
                CurateFlexFieldDlg.FlexFieldsBasics.AUTHOR.getDisplayName() };

        Project currentProject = Project.getCurrent();
        ArrayList<FlexField> flexFields = new ArrayList<FlexField>( currentProject.getFlexfields() );

        // Insertion order is kept so the fixed curation columns come first, followed by the
        // project's own fields.
        Map<String, String> mapFlexField2Value = new LinkedHashMap<String, String>();
        // Creates columns of flexFields
        for (String columnName : curateFlexFieldColumns) {
            mapFlexField2Value.put( columnName, null );
        }
        if ( flexFields != null )
        {
            for ( FlexField flexField : flexFields )
            {
                mapFlexField2Value.put( flexField.getLabel(), null );
            }
        }
        // These overwrite the null placeholders set above, so the trade subject and today's date
        // are prefilled.
        mapFlexField2Value.put( CurateFlexFieldDlg.FlexFieldsBasics.TRADE.getDisplayName(), message.getSubject() );
        mapFlexField2Value.put( CurateFlexFieldDlg.FlexFieldsBasics.TRADE_DATE.getDisplayName(), new SimpleDateFormat("yyyy-MM-dd" ).format( new Date() ) );

        CurateFlexFieldDlg dlg = new CurateFlexFieldDlg( getOwner(), mapFlexField2Value , message, importProject );
        // The list is cached in a static field for all dialogs until clearPublisherList resets it,
        // so the content service is asked once per cache lifetime.
        if( publisherList == null )
        {
            publisherList = retrievePublisherList();
        }
        dlg.setAsComboBox( CurateFlexFieldDlg.FlexFieldsBasics.PUBLISHER.getDisplayName(), publisherList );
        if( !dlg.showDialog() )
        {
            return false;
        }
        // Update the flex fields to current project.
        boolean bAddedNewFlexField = false;
        ArrayList<FlexField> currentFlexFields = currentProject.flexfields;
        for ( Iterator<Map.Entry<String, String>> iterator = mapFlexField2Value.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            if( !hasFlexField( key, currentFlexFields ) )
            {
                // The new field takes slot size+1 and position size. With 5 existing fields it
                // gets slot 6, which is why the play arrays are later grown to size+1.
                FlexField flexField = new FlexField( key, 20, currentFlexFields.size()+1,currentFlexFields.size(), true );
                currentFlexFields.add( flexField );
                bAddedNewFlexField = true;
            }
        }
        // Update flex fields values for the plays in this dialog.
        for ( Play play : importProject.getPlays()) {
            updatePlayFlexFieldValues(play, mapFlexField2Value, currentFlexFields);
        }
        // update GUI
        if( bAddedNewFlexField )
        {
            currentProject.flexfieldsModified = new Date();
            currentProject.setDirty(true);
            FastDrawController.currentPlayEditor().fillFlexPanel();
        }

        return true;
    }


    /**
     * Update the flex fields value of the play.
     */
    private void updatePlayFlexFieldValues(Play play, Map<String, String> mapFlexField2Value, ArrayList<FlexField> currentFlexFields) {
        // The fields array is indexed by slot, and slot 0 is unused, so a project with 3 flex
        // fields needs length 4. A shorter array is grown here, and the added slots are null.
        String[] playFlexFieldValues = play.getFields(); // Array starting from 1 instead of 0.
        if( playFlexFieldValues.length != currentFlexFields.size()+1 )
        {
            List<String> newList = new ArrayList<String>();
            Collections.addAll( newList, playFlexFieldValues );
            int add = currentFlexFields.size()+1 - playFlexFieldValues.length;
            // toArray fills the larger target array and leaves the extra trailing entries null.
            // With 2 stored values and 4 fields, the result has length 5 and indexes 3 and 4 are
            // null.
            playFlexFieldValues = newList.toArray( new String[playFlexFieldValues.length + add] );
        }

        for( FlexField flexField:currentFlexFields )
        {
            String key = flexField.getLabel();
            int index = flexField.getSlot();
            assert (index > 0);

            String flexFieldValue = mapFlexField2Value.get( key );
            // Only non-null map entries are written, so fields the dialog left empty keep the
            // play's existing values.
            if( flexFieldValue != null )
            {
                playFlexFieldValues[ index ] = flexFieldValue;
            }
        }

        play.setFields( playFlexFieldValues );
    }


    /**
     * Check if the flex fields contain the label.
     */
    private boolean hasFlexField(String name, ArrayList<FlexField> flexFields) {
        boolean bFound = false;
        for( FlexField flexField:flexFields )
        {
            // Labels must match exactly, including case, or a second field with the same visible
            // name is added.
            if( name.compareTo( flexField.getLabel() ) == 0 )
            {
                return true;
            }
        }
        return bFound;
    }

    /**
     * If the request fails, the error is only printed and the list returned holds whatever was
     * added before the failure, possibly nothing.
     */
    private List<String> retrievePublisherList() {
        List<String> publisherList = new ArrayList<String>();
        try
        {
            ApiClientFactory factory = ApiClientFactory.getInstance();
            ContentAPIClient contentAPIClient = factory.getContentAPIClient();
            List<ContentProvider> providerList = contentAPIClient.getAllContentProvidersRequest();
            for( ContentProvider contentProvider: providerList)
            {
                publisherList.add( contentProvider.getEmail() );
            }
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        catch( GeneralSecurityException e )
        {
            e.printStackTrace();
        }
        return publisherList;
    }

    public static void clearPublisherList(){
        publisherList = null;
    }
}
