/*
 * Stores an HttpSession's attributes and timing in a space as a DSession entry, reads the entry
 * back by id through a template, and copies it into another session. The sessions are map-backed
 * proxies, and one embedded space serves every test, started before the class and shut down after
 * it.
 */
package com.torvelio.www;

import static org.junit.Assert.*;

import com.torvelio.core.IJSpace;
import com.torvelio.core.SpaceTestSupport;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The HTTP session store: a session's serializable attributes are written to a space as a DSession
 * entry, found again by session id and copied back into a (new) HttpSession.
 */
public class DSessionTest
{
    static IJSpace space;

    /** a servlet-api HttpSession made of a map */
    static HttpSession fakeSession(final String id, final Map<String, Object> attrs, final int[] maxInactive)
    {
        // Only the session methods DSession is expected to call are answered; any other call
        // throws UnsupportedOperationException, so an unexpected call fails the test. maxInactive
        // is a one-element array so that a setter call is visible to the caller.
        return (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[] {HttpSession.class},
            new InvocationHandler() {
                public Object invoke(Object p, Method m, Object[] a)
                {
                    String n = m.getName();
                    if (n.equals("getId")) return id;
                    // The fixed creation and access times, 1000 and 2000, are checked on the
                    // stored entry.
                    if (n.equals("getCreationTime")) return Long.valueOf(1000L);
                    if (n.equals("getLastAccessedTime")) return Long.valueOf(2000L);
                    if (n.equals("getMaxInactiveInterval")) return Integer.valueOf(maxInactive[0]);
                    if (n.equals("setMaxInactiveInterval")) { maxInactive[0] = (Integer) a[0]; return null; }
                    if (n.equals("getAttributeNames")) return Collections.enumeration(attrs.keySet());
                    if (n.equals("getAttribute")) return attrs.get(a[0]);
                    if (n.equals("setAttribute")) { attrs.put((String) a[0], a[1]); return null; }
                    throw new UnsupportedOperationException(n);
                }
            });
    }

    @BeforeClass
    public static void start() throws Exception
    {
        space = SpaceTestSupport.embedded("sessionSpace");
    }

    @AfterClass
    public static void stop()
    {
        SpaceTestSupport.shutdown(space);
    }

    @Test
    public void sessionRoundTrip() throws Exception
    {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("user", "alice");
        attrs.put("cart", Integer.valueOf(3));
        attrs.put("socket", new Object()); // not serializable: not stored
        space.write(new DSession(fakeSession("S-1", attrs, new int[] {600})), null, Long.MAX_VALUE);

        DSession template = new DSession();
        // The template sets only id, so the read below matches any DSession with that id, and its
        // timeout of 0 means it does not wait.
        template.id = "S-1";
        DSession stored = (DSession) space.read(template, null, 0);
        assertNotNull(stored);
        assertEquals(1000L, stored.getCreationTime());
        assertEquals(2000L, stored.getLastAccessedTime());
        assertEquals(600, stored.getMaxInactiveInterval());
        // Three attributes were put, but the unserializable one is dropped, which leaves user and
        // cart.
        assertEquals(2, stored.getValueNames().length);
        assertNull(stored.getValue("socket"));

        Map<String, Object> restored = new HashMap<String, Object>();
        // The target starts at 30, so ending at 600 shows that the stored timeout was applied.
        int[] max = {30};
        stored.toHttpSession(fakeSession("S-1", restored, max));
        assertEquals("alice", restored.get("user"));
        assertEquals(Integer.valueOf(3), restored.get("cart"));
        assertEquals(600, max[0]);
    }

    @Test
    public void unknownSessionAndEmptyTimeout() throws Exception
    {
        DSession template = new DSession();
        template.id = "no-such-session";
        // An id that no entry carries gives null rather than an exception.
        assertNull(space.read(template, null, 0));

        DSession d = new DSession();
        // A DSession made by the no-arg constructor gets its attribute table here, before putValue
        // and removeValue are used on it.
        d.values = new java.util.Hashtable();
        d.putValue("k", "v");
        assertEquals("v", d.removeValue("k"));
        int[] max = {45};
        d.toHttpSession(fakeSession("x", new HashMap<String, Object>(), max));
        assertEquals("no stored timeout keeps the session's own", 45, max[0]);
    }
}
