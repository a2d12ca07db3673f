package com.torvelio.javax.cache;

import com.torvelio.core.IGSEntry;
import com.torvelio.core.client.JSpaceProxyUtil;

import java.util.Collection;
import java.util.Map;
import java.util.Properties;

import net.jini.core.entry.Entry;

/**
 * Abstract cache loader implementation which can be used to ease the process of writing cache loader/factory that does
 * not implement {@link CacheLoader#load} and {@link CacheLoader#loadAll}.
 */
public abstract class AbstractCacheLoader implements CacheLoader , CacheLifeCycleManager
{
	/**
	 * One converter per loader instance; every call to getConvertor returns this same object.
	 */
	private Converter _converter = new Converter();
	
	/**
	 * Called during the Space/Cache initialization. Returns the properties that were not processed by the init
	 * method; this default implementation processes none of them.
	 */
	public Properties init(String dbURL, String user, String password, Properties properties)
	{
		// Returning the argument unchanged reports every property as not consumed. An override
		// that handles a property should leave it out of the returned Properties.
		return properties;
	}
	
	/**
     * Called during the Space/Cache shutdown. Does nothing by default.
     */
	public void shutdown()
	{
		
	}
	
	/**
     * Drops the table of the given class. Does nothing by default.
     * 
     * @param name
     *            name of the table.
     */
	public void dropTable(String name)
	{
		
	}
	
	/**
     * @return Converter of entry to pojo and vice versa.
     */
    protected IConverter getConvertor()
    {
        return _converter;
    }

	public abstract Object load(Object key);

	public abstract Map loadAll(Collection keys);

	
	/**
	 * IConverter methods declare no checked exceptions, so conversion failures are rethrown as
	 * RuntimeException with the original as the cause.
	 */
	protected class Converter implements IConverter
    {
        public Object toObject(IGSEntry igsEntry)
        {
            try
            {
                return JSpaceProxyUtil.converter.toPojoFromIGSEntry(igsEntry);
            } catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }

        public IGSEntry toIGSEntry(Object obj)
        {
            try
            {
                return JSpaceProxyUtil.converter
                        .toEntry(obj);
            } catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
    }
}
