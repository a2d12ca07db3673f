/*
 * Forwards every call made on a dynamic proxy to a remote invoker, sending only the method name
 * and arguments.
 */
package com.torvelio.jmx.jini;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class JiniConnectorInvocationHandler implements InvocationHandler {
	
	private IJiniConnectorInvoker invoker;
	
	public JiniConnectorInvocationHandler(IJiniConnectorInvoker invoker) {
		this.invoker = invoker;
	}
	
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// args is null for methods without parameters and is passed on as is.
		return this.invoker.invoke(method.getName(), args);
	}
}
