/*
 * Lets the user choose how many header-servant instances to generate for each defined object, then
 * name a server, a client and an email address, and submit the project to a remote code builder.
 * The constructor and refresh fill the combo box from the shared objectsList. The H Servant and
 * Undo buttons change the selected entry's instance count, and the read-only field shows it.
 * Proceed runs on a worker thread: Error checks the entries in a fixed order, then proceed
 * connects through Connect, waits for the server's token, sends the project and each object's IDL
 * lines, and opens the resulting download page in the browser. Small adapter classes route each
 * Swing event to the matching handler method here.
 */
package ihm;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import idlToCorbaClient.Connect;

import interface2.ORB;

import java.awt.Color;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class headServantsPanel extends JPanel
{
	private static final long serialVersionUID = 2611228876314740338L;
	
	XYLayout xYLayout2 = new XYLayout();
	/**
	 * Entries are object names added in List order, so an index selected here is used directly as
	 * an index into List.
	 */
	linesList Objects_ComboBox= new linesList(new int[1]);
	JLabel jLabel1 = new JLabel();
	JButton H_Servant_Button = new JButton();
	/**
	 * Read-only mirror of the selected object's instance count.
	 */
	JTextField Instances_TextField = new JTextField();
	JLabel jLabel2 = new JLabel();
	JLabel jLabel3 = new JLabel();
	JButton Proceed_Button = new JButton();
	JButton Undo_Button = new JButton();
	syntaxedTextField Server_TextField = new syntaxedTextField();
	JLabel jLabel4 = new JLabel();
	JLabel jLabel5 = new JLabel();
	syntaxedTextField Client_TextField = new syntaxedTextField();
	JLabel jLabel6 = new JLabel();
	E_mailTextField Email_TextField = new E_mailTextField();
	JButton Back_Button = new JButton();
	JButton Donation_Button = new JButton();
	/**
	 * Single status line, used both for validation errors and for progress messages during
	 * Proceed.
	 */
	errorLabel error_Label = new errorLabel();

	Container mainContainer;
	headServantsCenter center;
	objectsPanel owner;
	objectsList List;
	/**
	 * Passed to ORB.from_int when the project is sent.
	 */
	int corba_distrib;
	linesList Objects;
	public headServantsPanel(headServantsCenter c,Container mainC,objectsPanel o,objectsList l,int corba)
	{
		mainContainer=mainC;
		center=c;
		owner=o;
		List=l;
		// With an empty List the combo box stays empty and the instances field keeps the "0" set
		// in jbInit.
		if(List.getItemCount()>0)
		{
			for(int i=0;i<List.getItemCount();i++)
			{
				String s=List.getItemAt(i).Object;
				Objects_ComboBox.addString(s);
			}
			int index=Objects_ComboBox.getSelectedIndex();
			definePanel d=List.getItemAt(index);
			Instances_TextField.setText(d.instances+"");
		}
		corba_distrib=corba;
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the combo box from List. When List is empty the box is left empty and the instances
	 * field keeps its last text.
	 */
	void refresh()
	{
		Objects_ComboBox.removeAllItems();
		if(List.getItemCount()>0)
		{
			for(int i=0;i<List.getItemCount();i++)
			{
				String s=List.getItemAt(i).Object;
				Objects_ComboBox.addString(s);
			}
			int index=Objects_ComboBox.getSelectedIndex();
			definePanel d=List.getItemAt(index);
			// Only an entry actually returned for the selected index updates the field.
			if(d!=null)
			{
				Instances_TextField.setText(d.instances+"");
			}
		}
	}
	/**
	 * Builds a fixed 526 by 362 layout with absolute XY positions, wires each control to its
	 * adapter class, and gives both name fields the same reserved words. This includes the module
	 * name as owner's field reads at this moment, so a later change of that name is not picked up.
	 */
	private void jbInit() throws Exception
	{
		Proceed_Button.setBackground(Color.red);
		H_Servant_Button.setBackground(Color.pink);
		this.setLayout(xYLayout2);
		jLabel1.setForeground(Color.red);
		jLabel1.setText("Header Servants Selection");
		H_Servant_Button.setText("H Servant");
		H_Servant_Button.addMouseListener(new headServantsPanel_H_Servant_Button_mouseAdapter(this));
		xYLayout2.setWidth(526);
		xYLayout2.setHeight(362);
		// Counts change only through the H Servant and Undo buttons.
		Instances_TextField.setEditable(false);
		Instances_TextField.setText("0");
		jLabel2.setText("Objects");
		jLabel3.setText("Number of instances");
		Proceed_Button.setText("Proceed");
		Proceed_Button.addFocusListener(new headServantsPanel_Proceed_Button_focusAdapter(this));
		Proceed_Button.addActionListener(new headServantsPanel_Proceed_Button_actionAdapter(this));
		Undo_Button.setBackground(Color.pink);
		Undo_Button.setForeground(Color.black);
		Undo_Button.setText("Undo");
		Undo_Button.addMouseListener(new headServantsPanel_Undo_Button_mouseAdapter(this));
		Server_TextField.setText("");
		jLabel4.setText("Server Name");
		jLabel5.setText("Client Name");
		Client_TextField.setText("");
		Client_TextField.setText("");
		Client_TextField.addFocusListener(new headServantsPanel_Client_TextField_focusAdapter(this));
		Server_TextField.addFocusListener(new headServantsPanel_Server_TextField_focusAdapter(this));
		jLabel6.setText("Email");
		Email_TextField.setText("");
		Back_Button.setBackground(Color.orange);
		Back_Button.setDebugGraphicsOptions(0);
		Back_Button.setText("<= Back");
		Back_Button.addMouseListener(new headServantsPanel_Back_Button_mouseAdapter(this));
		Donation_Button.setText("Donation");
		Donation_Button.addMouseListener(new headServantsPanel_Donation_Button_mouseAdapter(this));
		Donation_Button.setDebugGraphicsOptions(0);
		Donation_Button.setBackground(Color.orange);
		Objects_ComboBox.addActionListener(new headServantsPanel_Objects_ComboBox_actionAdapter(this));
		error_Label.SetText("");
		this.add(Objects_ComboBox, new XYConstraints(26, 118, 194, 23));
		this.add(jLabel1, new XYConstraints(181, 63, -1, -1));
		this.add(Instances_TextField, new XYConstraints(245, 118, 63, 23));
		this.add(jLabel3, new XYConstraints(226, 100, 135, 13));
		this.add(H_Servant_Button, new XYConstraints(333, 118, -1, 23));
		this.add(Undo_Button, new XYConstraints(435, 118, 73, 23));
		this.add(jLabel2, new XYConstraints(104, 100, -1, 13));
		this.add(Server_TextField, new XYConstraints(28, 185, 189, 23));
		this.add(jLabel4, new XYConstraints(89, 169, -1, 13));
		this.add(Client_TextField, new XYConstraints(279, 185, 189, 23));
		this.add(jLabel5, new XYConstraints(337, 169, -1, 13));
		this.add(Proceed_Button, new XYConstraints(216, 287, -1, 23));
		this.add(Email_TextField, new XYConstraints(158, 256, 189, 23));
		this.add(jLabel6, new XYConstraints(240, 240, -1, 13));
		this.add(Back_Button, new XYConstraints(59, 287, 81, 22));
		this.add(Donation_Button, new XYConstraints(379, 287, 93, 22));
		this.add(error_Label, new XYConstraints(42, 330, 445, 13));
		Proceed_Button.addMouseListener(new headServantsPanel_Proceed_Button_mouseAdapter(this));
		// The same eleven entries, the ten fixed words plus the module name, are added to both
		// name fields' badWords.
		Server_TextField.badWords.addType("client_");
		Server_TextField.badWords.addType("client_full");
		Server_TextField.badWords.addType("common");
		Server_TextField.badWords.addType("idl");
		Server_TextField.badWords.addType("interfaces_");
		Server_TextField.badWords.addType("server_");
		Server_TextField.badWords.addType("server_full");
		Server_TextField.badWords.addType("servlet");
		Server_TextField.badWords.addType("servlet_");
		Server_TextField.badWords.addType("servlets");
		Server_TextField.badWords.addType(owner.moduleTextField.getText());
		Client_TextField.badWords.addType("client_");
		Client_TextField.badWords.addType("client_full");
		Client_TextField.badWords.addType("common");
		Client_TextField.badWords.addType("idl");
		Client_TextField.badWords.addType("interfaces_");
		Client_TextField.badWords.addType("server_");
		Client_TextField.badWords.addType("server_full");
		Client_TextField.badWords.addType("servlet");
		Client_TextField.badWords.addType("servlet_");
		Client_TextField.badWords.addType("servlets");
		Client_TextField.badWords.addType(owner.moduleTextField.getText());
	}
	/**
	 * Adds one instance to the selected object, for example 2 becomes 3 in both the definePanel
	 * and the field, and clears any earlier message.
	 */
	void H_Servant_Button_mouseClicked(MouseEvent e)
	{
		int index=Objects_ComboBox.getSelectedIndex();
		definePanel d=List.getItemAt(index);
		d.instances++;
		Instances_TextField.setText(d.instances+"");
		error_Label.SetText("");
	}
	/**
	 * Set while proceed runs; each branch of proceed after the connect attempt, and the Back
	 * button, set it back to null, so the next Proceed reconnects.
	 */
	Connect connection=null;
	// Hosts of the code builder server (name service on port 2809, download pages on port 8080):
	// system properties ihm.builder.host and ihm.builder.host2, both this machine by default;
	// the name service port from ihm.builder.port.
	static final String BUILDER_HOST=System.getProperty("ihm.builder.host","localhost");
	static final String BUILDER_HOST2=System.getProperty("ihm.builder.host2","127.0.0.1");
	static final String BUILDER_PORT=System.getProperty("ihm.builder.port","2809");
	void Proceed_Button_mouseClicked(MouseEvent e)
	{
		// Connecting and waiting for the server's token can take minutes: done on a thread of its
		// own, so the screen stays live and shows its messages meanwhile.
		new Thread("Proceed")
		{
			public void run()
			{
				proceed();
			}
		}.start();
	}
	// One Proceed at a time, as they share the connection.
	synchronized void proceed()
	{
		// When Error returns true it has already written the reason to error_Label, so nothing
		// else is shown here.
		if(!Error())
		{
			// Records whether the second host answered, which later picks the host of the download
			// page.
			boolean bLocal=false;
			if(connection==null)
			{
				error_Label.SetText("Connecting to server ; it can take several minutes");
				// Tries server IDs 0 to 24 in turn, each first on BUILDER_HOST and then on
				// BUILDER_HOST2, and stops at the first ready connection. For example, if ID 3
				// answers only on the second host, bLocal becomes true after seven failed
				// attempts.
				for(int i=0;i<25;i++)
				{
					String Instance=new Integer(i).toString();
					String[] argv={"-HTTPhost",BUILDER_HOST,
							"-NameServiceHost",BUILDER_HOST,"-NameServicePort",BUILDER_PORT,
							"-ServerID",Instance};
					
					connection=new Connect(argv,null);
					if(connection.ready)
					{
						break;
					}
					String[] argv2={"-HTTPhost",BUILDER_HOST2,
							"-NameServiceHost",BUILDER_HOST2,"-NameServicePort",BUILDER_PORT,
							"-ServerID",Instance};
					connection=new Connect(argv2,null);
					if(connection.ready)
					{
						bLocal=true;
						break;
					}
				}
				// After 25 failed IDs, connection holds the last unready attempt rather than null,
				// so this flag decides the outcome.
				if(connection.ready)
				{
					//Send
					boolean ret=false;
					error_Label.SetText("Processing : wait some minutes please");
					try
					{
						// Polls every 10 seconds until prendreJeton returns true; an interruption
						// is only printed and the loop keeps polling.
						while(!connection.sending0.prendreJeton())
						{
							try
							{
								Thread.sleep(10000);
							}
							catch(InterruptedException e1)
							{
								e1.printStackTrace();
							}
						}
						// Sends the project header first: the distribution from corba_distrib, the
						// object count, both names, the module name read through center.owner, and
						// the email. Object files are sent only if the header is accepted.
						ret=connection.sending0.setProject(ORB.from_int(corba_distrib),List.getItemCount(),
							Server_TextField.getText(),Client_TextField.getText(),
							center.owner.moduleTextField.getText(),
							Email_TextField.getText());
						if(ret) //Send Objects files
						{
							for(int j=0;j<List.getItemCount();j++)
							{
								// Each object's IDL lines are copied from its idlList into an
								// array and sent with its name and instance count, including
								// objects with zero instances.
								definePanel d=List.getItemAt(j);
								int length=d.SaisiePanel.idlList.getItemCount();
								String[] fileLines=new String[length];
								for(int i=0;i<length;i++)
								{
									fileLines[i]=(String)d.SaisiePanel.idlList.getItemAt(i);
								}
								// ret stays false once any setFile call has failed.
								ret=connection.sending0.setFile(d.Object,d.instances,fileLines)&&ret;
							}
						}
					}
					catch(Exception e)
					{
						error_Label.SetText("Sorry server failed ; try again later");
						connection=null;
						return;
					}
					// Cleared before the result is shown, so a new Proceed makes a fresh
					// connection.
					connection=null;
					if(ret) //open URL in the Web browser
					{
						String e_mail=Email_TextField.getText();
						// replace . and @ by _
						String pseudoMail=e_mail.replaceAll("\\.","_").replaceAll("@","_");
						String url=null;
						// The page is requested from port 8080 of whichever host accepted the
						// connection.
						if(bLocal)
						{
							url="http://"+BUILDER_HOST2+":8080/Download_pages/"+pseudoMail+"_"
								+Server_TextField.getText()+"_"
								+Client_TextField.getText()
								+ ".html";
						}
						else
						{
							url="http://"+BUILDER_HOST+":8080/Download_pages/"+pseudoMail+"_"
							+Server_TextField.getText()+"_"
							+Client_TextField.getText()
							+ ".html";
						}
						error_Label.SetText("Opening "+ url);
						URI uri;
						try
						{
							uri = new URI(url);
							Desktop desktop=Desktop.getDesktop();
							// If the URI is malformed or the desktop cannot browse, a dialog shows
							// the URL instead.
							desktop.browse(uri);
						}
						catch(Exception e)
						{
							JOptionPane.showMessageDialog(null,"Cannot open "
									+url+" in your browser");
						}
					}
					else
					{
						// ret is false when setProject refused the project or any setFile call
						// failed.
						error_Label.SetText("Server failed ; try again later");
					}
				}
				else //connection failed
				{
					error_Label.SetText("Sorry connection failed ; try again later");
					connection=null;
				}
			}
			else// yet processed
			{
				// Reached only when connection was already set as proceed began; it is cleared so
				// the next attempt starts over.
				error_Label.SetText("Yet processed");
				connection=null;
			}
		}
	}
	void Proceed_Button_actionPerformed(ActionEvent e)
	{
		
	}
	/**
	 * Opens the donation page in the default browser, falling back to a dialog naming the page if
	 * that fails.
	 */
	void Donation_Button_mouseClicked(MouseEvent e)
	{
		URI uri;
		try
		{
			uri = new URI("http://donate-site.example/donation.html");
			Desktop desktop=Desktop.getDesktop();
			desktop.browse(uri);
		}
		catch(Exception e0)
		{
			JOptionPane.showMessageDialog(null,"Cannot open "
					+"http://donate-site.example/donation.html"
					+" in your browser");
		}
	}
	/**
	 * Drops any connection, clears the status line and hands control back to center.
	 */
	void Back_Button_mouseClicked(MouseEvent e)
	{
		connection=null;
		error_Label.SetText("");
		center.return0();
	}
	/**
	 * Removes one instance from the selected object but never goes below zero: at 0 another click
	 * leaves 0.
	 */
	void Undo_Button_mouseClicked(MouseEvent e)
	{
		int index=Objects_ComboBox.getSelectedIndex();
		definePanel d=List.getItemAt(index);
		if(d.instances>0) d.instances--;
		Instances_TextField.setText(d.instances+"");
	}
	/**
	 * Keeps the instances field in step with the newly selected object.
	 */
	void Objects_ComboBox_actionPerformed(ActionEvent e)
	{
		int index=Objects_ComboBox.getSelectedIndex();
		definePanel d=List.getItemAt(index);
		if(d!=null)
		{
			Instances_TextField.setText(d.instances+"");
		}
	}
	// tests for getting correct entries
	String ObjectName="toto";
	/**
	 * An object passes when it has at least one attribute or one function, for example 0
	 * attributes and 2 functions. An empty List returns true.
	 */
	boolean objectsDefined()
	{
		for(int i=0;i<List.getItemCount();i++)
		{
			int a=List.getItemAt(i).SaisiePanel.AttributePanel.attributesList.getItemCount();
			int f=List.getItemAt(i).SaisiePanel.FunctionPanel.functionsList.getItemCount();
			if(a+f==0)
			{
				ObjectName=List.getItemAt(i).Object;
				return false;
			}
		}
		return true;
	}
	int nbInstances=0;
	/**
	 * Sums instances over all objects into nbInstances. Returns true when the total is above zero
	 * and false for an empty List.
	 */
	boolean haveInstance()
	{
		nbInstances=0;
		for(int i=0;i<List.getItemCount();i++)
		{
			nbInstances+=List.getItemAt(i).instances;
		}
		if(nbInstances>0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * Only an empty name is rejected; a name made of spaces passes.
	 */
	boolean serverFull()
	{
		if(Server_TextField.getText().compareTo("")!=0)
		{
			return true;
		}
		return false;
	}
	boolean  clientFull()
	{
		if(Client_TextField.getText().compareTo("")!=0)
		{
			return true;
		}
		return false;
	}
	/**
	 * Exact, case-sensitive comparison. Two empty names also match, but Error checks emptiness
	 * first.
	 */
	boolean serverAndClientSame()
	{
		if(Server_TextField.getText().compareTo(Client_TextField.getText())==0)
		{
			return true;
		}
		return false;
	}
	boolean EmailFull()
	{
		if(Email_TextField.getText().compareTo("")!=0)
		{
			return true;
		}
		return false;
	}
	/**
	 * Relies on the field's own hasError result.
	 */
	boolean EmailValid()
	{
		if(!Email_TextField.hasError())
		{
			return true;
		}
		return false;
	}
	/**
	 * Runs the checks in this order and reports only the first failure, returning true so proceed
	 * stops. False means every check passed.
	 */
	boolean Error()
	{
		if(!objectsDefined())
		{
			error_Label.SetText(ObjectName+" Object is not defined correctly ; no Attribute or no Function");
			return true;
		}
		if(!haveInstance())
		{
			error_Label.SetText("No Header Servant defined");
			return true;
		}
		if(!serverFull())
		{
			error_Label.SetText("Server name must be defined");
			return true;
		}
		if(!clientFull())
		{
			error_Label.SetText("Client name must be defined");
			return true;
		}
		if(serverAndClientSame())
		{
			error_Label.SetText("Server's name and Client's name must be different");
			return true;
		}
		if(!EmailFull())
		{
			error_Label.SetText("E_mail address must be defined");
			return true;
		}
		if(!EmailValid())
		{
			error_Label.SetText("Invalid E_mail address");
			return true;
		}
		return false;
	}
	/**
	 * Clears the status line when Proceed loses focus.
	 */
	void Proceed_Button_focusLost(FocusEvent e)
	{
		error_Label.SetText("");
	}
	/**
	 * Clears the client field's flag and flags this field if both names match. This field's own
	 * flag is not cleared here.
	 */
	void Server_TextField_focusLost(FocusEvent e)
	{
		Client_TextField.berror=false;
		if(Client_TextField.getText().compareTo(Server_TextField.getText())==0)
		{
			Server_TextField.berror=true;
		}
	}
	/**
	 * Same as Server_TextField_focusLost with the two fields' roles swapped.
	 */
	void Client_TextField_focusLost(FocusEvent e)
	{
		Server_TextField.berror=false;
		if(Server_TextField.getText().compareTo(Client_TextField.getText())==0)
		{
			Client_TextField.berror=true;
		}
		
		
	}
}
