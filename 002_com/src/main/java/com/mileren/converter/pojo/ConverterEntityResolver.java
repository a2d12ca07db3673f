package com.mileren.converter.pojo;

import java.io.IOException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ConverterEntityResolver implements EntityResolver {

    public InputSource resolveEntity(String publicID, String systemID)
            throws IOException, SAXException {

        // Only the mileren-metadata DTD is served from the classpath. Returning null lets the
        // parser resolve any other entity itself.
        if (systemID.indexOf("mileren-metadata.dtd") != -1) {
            return new InputSource(
                    getClass().getClassLoader().getResourceAsStream("mileren-metadata.dtd"));
        } else
            return null;
    }

}
