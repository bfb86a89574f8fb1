/*
 * Converts a Project to an XML document and back, using one transform object per top-level
 * element, kept in a map keyed by element name. Writing follows elementOrder: the transform for
 * the root opens the project element, each child transform writes in turn, and Plays receives the
 * slot-to-ID map from FlexFields just before it runs. Reading requires project as the root, then
 * hands each listed child element to its transform at most once and logs a warning for any other
 * element. The transforms in the map are shared by every call on the same ProjectTransformer,
 * including the slot map set on Plays and the logger set on each TransformProjectBase.
 */
package com.wellarel.fastdraw.transform;

import com.wellarel.commons.dictionary.ProductLevel;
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

/**
 * This class transforms a Project to XML and vice-versa.
 */
public class ProjectTransformer {

	/**
	 * Element name for the root; CURRENT_VERSION and FILE_UUID below are attribute names on that
	 * root element, not child elements.
	 */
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

	// elements in the xml document
	private static final String[] elementOrder = { PROJECT, FILE_WRITE_TIME, FILE_CREATED, FILE_MODIFIED, FLEXFIELDS_MODIFIED, SPORT, SORT_ASCENDING, SORTBY, "seriesSet", "teams", "flexfields", "plays", Deletions.DELETIONS };

	// The XML document contains elements define in the map.
	private final Map<String, TransformProject> mapElement2Transform = new HashMap<String, TransformProject>();

	/**
	 * Created eagerly when the class loads, so every caller of getInstance shares the same
	 * transform objects and whatever state is set on them.
	 */
	private static ProjectTransformer instance = new ProjectTransformer();


	public static ProjectTransformer getInstance() {

		return instance;
	}


	/**
	 * Ctor
	 */
	private ProjectTransformer() {

		// Every name in elementOrder needs an entry here, because the write loop calls the
		// looked-up transform without a null check.
		mapElement2Transform.put(PROJECT, new FastDrawProject());
		mapElement2Transform.put(FILE_WRITE_TIME, new ProjectFileWriteTime());
		mapElement2Transform.put(FILE_CREATED, new ProjectFileCreated());
		mapElement2Transform.put(FILE_MODIFIED, new ProjectFileModified());
		mapElement2Transform.put(FLEXFIELDS_MODIFIED, new ProjectFlexFieldsModified());
		mapElement2Transform.put(SPORT, new ProjectSport());
		mapElement2Transform.put(SORT_ASCENDING, new ProjectSortAscending());
		mapElement2Transform.put(SORTBY, new ProjectSortBy());
		mapElement2Transform.put("seriesSet", new SeriesSet());
		mapElement2Transform.put("teams", new Team());
		mapElement2Transform.put("flexfields", new FlexFields());
		mapElement2Transform.put("plays", new Plays());
		mapElement2Transform.put(Deletions.DELETIONS, new Deletions());
	}


	/**
	 * @param fdbFile
	 *            - full path to the Binary fdb file
	 * @param xmlFile
	 *            - full path to the xml file
	 * @return true if successful write
	 */
	public boolean fdb2xml(File fdbFile, File xmlFile, Project.LicenseAdaptor licenseAdaptor) throws Exception {

		// Same as the four-argument overload, but logs to a logger named after this class; the
		// other short overloads below delegate the same way.
		return fdb2xml(fdbFile, xmlFile, Logger.getLogger(ProjectTransformer.class.getName()), licenseAdaptor);
	}


	public byte[] fdb2xml(Project project) throws IOException, XMLStreamException {

		return fdb2xml(project, Logger.getLogger(ProjectTransformer.class.getName()));
	}


	public boolean fdb2xml(Project project, OutputStream outputStream) throws XMLStreamException {

		return fdb2xml(project, outputStream, Logger.getLogger(ProjectTransformer.class.getName()));
	}


	public Project xml2fdb(File xmlFile, Project.LicenseAdaptor licenseAdaptor) throws IOException, XMLStreamException {

		return xml2fdb(xmlFile, Logger.getLogger(ProjectTransformer.class.getName()), licenseAdaptor);
	}


	public Project xml2fdb(byte[] xmlByteArray, Project.LicenseAdaptor licenseAdaptor) throws XMLStreamException, IOException {

		return xml2fdb(xmlByteArray, Logger.getLogger(ProjectTransformer.class.getName()), licenseAdaptor);
	}


	public Project xml2fdb(InputStream inputStream, Project.LicenseAdaptor licenseAdaptor) throws XMLStreamException {

		return xml2fdb(inputStream, Logger.getLogger(ProjectTransformer.class.getName()), licenseAdaptor);
	}


	/**
	 * @param fdbFile
	 *            - full path to the Binary fdb file
	 * @param xmlFile
	 *            - full path to the xml file
	 * @return true if successful write
	 */
	public boolean fdb2xml(File fdbFile, File xmlFile, Logger logger, Project.LicenseAdaptor licenseAdaptor)
		throws Exception {

		// A null load ends the call with false before the XML file is opened, so no file is
		// created or truncated.
		Project project = Project.load(fdbFile, licenseAdaptor);
		if (project == null) {
			return false;
		}

		BufferedOutputStream outputBuffered = null;
		boolean bCompleted = false;
		try {
			// Opening the stream creates or truncates xmlFile first, so a failed conversion can
			// leave a partial or empty file behind while the method returns false.
			FileOutputStream outputStream = new FileOutputStream(xmlFile);
			outputBuffered = new BufferedOutputStream(outputStream, 1024000);
			bCompleted = fdb2xml(project, outputBuffered, logger);
		}

		finally {
			// Closing here flushes the buffer and closes the file; the null case arises only when
			// the FileOutputStream constructor threw.
			if (outputBuffered != null) {
				outputBuffered.close();
			}
		}

		return bCompleted;
	}


	/**
	 * returns byte[] of an xml string, or null on failure
	 */
	public byte[] fdb2xml(Project project, Logger logger) throws IOException, XMLStreamException {

		byte[] xmlByteArray = null;

		BufferedOutputStream outputBuffered = null;
		try {
			// The result bytes are copied out only when the write reports success; otherwise null
			// is returned.
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024000);
			outputBuffered = new BufferedOutputStream(outputStream, 1024000);

			if (fdb2xml(project, outputBuffered, logger) == true) {
				logger.log(Level.FINE, "outputStream.toByteArray");
				xmlByteArray = outputStream.toByteArray();
			}
		}

		catch (Exception e) {
			// Any failure is logged and turned into a null result; only close in the finally block
			// can still throw IOException.
			logger.log(Level.SEVERE, String.format("Error in toByteArray: %s", e.getMessage()));
		}

		finally {
			if (outputBuffered != null) {
				outputBuffered.close();
			}
		}

		return xmlByteArray;
	}


	/**
	 * @return true if completed successfully
	 */
	public boolean fdb2xml(Project project, OutputStream outputStream, Logger logger) throws XMLStreamException {

		boolean bCompleted = false;

		try {
			// FlexFields determines the flex field mapping used when writing plays,
			// so Plays must get this mapping
			FlexFields flexFields = (FlexFields) mapElement2Transform.get("flexfields");
			Plays plays = (Plays) mapElement2Transform.get("plays");

			XMLOutputFactory factory = XMLOutputFactory.newInstance();
			// All output goes through this wrapper, which adds newline and indent helpers on top
			// of a UTF-8 StAX writer.
			XMLSimpleStreamWriter writer = new XMLSimpleStreamWriter(factory.createXMLStreamWriter(outputStream, "UTF-8"));

			// <?xml version="1.0" encoding="UTF-8"?>
			writer.writeStartDocument("UTF-8", "1.0");
			// Two newlines place a blank line between the declaration and the root element.
			writer.writeNewline();
			writer.writeNewline(); // blank line

			// writer <project>
			String elementName = elementOrder[0];
			// The root transform writes only the start tag and its attributes; the element stays
			// open until writeEndElement below.
			TransformProject transform = mapElement2Transform.get(elementName);
			transform.fdb2xml(project, writer);

			// writer children of <project>
			writer.incrementIndent();

			// Starts at index 1 because the root was written above; children appear in
			// elementOrder order, and since flexfields comes before plays, the map is fetched only
			// after flexfields has been written.
			for (int i = 1; i < elementOrder.length; i++) {
				elementName = elementOrder[i];
				transform = mapElement2Transform.get(elementName);

				// Identity comparison with the shared Plays instance from the map.
				if (transform == plays) {
					// pass Map to Plays so that a FDB flex field slot
					// can be converted to an xml flex field id
					plays.setFlexFieldSlot2IDMap(flexFields.getMapFlexFieldSlot2ID());
				}

				transform.fdb2xml(project, writer);
			}

			// Pairs with incrementIndent so the closing root tag returns to the outer indent.
			writer.decrementIndent();

			// writer </project>
			writer.writeEndElement();
			writer.writeEndDocument();

			logger.log(Level.FINE, "Flushing writer");
			writer.flush();
			logger.log(Level.FINE, "Closing writer");
			// A StAX writer's close does not close the underlying stream, so the caller-supplied
			// stream stays open and must be closed by the caller.
			writer.close();

			bCompleted = true;
		}

		catch (Exception e) {
			// Any exception from a transform is caught here and reported only as a false result.
			logger.log(Level.SEVERE, String.format("FDB2XML Error: %s", e.getMessage()));
		}

		logger.log(Level.FINE, String.format("Completed FDB2XML (success = %s)", bCompleted));

		return bCompleted;
	}


	public Project xml2fdb(File xmlFile, Logger logger, Project.LicenseAdaptor licenseAdaptor) throws IOException,
		XMLStreamException {

		Project project = null;
		BufferedInputStream inputBuffered = null;

		try {
			FileInputStream inputStream = new FileInputStream(xmlFile);
			// The stream passed to the three-argument overload is closed in the finally block
			// whether parsing succeeds or throws.
			inputBuffered = new BufferedInputStream(inputStream, 1024000);

			project = xml2fdb(inputBuffered, logger, licenseAdaptor);
		}

		finally {
			if (inputBuffered != null) {
				inputBuffered.close();
			}
		}

		return project;
	}


	/**
	 * returns a Project
	 */
	public Project xml2fdb(byte[] xmlByteArray, Logger logger, Project.LicenseAdaptor licenseAdaptor)
		throws XMLStreamException, IOException {

		Project project = null;

		BufferedInputStream inputBuffered = null;
		try {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlByteArray);
			// This buffer is larger than the one used for file input; either way the whole stream
			// is handed to the stream overload.
			inputBuffered = new BufferedInputStream(inputStream, 2048000);

			project = xml2fdb(inputBuffered, logger, licenseAdaptor);
		}

		finally {
			if (inputBuffered != null) {
				inputBuffered.close();
			}
		}

		return project;
	}


	/**
	 * reads the xml and creates a Project
	 */
	public Project xml2fdb(InputStream inputStream, Logger logger, Project.LicenseAdaptor licenseAdaptor)
		throws XMLStreamException {

		boolean bCompleted = false;
		Project project = null;

		XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
		// Coalescing delivers each element's text as one CHARACTERS event; the simple transforms
		// depend on this, since they call next once and read getText.
		xmlInputFactory.setProperty(XMLInputFactory.IS_COALESCING, true);
		xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

		// Parsing fills in a blank basketball project; the sport element, when present, replaces
		// the sport through setSport.
		project = Project.createEmptyProjectForSport(Sport.BASKETBALL, licenseAdaptor);

		// create the stream
		XMLStreamReader reader = xmlInputFactory.createXMLStreamReader(inputStream);

		// A mutable copy: each name is removed once handled, so a repeated element of the same
		// name falls through to the warning branch.
		List<String> elements = new ArrayList<String>(Arrays.asList(elementOrder)); // required

		// <?xml version="1.0" encoding="UTF-8"?>
		// when reader.next() is called with the above - ignore it but remember XMLStreamReader.START_DOCUMENT
		// exists
		int event = reader.nextTag(); // move to <project>

		// require the first start element is <project>
		String startElement = elements.get(0); // project
		// A root other than project yields null; nextTag throws instead if non-whitespace text
		// comes before the first tag.
		if (startElement.compareTo(reader.getLocalName()) != 0) {
			return null;    // ! bCompleted
		}

		TransformProject transform = mapElement2Transform.get(startElement);
		transform.xml2fdb(project, reader);
		elements.remove(0);

		// Tracks element depth as START_ELEMENT and END_ELEMENT events pass, and only feeds the
		// spaces string below.
		int nStart = 0;
		event = reader.next();
		while (event != XMLStreamReader.END_DOCUMENT) {
			switch (event) {
				case XMLStreamReader.START_ELEMENT: {
					// Depth rises for every start tag this loop sees, including children of an
					// unhandled element.
					nStart++;

					startElement = reader.getLocalName();

					// For example, nStart 2 builds the format "%6s\r\n", giving six spaces then
					// CRLF.
					String spaces = ((nStart == 1) ? "\r\n" : String.format("%" + (nStart * 3) + "s\r\n", ""));
					// Unknown names and names already handled are only logged; the loop then walks
					// into their children, which usually log warnings too.
					if (elements.contains(startElement)) {
						logger.log(Level.FINE, String.format("XML for: %s", startElement));
						transform = mapElement2Transform.get(startElement);
						// Only TransformProjectBase subclasses receive the caller's logger; it
						// stays set on the shared instance after this call.
						if (transform instanceof TransformProjectBase) {
							((TransformProjectBase)transform).setLogger(logger);
						}
						// The transform advances the reader itself, and the loop resumes from
						// wherever it leaves the cursor.
						transform.xml2fdb(project, reader);
						elements.remove(startElement);
					}
					else {
						logger.log(Level.WARNING, String.format("Found Element (%s) but not Processing", startElement));
					}
				}
				break;

				case XMLStreamReader.END_ELEMENT:
					nStart--;
					break;

				// Text and whitespace between elements are read and discarded.
				case XMLStreamReader.CHARACTERS: {
					String text = reader.getText();
				}
				break;

				case XMLStreamReader.SPACE: {
					String text = reader.getText(); // formatting whitespace
				}
				break;
			}

			// move to next tag
			event = reader.next();
		}
		// Success means END_DOCUMENT was reached; malformed XML surfaces as an XMLStreamException
		// rather than a null result.
		bCompleted = true;

		logger.log(Level.FINE, String.format("FDB2XML Finished (Success = %s)", bCompleted));

		return (bCompleted && project != null ? project : null);
	}


	public String getXMLForStencil(Stencil stencil) {

		// A new transform instance is made per call, so these helpers leave the shared instances
		// in the map untouched.
		PlayStencils playStencils = new PlayStencils();
		String xml = playStencils.getXML(stencil);

		return xml;
	}


	/**
	 * when you need to write the xml for a Play
	 */
	public String getXmlForPlay(Project project, Play play) {

		Plays plays = new Plays();
		FlexFields flexFields = new FlexFields();

		// No flexfields element is written here, so the slot map is built directly from the
		// project.
		plays.setFlexFieldSlot2IDMap(flexFields.createMapFlexFieldSlot2ID(project));

		return plays.getXml(play);
	}


	public String getXmlForFrame(Frame frame) {

		PlayFrames playFrames = new PlayFrames();

		return playFrames.getXml(frame);
	}


	/*
	 * <?xml version="1.0" encoding="UTF-8"?> <project xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
	 * xsi:noNamespaceSchemaLocation="project.xsd" currentVersion="29" fileUUID="f20de0d4-36ef-481c-981a-78f2718ebc09">
	 */

	private class FastDrawProject extends TransformProjectBase {

		/**
		 * Value of the xsi:noNamespaceSchemaLocation attribute written on the root element.
		 */
		public static final String xsdFile = "project.xsd";


		public void fdb2xml(Project project, XMLSimpleStreamWriter writer) throws XMLStreamException {

			// The no-newline start lets the namespace and attributes follow on the same tag; the
			// newline is written after them.
			writer.writeStartElementNoNewline(PROJECT);
			writer.writeNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
			writer.writeAttribute("xsi:noNamespaceSchemaLocation", xsdFile);
			// These attribute names match CURRENT_VERSION and FILE_UUID, which xml2fdb reads back.
			writer.writeAttribute("currentVersion", String.valueOf(project.getFileVersion()));
			writer.writeAttribute("fileUUID", project.getUUID());
			writer.writeNewline();
		}


		public void xml2fdb(Project project, XMLStreamReader reader) {

			Map<String, String> attributes = new HashMap<String, String>();

			int count = reader.getAttributeCount();
			for (int i = 0; i < count; i++) {
				// Keyed by local name, so xsi:noNamespaceSchemaLocation is stored as
				// noNamespaceSchemaLocation and then ignored.
				attributes.put(reader.getAttributeLocalName(i).toString(), reader.getAttributeValue(i));
			}

			// A missing currentVersion attribute passes null to parseInt, which throws
			// NumberFormatException.
			project.setFileVersion(Integer.parseInt(attributes.get(CURRENT_VERSION)));
			project.setUUID(attributes.get(FILE_UUID));
		}
	}

	private class ProjectFileWriteTime extends TransformProjectBase {

		public void fdb2xml(Project project, XMLSimpleStreamWriter writer) throws XMLStreamException {

			// The value is written as the element's text content; xml2fdb parses it back with
			// Long.parseLong.
			writer.writeSimpleElement(FILE_WRITE_TIME, project.getFileWriteTime());
		}


		public void xml2fdb(Project project, XMLStreamReader reader) throws XMLStreamException {

			// The reader is on the start tag, so one next reaches the text; an empty element
			// yields END_ELEMENT instead, and getText then throws.
			reader.next(); // XMLStreamReader.CHARACTERS
			project.setFileWriteTime(Long.parseLong(reader.getText()));
		}
	}

	private class ProjectFileCreated extends TransformProjectBase {

		public void fdb2xml(Project project, XMLSimpleStreamWriter writer) throws XMLStreamException {

			// Dates are stored as milliseconds since the epoch and rebuilt with new Date on
			// reading.
			writer.writeSimpleElement(FILE_CREATED, project.getCreated().getTime());
		}


		public void xml2fdb(Project project, XMLStreamReader reader) throws XMLStreamException {

			reader.next(); // XMLStreamReader.CHARACTERS

			project.setCreated(new Date(Long.parseLong(reader.getText())));
		}
	}

	private class ProjectFileModified extends TransformProjectBase {

		public void fdb2xml(Project project, XMLSimpleStreamWriter writer) throws XMLStreamException {

			writer.writeSimpleElement(FILE_MODIFIED, project.getModified().getTime());
		}


		public void xml2fdb(Project project, XMLStreamReader reader) throws XMLStreamException {

			reader.next(); // XMLStreamReader.CHARACTERS
			project.setModified(new Date(Long.parseLong(reader.getText())));
		}
	}

	private class ProjectFlexFieldsModified extends TransformProjectBase {

		public void fdb2xml(Project project, XMLSimpleStreamWriter writer) throws XMLStreamException {

			writer.writeSimpleElement(FLEXFIELDS_MODIFIED, project.getFlexfieldsModified().getTime());
		}


		public void xml2fdb(Project project, XMLStreamReader reader) throws XMLStreamException {

			reader.next(); // XMLStreamReader.CHARACTERS

			project.setFlexfieldsModified(new Date(Long.parseLong(reader.getText())));
		}
	}

	private class ProjectSport extends TransformProjectBase {

		public void fdb2xml(Project project, XMLSimpleStreamWriter writer) throws XMLStreamException {

			writer.writeSimpleElement(SPORT, project.getSport().getName());
		}


		public void xml2fdb(Project project, XMLStreamReader reader) throws XMLStreamException {

			reader.next(); // XMLStreamReader.CHARACTERS
			// Upper-casing lets a lower-case name such as basketball match the enum constant
			// BASKETBALL, since valueOf is case-sensitive.
			String value = reader.getText().toUpperCase();
			project.setSport(Sport.valueOf(value));
		}
	}

	private class ProjectSortAscending extends TransformProjectBase {

		public void fdb2xml(Project project, XMLSimpleStreamWriter writer) throws XMLStreamException {

			// Only the stored value 1 maps to true; 0 and any other number are written as false.
			Boolean bValue = ((project.getSortAscending() == 1) ? true : false);
			writer.writeSimpleElement(SORT_ASCENDING, bValue.booleanValue());
		}


		public void xml2fdb(Project project, XMLStreamReader reader) throws XMLStreamException {

			reader.next(); // XMLStreamReader.CHARACTERS
			String value = reader.getText();
			// Boolean.valueOf gives true only for "true" in any letter case; any other text is
			// stored as 0.
			Boolean bValue = Boolean.valueOf(value);

			project.setSortAscending(bValue ? 1 : 0);
		}
	}

	private class ProjectSortBy extends TransformProjectBase {

		public void fdb2xml(Project project, XMLSimpleStreamWriter writer) throws XMLStreamException {

			// XmlSortBy maps the numeric sort id to its XML name; xml2fdb applies the reverse
			// lookup.
			writer.writeSimpleElement(SORTBY, XmlSortBy.mapId(project.getSortBy()).getXmlName());
		}


		public void xml2fdb(Project project, XMLStreamReader reader) throws XMLStreamException {

			reader.next(); // XMLStreamReader.CHARACTERS
			project.setSortBy(XmlSortBy.mapXmlName(reader.getText()).getId());
		}
	}

	/**
	 * Manual run: reads a fixed XML file, writes the parsed project to a new FDB file, and prints
	 * the elapsed time; it builds its own instance through the private constructor instead of
	 * using the singleton.
	 */
	public static void main(String[] args) {

		long startTime = System.currentTimeMillis();
		String fileName = "problem";

		String strFdbFile = "c:/temp/" + fileName + ".fdb";
		String strXmlfile = "c:/temp/" + fileName + ".xml";
		File fdbFile = new File(strFdbFile);
		File xmlFile = new File(strXmlfile);
		byte[] xmlByteArray = null;

		ProjectTransformer transformer = new ProjectTransformer();

		// -------- READ THE FASTDRAW XML FILE ----------
		Project project = null;
		try {
			 // Adaptor whose canLoad always returns true, so the license check never blocks
			 // loading.
			 project = transformer.xml2fdb(xmlFile, new Project.LicenseAdaptor() {

				 @Override public ProductLevel getProductLevel() {

					 return ProductLevel.BASIC;
				 }

				 @Override public String getSalesforceId() {

					 return "test";
				 }

				 @Override public boolean canLoad(ProductLevel productLevel, String sfid) {
					 return true;
				 }
			 });
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// -------- WRITE THE PROJECT READ FROM XML BACK TO AN FDB FILE -------
		if (project != null) {

			String strFdbCopyFile = "c:/temp/" + fileName + "_FromXml.fdb";
			try {

				project.setRunningOnServer(true);

				FileOutputStream fos = new FileOutputStream(strFdbCopyFile);
				DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(fos, 1024000));

				project.write(dos);

				// Closing the DataOutputStream flushes the buffer and closes fos as well; the
				// second close has no further effect.
				dos.close();
				fos.close();
			}

			catch (Exception e) {
				e.printStackTrace();
			}
		}

		long elapsedTime = System.currentTimeMillis() - startTime;
		// For example, 125000 ms gives 125 seconds, printed as 2 min, 5 sec.
		System.out.println(String.format("Completed in %d min, %d sec", elapsedTime / 1000 / 60, elapsedTime / 1000
			% 60));
	}
}
