package com.wellarel.fastscout.stats.editor.scraper;

import java.util.Iterator;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class domTable 
{
    Element table;
    Element headerRow=null;
    
    private Elements datarows=null;
    
    domTable(){}
    domTable(Element tbl){
    table=tbl;
    // removing colgroup tags, avoids a bug in Jsoup with some column groups containing row tags.
    table.select("colgroup").remove();
    // the header is the first non-empty row whose first cell does not span columns
        if(table.children().size()>0)
            for(Element el: table.child(0).children()){
                if(el.children().size()>0){
                    if(el.child(0).hasAttr("colspan")) continue;
                    headerRow=el;
                    break;
                }
            }
    }
    /**
     * Computed once and cached, so later header changes are not seen; null when no header row was
     * found.
     */
    Elements dataRows(){
        if (datarows==null){ 
            datarows=getdatarows();
        }
        return datarows;
    }
    protected Elements getdatarows(){
        if(headerRow==null) return null;
        // With no rows after the header inside the first child, data rows come from the second
        // child of the table, so a header-only first section must have a sibling section or this
        // throws.
        return headerRow.nextElementSibling() == null ? table.child(1).children() : 
                    new Elements(table.child(0).children().subList(headerRow.elementSiblingIndex()+1, table.child(0).children().size()));
    
    }
}
