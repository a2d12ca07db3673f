/*
 * A modal Swing dialog that keeps an ordered list of filter settings (FiltersInfo objects in a
 * DefaultListModel) and lets the user add, copy, edit, rename, remove, enable or disable and
 * reorder them; a filter's row position is its priority, and getFiltersInfo returns the entries in
 * that order. Editing goes through two FilterDetailsDialog instances built in jbInit, one for
 * ordinary filters and one for the entry named DefaultSecurityFilter. Editing or toggling that
 * security entry first passes adminAuthentication, which checks the login dialog against the
 * account given to setAdminAccount. A list selection listener keeps the buttons in step with the
 * selected row.
 */
package com.torvelio.tools.filters;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.torvelio.core.Constants;
import com.torvelio.core.IJSpace;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.core.filters.FiltersInfo;
import com.torvelio.core.filters.GenericPrincipal;
import com.torvelio.core.filters.UserDefinedRole;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.support.DesCipher;
import com.torvelio.tools.cluster.ListItemAlreadyExistsException;
import com.torvelio.tools.cluster.ResourcesInfo;
import com.torvelio.tools.spacebrowser.LoginDialog;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.SpaceConfigAdvancedPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  Sort Filter Dialog box.
 */
public class SortFiltersDialog
    extends JDialog {

  // Sort filter panel
  public JPanel optionPanel = new JPanel();
  
  // Filter name
  public JLabel filterNameLabel = new JLabel();
  public JPanel buttonPanel = new JPanel();
  public JPanel southPanel = new JPanel();
  public JPanel editButtonPanel = new JPanel();
  public JPanel moveButtonPanel = new JPanel();
  public JButton moveDownButton = new JButton();
  public JButton moveUpButton = new JButton();
  public JButton addButton = new JButton();
  public JButton removeButton = new JButton();
  public JButton editButton = new JButton();
  public JButton renameButton = new JButton();
  public JButton newLikeButton = new JButton();
  public JButton cancelButton = new JButton();
  public JButton enableButton = new JButton();
  public ImageIcon enabledIcon = new ImageIcon();
  public ImageIcon disabledIcon = new ImageIcon();
  /**
   * Holds only FiltersInfo objects; every cast of a model item or selected value in this class
   * relies on that.
   */
  public DefaultListModel m_filterModel = new DefaultListModel();
  public JListExt m_filterList = new JListExt( m_filterModel );
  /**
   * Set only by the constructor that takes a SpaceConfigAdvancedPanel; null otherwise, so the
   * enable handler checks it before notifying the panel.
   */
  public SpaceConfigAdvancedPanel m_parentDialog;
  /**
   * Set only by the JFrame constructor; getSpaceProxy needs it.
   */
  public SpaceBrowser m_spaceBrowser;  
  public FilterDetailsDialog m_filterWizardDialog; 
  /**
   * Used only for the DefaultSecurityFilter entry, while m_filterWizardDialog handles every other
   * filter and holds the user permission table.
   */
  public FilterDetailsDialog m_defaultSecurityDialog;
  private LoginDialog m_loginDialog;
  /**
   * While this is null, adminAuthentication rejects every login at the user name check.
   */
  private GenericPrincipal m_adminAccount;
  /**
   * Created on the first password check and reused afterwards.
   */
  private DesCipher m_encrypter;
  private static SortFiltersDialog instance = null;
  /**
   * Inserted into the login prompt text; if it was never set, string concatenation shows the word
   * null there.
   */
  private String  curContainerName;

  // DefaultListCellRenderer
  private static class FilterRenderer extends DefaultListCellRenderer {
	    public ImageIcon filterIcon = new ImageIcon(getClass().getResource("/image/cluster-wizard/filterIcon.gif"));
	    public ImageIcon defaultFilterIcon = new ImageIcon(getClass().getResource("/image/cluster-wizard/defaultFilterIcon.gif"));
	    
	    /**
	     * Draws disabled filters in red and enabled ones in black, on top of the selection colours
	     * and text that the superclass call has already set.
	     */
	    public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {
	        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	        if (value == null)
	            return this;
	        FiltersInfo fi = (FiltersInfo)value;
	        if (fi.enabled)
	            this.setForeground( Color.black );
	        else
	            this.setForeground( Color.red );

	        // The name is matched ignoring case, and this entry gets the same distinct icon
	        // whether it is enabled or not.
	        if ( fi.filterName.equalsIgnoreCase("DefaultSecurityFilter")) {
	            if (fi.enabled)
	                setIcon( defaultFilterIcon );
	            else
	                setIcon( defaultFilterIcon );
	        }
	        else
	        	setIcon( filterIcon );
	        return this;
	    }
	}

  /**
   * JList whose lookups match filter names exactly, so case matters, unlike the equalsIgnoreCase
   * checks in the renderer and the selection listener.
   */
  static class JListExt extends JList{

	/**
	 * Private, so only the enclosing dialog can create one.
	 */
	private JListExt(DefaultListModel model){
		super(model);
	}
	
	/**
	 * throws ListItemAlreadyExistsException if a filter with this name exists in this list,
	 * otherwise returns false
	 */
	public boolean contains(String filterName) 
		throws ListItemAlreadyExistsException{
		// Callers treat the exception as the "found" signal. When the loop ends without a match
		// the method returns false, so it never returns true.
		DefaultListModel model = (DefaultListModel)getModel();
		FiltersInfo fi;
				
		for(int i=0; i < model.getSize(); i++){
			fi = (FiltersInfo)model.get(i);
			if (filterName.equals(fi.filterName) ){
			   throw new ListItemAlreadyExistsException
	   			("The fiter: "+filterName+" already exists.");
			}
		}//for
		return false;
	}
	
	/**
	 * return FiltersInfo object from list by filter name
	 */
	public Object getItem(String filterName) {
		// Selecting the match fires the selection listener and updates the buttons, so a plain
		// lookup also moves the user's selection.
		DefaultListModel model = (DefaultListModel)getModel();
		FiltersInfo fi;

		for(int i=0; i < model.getSize(); i++){
			fi = (FiltersInfo)model.get(i);
			if (filterName.equals(fi.filterName) ){
				setSelectedIndex(i);	// select the found item
				return fi;
			}
		}//for
		// No match gives null; callers that look up DefaultSecurityFilter read its fields
		// directly, so that entry must stay in the list, and the selection listener disables
		// Remove for it.
		return null;		
	}	
  }//JListExt
	
  /**
   * JDialog owner: the login dialog belongs to this dialog, and m_spaceBrowser stays null.
   */
  public SortFiltersDialog( JDialog dialog,
                            String title,
                            boolean modal ) {
    super(dialog, title, modal);
    m_loginDialog = new LoginDialog(this,"Administrator Login",true );
    try {
      // UI build errors are only printed, so the constructor still returns a dialog that may be
      // only partly built.
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * JFrame owner: takes the SpaceBrowser singleton so getSpaceProxy works, and the login dialog is
   * created without an owner.
   */
  public SortFiltersDialog( JFrame dialog,
                            String title,
                            boolean modal ) {
      super(dialog, title, modal);
      m_spaceBrowser  = SpaceBrowser.getInstance();
      m_loginDialog =new LoginDialog("Administrator Login",true );
      try {
          jbInit();
      } catch (Exception e) {
          e.printStackTrace();
      }
}

  
  public SortFiltersDialog( SpaceConfigAdvancedPanel parentDialog ) {
    // The title given here is replaced by setTitle in jbInit.
    super( parentDialog.m_spaceBrowser, "Create new Filter", true);
    m_parentDialog = parentDialog;
	m_loginDialog = new LoginDialog(this,"Administrator Login",true );	
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  

  /**
   * Order matters: the detail dialogs exist before setDefaultFilterConfig clears their user table,
   * and the list is seeded before the listeners are added, so that first selection does not run
   * the selection listener.
   */
  public void jbInit() throws Exception {
	  m_filterWizardDialog = new FilterDetailsDialog(this);
	  m_defaultSecurityDialog = new FilterDetailsDialog(this);
	  	  
	  m_filterList.setCellRenderer(new FilterRenderer());    
      getContentPane().setLayout(new BorderLayout());
      optionPanel.setLayout(new BorderLayout());
      // With request focus disabled, clicking a button does not take keyboard focus away from the
      // list.
      addButton.setRequestFocusEnabled(false);
      removeButton.setRequestFocusEnabled(false);
      editButton.setRequestFocusEnabled(false);
      newLikeButton.setRequestFocusEnabled(false);
      enableButton.setRequestFocusEnabled(false);
      buttonPanel.setLayout(new BorderLayout());
      m_filterList.setBorder(BorderFactory.createLoweredBevelBorder());
      editButtonPanel.setLayout(new VerticalFlowLayout());
      moveDownButton.setRequestFocusEnabled(false);
      moveUpButton.setRequestFocusEnabled(false);
      moveButtonPanel.setLayout(new VerticalFlowLayout());
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
      renameButton.setRequestFocusEnabled(false);
      addButton.setIcon(getImage("newGroup.gif"));
      newLikeButton.setIcon(getImage("newLikeGroup.gif"));
      removeButton.setIcon(getImage("removeGroup.gif"));
      moveUpButton.setIcon(getImage("moveUp.gif"));
      renameButton.setIcon(getImage("renameGroup.gif"));
      moveDownButton.setIcon(getImage("moveDown.gif"));
      editButton.setIcon(getImage("editGroup.gif"));
      // The button shows the icon of the action it will take, so enabledIcon appears when the
      // selected filter is currently disabled.
      enabledIcon = getImage("enabledButton.gif");
      disabledIcon = getImage("errorTreeSmall.gif");
      // Matches the initial "Disable" text, since the seeded security filter starts enabled.
      enableButton.setIcon( disabledIcon );      
      optionPanel.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(), "Filters Configuration"),
                                                               BorderFactory.createEmptyBorder(0, 5, 5, 0)));
      filterNameLabel.setText("Filter Names:");
      setTitle("Filter Management");
      southPanel.setLayout(new BorderLayout());
      cancelButton.setText("Close");
      southPanel.setBorder(BorderFactory.createEmptyBorder(5, 0,5, 5));
      getContentPane().add(optionPanel, BorderLayout.CENTER);
      optionPanel.add(filterNameLabel, BorderLayout.NORTH);
      optionPanel.add(new JScrollPane(m_filterList), BorderLayout.CENTER);
      optionPanel.add(buttonPanel, BorderLayout.EAST);
      buttonPanel.add(editButtonPanel, BorderLayout.NORTH);
      editButtonPanel.add(addButton, null);
      editButtonPanel.add(newLikeButton, null);
      editButtonPanel.add(editButton, null);
      editButtonPanel.add(renameButton, null);
      editButtonPanel.add(removeButton, null);
      editButtonPanel.add(enableButton, null);
      buttonPanel.add(moveButtonPanel, BorderLayout.SOUTH);
      moveButtonPanel.add(moveUpButton, null);
      moveButtonPanel.add(moveDownButton, null);
      getContentPane().add(southPanel, BorderLayout.SOUTH);
      southPanel.add(cancelButton, BorderLayout.EAST);
      addButton.setText("New...");
      addButton.setHorizontalAlignment(SwingConstants.LEADING);
      newLikeButton.setText("New Like...");
      newLikeButton.setHorizontalAlignment(SwingConstants.LEADING);
      editButton.setText("Edit...");
      editButton.setHorizontalAlignment(SwingConstants.LEADING);
      renameButton.setText("Rename...");
      renameButton.setHorizontalAlignment(SwingConstants.LEADING);
      removeButton.setText("Remove");
      removeButton.setHorizontalAlignment(SwingConstants.LEADING);
      moveUpButton.setText("Up Priority");
      moveUpButton.setHorizontalAlignment(SwingConstants.LEADING);
      moveDownButton.setText("Down Priority");
      moveDownButton.setHorizontalAlignment(SwingConstants.LEADING);
      enableButton.setText("Disable");
      enableButton.setHorizontalAlignment(SwingConstants.LEADING);
      
      // Single selection, so getSelectedIndex and getSelectedValue always refer to the one row the
      // handlers act on.
      m_filterList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
      pack();
      
      // always add the default security filter
      setDefaultFilterConfig(null);

      //init control buttons
      moveDownButton.setEnabled(false);
      // These must be disabled by hand because the listener did not run for the seeded row. Edit
      // and enable stay on, and both act on the seeded security entry.
      moveUpButton.setEnabled(false);
      removeButton.setEnabled(false);
      renameButton.setEnabled(false);
      newLikeButton.setEnabled(false);

      // Close only disposes the window; the model remains readable through getFiltersInfo.
      cancelButton.addActionListener(new ActionListener() {
        public void actionPerformed( ActionEvent e ) {
          dispose();
        }
      });

      m_filterList.addMouseListener(new MouseAdapter() {
    	  public void mouseClicked( MouseEvent e ) {
    		  if(e.getClickCount() == 2){
    			  // locationToIndex gives -1 only for an empty list. A click below the last row
    			  // resolves to the nearest row, and editFilter then edits whatever row is
    			  // currently selected.
    			  if(m_filterList.locationToIndex(e.getPoint())==-1)
    				  return;
    			  
				// A null proxy wrapper means editing the security filter always asks for the
				// administrator login.
				editFilter( null );
      		}
        }
      });

      removeButton.addActionListener(new ActionListener() {
        public void actionPerformed( ActionEvent e ) {
          removeFilter();
        }
      });
      
      editButton.addActionListener(new ActionListener() {
          public void actionPerformed( ActionEvent e ) {
        	  editFilter( null );
          }
        });
      
      moveDownButton.addActionListener(new ActionListener() {
          public void actionPerformed( ActionEvent e ) {
            moveDownButton();
          }
        });
      
      moveUpButton.addActionListener(new ActionListener() {
          public void actionPerformed( ActionEvent e ) {
            moveUpButton();
          }
        });

      renameButton.addActionListener(new ActionListener() {
        public void actionPerformed( ActionEvent e ) {
          renameFilter();
        }
      });
      
      newLikeButton.addActionListener(new ActionListener() {
          public void actionPerformed( ActionEvent e ) {
        	  createFilterNewLike();
          }  
        });

      addButton.addActionListener(new ActionListener() {
    	  public void actionPerformed( ActionEvent e ) {
    		  // Opens the wizard on a blank FiltersInfo with the new-entry flag, the same false
    		  // flag setFiltersInfo uses to append rather than replace.
    		  FiltersInfo fi = new FiltersInfo(); // create new wizard data
    		  m_filterWizardDialog.showWizardData( fi, false);
          }
          
        });
      
      enableButton.addActionListener(new ActionListener() {
          public void actionPerformed( ActionEvent e ) {
        	  FiltersInfo fi = (FiltersInfo)m_filterList.getSelectedValue();

        	  // Only the security filter needs an administrator login to toggle; any other filter
        	  // toggles at once.
        	  if((fi.isDefaultSecurityFilter()) &&
        		  (!adminAuthentication()))
        		  return; // authentication failed or canceled by user
      		      		  
        	  // The model holds this same object, so changing its flag in place and repainting is
        	  // enough; no model set call is needed.
        	  if(fi.enabled) {
        		  fi.enabled = false;
        		  enableButton.setText("Enable");
        		  enableButton.setIcon(enabledIcon);
        	  }
        	  else {
        		  fi.enabled = true;
        		  enableButton.setText("Disable");
        		  enableButton.setIcon(disabledIcon);
        	  }
        	  // Only the panel constructor supplies a parent, so only then is the panel told the
        	  // new security filter state.
        	  if(fi.filterName.equals("DefaultSecurityFilter") && m_parentDialog != null) {
        		  m_parentDialog.setUserPermissionEnabled(fi.enabled);
        	  }
        	  m_filterList.repaint();
          }
          
        });

      m_filterList.addListSelectionListener(new ListSelectionListener() {
    	  public void valueChanged( ListSelectionEvent ev ) {
    		  // With single selection, the anchor is the last selected row, or -1 if nothing has
    		  // been selected yet; it drives both scrolling and the move buttons below.
    		  int selectedIndex = m_filterList.getAnchorSelectionIndex();
    		  m_filterList.ensureIndexIsVisible(selectedIndex);    		     		  
    		  FiltersInfo fi = (FiltersInfo)m_filterList.getSelectedValue();
    		  
    		  // A null value means the selection was cleared, and the edit buttons then keep their
    		  // previous enabled state.
    		  if(fi != null){
	    		  if(fi.enabled) {
	    			  enableButton.setText("Disable");
	    			  enableButton.setIcon(disabledIcon);
	    		  }
	    		  else {
	    			  enableButton.setText("Enable");
	    			  enableButton.setIcon(enabledIcon);
	    		  }
	    		  
                  // built-in filters cannot be removed, renamed, copied or edited
                  boolean removable = true;
                  // Names are compared ignoring case, so a filter renamed to "statistics" is also
                  // locked.
                  if(fi.filterName.equalsIgnoreCase("DefaultSecurityFilter")){
                      removable = false;
                  }
                  else if(fi.filterName.equalsIgnoreCase("Statistics")){
                      removable = false;
                  }
                  removeButton.setEnabled(removable);
                  renameButton.setEnabled(removable);
                  newLikeButton.setEnabled(removable);
                  editButton.setEnabled(removable);
	    		}

    		  // top item
	    	  if((m_filterModel.size() > 1) && (selectedIndex > 0))
	    	  	moveUpButton.setEnabled(true); 
	    	  else
		    	moveUpButton.setEnabled(false); 

	    	  // last item
	    	  if((m_filterModel.size() > 1) && ((selectedIndex+1) < m_filterModel.size()))
		    	moveDownButton.setEnabled(true);
	    	  else
		    	moveDownButton.setEnabled(false);
          }          
        });
   }

  /**
   * get buttons icons
   */
  private ImageIcon getImage(String imageName){
	  // Looked up on the classpath under the cluster wizard image folder.
	  return new ImageIcon(getClass().getResource("/image/cluster-wizard/" + imageName));
  }
  
  /**
   * set current filter settings
   */
  public void setFiltersInfo(FiltersInfo fi, boolean editMode)
  {
      // Edit mode overwrites the selected row, so a row must be selected. New mode appends the
      // entry and selects it, which runs the selection listener.
      if ( editMode ) {
        int index = m_filterList.getSelectedIndex();
        m_filterModel.set( index, fi );
      }
      // new Filter
      else{
        m_filterModel.addElement(fi);
        m_filterList.setSelectedIndex( m_filterModel.getSize() - 1 );
      }

      
  }

  /**
   * set all filters settings
   */
  public void addFiltersInfo(FiltersInfo[] fis) {
	  // copy source data
	  FiltersInfo[] dest = new FiltersInfo[fis.length];
	  for(int i=0; i<fis.length; i++){
		  // The list keeps each entry's clone() result rather than the caller's objects.
		  dest[i] = (FiltersInfo)fis[i].clone();
	  }
	  // Replaces everything, including the security filter added by jbInit, so the given array
	  // must carry its own DefaultSecurityFilter entry if later lookups are to find it.
	  m_filterModel.removeAllElements();
	  
	  // The permission table is refilled only from an entry named DefaultSecurityFilter (any case)
	  // whose usersInfo is not null.
	  m_filterWizardDialog.clearUserPermissionTable(); // clear old users info
	  
	  for(int i=0; i<dest.length; i++) {
		  if(dest[i].usersInfo != null) // found users info
			  if(dest[i].filterName.equalsIgnoreCase("DefaultSecurityFilter")) {
				  for(int j = 0; j<dest[i].usersInfo.length; j++){
					  m_filterWizardDialog.addUserInfo(dest[i].usersInfo[j], false);
				  	}
			  }
		  
		  // The braceless nested if only guards the user loop; every entry is added whatever its
		  // name or usersInfo.
		  m_filterModel.addElement(dest[i]);
		  // Selecting after each add runs the listener once per entry and leaves the last entry
		  // selected.
		  m_filterList.setSelectedIndex( m_filterModel.getSize() - 1 );
	  }	  
  }
  
  /**
   * set default security filter configuration
   */
  public void setDefaultFilterConfig(final GenericPrincipal[] usersInfo) {
	  	// Builds the built-in security filter, marked secured and hooked before write, take and
	  	// read; a null usersInfo leaves the permission table empty.
	  	FiltersInfo filtersInfo = new FiltersInfo();
	  	filtersInfo.secured = true;
	  	filtersInfo.beforeWrite = true; 
	  	filtersInfo.beforeTake = true; 
	  	filtersInfo.beforeRead = true; 
	  	filtersInfo.usersInfo = usersInfo;
	  	filtersInfo.filterName = "DefaultSecurityFilter";
	  	filtersInfo.filterClassName  = Constants.Filter.FILTER_SECURITY_CLASSNAME_DEFAULT;
	  	filtersInfo.paramURL = "default-users";
	    
	  	// Goes through addFiltersInfo, so the list ends up holding only this one entry.
	  	addFiltersInfo(new FiltersInfo[] {filtersInfo}); // add default security filter to basic filters list
  }
  
  public void setUserDefinedRoles(UserDefinedRole[] roles) {
	  // Reaches only the ordinary filter wizard, not m_defaultSecurityDialog.
	  m_filterWizardDialog.setUserDefinedRoles(roles);
  }
  
  public boolean isFilterExists(String fi)
    throws ListItemAlreadyExistsException {
    // Never returns true; a duplicate name is reported only by the exception.
    return m_filterList.contains( fi );
  }

  /**
   * Swaps the selected row with the one above and keeps it selected. The listener enables the
   * button only when the index is above 0. For example, with [A, B, C] and C selected, B moves to
   * index 2, C moves to index 1, and index 1 is selected.
   */
  public void moveUpButton() {
	  Object selectedItem = m_filterList.getSelectedValue();
	  int index = m_filterList.getSelectedIndex();
	  Object item = m_filterModel.get(index-1);
	  m_filterModel.set(index-1, selectedItem);
	  m_filterModel.set(index, item);
	  m_filterList.setSelectedIndex(index-1);
  }
  
  /**
   * Mirror of moveUpButton; the listener enables it only when the index is below size minus 1, so
   * index+1 is a valid row.
   */
  public void moveDownButton() {
	  Object selectedItem = m_filterList.getSelectedValue();
	  int index = m_filterList.getSelectedIndex();
	  Object item = m_filterModel.get(index+1);
	  m_filterModel.set(index+1, selectedItem);
	  m_filterModel.set(index, item);
	  m_filterList.setSelectedIndex(index+1);
  }
  /**
   * edit Filter
   */
  public boolean editFilter(final JSpaceProxyWrapper spaceProxyWrapper) {
	  // Needs a selected row. The result is false only when the security filter login fails or is
	  // cancelled.
	  FiltersInfo fi = (FiltersInfo)m_filterList.getSelectedValue();
	  if(fi.isDefaultSecurityFilter()){	      
	      return editDefaultSecurityFilter(spaceProxyWrapper);
	  }
	  else {
	      m_filterWizardDialog.showWizardData( fi, true);
	  }
	  return true;
  }
  
  public boolean editDefaultSecurityFilter(final JSpaceProxyWrapper spaceProxyWrapper){
      // The login is skipped when a wrapper says it has already done it. After a successful login
      // through a wrapper, the wrapper is marked, so later edits through it skip the prompt.
      if ((spaceProxyWrapper == null) || (!spaceProxyWrapper.isLoginProcessed())){
          // admin authentication
          if ( ! adminAuthentication() ) 
              return false;   // authentication failed or canceled by user
          if(spaceProxyWrapper != null)
              spaceProxyWrapper.setLoginProcessed(true);
      }
      // Looking the entry up by name also selects it in the list.
      FiltersInfo fi = (FiltersInfo)m_filterList.getItem("DefaultSecurityFilter");
      m_defaultSecurityDialog.showWizardData( fi, true);
	  return true;
  }

  public void setAdminAccount( final GenericPrincipal adminAccount ) {
      // Its password is kept in encrypted form and is decrypted only when adminAuthentication
      // compares it.
      m_adminAccount = adminAccount;
  }

  public void setCurContainerName(String name){
	  this.curContainerName = name;    
  }
  
  /**
   * admin authentication dialog processing
   * @return true if the user confirmed the login with the correct administrator name and password
   */
  public boolean adminAuthentication(){
      // The user name is filled in only when an account exists and the security filter is on. The
      // check selects the security entry as a side effect.
      m_loginDialog.clean();
      if (m_adminAccount != null && isDefaultSecurFilterEnabled())
      	  m_loginDialog.setUsername(m_adminAccount.getUserName());
      
      m_loginDialog.setDescription("<html>Please specify [" + curContainerName + 
											"] container administrator user name and password</html>");      
      
      // The login dialog was built modal, so this call blocks until the user closes it.
      m_loginDialog.setVisible(true);

      if ( ! m_loginDialog.isPressedOK()) { // user canceled
          return false;
      }      

      // Exact, case-sensitive user name match; with no account set, every attempt ends here.
      if(m_adminAccount == null || !m_loginDialog.getUsername().equals(m_adminAccount.getUserName())){
      	JOptionPane.showMessageDialog(m_loginDialog,
      								  "<html>Invalid Administrator user name.<br>Please provide correct administrator user name.</html>",
      								  "Administrator Login",
      								  JOptionPane.ERROR_MESSAGE);
      	return false;
      }

  	  if(m_encrypter == null)
        m_encrypter = DesCipher.getDefault();
  	  
  	  // The typed password is compared with the stored password decrypted through the default
  	  // DesCipher.
  	  if(!(m_loginDialog.getPassword().equals(m_encrypter.decryptString(m_adminAccount.getPassword())))){
      	JOptionPane.showMessageDialog(m_loginDialog,
      								  "<html>Invalid Administrator user name.<br>Please provide correct administrator password.</html>",
      								  "Administrator Login",
      								  JOptionPane.ERROR_MESSAGE);
      	return false;
      }
      
      return true;
  }
  
  /**
   * Requires the DefaultSecurityFilter entry to be present, and selects it.
   */
  public boolean isDefaultSecurFilterEnabled() {
	  FiltersInfo fi = (FiltersInfo)m_filterList.getItem("DefaultSecurityFilter");

	  return fi.enabled;
  }
  
  public void setDefaultSecurFilterEnabled(boolean enabled) {
	  // getItem selects this entry, so the enable button text set below matches the row now shown
	  // as selected. Unlike the enable button handler, this does not notify the parent panel.
	  FiltersInfo fi = (FiltersInfo)m_filterList.getItem("DefaultSecurityFilter");

	  if (!enabled) {
         fi.enabled = false;
         enableButton.setText("Enable");
         enableButton.setIcon(enabledIcon);
	  }
	  else {
		  fi.enabled = true;
		  enableButton.setText("Disable");
		  enableButton.setIcon(disabledIcon);
	  }
	  m_filterList.repaint();
  }    

  public void removeFilter() {
      int index = m_filterList.getSelectedIndex();
      String filterName = m_filterList.getSelectedValue().toString();

      // The selection moves to the row after the removed one, or back one when the last row was
      // removed. For example, removing index 2 of 3 leaves size 2, so index 1 is selected.
      m_filterModel.remove(index);
      if (index == m_filterModel.getSize())
         m_filterList.setSelectedIndex( index - 1 );
      else
    	  m_filterList.setSelectedIndex( index );
   }

  public void createFilterNewLike() {
	  FiltersInfo fi = (FiltersInfo)m_filterList.getSelectedValue(); // get selected filter
	  // Opens the wizard in new-entry mode, starting from the selected filter's settings.
	  m_filterWizardDialog.showWizardData( fi, false);
  }

  private void renameFilter() {
       FiltersInfo fi = (FiltersInfo)m_filterList.getSelectedValue();
       String oldValue = fi.filterName;
       
       String newValue = JOptionPane.showInputDialog(this, "Enter new filter name:", "Rename Filter", JOptionPane.WARNING_MESSAGE);
       // Cancel returns null, and input that is empty after trimming is ignored.
       if ( (newValue == null) || (newValue.trim().length() <= 0) ) return;

       try {
         // The return value is not needed; only the exception marks a duplicate. The check uses
         // the untrimmed text, while the name stored below is trimmed.
         m_filterList.contains(newValue);
       }
       catch (ListItemAlreadyExistsException ex) {
           JOptionPane.showConfirmDialog(this,
                                             "This filter: " + newValue + " already exists.",
                                             "Error",
                                             JOptionPane.DEFAULT_OPTION,
                                             JOptionPane.ERROR_MESSAGE,
                                             ResourcesInfo.WARNING_ICON);
           return;
         }

         // Renames the object held by the model in place, so a repaint shows the change.
         fi.filterName = newValue.trim();
         m_filterList.repaint();
   }

  public FiltersInfo[] getFiltersInfo() {
	  FiltersInfo[] vals = new FiltersInfo[ m_filterModel.size() ];
      // copyInto fills the array with the model's own objects in row order, so changes to them
      // also change the list entries.
      m_filterModel.copyInto(vals);
      return vals;
  }

  public void showDialog() {
    // Selecting the first row runs the listener, which sets the button states before the dialog
    // appears.
    m_filterList.setSelectedIndex(0);
    // m_parentDialog is null unless the panel constructor was used.
    JSpaceUtilities.setLocationRelativeTo(this, m_parentDialog);
    show();
  }

  public IJSpace getSpaceProxy() {
	    // Works only after the JFrame constructor, the one that sets m_spaceBrowser.
	    return m_spaceBrowser.getSelectedSpace();      
	  }

  public static void main( String[] args) {
    // Standalone launch with a bare owner; the dialog shows only the seeded security filter.
    JDialog cl = new JDialog();
    SortFiltersDialog dialog = new SortFiltersDialog(cl,
                                         "Create new Filter",
                                         true);
    dialog.show();
  }
}
