/*
 * Base for cache loaders that supplies no-op init, shutdown and dropTable hooks plus a converter
 * between plain objects and IGSEntry, and leaves load and loadAll to subclasses. Both directions
 * of the converter delegate to JSpaceProxyUtil.converter and rethrow any failure unchecked.
 */
package com.torvelio.javax.cache;

import com.torvelio.core.IGSEntry;
import com.torvelio.core.client.JSpaceProxyUtil;

import java.util.Collection;
import java.util.Map;
import java.util.Properties;

import net.jini.core.entry.Entry;

public abstract class AbstractCacheLoader implements CacheLoader , CacheLifeCycleManager {

	protected class Converter implements IConverter{

		/**
		 * Captured from the enclosing instance, so code holding only the converter can still reach
		 * the loader that created it.
		 */
		public final AbstractCacheLoader loader;

		public Converter(){
			loader = AbstractCacheLoader.this;
		}

		public Object toObject(IGSEntry entry) {
			try{
				// Any failure is wrapped in a RuntimeException, since these methods declare no
				// checked exceptions.
				return JSpaceProxyUtil.converter.toPojoFromIGSEntry(entry);

			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}

		public IGSEntry toIGSEntry(Object object) {
			try{
				return JSpaceProxyUtil.converter.toEntry(object);

			}catch(Exception e){
				throw new RuntimeException(e);
			}	
		}
	}

	private Converter converter = new Converter();

	public AbstractCacheLoader(){

	}
    
	public Properties  init(String spaceUrl , String user , String password ,Properties props){
		// The default ignores the URL and credentials and returns props exactly as given,
		// including null.
		return props;
	}

	public void shutdown(){
		return;
	}


	public void dropTable(String tableName) {
		return;

	}
	public IConverter getConvertor(){
		return converter;
	}


	public abstract Object load(Object key);

	public abstract Map loadAll(Collection keys);

}
