package com.torvelio.support;

import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.client.ClientUIDHandler;
import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.EntryInfo;
import com.torvelio.core.client.FinderException;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.LookupFinder;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.examples.benchmark.BenchmarkCommandException;
import com.torvelio.examples.benchmark.BenchmarkOutput;
import com.torvelio.examples.benchmark.ICommand;
import com.torvelio.examples.benchmark.IMessage;
import com.torvelio.examples.benchmark.MessageFactory;
import com.torvelio.examples.benchmark.Notify;
import com.torvelio.examples.benchmark.messages.MessageConstants;
import com.torvelio.examples.benchmark.messages.MessageUID;
import com.torvelio.kernel.PlatformVersion;
import com.torvelio.map.CacheFinder;
import com.torvelio.map.GSMapImpl;
import com.torvelio.map.IMap;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicInteger;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.sql.Time;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;

import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.TransactionManager;
import net.jini.space.JavaSpace;

/**
 * Benchmark command: parses the benchmark options, runs the configured
 * space, map or hashtable operations in worker threads and reports the
 * measured throughput.
 */
public class BenchmarkState implements ICommand
{

    static final private String HELP_KEY            = "h";
    static final private String STRESS_KEY          = "stress";
    static final private String CLEAN_KEY           = "clean";
    static final private String SIZE_KEY            = "s";
    static final private String CONTENT_KEY         = "content";
    static final private String TIME_KEY            = "t";
    static final private String LEASE_KEY           = "lease";
    static final private String TAKE_KEY            = "take";
    static final private String TX_KEY              = "tx";
    static final private String READ_TIMES_KEY      = "rt";
    static final private String WRITE_TIMES_KEY     = "wt";
    static final private String CACHE_KEY           = "cache";
    static final private String THREADS_KEY         = "tr";
    static final private String TARGET_KEY          = "target";
    static final private String BATCH_KEY           = "m";
    static final private String RAND_KEY            = "rand";
    static final private String DELAY_WRITE_KEY     = "delaywrite";
    static final private String WRITE_RATE_KEY      = "writerate";
    static final private String ITERATIONS_KEY      = "i";
    static final private String RANGE_FIRST_KEY     = "rangefirst";     
    static final private String RANGE_SECOND_KEY    = "rangesecond";
    static final private String DELAY_READ_TAKE_KEY = "delayreadtake";

    static final private String MAP_KEY             = "map";
    static final private String PARALLEL_KEY        = "parallel";
    static final private String NOTIFY_KEY          = "notify";
    static final private String ONLY_KEY            = "only";
    static final private String GUI_KEY             = "gui";

    static final private String SHOW_RATE_KEY       = "showrate";
    static final private String SHOW_THREAD_RATE_KEY= "showthreadrate";
    static final private String EXIT_KEY            = "exit";
    static final private String HASHTABLE_KEY       = "hashtable";
    static final private String EXTERNAL_ENTRY_KEY  = "externalentry";

    static final private String ALL_KEY             = "all";
    static final private String PAUSE_KEY           = "pause";
    static final private String FILE_KEY            = "f";
    static final private String URL_KEY             = "url";
    static final private String UPDATE_KEY          = "update";
    static final private String BENCH_KEY           = "bench";
    static final private String DTX_KEY             = "dtx";

    static final public String  OBJECT_TYPE_KEY     = "objecttype";

    private BenchmarkConfig config;

    /**
     * onlyOperation holds one of these codes, or 0 when both operations run.
     */
    private final  int firstOpCode  = 1;
    private final  int secondOpCode = 2;
    private  boolean hasReplica;

    private String firstOpName;
    private String secondOpName;
    private String thirdOpName;

    private String opPrefix;
    private boolean useMap, useHashtable, useExternalEntry,useGet,useLocalCache,runAllOperations;
    private int onlyOperation;

    private boolean hasWriteDelay, hasReadDelay;
    private String  resultFile = null;

    /**
     * Maps each created Thread to its BenchmarkTask. Insertion order matters here, not just
     * membership. The start/join ranges in runTest and the result split in collectResults both
     * work by position, with the first operation first.
     */
    private LinkedHashMap operationThreads;
    /**
     * Passed to every task created. It is rebuilt whenever the thread count or the parallel mode
     * changes, so it must be created before the tasks are.
     */
    private ProgressCounter    threadBarrier;
    
    // Time measurement
    private ArrayList   firstOpTimes;
    private ArrayList   secondOpTimes;
    private ArrayList   thirdOpTimes;
    private ArrayList   firstOpTimesNoCycle;
    private ArrayList   secondOpTimesNoCycle;
    private long startTime, endTime;

    // container for put/get
    private Hashtable    hashtableStore = new Hashtable();
    
    // Stress mode
    private boolean stressMode;
    private int stressRound;
    
    private BenchmarkOutput output;
    private PrintStream printStream;

    /**
     * Static, so every BenchmarkState shares it. this.running in reset and startThreads refers to
     * this same field: reset clears it and startThreads sets it again.
     */
    public static boolean running = true;

    /**
     * Leaves config null; use the other constructor before running a benchmark.
     */
    public BenchmarkState(BenchmarkOutput output)
    {
        this.output = output;
    }

    /**
     * stress is the current stress round; stressMode is on for every round after round 0, which
     * suppresses -pause. The session is built from the config's default thread count and is
     * replaced when -tr is parsed.
     */
    public BenchmarkState(String spaceURL, int stress, PrintStream ps, BenchmarkOutput output)
    {
        config = new BenchmarkConfig(spaceURL);
        this.output = output;
        useGet = true;
        this.printStream = ps;
        hasReplica = false;
        useLocalCache = false;
        firstOpName = "WRITE";
        secondOpName = "READ";
        onlyOperation = 0;
        opPrefix = "";
        operationThreads = new LinkedHashMap();
        useMap = false;
        hasWriteDelay = false;
        hasReadDelay = false;
        threadBarrier = new ProgressCounter(config.threadCount);
        firstOpTimes = null;
        secondOpTimes = null;
        secondOpTimesNoCycle = null;
        runAllOperations = false;
        stressMode = (stress > 0);
        stressRound = stress;
    }

    /**
     * Prints how many entries the master space holds and, with -target, the replica space. The
     * lines are framed by asterisks as long as the longer message. Nothing is printed when either
     * space is clustered. With -map, the map size is counted instead of space entries.
     */
    public void printEntryCounts()
    {
        String msg1 = null, msg2 = null;
        int msgLen =0;
        try
        {
            if (config.space instanceof IJSpace) {
                if ((Boolean.valueOf(((IRemoteJSpaceAdmin)config.space.getAdmin()).getConfig().isClustered())).booleanValue())
                    return;

                int entryCount = (useMap ? new GSMapImpl(config.space).size() : config.space.count(null, null));
                msg1 = "**** " + config.space.getName() + " Space stores " + entryCount + " Entries ****";
                msgLen = msg1.length();
                if (config.remoteSpace != null) {
                    if ((Boolean.valueOf(((IRemoteJSpaceAdmin)config.remoteSpace.getAdmin()).getConfig().isClustered())).booleanValue())
                        return;

                    entryCount = (useMap ? new GSMapImpl(config.remoteSpace).size() : config.remoteSpace.count(null, null));

                    msg2 = "**** " + config.remoteSpace.getName() + " Space stores " + entryCount + " Entries ****";

                    if (msgLen < msg2.length())
                        msgLen = msg2.length();
                }
            }

            // Example: a 40-character message gives a 40-asterisk border above and below.
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < msgLen; i++)
                sb.append('*');

            String buf = sb.toString();

            printLine(buf);
            printLine(msg1);
            if (msg2 != null)
                printLine(msg2);
            printLine(buf);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            
            // On the command line the process exits unless -exit cleared config.exitWhenDone; from the
            // GUI the error is shown in a dialog instead.
            if (!config.guiMode && config.exitWhenDone)
                System.exit(-1);
            else if (config.guiMode)
                SpaceBrowser.expDialog.showException("Count entries", e);
        }
    }


    /**
     * Creates config.threadCount first-operation tasks and appends them to operationThreads; nothing
     * is started here. The first matching mode wins: notify, -all, -bench, -map, -hashtable, batch
     * (-m), then plain write. So -notify overrides -map, and -all with -map uses puts even if -m
     * was given.
     */
    public void createWriteThreads()
    {
        BenchmarkTask task                  = null;
        String threadName                   = null;
        String workName                     = "Read";

        for (int i = 0; i < config.threadCount; i++)
        {
            // config.isNotify is set by -notify. First-operation threads then register for
            // notifications, and the writes become the second operation.
            if (config.isNotify){
                task = new Notify (config, i, threadBarrier,output);
                workName = "Notify";
            }
            else if (runAllOperations)
            {
                // Use map.put kind of writes
                if (useMap){
                    task = new MapPutOperation (config, i, threadBarrier,output );
                    workName = "Put";
                }
                else{
                    // Use simple writes
                    task = new WriteEntryBenchmark (config, i, threadBarrier,output);
                    workName = "Write";
                }
            }
            else if (config.isBench){
                // Bench mode with uid: write, update, read and take at the end.
                if (useMap){
                    task = new MapOperation(config, i, threadBarrier, output);
                    workName = "PutPutGetRemove";
                }else{
                    task = new WriteReadTakeWorker(config, i, threadBarrier, output);
                }
                workName = "WriteReadUpdateTake";                
            }
            else if (useMap){
                task = new MapPutOperation (config, i, threadBarrier,output);
                workName = "Put";
            }
            else if (useHashtable){
                task = new HashtablePutThread (config, i, threadBarrier,hashtableStore,output);
                workName = "HashtablePut";
            }
            else if (config.isMultiple){
                // Use multiple writes
                task = new WriteMultipleBenchmark (config, i, threadBarrier,output);
                workName = "WriteMultiple";
            }
            else{
                // Use only simple writes
                task = new WriteEntryBenchmark (config, i, threadBarrier,output);
                workName = "Write";
            }

            // Thread names are the operation name plus the index, such as Write_0; printLine
            // prefixes console output with them.
            threadName = workName + "_" + i;

            Thread t = new Thread(task, threadName);
            operationThreads.put(t, task);
        }
    }

    /**
     * Creates config.threadCount second-operation tasks, appended after any first-operation tasks.
     * Precedence is notify (writes, batched with -m), -all, -map (unless -update), -hashtable, batch,
     * -update, then plain read or take. useGet false, set by -take or -notify, selects the
     * take/remove variants.
     */
    public void createSecondOperations(boolean isFirstOpsExist)
    {
        BenchmarkTask task                  = null;
        String workName                     = "Read";

        for (int i = 0; i < config.threadCount; i++)
        {
            if (config.isNotify){
                if (config.isMultiple){
                    task = new WriteMultipleBenchmark (config, i, threadBarrier, output);
                    workName = "WriteMultiple";
                }else{
                    task = new WriteEntryBenchmark (config, i, threadBarrier, output);
                    workName = "Write";
                }
            }
            else if (runAllOperations){
                if (useMap){
                    task = new MapGetBenchmark(config, i, threadBarrier,output);
                    workName = "Get";
                }
                else{
                    task = new ReadTemplateThread (config, i, threadBarrier,output);
                    workName = "Read";
                }
            }
            else if (useMap && !config.updateMode){
                if (useGet){
                    task = new MapGetBenchmark (config, i, threadBarrier,output);
                    workName = "Get";
                }
                else{
                    task = new MapRemoveWorker (config, i, threadBarrier,output);
                    workName = "Remove";
                }
            }
            else if (useHashtable){
                if (useGet){
                    task = new HashtableGetOperation (config, i, threadBarrier,hashtableStore, output);
                }else{
                    task = new HashtableRemoveBenchmark (config, i, threadBarrier,hashtableStore,output);
                }
            }
            else if (config.isMultiple){
                if (useGet){
                    task = new ReadMultipleBenchmark (config, i, threadBarrier,output);
                    workName = "ReadMultiple";
                }else{
                    task = new TakeMultipleOperation (config, i, threadBarrier,output);
                    workName = "TakeMultiple";
                }
            }else if (config.updateMode){
                if (useMap){
                    task = new MapGetWorker (config, i, threadBarrier,output );
                    workName = "GetUpdate";
                }else{
                    task = new ReadBenchmarkThread(config, i, threadBarrier,output);
                    workName = "ReadUpdate";
                }
            }
            else if (useGet){
                task = new ReadTemplateThread (config, i, threadBarrier,output);
                workName = "Read";
            }else{
                task = new TakeOperation (config, i, threadBarrier,output);
                workName = "Take";
            }

            // Marked as a second operation only when first-operation threads already ran in this
            // sequential run (see runTest).
            if (isFirstOpsExist)
                task.setSecondOperation(true);
            workName = workName + "_" + i;
            Thread t = new Thread(task, workName);
            operationThreads.put(t,task);
        }
    }

    /**
     * Third operation of an -all run: removes with -map, takes otherwise. These threads get
     * default JVM names.
     */
    public void createTakeThreads()
    {
        BenchmarkTask task   = null;

        for (int i = 0; i < config.threadCount; i++)
        {
            if (useMap){
                task = new MapRemoveWorker (config, i, threadBarrier,output);
            }
            else{
                task = new TakeOperation (config, i, threadBarrier,output);
            }

            Thread t = new Thread(task);
            operationThreads.put(t, task);
        }
    }

    /**
     * Clears the thread map so the next run's positions start at 0 again. Without this,
     * startThreads(0, ...) would reach threads that already ran, and Thread.start on them throws
     * IllegalThreadStateException. System.gc is only a request to the collector.
     */
    public void reset(){
        this.running = false;
        
        operationThreads.clear();
        
        System.gc();
    }
    
    /**
     * start and end are positions in the insertion order of operationThreads, not thread indexes
     * within one operation. The iterator is first advanced past the threads before start. There is
     * no hasNext check, so end must not exceed the number of created threads, or next() throws
     * NoSuchElementException.
     */
    public void startThreads(int start, int end)
    {
        this.running = true;
        
        Iterator iterator = operationThreads.keySet().iterator();
        Thread th;
        
        if ( start != 0 )
            for (int i = 0; i < start; i++)
                iterator.next();
        
        for (int i = start; i < end; i++){
            th = (Thread)iterator.next();
            th.start();            
        }
    }

    /**
     * Uses the same positions as startThreads, but stops quietly when fewer threads exist than
     * end. Threads are joined in order, so the call returns only after every thread in the range
     * has finished. An interrupt propagates and leaves the later threads unjoined.
     */
    public void joinThreads(int start ,int end) 
    throws InterruptedException
    {
        int          i           = 0;
        Iterator     iterator    = operationThreads.keySet().iterator();
        Thread       th;

        while (i < start && iterator.hasNext()){
            iterator.next();
            i++;
        }
        
        while (i < end && iterator . hasNext()){
            th = (Thread)iterator.next();
            th.join();
            i++;
        }
    }
    
    
    /**
     * Console lines carry the current thread name; the copy written to printStream has no prefix.
     */
    public void printLine(String msg)
    {
        System.out.println(Thread.currentThread().getName() + " - " + msg);
        if (printStream != null) // This is the output in a text file
            printStream.println(msg);
    }

    
    /**
     * Reads the option map into config and this object's flags. Order matters: later options read
     * values set by earlier ones (-i before -rand and -m, -take before -rt, -tr before -parallel,
     * -all before -showrate). Later options also override earlier ones (-objecttype after -update
     * and -bench, -dtx after -tx). Returns false only for errors found in GUI mode, after alerting
     * output; on the command line those errors exit the JVM with -1.
     */
    public boolean parseParameters(Map params, PrintWriter out, IJSpace space, IMap map, BenchmarkOutput output)
    {
        try
        {
            String spaceName;
            String remoteSpaceName;

            if (params.containsKey(HELP_KEY))
            {
                if (out != null)
                    usage(out);
                
                // Exits with status 1 unless config.guiMode is already set.
                if (!config.guiMode )
                    System.exit(1);
            }

            // invoked from the GUI
            config.guiMode = params.containsKey(GUI_KEY);

            // Optional space URL
            if( params.containsKey(URL_KEY) ){
                String opValue = (String)params.get(URL_KEY);

                config.spaceURL = opValue;
            }
            
            //----------- Result Output File
            if( params.containsKey(FILE_KEY) ){
                resultFile = (String)params.get(FILE_KEY);

                if ((resultFile != null) && (resultFile.length() != 0)){
                    // Do nothing, file name already set.
                }else{
                    //
                    // Result file will be automatically created with the current timestamp as a name
                    resultFile  = "BenchMarkResult_"+(new Date(System.currentTimeMillis()));
                    resultFile = resultFile+"_"+(new Time(System.currentTimeMillis()));
                    // Colons from Time.toString and spaces from Date.toString are replaced with
                    // underscores, so the timestamp can serve as a file name.
                    resultFile = resultFile.replaceAll(":","_");
                    resultFile = resultFile.replaceAll(" ","_") + ".xls";
                }
            }

            //---------------------------------------------------------------------------------
            // If "-all" parameter was specified, this is an all operations 
            // benchmark: write, read and take
            //
            if (params.containsKey(ALL_KEY) ){
                // config.isAll marks an -all run. The names set here are set again further
                // down once -map or -hashtable is known, because useMap is still false at this
                // point on a first parse.
                runAllOperations = true;
                config.isAll = true;

                if (useMap){
                    firstOpName = "PUT";
                    secondOpName = "GET";
                    thirdOpName = "REMOVE";
                }
                else{ 
                    firstOpName = "WRITE";
                    secondOpName = "READ";
                    thirdOpName = "TAKE";
                }
            }

            //----------------------------------------------------------------------------------
            // -only parameter was specified
            // -only first:  will perform write/put operations on the space only
            // -only second: will perform read/get operations on the space only
            //
            if (params.containsKey(ONLY_KEY)){
                // config.isOnlyOneOperation marks a single-operation run for printConfiguration. A value
                // other than first or second leaves onlyOperation unchanged.
                config.isOnlyOneOperation = true;

                if (params.get(ONLY_KEY).equals("first"))
                    onlyOperation = firstOpCode;

                if (params.get(ONLY_KEY).equals("second"))
                    onlyOperation = secondOpCode;
            }

            // -update: first operation is write and second operation is an
            // update, both using uid entries (object type MESSAGE_TYPE_UID)
            //
            if (params.containsKey(UPDATE_KEY)){
                config.updateMode = true;
                // The uid object type selects uid entries (see parseObjectType); a later -objecttype
                // overrides it.
                config.objectType = MessageConstants.MESSAGE_TYPE_UID;

                if(!params.containsKey(MAP_KEY)){
                    firstOpName = "WRITE";
                    secondOpName = "UPDATE";
                }else{
                    firstOpName = "PUT";
                    secondOpName = "UPDATEMAP";
                }
            }
            
            // -bench runs the bench operations with uid entries (object type MESSAGE_TYPE_UID) as the only operation
            if (params.containsKey(BENCH_KEY)){
                // -bench runs one combined task per thread (WriteReadTakeWorker or MapOperation)
                // as the first operation only.
                config.isBench = true;
                config.objectType = MessageConstants.MESSAGE_TYPE_UID;
                config.isOnlyOneOperation = true;
                onlyOperation = firstOpCode;
                
                if(!params.containsKey(MAP_KEY)){
                    firstOpName = "BENCH";
                }else{
                    firstOpName = "BENCHMAP";
                }
                
            }
                                    
            // If -take parameter was specified, this is a take benchmark,
            // else, this is a read benchmark
            //
            if (params.containsKey(TAKE_KEY)){
                // Must be read before -rt, which rejects take.
                useGet = false;
                secondOpName = "TAKE";
            }

            // -exit: the benchmark does not exit once it finishes
            if (params.containsKey(EXIT_KEY)){
                // runBenchmark returns config.exitWhenDone, and error handling exits the JVM only while
                // it is true.
                config.exitWhenDone = false;
            }

            // Get size of the entry
            if (params.containsKey(SIZE_KEY)){
                config.payloadSize = (Integer.parseInt((String)params.get(SIZE_KEY)));
                // The payload buffer has exactly -s bytes; its length also drives the MB/sec
                // figures.
                config.payload = new byte[(config.payloadSize)] ;
            }

            // if -content parameter is specified, the content changes
            // each iteration
            if (params.containsKey(CONTENT_KEY)){
                config.changingContent = true;
            }

            // Get number of iterations to perform
            if (params.containsKey(ITERATIONS_KEY)){
                // -i also sets the default ranges, the -rand default and the -m divisibility
                // check, so it is read before them. It must be even.
                config.numberOfIterations =  Integer.parseInt((String) params.get(ITERATIONS_KEY));

                // the number of iterations must be even
                if ((config.numberOfIterations % 2) != 0){
                    if (config.guiMode){
                        if (output != null)
                            output.alert("The number of iterations must be even number.");
                        return false;
                    }else{
                        printLine("The ITERATIONS number should be even."
                                     + "Benchmark test stopped.");
                        System.exit(-1);
                    }
                }
            }

            // Get the range options
            config.isRangeFirst = params.containsKey(RANGE_FIRST_KEY);
            // config.isRangeFirst and config.isRangeSecond record whether -rangefirst and -rangesecond were
            // given. The ranges themselves live in rangeFirstFrom/rangeFirstTo for the first operation
            // and rangeSecondFrom/rangeSecondTo for the second.
            config.isRangeSecond = params.containsKey(RANGE_SECOND_KEY);

            // If -rangefirst or -rangesecond parameters were specified
            // then this is a range test operation,
            // otherwise the range is 0 to the number of iterations
            if ( !config.isRangeFirst && !config.isRangeSecond ){
                // Without ranges both operations cover 0 to -i; for example, -i 1000 gives 0-1000
                // for each.
                config.rangeFirstFrom =0;
                config.rangeFirstTo = config.numberOfIterations;
                config.rangeSecondFrom = 0;
                config.rangeSecondTo = config.numberOfIterations;
            }
            else{

                boolean validRange = false;

                if (config.isRangeFirst){
                    String rangeStr  = (String)params.get(RANGE_FIRST_KEY);

                    StringTokenizer rangeSt = new StringTokenizer(rangeStr ,"-");

                    // If there is no '-' separating the range, ignore it.
                    if (rangeSt.countTokens() == 2 ){
                        // Example: -rangefirst 1000-2000 sets rangeFirstFrom 1000 and rangeFirstTo 2000,
                        // which is 1000 iterations. A value without exactly two tokens keeps the
                        // previous values, which are still checked below. A range whose start
                        // exceeds its end, or whose end is 0, exits on the command line and
                        // continues in the GUI.
                        config.rangeFirstFrom = Integer.parseInt(rangeSt.nextToken());
                        config.rangeFirstTo = Integer.parseInt(rangeSt.nextToken());
                    }

                    // range parameters must be valid
                    if ( ( config.rangeFirstFrom > config.rangeFirstTo) || (config.rangeFirstTo == 0) ){
                        printLine("first operation range parameters are invalid.");

                        if (!config.guiMode)
                            System.exit(-1);
                    }
                    validRange = true;
                }

                if (config.isRangeSecond){
                    String rangeStr = (String)params.get(RANGE_SECOND_KEY);

                    StringTokenizer rangeSt = new StringTokenizer(rangeStr ,"-");

                    // If there is no '-' separating the range, ignore it.
                    if (rangeSt.countTokens() == 2 ){
                        // Same format for the second operation, stored in rangeSecondFrom and rangeSecondTo.
                        config.rangeSecondFrom = Integer.parseInt(rangeSt.nextToken());
                        config.rangeSecondTo = Integer.parseInt(rangeSt.nextToken());
                    }

                    // range parameters must be valid
                    if ( ( config.rangeSecondFrom > config.rangeSecondTo) || (config.rangeSecondTo == 0) ){
                        printLine("second operation range parameters are invalid.");

                        if (!config.guiMode)
                            System.exit(-1);
                    }
                    validRange = true;
                }

                // If no range was specified, cancel range operation
                if (!validRange){
                    printLine("range parameter is invalid. Specify each range " +
                                       "per operation.");
                    printLine ("-range 1stfrom 1000 1stto 2000");

                    if (!config.guiMode)
                        System.exit(-1);
                }
            }

            // Get "delay write" parameter
            if ( params.containsKey(DELAY_WRITE_KEY) ){
                // write will delay
                hasWriteDelay = true;
                // Get delay value (in milliseconds)
                config.writeDelay = Integer.parseInt((String)params.get(DELAY_WRITE_KEY));
            }

            // Get "delay read/take" parameter
            if (params.containsKey(DELAY_READ_TAKE_KEY)){
                // Set read delay to true
                hasReadDelay = true;
                // Get read delay time in milliseconds.
                config.readTakeDelay = Integer.parseInt((String)params.get(DELAY_READ_TAKE_KEY));
            }

            // Setting Flow control (throttling) for Write
            if( params.containsKey(WRITE_RATE_KEY) ){
                // config.writeRate holds the -writerate limit in messages per second. writeRateCounter is
                // a single counter in config shared by all writer threads.
                config.isWriteRate = true;

                // Number of messages per second
                config.writeRate = (Integer.parseInt((String)params.get(WRITE_RATE_KEY)));

                config.writeRateCounter = new AtomicInteger(0);
            }

            // Random ids/keys range; defaults to the number of iterations
            if( params.containsKey(RAND_KEY) ){

                config.isRandom = true;
                String page_size_as_String = (String)params.get(RAND_KEY);

                // An empty -rand value makes the random range the iteration count, so -i must
                // already be parsed. Example: -i 1000 -rand gives randomIterations 1000.
                if( page_size_as_String.length() > 0 ){
                    config.randomIterations = Integer.parseInt(page_size_as_String);
                }else{
                    config.randomIterations = config.numberOfIterations;
                }
            }

            // Number of times to repeat the second operation.
            // Cannot be combined with take and must be positive.
            //
            if( params.containsKey(READ_TIMES_KEY) ){

                // Repeated reads cannot be combined with take, which -take set above.
                if ( !useGet ){
                    if (config.guiMode){
                        if (output != null)
                            output.alert("Number of Reads parameter cannot " +
                                                          "be used with Take operation.");

                        return false;
                    }else{
                        printLine("Setting READ TIMES and TAKE options is " +
                                           "impossible .Benchmark test stopped.");
                        System.exit(-1);
                    }
                }
                // Get number of reads to perform
                config.readTimes = (Integer.parseInt((String)params.get(READ_TIMES_KEY)));

                // Zero is rejected as well as negative values.
                if( config.readTimes <= 0 ){
                    if (config.guiMode){
                        if (output != null)
                            output.alert("Number of Reads cannot be negative number.");

                        return false;
                    }else{
                        printLine("The READ TIMES should not be negative." +
                                           "Benchmark test stopped.");
                        System.exit(-1);
                    }
                }
            }

            if( params.containsKey(WRITE_TIMES_KEY) ){
                // Number of times to repeat the first operation
                config.writeTimes = (Integer.parseInt((String)params.get(WRITE_TIMES_KEY)));

                // A non-positive -wt exits on the command line. In the GUI the value stays and
                // parsing continues.
                if( config.writeTimes <= 0 ){
                    printLine("The WRITE TIMES should not be negative." +
                                       "Benchmark test stopped.");
                    if (!config.guiMode)
                        System.exit(-1);
                }
            }

            // Get number of threads to perform iterations simultaneously
            if( params.containsKey(THREADS_KEY) ){
                config.threadCount = (Integer.parseInt((String)params.get(THREADS_KEY)));
                // A session sized to the new thread count replaces the one the constructor built
                // from the default count. -parallel below may replace it again.
                threadBarrier = new ProgressCounter(config.threadCount);
            }

            // Get timeout of the second operations
            if( params.containsKey(TIME_KEY) ){
                // -t is the second-operation timeout in ms, stored in config.timeout; -parallel
                // reads it below.
                config.timeout = Long.parseLong((String)params.get(TIME_KEY));
            }

            // parallel execution
            if( params.containsKey(PARALLEL_KEY) ){
                // Replaces the ProgressCounter built for -tr, so -tr must be parsed first. All
                // operations' threads share this one session. Its size is config.threadCount*2, or
                // config.threadCount*3 for an -all run outside the GUI; with -tr 5 -parallel it gets
                // 10. A missing or non-positive -t becomes 60000 ms, outside the GUI only.
                config.isParallel = true;

                // If no timeout was defined, default to one minute.
                if (config.timeout <= 0 && !config.guiMode)
                    config.timeout = 60000 ;

                // If this is an all cycle benchmark, create 3x threads
                // final barrier, else create 2x.
                if (runAllOperations && !config.guiMode)
                    threadBarrier = new ProgressCounter(config.threadCount*3);
                else
                    threadBarrier = new ProgressCounter(config.threadCount*2);

            }

            // Use given object type, if defined.
            if (params.containsKey(OBJECT_TYPE_KEY)){
                
                // Parsed after -update and -bench, so an explicit type overrides their uid type.
                config.objectType = parseObjectType((String)params.get(OBJECT_TYPE_KEY));
            }

            // uid entries
            if ((config.objectType == MessageConstants.MESSAGE_TYPE_UID) && config.isMultiple){
                if (config.guiMode){
                    if (output != null)
                        output.alert("Batch operations with UID are not allowed.");
                    return false;
                }else{
                    printLine("Using MULTIPLE WRITE and MULTIPLE READ/TAKE not allowed " +
                                       "with UID option");
                    System.exit(-1);
                }
            }

            // Get throughput each number of operations for each thread
            if (params.containsKey(SHOW_THREAD_RATE_KEY)){
                // Enable per thread tp monitoring
                config.isThreadThroughput = true;
                // An empty value keeps the interval already in config.threadThroughputIterations, which
                // writeThreadThroughput divides by.
                if( !((String)params.get(SHOW_THREAD_RATE_KEY)).equals("") )
                    config.threadThroughputIterations = Integer.parseInt((String)params.get(SHOW_THREAD_RATE_KEY));
            }

            // Get global throughput each number of operations
            if (params.containsKey(SHOW_RATE_KEY)){
                // Throughput samples go to globalThroughputFirstList, globalThroughputSecondList and, for
                // -all, globalThroughputThirdList, in the layout writeGlobalThroughput uses. -all must be
                // parsed first for the third list to exist.
                config.isGlobalThroughput = true;
                config.globalThroughputFirstList = new LinkedList();
                config.globalThroughputSecondList = new LinkedList();

                // if its a multicycle benchmark, create additional linked list
                if ( runAllOperations )
                     config.globalThroughputThirdList =  new LinkedList();

                if( !((String)params.get(SHOW_RATE_KEY)).equals("") )
                    config.globalThroughputIterations = Integer.parseInt((String)params.get(SHOW_RATE_KEY));

                // The counters are recreated on every parse, so each run starts from zero.
                config.globalThroughputFirstOperationCounter = new AtomicInteger(0);
                config.globalThroughputSecondOperationCounter = new AtomicInteger(0);
                config.globalThroughputThirdOperationCounter = new AtomicInteger(0);
            }

            if( params.containsKey(LEASE_KEY) ){
                // Lease in ms for written entries; printConfiguration shows FOREVER when it equals
                // Long.MAX_VALUE.
                config.lease = Long.parseLong((String)params.get(LEASE_KEY));
            }

            if (params.containsKey(NOTIFY_KEY)){
                // This is an event registration benchmark:
                // notify registrations as first operation and writes as second
                config.isNotify = true;
                // createWriteThreads and createSecondOperations test config.isNotify before every
                // other mode, so notify overrides the other operation choices.
                useGet = false;
                firstOpName = "NOTIFY";
                secondOpName = "WRITE";
            }

            // -rand must already be parsed for this check. config.numOfBatches holds the -m value,
            // and the iteration count must divide evenly by it. -m 0 throws ArithmeticException,
            // which the outer catch handles.
            if(params.containsKey(BATCH_KEY)){
                // batch operations cannot be combined with 'rand'

                if(config.isRandom){
                    if (config.guiMode){
                        if (output != null)
                            output.alert("Random option cannot be used with " +
                                                          "batch operations.");

                        return false;
                    }else{
                        printLine("Setting MULTIPLE and RANDOM options is impossible. " +
                                           "Benchmark test stopped.");
                        System.exit(-1);
                    }
                }
                // isMultiple is used to perform multiple operation
                // get number of entry to handle at once
                config.isMultiple = true;
                opPrefix = "MULTIPLE";

                config.numOfBatches = Integer.parseInt((String)params.get(BATCH_KEY));

                // number of iterations must divide evenly by the batch value
                if ((config.numberOfIterations % config.numOfBatches) != 0){
                    if (config.guiMode){
                        if (output != null)
                            output.alert("The number of batches value must be Modulo of "
                                        + config.numberOfIterations);
                        return false;
                    }else{
                        printLine("The BATCH SIZE must be integer and not " +
                                       ((double)config.numberOfIterations/config.numOfBatches) +
                                       ". Benchmark test stopped.");
                        System.exit(-1);
                    }
                }
                // Example: -i 1000 -m 100 gives batchAmount 10. -m 300 is rejected, since 1000/300
                // is 3.333.
                config.batchAmount = (config.numberOfIterations / config.numOfBatches);
            }

            boolean cacheFlagSet = false;
            spaceName = null;
            // Only the part after the last '?' is examined, or the whole URL when there is none.
            // It is split on '&'. A query part of useLocalCache&x=1 turns local cache on.
            // useLocalCache=false records the choice and so suppresses -cache.
            StringTokenizer st = new StringTokenizer(config.spaceURL, "?");
            while (st.hasMoreTokens())
                spaceName = st.nextToken();

            // look for the local cache attribute in the last part of the URL
            StringTokenizer attrSt = new StringTokenizer(spaceName, "&");

            while (attrSt.hasMoreTokens()) {
                String configString = attrSt.nextToken();
                if (configString.equals("useLocalCache") || configString.equals("useLocalCache=true")){
                    useLocalCache = true;
                    cacheFlagSet = true;
                    break;
                } else if (configString.equals("useLocalCache=false")){
                    cacheFlagSet = true;
                    break;
                }
            }

            // if cache flag explicitly defined in the URL, use it,
            // otherwise check the -cache option
            if (!useLocalCache && !cacheFlagSet && params.containsKey(CACHE_KEY) ) {
                // -cache applies only when the URL says nothing about useLocalCache. The attribute
                // is then added to config.spaceURL, so the lookup below sees it.
                useLocalCache = true;
                config.spaceURL = SpaceURL.concatAttrIfNotExist(config.spaceURL, "useLocalCache", null);
            }

            // With local cache repeat the second operation at least twice
            // (one from the remote space and another from the local cache)
            if (useLocalCache && config.readTimes < 2)
                config.readTimes = 2;
   
            try {
                if( params.containsKey(MAP_KEY) ){

                    // From the GUI no lookup happens here; the space and map passed in are
                    // installed after this try block.
                    if (config.guiMode){
                        useMap = true;
                        firstOpName = "PUT";
                        secondOpName = "GET";
                    }else{
                        // Resolve the map through the cache finder
                        config.localMap = (IMap)CacheFinder.find(config.spaceURL);
                        // With -map outside the GUI, the space used for counting and cleaning is
                        // the map's master space.
                        config.space = config.localMap.getMasterSpace();
                    }
                }
                else if (!config.guiMode){

                    // use finder to get the space

                    Object space2Benchmark = SpaceFinder.find(config.spaceURL);
                    if (space2Benchmark instanceof IJSpace){
                        config.space = (IJSpace)space2Benchmark;
                    }else{
                        config.space = (IJSpace) space2Benchmark;
                    }
                }
            } catch( FinderException fe ) {
                fe.printStackTrace();

                if (config.guiMode){
                    if (output != null)
                        output.alert("Space not found: " + config.spaceURL);
                    return false;
                }else{
                    printLine(config.spaceURL + " space was not found." +
                               " Benchmark test stopped.");
                    System.exit(-1);
                }
            }
            // GUI callers supply their own space and map, replacing anything found above.
            if (config.guiMode){
                // Called from GUI, use the given map and space.
                config.localMap = map;
                config.space = space;
            }
            
            // If -target option defined, resolve the target space
            try {
                if( params.containsKey(TARGET_KEY) )
                    {
                        hasReplica = true;

                        remoteSpaceName = (String)params.get(TARGET_KEY);

                        config.targetURL = remoteSpaceName ;
                        // With local cache the target URL gets useLocalCache=<config.label>
                        // appended.
                        if (useLocalCache)
                            config.targetURL += "?" + "useLocalCache" + "=" + config.label ;

                        if( params.containsKey(MAP_KEY) ){

                            config.remoteMap = (IMap)CacheFinder.find(config.targetURL);
                            config.remoteSpace = config.remoteMap.getMasterSpace();
                        }
                        else{

                            // use finder to get the target space

                            Object targetSpace = SpaceFinder.find(config.targetURL);
                            
                            if (targetSpace instanceof IJSpace){
                                config.remoteSpace = (IJSpace)targetSpace;
                            }else{
                                config.remoteSpace = (IJSpace) targetSpace;
                            }
                        }
                    }
            } catch( FinderException fe ) {
                fe.printStackTrace();

                if (config.guiMode ){
                    if (output != null)
                        output.alert("Space not found: " + config.targetURL);
                    return false;

                }else{
                    printLine(config.targetURL +
                                       " space was not found." +
                                       " Benchmark test stoped.");
                    System.exit(-1);
                }
            }

            // Use MAP API, set operations to be put / get / remove
            if (params.containsKey(MAP_KEY)){

                // Now that useMap is known, the map operation names are set, except under -update
                // or -bench, which named them already.
                useMap = true;

                // if no 'update', then use simple put/get/remove
                if (!params.containsKey(UPDATE_KEY) && !params.containsKey(BENCH_KEY)){

                    firstOpName = "PUT";

                    if (useGet)
                        secondOpName = "GET";
                    else
                        secondOpName = "REMOVE";

                    // If this is an all cycle benchmark, 
                    // use put/get/remove
                    if (runAllOperations){
                        firstOpName = "PUT";
                        secondOpName = "GET";
                        thirdOpName = "REMOVE";
                    }

                }
            }

            // Use java.util.Hashtable get/put API for comparison
            //
            if (params.containsKey(HASHTABLE_KEY)){
                useHashtable= true;

                firstOpName = "HASHTABLE_PUT";
                if (useGet)
                    secondOpName = "HASHTABLE_GET";
                else
                    secondOpName = "HASHTABLE_REMOVE";

                // If this is an all cycle benchmark,
                // put/get/remove
                if (runAllOperations){
                    firstOpName = "HASHTABLE_PUT";
                    secondOpName = "HASHTABLE_GET";
                    thirdOpName = "HASHTABLE_REMOVE";
                }
            }

            if (params.containsKey(EXTERNAL_ENTRY_KEY))
                useExternalEntry = true;

            if (params.containsKey(CLEAN_KEY)){
                
                // GUI and command-line cleaning differ. The GUI path clears both the remote and
                // local parts of a local-cache space, or the map together with its cache. The
                // command-line path clears only the remote part.
                if (config.guiMode)
                {	
                	if (!useLocalCache)
                	{
	                    printLine("Cleaning " + config.space.getName() + " Space before test...");                        
	                    config.space.clear(null, null);
	                    
	                    // An embedded space lives in this JVM, so a collection is requested after
	                    // clearing, before timing starts.
	                    if(config.space.isEmbedded()){
	                    	System.gc();
	                    }
                        
	                    if (hasReplica){
	                            printLine("Cleaning " + config.remoteSpace.getName() + " Space before test...");
	                            config.remoteSpace.clear(null,null);
	                    }
                	}
                    else{ // clean local cache
                        if (useMap){
                            config.localMap.clear(true);
                        }
                        else{
                        	((DCacheSpaceImpl)config.space).getRemoteSpace().clear(null, null);
                        	((DCacheSpaceImpl)config.space).getLocalSpace().clear(null, null);
                        }
                        if (hasReplica){
                            if (useMap){
                                config.remoteMap.clear(true);
                            }
                            else{
                            	((DCacheSpaceImpl)config.remoteSpace).getRemoteSpace().clear(null, null);
                            	((DCacheSpaceImpl)config.remoteSpace).getLocalSpace().clear(null, null);
                            }
                        }
                    }
                }
                else 
                {
                	if (!useLocalCache)
                	{
	                		if (config.space instanceof IJSpace)
	                		{
	                			printLine("Cleaning " + config.space.getName() + " Space before test...");
	                			config.space.clear(null, null);
	                		}
	                		else
	                		{
	                			// Spaces that are not an IJSpace are emptied with take calls
	                			// instead of clear.
	                			drainSpace(config.space);
	                		}

	                		if (hasReplica)
	                		{
	                			if (config.remoteSpace instanceof IJSpace)
	                			{
	                				printLine("Cleaning " + config.remoteSpace.getName() + " Space before test...");
	                				config.remoteSpace.clear(null,null);
	                			}
	                			else 
	                				drainSpace(config.remoteSpace);
	                		}
                	}
                	else
                	{
                		// With local cache the space must be a DCacheSpaceImpl. Otherwise the cast
                		// throws ClassCastException, which the outer catch handles.
                		printLine("Cleaning " + ((DCacheSpaceImpl)config.space).getRemoteSpace().getName() + " Space before test...");
                		((DCacheSpaceImpl)config.space).getRemoteSpace().clear(null, null);

                		if (hasReplica){
                			printLine("Cleaning " + ((DCacheSpaceImpl)config.remoteSpace).getRemoteSpace().getName() + " Space before test...");
                			((DCacheSpaceImpl)config.remoteSpace).getRemoteSpace().clear(null, null);
                		}
                	}
                }
            }

            // If -tx option defined, then will use
            // transaction option
            if (params.containsKey(TX_KEY)){

                // An empty value means one transaction for the whole run, with txIterations equal
                // to -i. Otherwise the value is the commit interval reported by
                // printConfiguration; for example, -i 1000 -tx 100 is reported as a commit every
                // 100 iterations.
                if (params.get(TX_KEY).equals("")){
                    // Entire batch will use single transaction.
                    config.isSingleTransaction = true;
                    config.txIterations = config.numberOfIterations;
                }else{
                    // Commit every X iterations
                    config.txIterations = Integer.parseInt((String)params.get(TX_KEY));
                }

                // Use local transactions, obtained from the manager
                config.txManager = (LocalTransactionManager)LocalTransactionManager.getInstance(config.space);

                if (config.remoteSpace != null){
                    config.backupTxManager = (LocalTransactionManager)LocalTransactionManager.getInstance(config.remoteSpace);
                }
            }

            //-------------------------------------- Stress Command
            if (params.containsKey(STRESS_KEY) ){
                // config.stressRepeats is the total number of stress rounds, printed as round
                // stressRound+1 of stressRepeats.
                config.stressRepeats = Integer.parseInt((String)params.get(STRESS_KEY));

                // enable stress mode
                config.isStress = true;
            }

            // Pausing the benchmark
            if (params.containsKey(PAUSE_KEY) && !stressMode){
                System.out.println("\n[ Benchmark Paused ] - Connection with space "
                                    +"established, press any key to continue...\n");
                // Blocks until a byte is read from standard input. Skipped for every stress round
                // after round 0, since stressMode is true whenever the round passed to the
                // constructor is above 0.
                System.in.read();
            }

            //----------------------------------------------------------------------------------
            // -dtx uses a distributed transaction manager, falling back to local transactions
            // -dtx       : If no parameter specified, the entire batch will be executed using
            //                        single transaction.
            // -dtx <nth> : A transaction will be commited every nth iteration.
            
            if( params.containsKey(DTX_KEY) ){
                
                // -dtx is parsed after -tx, so its managers replace those set there.
                if( params.get(DTX_KEY).equals("") ){
                    // Entire batch will use single transaction.
                    config.isSingleTransaction = true;
                    config.txIterations = config.numberOfIterations;
                }else{
                    // Commit every X iterations
                    config.txIterations = Integer.parseInt((String)params.get(DTX_KEY));
                }

                try {
                    // Looks up a TransactionManager service on localhost with a 15000 ms timeout.
                    // Any Throwable falls back to the local transaction managers below.
                    config.txManager = (TransactionManager)LookupFinder.find(null, new Class[] { TransactionManager.class }, null, "localhost", null, 15000L, null);
                    if (config.remoteSpace != null)
                        config.backupTxManager = config.txManager = (TransactionManager)LookupFinder.find(null, new Class[] { TransactionManager.class }, null, "localhost", null, 15000L, null);

                } catch (Throwable th) {
                    printLine("*** Distributed Transaction Manager is not available; using local TX...");
                    config.txManager = (LocalTransactionManager)LocalTransactionManager.getInstance(config.space);
                    if (config.remoteSpace != null)
                        config.backupTxManager = (LocalTransactionManager)LocalTransactionManager.getInstance(config.remoteSpace);
                }
            }
            //----------------------------------------------------------------------------------

        }catch(Exception e){
            // Any other parse failure, such as a non-numeric option value, exits on the command
            // line. In the GUI, parsing stops here but true is still returned.
            e.printStackTrace();

            if (!config.guiMode)
                System.exit(-1);
        }

        // Optimistic locking is turned off for every run on an IJSpace, after all lookups and
        // cleaning.
        if (config.space != null && config.space instanceof IJSpace)
            config.space.setOptimisticLocking(false);
        
        return true;
    }

    /**
     * Builds one message of the configured type and buffer and returns its Java-serialized form.
     * Only its length is used, as the approximate entry size. For uid entries the EntryInfo is
     * attached first, so it counts in the size.
     */
    public byte[] buildEntryBytes()
        throws Exception
    {

       IMessage message = MessageFactory.getMessage(config.objectType, 25000L, config.payload);

       // uid entries
       if (config.objectType == MessageConstants.MESSAGE_TYPE_UID){
           
           // The entry built here is only serialized and never written to a space.
           String uid = ClientUIDHandler.createUIDFromName("25__10000", MessageUID.class.getName());
           
           EntryInfo ei = new EntryInfo (uid,0);
           ((MessageUID)message).__setEntryInfo(ei);
       }
       
       ByteArrayOutputStream baos = new ByteArrayOutputStream();
       ObjectOutputStream oos = new ObjectOutputStream(baos);
       oos.writeObject(message);
       
       byte[] bytes = baos.toByteArray();
       oos.close();
       baos.close();
       
       return bytes;

   }

    /**
     * Must run after parseParameters, since it reads config and builds a sample entry for the size
     * line. Throws whatever buildEntryBytes throws.
     */
    public void printConfiguration(Map params)
        throws Exception
    {
        printLine("|" );

        printLine("|\t" + PlatformVersion.getOfficialVersion());
        printLine("|\t@version: 0.2");
        printLine("|\n");

        printLine("benchmark parameters: " + params);
        printLine("use -h for more benchmark parameters.\n");

        // Describe the operations
        if (runAllOperations)
            printLine("This Test will perform " + firstOpName
                               + ", " + secondOpName + " and " + thirdOpName);
        else if (config.isOnlyOneOperation) {
        	// isOnlyOneOperation is set by -only and -bench; a -bench run has onlyOperation equal to
        	// firstOpCode.
        	if (onlyOperation == firstOpCode)
        		printLine("This Test will perform " +opPrefix +" " + firstOpName);
        	else
        		printLine("This Test will perform " +opPrefix+" " + secondOpName);
        } else
            printLine("This Test will perform " +opPrefix+" " + firstOpName
                               + " and " + secondOpName);

        // Display space name
        printLine("MASTER SPACE URL: " + config.spaceURL);

        if (useLocalCache)
            printLine("USING Master-Local Cache WITH "+ config.space.getName() +" Space");

        if (hasReplica){
            printLine("REPLICA SPACE URL: " + config.targetURL);
            if (useLocalCache)
                printLine("USING Master-Local Cache WITH "+ config.remoteSpace.getName() +" Space");
        }

        //Converting milliseconds to format
        String timeout = String.valueOf(config.timeout) + " milliseconds";
        String deadline = "FOREVER";
        if (config.lease != Long.MAX_VALUE)
            deadline = String.valueOf(config.lease) + " milliseconds";

        if (!config.isParallel) {
            printLine("SEQUENTIAL EXECUTION");
        } else {
            printLine("PARALLEL EXECUTION");
        }

        // 3: fifo entries
        if (config.objectType == MessageConstants.MESSAGE_TYPE_FIFO)
            printLine("FIFO mode");
        
        if (onlyOperation == firstOpCode){
        	if (config.isBench)
        		printLine("EXECUTING BENCH OPERATIONS");
            else printLine("EXECUTING ONLY FIRST OPERATION");
        }
        else if (onlyOperation == secondOpCode)
        	printLine("EXECUTING ONLY SECOND OPERATION");
        else
            printLine("EXECUTING BOTH OPERATIONS");

        printLine("TIMEOUT: " + timeout);
        printLine("LEASE: " + deadline);
        printLine("BUFFERSIZE: " + (config.payloadSize + " bytes"));

        // Create temp entry to calculate its size.
        byte [] b = buildEntryBytes();

        printLine("APPROXIMATE ENTRY SIZE: " + b.length + " bytes");
        // the range parameters change the number of iterations
        // for each operation.

        if (! config.isRangeFirst && ! config.isRangeSecond){
            printLine("ITERATIONS: " + config.numberOfIterations );
        }else{
            // Iterations per operation are the end minus the start; for example, 1000-2000 prints
            // 1000.
            if (config.isRangeFirst)
                printLine("RANGE:\tFIRST OPERATION - FROM: " + config.rangeFirstFrom +
                                          " TO: " + config.rangeFirstTo +
                                          " , ITERATIONS: " + (config.rangeFirstTo - config.rangeFirstFrom));
            if (config.isRangeSecond)
                printLine("RANGE:\tSECONDS OPERATION - FROM: " + config.rangeSecondFrom +
                                          " TO: " + config.rangeSecondTo +
                                          " , ITERATIONS: " + (config.rangeSecondTo - config.rangeSecondFrom));
        }

        if( config.writeTimes  > 1 )
            printLine("FIRST OPERTATION REPEATS: " + config.writeTimes + " TIMES");

        if( config.readTimes > 1 )
            printLine("SECOND OPERTATION REPEATS: " + config.readTimes + " TIMES");

        if (config.isRandom)
            printLine("RANDOM ITERATIONS: " + config.randomIterations);

        if (config.isSingleTransaction)
            printLine("SINGLE TRANSACTION");

        if (config.txIterations != 0)
            printLine("TRANSACTION COMMIT EVERY " + config.txIterations + " ITERATIONS");

        printLine("NUMBER OF THREADS: " + config.threadCount + " for each operation");
        // uid entries
        if( config.objectType == MessageConstants.MESSAGE_TYPE_UID)
            printLine("USING UID ENTRY FIND");

        if (config.isGlobalThroughput)
            printLine("DISPLAY TP EVERY " + config.globalThroughputIterations + " ITERATIONS");

        if (config.isMultiple){
            printLine("NUMBER OF BATCHES: " + config.numOfBatches);
            printLine("BATCH SIZE: " + config.batchAmount);
        }
        if( hasWriteDelay )
            printLine(firstOpName + " DELAY: "+ config.writeDelay + " milliseconds");

        if( hasReadDelay )
            printLine(secondOpName + "  DELAY: "+ config.readTakeDelay + " milliseconds");

        if( config.isWriteRate )
            printLine(firstOpName + " RATE: " + config.writeRate + " msg/sec");
        if (useMap){
            printLine("USING MAP API");
            
            if (useExternalEntry)
                printLine("USING MAP API with ExternalEntry");
                
        }
        if( config.isStress )
            printLine("STRESS REPEATS : " + (stressRound+1) + " out of " + config.stressRepeats + " TIMES");

        if( params.containsKey(FILE_KEY)  )
            printLine("RESULT FILE: " + resultFile);

        printLine("");
    }

    public void printTotalTime(){
		   long duration = this.endTime - this.startTime;
		   printLine("TOTAL TEST TIME = " + duration  + " milliseconds");
    }

    /**
     * Used for -all runs. times must hold at least config.threadCount values, in thread order.
     * Per-thread throughput is 1000*operations/timeMs in long arithmetic, so the fraction is
     * dropped before it becomes a double, and a thread with a zero time is skipped. Example:
     * 1000 operations in 250 ms gives 4000 msg/sec.
     */
    private void printSummary(String opName, ArrayList times, long operations){

        double totalTP = 0;
        long totalTime = 0;
        long time = 0;
        double tp = 0;
        DecimalFormat df = new DecimalFormat("0.000");
        double threadTP = 0;
        double avg_tp = 0;
        double avg_mb = 0;
        double avg_tp_wf = 0;

        
        for (int i=0; i< config.threadCount; i++){
            time = ((Long)times.get(i)).longValue();

            // A zero time is skipped so the long division below cannot divide by zero.
            if (time == 0)
                continue;

            tp =  (1000 * operations / time);

            totalTP += tp;

            printLine(opName + " " + opPrefix + " for thread " + i + ": " +
                               "TP = "  + df.format(tp) +" msg/sec" +
                               " , " +
                               "TEST TIME = "  + time +  " ms");     

            totalTime += time;
        }
     
        // print average time
        threadTP = (double)totalTime/(double)config.threadCount;
        printLine("----------------- " +opName+ " " +opPrefix+ " SUMMARY ---------------------");
        printLine(opName+ " " +opPrefix+ " AVG   TEST TIME  for all threads = "+ df.format(threadTP) +" ms");

        // Averages divide by config.threadCount, the configured thread count.
        avg_tp = totalTP/(double)config.threadCount;
        printLine(opName+ " " +opPrefix+ " AVG   TP for all threads = "+ df.format(avg_tp) +" msg/sec");

        // MB/sec is total msg/sec times the payload length, divided by 1048576. Example: 4000
        // msg/sec of 1024-byte buffers gives 3.906 MB/sec. Serialization overhead is not counted.
        avg_mb = (totalTP *config.payload.length)/(1024*1024);
        printLine(opName+ " " +opPrefix+ " TOTAL TP for all threads = "+ df.format(totalTP) +" msg/sec , " + df.format(avg_mb) + " MB/sec");

        printLine("-------------------------------------------------------------\n");
    }

    /**
     * Prints per-thread and summary throughput from the lists collectResults filled. In an -all
     * run each operation is summarized with its own range length, and the third uses the second
     * range. Otherwise the first block is skipped for -only second and the second block for -only
     * first.
     */
    public void printResults()
        throws IOException
    {
            
       double totalTP_Cycle1 = 0, totalTP_Cycle2 = 0;
       double totalTP_Cycle1_wf = 0, totalTP_Cycle2_wf = 0;
       long totalTime_Cycle1 = 0, totalTime_Cycle2 = 0;
       DecimalFormat df = new DecimalFormat("0.000");
       double threadTP_Cycle1 = 0,
           threadTP_Cycle2 = 0,
           threadTP = 0,
           avg_tp_cycle1 = 0,
           avg_tp_cycle2 = 0,
           avg_mb_cycle1 = 0,
           avg_mb_cycle2 = 0,
           avg_tp_cycle1_wf =0,
           avg_tp_cycle2_wf =0,
           tp_cycle1 = 0,
           tp_cycle2 = 0;

       
       // calculate operations number
       long operations = config.numberOfIterations;
       long operations2 =0;
       
       if (runAllOperations){
           printSummary(firstOpName, firstOpTimes,
                                 (config.rangeFirstTo - config.rangeFirstFrom ));
           
           printSummary(secondOpName, secondOpTimes,
                   (config.rangeSecondTo - config.rangeSecondFrom));

           printSummary(thirdOpName, thirdOpTimes,
                   (config.rangeSecondTo - config.rangeSecondFrom));

       }else{

           if (onlyOperation != secondOpCode){

               // Iterations of the first operation: the first range length, or -i when no ranges
               // are given.
               operations2 = (config.rangeFirstTo - config.rangeFirstFrom);
               
               for (int i=0; i< config.threadCount; i++){
                   // throughput of the repeated cycles without the first one
                   if (config.writeTimes > 1){
                        double time1 =((Long)firstOpTimesNoCycle.get(i)).longValue();
                                                  
                       // Throughput of the repeats after the first cycle is
                       // operations*(writeTimes-1) over the no-cycle time. Example: 1000
                       // iterations, -wt 3 and 500 ms without the first cycle give 4000 msg/sec.
                       totalTP_Cycle1_wf += (1000 * operations2*(config.writeTimes-1)) / time1;
                   }

                   // Skipped when fewer times were collected than there are threads.
                   if (i >= firstOpTimes.size())
                       continue;

                   long time2 = ((Long)firstOpTimes.get(i)).longValue();
                   
                   // A zero time is skipped so the long division below cannot divide by zero.
                   if (time2 == 0)
                       continue;

                   // Long arithmetic: 1000 operations in 3 ms gives 333333, with the fraction
                   // dropped.
                   tp_cycle1 =  (1000 * operations2) / time2;

                   totalTP_Cycle1 += tp_cycle1;

                   printLine(firstOpName + " " + opPrefix + " for thread " + i + ": " +
                                      "TP = "  + df.format(tp_cycle1) +" msg/sec" +
                                      " , " +
                                      "TEST TIME = "  + time2 +  " ms");     

                   totalTime_Cycle1 += time2;
               }
           
               // print average time
               threadTP_Cycle1 = totalTime_Cycle1/(double)config.threadCount;

               printLine("----------------- " +firstOpName+ " " +opPrefix+ " SUMMARY ---------------------");

               printLine(firstOpName+ " " +opPrefix+ " AVG   TEST TIME  for all threads = "+ df.format(threadTP_Cycle1) +" ms");

               avg_tp_cycle1 = totalTP_Cycle1/config.threadCount;

               printLine(firstOpName+ " " +opPrefix+ " AVG   TP for all threads = "+ df.format(avg_tp_cycle1) +" msg/sec");

               if (config.writeTimes > 1){
                   avg_tp_cycle1_wf = totalTP_Cycle1_wf/config.threadCount;
                   
                   printLine(firstOpName+ " " +opPrefix+ " AVG   TP WITHOUT FIRST CYCLE for all threads = "+ df.format(avg_tp_cycle1_wf) +" msg/sec");
               }

               avg_mb_cycle1 = (totalTP_Cycle1 *config.payload.length)/(1024*1024);
            
               printLine(firstOpName+ " " +opPrefix+ " TOTAL TP for all threads = "+ df.format(totalTP_Cycle1) +" msg/sec , " + df.format(avg_mb_cycle1) + " MB/sec");

               if (config.writeTimes > 1){
                    double avg_mb_cycle1_wf = (totalTP_Cycle1_wf *config.payload.length)/(1024*1024);
                
                   printLine(firstOpName+ " " +opPrefix+ " TOTAL TP WITHOUT FIRST CYCLE for all threads = "+ df.format(totalTP_Cycle1_wf) +" msg/sec , " + df.format(avg_mb_cycle1_wf) + " MB/sec");
               }

               printLine("-------------------------------------------------------------\n");
           }
           //----------------------------------------------------------------------
           if (config.isRandom) {
               long randomOperations = config.randomIterations;
           }
           // Second-operation iterations come from the second range (rangeSecondTo - rangeSecondFrom), or -i
           // when no ranges are given.
           operations2 = config.rangeSecondTo - config.rangeSecondFrom;

           if (onlyOperation != firstOpCode){
               // secondOpTimesNoCycle has entries only when -rt is above 1; the size check keeps
               // the loop within it.
               int size =secondOpTimesNoCycle.size();
               for (int i=0; i< config.threadCount; i++){

                   // throughput of the repeated cycles without the first one
                   if ((config.readTimes > 1) && (i < size) ){
                       double time3 = ((Long)secondOpTimesNoCycle.get(i)).longValue();
                       totalTP_Cycle2_wf += (1000 * operations2*(config.readTimes-1)) / time3;
                   }

                   if (i >= secondOpTimes.size())
                       continue;

                   long time2 = ((Long)secondOpTimes.get(i)).longValue();

                   // A thread done within one clock millisecond is skipped, as in the first block.
                   if (time2 == 0)
                       continue;

                   // The second operation's time covers all -rt cycles, so the operation count is
                   // multiplied by config.readTimes. Example: 1000 iterations, -rt 2 and 400 ms
                   // give 5000 msg/sec.
                   tp_cycle2 =  (1000 * operations2*config.readTimes) / time2;

                   totalTP_Cycle2 += tp_cycle2;

                   printLine(secondOpName + " " + opPrefix + " for thread " + i + ": " +
                                      "TP = "  + df.format(tp_cycle2) +" msg/sec" +
                                      " , " +
                                      "TEST TIME = "  + time2 +  " ms");     

                   totalTime_Cycle2 += time2;
               }
           
           // print average time for second cycle
               threadTP_Cycle2 = totalTime_Cycle2/(double)config.threadCount;

               printLine("----------------- " +secondOpName+ " " +opPrefix+ " SUMMARY ---------------------");
           
               printLine(secondOpName+ " " +opPrefix+ " AVG   TEST TIME  for all threads = "+ df.format(threadTP_Cycle2) +" ms");

               avg_tp_cycle2 = totalTP_Cycle2/config.threadCount;

               printLine(secondOpName + " " +opPrefix+ " AVG   TP for all threads = "+ df.format(avg_tp_cycle2) +" msg/sec");

               if (config.readTimes > 1){
                   avg_tp_cycle2_wf = totalTP_Cycle2_wf/config.threadCount;
                   printLine(secondOpName + " " + opPrefix
                                      + " AVG   TP WITHOUT FIRST CYCLE for all threads = "+
                                      df.format(avg_tp_cycle2_wf) +" msg/sec");
               }

               avg_mb_cycle2 = (totalTP_Cycle2 *config.payload.length)/(1024*1024);
            
               printLine(secondOpName + " " +opPrefix+ " TOTAL TP for all threads = "+ df.format(totalTP_Cycle2) +" msg/sec , " + df.format(avg_mb_cycle2) + " MB/sec");

               if (config.readTimes > 1){
                //Calculate ONLY the total TP for the repeated cycles, i.e. no first run
                   double avg_mb_cycle2_wf = (totalTP_Cycle2_wf *config.payload.length)/(1024*1024);
                   printLine(secondOpName + " " +opPrefix
                                      + " TOTAL TP WITHOUT FIRST CYCLE for all threads = "+
                                      df.format(totalTP_Cycle2_wf) +" msg/sec , " + df.format(avg_mb_cycle2_wf) + " MB/sec");
               }
               printLine("-------------------------------------------------------------\n");
           }
       }

   }

    public void collectResults(){

        // collect all the time values from the threads.
        firstOpTimes = new ArrayList();
        firstOpTimesNoCycle = new ArrayList();
        secondOpTimes = new ArrayList();
        secondOpTimesNoCycle = new ArrayList();
        thirdOpTimes = new ArrayList();

        BenchmarkTask task;
        long testTime;
        long testTime2;
        // iterate the threads and collect their operations running time.
        int i = 1;
        // Relies on operationThreads being a LinkedHashMap, which returns values in creation
        // order. The first config.threadCount tasks are first-operation tasks, the next
        // config.threadCount are second-operation tasks, and the rest are third-operation tasks. With
        // -tr 4 and -all, tasks 1-4, 5-8 and 9-12 fill the three lists. Creating threads in any
        // other order would file times under the wrong operation.
        for (Iterator threadIter = operationThreads.values().iterator(); threadIter.hasNext(); ) {
            task = (BenchmarkTask)threadIter.next();
    
            testTime = task.getResultTime();
            
            // i counts from 1, so i <= config.threadCount covers exactly the first config.threadCount
            // tasks. With -only second no first-operation threads exist, so the onlyOperation test
            // sends those tasks to the second-operation lists instead. No-cycle times are kept
            // only when the operation repeats (-wt or -rt above 1); otherwise those lists stay
            // empty.
            if (i <= config.threadCount && onlyOperation != secondOpCode){
                firstOpTimes.add(Long.valueOf(testTime));    
                
                if (config.writeTimes > 1){
                    testTime2 = task.getResultTimeWFCycle();
                    firstOpTimesNoCycle.add(Long.valueOf(testTime2));    
                }
            }
            else if (i <= config.threadCount*2){
                secondOpTimes.add(Long.valueOf(testTime));
                
                if (config.readTimes > 1){
                    testTime2 = task.getResultTimeWFCycle();
                    secondOpTimesNoCycle.add(Long.valueOf(testTime2));    
                }
            }
            else
                thirdOpTimes.add(Long.valueOf(testTime));
            
            i++;
        }
    }

    /**
     * Creates, starts and joins the threads for the chosen mode and times the whole run by the
     * wall clock. Sequential modes join one operation's threads before creating the next, so the
     * second operation starts only after every first-operation thread has finished. Parallel mode
     * starts everything before the first join.
     */
    public void runTest()
        throws InterruptedException
    {
        int start = 0;
        int end = config.threadCount;

        // Entry counts are printed before startTime is taken and after endTime, so counting is
        // outside the measured time.
        printEntryCounts();

        this.startTime = System.currentTimeMillis();

        // Set to true only when first-operation threads ran earlier in the same sequential run. In
        // -all runs and parallel runs it stays false, so those second-operation tasks are never
        // marked with setSecondOperation.
        boolean isFirstOps = false;

        // sequential run of all three operations
        if( runAllOperations && !config.isParallel ){
            printLine("Initializing " + firstOpName + " " +opPrefix+ " threads..." );
            createWriteThreads();

            printLine("Starting     " + firstOpName +  " "  +opPrefix+ " threads...");
            startThreads(0, config.threadCount );
            printLine("Running      " + firstOpName +  " " +opPrefix+ " threads..." );
            joinThreads(0, config.threadCount );


            printLine("Initializing " + secondOpName + " " +opPrefix+ " threads...");
            createSecondOperations(isFirstOps);

            printLine("Starting     " + secondOpName +  " "  +opPrefix+ " threads...");
            // Second-operation threads occupy positions priority to 2*priority because the first
            // set was created before them.
            startThreads(config.threadCount, config.threadCount*2 );
            printLine("Running      " + secondOpName +  " "  +opPrefix+ " threads..." );
            joinThreads(config.threadCount, config.threadCount*2 );

            printLine("Initializing " + thirdOpName + " "  +opPrefix+ " threads...");
            createTakeThreads();

            printLine("Starting     " + thirdOpName +  " "  +opPrefix+ " threads...");
            startThreads(config.threadCount*2, config.threadCount*3 );

            printLine("Running      " + thirdOpName +  " "  +opPrefix+ " threads..." );
            joinThreads(config.threadCount*2, config.threadCount*3 );

        }else if (!config.isParallel){

            if (onlyOperation != secondOpCode){
                printLine("Initializing " + firstOpName + " " +opPrefix+ " threads...");
                createWriteThreads();
                isFirstOps = true;

                printLine("Starting     " + firstOpName +  " " +opPrefix+ " threads...");
                startThreads(0, config.threadCount );

                printLine("Running      " + firstOpName +  " " +opPrefix+ " threads..." );
                joinThreads(0, config.threadCount );

            }
            
            if (onlyOperation != firstOpCode){
                // Second-operation threads are appended after any first-operation threads. When
                // both operations run, they sit at positions priority to 2*priority. With -only
                // second nothing was created before them, so the default range 0 to priority is
                // kept. Example: -tr 4 gives positions 4-7 for a two-operation run and 0-3 for
                // -only second.
                if ( onlyOperation == 0){
                    start =  config.threadCount;
                    end = config.threadCount *2;
                }

                printLine("Initializing " + secondOpName + " " +opPrefix+ " threads...");
                createSecondOperations(isFirstOps);

                printLine("Starting     " + secondOpName +  " "  +opPrefix+ " threads...");
                startThreads(start, end);

                printLine("Running      " + secondOpName +  " "  +opPrefix+ " threads..." );
                joinThreads(start, end);
            }
        }else{ // parallel mode
            
            // First- and second-operation threads are created back to back, so positions 0 to
            // 2*priority cover both.
            if (!runAllOperations){
                // create threads for write
                printLine("Initializing " + firstOpName + " " +opPrefix+ " threads..." );
                createWriteThreads();

                printLine("Initializing " + secondOpName + " " +opPrefix+ " threads...");
                createSecondOperations(isFirstOps);

                printLine("Starting     " + firstOpName +  " and " + secondOpName +" "
                                          + opPrefix+ " threads...");
                // All 2*priority threads are started before any join, against the session sized
                // for -parallel in parseParameters.
                startThreads(0, config.threadCount * 2);

                printLine("Running      " + firstOpName +  " and " + secondOpName +" "
                                + opPrefix+ " threads..." );

                joinThreads(0, config.threadCount * 2);
            }else{
                // run all the three operations in parallel

                printLine("Initializing " + firstOpName + " " +opPrefix+ " threads..." );
                createWriteThreads();

                printLine("Initializing " + secondOpName + " " +opPrefix+ " threads...");
                createSecondOperations(isFirstOps);

                printLine("Initializing " + thirdOpName + " "  +opPrefix+ " threads...");
                createTakeThreads();

                printLine("Starting     " + firstOpName +  ", "
                          + secondOpName +" and "
                          + thirdOpName + " " + opPrefix+ " threads...");
                startThreads(0, config.threadCount * 3);

                printLine("Running      " + firstOpName +  ", "
                          + secondOpName +" and "
                          + thirdOpName + " " + opPrefix+ " threads..." );
                joinThreads(0, config.threadCount * 3);

            }
        }

        // endTime is taken before the final entry count, so the count is not timed.
        this.endTime = System.currentTimeMillis();

        printEntryCounts();

        // collect the time results from all threads
        collectResults();
    }

    /**
     * Only Notify tasks are closed; all other tasks are skipped.
     */
    private void closeNotifiers(){
        
        // close all notifier
        BenchmarkTask task;

        for (Iterator threadIter = operationThreads.values().iterator();threadIter.hasNext(); ) {
            task = (BenchmarkTask)threadIter.next();
            
            if (task instanceof Notify)
                ((Notify)task).close();
        }
    }

    /**
     * Runs parsing, the configuration print, the test, the results and the optional result file.
     * Notifiers are closed in finally, even when a step throws. An exception after parsing is
     * printed and reported as true. Otherwise config.exitWhenDone is returned, which is false when
     * -exit was given; a failed parse also returns config.exitWhenDone.
     */
    public boolean runBenchmark(Map parameters, PrintWriter writer, IJSpace space, IMap map,
                                BenchmarkOutput output)
        throws BenchmarkCommandException
    {
        if (parseParameters(parameters, writer, space, map, output)){
            try{
                printConfiguration(parameters);

                runTest();

                printResults();

                printTotalTime();

                if ( resultFile != null )
                    writeResultFile();
            }catch(Exception e){
                e.printStackTrace();
                return true;
            } finally{
                // close all notifiers
                closeNotifiers();
            }
        }

        return config.exitWhenDone;
    }

    public boolean execute(Map parameters, PrintWriter out)
        throws BenchmarkCommandException
    {
        // Command entry point without a GUI-supplied space or map; the space is found from the
        // URL.
        return runBenchmark(parameters,out,null, null, output);
    }

    /** Drains all the entries from the space.
     */
    public void drainSpace(JavaSpace space)
        throws RemoteException, UnusableEntryException, TransactionException, InterruptedException
    {
        while (space.take(null, null, Long.MAX_VALUE) != null);
    }    

    // Result File Writing
    public void writeResultFile()
        throws FileNotFoundException 
    {
        // Opens resultFile for appending and creates it if absent, so repeated runs add to one
        // file. The space configuration precedes each table, so it is written twice when both
        // -showthreadrate and -showrate are on. Without either option only an empty file results.
        FileOutputStream fo        = null;
        PrintStream         ps     = null;

        // Write results to stats file.
        // If such doesn't exist, create it
        fo = new FileOutputStream(resultFile, true);
        ps = new PrintStream(fo);

        // per thread throughput
        if (config.isThreadThroughput){
            writeSpaceConfig(ps);
            writeThreadThroughput(ps);
        }

        // global throughput
        if (config.isGlobalThroughput){
            writeSpaceConfig(ps);
            writeGlobalThroughput(ps);
        }

        ps.close();

    }

    /**
     * Writes one row per sampling interval and one column per thread, in creation order. The row
     * count is -i / config.threadThroughputIterations: -i 1000 with an interval of 100 gives rows labeled 100
     * to 1000. Batch runs (-m) write no rows. Each task's throughputSamples must hold at least
     * that many Double values.
     */
    public void writeThreadThroughput(PrintStream ps)
        throws FileNotFoundException 
    {
        BenchmarkTask task;
        Iterator threadKeysIter = null;
        threadKeysIter = operationThreads.keySet().iterator();

        // Results format:
        //
        //             Th1    Th2   Th3    Th4
        // 100         900    900   850    800
        // 200         900    920   875    970
        // 300         990    920   900    950
        //
        long maxCycles = 0;
        
        long counter = config.threadThroughputIterations;
        
        if (!config.isMultiple)
            maxCycles = config.numberOfIterations / config.threadThroughputIterations;
        
        StringBuffer sb = new StringBuffer();
        
        ps.println(" Threads Throughput\t");
        ps.println(" ---------------------------");
        
        for (int i=0; i< maxCycles; i++){

            sb.append(' ');
            sb.append(counter);
            sb.append('\t');
            counter += config.threadThroughputIterations;

            while(threadKeysIter.hasNext()){
            
                // get next thread
                Thread thread = (Thread)threadKeysIter.next();
                task = (BenchmarkTask) operationThreads.get(thread);
                Double tp2 = (Double)task.throughputSamples.get(i);
                sb.append(BenchmarkConfig.FORMAT.format(tp2.doubleValue()));
                sb.append('\t');
                
            }

            ps.println(sb);

            // The key iterator is recreated for every row, because the inner loop exhausts it.
            threadKeysIter = operationThreads.keySet().iterator();
            sb = new StringBuffer();
        }

        ps.println();

    }

    /**
     * Writes one row per -showrate interval, labeled with multiples of config.globalThroughputIterations. The
     * columns are the first operation's samples, the second's and the third's (-all only).
     * The row count is the longer of the first two lists. A shorter list prints nothing in that
     * row, so later cells shift left.
     */
    public void writeGlobalThroughput(PrintStream ps){
        Double tp1;

        long counter = config.globalThroughputIterations;
        
        int firstSize =config.globalThroughputFirstList.size();
        int secondSize =config.globalThroughputSecondList.size();
        
        // Throughput samples of the first, second and third operations
        LinkedList firstList =  config.globalThroughputFirstList;
        LinkedList secondList =    config.globalThroughputSecondList;
        LinkedList thirdList = config.globalThroughputThirdList;

        int masSize;
        
        if (firstSize > secondSize)
            masSize = firstSize;
        else
            masSize = secondSize;

        // One line per sampling cycle, one column per operation
        if (runAllOperations){

            int thirdSize =config.globalThroughputThirdList.size();
            ps.print("Global Throughput\t");
            ps.print(firstOpName+"\t");
            ps.print(secondOpName+"\t");
            ps.println(thirdOpName);
            ps.print("---------------------------\t");
            ps.print("---------------------------\t");
            ps.print("---------------------------\t");
            ps.println("---------------------------");

            for (int i=0; i< masSize; i++){
                ps.print(" " + counter + "\t");
                
                if (firstSize > i){
                    tp1 = (Double)firstList.get(i);
                    ps.print(BenchmarkConfig.FORMAT.format(tp1.doubleValue()) + "\t" );
                }
                
                if (secondSize > i){
                    tp1 = (Double)secondList.get(i);
                    ps.print(BenchmarkConfig.FORMAT.format(tp1.doubleValue()) + "\t" );
                }
                
                if (thirdSize > i){
                    tp1 = (Double)thirdList.get(i);
                    ps.print(BenchmarkConfig.FORMAT.format(tp1.doubleValue()) + "\t" );
                }
                
                counter += config.globalThroughputIterations;
                ps.println();
            }
        }else{
            ps.print("Global Throughput\t");
            ps.print(firstOpName+"\t");
            ps.println(secondOpName);
            ps.print("---------------------------\t");
            ps.print("---------------------------\t");
            ps.println("---------------------------");

            for (int i=0; i< masSize; i++){

                ps.print(" " + counter + "\t");
                if (firstSize > i){
                    tp1 = (Double)firstList.get(i);
                    ps.print(BenchmarkConfig.FORMAT.format(tp1.doubleValue()) + "\t"   );
                }
                
                if (secondSize > i){
                    tp1 = (Double)secondList.get(i);
                    ps.print(BenchmarkConfig.FORMAT.format(tp1.doubleValue()) + "\t" );
                }
                
                counter += config.globalThroughputIterations;
                ps.println();
            }

        }

        ps.println();
    }

    /**
     * Looks the space up again by config.spaceURL, so it describes the master space. Replication
     * settings appear only for clustered spaces. Any failure is printed and leaves the section
     * incomplete without stopping the file.
     */
    public void writeSpaceConfig(PrintStream ps){
        try{
            ps.println("Space Config Info\t");
            ps.print("---------------------------\t");
            
            IJSpace space = (IJSpace)SpaceFinder.find(config.spaceURL);
            IRemoteJSpaceAdmin admin = (IRemoteJSpaceAdmin) space.getAdmin();
            SpaceConfig spaceConfig = admin.getConfig();
            ClusterPolicy cpolicy = admin.getClusterPolicy();
            String config_output = "";
            
            config_output += "\nPersistent:\t" +  (spaceConfig.getStorageAdapterURL()!=null);
            config_output += "\nspaceProtocol:\t" +  spaceConfig.getLRMIProtocolName();
            config_output += "\nserializationType:\t" +  spaceConfig.getSerializationType();
            config_output += "\nMemoryUsageEnabled:\t" +  spaceConfig.isEngineMemoryUsageEnabled();
            config_output += "\nisClustered:\t" +  spaceConfig.isClustered();
            config_output += "\ncachePolicy :\t" +  spaceConfig.getCachePolicy();
            
            if ((Boolean.valueOf(spaceConfig.isClustered())).booleanValue()){
                config_output += "\nReplicationChunkSize:\t" + cpolicy.m_ReplicationPolicy.m_ReplicationChunkSize;
                config_output += "\nReplicationIntervalMillis:\t" + cpolicy.m_ReplicationPolicy.m_ReplicationIntervalMillis;
                config_output += "\nReplicationIntervalOperations:\t" + cpolicy.m_ReplicationPolicy.m_ReplicationIntervalOperations;
                config_output += "\nSyncOnCommit:\t" + cpolicy.m_ReplicationPolicy.m_SyncOnCommit;
            }

                        
            ps.println(config_output + "\n" );
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Prints help to System.out in sections. Each printOptions call prints and discards the
     * options added since the previous call. Examples collect across all sections and print once
     * at the end.
     */
    public  void usage (PrintWriter out)
    {
        System.out.println("\n\n-------------------------------------------------------");
        System.out.println("\t MileRen Benchmark v0.2 Help");
        System.out.println("\n-------------------------------------------------------\n\n");
        
        System.out.println("Usage: BenchmarkTest [space url] <options>");
        System.out.println("where 'space url' is in the form of protocol://[host]:<port>/[container name]/[space name]\n");
        
        System.out.println("Option arguments in square brackets [] are required;\n"+
                "Option arguments in triangular brackets <> are optional.\n");
        
        System.out.println("\nSetup:");
        System.out.println("---------");
        
        // boolean
        addOption("-clean", "Clean space before benchmark starts");
        addOption("-objecttype", "Defines the object type that will be written to the space. Possible values are: entry, pojo, uid, fifo, ext (for Externalizable), ser (for Serializable)");
        
        // with param
        addOption("-url [url]", "Connection url; If none provided the one defined as part of the script file will be used");
        addExample("-url", "-url rmi://localhost/container/space", "protocol://[host]:<port>/[container name]/[space name]");       

        addOption("-f [FileName]", "dump results into file. Works with -showrate option. Default File name is BenchMarkResult{Date}_{Time}.");
        addExample("-f", "-f resultsfile.xsl -showrate", "dump results into resultsfile.xsl");

        // boolean
        addOption("-pause","Pauses once connection with space is established.");
        addOption("-exit","Benchmark will hang once finished. When used with embedded space, space will still be alive.");
        printOptions();
        
        System.out.println("\nOperations:");
        System.out.println("-------------");
        
        //boolean
        addOption("-write","perform first operation as write/put");
        addOption("-read", "perform second operation as read/get");
        addOption("-update", "perform second operation as update (with uid)");
        addOption("-take", "perform second/third operation as take/remove");
        addOption("-all", "perform all operations - first, second and then third");
        //with param
        addOption("-only [ first/second ]", "enables execution of only first or second operation.");
        addExample("-only", "-only first","will perform only write/put operations");
        addExample("-only", "-only second","will perform only read operations");
        addExample("-only", "-only second -take","will perform only take operations");
        
        addOption("-bench", "perform first-*second-second-third operation with uid");       
        addExample("-bench", "-bench -map", "will perform put,put(update),get,remove with uid");
        addExample("-bench", "-bench", "will perform write,update,read,take with uid");
        
        printOptions();
        System.out.println("\nOptions:");
        System.out.println("----------");
        
        //with param
        addOption("-i <number of iterations>", "number of iterations; default is 1000");

        addOption("-lease [time in ms]", "lease timeout in milliseconds of the write/put operation" );
        addExample("-lease", "-i 1000 -lease 20000 -only first", "perform 1st operation with entry lease of 2 sec");
        addOption("-t [time in ms]","timeout in milliseconds of the read/take/get/remove operations");
        addExample("-t", "-i 1000 -t 20000 -only second", "perform 2nd operation with timeout of 2 sec");
        addOption("-s [size in bytes]","set byte size of the entry object."); 
        addExample("-s", "-s 1000", "define 1K size entries each");
        
        // boolean
        addOption("-content","changes the content value each iteration");
        addExample("-content", "-i 1000 -content -s 1000", "defines an entry with a changing content of 1K");
        
        // with param
        addOption("-tr [number of threads]","number of threads performing each operation");
        addExample("-tr", "-i 1000 -tr 4" ,"will perform 1000 iterations by each of the 4 threads");

        addOption("-rangefirst [from-to]","will perform first operation with ids/keys between range");
        addExample("-rangefirst", "-rangefirst 1000-2000", "will write/put ids/keys from 1000 to 2000");

        addOption("-rangesecond [from-to]","will perform second operation with ids/keys between range");
        addExample("-rangesecond","-rangesecond 1000-2000","will read/take/get/remove ids/keys from 1000 to 2000");
        
        addOption("-wt [repeats]","repeat times of first operation");
        addExample("-wt","-i 1000 -wt 10", "will write/put 10 times 1000 entries");
        
        addOption("-rt [repeats]","repeat times of second operation");
        addExample("-rt", "-i 1000 -rt 10", "will read/get or take/remove 10 times 1000 entries");
        
        addOption("-m [batch size]","specifies the batch size when performing batch operations");
        addExample("-m", "-m 100 -i 1000", "will use 10 batches of 100 to perform operations on 1000 entries.");
        
        addOption("-rand <number of iterations>", "will randomize second operation ids/keys in a range; default is by -i");
        addExample("-rand", "-i 1000 -rand", "will randomize second operation ids/keys from 0 to 1000");
        addExample("-rand", "-i 10000 -rand 40000","will randomize between ids/keys in the range of 0-40000");
        addExample("-rand", "-rangesecond 10000-25000 -rand", "will randomize between 10000-25000");

        addOption("-tx [nth-iteration]","tx will be committed every nth-iteration; if zero, as specified by -i");
                
        addOption("-delaywrite [t ms]","delays first operation every t milliseconds");
        addOption("-delayreadtake [t ms]", "delays second & third operation every t milliseconds");
        
        addOption("-writerate [Max Rate msg/sec]","will limit the first operation rate (msg in 1 second) for all threads");
        addExample("-writerate", "-i 100000 -writerate 50000 -tr 4", "4 threads will write 100000 entries each with a maximum TP rate of 50000 msg/sec");

        addOption("-notify","registers for notifications on all events");
        addExample("-notify", "-notify -i 1000 -tr 5", "will start 5 threads that will write and notify 1000 entries");
        
        addOption("-parallel", "parallel execution of the operations");        
        addExample("-parallel",  "-parallel -i 1000 -tr 5", "will start 5 parallel threads, each performing 1000 operations");

        printOptions();
        System.out.println("\nTopologies:");
        System.out.println("-------------");
        
        // boolean
        addOption("-cache", "Turn on local cache mode; default is false");
        addExample("-cache", "-cache", "will use local cache to remote space.");

        addOption("-map", "Map API - first/second/third operations as: put, get, remove.");
        addExample("-map","-map -all -i 1000","will put/get/remove 1000 entries.");
        addOption("-map -cache", "Map API with local cache.");
        addExample("-map","-map -cache -i 1000 -rt 4","will put 1000 entries, first get from space, successive gets from local cache.");

        addOption("-target [space name]", "Space name to perform second operations on (in a cluster configuration)" );
        addExample("-target","-target rmi://host:port/container/space_name","will perform second operation this target space");
        
        addOption("-hashtable", "use java.util.Hashtable API-  first/second/third operations as: put,get, remove");
        printOptions();
        System.out.println("\nStatistics:");
        System.out.println("-------------");
        
        addOption("-showrate <iteration cycle>", "global throughput will be displayed every iteration cycle; default is 1000" );
        addExample("-showrate","-showrate 10000", "will show TP every 10000 iterations");
        
        addOption("-showthreadrate <iteration cycle>", "thread throughput will be displayed every iteration cycle; default is 1000");
        addExample("-showthreadrate","-showthreadrate 10000", "will show each thread-TP every 10000 iterations");
        
        addOption("-stress [repeat times]", "runs the entire benchmark as many as 'repeat times' as stated");
        addExample("-stress", "-map -all -stress 10", "will run 10 cycles of map api put/get/remove");

        printOptions();
        System.out.println("\nExamples:");
        System.out.println("------------");
        printExamples();
    	
    }

    // help message variables
    public int labelWidth = 0;
    private ArrayList optionNames = new ArrayList();    
    private ArrayList optionDescriptions = new ArrayList();
    
    /**
     * labelWidth tracks the longest name in the current section so that descriptions line up.
     */
    private void addOption(String name, String info){
        labelWidth = (name.length() > labelWidth  ? name.length(): labelWidth );
        optionNames.add(name);
        optionDescriptions.add(info);
    }
    
    
    public final String space =" " ;
    public final String tab = "\t";
    public int maxFirstWidth;
    
    private void printOptions(){
        String optionName;
        String msg;
        String optionInfo;
        
        for (int i=0; i< optionNames.size(); i++){
            optionName = (String)optionNames.get(i);
            // Pads each name with spaces up to labelWidth. For example, a 4-character name in a
            // section whose longest name is 22 characters gets 18 spaces before the tab.
            int diff = labelWidth - optionName.length();
            
            for (int j=0; j< diff; j++)
                optionName+=" ";
                
            optionInfo = (String)optionDescriptions.get(i);
            msg = optionName + tab + optionInfo +"\n";
            System.out.println(space + msg);
        }
        
        // Reset so the next section's width depends only on its own options.
        optionNames.clear();
        optionDescriptions.clear();
        labelWidth = 0;
    }
    
    private ArrayList exampleNames = new ArrayList();    
    private ArrayList exampleCommands = new ArrayList();
    private ArrayList exampleDescriptions = new ArrayList();

    /**
     * maxFirstWidth is never reset, so example names align across all sections.
     */
    private void addExample(String name, String commands, String description){
            
        maxFirstWidth = (name.length() > maxFirstWidth  ? name.length(): maxFirstWidth );
        exampleNames.add(name);
        exampleCommands.add(commands);
        exampleDescriptions.add(description);
    }


    private void printExamples(){
        String exampleName;
        String exampleCommand;
        String msg;
        String exampleDescription;
        
        for (int i=0; i< exampleNames.size(); i++){
            exampleName = (String)exampleNames.get(i);
            int diff = maxFirstWidth - exampleName.length();
            
            String tabSpaces = "";
            for (int j=0; j< diff; j++)
                tabSpaces+=" ";
            exampleCommand = (String)exampleCommands.get(i);
            msg = exampleName + tabSpaces + tab + exampleCommand ;
            
            // Extends the padding by the name length, so the description line is indented by
            // maxFirstWidth spaces plus a tab, under the command. Example: with maxFirstWidth 11
            // and the name -m, the command line gets 9 spaces and the description 11.
            for (int j=0; j< exampleName.length(); j++)
                    tabSpaces+=" ";
            
            exampleDescription = (String)exampleDescriptions.get(i);
            msg += "\n" + tabSpaces+tab + exampleDescription+"\n";
            System.out.println(msg);
        }
    }


   /**
    * Parse the string object type and return its short code
    * (1 entry, 2 ext, 3 fifo, 4 pojo, 5 ser, 10 uid; default 1).
    * The code is used by the MessageFactory to create the IMessage object. 
    */
   private short parseObjectType(String type){
       
       // Unknown names fall back to 1 (entry).
       int objectType = 1;
       
       if (type.equals("entry"))
           objectType = 1;
       else if (type.equals("ext"))
           objectType = 2;
       else if (type.equals("fifo"))
           objectType = 3;
       else if (type.equals("pojo"))
           objectType = 4;
       else if (type.equals("ser"))
           objectType = 5;
       else if (type.equals("uid"))
           objectType = MessageConstants.MESSAGE_TYPE_UID;
       
        return (short)objectType;
   }

   public BenchmarkConfig getConfig2(){
       return config;
   }
   
}
