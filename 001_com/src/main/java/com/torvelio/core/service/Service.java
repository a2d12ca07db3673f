package com.torvelio.core.service;

import java.rmi.Remote;

import net.jini.admin.Administrable;

/**
 * A remote service (container, space, agent) with an administration object: its remote stubs
 * carry both interfaces, so a client can call <code>getAdmin()</code> on any of them.
 */
public interface Service extends Remote, Administrable
{
}
