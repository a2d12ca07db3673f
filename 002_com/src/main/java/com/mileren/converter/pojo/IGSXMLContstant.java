/*
 * Holds the literal element and attribute names that GSBinder matches against a mapping document;
 * GSBinder implements this interface so it can use them unqualified. Matching is exact and
 * case-sensitive, so changing a value here changes which documents are accepted.
 */
package com.mileren.converter.pojo;

/**
 * Element and attribute names of the *.gs.xml POJO mapping documents (DTD mileren-metadata.dtd):
 *
 * <pre>
 * &lt;mileren-mapping&gt;
 *   &lt;class name="a.b.Person" extends="a.b.Base" persist="true" replicate="true" fifo="false"
 *          inherit-indexes="true" include-properties="implicit" mapping-type="space"
 *          time-to-live="Long.MAX_VALUE" no-write-lease="false" serialization-type="0"&gt;
 *     &lt;id name="id" auto-generate="false"/&gt;
 *     &lt;property name="name" index="basic" null-value="" serialization-type="0" payload="false"
 *               lazy-deserialization="false" hash-based-key="false"/&gt;
 *     &lt;version name="version"/&gt; &lt;routing name="region"/&gt; &lt;persist name="stored"/&gt;
 *     &lt;exclude name="cache"/&gt;
 *   &lt;/class&gt;
 * &lt;/mileren-mapping&gt;
 * </pre>
 */
public interface IGSXMLContstant
{
    /**
     * Names the document type; the binder parses without validation, so the DTD is not enforced.
     */
    String DTD_NAME                     = "mileren-metadata.dtd";

    /**
     * The only accepted root tag; GSBinder rejects a document with any other root.
     */
    String ROOT_ELEMENT                 = "mileren-mapping";
    String CLASS_ELEMENT                = "class";
    String ID_ELEMENT                   = "id";
    String PROPERTY_ELEMENT             = "property";
    String VERSION_ELEMENT              = "version";
    String ROUTING_ELEMENT              = "routing";
    /**
     * Shares its value with PERSIST_ATTR. As a child element it names a field, while as an
     * attribute on class it is a true/false flag.
     */
    String PERSIST_ELEMENT              = "persist";
    String EXCLUDE_ELEMENT              = "exclude";

    String NAME_ATTR                    = "name";
    String EXTENDS_ATTR                 = "extends";
    String PERSIST_ATTR                 = "persist";
    String REPLICATE_ATTR               = "replicate";
    String FIFO_ATTR                    = "fifo";
    String INHERIT_INDEXES_ATTR         = "inherit-indexes";
    String INCLUDE_PROPERTIES_ATTR      = "include-properties";
    String MAPPING_TYPE_ATTR            = "mapping-type";
    String TIME_TO_LIVE_ATTR            = "time-to-live";
    String NO_WRITE_LEASE_ATTR          = "no-write-lease";
    /**
     * Read on both class and property elements, always as a decimal integer.
     */
    String SERIALIZATION_TYPE_ATTR      = "serialization-type";
    String AUTO_GENERATE_ATTR           = "auto-generate";
    String INDEX_ATTR                   = "index";
    String NULL_VALUE_ATTR              = "null-value";
    String PAYLOAD_ATTR                 = "payload";
    String LAZY_DESERIALIZATION_ATTR    = "lazy-deserialization";
    String HASH_BASED_KEY_ATTR          = "hash-based-key";
}
