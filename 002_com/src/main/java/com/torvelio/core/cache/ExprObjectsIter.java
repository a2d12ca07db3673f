package com.torvelio.core.cache;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.ISLHolder;
import com.torvelio.kernel.IStoredList;
import com.torvelio.kernel.time.SystemTime;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * This class is a scan iterator for a particular class (or all classes), 
 * returning the templates and entries whose expiration time has passed.
 *  
 */

public class ExprObjectsIter extends SAIterBase implements ISAdapterIterator<EntryHolder>
{
	/**
	 * Parallel arrays: m_EntryClassNames[i] is the class name of m_EntryClassEnumeration[i]; both
	 * are handed together to makeEntriesIter.
	 */
	private int[]	 m_EntryClassEnumeration;
	private String[] m_EntryClassNames;
	private List<String> m_EntryClassNamesList;
	
	/**
	 * Parallel lists: m_TemplateObjectTypes holds the object type for the class at the same index.
	 */
	private List<Integer>  m_TemplateClassEnumeration;
	private List<Integer>  m_TemplateObjectTypes;

	/**
	 * Left at its default 0 until the first checkIfNext call, which sets it to -1 and then
	 * increments it to 0.
	 */
	private int m_CurrentTemplateClass;		   //current class enumeration (template) now scanned 
	private IStoredList<PTemplate>	m_Templates;              //current list of templates to scan
	private ISLHolder<PTemplate> m_Pos;		   //current position in list of templates
	private PTemplate      m_CurrentTemplate;  //current scanned template

	private boolean m_TemplatesMode;		 //true if currently scanning a list of templates

	//as long as we didnt finish scanning these special places also scan them
	private boolean m_DoneWithNullVector;
	private boolean m_DoneWithExtVector;
	private boolean m_DoneWithIndexValues; //meaningless if m_FieldMapEntry==null
	private boolean m_DoneWithTokenizedTemplates;

	/**
	 * Set to null whenever checkIfNext moves to a new class, so that getFromIndexed rebuilds its
	 * per-class state.
	 */
	private PFieldMapEntry m_FieldMapEntry;
	
	private ArrayList<IStoredList<PTemplate>[]> m_Keys;		  //meaningless if m_FieldMapEntry==null
	private int     m_KeysIndex;         //meaningless if m_FieldMapEntry==null
	
	private ISAdapterIterator<EntryHolder> m_SAIter;
	private ISAdapterIterator<EntryHolder> m_EntriesIter;
  
	/**
	 * Tells checkIfNext whether there is a current list to continue scanning or whether it must
	 * start from the first class.
	 */
	private boolean m_First=true;
  
	/**
	 * Create an expired objects scan iterator.
	 * 
	 * @param entryClasses           class enumerations of the entries to scan; may be null
	 * @param templateClasses        class enumerations of the templates to scan; may be null
	 * @param templateObjectTypes    object type of each template class in templateClasses
	 * @param warmStart              if true, all classes known to the cache root are added to the scan
	 * @throws SAException
	 */
	public ExprObjectsIter(Context context, List<Integer> entryClasses,
			               List<Integer> templateClasses, List<Integer> templateObjectTypes,
						   CacheManager cacheManager, boolean warmStart) throws SAException
	{
		super(context, true, cacheManager);//ignore FIFO of classes and iterate on all types
    
	  // On warm start every class known to the cache root is scanned. The lists may be null, so
	  // they are created on demand; caller lists that are not null are appended to in place. Key 0
	  // is added only as a template class, with object type 5. Every other key is added both as an
	  // entry class and as a template class, with object type 3.
	  if (warmStart)
	  {
	  	PTypeMap ptypeMap = cacheManager.getM_Root().m_ClassEnumeration;
	  	int sizeOfMap = ptypeMap.size();
	  	Iterator<Integer> iter = ptypeMap.keys();
	  	while(iter.hasNext()){
	  		Integer key = iter.next();
	  		templateClasses = lazyInit(templateClasses, sizeOfMap);
	  		templateObjectTypes = lazyInit(templateObjectTypes, sizeOfMap);
	  		
	  		templateClasses.add(key);
			if( key==0 ){
				templateObjectTypes.add(Integer.valueOf(5));
			}else{
				entryClasses = lazyInit(entryClasses, sizeOfMap);
				entryClasses.add(key);
				templateObjectTypes.add(Integer.valueOf(3));
			}
	  	}
	  }

	  // m_EntryClassEnumeration : assume stored
	  m_EntryClassEnumeration= new int[entryClasses!=null?entryClasses.size():0];

	  for (int i=0; i < m_EntryClassEnumeration.length; i++)
		m_EntryClassEnumeration[i]= entryClasses.get(i);

	  m_EntryClassNamesList = new ArrayList<String>(m_EntryClassEnumeration.length);
	  PTypeMap ptypeMap = m_CacheManager.getM_Root().m_ClassEnumeration;
	  // Fails fast if an entry class has no mapping, because the entry iterator and the space
	  // adapter iterator both need the names.
	  for (int enumeration : m_EntryClassEnumeration) {
	    final PType ptype = ptypeMap.get(enumeration);
	    if (ptype == null)
	      throw new IllegalStateException("Cache root is missing appropriate mapping for class [Numeration="+enumeration+"]");
	    m_EntryClassNamesList.add(ptype.getM_ClassName());
	  }

	  m_EntryClassNames = m_EntryClassNamesList.toArray(new String[m_EntryClassNamesList.size()]);
	  
	  //save args
	  m_TemplateClassEnumeration=templateClasses;
	  m_TemplateObjectTypes= templateObjectTypes;

	  // next() first returns expired templates, then expired in-cache entries, then entries from
	  // the space adapter.
	  m_TemplatesMode=true;
  }
  
  private List<Integer> lazyInit(List<Integer> list, int size){
	  if(list==null){
		  list = new ArrayList<Integer>(size);
	  }	  
	  return list;
  }
  
	/**
	 * {@inheritDoc}
	 */
	public EntryHolder next() throws SAException
	{
		// Template phase. Once no template is found it is switched off for good, so the entries
		// iterator below is built only once.
		if (m_TemplatesMode) { //first, scan templates vector

			checkIfNext(); //try to get next template to scan and update its index if any

			if (m_CurrentTemplate != null) {
				return m_CurrentTemplate.m_TemplateHolder;
			} else {
				m_TemplatesMode = false; // not templates
				// Blank template used only to drive makeEntriesIter over m_EntryClassEnumeration.
				// Expiry is filtered in getNextAllInCache, not by this template.
				TemplateHolder th = new TemplateHolder(new EntryPacket(), 
													   m_CacheManager.m_Engine.m_UIDStringFactory.createUIDFromCounter(),// genarate UID
													   0, // xidOriginated
													   Long.MAX_VALUE, // lease
													   false, //recentUpdate 
													   null, // template packet
													   SystemTime.timeMillis(),
													   2, // operationID
													   true, //isLocalCache
													   0l, // timeout
													   null, // proxyID
													   0, // modifiers
													   false, //fromWarmProps
													   0); //timeToWait
				
				m_EntriesIter = m_CacheManager.makeEntriesIter(m_Context, th, 
															   0, // updateTime 
															   0, // updateModifiers
															   m_EntryClassEnumeration,
															   m_EntryClassNames,
															   true, //ignoreFIFOofClass
															   true, //includeTemplates=localCache
															   m_CacheManager.isCacheExternalDB());
			}
		}

		// Nulled once exhausted, so later calls fall straight through to the space adapter step.
		if (m_EntriesIter != null) {
			EntryHolder eh = getNextAllInCache();
			if (eh != null)
				return eh;
			m_EntriesIter.close();
			m_EntriesIter = null;
		}

    //if all in cache/in memory SA/query to External DB - dont search space adapter
    //geting the whole set isn't needed(example - replication warm up)

    if(m_CacheManager.m_CachePolicy == 1 || m_CacheManager.m_IsMemorySA ||
       m_CacheManager.isCacheExternalDB())
      return null;
    
		// The space adapter iterator is created lazily on the first call that reaches this point.
		// A missing space adapter context is re-created first.
		if (m_SAIter == null) {
			if (m_Context.m_SAContext == null) //need to create again
				m_CacheManager.getSAContextForCacheContext(m_Context);
			m_SAIter = m_CacheManager.m_SA.makeExprEntriesIter(m_Context.m_SAContext, m_EntryClassNamesList);
		}

		if (!m_CacheManager.m_IsPinnedLog)
			return m_SAIter == null ? null : m_SAIter.next();

		//pinned: take objects static data from SA and their expiration time from pinned entries
		return m_SAIter == null ? null : nextFromPinnedLog();
	}

	/**
	 * {@inheritDoc}
	 * @throws SAException 
	 */
	public void close() throws SAException
	{
		if (m_SAIter != null)
			m_SAIter.close();
		
		if (m_EntriesIter != null)
			m_EntriesIter.close();
		
		if (m_Templates != null)
			m_Templates.freeSLHolder(m_Pos);
		
		super.close();
	}


	/**
	 * checkIfNext: gets the next template to scan from the template classes.
	 * m_CurrentTemplate is null if no more templates were found.
	 * 
	 */
	private void checkIfNext() 
		throws SAException
	{
		m_CurrentTemplate = null; //signal nothing found
		// A null template list means only entry classes are scanned. An index past the end means
		// all template classes are finished.
		if (  (m_TemplateClassEnumeration == null) || //scan only specified entry enumerations
			  (m_CurrentTemplateClass >= m_TemplateClassEnumeration.size()) ) //no more entries to scan
			return;
	
		if (!m_First) { //not first time 
			getTemplateFromCurrentClass(); //get template
			if (m_CurrentTemplate != null)
				return;
		}
		else
		{
			m_First=false;
			m_CurrentTemplateClass= -1;        //very first
		}
		m_CurrentTemplateClass++;  //consider next class

		while (m_CurrentTemplateClass < m_TemplateClassEnumeration.size())  {
			// Each class after the first starts with m_Templates null, because the previous class
			// was left exhausted. getFromNonIndexed reads null as "start this class".
			m_FieldMapEntry= null;     //consider next class
			getTemplateFromCurrentClass(); //get template
			if (m_CurrentTemplate != null)
				return;
			m_CurrentTemplateClass++;
		}
	}


	/**
	 * loop end until:
	 * 1. got template - do continue
	 * 2. got null - no more templates for class
	 * 3. exception - fail
	 */
	private void getTemplateFromCurrentClass() 
		throws SAException
	{
		m_CurrentTemplate= null;

		// First continue the list already being scanned; only when it yields nothing fetch the
		// next list of the same class.
		if (m_Templates != null)
		{
			updateCurrentTemplate(); //get next possibly expired template
			if (m_CurrentTemplate != null)
				return;
		}
		
		// Ends either with a template found or with m_Templates null, meaning this class has no
		// more lists.
		for(;;)
		{
			int currentTemplateClass = m_TemplateClassEnumeration.get(m_CurrentTemplateClass).intValue();
			int currentObjectType = m_TemplateObjectTypes.get(m_CurrentTemplateClass).intValue();
	
			final PTypeMap ptypeMap = m_CacheManager.getM_Root().m_ClassEnumeration;
			final PType pType = ptypeMap.get(currentTemplateClass);

			getNextTemplatesSlFromCurrentClass(currentObjectType, pType);

			if (m_Templates == null)
			{
				return; 
			}
			// The previous position is replaced without being freed. close frees only the last
			// one.
			m_Pos = m_Templates.establishListScan(false);
			updateCurrentTemplate(); //get next possibly expired template
			if (m_CurrentTemplate != null) //found
				return;
		}
	}


	/**
	 * Sets m_Templates to the next list of templates of the class,
	 * or to null if there are no more.
	 */
	private void getNextTemplatesSlFromCurrentClass(int currentObjectType, PType pType)
		throws SAException
	{
		if (pType != null )
		{
			if (pType.getM_IndexFields() == null) //not indexed
				getFromNonIndexed(pType, currentObjectType);
			else
				getFromIndexed(pType, currentObjectType);
			return;
		}
		m_Templates= null;
	}

	private void getFromNonIndexed(PType pType, int currentObjectType) 
		throws SAException
	{
		// Per-class order: main templates, then tokenized, then extended. Empty lists are skipped,
		// so a non-null m_Templates is never empty.
		if (m_Templates == null) //otherwise continue from where we stoped
		{
			m_DoneWithExtVector= false;
			//tokenized templates are scanned separately only if the tokenized field isn't indexed

			if ((pType.isTokenizedFieldDefined()) && 
					(!pType.getM_IndexedFields()[pType.getM_TokenizedFieldNumber()]))
					m_DoneWithTokenizedTemplates= false;
			else
				m_DoneWithTokenizedTemplates= true; //dont search for them if indexed
					
			
			switch (currentObjectType)
			{
				case 2:
				case 4:
					m_Templates= pType.getM_RTTemplates();
					if (!m_Templates.isEmpty())
						return;
					break;
					
				case 3:
				case 5:
					m_Templates= pType.getM_NTemplates();
					if (!m_Templates.isEmpty())
						return;
					break;
					
				default:
					throw new SAException("Internal Error: invalid object type: " + 
									currentObjectType);
			}
		}

		// Tokenized templates are scanned here only when the tokenized field is not indexed, and
		// only for object type 3.
		if (!m_DoneWithTokenizedTemplates) 
		{
			m_DoneWithTokenizedTemplates= true;

			//tokenized templates are scanned only for object type 3
			if (currentObjectType == 3)
			{
				m_Templates = pType.getM_NTokenizedTemplates();
				if (!m_Templates.isEmpty())
					return;
			}
		}
		if (!m_DoneWithExtVector) 
		{
			//scan the extended templates as well
			m_DoneWithExtVector= true;
			switch (currentObjectType)
			{
				case 2:
				case 4:
					m_Templates= pType.getM_RTExtendedTemplates();
					if (!m_Templates.isEmpty())
						return;
					break;
				
				case 3:
				case 5:
					m_Templates= pType.getM_NExtendedTemplates();
					if (!m_Templates.isEmpty())
						return;
					break;
					
				default:
					throw new SAException("Internal Error: invalid object type: " + 
									currentObjectType);
			}
		}
			
		m_Templates= null; //no more
	}

	private void getFromIndexed(PType pType, int currentObjectType) 
		throws SAException
	{
		// Order for indexed classes: each index value's list, then tokenized, then null-value,
		// then extended templates.
		if (m_FieldMapEntry == null) //first call for this class
		{
			initFieldMapEntry(pType, currentObjectType);

			m_DoneWithNullVector= false;
			m_DoneWithExtVector= false;
			m_DoneWithIndexValues= false;
			if ((pType.isTokenizedFieldDefined()) && 
					(!pType.getM_IndexedFields()[pType.getM_TokenizedFieldNumber()]))
					m_DoneWithTokenizedTemplates= false;
				else
					m_DoneWithTokenizedTemplates= true; //dont search for them if indexed
		}

		if (!m_DoneWithIndexValues) //scan from index values vectors
		{
			// The keys are a copy taken at the first call for this class. m_KeysIndex is advanced
			// before returning, so the next call resumes after this bucket.
			int size = m_Keys.size();
			while (m_KeysIndex< size)
			{
				IStoredList<PTemplate>[] t_vec =m_Keys.get(m_KeysIndex);
				if (t_vec != null)
				{
					// Only slot 0 of each bucket array is scanned.
					m_Templates= t_vec[0];
					if (!m_Templates.isEmpty())
					{
						m_KeysIndex++;
						return;
					}
				}
				m_KeysIndex++;
			}
			m_DoneWithIndexValues= true;
			// The copy is released once all index values are done.
			m_Keys=null;
		}

		if (!m_DoneWithTokenizedTemplates) //from tokenized vector
		{
			m_DoneWithTokenizedTemplates= true;

			//tokenized templates are scanned only for object type 3
			if (currentObjectType == 3)
			{
				m_Templates = pType.getM_NTokenizedTemplates();
				if (!m_Templates.isEmpty())
					return;
			}
		}
		if (!m_DoneWithNullVector) 
		{
			m_DoneWithNullVector= true;
			switch (currentObjectType)
			{
				case 2:
				case 4:
					m_Templates= m_FieldMapEntry.m_RTNullTemplates;
					if (!m_Templates.isEmpty())
						return;
					break;

				case 3:
				case 5:
					m_Templates= m_FieldMapEntry.m_NNullTemplates;
					if (!m_Templates.isEmpty())
						return;
					break;
					
				default:
					throw new SAException("Internal Error: invalid object type: " + 
									currentObjectType);
			}
		}
		if (!m_DoneWithExtVector) 
		{
			//scan the extended templates as well
			m_DoneWithExtVector= true;
			switch (currentObjectType)
			{
				case 2:
				case 4:
					m_Templates= pType.getM_RTExtendedTemplates();
					if (!(m_Templates.isEmpty()))
						return;
					break;

				case 3:
				case 5:
					m_Templates= pType.getM_NExtendedTemplates();
					if (!(m_Templates.isEmpty()))
						return;
					break;
					
				default:
					throw new SAException("Internal Error: invalid object type: " + 
									currentObjectType);
			}
		}
			
		m_Templates= null; //no more
	}// getFromIndexed

	private void updateCurrentTemplate() 
	{
		// Templates with a null subject are skipped. Expired means an expiration time at or before
		// now.
		while(m_Pos != null)
		{
			PTemplate pTemplate = m_Pos.getSubject();
			if (pTemplate != null && pTemplate.m_TemplateHolder.m_ExpirationTime <= SystemTime.timeMillis())
			{
				m_CurrentTemplate = pTemplate;
				// The position advances past the returned template, so the next call continues
				// from the following one.
				m_Pos = m_Templates.next(m_Pos);
				return;
			}
			m_Pos= m_Templates.next(m_Pos);
		} 
		m_CurrentTemplate = null; //no more
	}

	private void initFieldMapEntry(PType pType, int objectType) 
		throws SAException
	{
		// Takes the key buckets that match the object type: RT buckets for types 2 and 4, N
		// buckets for types 3 and 5. Any other type throws.
		m_FieldMapEntry = pType.getM_IndexFields(); //indexed
		m_Keys= new ArrayList<IStoredList<PTemplate>[]>();		
		m_KeysIndex= 0;
		
		switch (objectType) {
			case 2:
			case 4:
				Enumeration<IStoredList<PTemplate>[]> eks = m_FieldMapEntry.m_RTTemplates.elements();
				while(eks.hasMoreElements()){
					m_Keys.add(eks.nextElement());
				}
				break;

			case 3:
			case 5:
				eks = m_FieldMapEntry.m_NTemplates.elements();
				while(eks.hasMoreElements()){
					m_Keys.add(eks.nextElement());
				}
				break;

			default:
				throw new SAException("Internal Error: invalid object type: " + 
								objectType);
		}
	}
	
	private EntryHolder getNextAllInCache() 
		throws SAException
	{
		for (;;)
		{
			EntryHolder eh = m_EntriesIter.next();
			if (eh == null)
				return null;
			
			if (eh.m_ExpirationTime <= SystemTime.timeMillis()) //found expired
				return eh;
		}
	}

	private EntryHolder nextFromPinnedLog() throws SAException {
		//for every entry in external DB - while pinned - search if there is also
		// modified version in pinned log and dont return it if deleted
		EntryHolder eh;
		for (;;) {
			eh = m_SAIter.next();
			if (eh == null)
				return null;
			// Entries without pinned info are returned as read from the space adapter. Deleted
			// pinned entries are skipped.
			CacheManager.PinnedInfo pi = m_CacheManager.m_PinnedEntries.get(eh.m_UID);
			if (pi == null)
				return eh;

			if (pi.m_Deleted) //dont return entry - its deleted. Continue looking
				continue;
			    
			// A cached copy takes precedence. It is returned only if expired; otherwise the entry
			// is skipped.
			PEntry pe = (PEntry) m_CacheManager.getM_Root().m_Entries.get(eh.m_UID);
			// Not cached: leave the loop and return the space adapter version.
			if (pe == null)//not in cache
				break;
			
			if (pe.m_EntryHolder.m_ExpirationTime <= SystemTime.timeMillis())
				return pe.m_EntryHolder; //found more up-to-date version
		}//for

		return eh;// not in cache - return the external DB entry
	}
}
