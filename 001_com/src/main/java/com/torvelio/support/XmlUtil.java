/*
 * Parses XML streams into DOM documents, creates empty documents, and serializes documents back to
 * text or bytes with the JDK's internal Xerces serializer.
 */
package com.torvelio.support;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XmlUtil {
	/**
	 * For parsing XML file
	 * @throws SAXException Any SAX errors occur.
	 * @throws ParserConfigurationException A Serious Error occurs in DOM parser config. 
	 * @throws IOException
	 */
	public static Document parseDocument(InputStream inStream) throws SAXException, ParserConfigurationException, IOException {
        // External general and parameter entities are switched off before the builder is created,
        // so parsing does not load external entity content.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance ();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder parser = factory.newDocumentBuilder ();
		return parser.parse(inStream);	
	}
	/**
	 * For serializing a XML Document.
	 * @throws IOException
	 */
	public static String serializeToString(Document doc) throws IOException {
		StringWriter writer = new StringWriter();
		// Uses the serializer's default output format, unlike serializeToBytes, which sets
		// indentation and line width.
		XMLSerializer ser = new XMLSerializer();
		ser.setOutputCharStream(writer);
		ser.asDOMSerializer();
		ser.serialize(doc);
		return writer.toString();
	}
	/**
	 * For serializing a XML Document.
	 * @throws IOException
	 */
	public static byte[] serializeToBytes(Document doc) throws IOException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		OutputFormat of = new OutputFormat(doc);
				
		of.setIndent(4);
		of.setLineSeparator("\n");
		of.setLineWidth(80);
		
		XMLSerializer ser = new XMLSerializer(stream, of);
		ser.setNamespaces(true);
		// Only the document element is serialized, so nodes outside it at document level are not
		// written. The output is indented by 4 with lines wrapped near 80 characters.
		ser.serialize(doc.getDocumentElement());
						
		stream.flush();
		return stream.toByteArray();
	}
	public static Document newEmptyDocument() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// A default factory is enough here, since nothing is parsed.
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.newDocument();
	}
}
