package com.torvelio.core.notify;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.filters.FilterManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Invokes notify filters using a NotifyStatus (entry and occurrence counter).
 * Filters may invoke in the following order: <br>
 * BEFORE_ALL_NOTIFY_TRIGGER - invoked before triggering first notify<br>
 * BEFORE_NOTIFY_TRIGGER - invoked before triggering notify<br>
 * AFTER_NOTIFY_TRIGGER - invoked after triggering notify<br>
 * AFTER_ALL_NOTIFY_TRIGGER - invoked after triggering last notify<br>
 * 
 *
 */
public class NotifyStatusController {
    private static final Logger _logger = Logger.getLogger("com.mileren.filters");
	
	private final FilterManager _filterManager;

	public NotifyStatusController(FilterManager filterManager) {
		_filterManager = filterManager;
	}

	/**
	 * This method creates NotifyStatus object if there is any filter for one of 4 notify processing
	 * stages. Otherwise it returns <b>null</b>.
	 */
	public NotifyStatus createNotifyStatus(EntryHolder entry) {
		// 18 - AFTER_ALL, 17 - BEFORE_ALL, 15 - BEFORE, 16 - AFTER notify trigger
		if (_filterManager._isFilter[18] 
							|| _filterManager._isFilter[17] 
							|| _filterManager._isFilter[15] 
							|| _filterManager._isFilter[16])
			return new NotifyStatus(entry);
		// Null means no notify filter stage is registered. Every other method treats a null status
		// as "trigger, with no filters".
		return null;
	}

	/**
	 * Increment notify counter. Calls "beforeAll" notify filter if it's first notify for entry.
	 * If current notify was triggered and notifyStatus exists registered "before" notify filter is called.<br>
	 * @param status - the notify status holding the entry, data changed or inserted (depending of notify type).
	 * @param template - NotifyTemplateHolder holding all notify data.
	 * @return <b>true</b> - if current notify can be triggered.
	 */
	public boolean notifyTriggered(NotifyStatus status, TemplateHolder template) {
		if( status == null )
			return true;
		// BEFORE_ALL runs only when countInc returns true. countInc is also told whether an
		// AFTER_ALL filter is registered.
		if(status.countInc(_filterManager._isFilter[18])) {
			if(_filterManager._isFilter[17]) {
                try {
	                // A failing BEFORE_ALL filter is only logged and does not stop this notify.
	                _filterManager.invokeFilters(17, false, true, null, status.getEntry());
                }
                catch (RuntimeException e) {
                    if (_logger.isLoggable(Level.FINE))
                        _logger.log(Level.FINE, "Exception was thrown by filter on BEFORE_ALL_NOTIFY_TRIGGER.", e);
                }
			}
		}
		if(!_filterManager._isFilter[15])
			return true;
		
		// exception thrown from "before" filter invocation prevents execution of "after"
		// filter invocation so we should decrease notify counter if processing of current
		// notify should be terminated.
		try {
			// Unlike BEFORE_ALL, any exception here, checked or not, vetoes the notify and the
			// method returns false.
			_filterManager.invokeFilters(15, false, true, null, new EntryHolder[] { status.getEntry(), template });
			return true;
		} catch (Exception e) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, "Exception was thrown by filter on BEFORE_NOTIFY_TRIGGER.", e);
            // This decrement ignores the result of countDec, so a vetoed notify never invokes
            // AFTER_ALL, unlike decreaseCounter.
            status.countDec();
		}
		return false;
	}
	
	/**
	 * Calls registered "after" notify filter and decrements notify counter. If it was
	 * last operation in sequence then "afterAll" filter is called.<br>
	 * @param template - NotifyTemplateHolder holding all notify data.
	 */
	public void notifyReturned(NotifyStatus status, TemplateHolder template) {
		if(status == null)
			return;
		if(_filterManager._isFilter[16])
            try {
                // A failing AFTER filter is only logged and never skips the decrement below, so
                // AFTER_ALL can still fire.
                _filterManager.invokeFilters(16, false, true, null, new Object[] { status.getEntry(), template });
            } catch (Exception e) {
                if (_logger.isLoggable(Level.FINE))
                    _logger.log(Level.FINE, "Exception was thrown by filter on AFTER_NOTIFY_TRIGGER.", e);
            }

		decreaseCounter(status);
	}

	/**
	 * ** WARRING - Can be used internally only
	 * Finish all templates check for current modification
	 */
	public void finishTemplatesSearch(NotifyStatus status)
	{
		if(status == null)
			return;
		
		decreaseCounter(status);
	}
	

	/**
	 * Shared by notifyReturned and finishTemplatesSearch. AFTER_ALL runs only when countDec
	 * returns true, and its failures are only logged.
	 */
	private void decreaseCounter(NotifyStatus status) {
		if( status.countDec() ) {	// all notify filters are invoked already
			// AFTER_ALL_NOTIFY_TRIGGER invoked after AFTER_NOTIFY_TRIGGER
            try {
                _filterManager.invokeFilters(18, false, true, null, status.getEntry());
            } catch (Exception e) {
                if (_logger.isLoggable(Level.FINE))
                    _logger.log(Level.FINE, "Exception was thrown by filter on AFTER_ALL_NOTIFY_TRIGGER.", e);
            }
		}
	}
	
}
