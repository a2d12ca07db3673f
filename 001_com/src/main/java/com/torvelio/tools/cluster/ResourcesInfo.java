/*
 * Loads the cluster wizard's texts from the ClusterWizardResources bundle, plus four dialog icons,
 * and publishes them through static fields. Constructing a ResourcesInfo first loads the bundle
 * into m_resource and ends the process with exit code 1 if it is missing. It then creates one
 * ResInfo per wizard step and loads the icons, so these static fields stay null until that
 * constructor has run. Each ResInfo reads the comma-separated values of five keys built from its
 * step name.
 */
package com.torvelio.tools.cluster;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 *   Loads the wizard's text resources and the dialog icons.
 */


public class ResourcesInfo {
	
	public final static String RESOURCE_DIR = "/image/cluster-wizard";
	/**
	 * Set by the constructor; dialogs such as NewMember pass WARNING_ICON to JOptionPane with
	 * their error messages.
	 */
	public static ImageIcon WARNING_ICON, ERROR_ICON, INFO_ICON, QUESTION_ICON;
	public static final String PARAM_NAME = "Param Name", PARAM_VALUE = "Param Value";
	/* loading the resources from the properties file */
	private static ResourceBundle m_resource;
	public static NewCluster newCluster;
	public static ModifyCluster modifyCluster;
	public static NewGroup newGroup;
	public static NewMember newMember;
	public static CreateGroup createGroup;
	public static CreateMembers createMembers;
	public static ReportError reportError;
	private static Logger _logger = Logger.getLogger("com.mileren.ui.cluster.view");
	
	public ResourcesInfo() {
		try {
			m_resource =
				ResourceBundle.getBundle("ClusterWizardResources");
		} catch (MissingResourceException ex) {
			if (_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE,
					"Can't find the ClusterWizardResources.properties file that contains all resource names.",ex);
			System.exit(1);
		}
		// These are the nested ResInfo subclasses below, not the dialogs of the same names; they
		// are created only after m_resource is set, because each ResInfo constructor reads the
		// bundle immediately.
		newCluster = new NewCluster();
		modifyCluster = new ModifyCluster();
		newGroup = new NewGroup();
		newMember = new NewMember();
		createGroup = new CreateGroup();
		createMembers = new CreateMembers();
		reportError = new ReportError();
		WARNING_ICON = new ImageIcon(getClass().getResource(RESOURCE_DIR+
				"/warning.gif")); // setting icon
		ERROR_ICON = new ImageIcon(getClass().getResource(RESOURCE_DIR+
				"/error.gif")); // setting icon
		INFO_ICON = new ImageIcon(getClass().getResource(RESOURCE_DIR+
				"/info.gif")); // setting icon
		QUESTION_ICON = new ImageIcon(getClass().getResource(RESOURCE_DIR+
				"/question.gif")); // setting icon	
	}
	
	public static class ResInfo {
		private String stepName;
		private String[] labels, buttons, tooltip, aboutStep, stepDesc;
			
		/**
		 * All five keys must exist for the step: ResourceBundle.getString throws
		 * MissingResourceException for a missing key, and this constructor does not catch it.
		 */
		public ResInfo(String name) {
			stepName = name;
			labels = getResources(stepName + ".label"); 
			buttons = getResources(stepName + ".button");
			tooltip = getResources(stepName + ".tooltip");
			aboutStep = getResources(stepName + ".aboutstep");
			stepDesc = getResources(stepName + ".stepDesc");
		}
		
		
		/**
		 * @return Returns the labels.
		 */
		public String[] getLabels() {
			return this.labels;
		}
		/**
		 * @return Returns the buttons.
		 */
		public String[] getButtons() {
			return this.buttons;
		}
							
		/**
		 * @return returns the tool tip for each field
		 */
		public String[] getToolTips() {
			return this.tooltip;
		}
		
		/**
		 * @return returns the description of the step
		 */
		public String getAboutStep() {
			// Only the first comma-separated token is returned, so a value of "Pick a name, then a
			// URL" yields "Pick a name".
			return this.aboutStep[0];
		}
		
		/**
		 * @return returns the step description entries
		 */
		public String[] getStepDescription() {
			return this.stepDesc;
		}

		/** Get the comma separated resource values from the properties file.
		 * @param resourceName The resource attribute name.
		 */
		public String[]  getResources(
			String resourceName) {
			Object res = null;
	
			// Depends on the outer constructor having already set the static m_resource; before
			// that, this line throws a NullPointerException.
			String tmpStr = m_resource.getString(resourceName);
			
			// StringTokenizer skips empty tokens, so "Add, Remove,,Reset" gives {"Add", "Remove",
			// "Reset"} after trimming, which shifts every later position that callers read by
			// index.
			StringTokenizer tok = new StringTokenizer(tmpStr, ",");
			String[] storage = new String[tok.countTokens()];
			int i = 0;
			while (tok.hasMoreTokens()) {
				storage[i] = tok.nextToken().trim();
				i++;
			}
			
			return storage;
		}
	
	}
	public static class NewCluster extends ResInfo {
		public NewCluster() {
			super("NewCluster");
		}
	}
	
	public static class ModifyCluster extends ResInfo {
		public ModifyCluster() {
			super ("ModifyCluster");
		}
	}
	public static class CreateMembers extends ResInfo {
		public CreateMembers() {
			// The key prefix is "CreateMember", in the singular, unlike the class name.
			super("CreateMember");
		}
	}
	
	public static class NewMember extends ResInfo {
		public NewMember() {
			super("NewMember");
		}
	}
	public static class CreateGroup extends ResInfo {
		public CreateGroup() {
			super("CreateGroup");
		}
	}
	public static class NewGroup extends ResInfo {
		public NewGroup() {
			super("NewGroup");
		}
	}
	
	public static class ReportError extends ResInfo {
		public ReportError() {
			super("ReportError");
		}
	}
		
}
