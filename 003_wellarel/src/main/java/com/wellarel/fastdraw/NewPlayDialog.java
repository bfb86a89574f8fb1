/*
 * Provides a modal dialog that collects a play name, season, team and series for a new play,
 * starting from the selections held by the current play library. Because the dialog is modal and
 * the constructor ends with setVisible(true), the constructor returns only after the dialog is
 * hidden, and the caller then reads confirm and the public fields. OK checks that team, series and
 * season are selected before it confirms. The add buttons run the new-team or new-series actions
 * and then rebuild the matching combo box from the project.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.fastdraw.actions.NewSeriesAction;
import com.wellarel.fastdraw.actions.NewTeamAction;
import com.wellarel.fastdraw.sport.SportModule;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class NewPlayDialog extends JDialog
{

  private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");

  /**
   * The public fields are read by the caller once the constructor returns.
   */
  public JTextField name = new JTextField("", 50);
  public JComboBox team = new JComboBox(Project.getCurrent().teamSet.getLabels());
  public JComboBox series = new JComboBox(Project.getCurrent().seriesSet.getLabels());
  public SeasonComboBox season = new SeasonComboBox(false);

  public JButton addTeam = new JButton(resourceBundle.getString("add1"));
  public JButton addSeries = new JButton(resourceBundle.getString("add1"));
  JButton ok = new JButton(resourceBundle.getString("ok"));
  JButton cancel = new JButton(resourceBundle.getString("cancel"));

  /**
   * Becomes true only when Enter is pressed in the name field or OK passes its checks; Cancel or
   * closing the window leaves it false.
   */
  public boolean confirm = false;

  NewPlayDialog(JFrame owner)
  {
    super(owner, Commons.getAppName(), true);

    team.setMaximumRowCount(30);
    team.setPreferredSize(new Dimension(75, team.getHeight()));
    series.setMaximumRowCount(30);
    series.setPreferredSize(new Dimension(75, series.getHeight()));

    // Preselects the current play library's team, series and season, so a new play defaults to the
    // user's current selections.
    team.setSelectedItem(FastDrawController.currentPlayLibrary().getOperableTeam());
    series.setSelectedItem(FastDrawController.currentPlayLibrary().getOperableSeries());
    season.setSelectedIndex(FastDrawController.currentPlayLibrary().getSelectedSeason());
    name.setFont( name.getFont().deriveFont(Font.BOLD) );

    JInsetPanel p = new LeftSidePanel(0, 2, true, new Object[]
        {
            resourceBundle.getString("new.play.name"),
            name,
            20,
            season,
            new FlowPanel(new Object[]{resourceBundle.getString("team")}),
            new BorderPanel(5, new Component[]
                {
                    team,
                    null,
                    null,
                    null,
                    addTeam
                }
            ),
            20,
            SportModule.getCurrent().getSeriesText() + ":",
            new BorderPanel(5, new Component[]
                {
                    series,
                    null,
                    null,
                    null,
                    addSeries
                }
            ),
            30,
            new FlowPanel(1, 10, 10, new Object[]{ok, cancel})
        }
    );
    p.setInsets(20);
    p.setPreferredSize(new Dimension(280, 300));

    // Enter in the name field confirms and hides the dialog at once.
    name.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        confirm = true;
        setVisible(false);
      }
    });

    ok.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Checks team, then series, then season; the first one that is missing shows an
        // information message and keeps the dialog open. The series message uses the current sport
        // module's wording.
        if (team.getSelectedItem() == null)
          JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("please.select.a.team"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
        else if (series.getSelectedItem() == null)
          JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), MessageFormat.format(resourceBundle.getString("please.select.a.0"), SportModule.getCurrent().getSeriesText()), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
        else if (season.getSelectedItem() == null)
          JOptionPane.showMessageDialog(FastDrawController.getUI().getFrame(), resourceBundle.getString("please.select.a.season"), Commons.getAppName(), JOptionPane.INFORMATION_MESSAGE);
        else
        {
          confirm = true;
          setVisible(false);
        }
      }
    });

    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setVisible(false);
      }
    });

    addTeam.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        (new NewTeamAction(NewPlayDialog.this)).exec();
        // The combo box was built from the label list at construction, so a team added by the
        // action appears only after the model is rebuilt from the project. The library's selected
        // team is then reselected.
        team.setModel(new DefaultComboBoxModel(Project.getCurrent().teamSet.getLabels()));
        team.setSelectedItem(FastDrawController.currentPlayLibrary().getSelectedTeam());
      }
    });

    addSeries.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        (new NewSeriesAction(NewPlayDialog.this)).exec();
        // Rebuilds the series list after the action in the same way, then selects the library's
        // selected series.
        series.setModel(new DefaultComboBoxModel(Project.getCurrent().seriesSet.getLabels()));
        series.setSelectedItem(FastDrawController.currentPlayLibrary().getSelectedSeries());
      }
    });

    getContentPane().add(p);
    // The dialog is packed before it is positioned, because the centring below needs its final
    // width and height.
    pack();

    Rectangle screen = getGraphicsConfiguration().getBounds();
    // Centres the dialog on its screen's bounds; for example, a 300 by 340 dialog on a 1920 by
    // 1080 screen at the origin is placed at (810, 370).
    setLocation(screen.x + (screen.width - getWidth()) / 2, screen.y + (screen.height - getHeight()) / 2);
    // Blocks here until the dialog is hidden, because it is modal.
    setVisible(true);
  }

}
