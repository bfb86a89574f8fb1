package com.wellarel.fastscout.stats.editor.scraper;

import java.io.FileOutputStream;
import java.io.IOException;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Builds the roster XML: a root element holding one child element per object, with the object's
 * data as attributes.
 */
public class xmlout 
{
    Document doc;
    public Element xmlroot;
    Element current;

    public xmlout(String rootName)
    {
        doc = DocumentHelper.createDocument();
        xmlroot = doc.addElement(rootName);
        // Data added before the first addObject goes onto the root.
        current = xmlroot;
    }

    /**
     * Starts a new object under the root; the data added next goes to it.
     */
    public void addObject(String name)
    {
        // Each call moves current to a new child. Earlier objects can still take data through the
        // Element overload.
        current = xmlroot.addElement(name);
    }

    public void addObjectData(Element e, String name, String value)
    {
        // Adding a name that is already present replaces that attribute's value.
        e.addAttribute(name, value);
    }

    public void addObjectData(String name, String value)
    {
        addObjectData(current, name, value);
    }

    public void output(String fileName) throws IOException
    {
        // Overwrites any existing file and writes indented XML.
        XMLWriter writer = new XMLWriter(new FileOutputStream(fileName), OutputFormat.createPrettyPrint());
        writer.write(doc);
        writer.close();
    }
}
