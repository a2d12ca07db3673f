package com.mileren.hibernate;

import com.mileren.converter.IPojoToEntryConverter;
import com.torvelio.core.IGSEntry;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.JSpaceProxyUtil;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.javax.cache.CacheIterator;
import com.torvelio.javax.cache.CacheIteratorFactory;
import com.torvelio.javax.cache.CacheLifeCycleManager;
import com.torvelio.javax.cache.CacheLoader;
import com.torvelio.javax.cache.CacheQuery;

import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import net.jini.core.entry.UnusableEntryException;

import org.hibernate.CacheMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.metadata.ClassMetadata;

/**
 * CacheLoader implementation using Hibernate API
 * 
 * 
 */
public class HibernateCacheLoaderImpl implements CacheLoader ,CacheLifeCycleManager, CacheIteratorFactory
{
	public String _pojoName ;
	public SessionFactory _sessionFactory;
	// Table of meta data values of all pojo object.
	public Hashtable _metaDataTable = new Hashtable();
	public IPojoToEntryConverter convertor= JSpaceProxyUtil.converter;

	/**
	 *  {@inheritDoc}
	 * @see com.torvelio.javax.cache.CacheLifeCycleManager#init(java.lang.String, java.lang.String, java.lang.String, java.util.Properties)
	 */
	public Properties init(String userID, String password, String embeddedMode, Properties params) 

	{

		try {
			//get pojo class name
			String pojoName = params.getProperty("persistent.entity-class", "");
			//get Hibernate config file name
			String configFile = params.getProperty("persistent.StorageAdapterURL");
			Configuration cfg;
			
			if (configFile == null) {
			 cfg = new Configuration().configure();				
			} else {
			 cfg = new Configuration().configure(configFile + "hibernate.cfg.xml");				
			}
			
			// create the  hibernate sessionFactory object
			_sessionFactory = cfg.buildSessionFactory();
			this._pojoName =pojoName;
			
			//advice the cache manager that this CacheLoader supports Inheritance.
			params.setProperty("supports-inheritance", Boolean.TRUE.toString());

			return params;			
		}
		catch (Exception e) {
			throw new RuntimeException("Exception caught while executing init.", e);							
		}
	}

	/**
	 * Return an Iterator over the entities matching the given query, which is either a
	 * {@link com.torvelio.core.client.SQLQuery SQLQuery} or an IGSEntry template.
	 * @param cq : CacheQuery
	 * @return CacheIterator
	 */
	public CacheIterator iterator(CacheQuery cq)
	{
		String hql=null;
		Query q=null;
		CacheIterator itr =null;		
		Object obj= cq.getQuery();
		Session sess =null;

		sess = _sessionFactory.openSession();

		try{
		if (obj instanceof SQLQuery)
		{
			q= buildQuery(cq,sess);		
		}
		else
		{
			if (obj instanceof IGSEntry) 
			{
				IGSEntry igEntry = ((IGSEntry )cq.getQuery());

				//Prepare the Hibernate Query Language expression
				if (igEntry.getMapEntry() != null) {
					hql = "from " + getEntryName();
				} else {
					hql="from "+igEntry.getClassName();
				}

				q = sess.createQuery(hql);
	
			}
		}
			//ignore any hibernate caching settings for this query
			q.setCacheMode(CacheMode.IGNORE);
			q.setCacheable(false);
			q.setReadOnly(true);
			itr= new HibernateCacheIterator(q,_sessionFactory,sess);
			
		}
		catch (Exception e)
		{
			sess.close();
			throw new RuntimeException("Exception caught upon construction of Iterator.", e);
		}
		return (itr!=null)?itr:new HibernateCacheIterator();
	}


	/**
	 * return A cached entry in the internal storage
	 * @param Object
	 * @return IGSEntry
	 */
	public Object load(Object entry) {

		IGSEntry igEntry = ((IGSEntry )entry);
		Object id = null;
		String entryName = null;
		Object obj = null;
		Session sess = null;

		sess = _sessionFactory.openSession();

		try{
			Map.Entry mapEntry = igEntry.getMapEntry();

			if (mapEntry != null) {
				id = mapEntry.getKey();
				entryName = getEntryName();

				obj = sess.get(entryName, (Serializable) id);
			} else {
				id = getId(igEntry);
				entryName = igEntry.getClassName();

				obj = sess.get(entryName, (Serializable) id);
			}
			igEntry = convertor.toEntry(obj);			
		} catch (Exception e) {
			throw new RuntimeException("Exception caught while executing load on key: "+entry,e);														
		}finally {
			sess.close();
		}
		return igEntry;
	}

	public Map loadAll(Collection collection) {

		Map map = new LinkedHashMap();

		if (collection == null)
			return map;

		CacheQuery cq = null;
		Query hibernateQuery = null;
		Iterator itr = collection.iterator();
		IGSEntry igEntry = null;
		String hql = null;
		Object query = null;
		Session sess = null;

		sess = _sessionFactory.openSession();
		try {
			while (itr.hasNext()) {
				cq = (CacheQuery) itr.next();

				query = cq.getQuery();
				hibernateQuery = null;

				if (query instanceof SQLQuery)
				{
					hibernateQuery = buildQuery(cq, sess);

				} else {
					if (query instanceof IGSEntry) 
					{
						igEntry = ((IGSEntry) query);

						if (igEntry.getMapEntry() != null) {
							hql = "from " + getEntryName();
						} else {
							hql = "from " + igEntry.getClassName();
						}
						hibernateQuery = sess.createQuery(hql);
					}
				}

				//ignore any hibernate caching settings for this query
				hibernateQuery.setCacheMode(CacheMode.IGNORE);
				hibernateQuery.setCacheable(false);
				hibernateQuery.setReadOnly(true);

				//execute the query in database and iterate over the resultSet to load the matching instances of IGSEntry:
				for (Object obj : hibernateQuery.list()) {
					igEntry = convertor.toEntry(obj);
					map.put(igEntry, igEntry);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("Exception caught while executing loadAll.",e);														

		}finally {
			sess.close();
		}

		return map;
	}

	/**
	 * shootdown hook
	 *
	 */
	public void shutdown()
	{
		if (_sessionFactory != null && !_sessionFactory.isClosed()) 
		{
			_sessionFactory.close();
		}
	
	}

	/**
	 * Does nothing.
	 */

	public void dropTable(String tableName) 
	{
		
	}

	/**
	 * get the meta data values of given class name 
	 * @param obj Object
	 * @return ClassMetadata
	 */
	public ClassMetadata getMetadata(Object obj) {
		String className = null;
		ClassMetadata classmetadata = null;

		if (obj instanceof IGSEntry) {
			className = ((IGSEntry) obj).getClassName();
		} else {
			className = obj.getClass().getName();
		}
		classmetadata = (ClassMetadata) _metaDataTable.get(className);

		if (classmetadata == null) {
			classmetadata =  _sessionFactory.getClassMetadata(className);

			if (classmetadata != null) {
				_metaDataTable.put(className, classmetadata);
			}
		}
		return classmetadata;
	}

	/**
	 * get the Entry name by packege name
	 * @return String
	 */
	public String getEntryName()
	{
		return this._pojoName;
	}

	/*
	 * Get the id name and reutrn it value
	 * @param igEntry
	 * @return id
	 * @throws Exception
	 */
	public Object getId(IGSEntry igEntry) throws Exception 
	{
		ClassMetadata metaData = null;

		metaData = getMetadata(igEntry);
		if (metaData == null)
		{
			return null;
		}	

		//Return id name and id name value
		return igEntry.getFieldValue(metaData.getIdentifierPropertyName());
	}

	/*
	 * Build hibernate query Language from SQLQuery.
	 * @param cq CacheQuery
	 * @return Query
	 */
	private Query buildQuery(CacheQuery cq,Session sess)
	{
		int i=0;
		SQLQuery sql= (SQLQuery)cq.getQuery();
		Query q= sess.createQuery("from "+sql.getClassName()+" where "+ sql.getQuery());
		ExternalEntry extEntry = null;

		try
		{    
			//get the external entry of the query
			extEntry= ((IGSEntry)cq).getExternalEntry(null);
			
		} catch (UnusableEntryException e) {

		}
		ClassMetadata md=getMetadata(extEntry);
		if (md == null) {
			throw new RuntimeException("no persistent classes found for query class: "+ extEntry.getClassName()+ "; no matching hibernate mapping.");
		}

		Object[] values= extEntry.getFieldsValues();
		Object[] rangeValues= extEntry.getRangeValues();
		String[] attributes= extEntry.getFieldsNames();
		
		//set parameters for  query trough  extEntry
		for(int j=0;values!=null && j<values.length;j++ )
		{			
			if(values[j]!=null)
			{
				// check if attirbut is Entity do set entity else set parameter
				if (  md.getPropertyType(attributes[j]).isEntityType())
					q.setEntity(i, values[j]);
				else
					q.setParameter(i, values[j]);
				i++;
			}
		}
		for(int j=0;rangeValues!=null && j<rangeValues.length;j++ )
		{			
			if(rangeValues[j]!=null){
				// check if attirbut is Entity do set entity else set parameter
				if (  md.getPropertyType(attributes[j]).isEntityType())
					q.setEntity(i,rangeValues[j]);
				else
					q.setParameter(i, rangeValues[j]);
				i++;	
			}
		}

		return q;
	}
}
