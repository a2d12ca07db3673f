/*
 * Decides through the lookup service which of several spaces of one name becomes Active: each
 * space publishes a JoinState attribute through its JoinManager and polls lookup for the states of
 * the others. findSpace returns the first Active space it finds. Otherwise it advances this space
 * from None through Pending to Prepare, waiting its turn at each step, and returns null once no
 * other space has priority. start registers this space as Active, and joinState remembers the last
 * registered state so that a later findSpace resumes from that step.
 */
package com.torvelio.support;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.client.LookupFinder;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.lookup.entry.JoinState;

import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.JoinManager;
import net.jini.lookup.entry.Name;

@SuppressWarnings("unchecked")
public class SpaceJoinHandler {
	final private IRemoteJSpace remoteSpace;
	final private JoinManager joinManager;
	private String spaceName;
	private static final long LOOKUP_TIMEOUT_MILLIS = 1000L;
	private JoinState.State joinState = JoinState.State.None;
	private static Logger logger = Logger
			.getLogger("com.mileren.core.cluster.dynamic");

	public SpaceJoinHandler(IRemoteJSpace remoteSpace, JoinManager joinManager) {
		this.remoteSpace = remoteSpace;
		this.joinManager = joinManager;
		try {
			// If the name cannot be read, the stack trace is printed and spaceName stays null for
			// every later lookup.
			this.spaceName = remoteSpace.getName();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void start() {
		registerState(JoinState.State.Active);
		joinState = JoinState.State.Active;
	}

	public IJSpace findSpace() {
		IJSpace activeSpace = null;
		// No case ends in break, so None also runs the Pending and Prepare steps and Pending also
		// runs Prepare; Active does nothing and falls through to return null.
		switch (joinState) {
		case None: {
			registerState(JoinState.State.Pending);
		}
		case Pending: {
			if ((activeSpace = sleepAndFindActiveSpace()) != null) {
				return activeSpace;
			}
			// Keeps waiting while any space is in Prepare, giving it time to become Active; each
			// pass sleeps one second before looking for an Active space.
			while ((activeSpace = findSpaceInState(JoinState.State.Prepare)) != null) {
				if ((activeSpace = sleepAndFindActiveSpace()) != null) {
					return activeSpace;
				}
			}
			//wait until this space is the first alphabetic among the Pending spaces
			while (!isFirstAlphabetic(getServiceSpaces(JoinState.State.Pending))) {
				if ((activeSpace = sleepAndFindActiveSpace()) != null) {
					return activeSpace;
				}
			}
			// registerState also updates joinState, so a repeated findSpace starts at the Prepare
			// case.
			registerState(JoinState.State.Prepare);
		}
		case Prepare: {
			//wait until an Active space is found or this space is the first alphabetic among the Prepare spaces
			do {
				if ((activeSpace = sleepAndFindActiveSpace()) != null) {
					return activeSpace;
				}
			} while (!isFirstAlphabetic(getServiceSpaces(JoinState.State.Prepare)));
		}
		case Active: {
		}
		}
		// Null means either that no Active space was found before this space's turn came, or that
		// this space is already Active.
		return null;
	}

	private IJSpace sleepAndFindActiveSpace() {
		try {
			// An interrupt ends the sleep and returns null as if no Active space existed; the
			// thrown exception clears the interrupt status.
			Thread.sleep(LOOKUP_TIMEOUT_MILLIS);
		} catch (InterruptedException e) {
			return null;
		}
		return findSpaceInState(JoinState.State.Active);
	}

	private void registerState(JoinState.State state) {
		final Entry js = new JoinState(state);
		joinManager.addAttributes(new Entry[] { js }, false);
		this.joinState = state;
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Registered as " + state.name());
		}
	}

	private IJSpace findSpaceInState(JoinState.State state) {
		try {
			// Looks for one space of this name carrying the given JoinState, in the groups from
			// the directory-services property, with a one-second timeout; any failure yields null.
			final IJSpace matchedSpace = (IJSpace) LookupFinder.find(spaceName,
					new Class[] { IJSpace.class }, new Entry[] { new JoinState(
							state) }, null, JProperties
							.getProperty("com.torvelio.core.container.directory_services.jini_lus.groups"), LOOKUP_TIMEOUT_MILLIS,
							DirectoryServiceManager.unicastLookupHost());
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Find space, state=" + joinState);
			}
			return matchedSpace;
		} catch (Exception e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Fail to find space, state=" + joinState,
						e);
			}
		}
		return null;
	}

	private IJSpace[] getServiceSpaces(JoinState.State state) {
		try {
			// the spaces of this name in that state, in the lookup services this space is registered in
			final ServiceTemplate template = new ServiceTemplate(null, new Class[] { IJSpace.class },
					new Entry[] { new Name(spaceName), new JoinState(state) });
			// Keyed by service ID, so a space registered in several lookup services is counted
			// once.
			final java.util.Map found = new java.util.HashMap();
			for (ServiceRegistrar registrar : joinManager.getDiscoveryManager().getRegistrars()) {
				final ServiceItem items[] = registrar.lookup(template, Integer.MAX_VALUE).items;
				for (int i = 0; items != null && i < items.length; i++) {
					found.put(items[i].serviceID, items[i].service);
				}
			}
			return (IJSpace[]) found.values().toArray(new IJSpace[found.size()]);
		} catch (Exception e) {
			// Any lookup failure yields null, which isFirstAlphabetic treats as not first, so the
			// callers keep waiting.
			return null;
		}
	}

	/**
	 * Returns true only when no space in the array has a name that sorts after this space's name;
	 * an empty array gives true and null gives false.
	 */
	private boolean isFirstAlphabetic(IJSpace[] spaces) {
		if (spaces == null) {
			return false;
		}
		for (IJSpace space : spaces) {
			if (space.getName().compareTo(spaceName) > 0) {
				if (logger.isLoggable(Level.FINE)) {
					logger
							.fine("Not first alphabetic in Pending list.");
				}
				return false;
			}
		}
		return true;
	}
}
