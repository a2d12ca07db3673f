/*
 * Checks that a local view opened over an embedded space holds only the entries its condition
 * selects, then follows the remote space's later writes, updates and takes. The test writes
 * through the remote proxy, opens the view by passing a View array in the find properties for the
 * same URL, and then polls the view, because each change reaches it only after a delay; every wait
 * is bounded at about 5 seconds (50 rounds of 100 ms).
 */
package com.torvelio.core.client.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Test;

import com.mileren.annotation.pojo.SpaceClass;
import com.mileren.annotation.pojo.SpaceId;
import com.torvelio.core.IJSpace;
import com.torvelio.core.client.SpaceFinder;

public class LocalSpaceViewTest {

    /**
     * Implicit properties make age a property the view's "age > 20" condition can test; id is the
     * space id and is never generated, so a template with only id set matches that one entry.
     */
    @SpaceClass(includeProperties = SpaceClass.IncludeProperties.IMPLICIT)
    public static class Person {
        private String id;
        private Integer age;
        public Person() { }
        public Person(String id, Integer age) { this.id = id; this.age = age; }
        @SpaceId(autoGenerate = false)
        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public Integer getAge() { return age; }
        public void setAge(Integer age) { this.age = age; }
    }

    @Test
    public void aLocalViewHoldsWhatMatchesAndFollowsTheRemoteSpace() throws Exception {
        IJSpace remote = (IJSpace) SpaceFinder.find("/./viewTestSpace");
        remote.write(new Person("old", 70), null, Long.MAX_VALUE);
        remote.write(new Person("kid", 10), null, Long.MAX_VALUE);

        Properties props = new Properties();
        props.put(SpaceFinder.VIEWS_PROPERTY, new View[] { new View(Person.class, "age > 20") });
        IJSpace view = (IJSpace) SpaceFinder.find("/./viewTestSpace", props);
        assertTrue(view instanceof LocalSpaceView);
        // Of "old" (70) and "kid" (10), only "old" passes age > 20, so the view starts with a
        // count of 1.
        assertEquals("only what the view selects is local", 1, view.count(new Person(), null));

        remote.write(new Person("mid", 40), null, Long.MAX_VALUE);
        remote.write(new Person("baby", 1), null, Long.MAX_VALUE);
        Person mid = new Person();
        mid.setId("mid");
        // "mid" (40) passes the condition and "baby" (1) does not, so once "mid" arrives the count
        // goes from 1 to 2.
        assertNotNull(waitFor(view, mid, true));
        assertEquals(2, view.count(new Person(), null));

        remote.update(new Person("mid", 41), null, Long.MAX_VALUE, 0);
        // A read with timeout 0 answers at once, so this loop polls up to 50 times, 100 ms apart,
        // until the view shows age 41.
        for (int i = 0; i < 50 && ((Person) view.read(mid, null, 0)).getAge() != 41; i++)
            Thread.sleep(100);
        assertEquals("the master's update reached the view", Integer.valueOf(41), ((Person) view.read(mid, null, 0)).getAge());

        remote.take(mid, null, 0);
        assertNull(waitFor(view, mid, false));
    }

    /**
     * Returns the last read result, whether or not the wanted state was reached within 50 × 100
     * ms, so the caller's assertion fails on a timeout.
     */
    private static Object waitFor(IJSpace view, Object template, boolean present) throws Exception {
        Object found = null;
        for (int i = 0; i < 50; i++) {
            found = view.read(template, null, 0);
            if ((found != null) == present)
                break;
            Thread.sleep(100);
        }
        return found;
    }
}
