/*
 * Turns an argument array into a map from option name to value. An argument starting with "-"
 * names an option, and the following arguments up to the next "-" form its value. Each name is
 * checked against the options string, and an invalid name throws.
 */
package com.torvelio.support;

import java.util.HashMap;
import java.util.Map;

public class OptionParser {

    private final String options;

    public OptionParser(String options) {
        this.options = options;
    }

    public Map parse(String[] args) throws IllegalArgumentException {
        final Map propertyValues = new HashMap();
        String optionName;
        for (int i = 0; i < args.length; i++) {
            //if starts with '-' then it's an option
            if (args[i].startsWith("-")) {
                optionName = args[i].substring(1);
                if (!isValidOption(optionName)) {
                    throw new IllegalArgumentException("Invalid option : -" + optionName);
                }
                // A later occurrence of the same option replaces the earlier value.
                final String optionValue = readValue(args, i);
                propertyValues.put(optionName, optionValue);
            }
        }
        return propertyValues;
    }

    private String readValue(String[] args, int i) {
        String optionValue = "";
        i = i + 1;
        // For example, {"-name", "a", "b", "-x"} gives "a b" for name and "" for x.
        while (i < args.length && !(args[i].startsWith("-"))) {
            optionValue += args[i] + " ";
            i++;
        }
        return optionValue.trim();
    }

    public boolean isValidOption(String input) {
        // This is a substring test. With options "hostport", the names "host", "stp" and even a
        // bare "-" (the empty name) are all accepted.
        if (options.indexOf(input) == -1)
            return false;
        else
            return true;
    }
}
