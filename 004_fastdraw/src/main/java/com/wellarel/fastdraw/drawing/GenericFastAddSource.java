/*
 * Default fast-add source that never supplies stencils: it cannot fast-add, advance or reset,
 * returns null for the current stencils, and only stores an on/off flag.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.fastdraw.stencil.Stencil;

import java.util.List;

public class GenericFastAddSource implements FastAddSource
{
    /**
     * Static, so a change made through any instance applies to all of them.
     */
    static boolean enabled = false;

    public boolean advance()
    {
        return false;
    }

    public boolean canFastAdd( Frame frame )
    {
        return false;
    }

    public boolean reset( Frame frame )
    {
        return false;
    }

    public List<Stencil> getCurrent( boolean hasBall )
    {
        return null;
    }

    public boolean supportsBallPossession()
    {
        return false;
    }

    public boolean isFastAddEnabled()
    {
        return enabled;
    }

    public void setFastAddEnabled( boolean enabled )
    {
        GenericFastAddSource.enabled = enabled;
    }

    public boolean isCustomizable()
    {
        return false;
    }

    public void showCustomizeDialog()
    {
    }
}
