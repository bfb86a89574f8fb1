package com.wellarel.fastdraw.stencil;

/**
 * A convenience class used to capture shading operations.
 */
public abstract class ShadingStencil extends Stencil
{
  /**
   * A fixed render level shared by every shading stencil.
   */
  public int getRenderLevel()
  {
    return 10;
  }
}
