package com.torvelio.core.client;

import com.torvelio.support.ClassLoaderUtil;

import net.jini.core.entry.Entry;

/**
* Query template that holds a class name (or a template entry / pojo)
* together with an SQL expression on its fields.
*/
public class SQLQuery<T> implements Query
{
	//--------------- Properties ---------------------------------
	public static final String SELECT_PREFIX = "select *";
	public static final String DELETE_PREFIX = "delete";
	public static final String COUNT_PREFIX= "select count(*)";
	public static final String CALL = "call";
    public static final String GROUP = "group";
    public static final String ORDER = "order";
	
	public String m_ClassName; //class name
	public String m_Expression = null; //sql expression
	public boolean m_isNullExprassion; 
	public boolean isExternalEntry;	
	/**
	 * The template entry
	 */
	private Entry m_Entry; 
    private Object pojo;
    /** values of the expression's '?' parameters, in order; null when none was set */
    private Object[] _parameters;
    
	//------------------ Constructors ---------------------------
	public SQLQuery()
	{}
	/**
	 * Basic constructor for a template query
	 * 
	 * @param className the class name of the template
	 * @param initialExpression the init sql expression
	 */
	public SQLQuery(String className, String initialExpression)
	{
		// The null/empty flag is set before the class is loaded, so it holds even when loading
		// fails.
		m_ClassName = className;
		m_Expression = initialExpression;
		try
		{
			if( m_Expression == null || m_Expression.length() == 0)
			{
				m_isNullExprassion = true;	
			}
			Object newinstance=ClassLoaderUtil.loadClass(className).newInstance();
            // Anything not implementing Entry is kept as a pojo. When loading or instantiation
            // fails, neither pojo nor m_Entry is set.
            isExternalEntry = !(newinstance instanceof Entry);
            if(isExternalEntry)
                pojo=newinstance;
            else
                m_Entry=(Entry)newinstance;
		}
		catch (Exception e)
		{
			isExternalEntry = true;
		}
	}
	
    public SQLQuery(Class<T> clazz, String initialExpression)
    {
        this(clazz.getName(), initialExpression);
    }

    public SQLQuery(Object pojo, String initialExpression)
    {
        if(JSpaceProxyUtil.isPojo(pojo))
        {
            this.pojo=pojo;
            m_ClassName=pojo.getClass().getName();
            m_Expression = initialExpression;
            if(m_Expression == null || m_Expression.length() == 0)
                m_isNullExprassion = true;
            // Pojos are always external here, and no class loading is attempted.
            isExternalEntry = true;
        }
        else
            init( (Entry) pojo,  initialExpression);
    }
    public SQLQuery(Entry template,String initialExpression)
	{
		init(template,initialExpression); 
	}
	private void init(Entry template,String initialExpression)
    {
        m_Entry = template;
        if ( template instanceof ExternalEntry)
            m_ClassName = ((ExternalEntry)template).getClassName();
        else
            m_ClassName = template.getClass().getName();
        m_Expression = initialExpression;
        if( m_Expression == null || m_Expression.length() == 0)
        {
            m_isNullExprassion = true;	
        }
        try
        {
            // Only loads the class, never instantiates it. A locally loadable class makes the
            // query non-external, even for an ExternalEntry template.
            ClassLoaderUtil.loadClass(m_ClassName);
            isExternalEntry = false;
        }
        catch (Exception e)
        {
            isExternalEntry = true;
        }
    }
	/**
	 * Sets the value of the index-th '?' parameter of the expression (1 based, as in JDBC).
	 */
	public void setParameter(int index, Object value)
	{
		if (index < 1)
			throw new IllegalArgumentException("Parameter index starts at 1: " + index);
		if (_parameters == null)
			_parameters = new Object[index];
		else if (_parameters.length < index)
		{
			Object[] newParameters = new Object[index];
			System.arraycopy(_parameters, 0, newParameters, 0, _parameters.length);
			_parameters = newParameters;
		}
		_parameters[index - 1] = value;
	}

	/**
	 * Sets the values of all '?' parameters of the expression, in order.
	 */
	public void setParameters(Object... parameters)
	{
		_parameters = parameters;
	}

	/**
	 * @return the values of the expression's '?' parameters, in order, or null
	 */
	public Object[] getParameters()
	{
		return _parameters;
	}

	/**
	 * @return true if parameter values were set for the expression
	 */
	public boolean hasParameters()
	{
		return _parameters != null && _parameters.length > 0;
	}

	/**
	 * 
	 * @return true if the expression is NULL
	 */
	public boolean isNullExpression()
	{
		return m_isNullExprassion;
	}


	
	public boolean isExternalEntry()
	{
		return isExternalEntry;
	}
	
	
	public Entry getEntry() {
		return m_Entry;
	}
    
    public Object getObject()
    {
        return pojo;
    }


	/**
	 * 
	 * @return the class name of the template
	 */
	public String getClassName()
	{
		return m_ClassName;
	}

	/**
	 * Set the sql template's class name
	 */
	public void setClassName(String className)
	{
		this.m_ClassName = className;
	}

	/**
	 * Set the sql query
	 */
	public void setQuery(String initialExpression)
	{
		// The null/empty flag follows the new text.
		this.m_Expression = initialExpression;
		m_isNullExprassion = m_Expression == null || m_Expression.length() == 0;
	}

    /**
     * set the template entry and use it to retrieve query fields
     * @param template
     */
    public void setTemplate(Entry template) {
        this.m_Entry = template;
        if ( template instanceof ExternalEntry)
            m_ClassName = ((ExternalEntry)template).getClassName();
        else
            m_ClassName = template.getClass().getName();
    }
	
	   /**
    *  set the template entry/pojo and use it to retrieve query fields
    * @param obj
    */
   public void setTemplate(Object obj) {
       // The pojo branch leaves m_ClassName as it was; only the Entry branch updates it.
       if(JSpaceProxyUtil.isPojo(obj))
           pojo=obj;
       else
           setTemplate((Entry)obj);
   }
   /*
	 * 
	 * @return the sql express of this template
	 */
	public String getQuery()
	{
		return m_Expression;
	}

	/**
     * @return SELECT * FROM <className> WHERE <sqlQuery>
     */
    public String toString() {
		return "SELECT * FROM " + m_ClassName + " WHERE " + m_Expression;
    }

    public void setExternalEntry(boolean b){
    	isExternalEntry = b;
    }
	/**
	 * check if the query is a Stored Procedure call
	*/
	public boolean isStoredProcedure()
	{
		if (m_Expression == null)
			return false;
		// Case-insensitive prefix test after trimming, so '  CALL p()' counts. No word boundary is
		// checked, so 'callerId = 5' counts too.
		return startsWithIgnoreCase(m_Expression.trim(), CALL);
	}
	
	/**
	 * check if the query has Where Clause 
	*/
	public boolean hasWhereClause()
	{
		if (m_Expression == null)
			return false;
		// Null gives false. Text starting with order or group, such as 'ORDER BY name', is treated
		// as having no WHERE part.
		String expr = m_Expression.trim();
		//order by is not a where clause
		if (startsWithIgnoreCase(expr, ORDER))
			return false;
		if (startsWithIgnoreCase(expr, GROUP))
			return false;
		return true;
	}
	
	/**
	 * No build-in String.startsWithIgnoreCase()
	*/
	private boolean startsWithIgnoreCase(String source, String test)
	{
		// Length is checked first so substring never runs past a shorter source: 'ca' against
		// 'call' returns false.
		return source.length() >= test.length() && source.substring(0, test.length()).equalsIgnoreCase(test);
	}
	

}
