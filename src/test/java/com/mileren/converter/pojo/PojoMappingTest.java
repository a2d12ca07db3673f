/*
 * Round-trips plain Java objects through embedded spaces under two kinds of mapping: XmlPerson,
 * mapped by an XML file beside the class, and Car, mapped by annotations. Each test writes two
 * objects and reads with a template that sets one property and leaves the rest null. It then
 * checks the key, the excluded property and the remaining count.
 */
package com.mileren.converter.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.mileren.annotation.pojo.SpaceClass;
import com.mileren.annotation.pojo.SpaceExclude;
import com.mileren.annotation.pojo.SpaceId;
import com.mileren.annotation.pojo.SpaceProperty;
import com.torvelio.core.IJSpace;
import com.torvelio.core.client.SpaceFinder;

public class PojoMappingTest {

    /** Mapped by XmlPerson.gs.xml next to its class: id is the key, age is excluded. */
    public static class XmlPerson {
        private String id;
        private String name;
        /**
         * Integer rather than int, so an unset age is null and a template does not match on it;
         * the test expects null back because the mapping excludes it.
         */
        private Integer age;
        public XmlPerson() { }
        public XmlPerson(String id, String name, Integer age) { this.id = id; this.name = name; this.age = age; }
        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public Integer getAge() { return age; }
        public void setAge(Integer age) { this.age = age; }
    }

    @SpaceClass(includeProperties = SpaceClass.IncludeProperties.IMPLICIT)
    public static class Car {
        private String plate;
        private String model;
        private String note;
        public Car() { }
        public Car(String plate, String model, String note) { this.plate = plate; this.model = model; this.note = note; }
        /**
         * With autoGenerate false, the plate set by the caller is the id, so each Car needs a
         * distinct plate.
         */
        @SpaceId(autoGenerate = false)
        public String getPlate() { return plate; }
        public void setPlate(String plate) { this.plate = plate; }
        /**
         * Basic index on model, the property the test reads by.
         */
        @SpaceProperty(index = SpaceProperty.IndexType.BASIC)
        public String getModel() { return model; }
        public void setModel(String model) { this.model = model; }
        @SpaceExclude
        public String getNote() { return note; }
        public void setNote(String note) { this.note = note; }
    }

    @Test
    public void aPojoMappedByXmlRoundTrips() throws Exception {
        IJSpace space = (IJSpace) SpaceFinder.find("/./pojoXmlTestSpace");
        // A Long.MAX_VALUE lease keeps the entries until they are taken.
        space.write(new XmlPerson("p1", "Ann", 30), null, Long.MAX_VALUE);
        space.write(new XmlPerson("p2", "Bob", 40), null, Long.MAX_VALUE);
        XmlPerson byName = new XmlPerson();
        byName.setName("Bob");
        // Null properties act as wildcards, so only the name Bob decides the match; a timeout of 0
        // means the read does not wait.
        XmlPerson bob = (XmlPerson) space.read(byName, null, 0);
        assertEquals("p2", bob.getId());
        assertNull("age is excluded by the mapping", bob.getAge());
        XmlPerson byId = new XmlPerson();
        byId.setId("p1");
        // The take removes p1, leaving only p2 for the count below.
        assertEquals("Ann", ((XmlPerson) space.take(byId, null, 0)).getName());
        assertEquals(1, space.count(new XmlPerson(), null));
    }

    @Test
    public void aPojoMappedByAnnotationsRoundTrips() throws Exception {
        IJSpace space = (IJSpace) SpaceFinder.find("/./pojoAnnotationTestSpace");
        // The note "not stored" is dropped on write, as the read below checks.
        space.write(new Car("AB-1", "Golf", "not stored"), null, Long.MAX_VALUE);
        space.write(new Car("CD-2", "Polo", null), null, Long.MAX_VALUE);
        Car byModel = new Car();
        byModel.setModel("Polo");
        // Read through the indexed model property.
        assertEquals("CD-2", ((Car) space.read(byModel, null, 0)).getPlate());
        Car byPlate = new Car();
        byPlate.setPlate("AB-1");
        Car golf = (Car) space.read(byPlate, null, 0);
        assertEquals("Golf", golf.getModel());
        assertNull("@SpaceExclude keeps a property out of the space", golf.getNote());
        // Both Cars remain, since only reads were made.
        assertEquals(2, space.count(new Car(), null));
    }
}
