/*
 * Describes one cached class: field names, types and index flags, plus the stored lists of entries
 * and templates for that class. The constructor builds one PFieldMapEntry per indexed field,
 * chains them in field order through m_Next, and registers each by field name in m_IndexTable.
 * From this it derives how many back references each entry or template needs. A tokenized field
 * can be defined once later; the notify template counters are updated under the type's lock.
 */
package com.torvelio.core.cache;

import com.torvelio.core.TemplateHolder;
import com.torvelio.core.admin.TemplateInfo;
import com.torvelio.kernel.ISLHolder;
import com.torvelio.kernel.IStoredList;
import com.torvelio.support.StoredListFactory;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public class PType{
    private final String m_ClassName;

	private final String[] m_FieldsNames;
    private final String[] m_FieldsTypes;
    private final boolean[] m_IndexedFields;

	private final IStoredList<PEntry> m_Entries;
    private final IStoredList<PTemplate> m_RTTemplates;
    private final IStoredList<PTemplate> m_NTemplates;

    private final IStoredList<PTemplate> m_RTExtendedTemplates;
    private final IStoredList<PTemplate> m_NExtendedTemplates;
    /**
     * Has one slot per field, not per index, and is null when extended match is not supported.
     */
    private final boolean[] m_PossibleExtendedMatch;

    /**
     * holds PFieldMapEntry for single indexed fields
     */
    private final ConcurrentHashMap<String,PFieldMapEntry> m_IndexTable;
    /** number of indexes */
    private final int m_IndexTableSize;
    /**
     * number of back refs in the entry / template:<br>
     *	1. FIFO. <br>
     * 	2. Each indexed field in the type.<br>
     * 	3. Each indexed field again for the ordered index, when extended match is supported. <br>
     */
    private final int m_numberOfBackRefs;
    
    /**
     * Template lists keyed by uid, one map for each of the two kinds of template.
     */
    private final ConcurrentHashMap<String, IStoredList<PTemplate>> _byUidTemplatesIndex_RT;
    private final ConcurrentHashMap<String, IStoredList<PTemplate>> _byUidTemplatesIndex_Notify;

    private boolean m_AnyIndexes;
    private final boolean m_SupportExtendedMatch;

    /**
     * Head of the chain of index fields, or null when no field is indexed.
     */
    private PFieldMapEntry<?> m_IndexFields;

    public boolean m_FifoSupport;

    /**
     * Tokenized field state stays unset, with number -1, until defineTokenField runs.
     */
    private boolean m_TokenizedFieldDefined;
    private int m_TokenizedFieldNumber;
    private PFieldMapEntry m_TokenizedTemplatesFieldIndex;
    private IStoredList<PTemplate> m_NTokenizedTemplates;
    
    /** Number of stored token notify templates, using this type*/
    private volatile int m_NumTokenNotifyTemplatesStored;
    /** Number of stored regular notify templates, using this type*/
    private volatile int m_NumRegularNotifyTemplatesStored;

    public PType(String className, String[] fieldsNames, String[] fieldsTypes, boolean[] indexedFields, boolean containIndexedField, boolean fifoGroupsMainIdx, boolean useExtendedIndexGarbageCollector) {
    	m_ClassName = className;
		m_FieldsNames = fieldsNames;
		m_FieldsTypes = fieldsTypes;
        m_IndexedFields = indexedFields;

        m_IndexTable = new ConcurrentHashMap<String,PFieldMapEntry>();
        m_SupportExtendedMatch = containIndexedField;

        m_RTExtendedTemplates = StoredListFactory.createStoredList(false /*templates*/, fifoGroupsMainIdx);
        m_NExtendedTemplates = StoredListFactory.createStoredList(false /*templates*/, fifoGroupsMainIdx);

        // Sized to indexedFields.length, so indexedFields must be no longer than fieldsTypes,
        // which is read at the same positions.
        if (m_SupportExtendedMatch)
            m_PossibleExtendedMatch = new boolean[indexedFields.length];
        else
            m_PossibleExtendedMatch = null;

        PFieldMapEntry prev_fld=null;
        int numberOfIndexes = 0;
		for (int i = 0; i < indexedFields.length; i++){
            if(indexedFields[i])
            {
                boolean extendedMatch;
                // Boolean and Object fields never get an ordered index: their slot in the new
                // array is still false, so extendedMatch ends up false for them.
                if (m_SupportExtendedMatch && !m_FieldsTypes[i].equals("java.lang.Boolean") && !m_FieldsTypes[i].equals("java.lang.Object")) {
                    m_PossibleExtendedMatch[i] = true;
                    extendedMatch = true;
                }
                else
                {
                    extendedMatch = m_SupportExtendedMatch ? m_PossibleExtendedMatch[i]:false;
                }

                PFieldMapEntry curr_fld=new PFieldMapEntry(fifoGroupsMainIdx, extendedMatch, useExtendedIndexGarbageCollector);
                curr_fld.m_Pos=i;
                // The first indexed field found becomes the head of the chain and marks that the
                // type has indexes; each later one is linked after the previous one.
                if (prev_fld != null)
                    prev_fld.m_Next=curr_fld;
                else
                {
                    m_AnyIndexes=true;
                    m_IndexFields=curr_fld;
                }

                prev_fld=curr_fld;
                m_IndexTable.put(fieldsNames[i],curr_fld);
                
                numberOfIndexes++;
            }
		}
		
		m_IndexTableSize = numberOfIndexes;
		// Example: three indexed fields with extended match give 1 + 3 + 3 = 7 back references;
		// without extended match they give 4.
		m_numberOfBackRefs = 1 +                //+1 for FIFO
                             numberOfIndexes +  //+the number of indexes
                             (m_SupportExtendedMatch?numberOfIndexes:0); //+the number of indexes relevant for ordered index (for each indexed field)

		m_Entries = StoredListFactory.createStoredList(true /*entries*/, fifoGroupsMainIdx);
        m_RTTemplates = StoredListFactory.createStoredList(false /*templates*/, fifoGroupsMainIdx);
        m_NTemplates = StoredListFactory.createStoredList(false /*templates*/, fifoGroupsMainIdx);        
        m_TokenizedFieldNumber = -1;
        
        _byUidTemplatesIndex_Notify=new ConcurrentHashMap<String, IStoredList<PTemplate>>();
        _byUidTemplatesIndex_RT=new ConcurrentHashMap<String, IStoredList<PTemplate>>();

    }

    public IStoredList<PEntry> getM_Entries() {
        return m_Entries;
    }

    public boolean[] getM_IndexedFields() {
        return m_IndexedFields;
    }

    public IStoredList<PTemplate> getM_NTemplates() {
        return m_NTemplates;
    }

    public IStoredList<PTemplate> getM_RTTemplates() {
        return m_RTTemplates;
    }

    public boolean isM_SupportExtendedMatch() {
        return m_SupportExtendedMatch;
    }

    public boolean isM_AnyIndexes() {
        return m_AnyIndexes;
    }

    public String getM_ClassName() {
        return m_ClassName;
    }

    public String[] getM_FieldsNames() {
        return m_FieldsNames;
    }

    public String[] getM_FieldsTypes() {
        return m_FieldsTypes;
    }

    public boolean isM_FifoSupport() {
        return m_FifoSupport;
    }

    public PFieldMapEntry getM_IndexFields() {
        return m_IndexFields;
    }

    public ConcurrentHashMap<String,PFieldMapEntry> getM_IndexTable() {
        return m_IndexTable;
    }

    public int numberOfIndexes(){
    	return m_IndexTableSize;
    }

    public int numberOfBackRefs(){
    	return m_numberOfBackRefs;
    }

    public IStoredList<PTemplate> getM_NExtendedTemplates() {
        return m_NExtendedTemplates;
    }

    public boolean[] getM_PossibleExtendedMatch() {
        return m_PossibleExtendedMatch;
    }

    public IStoredList<PTemplate> getM_RTExtendedTemplates() {
        return m_RTExtendedTemplates;
    }

    public ConcurrentHashMap<String, IStoredList<PTemplate>> get_byUidTemplatesIndex_Notify()
    {
        return _byUidTemplatesIndex_Notify;
    }

    public ConcurrentHashMap<String, IStoredList<PTemplate>> get_byUidTemplatesIndex_RT()
    {
        return _byUidTemplatesIndex_RT;
    }
    
    /**
     * Gathers info from the plain and extended lists, from the first index field's null and value
     * lists, and from the by-uid notify lists. Of each value array only element 0 is read. The
     * given list is filled and returned.
     */
    public List<TemplateInfo> fillTemplatesInfo(List<TemplateInfo> templates) {

        addTemplatesInfo(templates, m_NTemplates);
        addTemplatesInfo(templates, m_NExtendedTemplates);
        if(m_AnyIndexes) {
            addTemplatesInfo(templates, m_IndexFields.m_NNullTemplates);

            // The raw Collection cast lets the map values, typed as arrays of IStoredList, be
            // iterated without a generics error.
            for (IStoredList<PTemplate>[] lists : (Collection<IStoredList<PTemplate>[]>) (Collection) m_IndexFields.m_NTemplates.values()) {
                addTemplatesInfo(templates, lists[0]);
            }
        }

        for (IStoredList<PTemplate> list : (Collection<IStoredList<PTemplate>>) (Collection) _byUidTemplatesIndex_Notify.values())
            addTemplatesInfo(templates, list);

        return templates;
    }


    private void addTemplatesInfo(List<TemplateInfo> templates, IStoredList<PTemplate> list) {
        ISLHolder<PTemplate> pos;

        // The scan is opened as not removable, and it ends when next returns null.
        for (pos = list.establishListScan(false /*not removable*/);
             pos != null;
             pos = list.next(pos)) {
            PTemplate template = pos.getSubject();
            // Empty slots and holders marked deleted are left out of the result.
            if (template != null && !template.m_TemplateHolder.m_Deleted) {
                // template found, collect relevant info
                TemplateInfo info = createTemplateInfo(template.m_TemplateHolder);
                templates.add(info);
            }
        }
    }


    private TemplateInfo createTemplateInfo(TemplateHolder template) {
        return new TemplateInfo(
                template.m_FifoTemplate,
                new Date(template.m_ExpirationTime),
                template.m_FieldsValues,
                template.m_UidToOperateBy,
                template.m_OperationModifiers);
    }


    /**
     * The first caller's field number wins; later calls return that number whatever they pass. A
     * field that is not indexed gets its own token-only PFieldMapEntry, while an indexed field
     * reuses its existing entry from m_IndexTable.
     */
    public int defineTokenField(int tokenFieldNumber) {
        // Unlocked fast path; the locked check below handles two threads racing through it.
        if (m_TokenizedFieldDefined)
            return m_TokenizedFieldNumber;  //field number is already defined
        
        synchronized (this) {
            if (m_TokenizedFieldDefined) {
                return m_TokenizedFieldNumber;
            }
                
            
            if (m_TokenizedTemplatesFieldIndex == null) {
                if (!m_IndexedFields[tokenFieldNumber])
                    m_TokenizedTemplatesFieldIndex = new PFieldMapEntry(tokenFieldNumber);
                else
                    m_TokenizedTemplatesFieldIndex = (PFieldMapEntry) m_IndexTable.get(m_FieldsNames[tokenFieldNumber]);
                m_NTokenizedTemplates = StoredListFactory.createDefaultStoredList();
                m_TokenizedFieldNumber = tokenFieldNumber;
            }
        }          
        
        m_TokenizedFieldDefined = true;
        
        return m_TokenizedFieldNumber;
    }

    public boolean isTokenizedFieldDefined() {
        return m_TokenizedFieldDefined;
    }

    
    /**
     * Returns -1 until a tokenized field has been defined.
     */
    public int getM_TokenizedFieldNumber() {
        if (m_TokenizedFieldDefined)
            return m_TokenizedFieldNumber;
        else
            return -1;
    }

    public PFieldMapEntry getM_TokenizedTemplatesFieldIndex() {
        return m_TokenizedTemplatesFieldIndex;
    }

    public IStoredList<PTemplate> getM_NTokenizedTemplates() {
        return m_NTokenizedTemplates;
    }
    
    public int getM_NumTokenNotifyTemplatesStored() {
        return m_NumTokenNotifyTemplatesStored;
    }

    public int changeM_NumTokenNotifyTemplatesStored(int diff) {
        int res;
        // Volatile alone does not make += atomic, so the update is done under the type's lock; the
        // returned value is the count after the change.
        synchronized (this) {
            res = m_NumTokenNotifyTemplatesStored += diff;
        }
        
        return res;
    }
    
    public int getM_NumRegularNotifyTemplatesStored() {
        return m_NumRegularNotifyTemplatesStored;
    }

    public int changeM_NumRegularNotifyTemplatesStored(int diff) {
        int res;
        synchronized (this) {
            res = m_NumRegularNotifyTemplatesStored += diff;
        }
        
        return res;
    }
}
