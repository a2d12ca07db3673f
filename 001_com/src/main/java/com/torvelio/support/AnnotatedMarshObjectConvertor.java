/*
 * Supplies the object streams that the stream marshalling convertor base uses: reads go through a
 * ClassLoaderObjectInputStream bound to the context class loader, and writes go through a
 * ClassAnnotatingOutputStream. A lazily created static factory hands out new convertors through
 * both its create method and the resource-pool allocate call.
 */
package com.torvelio.support;

import com.torvelio.kernel.pool.Resource;
import com.torvelio.kernel.pool.IResourceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Creates {@link ClassLoaderObjectInputStream} for Input and
 * {@link ClassAnnotatingOutputStream}.
 */
public class AnnotatedMarshObjectConvertor extends StreamMarshObjectConvertor {
	/*
	 * Create object input stream.
	 * @see com.torvelio.support.StreamMarshObjectConvertor#createObjectInputStream(java.io.InputStream)
	 */
	public ObjectInputStream createObjectInputStream(InputStream in)
			throws IOException {
		// The context loader is fetched each time a stream is created, so every stream resolves
		// classes against the loader current at that moment.
		return new ClassLoaderObjectInputStream(in, ClassLoaderUtil.getContextClassLoader());
	}
	
	/*
	 * Create object output stream.
	 * @see com.torvelio.support.StreamMarshObjectConvertor#createObjectOutputStream(java.io.OutputStream)
	 */
	public ObjectOutputStream createObjectOutputStream(OutputStream out)
			throws IOException {
		return new ClassAnnotatingOutputStream(out);
	}
	
	
	/*
	 * Object convertor factory.
	 */
	private static AnnotatedMarshObjectConvertorFactory sharedFactory;
	/*
	 * Object convertor factory implementation.
	 */
	private static class AnnotatedMarshObjectConvertorFactory extends MarshObjectConvertorFactory
	{
		/**
		 * Default Constructor.
		 */
		private AnnotatedMarshObjectConvertorFactory()
		{
			// do nothing
		}
		/*
		 * Creates a new convertor.
		 */
		public StreamMarshObjectConvertor create()
		{
			return new AnnotatedMarshObjectConvertor();
		}
		/* (non-Javadoc)
		 * @see com.torvelio.kernel.pool.IResourceFactory#allocate()
		 */
		public Resource allocate()
		{
			// Pool allocation delegates to create, so every pooled resource is a new
			// AnnotatedMarshObjectConvertor.
			return create();
		}
	}
	/**
	 * Get a shared factory instance for this type.
	 * @return {@link IResourceFactory} Factory instance. 
	 */
	public static IResourceFactory getFactory()
	{
		// The factory is built on the first request and then kept, so later callers receive that
		// same instance.
		if (sharedFactory == null) 
		{
			sharedFactory = new AnnotatedMarshObjectConvertorFactory();
		}
		return sharedFactory;
	}
}
