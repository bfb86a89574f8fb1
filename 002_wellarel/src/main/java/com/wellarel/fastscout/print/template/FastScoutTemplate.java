/*
 * Serves as the template root for FastScout printing, adding four XML-read lists of primitive sets
 * (title, personnel, plays and playbook elements) to those RootedTemplate keeps. addTo runs the
 * base merge and then merges each of these lists into the given template. getElementById first
 * searches the list matching the rule id, then falls back to the base lookup. getNamedTopicFrames
 * offers the topic set ids that are not also used as ids of text, list, table, plays or personnel
 * elements.
 */
package com.wellarel.fastscout.print.template;

import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.RootedTemplate;
import com.wellarel.fastscout.print.TopicCell;
import com.wellarel.fastscout.print.template.elements.FdPlaysElement;
import com.wellarel.fastscout.print.template.elements.PersonnelElement;
import com.wellarel.fastscout.print.template.elements.PlaybookElement;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class FastScoutTemplate extends RootedTemplate {

    public void addTo(LayoutTemplate t) {
        super.addTo(t);
        // The cast requires the other template to be a FastScoutTemplate; any other LayoutTemplate
        // type throws ClassCastException here.
        FastScoutTemplate template = (FastScoutTemplate)t;
        mergePrimitiveSetList(template.titleElements, titleElements);
        mergePrimitiveSetList(template.personnelElements, personnelElements);
        mergePrimitiveSetList(template.fdPlaysElements, fdPlaysElements);
        mergePrimitiveSetList(template.fdPlaybookElements, fdPlaybookElements);
    }

    public PrimitiveSet getElementById(String ruleId, String id) {
        PrimitiveSet ps = null;
        if ("personnel".equals(ruleId)) {
            ps = getPersonnelElementById(id);
        } else if ("fdPlays".equals(ruleId)) {
            ps = getPlaysElementById(id);
        } else if ("title".equals(ruleId)) {
            ps = getTitleElementById(id);
        }
        // A rule id other than the three handled above, or a null result from the matching list,
        // falls back to the base class lookup.
        return ps == null ? super.getElementById(ruleId, id) : ps;
    }

    //-----------------------------------------
    // Title Elements
    //-----------------------------------------

    @ElementList(required = false, entry="titleElement", inline = true, type = PrimitiveSet.class)
    public List<PrimitiveSet> titleElements = new ArrayList<PrimitiveSet>();

    public PrimitiveSet getTitleElementById(String id) {
        return getPrimitiveSetById(id, titleElements, false);
    }

    //-----------------------------------------
    // Personnel Elements
    //-----------------------------------------

    @ElementList(required = false, entry="personnelElement", inline = true, type = PersonnelElement.class)
    public List<PersonnelElement> personnelElements = new ArrayList<PersonnelElement>();

    public PersonnelElement getPersonnelElementById(String id) {
        return getPrimitiveSetById(id, personnelElements, false);
    }

    //-----------------------------------------
    // Play Elements
    //-----------------------------------------

    @ElementList(required = false, entry="fdPlaysElement", inline = true, type = FdPlaysElement.class)
    public List<FdPlaysElement> fdPlaysElements = new ArrayList<FdPlaysElement>();

    public FdPlaysElement getPlaysElementById(String id) {
        return getPrimitiveSetById(id, fdPlaysElements, false);
    }

    //-----------------------------------------
    // Playbook Elements
    //-----------------------------------------

    @ElementList(required = false, entry="fdPlaybookElement", inline = true, type = PlaybookElement.class)
    public List<PlaybookElement> fdPlaybookElements = new ArrayList<PlaybookElement>();

    public PlaybookElement getPlaybookElementById(String id) {
        return getPrimitiveSetById(id, fdPlaybookElements, false);
    }

    public List<String> getNamedTopicFrames() {
        List<String> sections = new ArrayList<String>();
        // Starts from every topic set id, with unnamed sets listed as TopicCell.DEFAULT. For
        // example, topic sets null, "wide" and "roster" plus a personnel element "roster" give
        // [DEFAULT, "wide"].
        for (PrimitiveSet pset: allTopicsSets) sections.add(pset.id == null ? TopicCell.DEFAULT : pset.id);
        // remove deletes only the first match, so an id that appears twice among the topic sets
        // keeps one copy.
        for (PrimitiveSet pset: textElements) if (pset.id != null) sections.remove(pset.id);
        for (PrimitiveSet pset: listElements) if (pset.id != null) sections.remove(pset.id);
        for (PrimitiveSet pset: tableElements) if (pset.id != null) sections.remove(pset.id);
        for (PrimitiveSet pset: fdPlaysElements) if (pset.id != null) sections.remove(pset.id);
        for (PrimitiveSet pset: personnelElements) if (pset.id != null) sections.remove(pset.id);
        // A new list is built on each call, so a caller may add to it; TopicCellEditor appends
        // NONE.
        return sections;
    }
}
