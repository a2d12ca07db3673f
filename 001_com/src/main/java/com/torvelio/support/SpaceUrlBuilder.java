/*
 * Builds a space URL from a name, an optional type and a restriction map keyed by single letters.
 * A Jini locator key alone gives a jini URL to that host, an RMI key alone gives an rmi URL, and
 * both or neither fall back to a jini URL with a wildcard host. A blank locator value becomes
 * localhost, and a groups entry is added as an attribute at the end.
 */
package com.torvelio.support;

import com.torvelio.core.client.SpaceURL;

import java.util.Map;

public class SpaceUrlBuilder
{
    public static final String RMI_KEY = "r";
    public static final String JINI_KEY = "l";
    public static final String GROUPS_KEY = "g";


    public static String buildUrl(String spaceName, String spaceType, Map restrctionTable)
    {
        StringBuffer buffer = new StringBuffer();

        if (restrctionTable.containsKey(JINI_KEY) && !restrctionTable.containsKey(RMI_KEY))
        {
            // The value is cast to String, so a non-String value throws ClassCastException and a
            // null one fails at trim.
            String locatorName = (String)restrctionTable.get(JINI_KEY);

            if (locatorName.trim().length() == 0)
                locatorName = "localhost";

            buffer.append("jini://" + locatorName + "/" + spaceName);

            if (spaceType != null)
                buffer.append("/" + spaceType);
        }
        else if (restrctionTable.containsKey(RMI_KEY) && !restrctionTable.containsKey(JINI_KEY))
        {
            String locatorName = (String)restrctionTable.get(RMI_KEY);

            if (locatorName.trim().length() == 0)
                locatorName = "localhost";

            buffer.append("rmi://" + locatorName + "/" + spaceName);

            if (spaceType != null)
                buffer.append("/" + spaceType);
        }
        else
        {
            // Reached when both locator keys or neither are present.
            buffer.append("jini://*/" + spaceName);

            if (spaceType != null)
                buffer.append("/" + spaceType);
        }

        String spaceUrl = buffer.toString();
        if (restrctionTable.containsKey(GROUPS_KEY))
        {
            // Done after the scheme choice so the groups attribute reaches the URL from every
            // branch.
            spaceUrl = SpaceURL.concatAttrIfNotExist(spaceUrl, "groups", (String)restrctionTable.get(GROUPS_KEY));
        }
        return spaceUrl;
    }

    public static String buildUrl(String spaceName, Map restrictions) {
        return buildUrl(spaceName, null, restrictions);
    }
}
