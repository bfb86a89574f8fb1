package com.wellarel.fastdraw.court;

/**
 * Enum that represents the legacy WellaRel logo (V1), WellaRel Sports logo (V2)
 */
public enum LogoVersion
{
/**
 * Declaration order gives the ordinals, so new versions go at the end.
 */
V1,
V2,
}
