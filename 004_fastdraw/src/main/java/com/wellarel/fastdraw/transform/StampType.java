/*
 * Pairs each stamp kind with the name written in the XML type attribute and with the stencil class
 * that draws it, and looks up in either direction. mapId matches a stencil by its exact runtime
 * class and mapXmlName matches a name without regard to case. Both return null when nothing
 * matches.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.fastdraw.stencil.BallStencil;
import com.wellarel.fastdraw.stencil.ConeStencil;
import com.wellarel.fastdraw.stencil.DrDishStencil;
import com.wellarel.fastdraw.stencil.FlagStencil;
import com.wellarel.fastdraw.stencil.GoalStencil;
import com.wellarel.fastdraw.stencil.HandoffStencil;
import com.wellarel.fastdraw.stencil.HoopStencil;
import com.wellarel.fastdraw.stencil.SVGStencil;
import com.wellarel.fastdraw.stencil.Stencil;
import com.wellarel.fastdraw.stencil.TheGunStencil;

/**
 * Links each stamp stencil class to the name used in the type attribute.
 */
public enum StampType {
    BALL("Ball", BallStencil.class),
    CONE("Cone", ConeStencil.class),
    FLAG("Flag", FlagStencil.class),
    HOOP("Hoop", HoopStencil.class),
    HANDOFF("Handoff", HandoffStencil.class),
    GOAL("Goal", GoalStencil.class),
    THE_GUN("TheGun", TheGunStencil.class),
    SVG_TYPE("SVG", SVGStencil.class),
    DR_DISH("DrDish", DrDishStencil.class);

    private String xmlName;
    private Class<? extends Stencil> stencilClass;

    private StampType(String xmlName, Class<? extends Stencil> stencilClass) {
        this.xmlName = xmlName;
        this.stencilClass = stencilClass;
    }

    public String getXmlName() {
        return xmlName;
    }

    public Class<? extends Stencil> getStencilClass() {
        return stencilClass;
    }

    public static StampType mapId(Stencil stencil) {
        for (StampType stampType : values()) {
            // The match is on the exact class, so an instance of a subclass of BallStencil finds
            // no entry and gives null; a null stencil throws NullPointerException here.
            if (stampType.getStencilClass().equals(stencil.getClass())) {
                return stampType;
            }
        }
        return null;
    }

    public static StampType mapXmlName(String name) {
        for (StampType stampType : values()) {
            // Case is ignored, so "ball" and "BALL" both give BALL; a null name throws
            // NullPointerException from compareToIgnoreCase.
            if (stampType.getXmlName().compareToIgnoreCase(name) == 0) {
                return stampType;
            }
        }
        return null;
    }
}
