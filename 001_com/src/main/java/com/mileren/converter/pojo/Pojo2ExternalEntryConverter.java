/*
 * Converts plain Java objects to space entries and back, driven by one POJODescription per class
 * name. Descriptions are looked up in the shared external-entry map of configuration; a miss falls
 * back to a gs.xml mapping, and then to annotations read by reflection, and each result is stored
 * in that map. toEntry reads getters into an Envelope when the converter type is "map" or into a
 * cached ExternalEntry template when it is "space", and builds the UID from primary key values
 * through buildUid and appendAutoGenUid. toPojoFromIGSEntry does the reverse: it creates the bean,
 * calls its setters, and then copies the UID, version, fifo and persistence data back through
 * updatePOJOFromIGSEntry.
 */
package com.mileren.converter.pojo;

import com.mileren.annotation.pojo.SpaceClass;
import com.mileren.annotation.pojo.SpaceExclude;
import com.mileren.annotation.pojo.SpaceId;
import com.mileren.annotation.pojo.SpacePersist;
import com.mileren.annotation.pojo.SpaceProperty;
import com.mileren.annotation.pojo.SpaceRouting;
import com.mileren.annotation.pojo.SpaceVersion;
import com.mileren.converter.ConversionException;
import com.mileren.converter.ConverterTracer;
import com.mileren.converter.IPojoToEntryConverter;
import com.torvelio.core.IGSEntry;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.client.ClientUIDHandler;
import com.torvelio.core.client.ConverterExternalEntry;
import com.torvelio.core.client.EntryInfo;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.IMetaDataEntry;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.map.Envelope;
import com.torvelio.support.ClassLoaderUtil;

import edu.emory.mathcs.backport.java.util.Collections;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import net.jini.core.entry.Entry;

import java.beans.PropertyDescriptor;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * This converter can be used once the POJOs are mapped by xml or Annotations to ExernalEntry or
 * Map(Envelope).
 */
public class Pojo2ExternalEntryConverter extends ConverterHelper implements IPojoToEntryConverter
{
	/**
	 * Set only through setSpace, which also copies the same reference into realSpace; getSpace
	 * returns it.
	 */
	private IJSpace space;
	private IRemoteJSpace remoteSpace = null;

	/** the real space to work with */
	public IJSpace realSpace;

	/**
	 * Constructor.
	 */
	public Pojo2ExternalEntryConverter()
	{
		super();
	}

	/**
	 * Constructor.
	 */
	public Pojo2ExternalEntryConverter(boolean isAnnotationActive)
	{
		// The flag is passed unchanged to ConverterHelper.
		super(isAnnotationActive);
	}

	public IGSEntry toEntry(Object pojo)
	{
		return toEntry(pojo, false);
	}

	/**
	 * Map-mode conversion. The Envelope key is the value of the single primary key property, and
	 * the whole POJO is the stored value. For example, fieldPks ["id"] with {"id"=7} gives
	 * Envelope(7, pojo) with primary key name "id". A null idObject returns null. The only caller
	 * passes the POJO, which is already known to be non-null, so an envelope or an exception is
	 * the result.
	 */
	private IGSEntry createEnvelope(Object idObject, POJODescription pojoDescriptor, Map allFieldsValues)
	{
		Envelope envl = null;
		Object info = null;
		Object extract = null;
		if (idObject != null)
		{
			if (pojoDescriptor.fieldPks.size() == 1)
			{
				String pk = (String) pojoDescriptor.fieldPks.get(0);
				Object key = allFieldsValues.get(pk);
				envl = new Envelope(key, idObject);
				envl.setPrimaryKeyName(pk);

				// The envelope carries an empty inheritance chain and starts at version 1.
				envl.setSuperClassesNames(new String[0]);
				envl.setVersionID(1);
			}
			else if (pojoDescriptor.fieldPks.size() == 0)
			{
				// Zero or several primary keys are rejected, because the envelope can be keyed by
				// only one value.
				throw new ConversionException("The POJO '" + pojoDescriptor.getName() + "'" +
						"  requires one primary key field, but actually, it does not define a " +
						"primary key.'");
			}
			else
			{
				throw new ConversionException("The POJO '" + pojoDescriptor.getName() + "'" +
						"  requires only one primary key field, but actually, it defines more than " +
						"one primary key: " + "'" + pojoDescriptor.fieldPks + "'");
			}
		} // if
		return envl;
	}

	public IGSEntry toEntry(Object pojo, boolean isTemplate)
	{
		if (ConverterTracer.getLogger().isLoggable(Level.FINE))
			ConverterTracer.getLogger().log(Level.FINE, "The POJO name to be convert is: {0}", pojo);
		// A null POJO returns null before any description is loaded.
		if (pojo == null)
			return null;

		Object strNull = null;
		Object defValue = null;
		Object value = null;

		ExternalEntry result = null;
		Object uid = null;
		try
		{
			String pojoName = pojo.getClass().getName();

			// Try to get a mapping between the pojo and external entry
			POJODescription pojoDescriptor = loadDescription(pojo.getClass(), pojoName);

			PropertyDescriptor fieldsDesciptors[] = pojoDescriptor.propertyDescriptors;
			// Doubling the descriptor count keeps the map below the default 0.75 load factor, so
			// filling it never triggers a rehash.
			Map allFieldsValues = new HashMap(fieldsDesciptors.length * 2);

			// get the uid
			if (pojoDescriptor.converterType.equals("map"))
			{ // map Envelope;

				// retrieve all the field values
				for (int i = 0; i < fieldsDesciptors.length; i++)
				{
					// Map mode reads every property the bean exposes. A null argument array is
					// accepted for these no-argument getters.
					allFieldsValues.put(fieldsDesciptors[i].getName(), fieldsDesciptors[i].getReadMethod().invoke(pojo, null));
				}
				return createEnvelope(pojo, pojoDescriptor, allFieldsValues);
			}
			else if (pojoDescriptor.converterType.equals("space"))
			{// space entry;
				// Returns the cached template, or null when none has been built yet (for example
				// after clean()). createExternalEntry then builds and caches one.
				result = (ExternalEntry) pojoDescriptor.getExternalEntry(false);
				boolean dontSetPojoDescriptor = false;
				if (result == null)
				{// create external entry
					dontSetPojoDescriptor = true;
					result = createExternalEntry(pojoDescriptor, pojo);
				}
				((ConverterExternalEntry) result).setAttachObject(pojo);

				// update the beanClass of pojoDescriptor
				if (pojoDescriptor.beanClass == null)
					pojoDescriptor.beanClass = pojo.getClass();

				// Names come from the descriptor's template, so fieldsValues[i] lines up with
				// getFieldTypes()[i] at the toNullIfDefault call below.
				String[] fieldsNames = pojoDescriptor.externalEntry.getFieldsNames();
				Object[] fieldsValues = new Object[fieldsNames.length];
				// retrieve all the field values
				PropertyDescriptor pd = null;

				String fieldName = null;
				// Only primary key values are put into allFieldsValues in space mode. buildUid and
				// appendAutoGenUid look up nothing else.
				List pks = pojoDescriptor.fieldPks;
				if (pks != null && pks.size() > 0)
				{
					for (Iterator iter = pks.iterator(); iter.hasNext();)
					{
						fieldName = (String) iter.next();
						defValue = null;
						// check if the "field" no matches to an ExternalEntry member
						pd = (PropertyDescriptor) pojoDescriptor.propertiesDescriptors.get(fieldName);
						if (pd == null)
							throw new ConversionException("A getter or setter method for member '" + fieldName + "' is missing in POJO '" + pojoName + "'");
						value = pd.getReadMethod().invoke(pojo, null);
						allFieldsValues.put(fieldName, value);
					}
					// The result can be null, for example for a template whose single
					// non-generated key is null.
					uid = buildUid(pojoDescriptor, allFieldsValues, pojo, isTemplate);
					List autogen = pojoDescriptor.fieldAutoPkGen;
					if (!isTemplate && autogen.size() > 0)
					{ // autogen was specified as pk.-> the uid must be
						// null
					}
				}

				boolean hasAutoGeneratedPk = pojoDescriptor.fieldAutoPkGen.size() > 0;

				for (int i = 0; i < fieldsNames.length; i++)
				{
					defValue = null;
					fieldName = fieldsNames[i];
					// check if the "field" no matches to an ExternalEntry member
					pd = (PropertyDescriptor) pojoDescriptor.propertiesDescriptors.get(fieldName);
					if (pd == null)
						throw new ConversionException("A getter or setter method for member '" + fieldName + "' is missing in POJO '" + pojoName + "'");
					value = null;
					if (!hasAutoGeneratedPk || !((String) pojoDescriptor.fieldAutoPkGen.get(0)).equals(fieldName))
						value = pd.getReadMethod().invoke(pojo, null);
					// A value equal to the field's configured null value is stored as null. For
					// example, with nullValue -1, an int getter that returns -1 puts null in the
					// entry.
					fieldsValues[i] = toNullIfDefault(value, pojoDescriptor.getFieldTypes()[i], fieldName, pojoDescriptor);
				}
				result.m_FieldsValues = fieldsValues;
				result.m_UID = (String) uid;
				if (isTemplate && pojoDescriptor.getFieldPks().size() > 0
						&& pojoDescriptor.getFieldAutoGenerate().size() == 0)
				{
					// the result is a template that will be use for take read or snapshot :
					// in this case : set the generated uid and set the uid of the template null.
					((ConverterExternalEntry) result).setGeneratedUid(result.m_UID);
					result.m_UID = null;
				}
				// case when we convert entry ....
				if (pojo instanceof Entry || pojo instanceof IMetaDataEntry)
				{
					// set the uid if exist
					String entryUID = getEntryUID(pojo);
					// A UID already held by the entry's metadata replaces the one built from the
					// primary keys. An empty string is ignored.
					if (entryUID != null && entryUID.length() != 0)
						result.setUID(entryUID);

					if (pojo instanceof IMetaDataEntry)
					{
						// This version can still be replaced by the @SpaceVersion property a few
						// steps later.
						if (((IMetaDataEntry) pojo).__getEntryInfo() != null)
						{
							// set the version id if exist
							result.setVersionID(((IMetaDataEntry) pojo).__getEntryInfo().m_VersionID);
						}
					}
				}

				// Set the version field
				if (pojoDescriptor.versioned.size() == 1)
				{
					try
					{

						// The getter must return an Integer. A null Integer fails with a
						// NullPointerException, which the outer catch wraps as a general
						// conversion failure.
						result.setVersionID(((Integer) ((PropertyDescriptor) pojoDescriptor.propertiesDescriptors.get(pojoDescriptor.versioned.get(0))).getReadMethod().invoke(pojo, null)).intValue());
					}
					catch (ClassCastException e)
					{
						throw new ConversionException("The version name '" + pojoDescriptor.versioned.get(0)
								+ "' must be from type 'int'.", e);
					}
				}
				// Set the persistency field
				if (pojoDescriptor.persist.size() == 1)
				{
					try
					{
						// A persist property value of true gives m_isTransient false. This
						// overrides the class-level persistence copied into the template by
						// createExternalEntry.
						result.m_isTransient = !((Boolean) ((PropertyDescriptor) pojoDescriptor.propertiesDescriptors.get(pojoDescriptor.persist.get(0))).getReadMethod().invoke(pojo, null)).booleanValue();
					}
					catch (ClassCastException e)
					{
						throw new ConversionException("The persist name '" + pojoDescriptor.persist.get(0)
								+ "' must be from type 'boolean'.", e);
					}
				}

				if (ConverterTracer.getLogger().isLoggable(Level.FINE))
					ConverterTracer.getLogger().log(Level.FINE, "ExternalEntry after converter is: {0}", describeEntry(result));
				return result;
			} // spaceentry test

			else
			{
				// Any converter type other than "map" or "space" is rejected.
				throw new ConversionException("The '" + pojoDescriptor.converterType +
						"' is not declared," + " please check your's gs xml file for POJO " +
						pojoDescriptor.name);
			} // else test
		} catch (Throwable t)
		{
			if (ConverterTracer.getLogger().isLoggable(Level.SEVERE))
			{
				ConverterTracer.getLogger().log(Level.SEVERE,
						"Failed to convert the POJO to Entry due to : {0}",
						JSpaceUtilities.getStackTrace(t));
			}
			// ConversionExceptions pass through unchanged; reflection and other failures are
			// wrapped, keeping the cause.
			if (t instanceof ConversionException)
				throw (ConversionException) t;
			throw new ConversionException("Failed to convert the Entry to POJO", t);
		}
	} // toEntry

	/**
	 * Replace the value with null incase the value in equal to the default primitive null value
	 * defined in the gs.xml of annotation PropertyDescriptor
	 */
	private Object toNullIfDefault(Object value, String fieldType, String fieldName, POJODescription pojoDescriptor)
	{
		// Null needs no mapping. Otherwise the value becomes null only when it equals the field's
		// Primitive default. For example, with default 0, a value of 0 becomes null and a value of
		// 5 stays 5.
		if (value == null)
			return value;
		Primitive defPrim = (Primitive) pojoDescriptor.defaultPrimitiveNullValueFields.get(fieldName);
		if (defPrim != null && value.equals(defPrim.getValue()))
			value = null;

		return value;
	}

	/**
	 * The inverse of toNullIfDefault. A null coming from the entry becomes the field's configured
	 * default before the setter runs. This matters because Method.invoke rejects null for a
	 * primitive parameter. A field without a default keeps null.
	 */
	private Object fillPrimitiveDefault(Object value, String fieldType, String fieldName, POJODescription pojoDescriptor)
	{
		Primitive defPrim = (Primitive) pojoDescriptor.defaultPrimitiveNullValueFields.get(fieldName);
		if (value == null && defPrim != null)
			value = defPrim.getValue();

		return value;
	}

	/**
	 * Builds the template ExternalEntry for a description: field names in fieldNames order, their
	 * types, index flags taken from fieldIndexs, and the class-level fifo, persistence,
	 * replication, lease and time-to-live settings. The template is stored on the descriptor and
	 * returned through getExternalEntry(true), so later toEntry calls reuse it.
	 */
	private ExternalEntry createExternalEntry(POJODescription pojoDescriptor, Object pojo) throws Throwable
	{
		ExternalEntry result = null;
		PropertyDescriptor pd;
		String pojoName = pojoDescriptor.name;
		Object value = null;
		Object[] fieldsValues = null;
		String[] fieldsTypes = null;

		List fieldsNames = pojoDescriptor.fieldNames;
		String[] fieldsNamesCast = new String[fieldsNames.size()];
		fieldsNames.toArray(fieldsNamesCast);
		boolean[] idxIndicator = new boolean[fieldsNamesCast.length];

		int i = 0;
		fieldsTypes = pojoDescriptor.fieldTypes;
		// Types are resolved from the bean only when the descriptor has none. They are then stored
		// on the descriptor, so this lookup happens once per description.
		if (fieldsTypes == null)
			fieldsTypes = new String[fieldsNamesCast.length];
		boolean needToSet = pojoDescriptor.fieldTypes == null;

		List idxs = pojoDescriptor.fieldIndexs;
		// retrieve all the field values
		try
		{
			for (String fieldName : fieldsNamesCast)
			{
				if (needToSet)
				{
					try
					{
						// PropertyUtils returns null for an unknown property, so the getName()
						// call raises the NullPointerException that is translated below.
						fieldsTypes[i] = PropertyUtils.getPropertyType(pojo, fieldName).getName();
					} catch (NullPointerException npe)
					{
						throw new ConversionException("A getter or setter method for member '" +
								fieldName + "' is missing in POJO '" + pojoName + "'");
					}
				} // if
				// retrieve the indicator (beginning with indexes list)
				idxIndicator[i] = idxs.contains(fieldName);
				i++;
			} // for
			if (needToSet)
				pojoDescriptor.fieldTypes = fieldsTypes;
			// The template's class name is the descriptor name, which is the key used by
			// loadDescription when converting back.
			result = new ConverterExternalEntry(pojoName, null, fieldsNamesCast);
			result.m_FieldsTypes = fieldsTypes;
			result.m_IndexIndicators = idxIndicator;
			result.m_Replicatable = pojoDescriptor.replicatable;
			result.m_isTransient = !pojoDescriptor.persistent;
			result.m_TimeToLive = pojoDescriptor.getTimetolive();
			result.m_isFifo = pojoDescriptor.fifo;
			result.m_NOWriteLeaseMode = pojoDescriptor.isNoWriteLeaseMode();

			// set the pk field name
			if (pojoDescriptor.fieldPks.size() > 0)
				result.setPrimaryKeyName((String) pojoDescriptor.fieldPks.get(0));

			// set the routing field nane
			if (pojoDescriptor.routing.size() > 0)
				result.setRoutingFieldName((String) pojoDescriptor.routing.get(0));

			// For annotated classes this is the getSuperClasses list, nearest superclass first and
			// Object excluded.
			List refs = pojoDescriptor.refClasses;
			String[] sup = new String[refs.size()];
			refs.toArray(sup);
			result.m_SuperClassesNames = sup;

			// support EntryImpl value
			if (pojo instanceof Entry)
				result._objectFormat = 0;
			else
				result._objectFormat = 1;

			// The template is stored on the descriptor first, so getExternalEntry(true) finds it
			// instead of loading another one.
			pojoDescriptor.externalEntry = result;
			result = pojoDescriptor.getExternalEntry(true);
		} catch (Throwable t)
		{
			throw t;
		} // catch
		return result;
	} // createExternalEntry

	private String buildUid(POJODescription pojoDescriptor, Map allFieldsValues, Object pojo, boolean isTemplate) throws Throwable
	{
		if (pojoDescriptor.fieldPks.size() == 1)
		{
			if (pojoDescriptor.fieldAutoPkGen.size() == 1)
			{
				StringBuffer sb = new StringBuffer();
				appendAutoGenUid(sb, pojoDescriptor, allFieldsValues, pojo, isTemplate);

				if (sb.length() == 0)
					return null;
				return sb.toString();
			}
			// grab the first primary key
			String fieldName = (String) pojoDescriptor.fieldPks.get(0);
			Object fieldValue = allFieldsValues.get(fieldName);
			if (fieldValue != null)
			{
				String strpk = fieldValue.toString();
				StringBuffer sb = new StringBuffer(pojoDescriptor.name.length() + strpk.length()
						+ 10);
				ClientUIDHandler.createUIDFromName(sb, strpk, pojoDescriptor.name);

				if (sb.length() == 0)
					return null;
				return sb.toString();
			}

			// A null single key is allowed only for templates. In that case it falls through to
			// the general path, where the key is skipped, sb2 stays empty and null is returned.
			if (!isTemplate)
				throw new ConversionException("Field name: " + fieldName + " is declared as primary key and can't be null" + " before the writing operation.");
		}

		StringBuffer sb = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		ArrayList pks = new ArrayList(pojoDescriptor.fieldPks);
		ArrayList autogen = new ArrayList(pojoDescriptor.fieldAutoPkGen);

		// collect the values of the primary keys that are not auto generated
		if (autogen.size() < pks.size())
		{
			pks.removeAll(autogen);// ignore all the auto Generated fields
			for (String fieldName : (ArrayList<String>) pks)
			{
				Object fieldValue = allFieldsValues.get(fieldName);
				if (fieldValue != null)
				{ // found primary key -> make uid
					String strpk = fieldValue.toString();
					sb.append(strpk);
				}
				else
				{ // not found primary key ->check for template case, else throw Conversion exception
					if (isTemplate)
						continue;

					throw new ConversionException("Field name: " + fieldName + " is declared as primary key and can't be null" + " before the writing operation.");
				}
			}
		}

		if (autogen.size() > 0)
		{
			List temp = new ArrayList(autogen);
			temp.removeAll(pojoDescriptor.fieldPks);
			if (temp.size() != 0)
				throw new ConversionException("Inconsistent behavior, " + temp + " fields are declared as auto generated but not as primary key.");
			appendAutoGenUid(sb2, pojoDescriptor, allFieldsValues, pojo, isTemplate);
		}

		if (sb.length() != 0)
			ClientUIDHandler.createUIDFromName(sb2, sb.toString(), pojoDescriptor.name);

		if (sb2.length() == 0)
			return null;
		return sb2.toString();
	}

	public Object toPojo(Entry entry)
	{
		// The cast happens before toPojoFromIGSEntry's try block, so an entry of another type
		// fails with a ClassCastException that is not wrapped.
		return toPojoFromIGSEntry((ExternalEntry) entry);
	}

	/*
	 * (non-Javadoc)
	 * @see com.mileren.converter.IPojoToEntryConverter#toPojoFromIGSEntry
	 * (com.torvelio.core.IGSEntry)
	 */
	public Object toPojoFromIGSEntry(IGSEntry entry)
	{
		// if this is a null entry -> just return null
		if (entry == null)
			return null;

		try
		{
			// Map-mode envelopes cannot be turned back into beans; only "space" descriptions are
			// supported.
			if (entry instanceof Envelope)
				throw new ConversionException("The toPojo() method doesn't support " +
						"the converter-type value 'MAP(Envelope)'.");

			// Only the class name is available here, so an annotation-based lookup loads the class
			// by this name.
			String entryName = entry.getClassName();
			// Try to get a mapping between the pojo and entry
			POJODescription pojoDescriptor = loadDescription((Class) null, entryName);
			if (pojoDescriptor.converterType.equals("space"))
			{
				// get the pojo class
				Object pojo = pojoDescriptor.beanConstructor.newInstance((Object[]) null);
				// retrieve all the field values
				PropertyDescriptor pd = null;
				// These three arrays are read in parallel by index.
				String[] fieldsNames = entry.getFieldsNames();
				Object[] fieldsValues = entry.getFieldsValues();
				String[] fieldsTypes = entry.getFieldsTypes();

				ArrayList listFields = new ArrayList(pojoDescriptor.fieldNames);
				Object value = null;
				String fieldName = null;
				Class retType = null;
				String type;
				// Iterates the entry's field names, not the descriptor's. A name without a bean
				// property has no descriptor, and the resulting failure is wrapped by the catch
				// below.
				for (int i = 0; i < fieldsNames.length; i++)
				{
					fieldName = fieldsNames[i];
					pd = (PropertyDescriptor) pojoDescriptor.propertiesDescriptors.get(fieldName);
					value = fillPrimitiveDefault(fieldsValues[i], fieldsTypes[i], fieldName, pojoDescriptor);
					// fillPrimitiveDefault lets primitive setters receive their configured default
					// instead of null.
					pd.getWriteMethod().invoke(pojo, new Object[] { value });
				}

				// Diagnostic only: checks both directions, first names in the entry but not in the
				// POJO, then descriptor names missing from the entry.
				if (ConverterTracer.getLogger().isLoggable(Level.FINEST))
				{
					String fName = null;
					boolean hasError = false;
					// A copy is used so that removing matched names does not change the
					// descriptor's own list.
					List fieldsNamesForDebug = new ArrayList(pojoDescriptor.fieldNames);
					for (int i = 0; i < fieldsNames.length; i++)
					{
						fName = fieldsNames[i];
						if (fieldsNamesForDebug.contains(fName))
							fieldsNamesForDebug.remove(fName);
						else
						{
							hasError = true;
							ConverterTracer.getLogger().log(Level.FINEST, "The following field :{0} are exist in IGSEntry meta data but not in POJO {1}: ", new Object[] { fieldsNames[i], entryName });
						}
					}
					if (fieldsNamesForDebug.isEmpty() == false)
					{
						hasError = true;
						// The message shows the full descriptor field list and the entry's names,
						// not only the missing ones.
						ConverterTracer.getLogger().log(Level.FINEST, "The following fields < {0} > does not exist in IGSEntry < {1} >", new Object[] { listFields, entry.getFieldsNames() });
					}
					if (hasError)
						ConverterTracer.getLogger().log(Level.FINEST, "Due to mismatch of fields the POJO was converted partially. Please check the Entry meta data.");
				}

				// populate and initialize the meta data
				updatePOJOFromIGSEntry(entry, pojo, pojoDescriptor);
				// The bean is returned after updatePOJOFromIGSEntry has applied the auto UID,
				// version and persistence data.
				return pojo;
			} // if
			else
				throw new ConversionException("The '" + pojoDescriptor.converterType +
						"' is not declared," + " please check your's gs xml file for POJO " +
						pojoDescriptor.name);

		} catch (Throwable t)
		{
			// entry is known to be non-null here, because null was returned before the try block.
			if (ConverterTracer.getLogger().isLoggable(Level.SEVERE))
				ConverterTracer.getLogger().log(Level.SEVERE,
						"Failed to convert the Entry to POJO :" + entry.getClassName() + " due to : {0}",
						JSpaceUtilities.getStackTrace(t));
			// Each failure type gets its own message: a missing class points to the classpath and
			// InstantiationException to a missing default constructor; the others are wrapped with
			// the class name.
			if (t instanceof ConversionException)
			{
				throw (ConversionException) t;
			}
			else if (t instanceof ClassNotFoundException)
			{
				throw new ConversionException("Failed to convert the Entry to POJO :"
						+ entry.getClassName() + ", probably the POJO is not set in the classpath.",
						t);
			}
			else if (t instanceof InstantiationException)
			{
				throw new ConversionException("Failed to convert the Entry to POJO :"
						+ entry.getClassName() + ", probably the POJO has no default constructor.",
						t);
			}
			else if (t instanceof IllegalArgumentException)
			{
				throw new ConversionException("Failed to convert the Entry to POJO :"
						+ entry.getClassName(), t);
			}
			else if (t instanceof InvocationTargetException)
			{
				throw new ConversionException("Failed to convert the Entry to POJO :"
						+ entry.getClassName(), t);
			}
			else
			{
				throw new ConversionException("Failed to convert the Entry to POJO :"
						+ entry.getClassName(), t);
			}
		} // catch
	}

	private void updatePojoMetadata(IGSEntry entry, Object pojo, POJODescription pojoDescriptor) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		int version = entry.getVersion();
		boolean isPersist = !entry.isTransient();
		// init meta-data
		updateEntryInfo(pojo, entry.getUID(), version);
		// Only beans that implement IMetaDataEntry receive the fifo flag and the transient mark.
		if (pojo instanceof IMetaDataEntry)
		{
			((IMetaDataEntry) pojo).setFifo(entry.isFifo());
			if (entry.isTransient())
				((IMetaDataEntry) pojo).makeTransient();
		}
		// Update the corresponding fields in pojo
		if (pojoDescriptor.versioned.size() == 1)
		{
			((PropertyDescriptor) pojoDescriptor.propertiesDescriptors.get(pojoDescriptor.versioned.get(0))).getWriteMethod().invoke(pojo, new Object[] { Integer.valueOf(version) });
		}
		if (pojoDescriptor.persist.size() == 1)
		{
			((PropertyDescriptor) pojoDescriptor.propertiesDescriptors.get(pojoDescriptor.persist.get(0))).getWriteMethod().invoke(pojo, new Object[] { Boolean.valueOf(isPersist) });
		}
	}

	/*
	 * Initializes the given Entry with the current EntryInfo.
	 */
	private void updateEntryInfo(Object e, String uid, int version)
	{
		// Any reflective or metadata failure below is reported as a ConversionException.
		try
		{
			// If EntryImpl, call __setEntryInfo.
			if (e instanceof IMetaDataEntry)
			{
				// An EntryInfo is created only when absent. Both fields are then overwritten, so a
				// reused instance ends up with the entry's current UID and version.
				if (((IMetaDataEntry) e).__getEntryInfo() == null)
				{
					((IMetaDataEntry) e).__setEntryInfo(new EntryInfo(uid, version));
				}
				((IMetaDataEntry) e).__getEntryInfo().m_VersionID = version;
				((IMetaDataEntry) e).__getEntryInfo().m_UID = uid;
			}
			else if (e instanceof Entry)
			{
				// Plain Entry beans get only the UID, through a public __setEntryUid(String). If
				// the method is absent nothing happens, and the version is not passed on.
				Method m = null;
				try
				{
					Class cls = e.getClass();
					m = cls.getMethod("__setEntryUid", new Class[] { String.class });
				}
				catch (NoSuchMethodException exc)
				{
				}
				if (m != null)
					m.invoke(e, new Object[] { uid });
			}
		}
		catch (Exception ex)
		{
			throw new ConversionException(
					"Failed to update the POJO instance Entry with the EntryInfo due to an exception.",
					ex);
		}
	}

	public void updatePOJOFromIGSEntry(IGSEntry entry, Object pojo, POJODescription pojoDescriptor) throws ConversionException
	{
		try
		{
			updatePojoWithAutoUID(pojo, entry.getUID(), pojoDescriptor);
			updatePojoMetadata(entry, pojo, pojoDescriptor);
		}
		catch (Throwable t)
		{
			if (t instanceof ConversionException)
				throw (ConversionException) t;
			throw new ConversionException("Failed to update the POJO with the parameters that " +
					"originate from the space under IGSEntry due to an exception.", t);
		}
	}

	/**
	 * Convenience overload that resolves the description from the bean's runtime class name.
	 */
	public void updatePOJOFromIGSEntry(IGSEntry entry, Object pojo) throws ConversionException
	{
		updatePOJOFromIGSEntry(entry, pojo, loadDescription(pojo.getClass(), pojo.getClass()
				.getName()));
	}

	/**
	 * on a case of auto generate
	 * 
	 * @param sb
	 *            String builder
	 * @param checkForNull
	 *            is this for a template ?
	 * @throws Throwable
	 */
	private void appendAutoGenUid(StringBuffer sb, POJODescription pojoDescriptor, Map allFieldsValues, Object pojo, boolean checkForNull/* temlate */) throws Throwable
	{
		Class retType = null;
		Object autoPkValue = null;
		// check uid exist -> if exist take else create a new one
		for (String fieldName : (List<String>) pojoDescriptor.fieldAutoPkGen)
		{
			retType = null;
			retType = PropertyUtils.getPropertyType(pojo, fieldName);
			// The property must be exactly String. An unknown property yields a null type and is
			// rejected as well.
			if (retType != String.class)
				throw new ConversionException("Field name: " + fieldName + " is declared as primary key and " + "as auto-generated must be from type java.lang.String.");
			autoPkValue = allFieldsValues.get(fieldName);
			if (autoPkValue != null && checkForNull)
				sb.append(autoPkValue);
			else if (!checkForNull && autoPkValue == null)
			{
				if ((remoteSpace == null))
				{
				}
				// Appending the empty string leaves sb unchanged.
				sb.append("");
			}
			else if (autoPkValue != null)
			{
				if (!checkForNull)
					throw new ConversionException("Field name: " + fieldName + " is declared " + "as primary key and as auto-generated. " + "It must be null before writing an operation.");
			}

		}
	}

	/**
	 * realSpace is set to the same reference as space.
	 */
	public void setSpace(IJSpace space)
	{
		this.space = space;
		this.realSpace = this.space;
	}

	public IJSpace getSpace()
	{
		return space;
	}

	/**
	 * Update the pojo with generated uid on case of space auto generate
	 * 
	 * @throws Throwable
	 */
	public void updatePojoWithAutoUID(Object pojo, String uid, POJODescription pojoDescriptor) throws Throwable
	{
		String fieldName = null;
		// Update the pojo with auto generate uid (if needed)
		List autoPkFields = pojoDescriptor.fieldAutoPkGen;
		int length = autoPkFields.size();
		String exFieldValue;
		for (int i = 0; i < length; i++)
		{
			fieldName = (String) autoPkFields.get(i);
			exFieldValue = (String) PropertyUtils.getProperty(pojo, fieldName);
			if (exFieldValue == null || exFieldValue.equals(""))
				PropertyUtils.setProperty(pojo, fieldName, uid);
		}
	}

	/**
	 * Resolves a description in three steps: the cached map, then a gs.xml mapping, then
	 * annotations. Only annotation failures are translated here. Both load paths call back into
	 * this method for the parent class, so a hierarchy is described from the top down.
	 */
	private POJODescription loadDescription(Class clazz, String className)
	{
		POJODescription pojoDescriptor = (POJODescription) getPOJODescriptorsMap().get(className);
		// found Mapping between pojo and pojoDescriptor
		if (pojoDescriptor != null)
			return pojoDescriptor;
		if (ConverterTracer.getLogger().isLoggable(Level.FINE))
			ConverterTracer.getLogger().log(Level.FINE, "Trying to load gs.xml file for class name : {0} .", className);
		// A null result means no XML mapping was found, and annotations are tried next.
		pojoDescriptor = loadFromGsXml(clazz, className);
		if (pojoDescriptor != null)
			return pojoDescriptor;
		try
		{
			if (ConverterTracer.getLogger().isLoggable(Level.FINE))
				ConverterTracer.getLogger().log(Level.FINE, "Using annotations declaration for class name : {0} .", className);
			pojoDescriptor = loadFromAnnotations(clazz, className);
		} catch (Exception e)
		{
			if (e instanceof ConversionException)
				throw (ConversionException) e;
			else if (e instanceof InstantiationException)
			{
				throw new ConversionException("Failed to convert the Entry to POJO, " +
						"probably the POJO has no default constructor.", e);
			}
			else
				throw new ConversionException("Failed to get a description of :" + className, e);
		}

		return pojoDescriptor;
	}

	private POJODescription loadFromGsXml(Class clazz, String className) throws ConversionException
	{
		POJODescription pojoDescription = null;

		if (pojoDescription == null)
		{
			if (ConverterTracer.getLogger().isLoggable(Level.FINE))
				ConverterTracer.getLogger().log(Level.FINE, "Trying to load gs.xml file of : {0} from the class file directory.", className);
			try
			{
				// configuration.addClass loads the mapping for the class. A ConversionException
				// here is logged and swallowed, so the method returns null and annotations are
				// used instead.
				pojoDescription = (POJODescription) configuration.addClass(className).getExternalEntryMap().get(className);
			} catch (ConversionException e)
			{
				if (ConverterTracer.getLogger().isLoggable(Level.FINE))
					ConverterTracer.getLogger().log(Level.FINE, "Failed to load gs.xml file of : {0} from the class file directory.", className);
			}
		}

		if (pojoDescription != null)
		{
			try
			{
				// fillNext and postProcess complete the description. Only the first ref class is
				// then loaded and merged through unionPojoDescription.
				fillNext(pojoDescription, new ArrayList(configuration.getExternalEntryMap().values()), configuration.getExternalEntryMap());
				pojoDescription.postProcess();
				if (!pojoDescription.getRefClasses().isEmpty())
				{
					POJODescription pdesc = loadDescription((Class) null, (String) pojoDescription.getRefClasses().get(0));
					pdesc.postProcess();
					unionPojoDescription(pojoDescription, pdesc);
				}
			} catch (Exception e)
			{
				// Any failure while completing an XML-based description aborts the lookup, with no
				// fallback to annotations.
				throw new ConversionException(e);
			}
		} // descriptor not null
		return pojoDescription;
	}

	/**
	 * Builds a description from annotations and bean introspection. Only properties declared by
	 * this class are taken; inherited names, keys and flags come from the parent description.
	 * Field annotations are applied next, then IMetaDataEntry settings or __getSpaceIndexedFields,
	 * then key and index inheritance. The own names are sorted and appended after the parent's,
	 * and the result is validated, post-processed and cached.
	 */
	private POJODescription loadFromAnnotations(Class clazz, String className) throws Exception
	{
		POJODescription pojoDescriptor = new POJODescription();
		Object dummyPojo = null;
		Class beanClass = null;
		// The class comes from the caller when known, and is otherwise loaded by name.
		if (clazz != null)
			beanClass = clazz;
		else
			beanClass = ClassLoaderUtil.loadClass(className);
		// Abstract classes are not instantiated; the interface-based branch further down handles
		// them instead.
		if (!Modifier.isAbstract(beanClass.getModifiers()))
			dummyPojo = beanClass.newInstance();
		PropertyDescriptor fieldsDesciptors[] = PropertyUtils.getPropertyDescriptors(beanClass);
		Map allFieldsValues = new HashMap(fieldsDesciptors.length * 2);
		for (int i = 0; i < fieldsDesciptors.length; i++)
		{
			// allow only on "real" declared field -> exclude methods defined in parent classes
			if (fieldsDesciptors[i].getReadMethod().getDeclaringClass() == beanClass ||
					(fieldsDesciptors[i].getWriteMethod() != null &&
					fieldsDesciptors[i].getWriteMethod().getDeclaringClass() == beanClass))
			{
				allFieldsValues.put(fieldsDesciptors[i].getName(), fieldsDesciptors[i]);
			}
		}

		pojoDescriptor.name = className;
		pojoDescriptor.beanClass = beanClass;
		// getClass() shows up as a "class" property, and removing it keeps it out of the field
		// list.
		allFieldsValues.remove("class");

		// get spaceclass annotation and set it's values
		SpaceClass sc = null;

		if ((sc = (SpaceClass) beanClass.getAnnotation(SpaceClass.class)) != null)
			applyClassAnnotation(pojoDescriptor, sc);

		List superClasses = getSuperClasses(beanClass);
		pojoDescriptor.refClasses = superClasses;

		// get inheritance information about parent class
		POJODescription parentPojoDescriptor = null;
		// Only the nearest superclass is loaded. Its description already holds its own ancestors'
		// fields, through the same recursion.
		String superClassName = (superClasses != null && superClasses.size() > 0) ? (String) superClasses.get(0) : null;

		if (superClassName != null)
		{
			parentPojoDescriptor = loadDescription((Class) null, superClassName);
			// Parent names are added first, so inherited fields come before this class's fields in
			// the final order.
			pojoDescriptor.fieldNames.addAll(parentPojoDescriptor.fieldNames);
			pojoDescriptor.hashBasedKey.addAll(parentPojoDescriptor.hashBasedKey);
			pojoDescriptor.versioned.addAll(parentPojoDescriptor.versioned);
			pojoDescriptor.persist.addAll(parentPojoDescriptor.persist);
			pojoDescriptor.routing.addAll(parentPojoDescriptor.routing);
			pojoDescriptor.exclude.addAll(parentPojoDescriptor.exclude);
			pojoDescriptor.payload.addAll(parentPojoDescriptor.payload);
			pojoDescriptor.lazyDeserialization.addAll(parentPojoDescriptor.lazyDeserialization);
			pojoDescriptor.defaultStringNullValueFields.putAll(parentPojoDescriptor.defaultStringNullValueFields);
			pojoDescriptor.serializationTypeFields.putAll(parentPojoDescriptor.serializationTypeFields);
			for (String fieldName : (List<String>) parentPojoDescriptor.fieldNames)
			{
			}
		}

		// check field annotations
		List allFieldNamesList = new ArrayList(allFieldsValues.keySet());
		List restoreFieldIfNotAnnotated = new ArrayList();
		// Annotations are read from getters. Under EXPLICIT inclusion, a property without a
		// recognized annotation is dropped from the names.
		for (String fieldName : (List<String>) allFieldNamesList)
		{
			boolean hasAnnotation = applyFieldAnnotations(pojoDescriptor, ((PropertyDescriptor) allFieldsValues.get(fieldName)).getReadMethod(), fieldName);
			// help for the "explicit mode.. where "non" annotated members are ignored
			if (!hasAnnotation && pojoDescriptor.getFieldInclusion() == SpaceClass.IncludeProperties.EXPLICIT)
				restoreFieldIfNotAnnotated.add(fieldName);
		}
		allFieldNamesList.removeAll(restoreFieldIfNotAnnotated);
		// Retrieve IMetaDataEntry information, if it is implemented by pojo
		// or check if method __getSpaceIndexedFields(void) exists
		if (dummyPojo != null)
		{
			// Metadata flags are taken from a fresh instance. The fifo, transient and
			// NOWriteLeaseMode properties are removed so they are not stored as data fields.
			if (dummyPojo instanceof IMetaDataEntry)
			{
				pojoDescriptor.setFifo(((IMetaDataEntry) dummyPojo).isFifo());
				pojoDescriptor.setPersistent(!((IMetaDataEntry) dummyPojo).isTransient());
				pojoDescriptor.setNoWriteLeaseMode(((IMetaDataEntry) dummyPojo).isNOWriteLeaseMode());
				allFieldNamesList.remove("fifo");
				allFieldNamesList.remove("transient");
				allFieldNamesList.remove("NOWriteLeaseMode");
			}
			if (dummyPojo instanceof IMetaDataEntry || dummyPojo instanceof Entry)
			{
				Method method = null;
				try
				{
					// Only a public no-argument __getSpaceIndexedFields is found. All the names it
					// returns become indexed, and the first one also becomes a primary key if not
					// already listed.
					method = dummyPojo.getClass().getMethod("__getSpaceIndexedFields", (Class[]) null);
				} catch (NoSuchMethodException e)
				{
				}

				if (method != null)
				{
					String[] fieldsNames = (String[]) method.invoke(dummyPojo, (Object[]) null);
					for (int i = 0; fieldsNames != null && i < fieldsNames.length; i++)
					{
						String fieldName = fieldsNames[i];
						if (!pojoDescriptor.fieldIndexs.contains(fieldName))
							pojoDescriptor.fieldIndexs.add(fieldName);
						if (i == 0)
							if (!pojoDescriptor.fieldPks.contains(fieldName)) // <-- 1st field = pk
								pojoDescriptor.fieldPks.add(fieldName);
					}
				} // if
			}// if i entry -->
		}
		else
		{
			// Without an instance, the directly declared interfaces of the class and of each
			// superclass are checked, because getInterfaces does not report inherited ones.
			List interfaces = new ArrayList();
			Collections.addAll(interfaces, beanClass.getInterfaces());
			for (String refClassName : (List<String>) pojoDescriptor.getRefClasses())
			{
				Collections.addAll(interfaces, ClassLoaderUtil.loadClass(refClassName).getInterfaces());
			}

			if (interfaces.contains(IMetaDataEntry.class))
			{
				allFieldNamesList.remove("fifo");
				allFieldNamesList.remove("transient");
				allFieldNamesList.remove("NOWriteLeaseMode");
			}
		}
		// merge autogen,pks,and indexes lists
		if (parentPojoDescriptor != null)
		{
			// Keys and auto-generation are inherited only when this class declares no primary key
			// of its own, so a child's @SpaceId replaces the parent's.
			if (pojoDescriptor.fieldPks.isEmpty())
			{
				pojoDescriptor.fieldAutoPkGen.addAll(parentPojoDescriptor.fieldAutoPkGen);
				pojoDescriptor.fieldPks.addAll(parentPojoDescriptor.fieldPks);
			}
			// Indexes are inherited when the child declares none, or always when inheritIndexes is
			// set on @SpaceClass.
			if (pojoDescriptor.fieldIndexs.isEmpty() || pojoDescriptor.getIndexingMode())
			{
				pojoDescriptor.fieldIndexs.addAll(parentPojoDescriptor.fieldIndexs);
			}
		}
		// The own names are sorted alphabetically, so the field order does not depend on the order
		// introspection returns.
		java.util.Collections.sort(allFieldNamesList, new Comparator()
		{
			public int compare(String o1, String o2)
			{
				return o1.compareTo(o2);
			}

			// Bridge for the raw Comparator type; it delegates to the String overload.
			public int compare(Object o1, Object o2)
			{
				return compare((String) o1, (String) o2);
			}
		});
		// Names already inherited from the parent are removed first, so each field appears once.
		// For example, parent [a] and own [a, c] give [a, c].
		allFieldNamesList.removeAll(pojoDescriptor.fieldNames);
		pojoDescriptor.fieldNames.addAll(allFieldNamesList);
		// --> fields names
		if (ConverterTracer.getLogger().isLoggable(Level.FINE))
		{
			if (ConverterTracer.getLogger().isLoggable(Level.FINEST))
			{
				ConverterTracer.getLogger().log(Level.FINEST, "The annotation structure of class {0} is : {1} ", new Object[] { className, pojoDescriptor });
			}
		}

		// Validation runs before postProcess and before caching, so an invalid description is not
		// stored.
		pojoDescriptor.isValidPOJODescription();

		pojoDescriptor.postProcess();

		// add POJODescriptor to POJODescriptors Map
		configuration.getExternalEntryMap().put(pojoDescriptor.name, pojoDescriptor);

		return pojoDescriptor;
	}

	private boolean applyFieldAnnotations(POJODescription pojoDescriptor, Method method, String name)
	{

		boolean hasAnnotation = false;

		// Space Property Annotation
		SpaceProperty property;
		property = (SpaceProperty) method.getAnnotation(SpaceProperty.class);
		if (ConverterTracer.getLogger().isLoggable(Level.FINE))
		{
			ConverterTracer.getLogger().log(Level.FINE, "initPojoDescriptionByMetaDataFieldAnnotation , SpaceField = " + property);
			ConverterTracer.getLogger().log(Level.FINE, "initPojoDescriptionByMetaDataFieldAnnotation , method name = " + method.getName());
		}

		// Space Id Annotation
		SpaceId spaceId;
		spaceId = (SpaceId) method.getAnnotation(SpaceId.class);
		if (ConverterTracer.getLogger().isLoggable(Level.FINE))
		{
			ConverterTracer.getLogger().log(Level.FINE, "initPojoDescriptionByMetaDataFieldAnnotation , id = " + spaceId);
			ConverterTracer.getLogger().log(Level.FINE, "initPojoDescriptionByMetaDataFieldAnnotation , method name = " + method.getName());
		}
		// Space Version Annotation
		SpaceVersion spaceVersion;
		spaceVersion = (SpaceVersion) method.getAnnotation(SpaceVersion.class);
		if (ConverterTracer.getLogger().isLoggable(Level.FINE))
		{
			ConverterTracer.getLogger().log(Level.FINE, "initPojoDescriptionByMetaDataFieldAnnotation , spaceVersion = " + spaceVersion);
			ConverterTracer.getLogger().log(Level.FINE, "initPojoDescriptionByMetaDataFieldAnnotation , method name = " + method.getName());
		}
		// Persist
		SpacePersist persist;
		persist = (SpacePersist) method.getAnnotation(SpacePersist.class);
		if (ConverterTracer.getLogger().isLoggable(Level.FINE))
		{
			ConverterTracer.getLogger().log(Level.FINE, "initPojoDescriptionByMetaDataFieldAnnotation , persist = " + persist);
			ConverterTracer.getLogger().log(Level.FINE, "initPojoDescriptionByMetaDataFieldAnnotation , method name = " + method.getName());
		}
		// Space Routing Annotation
		SpaceRouting spaceRouting;
		spaceRouting = (SpaceRouting) method.getAnnotation(SpaceRouting.class);
		if (ConverterTracer.getLogger().isLoggable(Level.FINE))
		{
			ConverterTracer.getLogger().log(Level.FINE, "initPojoDescriptionByMetaDataFieldAnnotation , routing = " + spaceRouting);
			ConverterTracer.getLogger().log(Level.FINE, "initPojoDescriptionByMetaDataFieldAnnotation , method name = " + method.getName());
		}
		// Space Exclude Annotation
		SpaceExclude spaceExclude;
		spaceExclude = (SpaceExclude) method.getAnnotation(SpaceExclude.class);
		if (ConverterTracer.getLogger().isLoggable(Level.FINE))
		{
			ConverterTracer.getLogger().log(Level.FINE, "initPojoDescriptionByMetaDataFieldAnnotation , exclude = " + spaceExclude);
			ConverterTracer.getLogger().log(Level.FINE, "initPojoDescriptionByMetaDataFieldAnnotation , method name = " + method.getName());
		}

		// appling values
		if (spaceId != null)
		{
			hasAnnotation = true;
			pojoDescriptor.fieldPks.add(name);
			pojoDescriptor.addFieldIndex(SpaceProperty.IndexType.BASIC.name(), name);
			// The annotation's autoGenerate flag is passed as the text "true" or "false".
			pojoDescriptor.addFieldAutoGenerate(Boolean.toString(spaceId.autoGenerate()), name);
		}
		else
		{
			pojoDescriptor.addFieldPk("false", name);
		}

		if (spaceVersion != null)
		{
			hasAnnotation = true;
			pojoDescriptor.addVersioned(name);
		}

		if (persist != null)
		{
			hasAnnotation = true;
			pojoDescriptor.addPersist(name);
		}

		if (spaceExclude != null)
		{
			hasAnnotation = true;
			pojoDescriptor.addExclude(name);
		}

		if (spaceRouting != null)
		{
			hasAnnotation = true;
			pojoDescriptor.routing.add(name);
			pojoDescriptor.addFieldIndex(SpaceProperty.IndexType.BASIC.name(), name);
		}

		if (property != null)
		{
			hasAnnotation = true;
			pojoDescriptor.addFieldIndex(property.index().toString(), name);
			String defValue = property.nullValue();
			// A blank nullValue means no default. For example, " " gives null, while "-1" is kept
			// as "-1".
			pojoDescriptor.addDefaultNullValueField(defValue.trim().equals("") ? null : defValue, name);
		}

		return hasAnnotation;
	}

	/**
	 * Resets class-level settings: not fifo, persistent, not replicated, time to live
	 * Long.MAX_VALUE, serialization type 0, indexes not inherited.
	 */
	private void initDefaults(POJODescription pojoDescriptor)
	{
		if (ConverterTracer.getLogger().isLoggable(Level.FINE))
			ConverterTracer.getLogger().log(Level.FINE, "initPojoDescriptionByDefaultValue");

		pojoDescriptor.fifo = false;
		pojoDescriptor.persistent = true;
		pojoDescriptor.replicatable = false;
		pojoDescriptor.timetoliveValue = Long.MAX_VALUE;
		pojoDescriptor.serializationType = 0;

		// Index Property
		pojoDescriptor.setIndexingMode(false);
	}

	private void applyClassAnnotation(POJODescription pojoDescriptor, SpaceClass sc)
	{
		if (sc != null)
		{
			if (ConverterTracer.getLogger().isLoggable(Level.FINE))
				ConverterTracer.getLogger().log(Level.FINE, "Annotation : {0} ", sc);

			pojoDescriptor.fifo = sc.fifo();
			pojoDescriptor.persistent = sc.persist();
			pojoDescriptor.replicatable = sc.replicate();
			// mappingType becomes converterType, which chooses between "map" and "space" in
			// toEntry and toPojoFromIGSEntry.
			pojoDescriptor.converterType = sc.mappingType();
			pojoDescriptor.setIndexingMode(sc.inheritIndexes());
			pojoDescriptor.setFieldInclusion(sc.includeProperties());
		}
	}

	/**
	 * Returns superclass names from nearest to farthest, stopping before Object. For example, C
	 * extends B extends A gives [B, A]. Object itself and interfaces give an empty list, because
	 * getSuperclass returns null for both.
	 */
	public static List getSuperClasses(Class clazz)
	{
		Class cls;
		List super_classes = new ArrayList();

		String next_name;
		// first super class
		cls = clazz.getSuperclass();

		// build names.
		while (cls != null)
		{

			// break if ojbect.
			if (cls == Object.class)
				break;

			try
			{
				next_name = cls.getName(); // super_classes is list of Strings
				super_classes.add(next_name);
			} catch (ClassCastException cse)
			{
				return super_classes;
			}

			cls = cls.getSuperclass();
		} // while

		return super_classes;
	}

	/**
	 * Multi-line dump of an entry for FINE logging. It iterates over the values, and each of the
	 * other arrays is printed only when it is non-null and non-empty.
	 */
	private static String describeEntry(ExternalEntry entry)
	{
		StringBuffer sb = new StringBuffer();
		if (entry != null)
		{
			String className = entry.getClassName();
			Object[] fieldsValues = entry.getFieldsValues();
			String[] fieldsNames = entry.getFieldsNames();
			String[] fieldsTypes = entry.getFieldsTypes();
			boolean[] indexIndicators = entry.getIndexIndicators();
			sb.append("\n\t ClassName: " + className);
			for (int i = 0; i < fieldsValues.length; i++)
			{
				sb.append("\n");
				if (fieldsNames != null && fieldsNames.length > 0)
					sb.append(" \n\t Field Name:  " + fieldsNames[i]);
				if (fieldsTypes != null && fieldsTypes.length > 0)
					sb.append(" \n\t Field Type:  " + fieldsTypes[i]);
				if (fieldsValues != null && fieldsValues.length > 0)
					sb.append(" \n\t Field Value: " + fieldsValues[i]);
				if (indexIndicators != null && indexIndicators.length > 0)
					sb.append(" \n\t Field Indexed: " + indexIndicators[i]);
			} // for
		} // if
		return sb.toString();
	}

	/**
	 * @param pojoObj
	 * @return the uid of an entry, or the value of the first primary key of a POJO (null if it has
	 *         no primary key)
	 */
	public String getPojoOrEntryPk(Object pojoObj)
	{
		try
		{
			// ExternalEntry is tested before Entry so that its stored UID is returned directly.
			if (pojoObj instanceof ExternalEntry)
				return ((ExternalEntry) pojoObj).m_UID;
			else if (pojoObj instanceof Entry)
				return getEntryUID(pojoObj);

			// Try to get a mapping between the pojo and external entry
			POJODescription pojoDescriptor = loadDescription((Class) null, pojoObj.getClass().getName());

			// Returns the first primary key's value, cast to String. A non-String key, or a null
			// object, fails and is wrapped below.
			return (pojoDescriptor.getFieldPks().size() > 0) ?
					(String) PropertyUtils.getProperty(pojoObj, (String) pojoDescriptor.getFieldPks().get(0)) : null;
		} catch (Exception e)
		{
			throw new ConversionException("Failed to check if the Object has primary key " + "and auto generate due to an exception.", e);
		}
	}

	/**
	 * Drops only the cached template entries. The descriptions stay, and the next toEntry rebuilds
	 * each template through createExternalEntry.
	 */
	public void clean()
	{
		for (Iterator it = getConfiguration().getExternalEntryMap().values().iterator(); it.hasNext();)
		{
			((POJODescription) it.next()).externalEntry = null;
		}
	}

	/**
	 * Returns one template per cached description, building any missing ones from a new instance
	 * of the descriptor's bean class.
	 */
	public List getDescribedClasses() throws Throwable
	{
		List result = new ArrayList();
		for (POJODescription descriptor : (Collection<POJODescription>) configuration.getExternalEntryMap().values())
		{
			ExternalEntry entry = descriptor.getExternalEntry(false);
			if (entry == null)
				entry = createExternalEntry(descriptor, descriptor.beanClass.newInstance());
			result.add(entry);
		}
		return result;
	}

	public ExternalEntry getExternalEntry(ExternalEntry ee, boolean loadIfNotExist) throws ClassNotFoundException
	{
		POJODescription descriptor = loadDescription((Class) null, ee.m_ClassName);
		// The returned template is given ee's value array itself, not a copy.
		ExternalEntry newEE = descriptor.getExternalEntry(loadIfNotExist);
		newEE.m_FieldsValues = ee.m_FieldsValues;
		return newEE;
	}

	/**
	 * Reads a UID from IMetaDataEntry metadata, an ExternalEntry's m_UID, or a public
	 * __getEntryUid() on a plain Entry. Any other object, and a missing UID, give null.
	 */
	public String getEntryUID(Object pojoEntry) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		String uid = null;
		if (pojoEntry instanceof IMetaDataEntry)
		{
			if (((IMetaDataEntry) pojoEntry).__getEntryInfo() != null)
				if (((IMetaDataEntry) pojoEntry).__getEntryInfo().m_UID != null)
					uid = ((IMetaDataEntry) pojoEntry).__getEntryInfo().m_UID;
		}
		// The object has to be an external entry, if its UID is not null,
		// return it.
		else if (pojoEntry instanceof ExternalEntry)
		{
			uid = ((ExternalEntry) pojoEntry).m_UID;
		}
		else if (pojoEntry instanceof Entry)
		{// look for a generated method to get the uid
			Method m = null;
			try
			{
				m = pojoEntry.getClass().getMethod("__getEntryUid", (Class[]) null);
			}
			catch (NoSuchMethodException e)
			{
				// OK we dont have special support for this object
			}
			if (m != null)
				uid = (String) m.invoke(pojoEntry, (Object[]) null);
		}
		return uid;

	}
}
