package com.wellarel.fastdraw.transform;

import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Moves one part of a project between the fdb model and its XML element.
 */
public interface TransformProject {
    /**
     * fdb2xml writes this part of project to writer. xml2fdb reads the same part back, and project
     * is the only place its result can go.
     */
    void fdb2xml(Project project, XMLSimpleStreamWriter writer) throws XMLStreamException;

    void xml2fdb(Project project, XMLStreamReader reader) throws XMLStreamException;
}
