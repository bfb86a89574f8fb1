/*
 * Extends the rooted print template with four optional element lists for titles, personnel, plays
 * and playbooks, each read and written by Simple XML as inline entries. Id lookups for each list
 * go through getPrimitiveSetById. getElementById sends the personnel, fdPlays and title types to
 * their own lists first and falls back to the superclass. addTo merges these lists into another
 * template of the same class, and getNamedTopicFrames derives the frame names offered by the topic
 * cell editor's menu.
 */
package com.wellarel.fastscout.print.template;

import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.RootedTemplate;
import com.wellarel.commons.print.template.elements.ListElement;
import com.wellarel.commons.print.template.elements.TableElement;
import com.wellarel.commons.print.template.elements.TextElement;
import com.wellarel.fastscout.print.TopicCell;
import com.wellarel.fastscout.print.template.elements.FdPlaysElement;
import com.wellarel.fastscout.print.template.elements.PersonnelElement;
import com.wellarel.fastscout.print.template.elements.PlaybookElement;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The Fastscout report-specific subclass of {@link com.wellarel.commons.print.template.RootedTemplate}.
 * Adds title, personnel, play and playbook element lists.
 *
 */
@Root
public class FastScoutTemplate extends RootedTemplate {
    @Override
    public void addTo(LayoutTemplate tt) {
        super.addTo(tt);
        // The cast requires tt to be a FastScoutTemplate; any other LayoutTemplate throws
        // ClassCastException after the superclass merge has already run.
        FastScoutTemplate t=(FastScoutTemplate)tt;
        mergePrimitiveSetList(t.titleElements,titleElements);
        mergePrimitiveSetList(t.personnelElements,personnelElements);
        mergePrimitiveSetList(t.fdPlaysElements,fdPlaysElements);
        mergePrimitiveSetList(t.fdPlaybookElements,fdPlaybookElements);
    }

    /**
     * Overrides the super {@link com.wellarel.commons.print.template.RootedTemplate#getElementById(String, String) }
     * method to check the personnel, plays and title elements first.
     * @param type the type of the template component to find.
     * @param id the {@link com.wellarel.commons.print.template.PrimitiveSet#id} of the template component to find.
     * @return the matching component, or null if none could be found.
     */
    @Override
    public PrimitiveSet getElementById(String type, String id) {
        PrimitiveSet ps=null;
        if( "personnel".equals(type) ) { ps=getPersonnelElementById(id); }
        else if( "fdPlays".equals(type) ) { ps=getPlaysElementById(id); }
        else if( "title".equals(type) ) { ps=getTitleElementById(id); }
        // Falls back to the superclass when the type is not one of the three handled here, which
        // includes playbook types, and also when the id is not found in the matching list.
        if( ps==null ) return super.getElementById(type,id);
        return ps;
    }

    /**
     * With inline=true the entries sit directly under the root element with no wrapper. With
     * required=false a missing entry leaves the list empty rather than null.
     */
    @ElementList(required=false, entry="titleElement", inline=true, type=PrimitiveSet.class)
    public List<PrimitiveSet> titleElements=new ArrayList<PrimitiveSet>();

    public PrimitiveSet getTitleElementById(String id) {
        return getPrimitiveSetById(id,titleElements,false);
    }


    @ElementList(required=false, entry="personnelElement", inline=true, type=PersonnelElement.class)
    public List<PersonnelElement> personnelElements=new ArrayList<PersonnelElement>();

    public PersonnelElement getPersonnelElementById(String id) {
        return getPrimitiveSetById(id,personnelElements,false);
    }

    @ElementList(required=false, entry="fdPlaysElement", inline=true, type=FdPlaysElement.class)
    public List<FdPlaysElement> fdPlaysElements=new ArrayList<FdPlaysElement>();

    public FdPlaysElement getPlaysElementById(String id) {
        return getPrimitiveSetById(id,fdPlaysElements,false);
    }

    @ElementList(required=false, entry="fdPlaybookElement", inline=true, type=PlaybookElement.class)
    public List<PlaybookElement> fdPlaybookElements=new ArrayList<PlaybookElement>();

    public PlaybookElement getPlaybookElementById(String id) {
        return getPrimitiveSetById(id,fdPlaybookElements,false);
    }
    /**
     * Builds a new list on each call, so callers may append to it. It takes the ids of
     * allTopicsSets, with a null id becoming DEFAULT, and drops any id also used by a text, list,
     * table, plays or personnel element. For example, ids [null, "Box", "Wide"] plus a text
     * element "Box" give [DEFAULT, "Wide"]. List.remove drops only the first match, so a name
     * repeated in allTopicsSets leaves one copy.
     */
    public List<String> getNamedTopicFrames() {
        List<String> sections=new ArrayList<String>();
        for( PrimitiveSet pset:allTopicsSets ) {
            sections.add(pset.id==null ? TopicCell.DEFAULT : pset.id);
        }
        for( TextElement pset:textElements ) {
            // Unnamed elements have nothing to remove and are skipped.
            if( pset.id!=null ) sections.remove(pset.id);
        }
        for( ListElement pset:listElements ) {
            if( pset.id!=null ) sections.remove(pset.id);
        }
        for( TableElement pset:tableElements ) {
            if( pset.id!=null ) sections.remove(pset.id);
        }
        for( FdPlaysElement pset:fdPlaysElements ) {
            if( pset.id!=null ) sections.remove(pset.id);
        }
        for( PersonnelElement pset:personnelElements ) {
            if( pset.id!=null ) sections.remove(pset.id);
        }
        return sections;
    }

}
