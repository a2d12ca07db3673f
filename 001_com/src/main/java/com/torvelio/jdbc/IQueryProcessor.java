package com.torvelio.jdbc;

import java.rmi.Remote;

/**
 * The remote face of the query processor a space hands out through
 * IRemoteJSpace.getQueryProcessor().
 */
public interface IQueryProcessor extends Remote {
}
