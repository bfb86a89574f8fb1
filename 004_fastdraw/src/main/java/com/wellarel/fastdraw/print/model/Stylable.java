/*
 * Implemented by objects that carry a print style and link to a parent Stylable.
 */
package com.wellarel.fastdraw.print.model;

public interface Stylable {
    public PrintStyle getStyle();
    public void setStyle(PrintStyle style);
    public String getStyleId();
    public Stylable getParent();
    public String getType();
    public String getTitle();
}
