package com.torvelio.support;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.filters.FilterOperationCodes;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This object embeds logic to raise FilterTrigger.BEFORE_ALL_NOTIFY,
 * FilterTrigger.AFTER_ALL_NOTIFY, FilterTrigger.BEFORE_NOTIFY and
 * FilterTrigger.AFTER_NOTIFY triggers.
 * Trigger codes: 15 - BEFORE_NOTIFY, 16 - AFTER_NOTIFY,
 * 17 - BEFORE_ALL_NOTIFY, 18 - AFTER_ALL_NOTIFY.
 */
public class FilterTriggerNotifier {
    /**
     * Filter triggers report their failures to this logger at FINE level only; they never reach
     * the caller.
     */
    private static final Logger logger = Logger.getLogger("com.mileren.filters");

    private final FilterManager filterManager;

    public FilterTriggerNotifier(FilterManager filterManager) {
        this.filterManager = filterManager;
    }

    /**
     * Creates notification context.
     * Should be called by operation rich with entry data.
     *
     * @param entry updated entry
     * @return created notification context
     */
    public EntryReferenceCounter createContext(EntryHolder entry) {
        // Returns null when none of the four notify triggers (15 to 18) is enabled. Every other
        // method treats a null context as "no filters" and does nothing.
        if (!filterManager.activeFilters[FilterOperationCodes.BEFORE_ALL_NOTIFY_TRIGGER] &&
                !filterManager.activeFilters[FilterOperationCodes.AFTER_ALL_NOTIFY_TRIGGER] &&
                !filterManager.activeFilters[FilterOperationCodes.BEFORE_NOTIFY_TRIGGER] &&
                !filterManager.activeFilters[FilterOperationCodes.AFTER_NOTIFY_TRIGGER]) {
            return null;
        }
        // The counter holds this entry for the whole notification round, so the ALL triggers fire
        // once per entry rather than once per template.
        return new EntryReferenceCounter(entry);
    }

    /**
     * Fires filter trigger before notification.
     *
     * @param context  notification context.
     * @param template template which a given entry matches.
     * @return true if operation should be continued.
     */
    public boolean beforeNotify(EntryReferenceCounter context, TemplateHolder template) {
        // no filters configured skip this part
        if (context == null)
            return true;
        // fire before_all_notify trigger if needed
        if (context.acquire(filterManager.activeFilters[FilterOperationCodes.AFTER_ALL_NOTIFY_TRIGGER])) {
            // BEFORE_ALL_NOTIFY fires only when acquire returns true. The AFTER_ALL_NOTIFY flag
            // (18) is passed to acquire, and the flag 17 decides whether trigger 17 is invoked.
            if (filterManager.activeFilters[FilterOperationCodes.BEFORE_ALL_NOTIFY_TRIGGER]) {
                // Only RuntimeException is caught here, and a failure does not cancel the
                // notification.
                try {
                    this.filterManager.invokeTrigger(FilterOperationCodes.BEFORE_ALL_NOTIFY_TRIGGER, false, true, null, context.getEntryHolder());
                } catch (RuntimeException e) {
                    if (logger.isLoggable(Level.FINE))
                        logger.log(Level.FINE, "Exception was thrown by filter on BEFORE_ALL_NOTIFY_TRIGGER.", e);
                }
            }
        }
        // fire before_notify trigger if needed
        if (filterManager.activeFilters[FilterOperationCodes.BEFORE_NOTIFY_TRIGGER]) {
            try {
                // The trigger receives the entry and the matched template together as one array.
                this.filterManager.invokeTrigger(FilterOperationCodes.BEFORE_NOTIFY_TRIGGER, false, true, null, new EntryHolder[]{context.getEntryHolder(), template});
            } catch (Exception e) {
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, "Exception was thrown by filter on BEFORE_NOTIFY_TRIGGER.", e);
                // if an exception is thrown by interceptor notification should be cancelled
                context.release();
                return false;
            }
        }
        return true;
    }

    /**
     * Fires filter trigger after notification.
     *
     * @param context  notification context.
     * @param template template which a given entry matches.
     */
    public void afterNotify(EntryReferenceCounter context, TemplateHolder template) {
        if (context == null)
            return;
        // fire after notify trigger if needed
        if (filterManager.activeFilters[FilterOperationCodes.AFTER_NOTIFY_TRIGGER]) {
            try {
                // Failures are logged and swallowed. The reference is still released below.
                this.filterManager.invokeTrigger(FilterOperationCodes.AFTER_NOTIFY_TRIGGER, false, true, null, new Object[]{context.getEntryHolder(), template});
            } catch (Exception e) {
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, "Exception was thrown by filter on AFTER_NOTIFY_TRIGGER.", e);
            }
        }
        // fire after_all_notify trigger if needed
        fireAfterAllNotify(context);
    }

    /**
     * Releases reference counter of notification context.
     *
     * @param context notification context.
     */
    public void release(EntryReferenceCounter context) {
        // Use this for a template that was matched but not notified, so the reference count still
        // reaches zero and AFTER_ALL_NOTIFY can fire.
        if (context == null)
            return;
        // fire after_all_notify trigger if needed
        fireAfterAllNotify(context);
    }

    /**
     * Fire after all notify filter trigger once the last reference is released.
     */
    private void fireAfterAllNotify(EntryReferenceCounter context) {
        // reference counter is in use reduce it
        if (context.release()) {
            try {
                // Fires whenever release reports the last reference. Flag 18 is not checked here;
                // it was already given to acquire.
                this.filterManager.invokeTrigger(FilterOperationCodes.AFTER_ALL_NOTIFY_TRIGGER, false, true, null, context.getEntryHolder());
            } catch (Exception e) {
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, "Exception was thrown by filter on AFTER_ALL_NOTIFY_TRIGGER.", e);
            }
        }
    }
}
