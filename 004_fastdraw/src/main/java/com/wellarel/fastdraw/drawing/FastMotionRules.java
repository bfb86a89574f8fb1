/*
 * Declares the rules routes follow between stencils: whether a route type snaps its end to a
 * stencil, its term, and which route type joins two stencils.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.fastdraw.stencil.RouteStencil;
import com.wellarel.fastdraw.stencil.Stencil;

public interface FastMotionRules {

    public boolean snapEnd(RouteStencil.RouteType type, Stencil stencil);

    public String getMotionTerm(RouteStencil.RouteType type);
    
    public RouteStencil.RouteType getMotionType(Stencil stencil, boolean wb, Stencil stencil2, boolean wb2);

}
