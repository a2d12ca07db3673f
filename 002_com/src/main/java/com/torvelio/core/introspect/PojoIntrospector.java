/*
 * Maps plain bean objects to and from entry field values through the property descriptors held in
 * a POJODescription, keyed by field name. FIFO, no-write-lease and time-to-live are per-class
 * settings of the description, so their per-object setters return false. Version, primary key and
 * transient state are read from and written to named bean properties when the description names
 * them. Values equal to a property's configured null value read as null, and null writes as that
 * value. Only the description is externalized, and init rebuilds the constructor handle after
 * construction or deserialization.
 */
package com.torvelio.core.introspect;

import com.mileren.converter.ConversionException;
import com.mileren.converter.pojo.POJODescription;
import com.mileren.converter.pojo.Primitive;
import com.mileren.reflect.IConstructor;
import com.mileren.reflect.ReflectionUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import net.jini.core.entry.UnusableEntryException;

import java.beans.PropertyDescriptor;

/**
 * 
 * a POJO introspector.
 * 
 */
public class PojoIntrospector<T> extends AbstractPojoIntrospector<T> {
	static final long						serialVersionUID	= 1L;

	private POJODescription					_descriptor;
	/**
	 * Built by init from the bean class's declared no-argument constructor, and used by
	 * newInstance.
	 */
	private IConstructor                    ctor;

	public PojoIntrospector() {
		super();
	}

	/**
	 * Instantiates a new POJO introspector.
	 * 
	 * @param descriptor
	 *            the POJO description
	 */
	public PojoIntrospector(final POJODescription descriptor) throws NoSuchMethodException {
		super();
		_descriptor = descriptor;
		init();
	}

	public Class<T> getType() {
		return (Class<T>) _descriptor.beanClass;
	}

	public T newInstance() throws InstantiationException,
			IllegalAccessException, InvocationTargetException {
		return (T) ctor.newInstance();
	}

	@Override
	public Object getID(T target) {
		try {
			// With no primary key field configured, every object reports a null ID. setID below
			// does nothing in that case.
			return _descriptor.pkFieldName == null ? null : getValue(target, _descriptor.pkFieldName);
		} catch (Exception e) {
			throw new ConversionException(e);
		}
	}

	@Override
	public void setID(T target, Object value) {
		try {
			if (_descriptor.pkFieldName != null)
				setValue(target, value, _descriptor.pkFieldName);
		} catch (Exception e) {
			throw new ConversionException(e);
		}
	}

	@Override
	public boolean isAutoPkGen() {
		return _descriptor.isAutoPkGen;
	}

	@Override
	public boolean hasPkField() {
		return _descriptor.pkFieldName != null;
	}

	public boolean isNoWriteLease(T target) {
		return _descriptor.isNoWriteLeaseMode();
	}

	/**
	 * No-write-lease is fixed by the description for the whole class, so it cannot be changed on
	 * one object.
	 */
	public boolean setNoWriteLease(T target, boolean noWriteLease) {
		return false;
	}

	public int getVersion(T target) {
		if (_descriptor.versionFieldName == null)
			return 0;
		final PropertyDescriptor versionProp = _descriptor.getPropertiesDescriptors()
		.get(_descriptor.versionFieldName);
		try {
			// A null version property fails unboxing and surfaces as the ConversionException
			// below.
			return (Integer) versionProp.getReadIMethod().get(target);
		} catch (Throwable e) {
			throw new ConversionException("Failed to get pojo version", e);
		}

	}

	/**
	 * Checks if is fifo.
	 * 
	 * @param target the target
	 * @return true, if is fifo
	 */
	public boolean isFifo(T target) {
		return _descriptor.isFifo();
	}

	/**
	 * Sets the fifo.
	 * 
	 * @param target the target
	 * @param fifo the fifo
	 * @return true, if successful
	 */
	public boolean setFifo(T target, boolean fifo) {
		return false;
	}

	public boolean isTransient(T target) {
		final String persistentFieldName = _descriptor
		.getPersistentFieldName();
		// Without a persistent field, the class-level persistent setting decides the result. With
		// one, the object's field value is negated, so a stored true means not transient.
		if (persistentFieldName == null)
			return !_descriptor.isPersistent();

		try {
			return !(Boolean) getValue(target, persistentFieldName);
		} catch (Exception e) {
			throw new ConversionException("Failed to get pojo transient", e);
		}
	}

	public boolean setTransient(T target, boolean isTransient) {
		final String persistentFieldName = _descriptor
		.getPersistentFieldName();
		if (persistentFieldName == null)
			return false;

		try {
			// The flag is inverted because the property records persistence. For example,
			// setTransient(x, true) stores false.
			setValue(target, !isTransient, persistentFieldName);
			return true;
		} catch (Exception e) {
			throw new ConversionException("Failed to set pojo transient", e);
		}
	}

	public boolean setVersion(T target, int version) {
		if (_descriptor.versionFieldName == null)
			return false;
		final PropertyDescriptor versionPropDescript = _descriptor
		.getPropertiesDescriptors().get(
				_descriptor.versionFieldName);

		try {
			versionPropDescript.getWriteIMethod().set(target, version);
			return true;
		} catch (Throwable e) {
			throw new ConversionException("Failed to set pojo version", e);
		}

	}

	public Object[] getValues(T target) throws UnusableEntryException {
		try {
			List<String> fieldNames = _descriptor.getFieldNames();
			Object[] res = new Object[fieldNames.size()];
			final boolean isAutoPk=_descriptor.isAutoPkGen;
			final Map<String, PropertyDescriptor> poroperties = _descriptor
			.getPropertiesDescriptors();
			for (int count = 0; count < res.length; count++) {
				final String propName = fieldNames.get(count);
				final PropertyDescriptor propertyDescriptor = poroperties.get(propName);
				// A field listed in the description but missing a property descriptor stops the
				// whole read. The outer catch wraps this as UnusableEntryException.
				if (propertyDescriptor == null)
					throw new ConversionException(
							"A getter or setter method for member '"
							+ propName
							+ "' is missing in POJO '"
							+ _descriptor.getName() + "'");
				// if its an auto pk, than just send null
				final Object fieldValue = isAutoPk && _descriptor.pkFieldName.equals(propName) ? null: propertyDescriptor.getReadIMethod().get(target);
				res[count] = convertToNullIfNeeded(fieldValue,propertyDescriptor);
			}
			return res;
		} catch (Exception e) {
			throw new UnusableEntryException(e);
		}
	}

	public void setValues(T target, Object[] values) throws UnusableEntryException {
		try {
			List<String> fieldNames = _descriptor.getFieldNames();
			Map<String, PropertyDescriptor> poroperties = _descriptor
			.getPropertiesDescriptors();
			for (int i = 0; i < fieldNames.size(); i++) {
				String fieldName = fieldNames.get(i);
				final PropertyDescriptor propertyDescriptor = poroperties.get(fieldName);
				if (propertyDescriptor != null) {
					// If values is shorter than the field list, the indexing fails and the error
					// is wrapped as ConversionException. Fields without a property descriptor are
					// skipped.
					final Object value = convertToFromIfNeeded(values[i], propertyDescriptor);
					// A null that has no configured null value leaves the bean's current value in
					// place, because the setter is not called.
					if (value != null) {
						propertyDescriptor.getWriteIMethod().set(target, value);
					}
				}
			}
		} catch (Exception e) {
			throw new ConversionException(e);
		}
	}

	public Object getValue(T target, int index) throws UnusableEntryException {
		try {
			// The index must match a position in the descriptor's field name array. Any lookup or
			// read failure is wrapped as UnusableEntryException.
			String propName = _descriptor.getFieldsNames()[index];
			return getValue(target, propName);
		} catch (Exception e) {
			throw new UnusableEntryException(e);
		}
	}

	private Object getValue(T target, String propName)
	throws IllegalAccessException, InvocationTargetException {
		final PropertyDescriptor propertyDescriptor = _descriptor
		.getPropertiesDescriptors().get(propName);

		if (propertyDescriptor == null) {
			throw new ConversionException(
					"A getter or setter method for member '" + propName
					+ "' is missing in POJO '"
					+ _descriptor.getName() + "'");
		}
		final Object fieldValue = propertyDescriptor.getReadIMethod().get(target);
		return convertToNullIfNeeded(fieldValue,propertyDescriptor);

	}

	public void setValue(T target, Object value, int index)
	throws UnusableEntryException {
		try {
			List<String> fieldNames = _descriptor.getFieldNames();
			String fieldName = fieldNames.get(index);
			setValue(target, value, fieldName);
		} catch (Exception e) {
			throw new ConversionException(e);
		}
	}

	private void setValue(T target, Object value, String fieldName)
	throws IllegalAccessException, InvocationTargetException {
		final PropertyDescriptor propertyDescriptor = _descriptor
		.getPropertiesDescriptors().get(fieldName);
		// A null value is mapped to the configured null value before the setter is called.
		value = convertToFromIfNeeded(value, propertyDescriptor);
		propertyDescriptor.getWriteIMethod().set(target, value);
	}

	public long getTimeToLive(T target) {
		// The time-to-live comes from the class description, not from the object.
		return _descriptor.getTimetolive();
	}

	public boolean setTimeToLive(T target, long ttl) {
		return false;
	}

	// Maps a value equal to the property's configured null value to null.
	private Object convertToNullIfNeeded(Object propertyValue,
			final PropertyDescriptor property) {
		if (propertyValue == null) {
			return propertyValue;
		}
		final Primitive defaultNullValue = property.getNullValue();
		// Example: if a property's null value is -1 and the getter returns -1, the field is
		// reported as null. A getter result of 5 passes through unchanged.
		if (defaultNullValue != null
				&& propertyValue.equals(defaultNullValue.getValue())) {
			return null;
		}
		return propertyValue;
	}
	
	// Maps null to the property's configured null value, if there is one.
	private Object convertToFromIfNeeded(Object propertyValue,
			final PropertyDescriptor property) {
		final Primitive defaultNullValue = property.getNullValue();
		// This reverses convertToNullIfNeeded. With a null value of -1, an incoming null becomes
		// -1, while any non-null value is left as it is.
		return propertyValue == null && defaultNullValue != null ? defaultNullValue.getValue() : propertyValue;
		
	}


	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Only the description is written. The constructor handle cannot be serialized and is
		// rebuilt on read.
		out.writeObject(_descriptor);
	}


	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		_descriptor = (POJODescription) in.readObject();
		try {
			init();
		} catch (NoSuchMethodException e) {
			// A bean class that no longer has a no-argument constructor is reported as a
			// ClassNotFoundException so that it fits readExternal's signature.
			throw new ClassNotFoundException(e.toString(),e);
		}
	}


	private void init() throws NoSuchMethodException {
		ctor = ReflectionUtil.createCtor(_descriptor.beanClass.getDeclaredConstructor());
		
	}

}
