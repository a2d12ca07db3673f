package com.mileren.admin.cli;

/**
 * Keys used as key words for command line operations.
 */
public interface Constants {
    /**
     * Helper command.
     */
    public static final String KEY_HELP1 = "h";
    /**
     * Keys are written without the leading dash shown in usage text, and both spellings of a pair
     * must be checked, as with KEY_HELP1 and KEY_HELP2.
     */
    public static final String KEY_HELP2 = "help";

    /**
     * Quits from CLI.
     */
    public static final String KEY_QUIT1 = "q";
    public static final String KEY_QUIT2 = "quit";

    /**
     * Command that used get size of remote space or container.
     */
    public static final String KEY_SIZE = "s";

    /**
     * Key work is used to get number of iteration for write operation.
     */
    public static final String KEY_NUMBER_OF_ITERATION = "i";

    /**
     * Specify timeout value that will be used by JavaSpace operation.
     */
    public static final String KEY_TIMEOUT = "t";

    public static final String KEY_FINDER_TIMEOUT = "ft";

    /**
     * Operation with such key work can cause read / readIfExists (take / takeIfExists).
     */
    public static final String KEY_READ = "read";
    /**
     * These form a pair with KEY_READ, choosing the read or take variant of an operation.
     */
    public static final String KEY_TAKE = "take";

    /**
     * Key works keeps flag that indicates write / read operation should
     * execute active transacion.
     */
    public static final String KEY_USE_XTN = "x";

    /**
     * Used to get space url.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_SPACE_ID = "id";

    public static final String KEY_QUERY = "query";
    public static final String KEY_IS_MULTISPACE_QUERY = "multispace";

    /**
     * This key helps to get class names separated by comma.
     */
    public static final String KEY_CLASSES = "ent";

    /**
     * Key works sed use as inner flag (encoded user input) which signals that
     * all space data should be retrieved (safe - except specified) operation.
     */
    public static final String KEY_NOT = "not";

    /**
     * Polling interval.
     */
    public static final String KEY_INTERVAL = "t";

    /**
     * Key works sed use as inner flag (encoded user input) which signals that
     * all space data should be retrieved.
     */
    public static final String KEY_SPACE = "sp";

    public static final String KEY_DEBUG = "debug";

    public static final String KEY_LIST_LUS = "listLUS";

    /**
     * Used by clean: it names the class whose entries are cleared instead of cleaning the whole
     * space.
     */
    public static final String KEY_TEMPLATE = "template";

    public static final String KEY_PERSIST1 = "p";
    public static final String KEY_PERSIST2 = "persistent";

    /**
     * Used by clean on a clustered space, where either spelling cleans every member without
     * prompting.
     */
    public static final String KEY_CLUSTER1 = "c";
    public static final String KEY_CLUSTER2 = "cluster";

    public static final String KEY_SCHEMA = "schema";

    /**
     * attributes specified as "-properties" signalizes that
     * following tokens contain data about space/container
     * configuration in key-value pair defintion.
     */
    public static final String KEY_PROPERTIES = "properties";

    /**
     * attributes specified as "-login" signalizes that
     * following tokens contain login username/password for secured space.
     */
    public static final String KEY_LOGIN = "login";

    public static final String KEY_USER1 = "u1";

    public static final String KEY_USER2 = "u2";

    public static final String KEY_PASS1 = "p1";

    public static final String KEY_PASS2 = "p2";

    /**
     * keys used for configure remote space/container object.
     */
    public static final String KEY_MOVE = "move";


    public static final String KEY_BINDADDRRESS = "ba";

    public static final String KEY_MULTICASTADDRESS = "ma";

    public static final String KEY_PORT = "port";


    public static final String KEY_VERBOSE = "verbose";

    public static final String KEY_SENDER = "sender";

    public static final String KEY_RECEIVER = "receiver";

    public static final String KEY_STATS = "stats";

    public static final String KEY_ENTRY = "entry";

    public static final String KEY_NO_RTI1 = "noRTI";

    public static final String KEY_NO_RTI2 = "noCount";

    public static final String KEY_SPACE_NAME = "name";

}
