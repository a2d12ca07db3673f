/*
 * Generates one file from the gs.xml template for a bean class and for each of its superclasses,
 * each named after its class with a .gs.xml suffix. The bean names come either from the beanName
 * option or from every entity mapped in a Hibernate configuration. The work starts in
 * parseVelocityArguments, during startGenerator's argument parsing. Each class gets only the
 * properties its ancestors lack. Every file but the last is written by calling generate directly;
 * the last is left in the context for the generate call that startGenerator makes after parsing.
 */
package com.mileren.tools.generator;

import com.mileren.converter.pojo.IGSXMLContstant;
import com.torvelio.support.ClassLoaderUtil;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import java.beans.PropertyDescriptor;
import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.cfg.Configuration;
import org.hibernate.metadata.ClassMetadata;

public class GsXmlGenerator extends AbstractGenerator implements IGSXMLContstant, GSGeneratorFinals {
	
	/**
	 * Holds the identifier property of the current Hibernate entity, mapped to "true"; it stays
	 * empty when generating for a single bean.
	 */
	private Map primaryKeyFields = new HashMap();
	/**
	 * Names of classes already given a field list, kept for the whole run.
	 */
	private List processedClasses = new ArrayList();

    private static final Logger logger2 = Logger.getLogger("com.mileren.pojo");
	
	public java.lang.String getTemplateFileName() {
		return "gs.xml";
	}
	
	
	
	/**
	 * Works on the arguments field; an outputDir of "out" is stored back as "out/" so that class
	 * names can be appended directly.
	 */
	private void validateArguments(Map arguments) throws GeneratorEngineException {		
		String beanName = (String)this.arguments.get("beanName");
		if ((!Boolean.parseBoolean((String)this.arguments.get("isHibernate"))
			 && beanName == null))
		{
			throw new GeneratorEngineException("isHibernate is false and there is no class name to generate!.");
		}

		String outputDir = (String)this.arguments.get("outputDir");
		if (!outputDir.endsWith("/"))
		{			
			outputDir +="/";
			this.arguments.put("outputDir", outputDir);
		}		
	}	
	
	public void parseVelocityArguments(String[] argv) throws GeneratorEngineException {		
		
		try {		
			this.validateArguments(arguments);	
			if ( !Boolean.parseBoolean((String)this.arguments.get("isHibernate")) )				
					generateForClass();
			else
				generateFromHibernate();
		} catch (Exception e) {
			e.printStackTrace();
			throw new GeneratorEngineException(e);
		}
	}
		
	/**
	 * Called again after each fullClean, because that replaces the whole Velocity context and
	 * drops these values.
	 */
	private void addVelocityParameters() {												
		
		vEngine.addStringParameter(CURR_DATE_PARAM, (new Date()).toString());		
		vEngine.addParameter("applicationType", this.arguments.get("applicationType"));		
		vEngine.addParameter("isFifo", this.arguments.get("isFifo"));
		vEngine.addParameter("isPersistent", this.arguments.get("isPersistent"));
		vEngine.addParameter("isReplicatable",this.arguments.get("isReplicatable"));
		vEngine.addParameter("indexingMode",this.arguments.get("indexingMode"));		
		
	}		

	private void generateFromHibernate() throws Exception {						
		java.util.Collection c = null;		
		String pathToConfig = (String) this.arguments.get("hibernateConfigFile");

		if (logger2.isLoggable(Level.FINE)) {
		    logger2.fine("The hibernate configuration file : " + pathToConfig);
		}		
		
		/* Config file  */
		Configuration conf = null;
		// Without a path, Hibernate's configure() reads its default hibernate.cfg.xml from the
		// class path.
		if ( pathToConfig != null ) 
			conf = new Configuration().configure(pathToConfig);
		else
			conf = new Configuration().configure();
		
		//get the metadata of all classes mapped in the hibernate configuration
		java.util.Map m = conf.buildSessionFactory().getAllClassMetadata();
		if (logger2.isLoggable(Level.FINE)) {
		    logger2.fine(m.toString());
		}
		java.util.Iterator it = m.values().iterator(); //to enumerate and get hibernate classes metadata		
		while(it.hasNext()) {		
			ClassMetadata cmdt = (ClassMetadata)it.next();
			primaryKeyFields.clear();
			this.primaryKeyFields. put(cmdt.getIdentifierPropertyName(), "true");
			// The entity name is then used as the class name to load.
			this.arguments.put("beanName", cmdt.getEntityName());
			generateForClass();
			// generateForClass leaves its last file unwritten; it is written here for every entity
			// but the final one, whose file is written by startGenerator's generate.
			if ( it.hasNext() ) {
				generate();
				vEngine.fullClean();
			}
		}				
	}
				
	private void generateForClass() throws Exception{		
		
		addVelocityParameters();
		

		java.lang.String className = (java.lang.String)this.arguments.get("beanName");
		java.lang.String dirname = (java.lang.String)this.arguments.get("outputDir");

		if (logger2.isLoggable(Level.FINE)) {
		    logger2.fine("inputs , class :" + className + ", dir : " + dirname);
		}		
		
		this.setXmlFileName(dirname + className + ".gs.xml");
		
		
		// A class that cannot be instantiated fails here, before any template is rendered for it.
		ClassLoaderUtil.loadClass(className).newInstance();		

		List classes = GeneratorUtil.getSuperClasses(ClassLoaderUtil.loadClass(className));
		List refClasses = new ArrayList(classes);
		// classes is now the bean followed by its ancestors, nearest first; refClasses holds just
		// the ancestors, so entry k of refClasses is the direct superclass of entry k of classes.
		classes.add(0, className);
		
		vEngine.addParameter("classes", classes);
		vEngine.addParameter("refClasses", refClasses);

		List fieldsOfClasses = new ArrayList();
		List pojoSuperFields = new ArrayList();
		Map fieldsPk = new HashMap();
		// Runs from the topmost ancestor down to the bean, so pojoSuperFields already holds every
		// inherited property when a subclass is reached.
		for (int i=classes.size()-1; i>-1; i--)
		{
			java.lang.String cls = (java.lang.String) classes.get(i);

			// getting the property names of the class
			int mod = ClassLoaderUtil.loadClass(cls).getModifiers();
			List curFields = null;
			// Abstract classes cannot be instantiated, so their property names come from
			// descriptors; concrete classes are described through a fresh instance, using the map
			// keys.
			if (java.lang.reflect.Modifier.isAbstract(mod))
			{
				curFields = new ArrayList();
				
				PropertyDescriptor[] pd = PropertyUtils.getPropertyDescriptors(ClassLoaderUtil.loadClass(cls));
				for(int ii=0;ii<pd.length;ii++)
				{
					curFields.add(pd[ii].getName());
				}
			}
			else
			{
				Map describedPojo = PropertyUtils.describe(ClassLoaderUtil.loadClass(cls).newInstance());
				curFields = new ArrayList(describedPojo.keySet());	
			}
			
			for (int ii=0;ii<pojoSuperFields.size();ii++)
				curFields.remove(pojoSuperFields.get(ii));
			
			curFields.remove("class");

			pojoSuperFields.addAll(curFields);
			
			// processedClasses persists across Hibernate entities. A superclass already generated
			// for an earlier entity is dropped and gets no field list; the bean itself is kept.
			if (i != 0 && processedClasses.contains(cls))
				classes.remove(i);
			else
			{
				fieldsOfClasses.add(curFields);
				processedClasses.add(cls);
			}
		}
		
		fieldsPk.putAll(primaryKeyFields);

		// The field lists were added topmost first; reversing them lines them up with classes,
		// which starts with the bean.
		Collections.reverse(fieldsOfClasses);
		vEngine.addParameter("fieldsOfClasses", fieldsOfClasses);
		vEngine.addParameter("fieldsPk", fieldsPk);
				
		for (int i = 0;  i < classes.size(); i++)
		{
			//reset the context and set the parameters for velocity again
			vEngine.fullClean();
			addVelocityParameters();		
			
			List fakeClasses = new ArrayList();
			List fakeRefClasses = null;
			List fakeFields = null;
			
			java.lang.String cls = (java.lang.String) classes.get(i);
			this.setXmlFileName(dirname + cls + ".gs.xml");

			fakeClasses.add(cls);
			// Each pass takes the next ancestor name: for Bean extends Base, Bean is paired with
			// Base, and Base with null once refClasses is empty.
			if (!refClasses.isEmpty())
			{
				fakeRefClasses = new ArrayList();
				fakeRefClasses.add(refClasses.remove(0));
			}
				
			vEngine.addParameter("classes", fakeClasses);
			vEngine.addParameter("refClasses", fakeRefClasses);
			
			fakeFields = new ArrayList();
			fakeFields.add(fieldsOfClasses.remove(0));
			vEngine.addParameter("fieldsOfClasses", fakeFields);
			vEngine.addParameter("fieldsPk", fieldsPk);
				
			// Writes every class but the last; the last stays in the context for the caller's next
			// generate.
			if ((classes.size()-(i+1))>0)
				generate();
		}	
	}

	
	
	/**
	 * startGenerator prints its own failures and rethrows them, so this catch reports them.
	 */
	public static void main(String[] args) {

		try {
				GsXmlGenerator generator = new GsXmlGenerator();
				generator.startGenerator(args);
				System.out.println("Generate succeeded!.");
			
		} catch (Exception e) {
			System.out.println("Unknown error during generator execution");
			e.printStackTrace(System.out);
		}

	}
	

	
	

	/**
	 * These keys are the only option names that storeArguments accepts; flag values are strings
	 * read with Boolean.parseBoolean.
	 */
	public void fillDefaultArguments() {
		arguments.put("outputDir", null);
		arguments.put("beanName", null);
		arguments.put("isHibernate", "false");
		arguments.put("applicationType", "space");
		arguments.put("isFifo", "false");
		arguments.put("isPersistent", "true");
		arguments.put("isReplicatable", "true");
		arguments.put("hibernateConfigFile", null);
		arguments.put("overrideFile", "false");
		arguments.put("indexingMode", "true");		
	}

	
	
}
