/*
 * Builds a Swing benchmark console over a space proxy and runs BenchmarkTest from it.
 * launchBenchmark turns the settings widgets into a command-line style argument list and a chosen
 * space or map, then starts the test on its own thread. The test reports back through the
 * BenchmarkOutput callbacks, which fill the results table, the chart traces, the progress bar and,
 * through FilteredStream, the Summary text area. Named settings sets are kept as XML files in a
 * folder under the user's home directory. A static initializer loads them once into a name list
 * and a map shared by all instances; selecting a name copies its values into the widgets, and
 * Save, New and Rename write the widgets back and reread the file. The constructor must build
 * every widget through initialize before any callback or configuration call, and each run clears
 * the previous results first.
 */
package com.torvelio.tools.spacebrowser.benchmark;

import aw.gui.chart.Chart2D;
import aw.gui.chart.ITrace2D;
import aw.gui.chart.Trace2DLtd;

import com.torvelio.cli.RuntimeInfo;
import com.torvelio.core.IJSpace;
import com.torvelio.core.client.FinderException;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.examples.benchmark.BenchmarkOutput;
import com.torvelio.examples.benchmark.BenchmarkTest;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.map.CacheFinder;
import com.torvelio.map.IMap;
import com.torvelio.support.BenchmarkTask;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class implements the GUI benchmark.
 * 
 */

public class GigaBenchmark implements BenchmarkOutput, ActionListener, ItemListener
{
	/**
	 * Labels beside the Commit every spinner; the transaction radio listener enables them together
	 * with the spinner whenever a transaction type other than None is selected.
	 */
	private JLabel commitLabel2;
	private JLabel commitLabel1;
	/** parent frame instance	 */
	private JFrame parentFrame;
	/**
	 * Start and Stop are kept in opposite enabled states: the Start listener disables Start and
	 * enables Stop, and stopTest restores the reverse.
	 */
	private JButton stopBtn;
	private JButton startBtn;
	private JButton clearConsoleBtn;
	private JButton chooseBtn;
	/**
	 * Summary tab text area; FilteredStream appends everything printed to aPrintStream here and
	 * scrolls to the end.
	 */
	private JTextArea consoleOutput;
	private JTextField  fNameTextField;
	/**
	 * Read/take timeout in milliseconds, minimum 0; it is set to 5000 when Parallel operations is
	 * ticked, and to 0 when that box is cleared or the operation choice rules parallel mode out.
	 */
	private JSpinner timeout;
	private JSpinner entrySize;
	private JSpinner batchSize;
	/**
	 * Iterations in thousands: launchBenchmark and saveConfiguration multiply by 1000 and
	 * fillConfigurationInstance divides file values by 1000, so a spinner value of 10 is stored
	 * and passed as 10000.
	 */
	private JSpinner noOfIterations;
	private JSpinner noOfThreads;
	/**
	 * Sampling rate in thousands of iterations, scaled by 1000 like the iterations spinner before
	 * it is passed as -showrate and -showthreadrate or saved.
	 */
	private JSpinner showRate;
	/**
	 * Repeat count for read/get style operations, minimum 1; its enabled state decides whether -rt
	 * is passed and whether _noOfReadOps multiplies the progress total.
	 */
	private JSpinner noOfReadOps;
	/**
	 * Commit frequency for local or distributed transactions, minimum 1, stepping by 1000; it is
	 * passed after -tx or -dtx and saved only while enabled.
	 */
	private JSpinner commitEveryTx;
	/**
	 * Maximum number of points kept per chart trace (10 to 1000); read when the global trace is
	 * created and pushed to every trace whenever it changes.
	 */
	private JSpinner samplesBufferSize;
	/**
	 * Lease in milliseconds, passed only when FOREVER Lease is cleared; with forever lease
	 * Long.MAX_VALUE is passed instead.
	 */
	private JSpinner leaseTime;
		
	private JTable table;
	private DefaultTableModel tableModel;
	
	/**
	 * JavaSpace operation radios; setButtonGroupEnabled toggles this group against mapGroup when
	 * the JavaSpace/Map choice changes.
	 */
	private ButtonGroup buttonGroup = new ButtonGroup();
	/**
	 * Transaction type radios None, Local and Distributed.
	 */
	private ButtonGroup buttonGroup_2 = new ButtonGroup();
	/**
	 * Holds the JavaSpace and Map mode radios; createOperationsPanel replaces this initial group
	 * with a new one.
	 */
	private ButtonGroup operationGroup = new ButtonGroup();
	
	private JCheckBox  cleanSpace;
	private JCheckBox  parallelOps;
	private JCheckBox  saveToFileCB;
	/**
	 * Per-thread throughput plotting; the thread spinner enables it only while more than one
	 * thread is set, and addThreadTPSample draws thread traces only when it is ticked.
	 */
	private JCheckBox  displayThreadsTP;
	/**
	 * Local cache option: it sets the useLocalCache query value of the run URL, adds -cache, makes
	 * JavaSpace runs look the space up through SpaceFinder and switches addGlobalTPSample to its
	 * cache branch.
	 */
	private JCheckBox  masterLocalCacheCB;
	/**
	 * Return Lease option, applied to the benchmark space through setNOWriteLeaseMode right before
	 * the run starts.
	 */
	private JCheckBox  noWriteLease;
	private JCheckBox  foreverLease;
	/**
	 * Enabled only when the constructor received a clustered proxy; when ticked, launchBenchmark
	 * hands the clustered proxy instead of the regular one to the finder calls.
	 */
	private JCheckBox  clusteredProxyCheckBox;
	
	/**
	 * Lists the ObjectTypeItem entries by display name; the selection is passed as -objecttype
	 * only while the combo is enabled, which selectMapRB turns off for Map runs.
	 */
	private JComboBox objectTypesCombo;

	private JRadioButton writeTakeOp;
	private JRadioButton writeReadOp;
	private JRadioButton writeNotifyOp;
	private JRadioButton writeOp;
	private JRadioButton takeOp ;
	private JRadioButton readOp;
	private JRadioButton noTX ;
	private JRadioButton localTX ;
	private JRadioButton distributedTX;
	/**
	 * Map operation radios; disabled while JavaSpace mode is selected.
	 */
	private ButtonGroup  mapGroup;
	private JRadioButton putRadio;
	private JRadioButton getRadio;
	private JRadioButton removeRadio;
	private JRadioButton putRemRadio;
	private JRadioButton putGetRadio;
	private JRadioButton javaSpaceRadio;
	private JRadioButton mapRadio;

	private JLabel  fNameLabel;
	private JLabel  noOfReadLabel;

	
	/**
	 * Progress measured in operations: launchBenchmark sets the maximum to totalOperations and
	 * addGlobalTPSample advances it.
	 */
	private JProgressBar progressBar;

	/**chart fields.	 */
	private Chart2D chart;
	/**
	 * Global throughput trace, created lazily by the first addGlobalTPSample after cleanup so it
	 * picks up the current buffer size.
	 */
	private Trace2DLtd globalTrace;
	/**
	 * Per-thread traces keyed by the thread number string, filled by addThreadTPSample and emptied
	 * by cleanup.
	 */
	private HashMap threadTraces   = new HashMap();

	/**
	 * URL built for each run, carrying the useLocalCache query; it is the first argument for Map
	 * runs and the lookup URL for the finders.
	 */
	private String  theURL;	
	/**
	 * Floor below which addGlobalTPSample will not move the progress bar; launchBenchmark starts
	 * the bar here while stopTest and cleanup reset it to 0, so samples arriving after a stop
	 * leave the bar at zero.
	 */
	private final int INIT_PROGRESS_VALUE = 10; 
	private JButton saveConfigurationButton;

	/**
	 * Raw iteration count of the current run (spinner value times 1000); master samples are
	 * shifted by this amount on the chart x axis.
	 */
	public int _noOfIterations = 0;
	/**
	 * Repeat factor of the current run, 1 unless the repeat spinner is enabled.
	 */
	public int _noOfReadOps = 0;
	/**
	 * Expected operation count of the run, used as the progress bar maximum and, in cache mode, as
	 * the limit for global trace points.
	 */
	public int totalOperations = 0;

	/** Output stream.*/
	public PrintStream aPrintStream = new PrintStream(new FilteredStream(new ByteArrayOutputStream()));

	/** benchmark instance	 */
	public BenchmarkTest benchmark = null;

	/**
	 * Shows the operation and iteration count of the current run above the chart.
	 */
	private JLabel graphLabel = new JLabel();

	/** combo box model.	 */
	private static DefaultComboBoxModel comboBoxModel;

	/** configurations box.	 */
	private JComboBox configurationsCombo;

	/**
	 * Rename and Delete are kept disabled while the default configuration is selected.
	 */
	private  JButton renameConfigurationButton;
	private  JButton newConfigurationButton;
	private  JButton deleteConfigurationButton;

	/**
	 * Values written as the OperationType option and used as prefixes of the graph label.
	 */
	private static final String OP_NAME_JAVASPACE = "JavaSpace";
	private static final String OP_NAME_MAP = "Map";
	/**
	 * Argument tokens appended by launchBenchmark to select the operation mix; -only is followed
	 * by first or second.
	 */
	private static final String ARGUMENT_NAME_TAKE = "-take";
	private static final String ARGUMENT_NAME_READ = "-read";
	private static final String ARGUMENT_NAME_NOTIFY = "-notify";
	private static final String ARGUMENT_NAME_MAP = "-map";
	private static final String ARGUMENT_NAME_ONLY = "-only";
	private static final String ARGUMENT_NAME_SECOND = "second";
	private static final String ARGUMENT_NAME_FIRST = "first";

	/**
	 * Most recently constructed or restored instance.
	 */
	public static GigaBenchmark window=null;
	/**
	 * Argument list rebuilt by each launchBenchmark; the runner thread turns it into the String
	 * array it passes to runBenchmark.
	 */
	private ArrayList args = new ArrayList();

	/**
	 * Colours handed out to per-thread traces in order; colorsIterator starts over at the first
	 * colour once all eight are used.
	 */
	private ArrayList colors = new ArrayList();
	private Iterator colorsIterator;

	/**reference to benchmark space */
	private IJSpace theSpace   = null;
	/**reference to basic IJSpace proxy */
	private IJSpace regularSpaceProxy = null;
	/**reference to cluster proxy	 */
	private JSpaceClusteredProxy clusteredSpaceProxy = null;	
	/**space name*/
	private String spaceName;
	/**cache instance	 */
	private IMap  theCache = null;

	

	/**
	 * Sizes used when setting component bounds in createOptionsPanel.
	 */
	private static final int COLUMN_LEFT = 100;
	private static final int LABEL_WITH = 110;
	private static final int LABEL_HIGH = 20;
	private static final int SPINNER_WITH = 70;
	private static final int SPINNER_HIGH = 20;
	/** time out value to be assigned by default	 */
	private final Integer DEFAULT_REGULAR_TIMEOUT  = new Integer(0);	
	/** time out value to be assigned by default for parallel operations mode selection	 */
	private final Integer DEFAULT_PARALLEL_TIMEOUT = new Integer(5000); 
	/** space URL used for JavaSpace operations	 */
	private String curSpaceURL;
	/**
	 * Host part of both space URLs; the constructor replaces this default with the host it is
	 * given.
	 */
	private String hostName ="localhost";

	/**
	 * Shared by all instances: maps a configuration name to its loaded BenchmarkGUIConfiguration,
	 * filled by initConfiguration at class load and after each save.
	 */
	private static Map allConfigurationsMap;
	/**
	 * Configuration names in combo order; every DefaultComboBoxModel built here wraps this vector,
	 * so changing it and then building a new model is how the combo sees additions, renames and
	 * deletions.
	 */
	private static Vector allConfigNamesVector;

	/**
	 * Folder benchmarkConfigurations under the user's home directory, ending in a separator so a
	 * name and .xml can be appended directly.
	 */
	private static final String locationDirPath;
	private static final String configFileExtension = ".xml";
	/**
	 * This configuration is moved to the top of the list at load, and the panel disables Rename
	 * and Delete while it is selected.
	 */
	private static final String DEFAULT_CONFIG_NAME = "default";
	// XML Doc Root Tag
	private static final String ROOT_NAME = "benchmarkConfig";
	// XML Doc Root Attribute (name)
	private static final String ELEMENT_NAME = "name";
	// XML Doc per Data Element Tag
	private static final String OPTION_TAG_NAME = "option";
	// XML Doc per Data Element Attribute name (name)
	private static final String NAME_ATTR_NAME = "name";
	// XML Doc per Data Element Attribute value (value)
	private static final String VALUE_ATTR_NAME = "value";

	// names of elements in local storage.	 
	private static final String NAME_THREADS = "Threads";
	/**
	 * Option names used as the name attribute of each option element; saveConfiguration writes
	 * them and fillConfigurationInstance matches them, so a changed name makes existing files lose
	 * that option on load.
	 */
	private static final String NAME_ITERATIONS = "Iterations";
	private static final String NAME_ENTRY_SIZE = "EntrySize";
	private static final String NAME_SAMPLING_RATE = "SamplingRate";
	private static final String NAME_BATCH_SIZE = "BatchSize";
	private static final String NAME_READ_TAKE_TIMEOUT = "ReadTakeTimeout";
	private static final String NAME_OBJECT_TYPE = "ObjectType";
	private static final String NAME_NO_WRITE_LEASE = "NoWriteLease";
	private static final String NAME_FOREVER_LEASE = "ForeverLease";
	private static final String NAME_LEASE_TIME = "LeaseTime";
	private static final String NAME_CLUSTERED_PROXY = "ClusteredProxy";
	private static final String NAME_DISPLAY_THREADS_THROUGHPUT = "DisplayThreadsThroughput";
	private static final String NAME_CLEAN_SPACE = "CleanSpace";
	private static final String NAME_OPERATION_TYPE = "OperationType";
	private static final String NAME_OPERATION_NAME = "OperationName";
	private static final String NAME_PARALLEL_OPERATIONS = "ParallelOperations";
	private static final String NAME_REPEAT_READ = "RepeatRead";
	private static final String NAME_TRANSACTION_TYPE = "TransactionType";
	private static final String NAME_COMMIT_EVERY = "CommitEvery";
	private static final String NAME_MASTER_LOCAL_CACHE = "MasterLocalCache";
	private static final String NAME_CACHE_TYPE = "CacheType";

	/**
	 * Object types offered for JavaSpace runs; the short second string is the -objecttype value
	 * and the key saved in configuration files.
	 */
	private ObjectTypeItem objectEntryItem = new ObjectTypeItem("Entry","entry");
	private ObjectTypeItem objectPojoItem = new ObjectTypeItem("POJO","pojo");
	private ObjectTypeItem objectExternItem = new ObjectTypeItem("Externalizable","ext");
	private ObjectTypeItem objectSerializableItem = new ObjectTypeItem("Serializable","ser");
	private ObjectTypeItem objectFifoItem = new ObjectTypeItem("FIFO","fifo");
	private ObjectTypeItem objectUidItem = new ObjectTypeItem("UID","uid");

	private ObjectTypeItem objectTypeItems[] = { objectEntryItem, objectPojoItem,
			objectExternItem, objectSerializableItem, objectFifoItem, objectUidItem
	};
	/**
	 * Lookup from the short parameter name to its item, filled in the constructor so initPanel can
	 * select the combo entry named by a saved configuration.
	 */
	private Map objectTypeItemsMap = new HashMap();

	private static java.util.logging.Logger _logger = Logger.getLogger("com.mileren.ui.spacebrowser");

	/**
	 * Option names for the results file settings, handled like the other option names.
	 */
	private static final String NAME_SAVE_RESULTS_TO_FILE = "SaveResultsToFile";
	private static final String NAME_FILE_NAME = "FileName";

	/**
	 * Name dialogs created on first use and reused afterwards.
	 */
	private ConfigurationNameDialog renameConfigurationDialog;
	private ConfigurationNameDialog newConfigurationDialog;

	/**
	 * Shared parser factory for the static initConfiguration; if newDocumentBuilder fails below,
	 * builder stays null.
	 */
	private static DocumentBuilderFactory factory =
		DocumentBuilderFactory.newInstance();

	private static DocumentBuilder builder;

	static {
		// Runs once when the class loads, before any panel exists: makes sure the folder exists,
		// reads every .xml file in it through initConfiguration and collects the names they
		// return.
		locationDirPath =
			new StringBuffer().append(System.getProperty("user.home")).append(File.separator).append(
			"benchmarkConfigurations").append(File.separator).toString();
		File locationDir = new File(locationDirPath);
		if (!locationDir.exists())
			locationDir.mkdir(); // creating benchmarkConfigurations directory in user's home directory
		File[] configurationsFiles = locationDir.listFiles();
		// listFiles returns null when the path is not a readable directory, which is treated as an
		// empty folder.
		int size = configurationsFiles == null ? 0 : configurationsFiles.length;
		allConfigNamesVector = new Vector(size);
		allConfigurationsMap = new HashMap(size);

		
		try {
			// The parser must exist before the loop below, because initConfiguration uses it.
			builder = factory.newDocumentBuilder();
		}
		catch (ParserConfigurationException pce) {
			pce.printStackTrace();	
		}

		for (int i = 0; i < size; i++) {
			File configurationFile = configurationsFiles[i];
			// Files without the .xml extension are skipped; each loaded file is listed under the
			// name attribute inside it, not under its file name.
			if (configurationFile.getName().endsWith(configFileExtension)){
				String configurationName = initConfiguration(configurationFile);
				allConfigNamesVector.add(configurationName);
			}
			
		}
		
		// moves the default configuration to the first place
		if(allConfigNamesVector.contains(DEFAULT_CONFIG_NAME)){
			allConfigNamesVector.remove(DEFAULT_CONFIG_NAME);
			allConfigNamesVector.insertElementAt(DEFAULT_CONFIG_NAME, 0);
		}
		// The model wraps allConfigNamesVector itself and starts with its first entry selected.
		comboBoxModel = new DefaultComboBoxModel(allConfigNamesVector);
	}

	/**	 * Set an instance as a default one.	*/
	public void restore()
	{
		// Only the static window reference changes; no widget state is touched.
		window= this;
	}

	/** 
	 * Constructor.
	 */
	public GigaBenchmark(JFrame frame, JPanel panel, IJSpace space, String spaceName, String host)
	{
		// regularSpaceProxy has to be set before initialize runs, because initialize reads its
		// container name to build curSpaceURL.
		window = this;
		this.parentFrame = frame;
		this.spaceName = spaceName;
		hostName = host;

		//initializing objectTypes map
		for(int i=0;i<objectTypeItems.length;i++){
			// Keys are the short parameter names, for example pojo maps to the POJO item.
			objectTypeItemsMap.put(objectTypeItems[i].getMessageTypeParameterName(),objectTypeItems[i]);
		}

		// Decides below whether the Use Clustered Proxy box can be ticked.
		boolean ifClusteredProxy = false;
		try{
			if (space instanceof JSpaceClusteredProxy){
				clusteredSpaceProxy = (JSpaceClusteredProxy) space;
				// For a clustered proxy a separate regular proxy is fetched from the same
				// container by space name, passing the clustered proxy's embedded flag, so either
				// one can be chosen per run.
				regularSpaceProxy = clusteredSpaceProxy.getContainer().getSpace(spaceName, clusteredSpaceProxy.isEmbedded());
				ifClusteredProxy = true;
			}
			else
				regularSpaceProxy = space;			
			initialize(panel);
		}
		catch (Exception e) {
			// Exceptions from fetching the proxy or building the panel are reported through
			// SpaceBrowser.showException.
			SpaceBrowser.showException(e.toString(), e);
		}
		finally{
			// Runs after initialize, so it overrides any ClusteredProxy value just loaded from the
			// first configuration: the box starts cleared on every new panel.
			clusteredProxyCheckBox.setEnabled(ifClusteredProxy);
			clusteredProxyCheckBox.setSelected(false);
		}
		//initializing colors list
		colors.add(Color.BLUE);
		colors.add(Color.GREEN);
		colors.add(Color.YELLOW);
		colors.add(Color.MAGENTA);
		colors.add(Color.CYAN);
		colors.add(Color.DARK_GRAY);
		colors.add(Color.ORANGE);
		colors.add(Color.PINK);
		// The iterator is not reset by cleanup, so colours continue from where the previous run
		// stopped.
		colorsIterator = colors.iterator();

	}

	/**
	 * Implementation of {@link java.awt.event.ItemListener#itemStateChanged} to enable disable action buttons
	 * depending on the fact that item added to configuration or deleted of renamed.
	 */
	public void itemStateChanged(ItemEvent e) 
	{	
		// if "state == selected" event it is selection, if "state == deselect" it is deselection,
		if(e.getSource() == configurationsCombo){
			// Only SELECTED events act; the DESELECTED event for the old item is ignored. A name
			// with no map entry yet, as while New or Rename is still saving, yields null and
			// initPanel leaves the widgets as they are.
			if(e.getStateChange() == ItemEvent.SELECTED){
				String configurationname = e.getItem().toString();
				boolean isDefaultConfig = configurationname.equals(DEFAULT_CONFIG_NAME);
				renameConfigurationButton.setEnabled(!isDefaultConfig);
				deleteConfigurationButton.setEnabled(!isDefaultConfig);

				BenchmarkGUIConfiguration conf = (BenchmarkGUIConfiguration)allConfigurationsMap.get(configurationname);	
				initPanel(conf);
			}
		}
	}	

	/**
	 * initiates panel with data from configuration instance.
	 */
	private void initPanel(BenchmarkGUIConfiguration conf){
		// A null configuration is ignored, which lets callers pass a map lookup for a name that
		// has no saved data.
		if(conf == null)
			return;

		noOfThreads.setValue( conf.getThreadsNumber());
		noOfIterations.setValue(conf.getIterationsNumber());
		entrySize.setValue(conf.getEntrySize());
		showRate.setValue(conf.getSamplingRate());
		batchSize.setValue(conf.getBatchesNumber());
		timeout.setValue(conf.getReadTakeTimeout());
		// A missing or unknown object type falls back to the first combo entry, Entry.
		ObjectTypeItem objItem = (ObjectTypeItem)objectTypeItemsMap.get(conf.getObjectType());
		if(objItem == null)
			objectTypesCombo.setSelectedIndex(0);
		else
			objectTypesCombo.setSelectedItem(objItem);

		boolean isForeverLease = conf.isForeverLease();
		noWriteLease.setSelected(conf.isNoWriteLease());
		foreverLease.setSelected(isForeverLease);
		// The lease spinner is enabled only without forever lease; with forever lease it is parked
		// at its minimum of 1.
		leaseTime.setEnabled(!isForeverLease);
		if(!isForeverLease)
			leaseTime.setValue(conf.getLeaseTime());
		else
			leaseTime.setValue(((SpinnerNumberModel)leaseTime.getModel()).getMinimum());
		clusteredProxyCheckBox.setSelected(conf.isClusteredProxy());
		displayThreadsTP.setSelected(conf.isDisplayThreadsThroughput());
		cleanSpace.setSelected(conf.isCleanSpace());

		String operationType = conf.getOperationType();
		String operationName = conf.getOperationName();
		// Operation names are compared exactly as saveConfiguration writes them; an unknown name
		// leaves the current radio of that group selected.
		if(operationType.equals(OP_NAME_JAVASPACE)){
			javaSpaceRadio.setSelected(true);
			if(operationName.equals("Write"))
				writeOp.setSelected(true);
			else if (operationName.equals("Read"))
				readOp.setSelected(true);
			else if (operationName.equals("Take"))
				takeOp.setSelected(true);
			else if (operationName.equals("WriteAndRead"))
				writeReadOp.setSelected(true);
			else if (operationName.equals("WriteAndTake"))
				writeTakeOp.setSelected(true);
			else if (operationName.equals("WriteAndNotify"))
				writeNotifyOp.setSelected(true);
			// setSelected on the mode radio fires no action event, so the group enabling that
			// actionPerformed would do is done here directly.
			this.selectJavaSpaceRB();
		}
		else{// it is map
			mapRadio.setSelected(true);
			if(operationName.equals("Put"))
				putRadio.setSelected(true);
			else if (operationName.equals("Get"))
				getRadio.setSelected(true);
			else if (operationName.equals("Remove"))
				removeRadio.setSelected(true);
			else if (operationName.equals("PutAndGet"))
				putGetRadio.setSelected(true);
			else if (operationName.equals("PutAndRemove"))
				putRemRadio.setSelected(true);
			this.selectMapRB();
		}
		// Parallel, timeout and repeat are set after selectJavaSpaceRB or selectMapRB, which may
		// have cleared them.
		parallelOps.setSelected(conf.isParallelOperations());
		timeout.setValue(conf.getReadTakeTimeout());
		noOfReadOps.setValue(conf.getRepeatOperationsNumber());
		String transactionType = conf.getTransactionType();
		if(transactionType.equals("None")){
			noTX.setSelected(true);
			commitEveryTx.setEnabled(false);
		}
		else if (transactionType.equals("Local")){
			localTX.setSelected(true);
			commitEveryTx.setEnabled(true);
		}
		else {
			distributedTX.setSelected(true);
			commitEveryTx.setEnabled(true);
		}
		// With None the commit spinner is parked at its minimum, 1.
		if(!transactionType.equals("None"))
			commitEveryTx.setValue(conf.getCommitFrequency());
		else
			commitEveryTx.setValue(((SpinnerNumberModel)commitEveryTx.getModel()).getMinimum());
			
		boolean useCache = conf.isMasterLocalCache();
		masterLocalCacheCB.setSelected(useCache);

		// The file name is set after the check box because the box's change listener clears the
		// field when the box ends up unticked.
		boolean fileFlag = conf.isSaveResultsToFile();
		saveToFileCB.setSelected(fileFlag);
		fNameTextField.setText(conf.getFileName());
		fNameLabel.setEnabled(fileFlag);
		fNameTextField.setEnabled(fileFlag);
		chooseBtn.setEnabled(fileFlag);
	}


	/**
	 * Applies JavaSpace mode: enables its operation radios, disables the Map radios and enables
	 * the object type combo. setButtonGroupEnabled has just cleared parallel mode, so it is
	 * re-enabled only for Write and Read, Write and Take or Write and Notify.
	 */
	private void selectJavaSpaceRB(){
		setButtonGroupEnabled(buttonGroup, true) ;
		setButtonGroupEnabled(mapGroup, false);
		objectTypesCombo.setEnabled(true);
		boolean enablePrllOp = writeReadOp.isSelected() || writeTakeOp.isSelected() || writeNotifyOp.isSelected();
		parallelOps.setEnabled(enablePrllOp);
		if(!enablePrllOp){
			parallelOps.setSelected(false);
			timeout.setValue(DEFAULT_REGULAR_TIMEOUT);
		}
		// The repeat count applies to Read, Write and Read and Write and Notify; Write, Write and
		// Take and Take disable it, which also drops -rt from the arguments.
		if(!writeOp.isSelected() && !writeTakeOp.isSelected() && !takeOp.isSelected()){
			noOfReadOps.setEnabled(true); 
			noOfReadLabel.setEnabled(true); 
		}
		else{
			noOfReadOps.setEnabled(false); 
			noOfReadLabel.setEnabled(false); 
		}
	}

	/**
	 * Map counterpart of selectJavaSpaceRB; object types are not offered for Map runs, so
	 * -objecttype is left out of the arguments.
	 */
	private void selectMapRB(){
		setButtonGroupEnabled(buttonGroup, false) ;
		setButtonGroupEnabled(mapGroup, true);
		objectTypesCombo.setEnabled(false);

		// Parallel mode is offered only for Put and Get and Put and Remove.
		boolean enablePrllOp = putGetRadio.isSelected() || putRemRadio.isSelected();
		parallelOps.setEnabled(enablePrllOp);
		if(!enablePrllOp){
			parallelOps.setSelected(false);
			timeout.setValue(DEFAULT_REGULAR_TIMEOUT);
		}
		// The repeat count applies to Get and Put and Get only.
		if(!putRadio.isSelected() && !removeRadio.isSelected() && !putRemRadio.isSelected()){
			noOfReadOps.setEnabled(true); 
			noOfReadLabel.setEnabled(true); 
		}
		else{
			noOfReadOps.setEnabled(false); 
			noOfReadLabel.setEnabled(false); 
		}
	}

	/**
	 * Implementation of {@link ActionListener#actionPerformed}
	 */
	public void actionPerformed(ActionEvent e) 
	{
		// Shared handler for the JavaSpace/Map radios, FOREVER Lease, the Summary Clear button,
		// Stop and the four configuration buttons.
		Object src = e.getSource();
		if (src == javaSpaceRadio)
			selectJavaSpaceRB();

		else if(src == mapRadio)
			selectMapRB();

		else if(src == foreverLease)
			leaseTime.setEnabled(!foreverLease.isSelected());

		else if (src == clearConsoleBtn) {
			consoleOutput.setText("");
		} 
		else if(src == stopBtn) {
			// Stop resets the buttons right away instead of waiting for the run to end, so Start
			// can launch a new run while the old thread is still finishing.
			benchmark.stopBenchmark(this);
			stopTest();
		}
		else if(src == saveConfigurationButton)
			saveConfiguration((String)configurationsCombo.getSelectedItem());
		else if(src == renameConfigurationButton)
			renameSelectedConfiguration();
		else if(src == newConfigurationButton)
			createNewConfiguration();
		else if(src == deleteConfigurationButton)
			deleteConfiguration();
	}
	
	/**
	 * Adds a configuration holding the current widget values under a new name.
	 */
	private void createNewConfiguration(){
		if(newConfigurationDialog == null){
			newConfigurationDialog = new ConfigurationNameDialog(parentFrame,"New Configuration");
			JSpaceUtilities.setCenterAWTWindow(newConfigurationDialog);
		}
		String curConfigName = (String)configurationsCombo.getSelectedItem();
		// The modal dialog blocks here until OK with a valid name, Cancel or closing the window;
		// the name field starts empty.
		newConfigurationDialog.setVisible("");
		String newConfigName = newConfigurationDialog.getNewName();
		if (newConfigName == null)
			return;

		allConfigNamesVector.add(newConfigName);
		comboBoxModel = new DefaultComboBoxModel(allConfigNamesVector);
		configurationsCombo.setModel(comboBoxModel);
		// Selecting the new name fires itemStateChanged, but no map entry exists yet, so initPanel
		// does nothing and the current widgets are what saveConfiguration writes next; that save
		// also adds the map entry.
		configurationsCombo.setSelectedItem(newConfigName);
		
		saveConfiguration(newConfigName);
		// Buttons are re-enabled because deleting the last configuration may have disabled them.
		saveConfigurationButton.setEnabled(true);
		renameConfigurationButton.setEnabled(true);
		deleteConfigurationButton.setEnabled(true);
	}
	
	/**
	 * Exact, case-sensitive match against the listed names, used by the name dialog to refuse
	 * duplicates.
	 */
	private boolean isConfigNameExists(String configName){
		if(allConfigNamesVector.contains(configName))
			return true;
		return false;
	}

	/**
	 * Renames the selected configuration by saving the current widgets under the new name and
	 * deleting the old file.
	 */
	private void renameSelectedConfiguration(){
		if(renameConfigurationDialog ==null){
			renameConfigurationDialog = new ConfigurationNameDialog(parentFrame,"Rename Configuration");
			JSpaceUtilities.setCenterAWTWindow(renameConfigurationDialog);
		}
		String curConfigName = (String)configurationsCombo.getSelectedItem();
		// The dialog opens with the current name filled in.
		renameConfigurationDialog.setVisible(curConfigName);
		String newConfigName = renameConfigurationDialog.getNewName();
		if(newConfigName == null)
			return;

		int index = allConfigNamesVector.indexOf(curConfigName);
		// Replaced in place, so the renamed entry keeps its position in the list and index stays
		// valid for the reselection below.
		allConfigNamesVector.setElementAt(newConfigName, index);
		comboBoxModel = new DefaultComboBoxModel(allConfigNamesVector);
		configurationsCombo.setModel(comboBoxModel);
		// Any selection event this causes finds no map entry for the new name yet, so the widgets
		// keep their values for the save below.
		configurationsCombo.setSelectedIndex(index);

		File oldConfigFile =  new File(new StringBuffer().append(locationDirPath).append(curConfigName).append(configFileExtension).toString());		
		// The old file path is built from the folder, the old name and .xml, the same pattern
		// saveConfiguration uses for the new one.
		oldConfigFile.delete();
		saveConfiguration(newConfigName);
	}

	/**
	 * Deletes the selected configuration after a Yes/No confirmation; any other answer leaves
	 * everything unchanged.
	 */
	private void deleteConfiguration(){
		String curConfigName = (String)configurationsCombo.getSelectedItem();
		String deleteMsg =    new StringBuffer().append("Are you sure you want to delete '").append(curConfigName).append("' Configuration?").toString();
		int decision = JOptionPane.showConfirmDialog(parentFrame, deleteMsg, "Delete Configuration", JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
		if (decision == JOptionPane.YES_OPTION) {//item can be deleted
			allConfigNamesVector.remove(curConfigName);
			// A new model over the shortened list selects its first entry, so after a deletion the
			// top entry becomes current.
			comboBoxModel = new DefaultComboBoxModel(allConfigNamesVector);
			configurationsCombo.setModel(comboBoxModel);
			int size = comboBoxModel.getSize();
			String configurationname = (String)configurationsCombo.getSelectedItem();
			// With no names left nothing can be saved, renamed or deleted until New adds one.
			if(size == 0){
				renameConfigurationButton.setEnabled(false);
				saveConfigurationButton.setEnabled(false);
				deleteConfigurationButton.setEnabled(false);
			}
			else{
				boolean defaultCond = configurationname.equals(DEFAULT_CONFIG_NAME);
				renameConfigurationButton.setEnabled(!defaultCond);
				deleteConfigurationButton.setEnabled(!defaultCond);
			}
			// The newly selected configuration is loaded here because replacing the model does not
			// go through itemStateChanged.
			if(configurationname != null){
				BenchmarkGUIConfiguration conf = 	(BenchmarkGUIConfiguration)allConfigurationsMap.get(configurationname);
				initPanel(conf);
			}
			
			File deletedFile =  new File(new StringBuffer().append(locationDirPath).append(curConfigName).append(configFileExtension).toString());		
			deletedFile.delete();
		}
	}
	

	/**
	 * Enables or disables every radio of a group. It also disables Parallel operations and resets
	 * the timeout to 0, which is why callers re-enable parallel mode afterwards; the null check
	 * covers the call from createOperationsPanel made before parallelOps and timeout exist.
	 */
	private void setButtonGroupEnabled(ButtonGroup bg, boolean flag){
		Enumeration e = bg.getElements();
		while(e.hasMoreElements()){
			((JRadioButton)(e.nextElement())).setEnabled(flag);
		}
		if(parallelOps != null){
			parallelOps.setEnabled(false);
			timeout.setValue(DEFAULT_REGULAR_TIMEOUT);
		}
	}

	/**
	 * Callback for an invalid parameter: shows an error dialog over the parent frame, then resets
	 * the Start/Stop buttons and the progress bar.
	 */
	public void alert(String aString)
	{
		JOptionPane.showMessageDialog(parentFrame, aString, "Invalid parameter", JOptionPane.ERROR_MESSAGE);
		stopTest();
	}

	/**
	 * Returns the controls to idle; the zero progress value is below INIT_PROGRESS_VALUE, so later
	 * samples cannot move the bar again.
	 */
	public void stopTest()
	{
		startBtn.setEnabled(true);
		stopBtn.setEnabled(false);
		progressBar.setValue(0);
	}

	/**
	 * Adds to table thread throughput snapshot and to graph data.
	 */
	public void addThreadTPSample( String iNo, 
			String  opName, 
			String  threadNo, 
			double  throughput, 
			String gTP, 
			String freeMem, 
			boolean isMaster ) 
	{			
		//adding all record into global tp table
		tableModel.insertRow(0, new Object[] { iNo, opName,	threadNo,
				BenchmarkTask.formatter.format(throughput),	gTP, freeMem });

		// Every sample goes into the table at row 0, so the newest row is on top; chart traces are
		// drawn only when Display Thread TP is ticked.
		if (displayThreadsTP.isSelected()) {
			Trace2DLtd trace = (Trace2DLtd)threadTraces.get(threadNo);
			// The first sample of a thread creates its trace, colours it from the cycling list and
			// anchors it at x = 0, or at x = _noOfIterations for master samples.
			if (trace == null) {
				trace = new Trace2DLtd();
				trace.setPhysicalUnits("Iterations", "TP, msg/sec");
				if (!colorsIterator.hasNext())
					colorsIterator = colors.iterator();
				trace.setColor((Color) colorsIterator.next());
				trace.setName(new StringBuffer().append(threadNo).append(" - Throughput").toString());
				threadTraces.put(threadNo, trace);
				chart.addTrace(trace);
				if (! isMaster){
					trace.addPoint(0, 0);
				}
				else {
					trace.addPoint(_noOfIterations,	0);
				}
			}
			try {
				// iNo is parsed as a number; a value that does not parse is printed and left off
				// the chart, though it is already in the table.
				double iterNo = new Double(iNo).doubleValue();
				if (isMaster) 
					iterNo += _noOfIterations;
				// Points are added only when x does not move backwards, so out-of-order samples
				// are dropped. Example: with _noOfIterations 10000 a master sample for iteration
				// 2000 is drawn at x = 12000.
				if (trace.getMaxX() <= iterNo) {
					System.out.println(new StringBuffer().append("Thread TP, iNo = ").append(iterNo).toString());
					trace.addPoint(iterNo, throughput);
				}
			} catch (NumberFormatException ne) {
				ne.printStackTrace();
			}
		}
	}


	/**
	 * Add global throughput snapshot to table and graph data , and updates progress bar.
	 */
	public void addGlobalTPSample(String iNo, double gTP, int state, boolean isMaster,boolean isSumm) throws Exception 
	{		
		// Exceptions inside are logged at SEVERE and not passed to the caller, despite the throws
		// clause.
		System.out.println(new StringBuffer().append("globalTP=").append(gTP).toString());
		try {
			if (globalTrace == null){
				// The buffer size spinner is read only here; later changes reach existing traces
				// through its change listener.
				int bufferSize = ((Integer) samplesBufferSize.getValue()).intValue();
				globalTrace = new Trace2DLtd(bufferSize);
				globalTrace.setPhysicalUnits("Iterations", "TP, msg/sec"); 

				globalTrace.setColor(Color.RED);
				globalTrace.setName("Global Throughput");
				chart.addTrace(globalTrace);
				globalTrace.addPoint(0, 0);
			}

			// With the local cache on, points are added while the trace's largest x is below
			// totalOperations, with no check that x moves forward.
			if (masterLocalCacheCB.isSelected()) {
				double totalOps = new Double(totalOperations).doubleValue();
				double iterNo = new Double(iNo).doubleValue();
				if (isMaster)
					iterNo += _noOfIterations;
				if(globalTrace.getMaxX() < totalOps ){
					globalTrace.addPoint(iterNo, Double.valueOf(gTP));
				}
				// Same progress rule as the branch below, except that a master or summary sample
				// uses iterNo, which already includes the _noOfIterations shift for master
				// samples.
				int drawNo;
				if (isSumm)
					drawNo = 2 * (int)iterNo;
				else if (!isMaster)
					drawNo = (int)iterNo;
				else
					drawNo = progressBar.getMaximum()/2 + (int)iterNo; // second half of the progress bar
				int value = progressBar.getValue();
				// The bar moves only forward and only while it is at or above INIT_PROGRESS_VALUE,
				// so it stays frozen once a stop has reset it to 0.
				if (value < drawNo && value >= INIT_PROGRESS_VALUE)
					progressBar.setValue(drawNo);
			} else {
				// Without the cache, x must not move backwards, and iNo is parsed again as an
				// Integer for the progress value, so a non-integer iNo ends in the catch block
				// after its point is drawn.
				double iterNo = Double.valueOf(iNo).doubleValue();
				if (isMaster)
					iterNo += _noOfIterations;
				if (globalTrace.getMaxX() <= iterNo) {
					System.out.println(new StringBuffer().append("Global TP, iNo = ").append(iterNo).toString());
					double TP = Double.valueOf( gTP );
					globalTrace.addPoint(iterNo, TP);
				}

				// A summary sample counts double, a first-phase sample counts its iteration and a
				// master sample starts at half the maximum. Example: maximum 40000, master iNo 500
				// gives 20000 + 500 = 20500; summary iNo 500 gives 1000.
				int drawNo ;
				if (isSumm)
					drawNo = 2 * new Integer(iNo).intValue();
				else if(!isMaster)
					drawNo = new Integer(iNo);
				else
					drawNo = progressBar.getMaximum()/2 + new Integer(iNo).intValue(); // second half of the progress bar
				double value = progressBar.getValue();

				if (value < drawNo && value >= INIT_PROGRESS_VALUE)
					progressBar.setValue(drawNo);
			}
			
		} 
		catch (Exception ne) {
			if(_logger.isLoggable(Level.SEVERE)){
				_logger.log(Level.SEVERE,ne.toString(),ne);
			}
		}
	}


	/**
	 * Clears chart, table and progress, both between runs and from the Table and Graph Clear
	 * buttons. Traces are removed from the highest index down; dropping globalTrace makes the next
	 * global sample build a fresh trace with the current buffer size.
	 */
	public void cleanup()
	{
		List traceList = chart.getTraces();
		for (int i = traceList.size()-1; i > -1; i--)
			chart.removeTrace((ITrace2D) traceList.get(i));
		threadTraces.clear();
		globalTrace = null;
		progressBar.setValue(0);
		tableModel.setRowCount(0);
	}

	public void showException(String msg, Throwable e) {
		// Delegates to the SpaceBrowser window passed as parent frame; a frame of another type
		// makes the cast throw ClassCastException.
		SpaceBrowser pp = (SpaceBrowser)parentFrame;
		pp.showException(msg, e);
	}


	/**
	 * Turns the current widgets into a proxy choice and an argument list, sets up the progress bar
	 * and chart label, and starts BenchmarkTest.runBenchmark on a new thread. Results arrive
	 * through the BenchmarkOutput callbacks after this method has already returned to the event
	 * handler.
	 */
	private void launchBenchmark(IJSpace aSpace) throws Exception
	{
		theSpace = aSpace;

		//get space URL
		cleanup();
		String colocated = String.valueOf(masterLocalCacheCB.isSelected());
		String containerName = regularSpaceProxy.getContainer().getName();
		String protocol = "rmi:";
		String port = "";
		// Embedded containers use the java: protocol and a fixed port; others use rmi: with no
		// port.
		if(regularSpaceProxy.getContainer().isEmbedded()){
			protocol = "java:";
			port = ":10098";
		}
		theURL = new StringBuffer().append(protocol).append("//").append(hostName).append(port)
		.append('/').append(containerName).append('/').append(spaceName)
		.append('?').append("useLocalCache").append("=").append(colocated).toString();
		
		System.out.println(new StringBuffer().append("------->URL:").append(theURL).toString());
		try {
			// The clustered proxy is used when the box is ticked, the regular one otherwise.
			IJSpace spaceProxy = clusteredProxyCheckBox.isSelected() ? clusteredSpaceProxy : regularSpaceProxy;
			if(mapRadio.isSelected()){
				// Map runs look up an IMap for the URL through the chosen proxy; when one is
				// found, versioning is turned off and its master space becomes the benchmark
				// space.
				theCache = ( IMap )CacheFinder.find(theURL, spaceProxy);
				if (theCache != null){
					theCache.setVersioned( false );
					theSpace = theCache.getMasterSpace();
				}
			}
			else{
				// JavaSpace runs with the local cache look the space up by URL; otherwise the
				// chosen proxy is used as is.
				if(masterLocalCacheCB.isSelected()){					
					theSpace = (IJSpace) SpaceFinder.find(theURL, spaceProxy);
				}
				else
					theSpace = spaceProxy;                
			}
		}
		catch (FinderException e1) {
			// A failed lookup is reported and this run is not started.
			showException("Can't start benchmark", e1);
			return;
		}

		// Return Lease is applied to whichever space was chosen above.
		theSpace.setNOWriteLeaseMode(noWriteLease.isSelected());

		String graphLabelName = "";
		int specialIterationsCount = 0;
		args.clear();
		// The first argument is the space URL: the per-run URL for Map, the plain rmi URL from
		// initialize for JavaSpace.
		if(mapRadio.isSelected())
			args.add(theURL);
		else
			args.add(curSpaceURL);
		if (cleanSpace.isSelected())
			args.add("-clean");

		//add args
		args.add("-tr"); 
		args.add(noOfThreads.getValue().toString());

		args.add("-i");
		// Example: a spinner value of 10 passes -i 10000.
		int iterNo =Integer.valueOf(noOfIterations.getValue().toString()).intValue()*1000;
		args.add(String.valueOf(iterNo));

		Integer batch = (Integer)batchSize.getValue();
		// -m with the batch count is passed only for a count above zero.
		if (batch.intValue() > 0) {
			args.add("-m");
			args.add(batch.toString());
		}
		args.add("-s");
		args.add(entrySize.getValue().toString());


		// Local and distributed transactions pass the commit frequency after -tx or -dtx; with
		// None neither flag is passed.
		if(localTX.isSelected()){
			args.add("-tx");
			args.add(commitEveryTx.getValue().toString());	
		}
		if(distributedTX.isSelected()){				
			args.add("-dtx");
			args.add(commitEveryTx.getValue().toString());			
		}


		if(masterLocalCacheCB.isSelected())
			args.add("-cache");

		// -rt follows the enabled state of the repeat spinner, not the chosen operation directly.
		if(noOfReadOps.isEnabled())
		{
			Integer readNum =(Integer)noOfReadOps.getValue();				
			args.add("-rt");
			args.add(readNum.toString());
		}
		// specialIterationsCount becomes 1 for the combined operations (write plus read, take or
		// notify), which adds a write pass to the progress total below.
		if (javaSpaceRadio.isSelected() )
		{
			if(writeTakeOp.isSelected())
			{
				args.add(ARGUMENT_NAME_TAKE);
				graphLabelName = OP_NAME_JAVASPACE+",Write & Take";
				specialIterationsCount = 1;
			}
			else if(writeReadOp.isSelected())
			{
				args.add(ARGUMENT_NAME_READ);	
				graphLabelName = OP_NAME_JAVASPACE+",Write & Read";
				specialIterationsCount = 1;
			}
			else if(writeOp.isSelected())
			{
				args.add("-only"); 
				args.add(ARGUMENT_NAME_FIRST);
				graphLabelName = OP_NAME_JAVASPACE+",Write";
			}
			else if(readOp.isSelected())
			{
				args.add(ARGUMENT_NAME_READ);
				args.add("-only"); 
				args.add(ARGUMENT_NAME_SECOND);
				graphLabelName = OP_NAME_JAVASPACE+",Read";
			}
			else if(takeOp.isSelected())
			{
				args.add(ARGUMENT_NAME_TAKE);
				args.add("-only"); 
				args.add(ARGUMENT_NAME_SECOND);
				graphLabelName = OP_NAME_JAVASPACE+",Take";

			}
			else if(writeNotifyOp.isSelected())
			{
				args.add(ARGUMENT_NAME_NOTIFY);
				graphLabelName = OP_NAME_JAVASPACE+",Write & Notify";	
				specialIterationsCount = 1;
			}
		}

		if(parallelOps.isSelected()){ // parallel mode used               
			args.add("-parallel");
		}
		
		// The object type is passed only while the combo is enabled, which selectJavaSpaceRB
		// allows and selectMapRB prevents.
		if(objectTypesCombo.isEnabled()){
			ObjectTypeItem objectTypeItem = (ObjectTypeItem)objectTypesCombo.getSelectedItem();
			args.add("-objecttype");
			args.add(objectTypeItem.getMessageTypeParameterName());
		}
		//timeout
		Integer endTimeout = (Integer)timeout.getValue();
		args.add("-t");
		args.add(endTimeout.toString());

		// Global and per-thread sampling use the same spinner, each scaled by 1000.
		int throughputUpdateRate = Integer.valueOf(showRate.getValue().toString()).intValue()*1000;
		args.add("-showrate");
		args.add(String.valueOf(throughputUpdateRate));

		int threadUpdateRate = Integer.valueOf(showRate.getValue().toString()).intValue() *1000;
		args.add("-showthreadrate");
		args.add(String.valueOf(threadUpdateRate));

		// The results file path is passed only while Save results to file is ticked.
		if(saveToFileCB.isSelected() ){
			args.add("-f");
			args.add(fNameTextField.getText());
		}

		args.add("-gui"); //gui is set to true value

		// Map operations reuse the read and take tokens after -map: Get pairs with -read and
		// Remove with -take, while Put alone is -only first.
		if(mapRadio.isSelected()){
			if(putRadio.isSelected())
			{
				args.add(ARGUMENT_NAME_MAP); 
				args.add(ARGUMENT_NAME_ONLY);
				args.add(ARGUMENT_NAME_FIRST);
				graphLabelName =OP_NAME_MAP+",Put";				
			}
			else if(getRadio.isSelected())
			{
				args.add(ARGUMENT_NAME_MAP);					
				args.add(ARGUMENT_NAME_READ);
				args.add(ARGUMENT_NAME_ONLY); 
				args.add(ARGUMENT_NAME_SECOND);
				graphLabelName = OP_NAME_MAP+",Get";

			}
			else if(removeRadio.isSelected())
			{
				args.add(ARGUMENT_NAME_MAP);	
				args.add(ARGUMENT_NAME_TAKE);				
				args.add(ARGUMENT_NAME_ONLY); 
				args.add(ARGUMENT_NAME_SECOND);
				graphLabelName = OP_NAME_MAP+",Remove";
			}		

			else if(putRemRadio.isSelected())
			{
				args.add(ARGUMENT_NAME_MAP);
				args.add(ARGUMENT_NAME_TAKE);
				graphLabelName = OP_NAME_MAP+",Put & Remove";
				specialIterationsCount = 1;
			}
			else if(putGetRadio.isSelected())
			{
				args.add(ARGUMENT_NAME_MAP);					
				args.add(ARGUMENT_NAME_READ);
				graphLabelName = OP_NAME_MAP+",Put & Get";
				specialIterationsCount = 1;
			}
		}
		args.add("-leasetime");
		if(foreverLease.isSelected()){
			// FOREVER Lease is passed as Long.MAX_VALUE milliseconds.
			args.add(String.valueOf(Long.MAX_VALUE));
		}
		else{
			args.add(leaseTime.getValue().toString());
		}
		
		// The argument list is printed to the Summary area before the run begins.
		String strParams = args.toString();
		aPrintStream.println("Launching benchmark with arguments:");
		aPrintStream.println(strParams);

		progressBar.setValue(0);
		// Recomputed from the spinner rather than taken from iterNo above; both hold the spinner
		// value times 1000.
		_noOfIterations = Integer.valueOf(noOfIterations.getValue().toString()).intValue()*1000;

		// _noOfReadOps stays 1 when the repeat spinner is disabled, so it does not scale the
		// total.
		_noOfReadOps = 1;
		if(noOfReadOps.isEnabled()) {
			_noOfReadOps =Integer.valueOf(noOfReadOps.getValue().toString()).intValue();
		}

		String readInfo = new StringBuffer().append(graphLabelName).append(" Number of Iteration:").append(_noOfIterations).toString();
		// Example: 10000 iterations with repeat 3 for Write and Read gives 30000 plus the write
		// pass of 10000, a maximum of 40000; Write alone with the repeat spinner disabled gives
		// 10000.
		totalOperations = _noOfIterations * _noOfReadOps;
		if (specialIterationsCount != 0) // combined operations also count the write iterations
			totalOperations += _noOfIterations;
		progressBar.setMaximum(totalOperations);

		// Starting at INIT_PROGRESS_VALUE rather than 0 is what lets addGlobalTPSample move the
		// bar.
		progressBar.setValue(INIT_PROGRESS_VALUE);
		graphLabel.setText(readInfo);

		aPrintStream.println("---------------------------------------------------");
		aPrintStream.println(new StringBuffer().append("Benchmark Start Time:").append(new Date(System.currentTimeMillis())).toString());
		aPrintStream.println(new StringBuffer().append("System Info:").append(RuntimeInfo.getEnvironmentInfo()).toString());

		// benchmark is set before the thread starts, so Stop acts on this run and the finally
		// block can tell whether a newer run has replaced it.
		final BenchmarkTest run = new BenchmarkTest();
		benchmark = run;
		Runnable aRunnable = new Runnable()
		{
			public void run()
			{
				// The array is built on the runner thread from the shared args list.
				String[] toPass = (String[])args.toArray(new String[0]);
				try {
					run.runBenchmark(toPass, aPrintStream, theSpace, theCache, GigaBenchmark.this);
				}
				catch (Throwable  t) {
					// Any failure inside the run, including errors, is shown through the browser's
					// exception dialog.
					showException("Failed to run Benchmark", t);
				}
				finally {
					// Start is enabled again when the run ends, unless Stop has already let a newer run begin
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							if (benchmark == run)
								stopTest();
						}
					});
				}
			}
		};                                         
		// The run happens off the event thread so the panel stays responsive; the Start handler
		// returns as soon as the thread is started.
		new Thread(aRunnable).start();
	}

	/**
	 * Builds the Operations panel at fixed pixel positions: JavaSpace and Map mode radios each
	 * with its own operation group, the Parallel operations box and the repeat count spinner.
	 * Write starts selected in JavaSpace mode, and Put in the disabled Map group.
	 */
	private JPanel createOperationsPanel()
	{
		// With a null layout every child needs setBounds, or it is not shown.
		JPanel operationsPanel = new JPanel(null); // no layout manager is used

		operationsPanel.setBorder(new TitledBorder(new EtchedBorder(),"Operations", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));

		javaSpaceRadio = new JRadioButton("JavaSpace");
		mapRadio = new JRadioButton("Map");
		mapGroup =  new ButtonGroup();
		operationGroup = new ButtonGroup();
		operationGroup.add(javaSpaceRadio);
		operationGroup.add(mapRadio);
		javaSpaceRadio.addActionListener(this); 
		mapRadio.addActionListener(this); 	

		// Shared by all operation radios of both groups: it recomputes parallel availability from
		// the current selection, and enables the repeat spinner for Read, Get, Write and Read, Put
		// and Get and Write and Notify, judged by which radio was clicked.
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{	
				Object src = e.getSource();
				if(javaSpaceRadio.isSelected())
					parallelOps.setEnabled(writeTakeOp.isSelected() || writeReadOp.isSelected() || writeNotifyOp.isSelected() );
				else if(mapRadio.isSelected())
					parallelOps.setEnabled(putGetRadio.isSelected() || putRemRadio.isSelected());
				
				// Turning parallel mode off also resets the timeout to 0.
				if(!parallelOps.isEnabled()){
					parallelOps.setSelected(false);
					timeout.setValue(DEFAULT_REGULAR_TIMEOUT);
				}

				
				boolean enable = src != writeOp && src != putRadio && src !=writeTakeOp && src !=takeOp && src !=removeRadio && src !=putRemRadio;
				noOfReadOps.setEnabled(enable);
				noOfReadLabel.setEnabled(enable);
			}
		};
		putRadio = new JRadioButton("Put");
		putRadio.setSelected(true);
		getRadio = new JRadioButton("Get");
		removeRadio = new JRadioButton("Remove");
		putRemRadio = new JRadioButton("Put and Remove");
		putGetRadio = new JRadioButton("Put and Get");

		putRadio.addActionListener(listener);
		getRadio.addActionListener(listener);
		removeRadio.addActionListener(listener);
		putGetRadio.addActionListener(listener);
		putRemRadio.addActionListener(listener);
		mapGroup.add(putRadio);
		mapGroup.add(getRadio);
		mapGroup.add(removeRadio);
		mapGroup.add(putRemRadio);
		mapGroup.add(putGetRadio);

		putRadio.setBounds(20, 200,120, 30);
		getRadio.setBounds(20, 220,120, 30); 
		removeRadio.setBounds(20, 240,120, 30);
		putRemRadio.setBounds(20, 280,120, 30);
		// Put and Get is placed above Put and Remove on screen, although it is created after it.
		putGetRadio.setBounds(20, 260,120, 30);

		operationsPanel.add(putRadio);
		operationsPanel.add(getRadio);
		operationsPanel.add(removeRadio);
		operationsPanel.add(putRemRadio); 
		operationsPanel.add(putGetRadio);


		javaSpaceRadio.setBounds(10, 18,120, 30); 
		mapRadio.setBounds(10, 177, 120, 30);
		operationsPanel.add(javaSpaceRadio);
		operationsPanel.add(mapRadio);
		javaSpaceRadio.setSelected(true);
		// Map radios start disabled; parallelOps is still null here, so setButtonGroupEnabled
		// skips its parallel reset.
		setButtonGroupEnabled(mapGroup, false);

		writeNotifyOp = new JRadioButton();
		writeNotifyOp.setBounds(20, 143,120, 30);
		writeNotifyOp.addActionListener(listener);
		operationsPanel.add(writeNotifyOp);
		buttonGroup.add(writeNotifyOp);
		writeNotifyOp.setText("Write and Notify");

		writeOp = new JRadioButton();
		writeOp.setBounds(20, 43, 120, 30);
		operationsPanel.add(writeOp);
		writeOp.addActionListener(listener);
		buttonGroup.add(writeOp);
		writeOp.setText("Write");
		writeOp.setSelected(true);

		takeOp = new JRadioButton();
		takeOp.setBounds(20, 83, 120, 30);
		operationsPanel.add(takeOp);
		takeOp.addActionListener(listener);
		buttonGroup.add(takeOp);
		takeOp.setText("Take");

		readOp = new JRadioButton();
		readOp.setBounds(20, 63, 120, 30);
		operationsPanel.add(readOp);
		readOp.addActionListener(listener);
		buttonGroup.add(readOp);
		readOp.setText("Read");

		writeTakeOp = new JRadioButton();
		writeTakeOp.setBounds(20, 123,120, 30);
		operationsPanel.add(writeTakeOp);
		writeTakeOp.addActionListener(listener);		
		writeTakeOp.setSelected(false);
		buttonGroup.add(writeTakeOp);
		writeTakeOp.setText("Write and Take");

		writeReadOp = new JRadioButton();
		writeReadOp.setBounds(20, 103, 120, 30);
		operationsPanel.add(writeReadOp);
		writeReadOp.addActionListener(listener);		
		buttonGroup.add(writeReadOp);
		writeReadOp.setText("Write and Read");

		parallelOps = new JCheckBox();
		parallelOps.setBounds(10, 310, 120, 30);
		operationsPanel.add(parallelOps);
		parallelOps.setText("Parallel operations");
		parallelOps.setEnabled(false);
		// Ticking Parallel operations sets the timeout to DEFAULT_PARALLEL_TIMEOUT, 5000 ms, and
		// clearing it sets 0; the user may still change the value afterwards.
		parallelOps.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{	
				if(parallelOps.isSelected()){ //automatically sets timeout to 5 sec
					timeout.setValue(DEFAULT_PARALLEL_TIMEOUT);
				}
				else{
					timeout.setValue(DEFAULT_REGULAR_TIMEOUT);			
				}
			}
		});
		
		noOfReadLabel = new JLabel();
		operationsPanel.add(noOfReadLabel);
		noOfReadLabel.setBounds(15, 355, 140, 20);
		noOfReadLabel.setText("Repeat Read/Get Operation:");
			
		noOfReadOps = new JSpinner();
		operationsPanel.add(noOfReadOps);
		noOfReadOps.setBounds(160, 355, 50, 20);
		// No maximum; minimum and starting value 1.
		SpinnerNumberModel model = new SpinnerNumberModel ();
		model.setMaximum(null);
		model.setStepSize(Integer.valueOf(1));
		model.setValue(Integer.valueOf( 1 ));
		model.setMinimum( Integer.valueOf( 1 ));
		noOfReadOps.setModel(model);

		return operationsPanel;
	}

	/**
	 * Builds the panel with the Use Clustered Proxy, Clean Space and Display Thread TP boxes
	 * stacked in one GridBag column.
	 */
	private JPanel createTBDPanel()
	{
		JPanel tbdPanel = new JPanel();
	
		tbdPanel.setLayout(new GridBagLayout());
		tbdPanel.setBorder(new TitledBorder(new EtchedBorder(), "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		GridBagConstraints gbc = new GridBagConstraints(0,0,1,1,1, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(2, 10, 2, 3), 0, 3);
		cleanSpace = new JCheckBox("Clean Space");
		cleanSpace.setToolTipText("Clean space before the test");

		// Starts disabled because the thread count starts at 1; the thread spinner's listener
		// enables it.
		displayThreadsTP =  new JCheckBox("Display Thread TP", false);
		displayThreadsTP.setEnabled(false);
		
		clusteredProxyCheckBox = new JCheckBox("Use Clustered Proxy");

		tbdPanel.add(clusteredProxyCheckBox, gbc);
		gbc.gridy = 1;
		tbdPanel.add(cleanSpace, gbc);
		gbc.gridy = 2;
		tbdPanel.add(displayThreadsTP, gbc);
		return tbdPanel;
	}

	/**
	 * Build results output panel
	 */
	private JPanel createResultsOutputPanel()
	{
		// Builds the results file controls: ticking Save results to file enables the name field
		// and the chooser button, and unticking it clears the name.
		JPanel resultsPanel = new JPanel();
		resultsPanel.setLayout(null);

		Dimension size = new Dimension(200, 37);
		resultsPanel.setPreferredSize(size);

		resultsPanel.setBorder(new TitledBorder(new EtchedBorder(), "Results Output", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));

		saveToFileCB = new JCheckBox();
		saveToFileCB.setBounds(15, 26, 120, 20);
		saveToFileCB.setText("Save results to file");
		// A change listener also fires on rollover and press, so the handler recomputes everything
		// from isSelected each time.
		saveToFileCB.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e){
				boolean en  = saveToFileCB.isSelected();
				fNameLabel.setEnabled(en);
				fNameTextField.setEnabled(en);
				chooseBtn.setEnabled(en);
				if (!fNameTextField.isEnabled())
					fNameTextField.setText("");
			}
		});

		fNameLabel = new JLabel();
		fNameLabel.setEnabled(false);
		fNameLabel.setBounds(20, 56, 55, 20);
		fNameLabel.setText("File name:");

		fNameTextField = new JTextField();
		fNameTextField.setEnabled(false);
		fNameTextField.setBounds(70, 56, 92, 20);
		chooseBtn = new JButton();
		chooseBtn.setEnabled(false);
		chooseBtn.setBounds(165, 56, 28, 20);
		chooseBtn.setText("...");
		chooseBtn.addActionListener(new ResultsFileHandler());

		resultsPanel.add(saveToFileCB);
		resultsPanel.add(fNameLabel);
		resultsPanel.add(fNameTextField);
		resultsPanel.add(chooseBtn);

		return resultsPanel;
	}

	/**
	 * Builds the Master-Local panel holding only the Use Local Cache box.
	 */
	private JPanel createMasterLocalPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout( null );

		Dimension size = new Dimension(500, 55);
		panel.setPreferredSize( size );
		panel.setMaximumSize( size );

		panel.setBorder( new TitledBorder( new EtchedBorder(),	"Master-Local", TitledBorder.DEFAULT_JUSTIFICATION ,TitledBorder.DEFAULT_POSITION, null, null ));

		masterLocalCacheCB = new JCheckBox( "Use Local Cache" );
		masterLocalCacheCB.setBounds(15, 20, 140, 20);	
		panel.add( masterLocalCacheCB );
		
		return panel;
	}

	/**	 * Build management panel for configurations actions.	 */
	private JPanel createConfigurationPanel()
	{
		// Builds the configuration selector on the shared static combo model, with New, Delete,
		// Rename and Save buttons, all handled by actionPerformed.
		JPanel panel = new JPanel();

		Dimension size = new Dimension(310, 130);
		panel.setPreferredSize( size );
		panel.setMaximumSize( size );

		panel.setBorder( new TitledBorder( new EtchedBorder(), "Configuration", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null ));
		saveConfigurationButton = new JButton("Save");
		saveConfigurationButton.addActionListener(this);
		renameConfigurationButton = new JButton("Rename");
		renameConfigurationButton.addActionListener(this);
		newConfigurationButton = new JButton("New");
		newConfigurationButton.addActionListener(this);
		deleteConfigurationButton = new JButton("Delete");
		deleteConfigurationButton.addActionListener(this);
		
		panel.setLayout( new BoxLayout(panel, BoxLayout.Y_AXIS) );
		configurationsCombo = new JComboBox(comboBoxModel);
		Object selectedItem = configurationsCombo.getSelectedItem();

		// Rename and Delete start disabled when the list is empty or the default is selected.
		if(selectedItem == null || selectedItem.equals(DEFAULT_CONFIG_NAME) ){
			renameConfigurationButton.setEnabled(false);
			deleteConfigurationButton.setEnabled(false);
		}
		else{
			renameConfigurationButton.setEnabled(true);
			deleteConfigurationButton.setEnabled(true);
		}
		
		if(allConfigNamesVector.size() > 0)
			saveConfigurationButton.setEnabled(true);
		else
			saveConfigurationButton.setEnabled(false);

		// The listener is attached after the initial selection exists, so that selection is not
		// loaded here; initialize loads it with initPanel.
		configurationsCombo.addItemListener(this);
		Dimension  comboBoxSize= new Dimension(75, 23);
		Dimension  comboSize= new Dimension(245, 22);
		configurationsCombo.setPreferredSize(comboSize);
		configurationsCombo.setMaximumSize(comboSize);
		saveConfigurationButton.setPreferredSize(new Dimension(100, 25));
		saveConfigurationButton.setMaximumSize(new Dimension(75, 25));

		renameConfigurationButton.setPreferredSize(comboBoxSize);
		renameConfigurationButton.setMaximumSize(comboBoxSize);
		deleteConfigurationButton.setPreferredSize(comboBoxSize);
		deleteConfigurationButton.setMaximumSize(comboBoxSize);
		newConfigurationButton.setPreferredSize(comboBoxSize);
		newConfigurationButton.setMaximumSize(comboBoxSize);

		
		Box box = new Box(BoxLayout.X_AXIS);
		Box bNRBox = new Box(BoxLayout.X_AXIS);
		Box bSBox = new Box(BoxLayout.X_AXIS);

		box.add(Box.createHorizontalGlue());
		box.add(configurationsCombo);
		box.add(Box.createHorizontalGlue());

		bNRBox.add(Box.createHorizontalGlue());
		bNRBox.add(newConfigurationButton);
		bNRBox.add(Box.createHorizontalStrut(10));
		bNRBox.add(deleteConfigurationButton);
		bNRBox.add(Box.createHorizontalStrut(10));
		bNRBox.add(renameConfigurationButton);
		bNRBox.add(Box.createHorizontalGlue());

		bSBox.add(Box.createHorizontalGlue());
		bSBox.add(saveConfigurationButton);
		bSBox.add(Box.createHorizontalGlue());
		
		Box configVBox = new Box(BoxLayout.Y_AXIS);

		configVBox.add(Box.createVerticalStrut(1));
		configVBox.add(box);
		configVBox.add(Box.createVerticalStrut(5));		
		configVBox.add(bNRBox);
		configVBox.add(Box.createVerticalStrut(1));		
		configVBox.setBorder( new TitledBorder( new EtchedBorder(), "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null ));		

		panel.add(configVBox);		
		panel.add(Box.createVerticalStrut(6));			
		panel.add(bSBox);		
		panel.add(Box.createVerticalGlue());		

		return panel;
	}

	/**
	 * Build transaction JPanel
	 */
	private JPanel createTransactionPanel()
	{
		// Builds the Transaction panel: None, Local and Distributed radios plus the Commit every
		// spinner, which is enabled for Local and Distributed.
		JPanel txPanel = new JPanel();

		Dimension size = new Dimension(220, 80);
		txPanel.setPreferredSize(size);
		txPanel.setMinimumSize(size);

		txPanel.setLayout(null);

		ChangeListener listener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {	
				// The listener fires while the radios are still being built, starting with
				// noTX.setSelected(true) before the labels and spinner exist, so it returns until
				// all four are set.
				if(noTX == null || commitLabel1 == null || commitEveryTx == null || commitLabel2 == null )
					return;
				commitLabel1.setEnabled(!noTX.isSelected());
				commitEveryTx.setEnabled(!noTX.isSelected());
				commitLabel2.setEnabled(!noTX.isSelected());
			}
		};
		noTX = new JRadioButton();
		noTX.setBounds(13, 14, 120, 30);	
		txPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), "Transaction", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));

		txPanel.setLayout(null);
		txPanel.add(noTX);
		buttonGroup_2.add(noTX);
		noTX.setText("None");
		noTX.addChangeListener(listener);
		noTX.setSelected(true);


		localTX = new JRadioButton();
		localTX.setBounds(13, 41, 120, 30);
		txPanel.add(localTX);
		buttonGroup_2.add(localTX);
		localTX.setText("Local");
		localTX.addChangeListener(listener);
		localTX.setSelected(false);
		
		distributedTX = new JRadioButton();
		distributedTX.setBounds(13, 71, 120, 30);
		txPanel.add(distributedTX);
		buttonGroup_2.add(distributedTX);
		distributedTX.setText("Distributed");
		distributedTX.addChangeListener(listener);
		distributedTX.setSelected(false);

		commitLabel1 = new JLabel();
		commitLabel1.setEnabled(false);
		commitLabel1.setBounds(20, 105, 70, 20);
		txPanel.add(commitLabel1);
		commitLabel1.setText("Commit every");

		commitEveryTx = new JSpinner();
		commitEveryTx.setEnabled(false);
		commitEveryTx.setBounds(90, 105, 55, 20);
		txPanel.add(commitEveryTx);

		// Step 1000, minimum and starting value 1, no maximum.
		SpinnerNumberModel model = new SpinnerNumberModel ();
		model.setMaximum(null);
		model.setStepSize(Integer.valueOf(1000));
		model.setValue(Integer.valueOf( 1 ));
		model.setMinimum( Integer.valueOf( 1 ));
		commitEveryTx.setModel(model);

		commitLabel2 = new JLabel();
		commitLabel2.setEnabled(false);
		commitLabel2.setBounds(150, 105, 60, 20);
		txPanel.add(commitLabel2);
		commitLabel2.setText("operations");
		return txPanel;
	}

	/**	 * Build lease JPanel	 */
	private JPanel createLeasePanel()
	{
		// Builds the Lease panel: Return Lease, FOREVER Lease (ticked at start) and the lease time
		// spinner, which stays disabled while FOREVER Lease is ticked.
		JPanel leasePanel = new JPanel();
		leasePanel.setLayout(new GridBagLayout());
		leasePanel.setBorder(new TitledBorder(new EtchedBorder(), "Lease", TitledBorder.DEFAULT_JUSTIFICATION, 
				TitledBorder.DEFAULT_POSITION, null,	null));
		noWriteLease = new JCheckBox("Return Lease", false);
		foreverLease = new JCheckBox("FOREVER Lease", true);
		JLabel label = new JLabel("Lease Time[ms]:");
		leaseTime = new JSpinner();
		SpinnerNumberModel model = new SpinnerNumberModel();
		leaseTime.setModel(model);
		// Lease time steps by 100 ms from a starting value of 10000, with minimum 1 and no
		// maximum.
		model.setStepSize(Integer.valueOf(100));
		model.setValue(Integer.valueOf(10000));
		model.setMinimum(Integer.valueOf(1));
		leaseTime.setEnabled(false);
		// actionPerformed toggles the lease spinner when this box is clicked.
		foreverLease.addActionListener(this);
		GridBagConstraints gbc = new GridBagConstraints(0,0,1,1,1, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(2, 10, 2, 3), 0, 3);
		leasePanel.add(noWriteLease, gbc);
		gbc.gridy = 1;
		leasePanel.add(foreverLease, gbc);
		gbc.gridy = 2;
		leasePanel.add(label, gbc);
		leasePanel.add(leaseTime, new GridBagConstraints(1,2,1,1,0.7, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(2, 1, 2, 55), 0, 3));
		return leasePanel;
	}



	/**
	 * Build options panel
	 */
	private JPanel createOptionsPanel()
	{		
		// Builds the Options grid: object type, threads, iterations, entry size, sampling rate,
		// batches and read/take timeout, each row a label in column 0, the control in column 1 and
		// an optional unit label in column 2.
		JPanel optionsPanel = new JPanel(new GridBagLayout());
		optionsPanel.setBorder(new TitledBorder(new EtchedBorder(),"Options", 
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));

		noOfThreads = new JSpinner();
		noOfThreads.setBounds(COLUMN_LEFT,78, 80, SPINNER_HIGH); 
		noOfThreads.setToolTipText("Number of threads");
		SpinnerNumberModel model = new SpinnerNumberModel ();
		model.setValue(Integer.valueOf(1));
		model.setStepSize(Integer.valueOf(1));
		model.setMaximum(null);
		model.setMinimum(Integer.valueOf(1));
		noOfThreads.setModel(model);
		// Display Thread TP is offered only with more than one thread; going back to one thread
		// also unticks it.
		noOfThreads.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				int thrNum = ((Integer)noOfThreads.getValue()).intValue();
				displayThreadsTP.setEnabled(thrNum != 1);
				if (thrNum == 1)
					displayThreadsTP.setSelected(false);
			}
		});		

		noOfIterations = new JSpinner();
		noOfIterations.setBounds(COLUMN_LEFT,123, 80, SPINNER_HIGH); 
		noOfIterations.setToolTipText("Number of iterations");

		batchSize = new JSpinner();
		batchSize.setBounds(COLUMN_LEFT,110, SPINNER_WITH, SPINNER_HIGH);
		batchSize.setToolTipText("Number of multiple operations (0 if single operations are used)");
		// Batches: minimum and starting value 0, where 0 passes no -m argument.
		SpinnerNumberModel model1 = new SpinnerNumberModel();
		model1.setMaximum(null);
		model1.setValue(Integer.valueOf(0));
		model1.setStepSize(Integer.valueOf(1));
		model1.setMinimum(Integer.valueOf(0));
		batchSize.setModel(model1);

		entrySize = new JSpinner();
		// Entry size in bytes, stepping by 128, minimum 1.
		SpinnerNumberModel model2 = new SpinnerNumberModel ();
		model2.setValue(Integer.valueOf(128));
		model2.setStepSize(Integer.valueOf(128));
		model2.setMinimum(Integer.valueOf(1));
		entrySize.setModel(model2);
		objectTypesCombo = new JComboBox(objectTypeItems);

		showRate = new JSpinner();
		showRate.setBounds(COLUMN_LEFT,361, 61, SPINNER_HIGH);
		showRate.setToolTipText("Display throughput every N iterations");

		// Sampling rate in thousands of iterations, 1 to 10000000, starting at 2.
		SpinnerNumberModel model3 = new SpinnerNumberModel();
		model3.setMaximum(Integer.valueOf(10000000));
		model3.setStepSize(Integer.valueOf(1));
		model3.setMinimum(Integer.valueOf(1));
		model3.setValue(Integer.valueOf(2));
		showRate.setModel(model3);

		JLabel label1 = new JLabel("Threads:");
		JLabel label2 = new JLabel("Iterations:");
		JLabel label3 = new JLabel("Batches:");
		JLabel label4 = new JLabel("Entry size:");		
		JLabel label5 = new JLabel("Sampling rate:");
		// The 000 labels after Iterations and Sampling rate show that those spinners count in
		// thousands.
		JLabel label9 = new JLabel("000");
		JLabel label16 = new JLabel("000");
		JLabel label7 = new JLabel("Bytes");
		JLabel label8x = new JLabel("Read/Take timeout:");
		JLabel label17 = new JLabel("Object type:");

		noOfIterations.setValue(Integer.valueOf(10));
		SpinnerNumberModel model4 = new SpinnerNumberModel ();
		model4.setMaximum(null);
		model4.setStepSize(Integer.valueOf(1));
		model4.setValue(Integer.valueOf(10));
		model4.setMinimum(Integer.valueOf(1));
		noOfIterations.setModel(model4);

		timeout = new JSpinner();
		timeout.setBounds(COLUMN_LEFT-16,142, SPINNER_WITH-10, SPINNER_HIGH); 
		// Timeout minimum 0 with no maximum; parallel mode and the operation handlers overwrite
		// it.
		SpinnerNumberModel model5 = new SpinnerNumberModel ();
		model5.setValue(Integer.valueOf(0));
		model5.setMinimum(Integer.valueOf(0));
		timeout.setModel(model5);

		label9.setBounds(noOfIterations.getX() + noOfIterations.getWidth(), 50, LABEL_WITH, LABEL_HIGH);
		label16.setBounds(showRate.getX() + showRate.getWidth(), 90, LABEL_WITH, LABEL_HIGH);
		label7.setBounds(entrySize.getX() + entrySize.getWidth(), 70, LABEL_WITH-40, LABEL_HIGH);

		GridBagConstraints gbc1 = new GridBagConstraints(0, 0, 1, 1, 0.7, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(2, 10, 2, 3), 0, 3);
		GridBagConstraints gbc2 = new GridBagConstraints(1, 0, 1, 1, 0.5, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(2, 1, 2, 1), 0, 3);

		GridBagConstraints gbc6 = new GridBagConstraints(2, 0, 1, 1, 0.5, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(2, 1, 2, 1), 0, 3);

		Dimension cbSize = new Dimension(60, 19);
		objectTypesCombo.setPreferredSize(cbSize);
		objectTypesCombo.setMaximumSize(cbSize);
		
		gbc1.gridy = 0;
		gbc2.gridy = 0;
		
		optionsPanel.add(label17, gbc1);
		optionsPanel.add(objectTypesCombo, gbc2);
		gbc1.gridy = 1;
		gbc2.gridy = 1;
		
		optionsPanel.add(label1, gbc1);
		optionsPanel.add(noOfThreads, gbc2);
		gbc1.gridy = 2;
		gbc2.gridy = 2;
		gbc6.gridy = 2;
		optionsPanel.add(label2, gbc1);
		optionsPanel.add(noOfIterations, gbc2);
		optionsPanel.add(label9, gbc6);
		gbc1.gridy = 3;
		gbc2.gridy = 3;
		gbc6.gridy = 3;
		optionsPanel.add(label4, gbc1);
		optionsPanel.add(entrySize, gbc2);
		optionsPanel.add(label7, gbc6);
		gbc1.gridy = 4;
		gbc2.gridy = 4;
		gbc6.gridy = 4;
		optionsPanel.add(label5, gbc1);
		optionsPanel.add(showRate, gbc2);
		optionsPanel.add(label16, gbc6);		
		gbc1.gridy = 5;
		gbc2.gridy = 5;
		optionsPanel.add(label3, gbc1);
		optionsPanel.add(batchSize, gbc2);
		
		gbc1.gridy = 6;
		gbc2.gridy = 6;
		gbc6.gridy = 6;
		optionsPanel.add(label8x, gbc1);
		optionsPanel.add(timeout, gbc2);		
		JLabel label7s = new JLabel("[ms]");
		optionsPanel.add(label7s, gbc6);

		return optionsPanel;
	}

	/**
	 * Creates the panel and adds all other components
	 */
	private void initialize(JPanel panel )
	{
		// Builds the whole panel as tabs Settings, Table, Graph and Summary plus a bottom bar with
		// progress, Start and Stop. Order matters: every settings widget must exist before the
		// selected configuration is loaded, and operation panel listeners refer to widgets built
		// later by other panels.
		panel.setLayout(new BorderLayout()); // main window layout
		
		JPanel operationsPanel = createOperationsPanel();
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(new EmptyBorder(0, 0, 0, 0) );
		tabbedPane.setTabPlacement(JTabbedPane.BOTTOM);

		tabbedPane.setBounds(2, -1, 582, 501);
		tabbedPane.putClientProperty("jgoodies.embeddedTabs", Boolean.TRUE);
		panel.add(tabbedPane, BorderLayout.CENTER);

		JPanel settingspanel =new JPanel();
		settingspanel.setLayout(new GridLayout(1,3));

		Box box = new Box(BoxLayout.Y_AXIS);

		Box vBox = new Box(BoxLayout.Y_AXIS);

		JPanel optionsPanel = createOptionsPanel();
		JPanel leasePanel = createLeasePanel();
		JPanel tbdPanel = createTBDPanel();		
		
		box.add(optionsPanel);
		box.add(Box.createVerticalStrut(7));	
		box.add(leasePanel);
		box.add(Box.createVerticalStrut(10));	
		box.add(tbdPanel);
		box.add(Box.createVerticalStrut(3));	

		settingspanel.add(box);
		tabbedPane.addTab("Settings", null, settingspanel, null);

        // If the container name cannot be read, the stack trace is printed and the URL is built
        // with the text null in its place.
        String containerName = null;
		try {
			containerName = regularSpaceProxy.getContainer().getName();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
				
		// JavaSpace runs use this URL, which has no protocol switch for embedded containers and no
		// useLocalCache query.
		curSpaceURL = new StringBuffer().append("rmi://").append(hostName).append("/")
		.append(containerName).append("/").append(spaceName).toString();

		settingspanel.add(operationsPanel); 
		settingspanel.add(vBox);		

		JPanel transactionPanel = createTransactionPanel();
		JPanel masterLocalPanel = createMasterLocalPanel();
		JPanel resultsOutputPanel = createResultsOutputPanel();
		JPanel configurationPanel = createConfigurationPanel();

		vBox.add(transactionPanel);
		vBox.add(Box.createVerticalStrut(7));	
		vBox.add(masterLocalPanel);
		vBox.add(Box.createVerticalStrut(7));	
		vBox.add(resultsOutputPanel);
		vBox.add(Box.createVerticalStrut(7));	
		vBox.add(configurationPanel);

		// Loads the configuration selected at start, which is default when it exists, since the
		// static block moved it to the top.
		if (configurationsCombo.getModel().getSize() > 0 ){
			BenchmarkGUIConfiguration conf = (BenchmarkGUIConfiguration)allConfigurationsMap.get(configurationsCombo.getSelectedItem());
			initPanel(conf);

		}	
		
		// Table rows are read-only; addThreadTPSample inserts them and cleanup removes them.
		tableModel = new DefaultTableModel(new Object[] { "Iteration #",
				"Operation", "Thread #", "Thread Throughput, msg/sec",
				"Global Throughput, msg/sec", "Free Memory, Mb" }, 0) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		table = new JTable(tableModel);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.setShowGrid(true);
		table.setBorder(new LineBorder(Color.LIGHT_GRAY, 1, false));
		
		JScrollPane sp = new JScrollPane(table);
		sp.setViewportBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(sp, BorderLayout.CENTER);

		tabbedPane.addTab("Table", null, tablePanel, null);

		JPanel tablePSouth = new JPanel();  // table panel south
		FlowLayout tablePlayout = new FlowLayout();
		tablePlayout.setAlignment(FlowLayout.RIGHT);
		tablePSouth.setLayout(tablePlayout);
		tablePanel.add(tablePSouth, BorderLayout.SOUTH);

		JButton clearTableBtn =  new JButton();
		clearTableBtn.setPreferredSize(new Dimension(84, 28));
		tablePSouth.add(clearTableBtn);
		clearTableBtn.setText("Clear");
		clearTableBtn.addActionListener(
				new ActionListener() {


					public void actionPerformed(ActionEvent e) {
						GigaBenchmark.this.cleanup();
					}

				}
		);

		JPanel graphPanel  =  new JPanel();                
		graphPanel.setBorder(new EmptyBorder(3,3,0,3));

		// The chart receives traces only from addThreadTPSample and addGlobalTPSample, and cleanup
		// removes them all.
		chart  = new Chart2D();         
		chart.setBorder(new LineBorder(new Color(127,157,185), 1, false));

		chart.setGridX(true);
		chart.setDecimalsX(0);
		chart.setGridY(true);
		chart.setGridColor(Color.LIGHT_GRAY);		  	
		graphPanel.setLayout( new BorderLayout() );
		graphPanel.add( chart, BorderLayout.CENTER );
		graphPanel.add( graphLabel, BorderLayout.NORTH );
		chart.setBounds(5, 5, 565, 430);

		JPanel graphPSouth = new JPanel(); 
		FlowLayout plfGPSouth = new FlowLayout(); 
		plfGPSouth.setAlignment( FlowLayout.RIGHT );
		graphPSouth.setLayout( plfGPSouth );
		graphPSouth.setAlignmentX( 1.0f );

		JButton button =  new JButton();
		button.setPreferredSize(new Dimension(84, 28));
		graphPSouth.add( button );
		button.setText("Clear");
		button.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				GigaBenchmark.this.cleanup();
			}
		});

		JLabel plSep = new JLabel();
		plSep.setPreferredSize(new Dimension( 10, 0));
		graphPSouth.add( plSep );
				
		JSeparator  separator1 = new JSeparator();
		separator1.setOrientation(1);
		separator1.setPreferredSize(new Dimension(2,20));		
		graphPSouth.add(separator1);

		JLabel jLabel111 = new JLabel();
		jLabel111.setPreferredSize(new Dimension( 10, 0));
		graphPSouth.add( jLabel111 );

		JLabel label = new JLabel();
		label.setBounds(394, 442, 60, 20); 
		graphPSouth.add(label);
		label.setText("Display last");

		samplesBufferSize = new JSpinner();
		SpinnerNumberModel model = new SpinnerNumberModel ();
		model.setValue(Integer.valueOf(100));
		model.setStepSize(Integer.valueOf(10));
		model.setMaximum(Integer.valueOf(1000));
		model.setMinimum( Integer.valueOf( 10 ));
		samplesBufferSize.setModel(model);
		samplesBufferSize.setBounds(458, 442, 60, 20);

		graphPSouth.add(samplesBufferSize);
		// On change, every trace gets a (0, 0) point and the new maximum size.
		samplesBufferSize.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e){
				List traceList = chart.getTraces();
				for (int i = traceList.size()-1; i > -1; i--){
					Trace2DLtd t = (Trace2DLtd)traceList.get(i);
					t.addPoint(0,0);
					t.setMaxSize(((Integer)samplesBufferSize.getValue()).intValue());					
				}
			}
		});

		JLabel label1 = new JLabel();
		label1.setBounds(523, 442, 44, 20);
		graphPSouth.add(label1);
		label1.setText("samples");

		graphPanel.add( graphPSouth, BorderLayout.SOUTH );

		tabbedPane.addTab("Graph", null, graphPanel, null);		

		JPanel summaryPanel = new JPanel();

		summaryPanel.setBorder( new EmptyBorder( 5, 5, 0, 5 ));
		summaryPanel.setLayout( new BorderLayout());
		tabbedPane.addTab("Summary", null, summaryPanel, null);
		JScrollPane outputScrollPane = new JScrollPane();
		outputScrollPane.setBounds( 2, 2, 570, 430 );
		summaryPanel.add(outputScrollPane);

		// Font size is the default plus three points.
		consoleOutput = new JTextArea();
		Font currFont = consoleOutput.getFont();
		consoleOutput.setFont(new Font(currFont.getName(), currFont.getStyle(), currFont.getSize() + 3));
		outputScrollPane.setViewportView(consoleOutput);
		consoleOutput.setEditable(false);
		consoleOutput.setBorder(new LineBorder(Color.LIGHT_GRAY, 1, false));

		JPanel consoleSouth = new JPanel();			
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		consoleSouth.setLayout(flowLayout);
		summaryPanel.add(consoleSouth, BorderLayout.SOUTH);

		clearConsoleBtn =  new JButton();
		clearConsoleBtn.setPreferredSize(new Dimension(84, 28));
		consoleSouth.add(clearConsoleBtn);
		clearConsoleBtn.setText("Clear");
		// The Summary Clear button goes to actionPerformed, which empties this text area; the
		// Table and Graph Clear buttons call cleanup.
		clearConsoleBtn.addActionListener(this);

		JPanel southP = new JPanel();		
		southP.setBorder(new EmptyBorder(10, 10, 0, 10));
		southP.setLayout(new BorderLayout()); 

		southP.setMinimumSize(new Dimension(100, 100));
		southP.setMaximumSize(new Dimension(100, 100));
		southP.setAlignmentX(1.0f);
		southP.setBounds(0, 715, 582,1);
		panel.add(southP, BorderLayout.SOUTH);

		JSeparator sep= new JSeparator();
		southP.add(sep, BorderLayout.NORTH);

		JPanel btnPanel =  new JPanel();
		FlowLayout flowLayout1 = new FlowLayout();
		flowLayout1.setVgap(10);
		flowLayout1.setHgap(10);
		flowLayout1.setAlignment(FlowLayout.RIGHT);
		btnPanel.setLayout(flowLayout1);
		southP.add(btnPanel, BorderLayout.EAST);

		progressBar = new JProgressBar();
		progressBar.setPreferredSize(new Dimension(300, 20));
		btnPanel.add(progressBar);

		startBtn = new JButton();
		btnPanel.add(startBtn);
		startBtn.setPreferredSize(new Dimension(84, 28));
		startBtn.setText("Start");		
		startBtn.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						int decision;																	
						// Running with "Clean Space" needs explicit confirmation. Any answer other
						// than "Yes" aborts the start.
						if(cleanSpace.isSelected()){
							decision = JOptionPane.showConfirmDialog(
									parentFrame
							, "Space will be cleaned since you have \"Clean Space\" option selected.\nAre you sure you want to continue?"
							, "Warning"
							, JOptionPane.YES_NO_OPTION
							,JOptionPane.WARNING_MESSAGE);
							if (decision != JOptionPane.YES_OPTION)
								return;
						}

						// This maximum is temporary; launchBenchmark replaces it with
						// totalOperations.
						int totalIterations=((Integer)noOfIterations.getValue()).intValue()*1000;
						progressBar.setMaximum(totalIterations);
						// Buttons switch before launching, so the catch below can restore them
						// with stopTest.
						startBtn.setEnabled(false);
						stopBtn.setEnabled(true);
						try {
							launchBenchmark(theSpace);
						}
						catch (Exception ex) {
							showException("Benchmark", ex);
							stopTest();
						}
					}
				}
		);

		stopBtn = new JButton();
		stopBtn.setPreferredSize(new Dimension(84, 28));
		btnPanel.add(stopBtn);
		stopBtn.setEnabled(false);
		stopBtn.setText("Stop");
		// Stop is handled in actionPerformed.
		stopBtn.addActionListener(this);

	}


	/**
	 * Action for the ... button: opens a save dialog limited to .xls files and directories, and
	 * writes the chosen absolute path into the file name field.
	 */
	class ResultsFileHandler implements ActionListener {
		public JFileChooser chooser;

		public ResultsFileHandler() {
			super();
			chooser = new JFileChooser();
			FileFilter filter = new FileFilter() {
				public boolean accept(File f) {
					boolean ret = false;
					if (f != null) {
						if(f.getName().toLowerCase().endsWith(".xls") || 
								f.isDirectory()) {
							ret = true;
						}
					}
					return ret;
				}

				public String getDescription() {
					return "GigaBenchmark Results XLS";
				}
			};
			chooser.setFileFilter(filter);
		}

		/**
		 * Reopens the dialog as long as saveFile returns -1, that is, while the user declines to
		 * overwrite an existing file.
		 */
		public void actionPerformed(ActionEvent evt) {
			while(saveFile() == -1);
		}

		/**
		 * Returns 0 when the dialog is cancelled or a path is accepted, and -1 when an existing
		 * file is not to be overwritten.
		 */
		public int saveFile() {
			if (chooser.showSaveDialog(parentFrame) 
					== JFileChooser.APPROVE_OPTION ) {
				File choosen = chooser.getSelectedFile();
				String name = choosen.getName();
				// The check ignores case, so report.XLS is kept as is while report becomes
				// report.xls.
				boolean notEndWithXLS = !name.toLowerCase().endsWith(".xls");
				if (notEndWithXLS ) {
					String newName = new StringBuffer().append( name ).append( ".xls").toString();
					choosen = new File(new StringBuffer().append( choosen.getAbsolutePath()).append( ".xls").toString());
				}
				if(choosen.exists()) {
					int response = JOptionPane.showConfirmDialog(
							parentFrame,
							new StringBuffer().append("The file \"").append(choosen.getAbsolutePath()).append("\" exists. Overwrite?").toString(),
							"Save",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE);
					if(response != JOptionPane.YES_OPTION) {
						return -1;
					}
				}
				// Set Text field with this file name
				fNameTextField.setText( choosen.getAbsolutePath());
			}                    
			return 0;
		}
	}

	
	/**
	 * Load configuration from XML file.
	 */
	private static String initConfiguration(File xmlFile){
		// Parses one configuration file with the shared builder, stores its options in
		// allConfigurationsMap under the root's name attribute, replacing any earlier entry of
		// that name, and returns the name; when the file cannot be opened or parsed, the stack
		// trace is printed and null is returned.
		String configurationsName = null;
		try {
			FileInputStream is = new FileInputStream(xmlFile);
			Document d = builder.parse(is);
			Element root = d.getDocumentElement();
			configurationsName = root.getAttribute("name");

			BenchmarkGUIConfiguration conf = new BenchmarkGUIConfiguration();
			// Option elements are matched anywhere below the root in document order, so an option
			// repeated later overrides the earlier one.
			NodeList dataElements = root.getElementsByTagName(OPTION_TAG_NAME);
			for(int i=0; i < dataElements.getLength(); i++){
				Element optionElement = (Element)dataElements.item(i);
				String name = optionElement.getAttribute(NAME_ATTR_NAME);
				String value = optionElement.getAttribute(VALUE_ATTR_NAME);
				fillConfigurationInstance(conf, name, value);
			}
			allConfigurationsMap.put(configurationsName, conf);
			is.close();		
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return configurationsName;
	}

	/**
	 * Copies one name/value option into the configuration; unknown names are ignored. Numbers go
	 * through Integer.valueOf, and flags through Boolean.valueOf, which yields false for anything
	 * but true in any letter case.
	 */
	private static void fillConfigurationInstance(BenchmarkGUIConfiguration confInstance, String name, String value){

		if(name.equals(NAME_THREADS))
			confInstance.setThreadsNumber(Integer.valueOf(value));

		else if (name.equals(NAME_ITERATIONS)){
			// Files hold raw counts while the panel shows thousands: Iterations 10000 loads as 10,
			// and integer division turns 1500 into 1. Sampling rate is scaled the same way.
			int obtainedInt = Integer.valueOf(value).intValue() / 1000;
			confInstance.setIterationsNumber(Integer.valueOf(obtainedInt));
		}

		else if (name.equals(NAME_ENTRY_SIZE))
			confInstance.setEntrySize(Integer.valueOf(value));

		else if (name.equals(NAME_SAMPLING_RATE))
			confInstance.setSamplingRate(Integer.valueOf(Integer.valueOf(value).intValue() / 1000));

		else if (name.equals(NAME_BATCH_SIZE))
			confInstance.setBatchesNumber(Integer.valueOf(value));

		else if (name.equals(NAME_READ_TAKE_TIMEOUT))
			confInstance.setReadTakeTimeout(Integer.valueOf(value));

		else if (name.equals(NAME_OBJECT_TYPE))
			confInstance.setObjectType(value);

		else if (name.equals(NAME_NO_WRITE_LEASE))
			confInstance.setNoWriteLease(Boolean.valueOf(value));

		else if (name.equals(NAME_FOREVER_LEASE))
			confInstance.setForeverLease(Boolean.valueOf(value));

		else if (name.equals(NAME_LEASE_TIME))
			confInstance.setLeaseTime(Integer.valueOf(value));

		else if (name.equals(NAME_CLUSTERED_PROXY))
			confInstance.setClusteredProxy(Boolean.valueOf(value));

		else if (name.equals(NAME_DISPLAY_THREADS_THROUGHPUT))
			confInstance.setDisplayThreadsThroughput(Boolean.valueOf(value));

		else if (name.equals(NAME_CLEAN_SPACE))
			confInstance.setCleanSpace(Boolean.valueOf(value));

		else if (name.equals(NAME_OPERATION_TYPE))
			confInstance.setOperationType(value);

		else if (name.equals(NAME_OPERATION_NAME))
			confInstance.setOperationName(value);

		else if (name.equals(NAME_PARALLEL_OPERATIONS))
			confInstance.setParallelOperations(Boolean.valueOf(value));

		else if (name.equals(NAME_REPEAT_READ))
			confInstance.setRepeatOperationsNumber(Integer.valueOf(value));

		else if (name.equals(NAME_TRANSACTION_TYPE))
			confInstance.setTransactionType(value);

		else if (name.equals(NAME_COMMIT_EVERY))
			confInstance.setCommitFrequency(Integer.valueOf(value));

		else if (name.equals(NAME_MASTER_LOCAL_CACHE))
			confInstance.setMasterLocalCache(Boolean.valueOf(value));
		
		else if (name.equals(NAME_CACHE_TYPE))
			confInstance.setMasterLocalCacheType(value);

		else if (name.equals(NAME_SAVE_RESULTS_TO_FILE))
			confInstance.setSaveResultsToFile(Boolean.valueOf(value));

		else if (name.equals(NAME_FILE_NAME))
			confInstance.setFileName(value);

	}

	/**
	 * Save current configuration.
	 */
	private void saveConfiguration(String configurationName){
		// Writes the current widgets to the name plus .xml in the configuration folder, replacing
		// any file of that name, then rereads it through initConfiguration so allConfigurationsMap
		// holds exactly what was written.
		File configFile =  new File(new StringBuffer().append(locationDirPath).append(configurationName).append(configFileExtension).toString());		
		try {
			// A new builder is created here rather than using the static one.
			DocumentBuilderFactory docFactory =  DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.newDocument();

			Element rootElem = doc.createElement(ROOT_NAME);
			rootElem.setAttribute(ELEMENT_NAME, configurationName);
			doc.appendChild(rootElem);

			Element opElem1 = doc.createElement(OPTION_TAG_NAME);
			opElem1.setAttribute(NAME_ATTR_NAME, NAME_THREADS);
			opElem1.setAttribute(VALUE_ATTR_NAME, noOfThreads.getValue().toString());			
			rootElem.appendChild(opElem1);

			opElem1 = doc.createElement(OPTION_TAG_NAME);
			opElem1.setAttribute(NAME_ATTR_NAME, NAME_ITERATIONS);
			// Iterations and sampling rate are saved as raw counts, spinner value times 1000,
			// matching the division in fillConfigurationInstance.
			int iterations = ((Integer)noOfIterations.getValue()).intValue() * 1000;
			opElem1.setAttribute(VALUE_ATTR_NAME, String.valueOf(iterations));			
			rootElem.appendChild(opElem1);

			opElem1 = doc.createElement(OPTION_TAG_NAME);
			opElem1.setAttribute(NAME_ATTR_NAME, NAME_ENTRY_SIZE);
			opElem1.setAttribute(VALUE_ATTR_NAME, entrySize.getValue().toString());			
			rootElem.appendChild(opElem1);

			opElem1 = doc.createElement(OPTION_TAG_NAME);
			opElem1.setAttribute(NAME_ATTR_NAME, NAME_SAMPLING_RATE);
			int rate = ((Integer)showRate.getValue()).intValue() * 1000;
			opElem1.setAttribute(VALUE_ATTR_NAME, String.valueOf(rate));			
			rootElem.appendChild(opElem1);

			opElem1 = doc.createElement(OPTION_TAG_NAME);
			opElem1.setAttribute(NAME_ATTR_NAME, NAME_BATCH_SIZE);
			opElem1.setAttribute(VALUE_ATTR_NAME, batchSize.getValue().toString());			
			rootElem.appendChild(opElem1);

			opElem1 = doc.createElement(OPTION_TAG_NAME);
			opElem1.setAttribute(NAME_ATTR_NAME, NAME_READ_TAKE_TIMEOUT);
			opElem1.setAttribute(VALUE_ATTR_NAME, timeout.getValue().toString());			
			rootElem.appendChild(opElem1);

			opElem1 = doc.createElement(OPTION_TAG_NAME);
			opElem1.setAttribute(NAME_ATTR_NAME, NAME_OBJECT_TYPE);
	
			ObjectTypeItem objectTypeItem = (ObjectTypeItem)objectTypesCombo.getSelectedItem();
			opElem1.setAttribute(VALUE_ATTR_NAME, objectTypeItem.getMessageTypeParameterName());			
			rootElem.appendChild(opElem1);

			opElem1 = doc.createElement(OPTION_TAG_NAME);
			opElem1.setAttribute(NAME_ATTR_NAME, NAME_NO_WRITE_LEASE);
			opElem1.setAttribute(VALUE_ATTR_NAME, String.valueOf(noWriteLease.isSelected()));			
			rootElem.appendChild(opElem1);

			opElem1 = doc.createElement(OPTION_TAG_NAME);
			opElem1.setAttribute(NAME_ATTR_NAME, NAME_FOREVER_LEASE);
			opElem1.setAttribute(VALUE_ATTR_NAME, String.valueOf(foreverLease.isSelected()));			
			rootElem.appendChild(opElem1);

			// LeaseTime is written only while FOREVER Lease is off.
			if(leaseTime.isEnabled()){	// only if leaseTime has been specified
				opElem1 = doc.createElement(OPTION_TAG_NAME);
				opElem1.setAttribute(NAME_ATTR_NAME, NAME_LEASE_TIME);
				opElem1.setAttribute(VALUE_ATTR_NAME, leaseTime.getValue().toString());			
				rootElem.appendChild(opElem1);
			}

			opElem1 = doc.createElement(OPTION_TAG_NAME);
			opElem1.setAttribute(NAME_ATTR_NAME, NAME_CLUSTERED_PROXY);
			opElem1.setAttribute(VALUE_ATTR_NAME, String.valueOf(clusteredProxyCheckBox.isSelected()));			
			rootElem.appendChild(opElem1);

			opElem1 = doc.createElement(OPTION_TAG_NAME);
			opElem1.setAttribute(NAME_ATTR_NAME, NAME_DISPLAY_THREADS_THROUGHPUT);
			opElem1.setAttribute(VALUE_ATTR_NAME, String.valueOf(displayThreadsTP.isSelected()));			
			rootElem.appendChild(opElem1);

			opElem1 = doc.createElement(OPTION_TAG_NAME);
			opElem1.setAttribute(NAME_ATTR_NAME, NAME_CLEAN_SPACE);
			opElem1.setAttribute(VALUE_ATTR_NAME, String.valueOf(cleanSpace.isSelected()));			
			rootElem.appendChild(opElem1);


			opElem1 = doc.createElement(OPTION_TAG_NAME);
			opElem1.setAttribute(NAME_ATTR_NAME, NAME_OPERATION_TYPE);
			// OperationType and OperationName use the exact strings initPanel compares against.
			if(javaSpaceRadio.isSelected())
				opElem1.setAttribute(VALUE_ATTR_NAME, OP_NAME_JAVASPACE);
			else
				opElem1.setAttribute(VALUE_ATTR_NAME, OP_NAME_MAP);		
			rootElem.appendChild(opElem1);

			opElem1 = doc.createElement(OPTION_TAG_NAME);
			opElem1.setAttribute(NAME_ATTR_NAME, NAME_OPERATION_NAME);
			if(javaSpaceRadio.isSelected()){
				if(writeTakeOp.isSelected())
					opElem1.setAttribute(VALUE_ATTR_NAME, "WriteAndTake");
				else if (writeReadOp.isSelected())
					opElem1.setAttribute(VALUE_ATTR_NAME, "WriteAndRead");
				else if (writeNotifyOp.isSelected())
					opElem1.setAttribute(VALUE_ATTR_NAME, "WriteAndNotify");
				else if (writeOp.isSelected())
					opElem1.setAttribute(VALUE_ATTR_NAME, "Write");
				else if (readOp.isSelected())
					opElem1.setAttribute(VALUE_ATTR_NAME, "Read");
				else if (takeOp.isSelected())
					opElem1.setAttribute(VALUE_ATTR_NAME, "Take");
			}
			else{	// maps is selected
				if(putRadio.isSelected())
					opElem1.setAttribute(VALUE_ATTR_NAME, "Put");
				else if (getRadio.isSelected())
					opElem1.setAttribute(VALUE_ATTR_NAME, "Get");
				if(removeRadio.isSelected())
					opElem1.setAttribute(VALUE_ATTR_NAME, "Remove");
				if(putGetRadio.isSelected())
					opElem1.setAttribute(VALUE_ATTR_NAME, "PutAndGet");
				if(putRemRadio.isSelected())
					opElem1.setAttribute(VALUE_ATTR_NAME, "PutAndRemove");
			}
			rootElem.appendChild(opElem1);

			opElem1 = doc.createElement(OPTION_TAG_NAME);
			opElem1.setAttribute(NAME_ATTR_NAME, NAME_PARALLEL_OPERATIONS);
			opElem1.setAttribute(VALUE_ATTR_NAME, String.valueOf(parallelOps.isSelected()));			
			rootElem.appendChild(opElem1);

			opElem1 = doc.createElement(OPTION_TAG_NAME);
			opElem1.setAttribute(NAME_ATTR_NAME, NAME_REPEAT_READ);
			opElem1.setAttribute(VALUE_ATTR_NAME, noOfReadOps.getValue().toString());			
			rootElem.appendChild(opElem1);

			opElem1 = doc.createElement(OPTION_TAG_NAME);
			opElem1.setAttribute(NAME_ATTR_NAME, NAME_TRANSACTION_TYPE);
			if(noTX.isSelected()){
				opElem1.setAttribute(VALUE_ATTR_NAME, "None");
			}
			else if (localTX.isSelected()){
				opElem1.setAttribute(VALUE_ATTR_NAME, "Local");
			}
			else{
				opElem1.setAttribute(VALUE_ATTR_NAME, "Distributed");	
			}
			rootElem.appendChild(opElem1);

			// CommitEvery is written only while a transaction type other than None is selected.
			if(commitEveryTx.isEnabled()){	// only if commitEveryTx has been specified
				opElem1 = doc.createElement(OPTION_TAG_NAME);
				opElem1.setAttribute(NAME_ATTR_NAME, NAME_COMMIT_EVERY);
				opElem1.setAttribute(VALUE_ATTR_NAME, commitEveryTx.getValue().toString());			
				rootElem.appendChild(opElem1);
			}

			opElem1 = doc.createElement(OPTION_TAG_NAME);
			opElem1.setAttribute(NAME_ATTR_NAME, NAME_MASTER_LOCAL_CACHE);
			opElem1.setAttribute(VALUE_ATTR_NAME, String.valueOf(masterLocalCacheCB.isSelected()));			
			rootElem.appendChild(opElem1);

			if( masterLocalCacheCB.isSelected()){
				opElem1 = doc.createElement(OPTION_TAG_NAME);
				opElem1.setAttribute(NAME_ATTR_NAME, NAME_CACHE_TYPE);
				rootElem.appendChild(opElem1);
			}

			opElem1 = doc.createElement(OPTION_TAG_NAME);
			opElem1.setAttribute(NAME_ATTR_NAME, NAME_SAVE_RESULTS_TO_FILE);
			opElem1.setAttribute(VALUE_ATTR_NAME, String.valueOf(saveToFileCB.isSelected()));			
			rootElem.appendChild(opElem1);

			opElem1 = doc.createElement(OPTION_TAG_NAME);
			opElem1.setAttribute(NAME_ATTR_NAME, NAME_FILE_NAME);
			opElem1.setAttribute(VALUE_ATTR_NAME, fNameTextField.getText());			
			rootElem.appendChild(opElem1);

			// The DOM is written into the file by JSpaceUtilities.domWriter, and the stream is
			// closed right after.
			PrintStream docStream = new PrintStream(new FileOutputStream(configFile));
			String indent = "";
			JSpaceUtilities.domWriter(rootElem, docStream, indent);
			docStream.close();

			// Rereading refreshes the map entry only; allConfigNamesVector is kept up to date by
			// the callers.
			initConfiguration(configFile);
		}
		catch (FileNotFoundException fnfe) {
			this.showException("File not found", fnfe);
		}
		catch (ParserConfigurationException pce) {
			this.showException("ParserConfigurationException", pce);
		}
	}

	/**
	 * Sends text written through aPrintStream to the Summary text area and scrolls it to the end
	 * after each write. The array write methods do not pass data on to the wrapped
	 * ByteArrayOutputStream and decode bytes with the platform default charset.
	 */
	class FilteredStream extends FilterOutputStream {
		public FilteredStream(OutputStream aStream) {
			super(aStream);
		}

		public void write(byte aBuffer[]) throws IOException {
			String textFrmBuf = new String(aBuffer);
			consoleOutput.append(textFrmBuf);
			consoleOutput.setCaretPosition(consoleOutput.getDocument().getLength());
		}

		public void write(byte aBuffer[], int off, int len) throws IOException {
			String textFrmBuf = new String(aBuffer, off, len);
			consoleOutput.append(textFrmBuf);
			consoleOutput.setCaretPosition(consoleOutput.getDocument().getLength());
		}
	}




	/**
	 * Dialog for entering new configuration name
	 */
	private class ConfigurationNameDialog extends JDialog implements ActionListener {

		/**
		 * Modal name prompt shared by New and Rename: setVisible(String) fills and shows it and
		 * blocks until it is hidden, after which getNewName gives the accepted name, or null for
		 * Cancel or closing the window.
		 */
		private JButton okButton;
		private JButton cancelButton;
		private JTextField nameField;
		private String returnedVal;

		/**
		 * Constructor.
		 */
		public ConfigurationNameDialog(JFrame frame, String title) {
			// The true argument makes the dialog modal, which is what lets callers read getNewName
			// right after showing it.
			super(frame, title, true);
			init();
			setSize(new Dimension(300, 120));
			setResizable(false);
		}

		private void init() {
			JLabel label = new JLabel("Please enter new configuration name:");
			Box labBox = new Box(BoxLayout.X_AXIS);
			labBox.add(Box.createHorizontalStrut(15));
			labBox.add(label);
			labBox.add(Box.createHorizontalGlue());
			Box txtBox = createTextFieldBox();
			Box btnBox = createButtonBox();

			Container c = getContentPane();
			c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));
			c.add(Box.createVerticalStrut(5));
			c.add(labBox);
			c.add(Box.createVerticalStrut(3));
			c.add(txtBox);
			c.add(Box.createVerticalStrut(5));
			c.add(btnBox);
			c.add(Box.createVerticalStrut(5));

			// Closing the window counts as Cancel.
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					returnedVal = null;
					ConfigurationNameDialog.this.setVisible(false);
				}
				public void windowOpened(WindowEvent e) {
					nameField.setCaretPosition(nameField.getText().length());
				}
			});
		}

		/**
		 * Overload taking the initial text: fills the field, selects its text and shows the
		 * dialog.
		 */
		public void setVisible(String defaultString) {
			nameField.setText(defaultString);
			nameField.selectAll();
			setVisible(true);
		}

		private Box createTextFieldBox() {
			nameField = new JTextField();
			Box txtBox = new Box(BoxLayout.X_AXIS);
			txtBox.add(Box.createHorizontalStrut(10));
			txtBox.add(nameField);
			txtBox.add(Box.createHorizontalStrut(10));

			Dimension txtDim = new Dimension(270, 22);
			nameField.setPreferredSize(txtDim);
			nameField.setMaximumSize(txtDim);
			// Enter in the field runs the same validation as OK.
			nameField.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER)
						createNewConfig();
				}
			});

			return txtBox;
		}

		private Box createButtonBox() {
			okButton = new JButton("OK");
			cancelButton = new JButton("Cancel");
			okButton.setMnemonic('O');
			cancelButton.setMnemonic('C');

			Dimension btnSize = new Dimension(70, 23);
			okButton.setPreferredSize(btnSize);
			cancelButton.setPreferredSize(btnSize);

			Box btnBox = new Box(BoxLayout.X_AXIS);
			btnBox.add(Box.createHorizontalGlue());
			btnBox.add(okButton);
			btnBox.add(Box.createHorizontalStrut(10));
			btnBox.add(cancelButton);
			btnBox.add(Box.createHorizontalGlue());

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			return btnBox;
		}

		public void actionPerformed(ActionEvent e) {
			Object src = e.getSource();
			if(src == okButton)
				createNewConfig();
			else if (src == cancelButton){
				returnedVal = null;
				setVisible(false);
			}
		}

		/**
		 * Meaningful only after the dialog has closed; null means it was cancelled or closed.
		 */
		public String getNewName(){
			return returnedVal;
		}
		/**
		 * Accepts the name only when the isEmpty check passes and no listed configuration already
		 * has it; otherwise an information dialog explains why and the prompt stays open.
		 */
		private void createNewConfig(){
			if(JSpaceUtilities.isEmpty(nameField.getText(), true)){
				JOptionPane.showMessageDialog(this, "Name can not be empty. Please provide valid name.", 
						"Configuration Name",
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			if(isConfigNameExists(nameField.getText())){
				JOptionPane.showMessageDialog(this, "Configuration with this name already exists.\nPlease provide another name.", 
						"Configuration Name",
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}				
			// The text is stored as typed and compared case-sensitively, so names differing only
			// in case are both allowed.
			returnedVal = nameField.getText();
			setVisible(false);
		}
	}

	/**
	 * Combo box entry pairing a display name, which toString returns so the combo shows it, with
	 * the short parameter name used in arguments and configuration files.
	 */
	class ObjectTypeItem{

		private String _objectName;
		private String _objectTypeParameterName;

		public ObjectTypeItem(String ojectName, String objectTypeParameterName){
			_objectName = ojectName;
			_objectTypeParameterName = objectTypeParameterName;
		}

		public String toString(){
			return _objectName;
		}

		/**
		 * Value passed after -objecttype and stored as the ObjectType option.
		 */
		public String getMessageTypeParameterName(){
			return _objectTypeParameterName;
		}
	}
}
