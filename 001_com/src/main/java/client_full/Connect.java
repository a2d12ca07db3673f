package client_full;

import common.CppJavaDataInputStream;

import interfaces_.TEST_ConnectObject_CORBAHelper;

import java.applet.Applet;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

public class Connect {

	// true to test all posibilities
	private boolean bALL_POSSIBILITIES=false;

	//------------------------------------------------------------------------------------

	//================
	//params
	//================
	String WebBase = "127.0.0.1";//default adress
	
	String TrueAddress = "127.0.0.1";//default adress
	String ServerPort = "2809";     //default port
	public String ServerNumber = "0";
	String IOR=null;
	
	//internal use
	String[] Argv;
	boolean done;
	boolean bInit;
	boolean bReplace;
	int index;
	FileInputStream IORfile=null;

	//client name and server name. For instance, needed by the Servlet
	private String serverName;
	String clientName;
	
	private Applet app=null;

	//
	public ORB orb;
	public NamingContextExt nc;
	boolean orb_good=false;

	//connect ok. Needed by CORBA pseudo object 
	public boolean ready=false;

	//port name to be connected
	public String PORT;

	//address currently tested by the LAN connection
	private String address;

	//answer stream of the servlet
	public CppJavaDataInputStream in;

	//objects sent to the servlet
	private Serializable[] objs;

	//message describing the current connection state
	String statusMessage;

	//------------------------------------------------------------------------------------	
	
	//================

	public Connect(String[] argv, String server_name, String client_name, Applet App) {
		// Nulling the defaults makes null mean "option not given", which AnalyseArg and the
		// connection methods test for. The field initializers never survive construction.
		orb_good=false;
		ready=false;
		nc=null;
		orb=null;
		in=null;
		done=false;
		bReplace=true;
		index=-1;
		Argv = argv;
		statusMessage="";
		WebBase=null;
		TrueAddress=null;
		ServerPort=null;
		ServerNumber = null;
		IORfile = null;
		objs=null;

		serverName = server_name;
		clientName = client_name;
		
		app = App;
	}

	// analyse the arguments and connect to the server
	public void InitConnect() {
		// init() runs before parsing, so a subclass can prepare before verifyOptions is called.
		init();
		AnalyseArg(Argv);
		InitConnect(WebBase, TrueAddress, ServerPort, ServerNumber);
	}



	//=======================================================
	//    USAGE
	//=======================================================

	// by default, does nothing
	// may be overridden by the interface class   
	public void init(){
	}

	// by default, print the methods of user to print its own usage
	// must be defined by the interface class   
	public void userPrintOptionsUsage(){
	}

	// by default, return a client options usage : 
	// "[-my_options]"
	// must be defined by the interface class   
	public String optionsSample(){
		return null;
	}

	// by default, verify the client options : 
	// must be defined by the interface class   
	public boolean verifyOptions(String[] args){
		return true;
	}

	public void printUsage(){
		System.err.println(" usage : " + "[-IOR ior] [-IORfile filename] [-NameServiceHost address -NameServicePort port] [-HTTPhost address] -ServerID number");
		System.err.println();
		System.err.println("options :");
		System.err.println();
		System.err.println(" -help                    : this page");
		userPrintOptionsUsage();
		System.err.println(" -IOR ior                 : the IOR provided by the server.");
		System.err.println("                            if used, others next parameters are optional.");
		System.err.println(" -IORfile filename        : the IOR file provided by the server.");
		System.err.println("                            if used, others next parameters are optional.");
		System.err.println(" -HTTPhost address        : used for HTTP Tunneling.");
		System.err.println(" -NameServiceHost address : a Lan/local address or Wan address.");
		System.err.println(" -NameServicePort port    : the port, the server is listening on.");
		System.err.println(" -ServerID number         : the server number id (it might be several instances of a server).");
		System.err.println(" -ORB(options) see CORBA documentation. Must be used with -ServerID option.");
		System.err.println();
		System.err.println();
		System.err.println("samples :");
		System.err.println(optionsSample()+" -NameServiceHost localhost -NameServicePort 2809 -ServerID 0");
		System.err.println(optionsSample()+" -HTTPhost AdomainHTTP.net -NameServiceHost Adomain.com -NameServicePort 2810 -ServerID 20");
		System.err.println(optionsSample()+" -HTTPhost AdomainHTTP.net -ServerID 123");
		System.err.println(optionsSample()+" -ServerID 30 -ORBInitRef NameService=corbaloc:iiop:203.0.113.4:2811/NameService");
		// printUsage never returns; the process exits with -1.
		System.exit(-1);
	}


	//=======================================================
	//    ANALYSE ARG
	//=======================================================
	private void AnalyseArg(String [] argv){
		String IORfilename = null;

		//error detection
		boolean error=false;

		boolean bInit=false;
		boolean bI=false;
		boolean bP=false;
		boolean bN=false;

		//user error detection (verifyOptions answers true when the options are right)
		error = !verifyOptions(argv);

		//verify if ORBInitRef option
		for (int i=0;i<argv.length;i++) {
			// The corbaloc string carries the port, so the port counts as given.
			if ("-ORBInitRef".equals(argv[i])) {
				//the user is using some ORB options
				bInit=true;
				bP = true;
				break;
			}
		}

		if (bInit) {
			for (int i = 0 ; i < argv.length ; i++) {
				
				//minimum parameters are needed to decode
				if ("-ServerID".equals(argv[i])) {
					// Each option takes its value from the next argument, and i++ skips that
					// value. An option given last has no value and throws.
					ServerNumber = argv[i+1];
					bN=true;
					i++;
				}
				if ("-ORBInitRef".equals(argv[i])) {
					//NameService=corbaloc:iiop:127.0.0.1:2815/NameService
					String [] Split = argv[i+1].split(":");
					//127.0.0.1
					TrueAddress = Split[2];
					//2815/NameService
					String [] Split2 = Split[3].split("/");
					//2815
					ServerPort = Split2[0];
					// "A" is only a non-null marker. It makes the WebBase checks below require
					// -ServerID.
					WebBase = "A";
					i++;
				}
			}
		} else {
			for (int i = 0 ; i < argv.length ; i++) {

				//help
				if ("-h".equals(argv[i])||"\\?".equals(argv[i])) {
					printUsage();
				}

				//IOR file
				if ("-IORfile".equals(argv[i])) {
					//filename is the -IORfile parameter
					IORfilename = argv[i+1];
					//open IOR file
 					try {
						// The file stays open. readIOR reads from it later, one line per call.
						IORfile = new FileInputStream(IORfilename);
					} catch (FileNotFoundException e) {
						System.err.println(IORfilename+" not found");
						System.exit(-1);
					}
					bI=true;
					i++;
				}

				//IOR
				if ("-IOR".equals(argv[i])) {
					//IOR is the "IOR:..." string
					IOR = argv[i+1];
					i++;
				}

				//HTTP 
				if ("-HTTPhost".equals(argv[i])) {
					WebBase = argv[i+1];
					i++;
				}

				//Ip server (LAN or WAN adress)
				if ("-NameServiceHost".equals(argv[i])) {
					TrueAddress = argv[i+1];
					i++;
				}

				//Port server
				if ("-NameServicePort".equals(argv[i])) {
					ServerPort = argv[i+1];
					bP=true;
					i++;
				}

				//The ServerNumber
				if ("-ServerID".equals(argv[i])) {
					ServerNumber = argv[i+1];
					bN=true;
					i++;
				}

			}
		}


		//to report errors to the user...
		if (bInit) {
			if (!bN) {
				System.err.println("-ServerID parameter needed");
				error = true;
			}
		}

		//***********************************
		//we need those parameters
		if (bI) {
			if (IORfile==null) {
				System.err.println("Can not find "+IORfilename);
			}
		}
		//nothing usable to connect with
		if (bI) {
			if (WebBase== null && TrueAddress== null && IORfile==null) {
				System.exit(-1);
			}
		}
		//-IOR in the correct mode (see t he end of this function)        
		if (!bI && IOR == null) {
			if (WebBase== null && TrueAddress== null) {
				System.err.println("-IOR, -WebBase and/or -TrueAddress parameter(s) needed");
				error = true;
			}
		}
		//-NameServicePort in the correct mode (see t he end of this function)        
		if (TrueAddress != null) {
			if (!bP) {
				System.err.println("-NameServicePort parameter needed");
				error = true;
			}
		}
		//-ServerID in the correct mode (see t he end of this function)
		if (WebBase != null) {
			if (!bN) {
				System.err.println("-ServerID parameter needed");
				error = true;
			}
		}

		//***********************************
		//DEFAULT CONFIGURATION
		//Only HTTP is given : server is on internet and behind a HTTP proxy
		if (WebBase != null && bN && TrueAddress == null) {
			// Non-null markers, so later code treats the name-service address and port as present.
			TrueAddress="A";
			ServerPort="0";
		}
		//Only Lan and Port are given : server is not in internet and behind NO firewall
		if (WebBase == null && bP && TrueAddress != null) {
			WebBase="A";
		}
		//Only IOR is given : the LAN attempt (TestLan) uses it with this local ORB address
		if (IOR != null && WebBase == null && TrueAddress == null) {
			TrueAddress="127.0.0.1";
			ServerPort="0";
		}

		// printUsage exits, so parsing errors end the process here.
		if (error) {
			System.err.println("");
			printUsage();
		}

	}

	//================
	//ORB
	//================
	private void init_orb(String address, String port) {
		String[] argv = null;
		int i=0;

		// A missing address or port leaves no ORB and orb_good false, so TestLan returns false.
		if (address==null || port==null) {
			orb_good=false;
			destroyORB();
			return;
		}

		//******************************************************************************************
		//calculate ServerAddress
		//other orb option given by the applet
		if (!bInit) {
			argv = new String[Argv.length+2];
			for (i=0;i<Argv.length;i++) {
				argv[i] = Argv[i];
			}
			argv[i++] = "-ORBInitRef";
			argv[i] = "NameService="+"corbaloc:iiop:"+address+":"+port+"/NameService";
		}
		//******************************************************************************************

		//Init orb
		try {
			orb = null;
			if (app!=null) {
				Properties props= new Properties();
				// Arguments are read as option/value pairs. An odd count throws here, and the
				// catch below leaves orb_good false.
				for (int j=0;j<argv.length;j++,j++) {
					props.setProperty(argv[j],argv[j+1]);
				}
				orb = org.omg.CORBA.ORB.init(app, props);
			} else {
				orb = org.omg.CORBA.ORB.init(argv, null);
			}
			orb_good = true;
		} catch (Exception e) {
			//set to the not_ok state
			orb_good=false;
			destroyORB();
		}

		//so far, return no error
		if (index == -1) {
			argv = null;
		}

	}

	//=============
	//tools
	//=============
	private boolean TestLan(String webBase, String trueAddress,
			String port, String serverNumber) {

		init_orb(trueAddress, port);

		if (orb_good) {
			// Records the host that is now being tried, so success messages and constructServant
			// in InitConnect use it.
			TrueAddress = address;

			try {
				org.omg.CORBA.Object objRef = null;

				// An -IOR string takes precedence over the naming service lookup.
				if (IOR != null) {
					//in case -IOR option is used
					objRef = orb.string_to_object(IOR);
				} else if (app != null) {
					//in case of applet
					objRef = orb.string_to_object("corbaloc:iiop:" + trueAddress + ":" + port + "/NameService");    
				} else {
					//other cases
					objRef = orb.resolve_initial_references("NameService");                 
				}

				nc = NamingContextExtHelper.narrow(objRef);

				//test the client object
				if (!constructTest(webBase, TrueAddress, port, serverNumber)) {
					return false;
				}

				//if all is done with command line...
				if (IOR != null) {
					System.out.println("Client connected by IOR");
				} else {
					System.out.println("Client connected at "+TrueAddress+":"+port);
				}

				PORT = port;

				return true;
			} catch (Exception e) {
				destroyORB();
				nc = null;
				return false;
			}
		} else {
			return false;
		}

	}

	//=============
	//tools
	//=============
	private boolean lan(String webBase, String trueAddress, String port, String serverNumber) {
		//descovering methode
		boolean err=false;
		if (port!=null) {
			//verify if given I.P. address works
			if (trueAddress!=null) {
				address = trueAddress;
				err=TestLan(webBase, address, port, serverNumber);
				if (!err) {
					if (webBase!=null) {
						//verify if given HTTP.address works
						address=webBase;
						err=TestLan(webBase, address, port, serverNumber);
						if (!err) {
							//if we are here, we have the last try. Send an error back
							address="127.0.0.1";
							err=TestLan(webBase, address, port, serverNumber);
							//don't return to err given by TestLan
							return err;
						} else {
							return true;
						}
					} else {
						//if we are here, we have the last try. Send an error back
						address="127.0.0.1";
						err=TestLan(webBase, address, port, serverNumber);
						//don't return to err given by TestLan
						return err;
					}
				} else {
					return true;
				}
			} else {
				if (webBase!=null) {
					//verify if given HTTP.address works
					address=webBase;
					err=TestLan(webBase, address, port, serverNumber);
					if (!err) {
						//if we are here, we have the last try. Send an error back
						address="127.0.0.1";
						err=TestLan(webBase, address, port, serverNumber);
						//don't return to err given by TestLan
						return err;
					} else {
						return true;
					}
				} else {
					//if we are here, we have the last try. Send an error back
					address="127.0.0.1";
					err=TestLan(webBase, address, port, serverNumber);
					//don't return to err given by TestLan
					return err;
				}
			}
		}
		return false;
	}


	//=============
	//tools
	//=============
	private boolean HTTPiiop(String webBase, String serverNumber) {
		if (HTTPiiop(webBase, serverNumber, "8080")==false) {
			return (HTTPiiop(webBase, serverNumber, "80")); 
		} else {
			return false;
		}
	}

	//=============
	//tools
	//=============
	public ServletWriter servletWriter = new ServletWriter();

	private boolean HTTPiiop(String webBase, String serverNumber, String HTTPport) {
		// Any earlier ORB is shut down first, so only the tunnel ORB remains.
		destroyORB();

		//iiop-tunneling
		String s = "NameService="+"corbaloc:iiop:"+webBase+":"+HTTPport+"/NameService";
		String[] argv = { "-ORBInitRef", s };

		//in case of -ORB...
		try {
			if (app!=null) {
				Properties props= new Properties();
				for (int j=0;j<argv.length;j++,j++) {
					props.setProperty(argv[j],argv[j+1]);
				}
				orb = org.omg.CORBA.ORB.init(app, props);
			} else {
				orb = org.omg.CORBA.ORB.init(argv, null);
			}

		} catch (Exception e) {
			return false;
		}

		//used by the HTTPiiop to send
		if (objs!=null) objs = null;
		objs = new Serializable[1];
		// serverNumber must be decimal integer text. It is the only object posted to the servlet.
		objs[0] = new Integer(serverNumber);

		//serializable default val
		in = null;

		//test the client object
		try {
			iorAttemptTest(webBase, webBase, HTTPport, objs);

			statusMessage = "Client connected at "+webBase+":"+HTTPport+" via HTTPiiop\n";
			PORT = HTTPport;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	//=============
	//tools
	//=============
	private boolean iorFile(String webBase, String trueAddress, String port, String serverNumber) {
		boolean ok = false;
		if (IORfile!=null) {
			try {
				if (orb==null) {
					//ORB Init
					String[] argv  = null;
					if (app==null) {
						orb = org.omg.CORBA.ORB.init(argv, null);
					} else {
						orb = org.omg.CORBA.ORB.init(app, null);
					}
				}
				iorAttemptTest("", "", port, null);
				ok = true;
				statusMessage = "Client connected via IOR file";
				PORT = port;
			} catch (Exception e) {
				statusMessage = "Client can not be connected via IOR file";
				if (port!=null && serverNumber!=null) {
					if (webBase != null && trueAddress == null) {
						trueAddress = webBase;
					}
					if (webBase == null && trueAddress!= null) {
						webBase = trueAddress;
					}
				}
			}
			// With no address to fall back on, success is reported even if the file attempt
			// failed, so InitConnect skips every other method.
			if (webBase== null && trueAddress== null) {
				ok = true;
			}
		}
		return ok;
	}

	/**
	 * Tries up to four (WebBase, TrueAddress) pairs in order: (T,T), (W,T), (W,W), (T,W), where a
	 * missing address is filled in from the other one. It stops at the first pair whose
	 * iorAttemptTest does not throw. The fields are left holding the last pair tried, and
	 * InitConnect later passes those fields to iorAttempt.
	 */
	private boolean ior(String webBase, String trueAddress, String port, String serverNumber) {
		statusMessage = "Can not connect to server";

		//used by the orb and servant objects
		if (serverNumber != null) {
			String TRUEADDRESS="";
			String WEBBASE="";
			String [] argv=null;

			//get HTTPAdress
			if (webBase != null) {
				WEBBASE = webBase;
			}
			//get truea Address
			if (trueAddress != null) {
				TRUEADDRESS = trueAddress;
			}
			//as HTTP address is not given, verify if true address is correct
			if (webBase != null && trueAddress == null) {
				TRUEADDRESS = webBase;
			}
			//as true address is not given, verify if http address is correct
			if (webBase == null && trueAddress != null) {
				WEBBASE = trueAddress;
			}

			//create orb
			if (orb==null) {
				orb = org.omg.CORBA.ORB.init(argv, null);
			}

			//used by the IOR to send the serverNumber
			objs = new Serializable[1];
			objs[0] = new Integer(serverNumber);

			//serializable default val
			in = null;

			String address="";
			//test the client object
			//------------------------------------------------------------
			WebBase=TRUEADDRESS;
			TrueAddress=TRUEADDRESS;
			try {
				iorAttemptTest(WebBase, TrueAddress, port, objs);
				address = TrueAddress;
			} catch (Exception e) {
				//------------------------------------------------------------
				WebBase=WEBBASE;
				TrueAddress=TRUEADDRESS;
				try {
					iorAttemptTest(WebBase, TrueAddress, port, objs);
					address = WebBase;
				} catch (Exception e2) {
					//------------------------------------------------------------
					WebBase=WEBBASE;
					TrueAddress=WEBBASE;
					try {
						iorAttemptTest(WebBase, TrueAddress, port, objs);
						address = WebBase;
					} catch (Exception e3) {
						//------------------------------------------------------------
						WebBase=TRUEADDRESS;
						TrueAddress=WEBBASE;
						try {
							iorAttemptTest(WebBase, TrueAddress, port, objs);
							address = WebBase;
						} catch (Exception e4) {
							//------------------------------------------------------------
						}
					}
				}
			}
			//------------------------------------------------------------

			if (ready) {
				statusMessage = "Client connected at http://"+address+":"+port+" via IOR";
				PORT = port;
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}


	/**
	 * Same four-pair search as ior(), but in the order (W,T), (T,T), (W,W), (T,W). Each step posts
	 * to the tunnel servlet and then builds the proxy. Success is judged by the ready flag, not by
	 * which branch ran.
	 */
	private boolean tunneled(String webBase, String trueAddress, String port, String serverNumber) {
		statusMessage = "Can not connect to server";

		//used by the orb and servant objects
		if (serverNumber != null) {
			String TRUEADDRESS="";
			String WEBBASE="";

			//get HTTPAdress
			if (webBase != null) {
				WEBBASE = webBase;
			}
			//get truea Address
			if (trueAddress != null) {
				TRUEADDRESS = trueAddress;
			}
			//as HTTP address is not given, verify if true address is correct
			if (webBase != null && trueAddress == null) {
				TRUEADDRESS = webBase;
			}
			//as true address is not given, verify if http address is correct
			if (webBase == null && trueAddress != null) {
				WEBBASE = trueAddress;
			}

			//used by the ORB and Servant objects
			objs = new Serializable[2];
			objs[0] = new Integer(serverNumber);
			objs[1] = new Integer(8);

			//serializable default val
			in = null;

			String address="";
			//test the client object
			//------------------------------------------------------------
			try {
				WebBase=WEBBASE;
				TrueAddress=TRUEADDRESS;
				tunneledAttemptTest(WebBase, TrueAddress, port, objs);
				if (constructTest(WebBase, TrueAddress, port, serverNumber)) {
					address = WebBase;
				}
			} catch (Exception e) {
				//------------------------------------------------------------
				try {
					WebBase=TRUEADDRESS;
					TrueAddress=TRUEADDRESS;
					tunneledAttemptTest(WebBase, TrueAddress, port, objs);
					//construct servant
					if (constructTest(WebBase, TrueAddress, port, serverNumber)) {
						address = TrueAddress;
					}
				} catch (Exception e2) {
					//------------------------------------------------------------
					try {
						WebBase=WEBBASE;
						TrueAddress=WEBBASE;
						tunneledAttemptTest(WebBase, TrueAddress, port, objs);
						//construct servant
						if (constructTest(WebBase, TrueAddress, port, serverNumber)) {
							address = WebBase;
						}
					} catch (Exception e3) {
						//------------------------------------------------------------
						try {
							WebBase=TRUEADDRESS;
							TrueAddress=WEBBASE;
							tunneledAttemptTest(WebBase, TrueAddress, port, objs);
							//construct servant
							if (constructTest(WebBase, TrueAddress, port, serverNumber)) {
								address = WebBase;
							}
						} catch (Exception e4) {
							//------------------------------------------------------------
						}
					}
				}
			}
			//------------------------------------------------------------

			if (ready) {
				statusMessage = "Client connected at http://"+address+":"+port+" "+serverNumber;
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}


	//=============
	private void InitConnect(String webBase, String trueAddress, String port, String serverNumber) {
		objs=null;
		boolean bIORfile=false;
		boolean bLan=false;
		boolean bHTTPiiop=false;
		boolean bIOR=false;
		boolean bTunneled=false;

		//verify is true or web address is OK
		boolean bTrueAddressOK=false;
		boolean bWebBaseOK=false;

		//-----------------------------------

		//ATTEMPT IOR FILE AS THE FIRST SOLUTION AS ITS IS ALWAYS THE GOOD METHOD
		bIORfile = iorFile(webBase, trueAddress, port, serverNumber);

		if (!bIORfile) {

			// HTTPiiop and the servlet-IOR path run only when bALL_POSSIBILITIES is set; it is
			// false by default.
			if (bALL_POSSIBILITIES) {

				//REQUEST HTTPiiop USAGE
				bHTTPiiop = HTTPiiop(webBase, serverNumber);
	
				//---------------------------------------------------
				//Request IOR connect with HTTPiiop
				if (bHTTPiiop==false) {
					bIOR = ior(webBase, trueAddress, "8080", serverNumber);
					if (bIOR==false) {
						bIOR = ior(webBase, trueAddress, "80", serverNumber);
					} 
				}
			}

			//---------------------------------------------------
			//iiop tunneling not accepted : Test specified adresses
			if (bHTTPiiop==false && bIOR==false) {
				//get net work address according to given parameters
				InetAddress testAddress = null;
	
				//verify if true address is OK
				try {
					//======================================================
					//if no DNS or no bad ORBInitRef, the orb.init will succed even if no resolution of host name.
					//so we do the resolution ourself.
					testAddress = InetAddress.getByName(trueAddress);
					//======================================================
				
					bTrueAddressOK=true;
					// isSiteLocalAddress is true only for the private ranges 10/8, 172.16/12 and
					// 192.168/16; this machine's own (loopback) address counts as LAN too, as in lan().
					// A public address skips the LAN attempt.
					if (testAddress.isSiteLocalAddress() || testAddress.isLoopbackAddress()) {
						//true address seems ok ==> connect LAN
						bLan = lan(webBase, trueAddress, port, serverNumber);
					}
	
					if (bLan==false) {
						//---------------------------------------------------
						//In case true Adress is not in right I.P form
						//verify if web address is OK as none LAN connection works
						try {
							testAddress = InetAddress.getByName(webBase);
							bWebBaseOK=true;
							// Arguments are swapped so that lan() tries webBase first as the
							// name-service host.
							if (testAddress.isSiteLocalAddress() || testAddress.isLoopbackAddress()) {
								//web address seems ok ==> connect LAN
								bLan = lan(trueAddress, webBase, port, serverNumber);
							}
						} catch (Exception e2) {
							bWebBaseOK=false;
						}
						//---------------------------------------------------
					}
				} catch (Exception e) {
					bTrueAddressOK=false;
					//---------------------------------------------------
					//In case true Adress is not in right I.P form
					//verify if web address is OK as none LAN connection works
					try {
						testAddress = InetAddress.getByName(webBase);
						bWebBaseOK=true;
						if (testAddress.isSiteLocalAddress() || testAddress.isLoopbackAddress()) {
							//web address seems ok ==> connect LAN
							bLan = lan(trueAddress, webBase, port, serverNumber);
						}
					} catch (Exception e3) {
						bWebBaseOK=false;
						statusMessage = "Cannot connect : "+trueAddress+" & " +webBase+ " are bad addresses"; 
					}
					//---------------------------------------------------
				}
	
				// The -IOR string is dropped once the LAN attempts have failed with it.
				//if -IOR option is given
				if (bLan==false && IOR!=null) {
					String err = "bad IOR : "+IOR;

					System.err.println(err);
					//if not a correct IOR file go to the normal way. No error back to user
					IOR=null;
				}

				//****************************************************************************
				if (bLan==false && (bTrueAddressOK || bWebBaseOK)) {
					//test with some ports
					bTunneled = tunneled(webBase, trueAddress, "8080", serverNumber);
					//---------------------------------------------------
					//Request IOR connect with Messages tunneling
					if (bTunneled==false) {
						bTunneled = tunneled(webBase, trueAddress, "80", serverNumber);
						if (bTunneled) PORT = "80";
					} else {
						PORT = "8080";
					}
				}	
			}
		}

		// just to print the current actions
		System.out.println(statusMessage);

		//***********************************************
		//the latter order is important

		//USE ALL TOOLS TO CONNECT WITHOUT ERROR
		if (bIORfile) iorAttempt("", "", null);
		// Uses the field TrueAddress, which TestLan set to the host that answered.
		if (bLan) constructServant(webBase, TrueAddress, serverNumber);
		if (bHTTPiiop) iorAttempt(webBase, webBase, objs);
		// The fields hold the pair that succeeded inside ior() or tunneled().
		if (bIOR) iorAttempt(WebBase, TrueAddress, objs);
		if (bTunneled) {
			tunneledAttempt(WebBase, TrueAddress, objs);
			//construct servant
			constructServant(WebBase, TrueAddress, serverNumber);
		}

		//reset objs 
		if (objs!=null) {
			objs[0]=null;
			objs=null;
		}
	}

	/**
	 * Default hooks do nothing. Subclasses build the real client objects once a method has
	 * succeeded.
	 */
	public void iorAttempt(String webBase, String trueAddress, Serializable[] objs) {
	}

	public void tunneledAttempt(String webBase, String trueAddress, Serializable[] objs) {
	}

	public boolean constructServant(String webBase, String trueAddress, String serverNumber) {
		return false;
	}

	//=============
	//tools
	//=============
	private String ior_s="";
	private LineNumberReader inIOR;
	private boolean first=true;
	/**
	 * The reader is built on the first call and kept, so each call returns the next line of the
	 * IOR file. It returns null at end of file. After an IOException it returns the previous
	 * value. IORfile must be open before the first call.
	 */
	public String readIOR() {
		if (first) {
			inIOR = new LineNumberReader(new InputStreamReader(IORfile));
			first = false;
		}

		try {
			ior_s = inIOR.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ior_s;
	}

	/**
	 * With objs, the IOR comes from the servlet reply. Without objs, it is the next line of the
	 * IOR file. For serverName "Srv" and clientName "Cli", the servlet is
	 * "Srv_Cli_test_connect_ior_Servlet". ready is set only after p.test succeeds; any failure
	 * throws.
	 */
	private void iorAttemptTest(String webBase, String trueAddress, String port, Serializable[] objs) throws Exception {
		//------------------------------------------------------------

		if (objs!=null) { 
			//----------------------------------------
			//write IOR
			//----------------------------------------
			//servlet name
			String servletName = serverName+"_"+clientName+"_test_connect_ior_Servlet";
			//write the object IOR
			in = servletWriter.postObjects(webBase, trueAddress, port, servletName, objs);
			//----------------------------------------
		}

		//----------------------------------------
		//contruct and use the IOR file
		org.omg.CORBA.Object obj;
		if (objs!=null) {
			obj = orb.string_to_object(in.readString());
		} else {
			obj = orb.string_to_object(readIOR());
		}
		//contruct object at other side of the connection
		TEST_ConnectObject_CORBA_pseudo_impl p = new TEST_ConnectObject_CORBA_pseudo_impl(0, -1, TEST_ConnectObject_CORBAHelper.narrow(obj), webBase, trueAddress, serverName, clientName);
		//try to exchange 
		boolean res =  p.test(port);
		if (!res) throw new Exception();
		//----------------------------------------
		ready = true;
		//------------------------------------------------------------
	}

	/**
	 * With a naming context, the test object is looked up by name, e.g. serverNumber "0" gives
	 * "TEST_CONNECT_OBJECT_0". Without one, the proxy key is read from the servlet reply in 'in',
	 * and -1 means the server built no object. Only in that case is the stream closed before the
	 * check, so it is not reused.
	 */
	private boolean constructTest(String webBase, String trueAddress, String port, String serverNumber) throws Exception {
		//test the client object
		boolean res=false;
		TEST_ConnectObject_CORBA_pseudo_impl p = null;
		if (nc!=null) {
			p = new TEST_ConnectObject_CORBA_pseudo_impl(0, -1, TEST_ConnectObject_CORBAHelper.narrow(nc.resolve_str("TEST_CONNECT_OBJECT_"+serverNumber)), "", "", serverName, clientName);
		} else {
			//in case of use with HTTPiiop, we use built proxy instead of calling active object
			int servernumber=Integer.parseInt(serverNumber);
			int distant_key = in.readInt();
			//the distant object was constructed!
			if (distant_key!=-1) {
				p = new TEST_ConnectObject_CORBA_pseudo_impl(servernumber, distant_key, null, webBase, trueAddress, serverName, clientName);	
			}
			in.close();

			if (distant_key==-1) throw new Exception();
		}

		res = p.test(port);
		if (!res) throw new Exception();
		ready = true;
		return res;
	}

	/**
	 * The reply stream stays in 'in' for constructTest to read the proxy key from.
	 */
	private void tunneledAttemptTest(String webBase, String trueAddress, String port, Serializable[] objs) throws Exception {
		//------------------------------------------------------------

		//----------------------------------------
		//tell the server to construct the proxy
		//----------------------------------------
		//servlet name
		String servletName = serverName+"_"+clientName+"_test_connect_Servlet";
		//construct proxy at other side of the connection
		in = servletWriter.postObjects(webBase, trueAddress, port, servletName, objs);

		//------------------------------------------------------------
	}

	//=============
	//tools
	//=============
	private void destroyORB() {
		// orb is set to null only if both shutdown and destroy succeed. shutdown(true) waits for
		// requests in progress to finish.
		if (orb != null) {
			try {
				//arret de l'ORB
				orb.shutdown(true);
				// destruction de l'ORB
				orb.destroy();
				orb = null;
			} catch (Exception eee) {
				//si l'ORB est deja arretee, pas besoin de le detruire.
			} 
		}
	}

}
