/*
 * Turns a URL string into a filled SpaceURL in two passes. The address before the first '?' is
 * handled first: either the embedded "/./" shortcut or a protocol followed by "//" and up to three
 * slash-separated parts. The attribute text after the '?' is then split into name/value pairs
 * stored under canonical names. Every rejected input raises MalformedURLException with the URL in
 * its message. printUsage lists the same forms and takes its attribute names from
 * SpaceURL.KNOWN_ATTRIBUTES.
 */
package com.torvelio.core.client;

import java.net.MalformedURLException;
import java.util.StringTokenizer;

/**
 * Parses space URLs into {@link SpaceURL} objects. Accepted forms:
 * <pre>
 *   jini://host|*[:port]/container|*[/space|*][?attributes]
 *   rmi://host[:port]/container[/space][?attributes]
 *   java://host[:port]/container/space[?attributes]
 *   /./space[?attributes]            (embedded; container "&lt;space&gt;_container")
 * </pre>
 * Attributes are <code>name=value</code> pairs joined by '&amp;'; a bare name means "true".
 */
public class SpaceURLParser {

    /**
     * Only static methods, so no instances.
     */
    private SpaceURLParser() {
    }

    /**
     * @param url the URL string
     * @return the parsed URL
     * @throws MalformedURLException if the URL has no known protocol or misses its container
     */
    public static SpaceURL parseURL(String url) throws MalformedURLException {
        // Null, empty and whitespace-only input are all rejected before any parsing.
        if (url == null || url.trim().length() == 0)
            throw new MalformedURLException("Space URL is empty");
        url = url.trim();
        // The SpaceURL keeps the trimmed string, so its equality and hashing ignore surrounding
        // whitespace.
        SpaceURL spaceURL = new SpaceURL(url);

        String address = url;
        String attributes = null;
        // The split is at the first '?'; any later '?' stays inside the attribute text.
        int query = url.indexOf('?');
        if (query != -1) {
            address = url.substring(0, query);
            attributes = url.substring(query + 1);
        }

        if (address.startsWith(SpaceURL.EMBEDDED_SPACE_PREFIX)) {
            String spaceName = address.substring(SpaceURL.EMBEDDED_SPACE_PREFIX.length());
            // One trailing slash is allowed, so "/./s/" gives "s". "/./" and "/./a/b" are rejected
            // by the next check.
            if (spaceName.endsWith("/"))
                spaceName = spaceName.substring(0, spaceName.length() - 1);
            if (spaceName.length() == 0 || spaceName.indexOf('/') != -1)
                throw new MalformedURLException("Wrong embedded space URL <" + url + ">; use: /./<space name>[?attributes]");
            spaceURL.setProperty(SpaceURL.PROTOCOL_NAME, SpaceURL.EMBEDDED_SPACE_PROTOCOL);
            spaceURL.setProperty(SpaceURL.HOST_NAME, "localhost");
            // For example, "/./mySpace" becomes protocol "java:", host "localhost", container
            // "mySpace_container" and space "mySpace".
            spaceURL.setProperty(SpaceURL.CONTAINER, spaceName + SpaceURL.CONTAINER_SUFFIX);
            spaceURL.setProperty(SpaceURL.SPACE, spaceName);
        } else {
            String protocol = null;
            for (String p : SpaceURL.AVAILABLE_PROTOCOLS) {
                // The protocol prefix is matched ignoring case, but the list's own lowercase
                // spelling is the one stored.
                if (address.regionMatches(true, 0, p, 0, p.length())) {
                    protocol = p;
                    break;
                }
            }
            if (protocol == null)
                throw new MalformedURLException("Unknown protocol in space URL <" + url + ">; use one of " + SpaceURL.AVAILABLE_PROTOCOLS);
            String rest = address.substring(protocol.length());
            if (!rest.startsWith("//"))
                throw new MalformedURLException("Missing '//' after the protocol in space URL <" + url + ">");
            // Drops the "//" so that the tokenizer sees only host, container and space.
            rest = rest.substring(2);

            String[] parts = new String[3];
            int n = 0;
            // StringTokenizer skips empty tokens, so "host//c" reads as two parts and a trailing
            // slash adds nothing.
            StringTokenizer st = new StringTokenizer(rest, "/");
            while (st.hasMoreTokens()) {
                String token = st.nextToken().trim();
                // A fourth part is refused here rather than ignored.
                if (n == parts.length)
                    throw new MalformedURLException("Too many parts in space URL <" + url + ">; use: " + protocol + "//<host>/<container>/<space>");
                parts[n++] = token;
            }
            if (n == 0 || parts[0].length() == 0)
                throw new MalformedURLException("Missing host in space URL <" + url + ">");
            if (n < 2)
                throw new MalformedURLException("Missing container name in space URL <" + url + ">; use: " + protocol + "//<host>/<container>[/<space>]");
            // Only the java: protocol requires a space name; jini: and rmi: accept a
            // container-only URL.
            if (protocol.equals(SpaceURL.EMBEDDED_SPACE_PROTOCOL) && n < 3)
                throw new MalformedURLException("Missing space name in embedded space URL <" + url + ">");

            spaceURL.setProperty(SpaceURL.PROTOCOL_NAME, protocol);
            // The host is kept with any port, for example "localhost:10098".
            spaceURL.setProperty(SpaceURL.HOST_NAME, parts[0]);
            spaceURL.setProperty(SpaceURL.CONTAINER, parts[1]);
            // With two parts no SPACE key is set, which is what makes isContainerURL return true.
            if (n == 3)
                spaceURL.setProperty(SpaceURL.SPACE, parts[2]);
        }

        if (attributes != null) {
            StringTokenizer st = new StringTokenizer(attributes, "&");
            while (st.hasMoreTokens()) {
                String attr = st.nextToken().trim();
                // Skips a piece that is only whitespace, such as the one in "a& &b".
                if (attr.length() == 0)
                    continue;
                int eq = attr.indexOf('=');
                String name = (eq == -1 ? attr : attr.substring(0, eq)).trim();
                // The split is at the first '=', so a value may itself contain '='. A bare name is
                // stored as "true" and "a=" as an empty string.
                String value = eq == -1 ? Boolean.TRUE.toString() : attr.substring(eq + 1).trim();
                if (name.length() == 0)
                    throw new MalformedURLException("Attribute without a name in space URL <" + url + ">");
                // If the same attribute appears twice, in any case, the later value overwrites the
                // earlier one.
                spaceURL.setProperty(SpaceURL.canonicalAttributeName(name), value);
            }
        }
        return spaceURL;
    }

    /** Prints the space URL forms and attributes to standard output. */
    public static void printUsage() {
        // Builds the whole text first and prints it with a single println.
        StringBuilder sb = new StringBuilder();
        sb.append("\nSpace URL usage:\n")
          .append("  jini://<host>|*[:<port>]/<container name>|*[/<space name>|*][?<attributes>]\n")
          .append("  rmi://<host>[:<port>]/<container name>[/<space name>][?<attributes>]\n")
          .append("  java://<host>[:<port>]/<container name>/<space name>[?<attributes>]\n")
          .append("  /./<space name>[?<attributes>]   (embedded space in this JVM)\n")
          .append("\nAttributes (name=value, joined by '&'; a bare name means true):\n");
        // Taken from KNOWN_ATTRIBUTES, so the list always matches the names that the parser
        // canonicalizes.
        for (String attr : SpaceURL.KNOWN_ATTRIBUTES)
            sb.append("  ").append(attr).append('\n');
        sb.append("\nExamples:\n")
          .append("  jini://*/*/mySpace?groups=public&timeout=10000\n")
          .append("  jini://localhost/myContainer/mySpace\n")
          .append("  rmi://localhost:10098/myContainer/mySpace\n")
          .append("  /./mySpace?schema=default\n");
        System.out.println(sb.toString());
    }
}
