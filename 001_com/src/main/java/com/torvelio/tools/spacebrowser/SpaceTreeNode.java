package com.torvelio.tools.spacebrowser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.jdbc.driver.GDriver;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.cybetro.sql.DatabaseConnection;

public class SpaceTreeNode extends JSpaceProxyWrapper {

  private static int spaceCounter = 0;
  private int spaceID = 0;
  private Integer spaceObjectID;
  private DatabaseConnection dbConnect = null;
  private static Logger _logger = Logger.getLogger("com.mileren.ui.spacebrowser");

  public SpaceTreeNode(Object space, IJSpaceContainer container) {
    super(space);

    // give a unique number to every space
    spaceID = spaceCounter;
    spaceObjectID = new Integer(spaceID);
    ++spaceCounter;

    try {
      // try to make connection for the sql query
      Properties cnProps = new Properties();
      IJSpace gp = ((IJSpace) space).getContainer().getSpace(((IJSpace) space).getName(), false);
      // the connection runs on this proxy: its URL may name a space to create (a member's java:// URL)
      cnProps.put(GDriver.SPACE_PROPERTY, gp);
      dbConnect = new DatabaseConnection(new com.torvelio.jdbc.driver.GDriver(), cnProps, gp);
      dbConnect.gsConnect();
    } catch (Exception e) {
      if (_logger.isLoggable(Level.FINE))
        _logger.log(Level.FINE, e.toString(), e);
    }
  }

  public DatabaseConnection getConnection() {
    return dbConnect;
  }

  public int getSpaceID() {
    return spaceID;
  }

  public Object getSpaceObjectID() {
    return spaceObjectID;
  }

}
