/*
 * Converts a Project to an XML document and back, driven by one table from element name to a
 * transform object that can write and read that element. Writing walks elementOrder. The project
 * transform opens the root element and leaves it open, each later transform writes its element
 * inside it, and the root is closed at the end. Before the plays transform runs, it is handed the
 * flex field slot mapping from the flexfields transform. Reading checks that the first element is
 * project, then scans the stream and hands each listed element name to its transform, which
 * advances the reader itself. The transforms live in one shared instance, so state they keep, such
 * as that mapping, is shared by every call on that instance.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.stencil.Stencil;
import com.wellarel.fastdraw.transform.ElementWriters.XMLSimpleStreamWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class ProjectTransformer {

	// Project elements
	public static final String PROJECT = "project";
  public static final String CURRENT_VERSION = "currentVersion";
	public static final String FILE_UUID = "fileUUID";
	public static final String FILE_WRITE_TIME = "fileWriteTime";
	public static final String FILE_CREATED = "fileCreated";
	public static final String FILE_MODIFIED = "fileModified";
	public static final String FLEXFIELDS_MODIFIED = "flexFieldsModified";
	public static final String SPORT = "sport";
	public static final String SORT_ASCENDING = "sortAscending";
	public static final String SORTBY = "sortBy";

  /**
   * Fixes the write order and the set of names read back. Index 0 must stay the root because
   * fdb2xml and xml2fdb both treat it specially. flexfields must precede plays so the plays
   * transform gets the mapping after flexfields has been written.
   */
  private static final String [] elementOrder= 
    new String[] {
      PROJECT,
      FILE_WRITE_TIME,
      FILE_CREATED,
      FILE_MODIFIED,
      FLEXFIELDS_MODIFIED,
      SPORT,
      SORT_ASCENDING,
      SORTBY,
      "seriesSet",
      "teams",
      "flexfields",
      "plays",
      "deletions",
    };
    

	/**
	 * Each name in elementOrder must have an entry here, because fdb2xml calls the looked-up
	 * transform without a null check.
	 */
	private final Map<String, TransformProject> mapElement2Transform = new HashMap<String, TransformProject>();

	/**
	 * Created eagerly when the class loads; getInstance always returns this object.
	 */
	private static ProjectTransformer instance = new ProjectTransformer();

	public static ProjectTransformer getInstance() {
		return instance;
	}

	private ProjectTransformer() {
		this.mapElement2Transform.put(PROJECT, new FastDrawProject());
		this.mapElement2Transform.put(FILE_WRITE_TIME,
				new ProjectFileWriteTime());
		this.mapElement2Transform.put(FILE_CREATED,
				new ProjectFileCreated());
		this.mapElement2Transform.put(FILE_MODIFIED,
				new ProjectFileModified());
		this.mapElement2Transform.put(FLEXFIELDS_MODIFIED,
				new ProjectFlexFieldsModified());
		this.mapElement2Transform.put(SPORT, new ProjectSport());
		this.mapElement2Transform.put(SORT_ASCENDING,
				new ProjectSortAscending());
		this.mapElement2Transform.put(SORTBY, new ProjectSortBy());
		this.mapElement2Transform.put("seriesSet",
				new SeriesSet());
		this.mapElement2Transform.put("teams",
				new Team());
		this.mapElement2Transform.put("flexfields",
				new FlexFields());
		this.mapElement2Transform.put("plays",
				new Plays());
		this.mapElement2Transform.put("deletions",
				new Deletions());
	}

	/**
	 * This and the other short overloads only supply a logger named after this class and delegate
	 * to the matching overload that takes a Logger.
	 */
	public boolean fdb2xml(File fdbFile, File xmlFile) throws Exception {
		return this.fdb2xml(fdbFile, xmlFile, Logger.getLogger(ProjectTransformer.class.getName()));
	}
   
	public byte[] fdb2xml(Project project) throws IOException, XMLStreamException {
		return this.fdb2xml(project, Logger.getLogger(ProjectTransformer.class.getName()));
	}
   
   public boolean fdb2xml(Project project, OutputStream outputStream) throws XMLStreamException {
      return this.fdb2xml(project, outputStream, Logger.getLogger(ProjectTransformer.class.getName()));
   }
   
	public Project xml2fdb(File xmlFile) throws IOException, XMLStreamException {
		return this.xml2fdb(xmlFile, Logger.getLogger(ProjectTransformer.class.getName()));
	}
   
	public Project xml2fdb(byte[] xmlByteArray) throws XMLStreamException, IOException {
		return this.xml2fdb(xmlByteArray, Logger.getLogger(ProjectTransformer.class.getName()));
	}
   
   public Project xml2fdb(InputStream inputStream) throws XMLStreamException {
   	return this.xml2fdb(inputStream, Logger.getLogger(ProjectTransformer.class.getName()));
   }
   
	public boolean fdb2xml(File fdbFile, File xmlFile, Logger logger)
		throws Exception 
	{
		// A null from Project.load is reported as false before the output file is created.
		Project project = Project.load(fdbFile);
		
		if (project == null)
			return false;

		boolean bCompleted = false;
		OutputStream outputStream = null;
		BufferedOutputStream outputBuffered = null;
		try 
		{
			outputStream = new FileOutputStream(xmlFile);
			// Closing the buffered stream in finally also closes the FileOutputStream under it;
			// the XML writer's own close does not close the stream it was given.
			outputBuffered = new BufferedOutputStream(outputStream, 1024000);

			bCompleted = fdb2xml(project, outputBuffered, logger);
		} 
		finally 
		{
			if (outputBuffered != null)
				outputBuffered.close();
		}
		
		return bCompleted;
	}

	/**
	 * Returns the XML as bytes, or null when the write reports failure. Exceptions from the write
	 * are logged as SEVERE and also end in null rather than propagating; only the final close can
	 * throw.
	 */
	public byte[] fdb2xml(Project project, Logger logger) throws IOException, XMLStreamException 
	{
		byte[] xmlByteArray = null;
		OutputStream outputStream = null;
		BufferedOutputStream outputBuffered = null;
		try 
		{
			outputStream = new ByteArrayOutputStream(1024000);
			outputBuffered = new BufferedOutputStream(outputStream, 1024000);
			
			if (fdb2xml(project, outputBuffered, logger))
			{
				logger.log(Level.FINE,  "outputStream.toByteArray");
				xmlByteArray = ((ByteArrayOutputStream)outputStream).toByteArray();
			}
		} 
		catch (Exception e)
		{
			logger.log(Level.SEVERE,  String.format("Error in toByteArray: %s", e.getMessage()));  
		}
		finally 
		{
			if (outputBuffered != null)
				outputBuffered.close();
		}
		return xmlByteArray;	
	}

	/**
	 * Returns true only when every element was written and the writer was flushed and closed. Any
	 * exception inside is logged by message and turns into false, so callers see failure through
	 * the return value, not an exception.
	 */
	public boolean fdb2xml(Project project, OutputStream outputStream, Logger logger) throws XMLStreamException 
	{
		boolean bCompleted = false;
		try
		{
	      // Get the flex fields object, because for the final write it will need to know
	      // about the flex field mappings when writing play attributes.  The mapping is
	      // handed to the plays transform before the plays are written.
	      FlexFields flexFields = (FlexFields)mapElement2Transform.get("flexfields");
	      // Both casts rely on the constructor registering FlexFields under flexfields and Plays
	      // under plays; the plays reference is then compared by identity in the loop.
	      Plays plays = (Plays)mapElement2Transform.get( "plays" );
	      
	      // Create the XML writing engine pieces
			XMLOutputFactory factory = XMLOutputFactory.newInstance();
			// The writer encodes UTF-8, matching the encoding declared in the document header
			// written next.
			XMLSimpleStreamWriter writer = new XMLSimpleStreamWriter( factory.createXMLStreamWriter( outputStream, "UTF-8") );
	
			// Print title
			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeNewline();
			writer.writeNewline();
			
         // The root transform runs before the indent is raised and leaves its start element open.
         // Every later element is written as its child, and the writeEndElement after the loop
         // closes it.
         String elementName = elementOrder[0];
         TransformProject transform = mapElement2Transform.get( elementName );
         transform.fdb2xml( project, writer );
         writer.incrementIndent();
         // All processing starts here!
         for (int i = 1; i < elementOrder.length; ++i) {
            elementName = elementOrder[i];
            transform = mapElement2Transform.get( elementName );
            // Identity check against the registered Plays instance. By this point the loop has
            // already run the flexfields transform, which comes earlier in elementOrder.
            if (transform == plays) {
               plays.setFlexFieldSlot2IDMap(flexFields.getMapFlexFieldSlot2ID());
            }
            transform.fdb2xml( project, writer );
         }
		   
	      writer.decrementIndent();
			writer.writeEndElement();
				
			writer.writeEndDocument();
			
			logger.log(Level.FINE, "Flushing writer");
			writer.flush();
			
			logger.log(Level.FINE,  "Closing writer");
			writer.close();
			
			bCompleted = true;
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, String.format("FDB2XML Error: %s", e.getMessage()));
		}
		
		logger.log(Level.FINE,  String.format("Completed FDB2XML (success = %s)", bCompleted));
		return bCompleted;
	}
	
	/**
	 * Closing the buffered stream also closes the FileInputStream it wraps; exceptions from
	 * opening or parsing propagate to the caller.
	 */
	public Project xml2fdb(File xmlFile, Logger logger) throws IOException, XMLStreamException 
	{
		Project project = null;
		BufferedInputStream inputBuffered = null;
		try 
		{
			InputStream inputStream = new FileInputStream(xmlFile);
			inputBuffered = new BufferedInputStream(inputStream, 1024000);

			project = xml2fdb(inputBuffered, logger);
		} 
		finally 
		{
			if (inputBuffered != null)
				inputBuffered.close();
		}
		
		return project;
	}
	
	public Project xml2fdb(byte[] xmlByteArray, Logger logger) throws XMLStreamException, IOException 
	{
		Project project = null;
		BufferedInputStream inputBuffered = null;
		try 
		{
			InputStream inputStream = new ByteArrayInputStream(xmlByteArray);
			inputBuffered = new BufferedInputStream(inputStream, 2048000);

			project = xml2fdb(inputBuffered, logger);
		} 
		finally 
		{
			if (inputBuffered != null)
				inputBuffered.close();
		}
		
		return project;	
	}
	
	/*
	 * THIS IS THE REAL PROCESS OF CONVERTING
	 */
	public Project xml2fdb(InputStream inputStream, Logger logger) throws XMLStreamException 
	{
		boolean bCompleted = false;
		Project project = null;
		
		
		XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
		// no DTDs or external entities in project files
		xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		
		// create empty project
		project = Project.createEmptyProjectForSport(Sport.BASKETBALL);

		// Parsing fills the empty Sport.BASKETBALL project created above, so any element absent
		// from the XML leaves that project's default, and a sport element, when present, replaces
		// the sport.
		XMLStreamReader reader = xmlInputFactory
				.createXMLStreamReader(inputStream);
		// Pending names. Each known element is handled once and removed, so a second occurrence of
		// the same name is logged as not processed instead of overwriting earlier data.
		List<String> elements = new ArrayList<String>();
		elements.addAll( Arrays.asList(elementOrder) );
		// nextTag skips whitespace, comments and processing instructions up to the first start
		// element; if that element is not project, the method returns null without reading
		// further.
		reader.nextTag();
		String startElement;
		startElement = elements.get(0);
      if ( startElement.compareTo( reader.getLocalName() ) != 0 ) {
         return null;
      }
      TransformProject transform = this.mapElement2Transform.get(startElement);
      // The root transform reads only attributes and does not advance the reader, so the loop
      // below starts with the events after the root's start tag.
      transform.xml2fdb( project, reader );
      elements.remove(0);
      int nStart = 0;
		// The loop matches names at any depth it reaches: a known name inside an unknown wrapper
		// element is still handed to its transform. Events a transform consumes by advancing the
		// reader never reach this loop.
		for (int event = reader.next(); event != XMLStreamReader.END_DOCUMENT; event = reader
				.next()) {
			switch (event) {
			case XMLStreamReader.START_ELEMENT:
				// nStart counts open elements seen by this loop. A simple-value transform consumes
				// only the text event, so the loop still sees that element's END_ELEMENT; for
				// example, fileWriteTime raises nStart from 0 to 1 and its end tag brings it back
				// to 0.
				++nStart;
				startElement = reader.getLocalName();
				
				String spaces = nStart == 1 ?    "\r\n" : String.format("%" + (nStart * 3) + "s\r\n", "");
				if (elements.contains(startElement)) {
				   logger.log(Level.FINE, String.format("XML for: %s", startElement));
				   
					transform = this.mapElement2Transform.get(startElement);
					
					// Only transforms derived from TransformProjectBase get the caller's logger,
					// and only on this read path; the root transform above is called without one.
					if (transform instanceof TransformProjectBase)
					   ((TransformProjectBase)transform).setLogger(logger);
					
					transform.xml2fdb( project, reader );
					elements.remove(startElement);
				} else {
					// Unknown element
				   logger.log(Level.WARNING, String.format("Found Element (%s) but not Processing", startElement));
				}

				break;
			case XMLStreamReader.END_ELEMENT:
            --nStart;
				
				break;
			case XMLStreamReader.CHARACTERS:
				String characterData = reader.getText();
				break;
			case XMLStreamReader.CDATA:
				String cdata = reader.getText();
				break;
			default:// ignore
			}
		}
		// Reaching END_DOCUMENT is taken as success. Parse errors surface as XMLStreamException or
		// as a runtime exception from a transform, not as a null return.
		bCompleted = true;
		logger.log(Level.FINE, String.format("FDB2XML Finished (Success = %s)", bCompleted));
		
		if (bCompleted && project != null)
			return project;
		
		return null;
	}
   
   
   /**
    * These three helpers build a fresh transform per call instead of using the instances in
    * mapElement2Transform; setFlexFieldSlot2IDMap is not called on the fresh Plays here.
    */
   public String getXMLForStencil( Stencil stencil ) {
      PlayStencils playStencils = new PlayStencils();
      return playStencils.getXML( stencil );
   }
   
   public String getXmlForPlay(Play play) {
      Plays plays = new Plays();
      return plays.getXml( play );
   }
   
   public String getXmlForFrame(Frame frame) {
      PlayFrames playFrames = new PlayFrames();
      return playFrames.getXml( frame );
   }
   
   
   




	// CLASSES THAT TRANSFORM EACH ELEMENT
	private class FastDrawProject extends TransformProjectBase {
		
		/**
		 * Written as the xsi:noNamespaceSchemaLocation value on the root element.
		 */
		public static final String xsdFile = "project.xsd";

		public void fdb2xml(Project project, XMLSimpleStreamWriter writer)
				throws XMLStreamException {
			// Write outstart element
			writer.writeStartElementNoNewline(PROJECT);

         // The xsi namespace is declared on the open root tag so the schema location attribute can
         // use the xsi prefix; all attributes go on that tag before the newline.
         writer.writeNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
         writer.writeAttribute("xsi:noNamespaceSchemaLocation", xsdFile);
         
        writer.writeAttribute( CURRENT_VERSION, String.valueOf(project.getFileVersion()));

			writer.writeAttribute( FILE_UUID, project.getUUID() );
			
			writer.writeNewline();
		}

		/**
		 * Collects the root attributes by local name. currentVersion must be present and numeric,
		 * or Integer.parseInt throws NumberFormatException; a missing fileUUID passes null to
		 * setUUID.
		 */
		public void xml2fdb(Project project, XMLStreamReader reader) {
			Map<String, String> attributes = new HashMap<String, String>();

			int count = reader.getAttributeCount();
			for (int i = 0; i < count; ++i)
				attributes.put(reader.getAttributeLocalName(i).toString(),
						reader.getAttributeValue(i));

			project.setFileVersion(Integer.parseInt(attributes
					.get(CURRENT_VERSION)));

			project.setUUID(attributes.get(FILE_UUID));

		}
	}

	private class ProjectFileWriteTime extends TransformProjectBase {

		/**
		 * Each simple element stores one value as text. Writing emits it with writeSimpleElement,
		 * and reading steps once with next() and parses getText(). The element must therefore
		 * contain text directly: an empty element leaves the reader on END_ELEMENT, where getText
		 * throws IllegalStateException.
		 */
		public void fdb2xml(Project project, XMLSimpleStreamWriter writer)
				throws XMLStreamException {
			// File WriteTime
			writer.writeSimpleElement(FILE_WRITE_TIME, project
					.getFileWriteTime());
		}

		public void xml2fdb(Project project, XMLStreamReader reader)
				throws XMLStreamException {
			reader.next();
			long lFileWriteTime = Long.parseLong(reader.getText());

			project.setFileWriteTime(lFileWriteTime);
		}
	}

	// //////////////// FILECREATED /////////////////
	private class ProjectFileCreated extends TransformProjectBase {

		public void fdb2xml(Project project, XMLSimpleStreamWriter writer)
				throws XMLStreamException {
			// Dates are stored as epoch milliseconds via getTime and rebuilt with new Date(long),
			// so the round trip keeps millisecond precision.
			writer.writeSimpleElement(FILE_CREATED, project.getCreated()
					.getTime());
		}

		public void xml2fdb(Project project, XMLStreamReader reader)
				throws XMLStreamException {
			reader.next();
			long lCreatedTime = Long.parseLong(reader.getText());
			project.setCreated(new Date(lCreatedTime));
		}

	}

	// // ///////////////////// FILEMODIFIED ////////////////////////////
	private class ProjectFileModified extends TransformProjectBase {

		public void fdb2xml(Project project, XMLSimpleStreamWriter writer)
				throws XMLStreamException {
			writer.writeSimpleElement(FILE_MODIFIED, project.getModified()
					.getTime());
		}

		public void xml2fdb(Project project, XMLStreamReader reader)
				throws XMLStreamException {
			reader.next();
			long lModifiedTime = Long.parseLong(reader.getText());
			project.setModified(new Date(lModifiedTime));
		}
	}

	// ////////////////// FLEXFIELDSMODIFIED //////////////////////////////
	private class ProjectFlexFieldsModified extends TransformProjectBase {

		public void fdb2xml(Project project, XMLSimpleStreamWriter writer)
				throws XMLStreamException {
			writer.writeSimpleElement(FLEXFIELDS_MODIFIED, project
					.getFlexfieldsModified().getTime());
		}

		public void xml2fdb(Project project, XMLStreamReader reader)
				throws XMLStreamException {
			reader.next();
			long lFlexModifiedTime = Long.parseLong(reader.getText());
			project.setFlexfieldsModified(new Date(lFlexModifiedTime));
		}

	}

	// /////////////////// SPORT //////////////////////
	private class ProjectSport extends TransformProjectBase {
		public void fdb2xml(Project project, XMLSimpleStreamWriter writer)
				throws XMLStreamException {
			writer.writeSimpleElement(SPORT, project.getSport().getName());
		}

		public void xml2fdb(Project project, XMLStreamReader reader)
				throws XMLStreamException {
			reader.next();
			// Reading upper-cases the text before Sport.valueOf, so a written name such as
			// basketball resolves to the BASKETBALL constant.
			String value = reader.getText().toUpperCase();
			project.setSport(Sport.valueOf(value));
		}

	}

	// //////////////////// SORTASCENDING ////////////////////
	private class ProjectSortAscending extends TransformProjectBase {
		public void fdb2xml(Project project, XMLSimpleStreamWriter writer)
				throws XMLStreamException {
			// Only the int 1 writes true; any other value, for example 2, writes false and reads
			// back as 0.
			writer.writeSimpleElement(SORT_ASCENDING, project
					.getSortAscending() == 1 ? true : false);
		}

		public void xml2fdb(Project project, XMLStreamReader reader)
				throws XMLStreamException {
			reader.next();
			String value = reader.getText();
			// Boolean.valueOf accepts true in any letter case; any other text becomes false and
			// then 0.
			Boolean bValue = Boolean.valueOf(value);
			project.setSortAscending(bValue.booleanValue() ? 1 : 0);
		}
	}


	// ///////////// SORTBY //////////
	private class ProjectSortBy extends TransformProjectBase {
		public void fdb2xml(Project project, XMLSimpleStreamWriter writer)
				throws XMLStreamException {
			// The numeric sort id is written as its XmlSortBy XML name and mapped back by name on
			// read, so ids and names must stay one-to-one in XmlSortBy.
			writer.writeSimpleElement(SORTBY,
					XmlSortBy.mapId(project.getSortBy()).getXmlName());
		}

		public void xml2fdb(Project project, XMLStreamReader reader)
				throws XMLStreamException {
			reader.next();
			project.setSortBy(XmlSortBy.mapXmlName(reader.getText()).getId());
		}
	}


	/**
	 * Round-trip driver: converts a fixed .fdb file under c:/temp to XML, reads that XML back,
	 * writes the result as a _FromXml.fdb file and prints the elapsed time. The first two stages
	 * each print their own exception and the next stage still runs; the last runs only when a
	 * project was read.
	 */
	public static void main(String[] args) {
		long startTime = System.currentTimeMillis();
		
		String fileName= "content";
		String strFdbFile = "c:/temp/" + fileName + ".fdb";
		String strXmlfile = "c:/temp/" + fileName + ".xml";

		File fdbFile = new File(strFdbFile);
		File xmlFile = new File(strXmlfile);
      byte[] xmlByteArray = null;
		// Uses a new instance, reachable because the private constructor is visible inside the
		// class, so the singleton's transforms are not involved.
		ProjectTransformer transformer = new ProjectTransformer();
		
		try {
			transformer.fdb2xml(fdbFile, xmlFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Project project = null;
		try {
			project = transformer.xml2fdb(xmlFile);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (project != null) {
			String strFdbCopyFile = "c:/temp/" + fileName + "_FromXml.fdb";
			try {
				
				project.setRunningOnServer( true );
				
				FileOutputStream fos = new FileOutputStream(strFdbCopyFile);
				DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(fos, 1024000));
				
				// Write it out!
				project.write(dos);
				dos.close();
				fos.close();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		long elapsedTime = System.currentTimeMillis() - startTime;
		// Example: 125000 ms gives 125000 / 1000 / 60 = 2 minutes and 125 % 60 = 5 seconds.
		System.out.println( String.format( "Completed in %d min, %d sec", elapsedTime / 1000l / 60l, (elapsedTime / 1000l) % 60l ) );
		
	}
   
   
   
}
