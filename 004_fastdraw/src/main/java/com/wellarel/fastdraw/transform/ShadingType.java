/*
 * Maps each shading stencil class to the name used in the XML type attribute, in both directions:
 * mapId looks up by the stencil's exact class and mapXmlName looks up by name, ignoring case.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.fastdraw.stencil.OvalShadingStencil;
import com.wellarel.fastdraw.stencil.RectangleShadingStencil;
import com.wellarel.fastdraw.stencil.ShadingStencil;
import com.wellarel.fastdraw.stencil.TrapezoidShadingStencil;

public enum ShadingType {
    RECTANGLE("Rectangle", RectangleShadingStencil.class),
    OVAL("Oval", OvalShadingStencil.class),
    TRAPEZOID("Trapezoid", TrapezoidShadingStencil.class);
    
    private String xmlName;
    private Class<? extends ShadingStencil> stencilClass;

    private ShadingType(String xmlName, Class<? extends ShadingStencil> stencilClass) {
        this.xmlName = xmlName;
        this.stencilClass = stencilClass;
    }

    public String getXmlName() {
        return xmlName;
    }

    public Class<? extends ShadingStencil> getStencilClass() {
        return stencilClass;
    }

    public static ShadingType mapId(ShadingStencil stencil) {
        for (ShadingType shadingType  : values()) {
            // Class equality, not instanceof, so a subclass of a listed stencil class gets null.
            if (shadingType.getStencilClass().equals(stencil.getClass())) {
                return shadingType;
            }
        }
        return null;
    }

    public static ShadingType mapXmlName(String name) {
        for (ShadingType xmlSortBy : values()) {
            // Case-insensitive match, so "oval" and "OVAL" both give OVAL; an unknown name gives
            // null.
            if (xmlSortBy.getXmlName().compareToIgnoreCase(name) == 0) {
                return xmlSortBy;
            }
        }
        return null;
    }
}
