/*
 * Parses a POJO mapping XML document with DOM, checks its root element, and turns each class
 * element into a POJODescription by feeding its attributes and child field elements into the
 * description's setters. getRoot does the parsing and returns the list; bindRoot calls it and
 * stores each description in Mappings, where a later description with the same class name replaces
 * an earlier one. A wrong root, a missing name or a non-numeric number ends the read with a
 * ConversionException. Since descriptions are all collected before bindRoot stores any, nothing
 * from such a document is added.
 */
package com.mileren.converter.pojo;

import com.mileren.converter.ConversionException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads *.gs.xml mapping documents (see {@link IGSXMLContstant}) into POJO descriptions.
 */
public class GSBinder implements IGSXMLContstant
{
    /**
     * Reads the document and adds each class description in it to the mappings.
     */
    public void bindRoot(InputStream xmlInputStream, Mappings mappings) throws Exception
    {
        for (POJODescription description : getRoot(xmlInputStream, mappings))
            mappings.addPOJODescription(description);
    }

    /**
     * Reads the document and returns its class descriptions in document order; the mappings are
     * left unchanged.
     */
    public List<POJODescription> getRoot(InputStream xmlInputStream, Mappings mappings) throws Exception
    {
        // The parser neither validates nor handles namespaces, so the DTD is not enforced and tag
        // names are compared literally, prefix included. The checks below stand in for the rules
        // they cover.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(false);
        factory.setNamespaceAware(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // DTD and entity references in the document are first offered to ConverterEntityResolver.
        builder.setEntityResolver(new ConverterEntityResolver());
        Document document = builder.parse(xmlInputStream);

        Element root = document.getDocumentElement();
        // The match is case-sensitive against the exact root name; any other root is rejected,
        // even with well-formed classes inside.
        if (!ROOT_ELEMENT.equals(root.getTagName()))
            throw new ConversionException("Mapping document root must be <" + ROOT_ELEMENT + ">, found <"
                    + root.getTagName() + ">");

        List<POJODescription> result = new ArrayList<POJODescription>();
        // Only direct class children of the root are read, in document order.
        for (Element classElement : children(root, CLASS_ELEMENT))
            result.add(readClass(classElement));
        return result;
    }

    private POJODescription readClass(Element classElement)
    {
        String className = attr(classElement, NAME_ATTR);
        if (className == null)
            throw new ConversionException("<" + CLASS_ELEMENT + "> without a " + NAME_ATTR + " attribute");

        POJODescription description = new POJODescription();
        description.setName(className);
        // Boolean.parseBoolean sets a flag only for a case-insensitive "true"; any other value,
        // for example "yes", sets false. An absent attribute leaves the setter uncalled.
        if (attr(classElement, EXTENDS_ATTR) != null)
            description.addClassRef(attr(classElement, EXTENDS_ATTR));
        if (attr(classElement, PERSIST_ATTR) != null)
            description.setPersistent(Boolean.parseBoolean(attr(classElement, PERSIST_ATTR)));
        if (attr(classElement, REPLICATE_ATTR) != null)
            description.setReplicatable(Boolean.parseBoolean(attr(classElement, REPLICATE_ATTR)));
        if (attr(classElement, FIFO_ATTR) != null)
            description.setFifo(Boolean.parseBoolean(attr(classElement, FIFO_ATTR)));
        // These two are passed even when absent, so the description receives null for a missing
        // inherit-indexes or include-properties.
        description.setIndexingModeAsString(attr(classElement, INHERIT_INDEXES_ATTR));
        description.setFieldInclusionAsString(attr(classElement, INCLUDE_PROPERTIES_ATTR));
        if (attr(classElement, MAPPING_TYPE_ATTR) != null)
            description.setConverterType(attr(classElement, MAPPING_TYPE_ATTR));
        if (attr(classElement, TIME_TO_LIVE_ATTR) != null)
            description.setTimetoliveAsString(attr(classElement, TIME_TO_LIVE_ATTR));
        if (attr(classElement, NO_WRITE_LEASE_ATTR) != null)
            description.setNoWriteLeaseMode(Boolean.parseBoolean(attr(classElement, NO_WRITE_LEASE_ATTR)));
        // Presence is checked first because intAttr assumes the attribute exists.
        if (attr(classElement, SERIALIZATION_TYPE_ATTR) != null)
            description.setSerializationType(intAttr(classElement, SERIALIZATION_TYPE_ATTR));

        // All id elements are applied before any property, whatever their order in the document,
        // and each becomes a primary key field.
        for (Element id : children(classElement, ID_ELEMENT))
        {
            String name = fieldName(id);
            // auto-generation first: an auto-generated key is not indexed
            description.addFieldAutoGenerate(attr(id, AUTO_GENERATE_ATTR), name);
            description.addFieldPk("true", name);
        }
        // For each property the name is registered first. Index, payload, lazy-deserialization and
        // hash-based-key then go in as raw strings, null when absent, while null-value and
        // serialization-type go in only when present.
        for (Element property : children(classElement, PROPERTY_ELEMENT))
        {
            String name = fieldName(property);
            description.addFieldName(name);
            description.addFieldIndex(attr(property, INDEX_ATTR), name);
            if (attr(property, NULL_VALUE_ATTR) != null)
                description.addDefaultNullValueField(attr(property, NULL_VALUE_ATTR), name);
            if (attr(property, SERIALIZATION_TYPE_ATTR) != null)
                description.addSerializationTypeField(intAttr(property, SERIALIZATION_TYPE_ATTR), name);
            description.addPayload(attr(property, PAYLOAD_ATTR), name);
            description.addLazyDeserialization(attr(property, LAZY_DESERIALIZATION_ATTR), name);
            description.addHashBasedKey(attr(property, HASH_BASED_KEY_ATTR), name);
        }
        for (Element version : children(classElement, VERSION_ELEMENT))
            description.addVersioned(fieldName(version));
        for (Element routing : children(classElement, ROUTING_ELEMENT))
            description.addRouting(fieldName(routing));
        for (Element persist : children(classElement, PERSIST_ELEMENT))
            description.addPersist(fieldName(persist));
        for (Element exclude : children(classElement, EXCLUDE_ELEMENT))
            description.addExclude(fieldName(exclude));
        return description;
    }

    /**
     * Collects direct element children with the given tag, skipping text, comments and deeper
     * descendants; the list is empty, never null, when none match.
     */
    private static List<Element> children(Element parent, String tagName)
    {
        List<Element> result = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && tagName.equals(((Element) node).getTagName()))
                result.add((Element) node);
        }
        return result;
    }

    /**
     * @return the attribute value, or null when the attribute is absent
     */
    private static String attr(Element element, String name)
    {
        // DOM getAttribute returns an empty string for a missing attribute, so hasAttribute is
        // what separates an absent attribute from an explicitly empty one.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    private static String fieldName(Element element)
    {
        // The name is trimmed, so name=" id " yields "id"; a missing or whitespace-only name is
        // rejected rather than registering an empty field.
        String name = attr(element, NAME_ATTR);
        if (name == null || name.trim().length() == 0)
            throw new ConversionException("<" + element.getTagName() + "> without a " + NAME_ATTR + " attribute");
        return name.trim();
    }

    private static int intAttr(Element element, String name)
    {
        try
        {
            // Surrounding spaces are allowed, so " 2 " gives 2. A value such as "x" becomes a
            // ConversionException with the NumberFormatException as its cause.
            return Integer.parseInt(attr(element, name).trim());
        }
        catch (NumberFormatException e)
        {
            throw new ConversionException("Attribute " + name + " of <" + element.getTagName()
                    + "> must be a number: " + attr(element, name), e);
        }
    }
}
