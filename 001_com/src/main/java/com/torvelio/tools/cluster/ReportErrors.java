/*
 * Builds a cluster configuration XML document from the members and groups held by the wizard
 * dialogs, checks each group against membership rules, and lists the results in a tree with one
 * node per group holding error or "No Errors." leaves. validateClusterConfiguration drives the
 * whole path: it clears the tree and lookup tables, creates a fresh DOM document, writes fixed
 * cache-loader and mirror-service sections, then members, then groups, runs verifyGroupSyntax, and
 * serializes the result into byteArray for the preview dialog. createFile writes those bytes to
 * disk only when they differ from the previously kept bytes, and reset clears that memory. The
 * tree's mouse listener and the view-error button open a dialog with the chosen error's
 * description.
 */
package com.torvelio.tools.cluster;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.torvelio.core.cluster.ClusterXML;
import com.torvelio.core.cluster.FailOverPolicy;
import com.torvelio.core.cluster.ReplicationTransmissionPolicy;
import com.torvelio.kernel.JSpaceUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ReportErrors extends JPanel {

	

    public JPanel optionPanel = new JPanel();
    public JLabel groupNameLabel = new JLabel();
    public JPanel buttonPanel = new JPanel();
    public JPanel editButtonPanel = new JPanel();
    public JButton viewErrorButton = new JButton();
        public JButton viewFileButton = new JButton();
    /**
     * Document made by the latest validateClusterConfiguration; createTextNode always creates its
     * elements in this field, so it must be set before any create method runs.
     */
    public org.w3c.dom.Document rootDoc;
    public CreateGroups m_createGroupDialog;
    public ViewFileDialog viewFileDialog;
    public JTree reportTree;
 
    /**
     * Hidden root taken from the tree model in jbInit; group nodes are inserted directly under it
     * and removed at the start of each validation.
     */
    public DefaultMutableTreeNode m_rootNode;
    /**
     * Maps a group name to its GroupReportNode, so a group reached through several members still
     * gets a single tree node; cleared at each validation.
     */
    public Hashtable groupNodeTable = new Hashtable();
    /**
     * Maps a member name to the GroupInfoMemo of the first group found to contain that member;
     * later groups holding the same member are checked against it.
     */
    public Hashtable groupInfoTable = new Hashtable();
        
    /**
     * Serialized XML from the latest validation; createFile writes these bytes and compares them
     * with previousByteArray.
     */
    public ByteArrayOutputStream byteArray;
    /**
     * Bytes the current output is compared with: set to the old output when a validation starts,
     * to the written bytes after createFile, and to null by reset.
     */
    public byte[] previousByteArray;
    
    private static Logger _logger = Logger.getLogger("com.mileren.ui.cluster.view");
    
        /**
         * Records for one member the first group it was seen in and whether that group has
         * replication, load-balancing and fail-over sections; the flags are set once and never
         * updated by later groups.
         */
        static class GroupInfoMemo{
            public String groupName;
            public boolean failOver = false;
            public boolean loadBalan = false;
            public boolean replic = false;
            
            private GroupInfoMemo(String groupName){
                this.groupName = groupName;
            }
        }
            
        /**
         * Tree node for one group, shown with the group icon and labelled with the group name.
         */
        static class GroupReportNode extends DefaultMutableTreeNode{
            public String groupName;
            
            private GroupReportNode(String name){
                super(name);
                groupName = name;
            }

            public String toString(){
                return groupName;
            }
        }
        
            /**
	* Tree node for a single error item with its description.
	*/
       static class GroupErrorNode extends DefaultMutableTreeNode{
           /**
            * error is the short label shown in the tree; descError is the longer text that
            * viewGroupError shows in the dialog.
            */
           public String error;
           public String descError;
           
           private GroupErrorNode(String error,String descError){
               super(error);
               this.error = error;
               this.descError = descError;
           }

           public String toString(){
               return error;
           }
           
           public String getErrorDescription(){
               return descError;
           }
       }
       
       /**
        * Leaf that carries a plain status text; validation uses it for the "No Errors." entry
        * under a group with no error children, and the renderer gives it the ok icon.
        */
       static class GroupNormalNode extends DefaultMutableTreeNode{
           public String status;
           
           private GroupNormalNode(String status){
               super(status);
               this.status = status;
           }
           
           public String toString(){
               return status;
           }
       }
       
       /**
        * Renderer that keeps the default label behaviour and chooses the icon by node class only.
        */
       static class TreeRenderer extends DefaultTreeCellRenderer{
            public ImageIcon groupIcon;
            public ImageIcon errorIcon = new ImageIcon(getClass().getResource("/image/cluster-wizard/errorTreeSmall.gif"));
            public ImageIcon okIcon = new ImageIcon(getClass().getResource("/image/cluster-wizard/ok.gif"));
            
            public TreeRenderer(){
                groupIcon = new ImageIcon(getClass().getResource("/image/cluster-wizard/groupTree.gif"));
            }
            
           /**
            * Lets the default renderer set text, colours and selection state first, then replaces
            * its icon; the renderer is its own label component, so it returns itself.
            */
           public Component getTreeCellRendererComponent(JTree tree,Object value,boolean sel,boolean expanded,
            boolean leaf,int row,boolean hasFocus){
                super.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,row,hasFocus);
                setIcon(getIcon(value));
                return this;
            }
            
            /**
             * Group nodes get the group icon, error nodes the error icon, and every other node,
             * including GroupNormalNode leaves, the ok icon; the cast holds because every node in
             * this tree is a DefaultMutableTreeNode.
             */
            private ImageIcon getIcon(Object value){
                ImageIcon result = null;
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
                if (node instanceof GroupReportNode)
                    result = groupIcon;
                else if (node instanceof GroupErrorNode)
                    result = errorIcon;
                else
                    result = okIcon;
                return result;
            }
       }
    
    
    /**
     * Needs createGroups with a non-null m_createMemDialog.m_newCluster chain, which is used here
     * for the preview dialog's owner and again in jbInit for the description label.
     */
    public ReportErrors(CreateGroups createGroups) { 
     
        m_createGroupDialog = createGroups;
        viewFileDialog = new ViewFileDialog(m_createGroupDialog.m_createMemDialog.m_newCluster);
       
        jbInit();
        
        
    }
    
    /**
     * Returns the same wizard window that owns the preview dialog.
     */
    public NewCluster getOwnerDialog(){
       return m_createGroupDialog.m_createMemDialog.m_newCluster;
    }

    /**
     * Builds the panel: a tree with a hidden root, two buttons and their listeners; label, button
     * and tooltip texts come from ResourcesInfo.reportError arrays read by fixed index.
     */
    public void jbInit() { 

   ImageIcon viewFileIcon = new ImageIcon(getClass().getResource("/image/cluster-wizard/viewFile.gif"));
        ImageIcon viewErrorIcon = new ImageIcon(getClass().getResource("/image/cluster-wizard/viewError.gif"));
       
            // The placeholder root is hidden, so the groups added under it appear as the top level
            // of the tree.
            reportTree = new JTree(new DefaultMutableTreeNode("root"));
            reportTree.setRootVisible(false);
            
            reportTree.setCellRenderer(new TreeRenderer());
            reportTree.putClientProperty("JTree.lineStyle", "Angled");
            
          // Keeps the model's root so validation can add and clear group nodes without reading the
          // model again.
          m_rootNode = (DefaultMutableTreeNode)((DefaultTreeModel)reportTree.getModel()).getRoot();
               
            // Index 0 is used as the border title and index 1 as the label text, so the array
            // needs at least two entries.
            String[] labels = ResourcesInfo.reportError.getLabels();
            
	optionPanel.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142)),labels[0]), BorderFactory.createEmptyBorder(0,5,5,0)));

        groupNameLabel.setText(labels[1]);
       
          
         String[] buttons = ResourcesInfo.reportError.getButtons();
         viewErrorButton.setText(buttons[0]);
         viewFileButton.setText(buttons[1] + "    "); 
         
         
         String[] tips = ResourcesInfo.reportError.getToolTips();
         // Each of the tree and the two buttons is paired with this wizard description label and
         // its own tooltip entry, from index 0 to 2.
         JLabel label = m_createGroupDialog.m_createMemDialog.m_newCluster.stepDescLabel;
         
         reportTree.addMouseListener(new DescEventListener(label,tips[0]));
         viewErrorButton.addMouseListener(new DescEventListener(label,tips[1]));
         viewFileButton.addMouseListener(new DescEventListener(label,tips[2]));
         
         this.setLayout(new BorderLayout());
        
        optionPanel.setLayout(new BorderLayout());
        
       
        viewErrorButton.setRequestFocusEnabled(false);
        viewErrorButton.setIcon(viewErrorIcon);
        
        viewFileButton.setIcon(viewFileIcon);
        
        buttonPanel.setLayout(new BorderLayout());
        editButtonPanel.setLayout(new VerticalFlowLayout());
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0,3,0,0));
        
         viewFileButton.setRequestFocusEnabled(false);
        
          
        // Starts disabled; only a mouse press on an error node enables it, and each validation
        // disables it again.
        viewErrorButton.setEnabled(false);
        
        this.add(optionPanel,BorderLayout.CENTER);
            optionPanel.add(groupNameLabel,BorderLayout.NORTH);
            optionPanel.add(new JScrollPane(reportTree),BorderLayout.CENTER);
            optionPanel.add(buttonPanel,BorderLayout.EAST);
            buttonPanel.add(editButtonPanel,BorderLayout.NORTH);
            editButtonPanel.add(viewErrorButton,null);
            editButtonPanel.add(viewFileButton,null);
            
                   
            // Shows the preview dialog, whose text and title were set by the latest
            // validateClusterConfiguration.
            viewFileButton.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    viewFileDialog.show();
                }  
            });
            
            // Passes null so viewGroupError takes the error node from the tree's current
            // selection.
            viewErrorButton.addActionListener(new ActionListener(){
               
                public void actionPerformed(ActionEvent e){
                    viewGroupError(null);
                }
            });
            
            reportTree.addMouseListener(new MouseAdapter(){
                
                // A left press on a row enables the view-error button only when the node under the
                // pointer is an error node; a press outside any row gives a null path and leaves
                // the button as it was.
                public void mousePressed(MouseEvent e){
                    if (SwingUtilities.isLeftMouseButton(e)){
                        TreePath path = reportTree.getPathForLocation(e.getX(),e.getY());
                        
                        if (path != null && path != null){
                            // The last element of the path is the node under the pointer.
                            if (path.getPath()[path.getPath().length - 1] instanceof GroupErrorNode)
                                viewErrorButton.setEnabled(true);
                            else
                                viewErrorButton.setEnabled(false);
                        }
                    }
                }
                
                // A left double-click on an error node opens its description directly, without the
                // button.
                public void mouseClicked(MouseEvent e){
                    if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)){
                        TreePath path = reportTree.getPathForLocation(e.getX(),e.getY());
                        
                        if (path != null && path != null){
                            Object obj = path.getPath()[path.getPath().length - 1];
                            if (obj instanceof GroupErrorNode)
                                viewGroupError((GroupErrorNode)obj);
                        }
                    }
                }
            });
    } 
    
	/**
	 * Always uses the rootDoc field rather than a passed document; for example
	 * createTextNode("cluster-name","c1") gives <cluster-name>c1</cluster-name>.
	 */
	private org.w3c.dom.Node createTextNode(String key,String value){
		Element element = rootDoc.createElement(key);
		
		// a value the wizard does not hold (null) gives an empty element: the reader takes its default
		if (value != null)
			element.appendChild(rootDoc.createTextNode(value));
		
		return element;
	}
        
      /**
       * Copies the wizard's member list into an array, writes one member element per entry under
       * clusterMembersElement, and returns the array so createGroups can prune group members
       * against it.
       */
      private ClusterMemberInfo [] createClusterMembers(org.w3c.dom.Document rootDocument,Element clusterMembersElement){
          org.w3c.dom.Element memberElement=null;
          
          ClusterMemberInfo[] members = new ClusterMemberInfo[m_createGroupDialog.m_createMemDialog.getMemberListModel().size()];
          m_createGroupDialog.m_createMemDialog.getMemberListModel().copyInto(members);
          
          for (int i = 0; i < members.length; i++){
              // Each member needs a non-null memberURL, since its URL is read before any element
              // for that member is made.
              String memberURL = JSpaceUtilities.handleInvalidChars( members[i].memberURL.getURL());
		memberElement = rootDocument.createElement("member");
            
			memberElement.appendChild(createTextNode("member-name",members[i].memberName));
			memberElement.appendChild(createTextNode("member-url",memberURL));
			
			// Each paramData entry is a Vector whose index 0 is the parameter name and index 1 its
			// value, both cast to String; a null paramData writes no param elements.
			if (members[i].paramData != null){
				for (int j = 0; j < members[i].paramData.size(); j++){
					memberElement.appendChild(createParamElement(rootDocument,(String)((Vector)members[i].paramData.get(j)).get(0),(String)((Vector)members[i].paramData.get(j)).get(1)));
				}
			}
            clusterMembersElement.appendChild(memberElement);
          }
         
         if (memberElement != null)
            clusterMembersElement.appendChild(memberElement); 
          
          return members;
      } 
      
      /**
       * Builds <param> with name and value children; the text children come from the rootDoc
       * field, so the document passed in must be that same document, as DOM rejects nodes from
       * another document.
       */
      private org.w3c.dom.Node createParamElement(org.w3c.dom.Document rootDoc,String paramName,String paramValue){
          org.w3c.dom.Element paramElement = rootDoc.createElement("param");
          paramElement.appendChild(createTextNode("param-name",paramName));
          paramElement.appendChild(createTextNode("param-value",paramValue));
          
          return paramElement;
      }
      
     /**
      * Writes one fail-over operation policy as an element named by type, for example "write",
      * under parentElement; the policy's m_PolicyType must be a valid index into
      * ClusterXML.FAIL_OVER_POLICIES.
      */
     private void addFailOverPolicy(ClusterMemberInfo[] members,org.w3c.dom.Document rootDoc,
     Element parentElement,String type,FailOverPolicy.FailOverPolicyDescription policy) throws Exception{
        Element element = rootDoc.createElement(type);
        parentElement.appendChild(element);
        
        element.appendChild(createTextNode("policy-type",ClusterXML.FAIL_OVER_POLICIES[policy.m_PolicyType]));
        element.appendChild(createTextNode("disable-alternate-group",String.valueOf(policy.m_DisableAlternateGroups)));
         // A null or empty backup map writes no backup-members section at all.
         if (policy.m_BackupMemberNames!=null && !policy.m_BackupMemberNames.isEmpty())
         {
        	// adding all backup members using "backup-members" tag
        	Element backupMembersElement = rootDoc.createElement("backup-members");
            element.appendChild(backupMembersElement);
             
        	// One member element per source member, in the map's key order, each holding a
        	// source-member and then one backup-member per list entry.
        	Iterator<?> iter = policy.m_BackupMemberNames.keySet().iterator();
            while (iter.hasNext())
            {
                String sourceMemberName = (String)iter.next();
                List<?> backupMemberList = (List<?>)policy.m_BackupMemberNames.get(sourceMemberName);
                
                Element backupMemberElement = rootDoc.createElement("member");
                backupMembersElement.appendChild(backupMemberElement);
                backupMemberElement.appendChild(createTextNode("source-member",sourceMemberName));

                for (int ii=0; ii<backupMemberList.size(); ii++)
                	backupMemberElement.appendChild(createTextNode("backup-member",(String)backupMemberList.get(ii)));
            }		          
         }
        
        // Members listed in m_BackupOnly are written as backup-member-only entries; a null or
        // empty list writes nothing.
        if (policy.m_BackupOnly!=null && !policy.m_BackupOnly.isEmpty()){
        	Element backupMembersOnlyElement = rootDoc.createElement("backup-members-only");
        	element.appendChild(backupMembersOnlyElement);
			for (int i=0;i<policy.m_BackupOnly.size();i++){
				backupMembersOnlyElement.appendChild(createTextNode("backup-member-only",(String)policy.m_BackupOnly.get(i)));
			}
        }
    }
     
     /**
      * Writes one load-balancing operation policy, named by type, with its policy type, broadcast
      * condition and parameter rows.
      */
     private void addLoadBalPolicy(ClusterMemberInfo[] members,org.w3c.dom.Document rootDoc,
     Element parentElement,String type,GroupInfo.LoadBalancingInfo.LoadBalancingPolicyDescription policy){
        Element element = rootDoc.createElement(type);
        parentElement.appendChild(element);
        
        element.appendChild(createTextNode("policy-type",policy.m_PolicyType));
        element.appendChild(createTextNode("broadcast-condition",policy.getBroadcastCondition()));
        
        if (policy.m_paramTable != null){
            // Each row is a Vector with the name at index 0 and the value at index 1; only rows
            // whose name matches a member name are written, so with members m1 and m2 the rows
            // [m1,x] and [m3,y] give just the m1 param, and m3 is logged.
            for (int i = 0; i < policy.m_paramTable.size(); i++){
               Vector param = (Vector)policy.m_paramTable.get(i);
               
               String paramName = (String)param.get(0);
               String paramValue = (String)param.get(1);
               
               if (containsInMembers(members,paramName))
                   element.appendChild(createParamElement(rootDoc,(String)param.get(0),(String)param.get(1)));
			else{
                    // The dropped row is only reported when INFO logging is on; otherwise it is
                    // skipped silently.
                    if (_logger.isLoggable(Level.INFO))
					_logger.info("Param name : " + paramName + " of loadbalancing ignored... Because this member: " + paramName + " not found...");
			}

            }
        }
     }
     
     /**
      * Changes group in place: nulls group slots whose member is not in members, then strips names
      * from the group's fail-over data.
      */
     private void removeNotExistMembersFromGroup(GroupInfo group,ClusterMemberInfo[] members){
         HashSet notExistMembers = new HashSet();
         
         // A group slot equal to no cluster member is set to null and its name collected; slots
         // that are already null are skipped.
         for (int i = 0; i < group.groupMembers.length; i++){
             ClusterMemberInfo member = group.groupMembers[i];
             if  (member == null)
               continue;
             
             if (!contains(members,member)){
                 notExistMembers.add(group.groupMembers[i].memberName);
                 group.groupMembers[i] = null;
             }
         }
         
         // Also collects every cluster member this group does not contain; with cluster m1, m2, m3
         // and group m1, m2, the set becomes {m3}, so m3 is removed from this group's fail-over
         // lists.
         for (int i = 0; i < members.length; i++){
             ClusterMemberInfo member = members[i];
             if (member == null)
               continue;
             
             if (!contains(group.groupMembers,member))
                 notExistMembers.add(members[i].memberName);
        }
         
         // With nothing collected, the fail-over data is left untouched.
         if (notExistMembers.isEmpty())
             return;
         
         if (group.failOverInfo != null){
             List<String> failOverGroupMembersList = group.failOverInfo.failOverGroupMembersNames;
             // Removes each collected name from the group's fail-over member name list.
             if (failOverGroupMembersList != null && !failOverGroupMembersList.isEmpty()){
            	 for (Iterator<String> iter = notExistMembers.iterator(); iter.hasNext();)
            		failOverGroupMembersList.remove(iter.next());
             }
             
             // Puts the five operation policies in one list so a single loop handles them; null
             // policies are skipped inside the loop.
             Vector failOverPolicies = new Vector();
             failOverPolicies.add(group.failOverInfo.m_DefaultFOPolicy);
             failOverPolicies.add(group.failOverInfo.m_WriteFOPolicy);
             failOverPolicies.add(group.failOverInfo.m_ReadFOPolicy);
             failOverPolicies.add(group.failOverInfo.m_TakeFOPolicy);
             failOverPolicies.add(group.failOverInfo.m_NotifyFOPolicy);
             
             for (Iterator<FailOverPolicy.FailOverPolicyDescription> iter = failOverPolicies.iterator(); iter.hasNext();){
                 FailOverPolicy.FailOverPolicyDescription policy = iter.next();
                 if (policy == null)
                   continue;
                 
                 // handle m_BackupMemberNames map
                 if (policy.m_BackupMemberNames!=null && !policy.m_BackupMemberNames.isEmpty()){
                     // Entries are dropped through the key set iterator, which is the only way to
                     // remove from the map while walking it without a
                     // ConcurrentModificationException.
                     for (Iterator<?> entries = policy.m_BackupMemberNames.keySet().iterator(); entries.hasNext();){
                         Object memberName = (Object)entries.next();
                         
                         // A source member that is itself a collected name loses its whole entry;
                         // otherwise the collected names are removed from its backup list.
                         if (notExistMembers.contains(memberName))
                             entries.remove();
                         else{
                             List<?> backupMemberList = (List<?>)policy.m_BackupMemberNames.get(memberName);
                             
                             for (Iterator<?> backupMemberNames = notExistMembers.iterator();backupMemberNames.hasNext();)
                                 backupMemberList.remove(backupMemberNames.next());
                             
			                 // A source member left with no backups is removed, so
			                 // addFailOverPolicy never writes a member element without
			                 // backup-member children.
			                 if( backupMemberList.isEmpty() )
		     	               entries.remove();
                         }
                     }
                 }

                 // Removes the collected names from the backup-only list as well.
                 if (policy.m_BackupOnly != null && !policy.m_BackupOnly.isEmpty()){
                         for (Iterator<?> iter2 = notExistMembers.iterator(); iter2.hasNext();)
                           policy.m_BackupOnly.remove(iter2.next());
                 }
             }
         }
     }
     
      /**
       * Copies the group model into an array and writes one group element each; the GroupInfo
       * objects returned are the same ones pruned here, which verifyGroupSyntax then checks.
       */
      private GroupInfo[] createGroups(ClusterMemberInfo[] members,org.w3c.dom.Document rootDoc,
      Element groupsElement) throws Exception{
           String policyType;
         
          GroupInfo[] groups = new GroupInfo[m_createGroupDialog.getGroupModel().size()];
          m_createGroupDialog.getGroupModel().copyInto(groups);
           
          for (int i = 0; i < groups.length; i++){
             
              //remove not exist member
              removeNotExistMembersFromGroup(groups[i],members);
              Element groupElement = rootDoc.createElement("group");
              groupsElement.appendChild(groupElement);
              groupElement.appendChild(createTextNode("group-name",groups[i].groupName));
              Element groupMembersElement = rootDoc.createElement("group-members");
              groupElement.appendChild(groupMembersElement);
              
              // Null slots, including those just nulled by pruning, write no member element.
              for (int j = 0; j < groups[i].groupMembers.length; j++){
                  if (groups[i].groupMembers[j] == null)
                      continue;
                  
                  org.w3c.dom.Element memberElement = rootDoc.createElement("member");
                  memberElement.appendChild(createTextNode("member-name",groups[i].groupMembers[j].memberName));
                  groupMembersElement.appendChild(memberElement);
                  
                  if (groups[i].groupMembers[j].m_replTransmissionPolicies != null)
                  {
                      for(int m=0;m<groups[i].groupMembers[j].m_replTransmissionPolicies.size();m++)
                      {
                         // Collects operation names from the policy's letter codes into a
                         // comma-separated list.
                         String operation = new String();
                         ReplicationTransmissionPolicy replPolicy = (ReplicationTransmissionPolicy)groups[i].groupMembers[j].m_replTransmissionPolicies.get(m);
                         if( replPolicy != null )
                         {
                              String repOperations = replPolicy.m_RepTransmissionOperations;
                              
                              // W, N and T map to write, notify and take in string order; any
                              // other character adds nothing.
                              for(int index=0;index<repOperations.length();index++)
                              {
                                 char code = repOperations.charAt(index);
                                 switch(code)
                                 {
                                    case 'W':
                                       operation += "write, ";
                                       break;
                                    case 'N':
                                       operation += "notify, ";
                                       break;
                                    case 'T':
                                       operation += "take, ";
                                       break;
                                 }
                              }
                              // Cuts off the trailing ", "; for example "WT" gives "write, take, "
                              // and then "write, take". The code string needs at least one W, N or
                              // T, since lastIndexOf otherwise returns -1 and substring throws.
                              operation = operation.substring(0,operation.lastIndexOf(","));
                              Element replTransmissionPolicyElement = rootDoc.createElement("repl-transmission-policy");
                                    replTransmissionPolicyElement.appendChild(createTextNode("disable-transmission",String.valueOf(replPolicy.m_DisableTransmission)));
                                    replTransmissionPolicyElement.appendChild(createTextNode("target-member",replPolicy.m_TargetSpace));
                                    replTransmissionPolicyElement.appendChild(createTextNode("transmission-operations",operation));
                                    replTransmissionPolicyElement.appendChild(createTextNode("sync-on-commit",String.valueOf(replPolicy.m_SyncOnCommit)));
                                    // The replication mode text comes from the policy's sync and
                                    // one-way flags via ClusterXML.calculateReplicationMode.
                                    String rplMode = ClusterXML.calculateReplicationMode(replPolicy.isSyncReplication(), replPolicy.isOneWayReplication());                                             
                                    replTransmissionPolicyElement.appendChild(createTextNode("replication-mode",rplMode));                                                  
                                    replTransmissionPolicyElement.appendChild(createTextNode("communication-mode",replPolicy.getCommunicationMode()));
                              
                              memberElement.appendChild(replTransmissionPolicyElement);   
                         }
                      }
                  }
                  
              // A non-null filter object always adds a repl-filters element, which is left empty
              // when neither class name is set; each param URL is written only together with its
              // class name.
              if(groups[i].groupMembers[j].m_replFilters != null)
				{
				   ClusterMemberInfo.ReplFilters replFilters =groups[i].groupMembers[j].m_replFilters;
                              org.w3c.dom.Element replFiltersElement = rootDoc.createElement("repl-filters");				
					if(replFilters.inputReplicationFilterClassName!= null)
					{ 
					   replFiltersElement.appendChild(createTextNode("input-filter-className",replFilters.inputReplicationFilterClassName ));
				            if(replFilters.inputReplicationFilterParamUrl != null)
                          	replFiltersElement.appendChild(createTextNode("input-filter-paramUrl",replFilters.inputReplicationFilterParamUrl ));
					}
					if(replFilters.outputReplicationFilterClassName!= null)
					{
					   replFiltersElement.appendChild(createTextNode("output-filter-className",replFilters.outputReplicationFilterClassName ));
					   if(replFilters.outputReplicationFilterParamUrl != null)   		     		     
					   	replFiltersElement.appendChild(createTextNode("output-filter-paramUrl",replFilters.outputReplicationFilterParamUrl ));
					   		
					}
					memberElement.appendChild(replFiltersElement);
				}
                  
                if(groups[i].groupMembers[j].m_replRecovery != null)
                {
                   // A repl-recovery element is written only when the member differs from the
                   // group's recovery setting: group recovery off but member enabled, or group
                   // recovery on with the member disabled or a source other than "First available
                   // member". With group recovery on, member enabled and that default source,
                   // nothing is written. The check reads the group's repInfo and, when group
                   // recovery is on, the member's source name.
                   if( (groups[i].repInfo.m_MemoryRecovery == false && groups[i].groupMembers[j].m_replRecovery.recoveryEnabled) ||
                       (groups[i].repInfo.m_MemoryRecovery && groups[i].groupMembers[j].m_replRecovery.sourceMemberRecovery.equals("First available member") == false) ||
                         (groups[i].repInfo.m_MemoryRecovery && groups[i].groupMembers[j].m_replRecovery.recoveryEnabled == false) )
                   {
                      ClusterMemberInfo.ReplRecovery replRecovery = groups[i].groupMembers[j].m_replRecovery;
                      Element replRecoveryElement = rootDoc.createElement("repl-recovery");
                      replRecoveryElement.appendChild(createTextNode("enabled",String.valueOf(replRecovery.recoveryEnabled)));
                      if(replRecovery.sourceMemberRecovery != null)  
                         replRecoveryElement.appendChild(createTextNode("source-member-name",replRecovery.sourceMemberRecovery)); 		               
                      memberElement.appendChild(replRecoveryElement);
                   }
                }
             }
              
              if (groups[i].repInfo != null){
                  Element replPolicyElement = rootDoc.createElement("repl-policy");
                  groupElement.appendChild(replPolicyElement);
              
                  replPolicyElement.appendChild(createTextNode("replication-mode",groups[i].repInfo.m_ReplicationMode));
                  
                  // Type 1 gives partial-replication; 0 and any other value give full-replication.
                  switch (groups[i].repInfo.m_PolicyType){
                  
                    case 0:
                           policyType = "full-replication";
                           break;
                    case 1:
                        policyType = "partial-replication";
                        break;
                    default: 
                        policyType = "full-replication";
                  }
                  
                  replPolicyElement.appendChild(createTextNode("policy-type",policyType));
                  // Boolean flags are written as the text "true" or "false".
                  replPolicyElement.appendChild(createTextNode("recovery",(new Boolean(groups[i].repInfo.m_MemoryRecovery)).toString()));
                  replPolicyElement.appendChild(createTextNode("replicate-notify-templates",(new Boolean(groups[i].repInfo.m_ReplicateNotifyTemplates)).toString()));
                  replPolicyElement.appendChild(createTextNode("trigger-notify-templates",(new Boolean(groups[i].repInfo.m_TriggerNotifyTemplates)).toString()));
                  replPolicyElement.appendChild(createTextNode("repl-find-timeout",groups[i].repInfo.m_SpaceFinderTimeout));
                  replPolicyElement.appendChild(createTextNode("repl-find-report-interval",groups[i].repInfo.m_ReplFindReportInterval));
                  replPolicyElement.appendChild(createTextNode("repl-original-state",(new Boolean(groups[i].repInfo.m_ReplicateOriginalState)).toString()));
                  // The communication mode is written in lower case, so it must be non-null.
                  replPolicyElement.appendChild(createTextNode("communication-mode",groups[i].repInfo.m_CommunicationMode.toLowerCase()));
                  replPolicyElement.appendChild(createTextNode("redo-log-capacity",groups[i].repInfo.m_RedoLogCapacity));
                  replPolicyElement.appendChild(createTextNode("recovery-chunk-size",groups[i].repInfo.m_RecoveryChunkSize));
                  
                  Element aSyncReplicationElement = rootDoc.createElement("async-replication");
                  aSyncReplicationElement.appendChild(createTextNode("sync-on-commit",(new Boolean(groups[i].repInfo.m_SyncOnCommit)).toString()));
                  aSyncReplicationElement.appendChild(createTextNode("sync-on-commit-timeout",groups[i].repInfo.m_SyncOnCommitTimeOut));
                  aSyncReplicationElement.appendChild(createTextNode("repl-chunk-size",groups[i].repInfo.m_ReplicationChunkSize));
                  aSyncReplicationElement.appendChild(createTextNode("repl-interval-millis",groups[i].repInfo.m_ReplicationIntervalMillis));
                  aSyncReplicationElement.appendChild(createTextNode("repl-interval-opers",groups[i].repInfo.m_ReplicationIntervalOperations));
                  replPolicyElement.appendChild(aSyncReplicationElement);
                  
                  Element syncReplicationElement = rootDoc.createElement("sync-replication");
                  syncReplicationElement.appendChild(createTextNode("todo-queue-timeout",groups[i].repInfo.m_TodoQueueTimeout));
                  // hold-txn-lock always gets the ClusterXML default, not a value from the group.
                  syncReplicationElement.appendChild(createTextNode("hold-txn-lock", ClusterXML.HOLD_TXN_LOCK_DEFAULT_VALUE));
                  
                  // The same variable first builds the unicast element and then the multicast
                  // element; both go under sync-replication.
                  Element asyncChannelElement =rootDoc.createElement("unicast");
                  asyncChannelElement.appendChild(createTextNode("min-work-threads",groups[i].repInfo.m_MinUnicastWorkingThreads));
                  asyncChannelElement.appendChild(createTextNode("max-work-threads",groups[i].repInfo.m_MaxUnicastWorkingThreads));
                  syncReplicationElement.appendChild(asyncChannelElement);
                  
                  asyncChannelElement = rootDoc.createElement("multicast");
                  asyncChannelElement.appendChild(createTextNode("ip-group",groups[i].repInfo.m_IpGroup));
                  asyncChannelElement.appendChild(createTextNode("port",groups[i].repInfo.m_Port));
                  asyncChannelElement.appendChild(createTextNode("ttl",groups[i].repInfo.m_TTL));
                  asyncChannelElement.appendChild(createTextNode("min-work-threads",groups[i].repInfo.m_MinMulticastWorkingThreads));
                  asyncChannelElement.appendChild(createTextNode("max-work-threads",groups[i].repInfo.m_MaxMulticastWorkingThreads));
                  syncReplicationElement.appendChild(asyncChannelElement);
                  
                  replPolicyElement.appendChild(syncReplicationElement);
              }
              
              if (groups[i].loadBalInfo != null){
                 Element loadBalElement = rootDoc.createElement("load-bal-policy");
                 groupElement.appendChild(loadBalElement);
                 
                 loadBalElement.appendChild(createTextNode("load-bal-impl-class",groups[i].loadBalInfo.m_ImplementationClassName));
                 loadBalElement.appendChild(createTextNode("apply-ownership",String.valueOf(groups[i].loadBalInfo.isApplyOwnership())));
                 loadBalElement.appendChild(createTextNode("disable-parallel-scattering",String.valueOf(groups[i].loadBalInfo.isDisableParallelScattering())));
                 
                 int minThreadNumber = groups[i].loadBalInfo.getProxyBroadcatThreadpoolMinSize();
                 // Sizes of zero or below are replaced by the ClusterXML default text; for example
                 // a minimum of 0 writes the default while 4 writes "4".
                 String minThreadNumberValue = minThreadNumber <= 0 ? ClusterXML.PROXY_BROADCAST_THREADPOOL_MIN_SIZE_DEFAULT_VALUE :String.valueOf( minThreadNumber );
                 int maxThreadNumber = groups[i].loadBalInfo.getProxyBroadcatThreadpoolMaxSize();
                 String maxThreadNumberValue = maxThreadNumber <= 0 ? ClusterXML.PROXY_BROADCAST_THREADPOOL_MAX_SIZE_DEFAULT_VALUE : String.valueOf(maxThreadNumber);        
                 loadBalElement.appendChild(createTextNode("proxy-broadcast-threadpool-min-size", minThreadNumberValue ));
                 loadBalElement.appendChild(createTextNode("proxy-broadcast-threadpool-max-size", maxThreadNumberValue ));
                 
                 // Operation policies are written in the order write, read, take, notify, default,
                 // each only when it is set.
                 if (groups[i].loadBalInfo.m_WriteOperationsPolicy != null)
                    addLoadBalPolicy(members,rootDoc,loadBalElement,"write",groups[i].loadBalInfo.m_WriteOperationsPolicy);
                 
                 if (groups[i].loadBalInfo.m_ReadOperationsPolicy != null)
                    addLoadBalPolicy(members,rootDoc,loadBalElement,"read",groups[i].loadBalInfo.m_ReadOperationsPolicy);
                 
                 if (groups[i].loadBalInfo.m_TakeOperationsPolicy != null)
                    addLoadBalPolicy(members,rootDoc,loadBalElement,"take",groups[i].loadBalInfo.m_TakeOperationsPolicy);
                 
                 if (groups[i].loadBalInfo.m_NotifyOperationsPolicy != null)
                    addLoadBalPolicy(members,rootDoc,loadBalElement,"notify",groups[i].loadBalInfo.m_NotifyOperationsPolicy);
                 
                 if (groups[i].loadBalInfo.m_DefaultPolicy != null)
                    addLoadBalPolicy(members,rootDoc,loadBalElement,"default",groups[i].loadBalInfo.m_DefaultPolicy);
              }
              
              if (groups[i].failOverInfo != null){
                  Element failOverElement = rootDoc.createElement("fail-over-policy");
                  groupElement.appendChild(failOverElement);
                  
                  failOverElement.appendChild(createTextNode("fail-back",String.valueOf(groups[i].failOverInfo.isFailBackEnabled())));
                  failOverElement.appendChild(createTextNode("fail-over-find-timeout",String.valueOf(groups[i].failOverInfo.spaceFinderTimeout)));
                  
                  // Fail-over policies follow the same order and null rule as the load-balancing
                  // ones.
                  if (groups[i].failOverInfo.m_WriteFOPolicy != null)
                    addFailOverPolicy(members,rootDoc,failOverElement,"write",groups[i].failOverInfo.m_WriteFOPolicy);
                  
                  if (groups[i].failOverInfo.m_ReadFOPolicy != null)
                    addFailOverPolicy(members,rootDoc,failOverElement,"read",groups[i].failOverInfo.m_ReadFOPolicy);
                  
                  if (groups[i].failOverInfo.m_TakeFOPolicy != null)
                    addFailOverPolicy(members,rootDoc,failOverElement,"take",groups[i].failOverInfo.m_TakeFOPolicy);
                  
                  if (groups[i].failOverInfo.m_NotifyFOPolicy != null)
                    addFailOverPolicy(members,rootDoc,failOverElement,"notify",groups[i].failOverInfo.m_NotifyFOPolicy);
                  
                  if (groups[i].failOverInfo.m_DefaultFOPolicy != null)
                    addFailOverPolicy(members,rootDoc,failOverElement,"default",groups[i].failOverInfo.m_DefaultFOPolicy);
                  
                  // alternate-groups is attached only when the array has entries; an empty array
                  // builds the element but leaves it out of the document.
                  if (groups[i].failOverInfo.alterGroup != null){
                      Element alternateGroups = rootDoc.createElement("alternate-groups");
                      if (groups[i].failOverInfo.alterGroup.length > 0)
                        failOverElement.appendChild(alternateGroups);
                      
                      for (int j = 0; j < groups[i].failOverInfo.alterGroup.length; j++)
                        alternateGroups.appendChild(createTextNode("group",groups[i].failOverInfo.alterGroup[j]));
                  }
              }

          }
          
          return groups;
      }
      
      /**
       * Compares with equals and skips null slots, returning true at the first match.
       */
      private boolean contains(Object[] array,Object obj){
           for (int i = 0; i < array.length; i++){
               if (array[i] == null)
                   continue;
               
               if (array[i].equals(obj))
                   return true;
           }
           
           return false;
      }
      
      /**
       * Matches by member name rather than by object, skipping null entries.
       */
      private boolean containsInMembers(ClusterMemberInfo[] members,String member){
          for (int i = 0; i < members.length; i++)
             if (members[i] != null && members[i].memberName.equals(member))
                return true;
           
             return false;
      }
      
      /**
       * Returns the number of non-null entries and leaves the array unchanged.
       */
      private int trimNull(Object[] objects){
          int count = 0;
          for (int i = 0; i < objects.length; i++)
              if (objects[i] != null)
                  count++;
          
          return count;
      }
      
      /**
       * Fills the report tree and returns true when any rule fails. For each member and each group
       * containing it, the first such group is stored as the member's memo; every later group is
       * checked against that memo. For example, member m1 in replication groups A and B gives an
       * error under B that names A. Groups with fewer than two members are then flagged, and every
       * group node with no children gets a "No Errors." leaf.
       */
      private boolean verifyGroupSyntax(GroupInfo[] groups){
          //every group must have at least 2 members
          //every member can be defined in one group only
         
          boolean errors =false;
          
          HashSet groupsError = new HashSet();
          
          ClusterMemberInfo[] members = new ClusterMemberInfo[m_createGroupDialog.m_createMemDialog.getMemberListModel().size()];
          m_createGroupDialog.m_createMemDialog.getMemberListModel().copyInto(members);
          
          DefaultTreeModel treeModel = (DefaultTreeModel)reportTree.getModel(); 
          
          for (int i = 0; i < members.length; i++){
              for (int j = 0; j < groups.length; j++){
                  //verify group of member
                  if (contains(groups[j].groupMembers,members[i])){
                      GroupInfoMemo memo = (GroupInfoMemo)groupInfoTable.get(members[i].memberName);
                      
                      // A group gets its node the first time any of its members is found; groups
                      // with no members in the list get theirs only in the size check below.
                      GroupReportNode groupNode = (GroupReportNode)groupNodeTable.get(groups[j].groupName);
                      if (groupNode == null){
                         groupNode = new GroupReportNode(groups[j].groupName);
                         groupNodeTable.put(groups[j].groupName,groupNode);
                         treeModel.insertNodeInto(groupNode,m_rootNode,m_rootNode.getChildCount());
                      }
                      
                      // Without a default load-balancing policy, all four operation policies must
                      // be set; groupsError keeps this error to one per group even though the loop
                      // visits the group once for each member.
                      if (groups[j].loadBalInfo != null && !groupsError.contains(groups[j].groupName))
                          if (groups[j].loadBalInfo.m_DefaultPolicy == null)
                              if (groups[j].loadBalInfo.m_WriteOperationsPolicy == null || groups[j].loadBalInfo.m_ReadOperationsPolicy == null
                              || groups[j].loadBalInfo.m_TakeOperationsPolicy == null || groups[j].loadBalInfo.m_NotifyOperationsPolicy == null){
                               treeModel.insertNodeInto(new GroupErrorNode("Default LoadBalancing policy not defined...","Default LoadBalancing Policy not defined in group <" + groups[j].groupName + ">."), groupNode,groupNode.getChildCount());
                                   errors = true;
                                   groupsError.add(groups[j].groupName);
                              }
                      
                      //member does not defined in any group
                      if (memo == null){
                          memo = new GroupInfoMemo(groups[j].groupName);
                          memo.replic = groups[j].repInfo != null;
                          memo.loadBalan = groups[j].loadBalInfo != null;
                          memo.failOver = groups[j].failOverInfo != null;
                          groupInfoTable.put(members[i].memberName,memo);
                          
                          continue;
                      }
                      
                      //one member can defined in one replication group only
                      if (groups[j].repInfo != null && memo.replic){
                          treeModel.insertNodeInto(new GroupErrorNode("Wrong member: " + members[i].memberName + " definition...","This member: <" + members[i].memberName + "> can be defined only in one Replication group.\nThe member was already defined in <" + memo.groupName + "> Replication group."), groupNode,groupNode.getChildCount());
                          errors = true;
                      }
                      
                      // A load-balancing group clashes with an earlier load-balancing group and
                      // also with an earlier fail-over group.
                      if (groups[j].loadBalInfo != null){
                          //one member can be defined in one loadBal group only
                          if (memo.loadBalan){
                             treeModel.insertNodeInto(new GroupErrorNode("Wrong member: " + members[i].memberName + " definition...","This member: <" + members[i].memberName + "> can be defined only in one LoadBalancing group.\nThe member was already defined in <" + memo.groupName + "> LoadBalancig group."), groupNode,groupNode.getChildCount());
                              errors = true;
                          }
                          
                          //one member can't defined in loadbal group and in the same time in failover
                          if (memo.failOver){
                               treeModel.insertNodeInto(new GroupErrorNode("Wrong member: " + members[i].memberName + " definition...","This member: <" + members[i].memberName + "> can't be defined in different LoadBalancing and FailOver groups.\nCheck definition of <" + memo.groupName + "> and <" + groups[j].groupName + "> groups."), groupNode,groupNode.getChildCount());
                               errors = true;
                          }
                          
                      }
                      // A fail-over group clashes with an earlier fail-over group and also with an
                      // earlier load-balancing group.
                      if (groups[j].failOverInfo != null){
                          if (memo.failOver){
                              treeModel.insertNodeInto(new GroupErrorNode("Wrong member: " + members[i].memberName + " definition...","This member: <" + members[i].memberName + "> can be defined only in one FailOver group.\nThe member was already defined in <" + memo.groupName + "> FailOver group."), groupNode,groupNode.getChildCount());
                              errors = true;
                          }
                          
                          if (memo.loadBalan){
                              treeModel.insertNodeInto(new GroupErrorNode("Wrong member: " + members[i].memberName + " definition...","This member: <" + members[i].memberName + "> can't be defined in different FailOver and LoadBalancing groups.\nCheck definition of <" + memo.groupName + "> and <" + groups[j].groupName + "> groups."), groupNode,groupNode.getChildCount());
                              errors = true;
                          }
                          
                          
                      }
                  } //contains
              }  //for groups
          }  //for members
          
        //every group must have at least 2 members
          for (int i = 0; i < groups.length; i++)
              if ( trimNull(groups[i].groupMembers) <= 1 ){
                 GroupReportNode groupNode = (GroupReportNode)groupNodeTable.get(groups[i].groupName);
                 if (groupNode == null){
                    groupNode = new GroupReportNode(groups[i].groupName);
                    treeModel.insertNodeInto(groupNode,m_rootNode,m_rootNode.getChildCount());
                 }
                 treeModel.insertNodeInto(new GroupErrorNode("Missing number of members...","This group: <" + groups[i].groupName + "> should contain at least 2 members."), groupNode,groupNode.getChildCount());
                  errors = true;
              }
          
         // Group nodes still without children get the "No Errors." leaf, and every group node is
         // expanded so its results show.
         for (int i=0;i<m_rootNode.getChildCount();i++){
			
             DefaultMutableTreeNode child = (DefaultMutableTreeNode)m_rootNode.getChildAt(i);
			
			if (child.getChildCount() <= 0)
                treeModel.insertNodeInto(new GroupNormalNode("No Errors."),child,child.getChildCount());
			
             TreeNode[] nodes = treeModel.getPathToRoot(child);
			TreePath path = new TreePath(nodes);
			reportTree.expandPath(path);
		}
          
          return errors;
      }
      
	/**
	 * Rebuilds the document, the tree and the preview from the current wizard state and returns
	 * true when verification found errors.
	 */
	public boolean validateClusterConfiguration() throws Exception{
            
         boolean errorsExist = false;
         
         // Clearing the tables and nodes first stops group nodes and member memos from an earlier
         // run being reused.
         groupNodeTable.clear();
         groupInfoTable.clear();
         m_rootNode.removeAllChildren();
         ((DefaultTreeModel)reportTree.getModel()).reload();
         viewErrorButton.setEnabled(false);  
         
		javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
       
		javax.xml.parsers.DocumentBuilder documentBuilder = factory.newDocumentBuilder();
		// rootDoc must exist before any createTextNode call below, since every text element is
		// made in it.
		rootDoc = documentBuilder.newDocument();
            
           //cluster-config
           Element configElement = rootDoc.createElement("cluster-config");
           String clusterName = m_createGroupDialog.m_createMemDialog.m_newCluster.getClusterName();
           //set title
           String clusterFilePath = m_createGroupDialog.m_createMemDialog.m_newCluster.getClusterFilePath();
           viewFileDialog.setTitle("XML Preview " + clusterFilePath);
           //set title end
           configElement.appendChild(createTextNode("cluster-name",clusterName));
           
           //dist-cache
           Element distCacheElement = rootDoc.createElement("dist-cache");
			distCacheElement.appendChild(createTextNode("config-name",m_createGroupDialog.m_createMemDialog.m_newCluster.getDCacheConfigName()));
			configElement.appendChild(distCacheElement);
        
		   // notify recovery
           configElement.appendChild(createTextNode("notify-recovery", ClusterXML.NOTIFY_RECOVERY_DEFAULT_VALUE));
           
           //cache-loader
           configElement.appendChild(createCacheLoaderTags(rootDoc));
          
           //mirror-service
           configElement.appendChild(createMirrorServiceTags(rootDoc));
           
           //cluster-members
           Element clusterMembersElement = rootDoc.createElement("cluster-members");
           configElement.appendChild(clusterMembersElement);
           // Members are written first because createGroups prunes groups against the array
           // returned here.
           ClusterMemberInfo[] members = createClusterMembers(rootDoc,clusterMembersElement);
           
           //groups
           Element groupsElement = rootDoc.createElement("groups");
           configElement.appendChild(groupsElement);
           // Groups are written before verification because verifyGroupSyntax reads the member
           // arrays that createGroups has pruned.
           GroupInfo[] groups = createGroups(members,rootDoc,groupsElement);
           
           //verifying group
           errorsExist = verifyGroupSyntax(groups);
           
           // The old output becomes the comparison bytes before it is replaced, so createFile
           // skips writing when a validation gives the same XML as the one before it.
           if (byteArray != null)
                previousByteArray = byteArray.toByteArray();
           
           byteArray = new ByteArrayOutputStream();
           // Serializes the config element through JSpaceUtilities.domWriter into a new buffer.
           JSpaceUtilities.domWriter(configElement,new PrintStream(byteArray),"");
            // toString decodes the bytes with the platform default charset for the preview text.
            viewFileDialog.setText(byteArray.toString());
            // Closing a ByteArrayOutputStream has no effect, so createFile can still read its
            // bytes.
            byteArray.close();
            
            return errorsExist;
	 }
	
	/**
	 * Writes a mirror-service section with the ClusterXML defaults and a fixed lookup URL; no
	 * value comes from the wizard.
	 */
	private Element createMirrorServiceTags(Document rootDoc){
		Element mirrorElement = rootDoc.createElement("mirror-service");
		
		mirrorElement.appendChild(createTextNode("enabled",ClusterXML.MIRROR_SERVICE_ENABLED_DEFAULT_VALUE));
		mirrorElement.appendChild(createTextNode("url" ,"jini://*/mirror-service_container/mirror-service"));
		mirrorElement.appendChild(createTextNode("bulk-size",ClusterXML.MIRROR_SERVICE_BULK_SIZE_DEFAULT_VALUE));
		mirrorElement.appendChild(createTextNode("interval-millis",ClusterXML.MIRROR_SERVICE_INTERVAL_MILLIS_DEFAULT_VALUE));
		mirrorElement.appendChild(createTextNode("interval-opers",ClusterXML.MIRROR_SERVICE_INTERVAL_OPERS_DEFAULT_VALUE));
		
		return mirrorElement;
	}
	
	/**
	 * Writes the two data-source entries as literal ${...} property placeholders.
	 */
	private Element createCacheLoaderTags(Document rootDoc){
		Element cacheLoaderElement = rootDoc.createElement("cache-loader");
		
		cacheLoaderElement.appendChild(createTextNode("external-data-source" , "${com.gs.cluster.cache-loader.external-data-source}"));
		cacheLoaderElement.appendChild(createTextNode("central-data-source" , "${com.gs.cluster.cache-loader.central-data-source}"));
		
		return cacheLoaderElement;
	}
        
        /**
         * Needs a prior validateClusterConfiguration, since byteArray is read here. Returns false
         * without writing when the bytes equal previousByteArray; after a write the written bytes
         * are kept, so calling again with no new validation returns false.
         */
        public boolean createFile(String path) throws IOException{
            
            if (Arrays.equals(previousByteArray,byteArray.toByteArray()))
              return false;
            
            FileOutputStream fileStream = new FileOutputStream(path);
            fileStream.write(byteArray.toByteArray());
            fileStream.close();
            previousByteArray = byteArray.toByteArray();
            
            return true;
        }
        
        /**
         * A null previousByteArray never equals the current bytes, so the next createFile always
         * writes.
         */
        public void reset(){
            previousByteArray = null;
        }
  
    /**
     * With a null node, takes the last element of the tree's selected path as the error node,
     * which the button's enabling rule makes an error node; the dialog shows its description with
     * the error icon and a single default option.
     */
    private void viewGroupError(GroupErrorNode node){
        if (node == null){
            TreePath path = reportTree.getSelectionPath();
            node = (GroupErrorNode)path.getPath()[path.getPath().length - 1];    
        }
        JOptionPane.showConfirmDialog(this,node.getErrorDescription(),"Error",JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE,ResourcesInfo.ERROR_ICON);
    }
    
}
