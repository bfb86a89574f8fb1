/*
 * Walks an HTML string span by span and lets a visitor supply new inner content for spans that
 * carry a sql or extern attribute, rebuilding the string after each change. The visitor can end
 * the scan early through isDone, and can replace the opening tag of a sql span through
 * getProcessedTag.
 */
package com.wellarel.fastscout.stats;

/**
 * Scans through html for stat spans and makes replacements.
 *
 */
public class StatScanner {

    private StatVisitor visitor;


    /**
     * Client callback for visiting html stat spans.
     */
    public interface StatVisitor {
        public String processStat(String qname, String tag, String oldData);
        public String processExtern(String qname, String tag);
        public boolean isDone();
        public String getProcessedTag();
    }


    public StatScanner(StatVisitor visitor) {
        this.visitor = visitor;
    }


    /**
     * Each span needs a closing tag after its opening tag. For '<span sql="$b$m$c$1">12</span>'
     * the visitor receives qname "$b$m$c$1", the whole opening tag and old data "12"; a null
     * result leaves the span unchanged. Each search starts one past the previous span's start, so
     * the scan moves forward after a rebuild.
     */
    public String process(String html) {
        int start = -1;

        while (!visitor.isDone() && (start = html.indexOf("<span ", start+1)) != -1) {
            int tagEnd = html.indexOf(">", start) + 1;
            int dataEnd = html.indexOf("</span>", tagEnd);
            String tag = html.substring(start, tagEnd);
            String oldData = html.substring(tagEnd, dataEnd);

            String data = null;
            int attrStart;
            int attrEnd;

            if ((attrStart = tag.indexOf(" sql=\"")) > 0 && (attrEnd = tag.indexOf("\"", attrStart + 8)) > 0 && attrStart != attrEnd) {
                String qname = tag.substring(attrStart + 6, attrEnd);
                data = visitor.processStat(qname, tag, oldData);
                if (visitor.getProcessedTag() != null) {
                    tag = visitor.getProcessedTag();
                }
            } else if ((attrStart = tag.indexOf(" extern=\"")) > 0 && (attrEnd = tag.indexOf("\"", attrStart + 10)) > 0 && attrStart != attrEnd) {
                String qname = tag.substring(attrStart + 9, attrEnd);
                data = visitor.processExtern(qname, tag);
            }
            if (data != null) {
                html = html.substring(0, start) + tag + data + html.substring(dataEnd);
            }
        }
        return html;
    }
}
