/*
 * Represents a saved report layout: rows of cells plus a chosen template and style, stored as an
 * entry keyed by uuid under the reports tree of the shared Data store. getReport and getReports
 * rebuild reports from that tree, and store, hide, rename and createReport write back to it.
 * Template lookup for the custom style prefers XML saved in a given document, then XML saved on
 * the report itself, before the style's plain template. Reports sort by name, ignoring case.
 */
package com.wellarel.fastscout.print;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.engine.TemplateManager.Style;
import com.wellarel.fastscout.Data;
import com.wellarel.fastscout.documents.Document;
import com.wellarel.fastscout.print.template.FastScoutTemplate;
import com.wellarel.fastscout.topics.Topic;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;

public class Report extends RowList implements Comparable<Report>
{
	/**
	 * uuid is the key of this report's entry under the reports tree; templateName and styleName
	 * pick a folder pair under the master templates folder.
	 */
	private String uuid;
	private String name;
	private String templateName;
	private String styleName;
	
	public Report(String uuid, String name) 
	{
		this.uuid = uuid;
		this.name = name;
	}
    
    public Report copyReport( Report report )
    {
        // Only the source report's stored data is read; the cells, template and style are loaded
        // into this report, which is then returned.
        DataTree data = checkReportData( report.getUuid() );
        // Returns null without changing this report when the source report has no stored entry.
        if( data == null )
        {
            return null;
        }
        
        // deserialize
        deSerialize( data.getString( "cells" , "" ) );
        // Missing template or style values default to Seattle and Green, the same defaults
        // getReport uses.
        templateName = data.getString("template","Seattle");
        styleName = data.getString("style","Green");

        return this;
    }

    public int compareTo( Report o )
    {
        // Case is ignored, so "alpha" sorts before "Beta", and two reports with the same name
        // compare as 0 even when their uuids differ.
        return name.compareToIgnoreCase( o.name );
    }
	
	public String toString()
	{
		return name;
	}
	
	public boolean equals(Object o) 
	{
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Report report = (Report) o;
        // Reports match only with the same uuid, template, style and cell-by-cell equal rows; a
        // null templateName or styleName matches only another null.
        if ( uuid != null ? !uuid.equals( report.uuid ) : report.uuid != null ) return false;
        if( size() != report.size() )
        {
            return false;
        }
        if( !StringUtils.equals( templateName, report.templateName ))
        {
            return false;
        }
        if( !StringUtils.equals( styleName, report.styleName ))
        {
            return false;
        }
        for( int i = 0 ; i < size() ; i++ )
        {
            if( get(i).size() != report.get(i).size() )
            {
                return false;
            }
            for( int j = 0 ; j < get(i).size() ; j++ )
            {
                if( !get(i).get(j).equals( ((CellRow) report.get(i)).get(j) ) )
                {
                    return false;
                }
            }
        }
        return true;
    }
    
    public int hashCode()
    {
        int result = super.hashCode();
        // Mixes the uuid into the inherited hash with the usual multiply-by-31 step.
        result = 31 * result + ( uuid != null ? uuid.hashCode() : 0 );
        return result;
    }
	
	public void hide() 
	{
		// Hiding only sets a flag on the stored entry, which getReports then skips; if no entry
		// exists, nothing happens.
		DataTree report = checkReportData(uuid);
		if(report != null) {
			report.put("hide", true);
		}
	}
	
	public void rename(JDialog owner)
	{
		// getReportData creates the entry if it is absent. Cancelling the dialog returns null and
		// changes nothing, and only the stored name is updated, not this object's name field.
		DataTree report = getReportData(uuid);
		String name = JOptionPane.showInputDialog(owner, "Rename report:", report.getString("name","unknown"));
		if(name != null) {
			report.put("name", name);
		}
	}
	
	public void store() 
	{
		// Writes all four stored values, creating the entry if needed; the cells are stored in
		// serialize's text form so deSerialize can read them back.
		DataTree data = getReportData(uuid);
		data.put("name", name);
		StringBuilder sb = serialize();
		data.put("cells", sb.toString());
		data.put("template", templateName);
        data.put("style", styleName);
    }
	
	public static void createReport(JDialog owner) 
	{
		String name = JOptionPane.showInputDialog(owner, "Enter a name for the new report:", "");
		// A cancelled dialog or a blank name such as "   " creates nothing.
		if(name == null || name.trim().length() == 0) return;
		
		// The new entry has a fresh random uuid, the name and empty cells but no template or
		// style, so getReport later fills in the defaults.
		String uuid = UUID.randomUUID().toString();
		DataTree report = getReportData(uuid);
		report.put("name", name);
		report.put("cells", "");
	}
	
	public static Report getReport(String reportUuid)
	{
		DataTree data = checkReportData(reportUuid);
		if(data == null) return null;
		
		// The entry's tree name is the uuid, so the rebuilt report keeps the key it was stored
		// under.
		Report report = new Report(data.getName(), data.getString("name","Unknown"));
		report.deSerialize(data.getString("cells", ""));

        report.templateName = data.getString("template", "Seattle");
        report.styleName = data.getString("style", "Green");

        // if the template file for the chosen template and style is missing, fall back to the defaults
        File f = new File(new File(new File(FSTemplateLibrary.templateManager.getMasterTemplatesFolder(), report.templateName), report.styleName), "template.xml");
        if (!f.exists() || !f.canRead()) {
            report.templateName = "Seattle";
            report.styleName = "Green";
        }

		return report;
	}
	
	private static DataTree checkReportData(String reportUuid) {
		// Looks the uuid up with getDataTree, so a missing entry gives null; getReportData goes
		// through putDataTree instead.
		return Data.data.putDataTree("reports").getDataTree(reportUuid);
	}

	private static DataTree getReportData(String reportUuid) {
		return Data.data.putDataTree("reports").putDataTree(reportUuid);
	}
	
	public static Vector<Report> getReports()
	{
		Vector<Report> reports = new Vector<Report>();
		// With no data store loaded, an empty list is returned.
		if(Data.data == null) return reports;
		
		// Children of the reports tree that are not trees are ignored, as are hidden entries and
		// any entry getReport cannot load.
		for( Object o : Data.data.putDataTree("reports") )
		{
			if( o instanceof DataTree )
			{
				if(!((DataTree)o).getBoolean("hide", false)) {
					// report is not hidden, add it
					Report r = getReport(((DataTree) o).getName());
					if(r != null) reports.add(r);
				}
			}
		}

		
		Collections.sort( reports );
		return reports;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getTemplateName()
    {
		return templateName;
	}

	public void setTemplateName(String templateName)
    {
		this.templateName = templateName;
	}

	public String getStyleName()
    {
		return styleName;
	}

	public void setStyleName(String styleName)
    {
		this.styleName = styleName;
	}

	public String getUuid()
	{
		return uuid;
	}

    /**
     * Get the template for this report without a document context. Only a report-level customization, if any, is applied.
     */
    public FastScoutTemplate getTemplate()
    {
        return getTemplate( null ); // without a document only the report-level customization is considered
    }

    /**
     * Get the (possibly customized) template for this report in the context of the given document.
     */
    public FastScoutTemplate getTemplate(Document document)
    {
        Style style = getTemplateStyle();

        // Customizations are looked up only when the style's folder is named Custom; otherwise, or
        // when none is stored, the template comes straight from the style folder.
        if( "Custom".equals( style.getDir().getName() ))
        {
            // there is a custom template for this one, see if a previous version is available to use
            String previousCustomization = getCustomization(style, document);
            if(previousCustomization != null && previousCustomization.length() > 0)
            {
                return ( FastScoutTemplate ) FSTemplateLibrary.templateManager.getLayoutTemplate(style.getDir(), previousCustomization, null);
            }
        }

        return ( FastScoutTemplate ) FSTemplateLibrary.templateManager.getLayoutTemplate(style.getDir(), null, null);
    }


    /**
     * Get the template style for this report.
     */
    public Style getTemplateStyle() {
        return FSTemplateLibrary.templateManager.loadTemplateStyle( templateName, styleName);
    }

    /**
     * Get the last version of this report customized in the given document, if any
     */
    public String getCustomization(Style style, Document document)
    {
    	// Only the style whose name matches the custom template name can carry customizations; any
    	// other style returns null at once.
    	if(!TemplateCustomizationDialog.getCustomTemplateName().equals(style.getName())) return null;
    	
    	String result = null;
    	// Document-level XML wins over report-level XML. Both are keyed by the template's name,
    	// and an empty string counts as absent.
    	if(document != null) 
    	{
    		// look for customization in document first
    		result = getDocCustomization(style, document);
    		if(result != null && result.length() > 0) return result;
    	}
    	
    	// no document-specific customization found, look for default in report
        DataTree reportData = checkReportData(uuid);
        if(reportData != null) {
            DataTree custom = reportData.getDataTree("customTemplates");
            if(custom != null) {
                result = custom.getString( style.getTemplate().getName());
                if(result != null && result.length() > 0) return result;
            }
        }

        return null;
    }
    
    String getDocCustomization(Style style, Document document) 
    {
        // Document customizations are nested by report uuid and then template name, so one
        // document can hold different XML for each report.
        DataTree docCust = document.getData().getDataTree("customTemplates");
        if(docCust != null) 
        {
            DataTree reportCust = docCust.getDataTree(getUuid());
            if(reportCust != null) 
            {
                String result = reportCust.getString( style.getTemplate().getName() );
                if(result != null && result.length() > 0) return result;
            }
        }
        return null;
	}
    
    public void putCustomization(Style style, Document document, String xml)
    {
        // The report is stored first so its entry exists. The XML then goes to the document when
        // one is given, and otherwise to the report's own customTemplates tree.
        store();
        if(document != null) 
        {
            document.getData().putDataTree("customTemplates").putDataTree(getUuid()).put( style.getTemplate().getName(), xml );
        } 
        else
        {
            getReportData(getUuid()).putDataTree("customTemplates").put( style.getTemplate().getName(), xml );
        }
    }
    
    public boolean hasDocCustomization(Style style, Document document)
    {
		// A null document never counts as having a document customization.
		return document != null && getDocCustomization(style, document) != null;
	}

	public boolean hasDocCustomization(Document document)
    {
	    return hasDocCustomization(getTemplateStyle(), document);
	}

    /**
     * Get the list of all topics in the report
     * @return List of topics
     */
    public List<Topic> getTopics() {
        List<Topic> result = new ArrayList<Topic>();
        accumulateTopics(result);
        return result;
    }

}
