package com.mileren.admin.cli;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 *
 * a Helper for handling command-line Options.
 */
public class OptionHandler {
    /**
     * Valid option names joined into one string; isValidOption checks candidates against this
     * string.
     */
    private final String m_options;

    /**
     * @param options a String that holds all valid options that will be supported by
     * this class in its processing.
     */
    public OptionHandler(String options){
        this.m_options = options;
    }

    /**
     * @param args a String Array holding command-line options passed by a user to
     * a main method.
     * @throws IllegalArgumentException when a passed option is not a valid option that
     * is supported by this OptionHandler.
     * @return a HashMap with name-value pairs representing the options found in the
     * given passed options
     */
    public Map<String, String> getOptions(String[] args) throws IllegalArgumentException {

        Map<String, String> argsMap = new HashMap<String, String>();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.startsWith("-")){
                String option = arg.substring(1);
                if (!isValidOption(option))
                    throw new IllegalArgumentException("Invalid option : -" + option);
                argsMap.put(option, getArgs(args, i));
            }
        }
        return argsMap;

    }

    /**
     * Same rules as the array form, applied to whitespace-separated tokens. A value starting with
     * '-' cannot be passed, because it is read as the next option.
     */
    public Map<String, String> getOptions(String args) throws IllegalArgumentException {

        Map<String, String> argsMap = new HashMap<String, String>();
        StringTokenizer strTokenizer = new StringTokenizer(args);
        int i = 0;
        while(strTokenizer.hasMoreTokens()) {
            String arg = strTokenizer.nextToken();
            if (arg.startsWith("-")){
                String option = arg.substring(1);
                if (!isValidOption(option))
                    throw new IllegalArgumentException("Invalid option: -" + option);
                // i counts tokens, so i+1 is the token index where this option's value starts in
                // getArgs(String, int).
                argsMap.put(option, getArgs(args, i+1));
            }
            i++;
        }
        return argsMap;
    }
    

    /**
     * @return the arguments joined into one String, each followed by a space.
     */
    public static String getOptionsString(String[] args) {
       // {"a","b"} gives "a b " with a trailing space.
       StringBuffer stringBuffer = new StringBuffer();
       for(int i=0; i<args.length; i++){
           stringBuffer.append(args[i]);
           stringBuffer.append(' ');
       }
       return stringBuffer.toString();
    }

    /**
     * @param i the position to start extraction from. usually the position of the command in the args.
     * @return the args that follow the specified positioned arg. this is stright forward.
     */
    private String getArgs(String[] args, int i){

        String entire = "";
        // The loop counter starts past the option itself and stops at the first '-' token or at
        // the end of args.
        for (i=i+1; i<args.length && !args[i].startsWith("-"); i++) {
            entire = entire + args[i] + " ";
        }
        return entire.trim();
    }




    /**
     * Re-tokenizes the whole string and collects tokens from index curStrIndex up to the next '-'
     * token.
     */
    private String getArgs(String argsStr, int curStrIndex){

        String entire = "";
        int i=0;
        StringTokenizer strTokenizer = new StringTokenizer(argsStr);
        String str;
        while (strTokenizer.hasMoreTokens()) {
            str = strTokenizer.nextToken();
            if (i >= curStrIndex) {
                if (str.startsWith("-"))
                    break;

                entire = entire + str + " ";
            }
            i++;
        }
        return entire.trim();
    }

    /**
     * @param input Command that is given by user in the form of : command param1 param2 -opt1 val1 val2..
     * @return the tokens that precede the first option @see {@link OptionHandler#getOptions(String args)}
     */
    public static String[] getCommandParameters(String input) {
        // For example, "deploy x y -opt v" gives {"deploy","x","y"}. Input that starts with an
        // option gives an empty array.
        StringTokenizer strTokenizer = new StringTokenizer(input); // tokenize by spaces
        ArrayList<String> paramsList = new ArrayList<String>(2);
        while (strTokenizer.hasMoreTokens()) {
            String token = strTokenizer.nextToken();
            if (token.startsWith("-")) // the beginning of options
                break;
            paramsList.add(token);
        }

        return paramsList.toArray(new String[paramsList.size()]);
    }

    /**
     * @param option the String representation of a given option stripped from its "-" prefix.
     */
    public boolean isValidOption(String option) {
        if (m_options.indexOf(option) == -1)
            return false;
        else
            return true;
    }

}
