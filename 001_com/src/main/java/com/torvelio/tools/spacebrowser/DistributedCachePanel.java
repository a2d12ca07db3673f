/*
 * Builds a Swing form for distributed-cache settings and converts between its widgets and a
 * JSpaceAttributes that holds a configuration name plus a nested property set under
 * "space-config..." keys. The constructor creates the combo boxes, jbInit lays them out with the
 * fields in four titled sub-panels, createListeners ties field states to the eviction policy and
 * the memory-usage checkbox, and clean resets the form. getConfig reads every widget into
 * properties, and setConfig writes them back. Both directions share the same encodings: update
 * mode is the combo index plus one, cache policy is the plain index, and compression is the number
 * its wrapper was built with.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.JSpaceAttributes;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.spacebrowser.utils.ComboItemWrapper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

//************************************************************************/
//	PROJECT       : SpaceBrowser application
//	CLASS NAME    : DistributedCachePanel
//	FILE NAME     : DistributedCachePanel.java
//	SUMMARY       : The panel that represents the settings of Distributed Cache.
//	TYPE          : Client class
//
//*************************************************************************


public class DistributedCachePanel extends JPanel {

	/**
	 * Public widgets and layouts can be reached by other classes, so callers may read or change
	 * them directly without going through getConfig or setConfig.
	 */
	public JLabel labConfigName = new JLabel();
	public JLabel labDelayBetweenRetries = new JLabel();
	public JLabel labUpdatePolicy = new JLabel();	
	public JLabel labMaxObjectsInCache = new JLabel();
	public JLabel labMaxObjectTimeout = new JLabel();
	public JLabel labHighWatermarkPercentage = new JLabel();
	public JLabel labLowWatermarkPercentage = new JLabel();
	public JLabel labEvictionBatchSize = new JLabel();

	public JTextField txtfConfigName = new JTextField();
	public JTextField txtfMaxObjectsInCache = new WholeNumberField();
	public JTextField txtfDelayBetweenRetries = new WholeNumberField();
	public JTextField txtfRetryConnections = new WholeNumberField();
	public JTextField txtfMaxObjectTimeout = new WholeNumberField();

	/**
	 * Both watermark fields are built with a different WholeNumberField argument from the other
	 * numeric fields; what that argument controls lives in that class.
	 */
	public JTextField txtfHighWatermarkPercentage = new WholeNumberField(false);
	public JTextField txtfLowWatermarkPercentage = new WholeNumberField(false);
	public JTextField txtfEvictionBatchSize = new WholeNumberField();

	public JButton butConfigFile = new JButton();
	/**
	 * The four checkboxes are read by getConfig and set by setConfig. Only chboxMemoryUsageEnable
	 * also drives other components, through the listener in createListeners.
	 */
	private JCheckBox chboxVersionedCache = new JCheckBox();
	private JCheckBox chboxMemoryUsageEnable = new JCheckBox();

	private JCheckBox chBoxMulticastNotify = new JCheckBox("Multicast Notify");
	private JCheckBox chBoxPutFirst = new JCheckBox("Put First");

	/**
	 * The combos are created in the constructor rather than at declaration, because the eviction
	 * strategy and compression combos need their item vectors built first.
	 */
	private JComboBox cmboxUpdatePolicy;
	private JComboBox cmboxEvictionPolicy;
	private JComboBox cmboxEvictionStrategy;
	private JComboBox cmboxCompression;

	// Update type combo strings
	private String UPDATE_POLICY_PULL = "Pull";
	private String UPDATE_POLICY_PUSH = "Push";

	// Eviction policy combo strings
	private String EVICTION_POLICY_LRU = "LRU";
	private String EVICTION_POLICY_ALL_IN_CACHE = "All in Cache";

	public GridBagLayout gridBagLayout1 = new GridBagLayout();
	/**
	 * gridBagLayout2 is shared with the memory utilization sub-panel. gridBagLayout1 lays out the
	 * panel itself.
	 */
	public GridBagLayout gridBagLayout2 = new GridBagLayout();
	public GridBagLayout gridBagLayout4 = new GridBagLayout();

	/**
	 * Both wrappers are kept as fields so initCompressionCombo can select them by identity when it
	 * maps a stored number back to an item.
	 */
	private ComboItemWrapper compressionComboItemNone;
	private ComboItemWrapper compressionComboItemZip;

	/**
	 * Holds the same strings shown in the eviction strategy combo, so
	 * initEvictionStrategyClassCombo can check a stored value against the offered choices before
	 * selecting it.
	 */
	private Vector evictionStartegyItemsVector;

	/**
	 * Shared preferred height of every combo. Combos that are laid out with ipady -4 end up 25 - 4
	 * = 21 pixels tall.
	 */
	private static final int comboHeight = 25;

	public DistributedCachePanel() {
		try {
			// The combos must exist before jbInit, because the sub-panel builders add them. Adding
			// a null component would throw, the catch below would end construction, and the panel
			// would be left half built.
			cmboxUpdatePolicy = new JComboBox(new Object[] {
					UPDATE_POLICY_PULL,
					UPDATE_POLICY_PUSH});

			cmboxEvictionPolicy = new JComboBox(new Object[] {
					EVICTION_POLICY_LRU,
					EVICTION_POLICY_ALL_IN_CACHE});

			// get the vector with eviction strategy class names
			evictionStartegyItemsVector = getEvictionStrategyClassesVector();
			cmboxEvictionStrategy = new JComboBox(evictionStartegyItemsVector);

			cmboxCompression = new JComboBox(getCompressionComboValues());

			// Only the preferred width differs between the combos: 90, 300, 50 and 65 pixels, all
			// with the shared height.
			Dimension evPolicyDim = new Dimension(90, comboHeight);
			cmboxEvictionPolicy.setPreferredSize(evPolicyDim);

			Dimension evStrategyDim = new Dimension(300, comboHeight);
			cmboxEvictionStrategy.setPreferredSize(evStrategyDim);

			Dimension updPolicyDim = new Dimension(50, comboHeight);
			cmboxUpdatePolicy.setPreferredSize(updPolicyDim);

			Dimension compressionDim = new Dimension(65, comboHeight);
			cmboxCompression.setPreferredSize(compressionDim);

			// Order matters: layout first, then listeners, then clean. Any exception along the way
			// is only printed, so a failure leaves the panel partly initialised.
			jbInit();
			createListeners();
			clean();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists the eleven eviction strategy class names under one package prefix. The full name is
	 * what getConfig writes as the eviction strategy property, for example
	 * "com.torvelio.map.eviction.LRUEvictionStrategy".
	 */
	private Vector getEvictionStrategyClassesVector() {
		String pakk = "com.torvelio.map.eviction";
		Vector result = new Vector(11);
		result.add(pakk + ".AgeEvictionStrategy");
		result.add(pakk + ".FBREvictionStrategy");
		result.add(pakk + ".FIFOEvictionStrategy");
		result.add(pakk + ".GDSFEvictionStrategy");
		result.add(pakk + ".IdleEvictionStrategy");
		result.add(pakk + ".LFUEvictionStrategy");
		result.add(pakk + ".LIFOEvictionStrategy");
		result.add(pakk + ".LRUEvictionStrategy");
		result.add(pakk + ".MRUEvictionStrategy");
		result.add(pakk + ".NoneEvictionStrategy");
		result.add(pakk + ".SizeEvictionStrategy");

		return result;
	}

	/**
	 * Builds the two compression choices, None with 0 and Zip with 1, and stores them in fields as
	 * a side effect. It must therefore run before initCompressionCombo selects either one.
	 */
	private Vector getCompressionComboValues() {
		Vector result = new Vector(2);
		compressionComboItemNone = new ComboItemWrapper("None", 0);
		compressionComboItemZip = new ComboItemWrapper("Zip", 1);
		result.add(compressionComboItemNone);
		result.add(compressionComboItemZip);
		return result;
	}

	private void createListeners() {
		// When the selected eviction policy is LRU, the three memory text fields become editable.
		// Any other policy makes them read-only.
		cmboxEvictionPolicy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				boolean lruSelected = cmboxEvictionPolicy.getSelectedItem().equals(EVICTION_POLICY_LRU);
				setMemoryUtilizationCompEditable(lruSelected);
			}
		});

		// A checkbox click enables or disables the watermark and batch-size labels and fields. A
		// programmatic setSelected does not fire this listener, so setConfig reapplies the state
		// itself.
		chboxMemoryUsageEnable.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				setMemoryUsageCompEnable(chboxMemoryUsageEnable.isSelected());
			}
		});
	}

	/**
	 * Changes only editability, not enabled state. A field can therefore be enabled but read-only,
	 * depending on both the policy and the checkbox.
	 */
	private void setMemoryUtilizationCompEditable(boolean isEditable) {
		txtfMaxObjectsInCache.setEditable(isEditable);
		txtfLowWatermarkPercentage.setEditable(isEditable);
		txtfEvictionBatchSize.setEditable(isEditable);
	}

	/**
	 * Toggles the enabled state of the three memory-usage labels and their text fields together.
	 * The maximum-objects and timeout rows are left alone.
	 */
	private void setMemoryUsageCompEnable(boolean enabled) {
		labHighWatermarkPercentage.setEnabled(enabled);
		labLowWatermarkPercentage.setEnabled(enabled);
		labEvictionBatchSize.setEnabled(enabled);

		txtfHighWatermarkPercentage.setEnabled(enabled);
		txtfLowWatermarkPercentage.setEnabled(enabled);
		txtfEvictionBatchSize.setEnabled(enabled);
	}

	/**
	 * Sets the label texts, builds the four sub-panels, and places everything on a two-column
	 * GridBag grid. The gridy values, not the order of the add calls, decide the rows.
	 */
	public void jbInit() throws Exception {
		this.labConfigName.setText("Configuration Name:");
		this.butConfigFile.setText("...");
		this.chboxVersionedCache.setText("Versioned Cache");

		this.labUpdatePolicy.setText("Update Policy:");
		this.labMaxObjectsInCache.setText("Maximum Number of Objects in the Cache:");
		this.labMaxObjectTimeout.setText("Maximum Object Timeout:");
		this.labHighWatermarkPercentage.setText("High Watermark Percentage:");
		this.labLowWatermarkPercentage.setText("Low Watermark Percentage:");
		this.labEvictionBatchSize.setText("Eviction Batch Size:");

		JPanel communicationPanel = createCommunicationPanel();
		labDelayBetweenRetries.setText("Delay Between Retries:");

		this.chboxMemoryUsageEnable.setText("Memory Usage Control");

		JPanel memoryUtilizationPanel = createMemoryUtilizationPanel();

		JPanel standardCachePanel = createStandardCachePanel();

		JPanel lightCachePanel = createLightCachePanel();

		this.setLayout(gridBagLayout1);

		// Row 1 holds the configuration name. Its text field gets weightx 1.0, so it takes any
		// extra width.
		this.add(labConfigName, new GridBagConstraints(0,
				1,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(5, 5, 2, 2),
				0,
				0));

		this.add(txtfConfigName, new GridBagConstraints(1,
				1,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(5, 2, 2, 2),
				0,
				0));

		// The versioned checkbox sits on row 3, spanning both columns. It is added before the
		// row-2 update policy controls, but the grid places it below them.
		this.add(chboxVersionedCache, new GridBagConstraints(0,
				3,
				2,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 2, 0, 0),
				0,
				0));

		this.add(labUpdatePolicy, new GridBagConstraints(0,
				2,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(2, 5, 0, 2),
				0,
				0));

		// An ipady of -4 pulls the combo below its preferred height of 25. The same value is used
		// on the other combos.
		this.add(cmboxUpdatePolicy, new GridBagConstraints(1,
				2,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2),
				0,
				-4));

		// The sub-panels fill rows 5 to 8 across both columns: standard cache, light cache, memory
		// utilization, then communication.
		this.add(standardCachePanel, new GridBagConstraints(0,
				5,
				2,
				1,
				1.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0),
				0,
				0));

		this.add(lightCachePanel, new GridBagConstraints(0,
				6,
				2,
				1,
				1.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0),
				0,
				0));

		this.add(memoryUtilizationPanel, new GridBagConstraints(0,
				7,
				2,
				1,
				0.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0),
				0,
				0));

		this.add(communicationPanel, new GridBagConstraints(0,
				8,
				2,
				1,
				0.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0),
				0,
				0));

	}

	/**
	 * Lays out the memory rows: maximum objects, timeout, the usage checkbox, then the two
	 * watermarks and the batch size. Only the last three rows are toggled by
	 * setMemoryUsageCompEnable.
	 */
	private JPanel createMemoryUtilizationPanel() {
		JPanel memoryUtilizationPanel = new JPanel();

		// set TitledBorder to the panel
		Border bordEtched = BorderFactory.createEtchedBorder(Color.white,
				new Color(142, 142, 142));

		TitledBorder titledBordMemUtil;
		titledBordMemUtil = new TitledBorder(bordEtched, "Memory Utilization");
		memoryUtilizationPanel.setBorder(titledBordMemUtil);
		memoryUtilizationPanel.setLayout(gridBagLayout2);

		// Add components to the panel
		memoryUtilizationPanel.add(labMaxObjectsInCache, new GridBagConstraints(0,
				1,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 0, 2),
				0,
				0));

		memoryUtilizationPanel.add(txtfMaxObjectsInCache, new GridBagConstraints(1,
				1,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 0),
				0,
				0));

		memoryUtilizationPanel.add(labMaxObjectTimeout, new GridBagConstraints(0,
				2,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2),
				0,
				0));

		memoryUtilizationPanel.add(txtfMaxObjectTimeout, new GridBagConstraints(1,
				2,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 0),
				0,
				0));

		memoryUtilizationPanel.add(chboxMemoryUsageEnable, new GridBagConstraints(0,
				3,
				2,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2),
				0,
				0));

		memoryUtilizationPanel.add(labHighWatermarkPercentage, new GridBagConstraints(0,
				4,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2),
				0,
				0));

		memoryUtilizationPanel.add(txtfHighWatermarkPercentage, new GridBagConstraints(1,
				4,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 0),
				0,
				0));

		memoryUtilizationPanel.add(labLowWatermarkPercentage, new GridBagConstraints(0,
				5,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2),
				0,
				0));

		memoryUtilizationPanel.add(txtfLowWatermarkPercentage, new GridBagConstraints(1,
				5,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 0),
				0,
				0));

		memoryUtilizationPanel.add(labEvictionBatchSize, new GridBagConstraints(0,
				6,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2),
				0,
				0));

		memoryUtilizationPanel.add(txtfEvictionBatchSize, new GridBagConstraints(1,
				6,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 0),
				0,
				0));
		return memoryUtilizationPanel;

	}

	/**
	 * The retry-connections field spans rows 0 and 1, the delay label spans rows 1 and 2, and the
	 * delay field sits on row 2. The label and its field are local or shared fields as declared.
	 */
	private JPanel createCommunicationPanel() {
		JPanel communicationPanel = new JPanel();
		Border bordEtched = BorderFactory.createEtchedBorder(Color.white,
				new Color(142, 142, 142));

		TitledBorder titledBordCommunication;
		titledBordCommunication = new TitledBorder(bordEtched, "Communication");
		communicationPanel.setBorder(titledBordCommunication);

		GridBagLayout gridBagLayout3 = new GridBagLayout();
		communicationPanel.setLayout(gridBagLayout3);

		JLabel labRetryConnections = new JLabel();
		labRetryConnections.setText("Retry Connections:");
		communicationPanel.add(labRetryConnections, new GridBagConstraints(0,
				0,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2),
				0,
				0));

		communicationPanel.add(txtfRetryConnections, new GridBagConstraints(1,
				0,
				1,
				2,
				1.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 0),
				0,
				0));

		communicationPanel.add(labDelayBetweenRetries, new GridBagConstraints(0,
				1,
				1,
				2,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2),
				0,
				0));

		communicationPanel.add(txtfDelayBetweenRetries, new GridBagConstraints(1,
				2,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 0),
				0,
				0));

		return communicationPanel;

	}

	/**
	 * Holds only the eviction policy label and combo. The combo's left inset of 19 pixels sets how
	 * far it sits from the label.
	 */
	private JPanel createStandardCachePanel() {
		JPanel standardCachePanel = new JPanel();
		Border bordEtched = BorderFactory.createEtchedBorder(Color.white,
				new Color(142, 142, 142));

		TitledBorder titledBordStandardCache;
		titledBordStandardCache = new TitledBorder(bordEtched, "Standard Cache");
		standardCachePanel.setBorder(titledBordStandardCache);

		GridBagLayout gridBagLayout3 = new GridBagLayout();
		standardCachePanel.setLayout(gridBagLayout3);

		JLabel labEvictionPolicy = new JLabel();
		labEvictionPolicy.setText("Eviction Policy:");

		standardCachePanel.add(labEvictionPolicy, new GridBagConstraints(0,
				0,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2),
				0,
				0));

		standardCachePanel.add(cmboxEvictionPolicy, new GridBagConstraints(1,
				0,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(2, 19, 2, 0),
				0,
				-4));

		return standardCachePanel;
	}

	/**
	 * Lays out the multicast and put-first checkboxes on rows 0 and 1, then the compression and
	 * eviction strategy label and combo pairs on rows 2 and 3. The row labels for the two
	 * checkboxes are created but not added.
	 */
	private JPanel createLightCachePanel() {
		JPanel lightCachePanel = new JPanel();

		// set TitledBorder to the panel
		Border bordEtched = BorderFactory.createEtchedBorder(Color.white,
				new Color(142, 142, 142));
		TitledBorder titledBordLightCache = new TitledBorder(bordEtched,
				"Light Cache");
		GridBagLayout gridBagLayout3 = new GridBagLayout();
		lightCachePanel.setBorder(titledBordLightCache);
		lightCachePanel.setLayout(gridBagLayout3);

		JLabel labEvictionStrategy = new JLabel("Eviction Strategy:");
		JLabel labMulticastNotify = new JLabel("Multicast Notify:");
		JLabel labPutFirst = new JLabel("Put First:");
		JLabel labCompression = new JLabel("Compression:");

		lightCachePanel.add(chBoxMulticastNotify, new GridBagConstraints(0,
				0,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(2, 0, 2, 0),
				0,
				0));

		lightCachePanel.add(chBoxPutFirst, new GridBagConstraints(0,
				1,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(2, 0, 2, 0),
				0,
				0));

		lightCachePanel.add(labCompression, new GridBagConstraints(0,
				2,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 2, 2, 2),
				0,
				0));

		lightCachePanel.add(cmboxCompression, new GridBagConstraints(1,
				2,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 6, 2, 0),
				0,
				-4));

		lightCachePanel.add(labEvictionStrategy, new GridBagConstraints(0,
				3,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(3, 2, 2, 2),
				0,
				0));

		lightCachePanel.add(cmboxEvictionStrategy, new GridBagConstraints(1,
				3,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(3, 5, 2, 0),
				0,
				-4));

		return lightCachePanel;
	}

	/**
	 * Passes the whole panel to JSpaceUtilities.cleanAWTContainer, then puts "DefaultConfig" back
	 * into the name field. Setting the name after that call ensures the call does not undo it.
	 */
	public void clean() {
		JSpaceUtilities.cleanAWTContainer(this);
		txtfConfigName.setText("DefaultConfig");
	}

	/**
	 * Builds a new JSpaceAttributes on each call. The trimmed name is stored on the outer object,
	 * and every other setting goes into a nested property set attached at the end. Text fields are
	 * copied as trimmed strings without any parsing, so an empty field is stored as "".
	 */
	public JSpaceAttributes getConfig() {
		JSpaceAttributes result = new JSpaceAttributes();
		JSpaceAttributes distCacheProp = new JSpaceAttributes();

		result.setDCacheConfigName(txtfConfigName.getText().trim());

		distCacheProp.setProperty("space-config.dist-cache.versioned",
				String.valueOf(chboxVersionedCache.isSelected()));

		// Update type
		distCacheProp.setProperty("space-config.dist-cache.update-mode",
				String.valueOf((cmboxUpdatePolicy.getSelectedIndex() + 1)));

		// max objects in cache		
		distCacheProp.setProperty("space-config.engine.cache_size",
				txtfMaxObjectsInCache.getText().trim());

		// object timeout 
		distCacheProp.setProperty("space-config.dist-cache.max-object-timeout",
				txtfMaxObjectTimeout.getText().trim());

		// high watermark percantage
		distCacheProp.setProperty("space-config.engine.memory_usage.high_watermark_percentage",
				txtfHighWatermarkPercentage.getText().trim());

		// low watermark percantage
		distCacheProp.setProperty("space-config.engine.memory_usage.low_watermark_percentage",
				txtfLowWatermarkPercentage.getText().trim());

		// Eviction policy
		distCacheProp.setProperty("space-config.engine.cache_policy",
				String.valueOf(cmboxEvictionPolicy.getSelectedIndex()));

		// Retry Connections
		distCacheProp.setProperty("space-config.dist-cache.retry-connections",
				txtfRetryConnections.getText().trim());

		// delay between retries
		distCacheProp.setProperty("space-config.dist-cache.delay-between-retries",
				txtfDelayBetweenRetries.getText().trim());

		// eviction batch size
		distCacheProp.setProperty("space-config.engine.memory_usage.eviction_batch_size",
				txtfEvictionBatchSize.getText().trim());

		// memory usage enabled
		distCacheProp.setProperty("space-config.engine.memory_usage.enabled",
				String.valueOf(chboxMemoryUsageEnable.isSelected()));

		// Compression
		distCacheProp.setProperty("space-config.dist-cache.compression",
				String.valueOf(((ComboItemWrapper) cmboxCompression.getSelectedItem()).getValue()));

		// Eviction Strategy
		distCacheProp.setProperty("space-config.dist-cache.eviction-strategy",
				cmboxEvictionStrategy.getSelectedItem().toString());

		distCacheProp.setProperty("space-config.dist-cache.multicast-notify",
				String.valueOf(chBoxMulticastNotify.isSelected()));

		distCacheProp.setProperty("space-config.dist-cache.put-first",
				String.valueOf(chBoxPutFirst.isSelected()));

		result.setDCacheProperties(distCacheProp);
		return result;
	}

	/**
	 * Reverses getConfig. Text fields receive the raw property strings, and booleans go through
	 * new Boolean(String), which is true only for "true" in any letter case, so a missing key
	 * gives false.
	 */
	public void setConfig(JSpaceAttributes attrs) {
		JSpaceAttributes distCacheProp = attrs.getDCacheProperties();
		txtfConfigName.setText(attrs.getDCacheConfigName());

		txtfDelayBetweenRetries.setText(distCacheProp.getProperty("space-config.dist-cache.delay-between-retries"));
		txtfMaxObjectsInCache.setText(distCacheProp.getProperty("space-config.engine.cache_size"));
		txtfMaxObjectTimeout.setText(distCacheProp.getProperty("space-config.dist-cache.max-object-timeout"));
		txtfHighWatermarkPercentage.setText(distCacheProp.getProperty("space-config.engine.memory_usage.high_watermark_percentage"));
		txtfLowWatermarkPercentage.setText(distCacheProp.getProperty("space-config.engine.memory_usage.low_watermark_percentage"));
		txtfRetryConnections.setText(distCacheProp.getProperty("space-config.dist-cache.retry-connections"));
		chboxVersionedCache.setSelected((new Boolean(distCacheProp.getProperty("space-config.dist-cache.versioned")).booleanValue()));
		chboxMemoryUsageEnable.setSelected((new Boolean(distCacheProp.getProperty("space-config.engine.memory_usage.enabled"))).booleanValue());
		txtfEvictionBatchSize.setText(distCacheProp.getProperty("space-config.engine.memory_usage.eviction_batch_size"));

		String multicastNotify = distCacheProp.getProperty("space-config.dist-cache.multicast-notify");
		String putFirst = distCacheProp.getProperty("space-config.dist-cache.put-first");

		chBoxMulticastNotify.setSelected((new Boolean(multicastNotify)).booleanValue());
		chBoxPutFirst.setSelected((new Boolean(putFirst)).booleanValue());

		// Compression and eviction strategy are resolved by helpers, because each needs a mapping
		// or a membership check rather than a direct copy.
		initCompressionCombo(attrs);
		initEvictionStrategyClassCombo(attrs);

		// Needed because setSelected on the checkbox above does not fire its action listener.
		// Without this call, the memory field states could disagree with the loaded checkbox.
		setMemoryUsageCompEnable(chboxMemoryUsageEnable.isSelected());

		// A missing key makes Integer.parseInt receive null and throw NumberFormatException, so
		// the index falls back to 0 (LRU). A number outside 0..1 would make setSelectedIndex throw
		// IllegalArgumentException.
		int tmpIndex = 0;
		try {
			tmpIndex = (Integer.parseInt(distCacheProp.getProperty("space-config.engine.cache_policy")));
		}
		catch (NumberFormatException e) {
		}
		// Selecting through the combo notifies the listener registered in createListeners, which
		// sets the memory field editability for the loaded policy.
		cmboxEvictionPolicy.setSelectedIndex(tmpIndex);

		tmpIndex = 0;
		try {
			// Stored "1" gives index 0 (Pull) and "2" gives index 1 (Push). A stored "0" gives -1,
			// which JComboBox treats as no selection. A missing or non-numeric value keeps the
			// reset 0.
			tmpIndex = (Integer.parseInt(distCacheProp.getProperty("space-config.dist-cache.update-mode"))) - 1;
		}
		catch (NumberFormatException e) {
		}
		cmboxUpdatePolicy.setSelectedIndex(tmpIndex);		
	}

	/**
	 * A missing property selects index 0 (None). "0" and "1" select the matching wrapper, and any
	 * other integer also falls back to None. A non-numeric value is not caught here, so the
	 * NumberFormatException leaves setConfig before the policy combos are set.
	 */
	private void initCompressionCombo(JSpaceAttributes attrs) {
		String compressionPropertyValue = attrs.getDCacheProperties().getProperty("space-config.dist-cache.compression");
		// if there is no setting of compression in config 
		if (compressionPropertyValue == null) {
			cmboxCompression.setSelectedIndex(0);
			return;
		}

		switch (Integer.parseInt(compressionPropertyValue)) {
			case 0:
				cmboxCompression.setSelectedItem(compressionComboItemNone);
				break;
			case 1:
				cmboxCompression.setSelectedItem(compressionComboItemZip);
				break;
			default:
				cmboxCompression.setSelectedIndex(0);
				break;
		}
	}

	/**
	 * Selects the stored class name only if it equals one of the listed entries. A null value or
	 * an unknown name leaves the current selection unchanged rather than resetting it.
	 */
	private void initEvictionStrategyClassCombo(JSpaceAttributes attrs) {
		String configVal = attrs.getDCacheProperties().getProperty("space-config.dist-cache.eviction-strategy");
		int length = evictionStartegyItemsVector.size();
		for (int i = 0; i < length; i++) {
			if (evictionStartegyItemsVector.get(i).equals(configVal)) {
				cmboxEvictionStrategy.setSelectedItem(configVal);
				break;
			}
		}
	}
}
