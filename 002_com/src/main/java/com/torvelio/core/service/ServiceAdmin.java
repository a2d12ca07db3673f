package com.torvelio.core.service;

import com.sun.jini.admin.DestroyAdmin;

import java.rmi.Remote;

import net.jini.admin.JoinAdmin;

/**
 * ServiceAdmin interface which combines DestroyAdmin & JoinAdmin.
 */

public interface ServiceAdmin
    extends Remote, DestroyAdmin, JoinAdmin
{
}
