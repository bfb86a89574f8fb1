/*
 * Spanish-locale defaults, chosen by ResourceBundle lookup, switching the page size to ISO A4.
 */
package com.wellarel.fastdraw;

import javax.print.attribute.standard.MediaSizeName;

/**
 * Localized changes to FastDrawDefaults
 *
 */
public class FastDrawDefaults_es extends FastDrawDefaults
{
    public MediaSizeName getPageSize()
    {
        return MediaSizeName.ISO_A4;
    }
}
