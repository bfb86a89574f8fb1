/*
 * A ResourceBundle whose values come from getter methods rather than a properties file.
 * handleGetObject accepts only names listed in keys and reads each one as a bean property with
 * BeanUtils, so "pageSize" maps to getPageSize. Locale variants subclass it and override getters,
 * and ResourceBundle.getBundle picks the subclass for the default locale when the class loads.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.print.attribute.standard.MediaSizeName;

import org.apache.commons.beanutils.BeanUtils;

/**
 * Default Configuration options for FastDraw
 *
 */
public class FastDrawDefaults extends ResourceBundle
{
    private static final FastDrawDefaults current = (FastDrawDefaults) ResourceBundle.getBundle("com.wellarel.fastdraw.FastDrawDefaults");

    public static FastDrawDefaults getCurrent()
    {
        return current;
    }

    /**
     * A new default needs both a getter and its name here, or handleGetObject returns null for it.
     */
    private static Vector<String> keys = new Vector<String>(Arrays.asList(new String[]{
        "pageSize",
    }));

    public Enumeration<String> getKeys()
    {
        return keys.elements();
    }

    protected Object handleGetObject(String key)
    {

        if (!keys.contains(key))
            return null;

        try
        {
            // BeanUtils.getProperty returns the property's String form, not the MediaSizeName
            // object.
            return BeanUtils.getProperty(this, key);
        }
        catch (Exception e)
        {
            // On any reflection failure the error is reported and the key reads as null.
            new UnhandledExceptionHandler().uncaughtException(e);
            return null;
        }
    }

    public MediaSizeName getPageSize()
    {
        return MediaSizeName.NA_LETTER;
    }
}
