/*
 * Builds an MBeanInfo once from an XML descriptors file and answers JMX calls by reflection on
 * this object. getAttribute and setAttribute find the attribute's info, check that it is readable
 * or writable, and form the getter or setter name from it. invoke picks the operation whose name
 * and signature type strings match exactly. All of them go through call, which turns type names
 * into classes (primitives by name), invokes the public method and maps failures to JMX
 * exceptions. A subclass adds the public methods that its descriptors name.
 */
package com.torvelio.jmx;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ReflectionException;
import javax.management.RuntimeErrorException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A dynamic MBean whose management interface is read from an XML descriptors file; its attributes
 * and operations are served by this object's public methods: attribute <code>X</code> by
 * <code>getX()</code> (<code>isX()</code> when <code>is="true"</code>) and <code>setX(type)</code>,
 * an operation by the method of its name and parameter types. The file (class path resource, else a
 * file path) holds
 * <pre>
 * &lt;mbeans-descriptors&gt;
 *   &lt;mbean className="..." description="..."&gt;
 *     &lt;attribute name="Groups" type="[Ljava.lang.String;" writeable="true" description="..."/&gt;
 *     &lt;attribute name="Active" type="boolean" is="true" writeable="false"/&gt;
 *     &lt;operation name="start" impact="ACTION" returnType="void" description="..."&gt;
 *       &lt;parameter name="..." type="..." description="..."/&gt;
 *     &lt;/operation&gt;
 *   &lt;/mbean&gt;
 * &lt;/mbeans-descriptors&gt;
 * </pre>
 * The <code>mbean</code> whose className is this object's class is used, else the first one.
 */
public class XMLDescriptorsMBean implements DynamicMBean {

    /**
     * Set once in the constructor; getMBeanInfo always returns this same instance.
     */
    private final MBeanInfo mbeanInfo;

    public XMLDescriptorsMBean(String path) throws Exception {
        // The class path is searched first, so a resource wins over a file with the same path;
        // only when no resource is found is the path opened as a file.
        InputStream in = getClass().getClassLoader().getResourceAsStream(path);
        if (in == null) {
            try {
                in = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                throw new FileNotFoundException("MBean descriptors not found: " + path);
            }
        }
        // The stream is closed in finally, whether parsing succeeds or fails.
        try {
            mbeanInfo = readMBeanInfo(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
        } finally {
            in.close();
        }
    }

    private MBeanInfo readMBeanInfo(Document doc) throws Exception {
        NodeList mbeans = doc.getElementsByTagName("mbean");
        if (mbeans.getLength() == 0)
            throw new IllegalArgumentException("No mbean element in the MBean descriptors");
        // The first mbean is the default; the loop swaps in the first one whose className equals
        // this object's class name, so with two mbeans where the second matches, the second is
        // used.
        Element mbean = (Element) mbeans.item(0);
        for (int i = 0; i < mbeans.getLength(); i++) {
            if (getClass().getName().equals(((Element) mbeans.item(i)).getAttribute("className"))) {
                mbean = (Element) mbeans.item(i);
                break;
            }
        }

        // getElementsByTagName searches all descendants, so attribute elements nested deeper
        // inside the mbean element count too.
        NodeList list = mbean.getElementsByTagName("attribute");
        MBeanAttributeInfo[] attributes = new MBeanAttributeInfo[list.getLength()];
        for (int i = 0; i < attributes.length; i++) {
            Element e = (Element) list.item(i);
            // getAttribute returns "" for a missing XML attribute, so readable and writeable
            // default to true (only "false" turns them off), and is defaults to false (only "true"
            // turns it on).
            attributes[i] = new MBeanAttributeInfo(e.getAttribute("name"), e.getAttribute("type"),
                    e.getAttribute("description"), !"false".equals(e.getAttribute("readable")),
                    !"false".equals(e.getAttribute("writeable")), "true".equals(e.getAttribute("is")));
        }

        list = mbean.getElementsByTagName("operation");
        MBeanOperationInfo[] operations = new MBeanOperationInfo[list.getLength()];
        for (int i = 0; i < operations.length; i++) {
            Element e = (Element) list.item(i);
            // This operation's parameter elements, in document order, make up its signature.
            NodeList params = e.getElementsByTagName("parameter");
            MBeanParameterInfo[] signature = new MBeanParameterInfo[params.getLength()];
            for (int j = 0; j < signature.length; j++) {
                Element p = (Element) params.item(j);
                signature[j] = new MBeanParameterInfo(p.getAttribute("name"), p.getAttribute("type"),
                        p.getAttribute("description"));
            }
            // A missing returnType becomes "void".
            String returnType = e.getAttribute("returnType");
            operations[i] = new MBeanOperationInfo(e.getAttribute("name"), e.getAttribute("description"), signature,
                    returnType.length() == 0 ? "void" : returnType, impact(e.getAttribute("impact")));
        }

        // No constructors or notifications are advertised.
        return new MBeanInfo(getClass().getName(), mbean.getAttribute("description"), attributes,
                new MBeanConstructorInfo[0], operations, new MBeanNotificationInfo[0]);
    }

    /**
     * Names are compared exactly and with case; a missing or unknown value gives UNKNOWN.
     */
    private static int impact(String name) {
        if ("INFO".equals(name))
            return MBeanOperationInfo.INFO;
        if ("ACTION".equals(name))
            return MBeanOperationInfo.ACTION;
        if ("ACTION_INFO".equals(name))
            return MBeanOperationInfo.ACTION_INFO;
        return MBeanOperationInfo.UNKNOWN;
    }

    public MBeanInfo getMBeanInfo() {
        return mbeanInfo;
    }

    /**
     * Linear search by exact name; with duplicate names the first one wins.
     */
    private MBeanAttributeInfo getAttributeInfo(String name) throws AttributeNotFoundException {
        MBeanAttributeInfo[] attributes = mbeanInfo.getAttributes();
        for (int i = 0; i < attributes.length; i++)
            if (attributes[i].getName().equals(name))
                return attributes[i];
        throw new AttributeNotFoundException("No attribute " + name + " in " + mbeanInfo.getClassName());
    }

    public Object getAttribute(String name) throws AttributeNotFoundException, MBeanException, ReflectionException {
        MBeanAttributeInfo info = getAttributeInfo(name);
        if (!info.isReadable())
            throw new AttributeNotFoundException("Attribute " + name + " is not readable");
        // The name is appended as it is: attribute "Groups" calls getGroups() and attribute
        // "Active" with is calls isActive(), both without arguments.
        return call((info.isIs() ? "is" : "get") + name, new String[0], null);
    }

    public void setAttribute(Attribute attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {
        MBeanAttributeInfo info = getAttributeInfo(attribute.getName());
        if (!info.isWritable())
            throw new AttributeNotFoundException("Attribute " + attribute.getName() + " is not writable");
        // The setter's parameter type is the declared type string: "[Ljava.lang.String;" resolves
        // to String[] and "boolean" to the primitive; the value is passed as it is and reflection
        // unboxes it.
        call("set" + attribute.getName(), new String[] { info.getType() }, new Object[] { attribute.getValue() });
    }

    /**
     * Attributes that fail to read are left out, so the list can be shorter than names; its order
     * follows names.
     */
    public AttributeList getAttributes(String[] names) {
        AttributeList list = new AttributeList();
        for (int i = 0; i < names.length; i++) {
            try {
                list.add(new Attribute(names[i], getAttribute(names[i])));
            } catch (Exception e) {
                // an attribute that cannot be read is left out of the list
            }
        }
        return list;
    }

    public AttributeList setAttributes(AttributeList attributes) {
        AttributeList list = new AttributeList();
        for (Iterator it = attributes.iterator(); it.hasNext();) {
            Attribute attribute = (Attribute) it.next();
            try {
                setAttribute(attribute);
                // After a set the value is read back through the getter, so the list holds the
                // current value. If the set succeeds but the read fails, the attribute is set yet
                // left out of the list.
                list.add(new Attribute(attribute.getName(), getAttribute(attribute.getName())));
            } catch (Exception e) {
                // an attribute that cannot be set is left out of the list
            }
        }
        return list;
    }

    public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException,
            ReflectionException {
        // A null signature is treated as a call with no arguments.
        if (signature == null)
            signature = new String[0];
        MBeanOperationInfo[] operations = mbeanInfo.getOperations();
        for (int i = 0; i < operations.length; i++) {
            // Overloads are told apart by their exact type strings; params go to the method
            // unchanged.
            if (operations[i].getName().equals(actionName) && sameTypes(operations[i].getSignature(), signature))
                return call(actionName, signature, params);
        }
        throw new ReflectionException(new NoSuchMethodException(actionName), "No operation " + actionName
                + " in " + mbeanInfo.getClassName());
    }

    /**
     * Types are compared as strings, so "int" and "java.lang.Integer" do not match.
     */
    private static boolean sameTypes(MBeanParameterInfo[] params, String[] signature) {
        if (params.length != signature.length)
            return false;
        for (int i = 0; i < params.length; i++)
            if (!params[i].getType().equals(signature[i]))
                return false;
        return true;
    }

    /**
     * Calls this object's public method of that name and parameter types.
     */
    private Object call(String methodName, String[] signature, Object[] args) throws MBeanException,
            ReflectionException {
        Method method;
        try {
            // Public methods, inherited ones included, are looked up; an unknown type name or no
            // matching method gives a ReflectionException.
            Class[] types = new Class[signature.length];
            for (int i = 0; i < types.length; i++)
                types[i] = classForName(signature[i]);
            method = getClass().getMethod(methodName, types);
        } catch (Exception e) {
            throw new ReflectionException(e, "No method " + methodName + " in " + getClass().getName());
        }
        try {
            // An exception thrown by the method itself is unwrapped: an Error becomes
            // RuntimeErrorException and anything else MBeanException. Other reflective failures,
            // such as arguments of the wrong type, become ReflectionException.
            return method.invoke(this, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            if (cause instanceof Error)
                throw new RuntimeErrorException((Error) cause, cause.toString());
            throw new MBeanException((Exception) cause, cause.toString());
        } catch (Exception e) {
            throw new ReflectionException(e, e.toString());
        }
    }

    /**
     * Class.forName can't resolve primitive names such as "int", so they are matched here by name
     * first; void is not in the list.
     */
    private static final Class[] PRIMITIVES = { boolean.class, byte.class, char.class, short.class, int.class,
            long.class, float.class, double.class };

    private Class classForName(String name) throws ClassNotFoundException {
        for (int i = 0; i < PRIMITIVES.length; i++)
            if (PRIMITIVES[i].getName().equals(name))
                return PRIMITIVES[i];
        // Loaded with this object's class loader and without running static initializers.
        return Class.forName(name, false, getClass().getClassLoader());
    }
}
