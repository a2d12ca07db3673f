/*
 * Tests GsXmlGenerator by calling startGenerator with command-line style flag pairs, which writes
 * one ".gs.xml" description per class into the output directory. Each file is then parsed back
 * with GSBinder into POJODescription objects, and the test checks the class name, the superclass
 * reference, the fifo flag, the declared fields and the id. Every test writes into a fresh
 * TemporaryFolder, so checks such as an empty directory or an already existing file depend only on
 * what that test itself generated.
 */
package com.mileren.tools.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.mileren.converter.pojo.GSBinder;
import com.mileren.converter.pojo.Mappings;
import com.mileren.converter.pojo.POJODescription;

public class GsXmlGeneratorTest {

    /**
     * Superclass of Person; the generator is expected to write it to its own file that holds only
     * region and has no referenced classes.
     */
    public static class Base {
        private String region;
        public String getRegion() { return region; }
        public void setRegion(String region) { this.region = region; }
    }

    /**
     * Declares name and age itself and inherits region, so its file must list name and age but not
     * region, and must name Base among its referenced classes.
     */
    public static class Person extends Base {
        private String name;
        private Integer age;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public Integer getAge() { return age; }
        public void setAge(Integer age) { this.age = age; }
    }

    /**
     * Has only a constructor that takes an int, so it is a bean the generator must reject without
     * writing a file.
     */
    public static class NoDefaultConstructor {
        public NoDefaultConstructor(int x) { }
    }

    /**
     * JUnit creates a new empty folder before each test and deletes it afterwards, so the output
     * of one test never reaches another.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Parses a generated file against an empty Mappings map and closes the stream in finally, even
     * when parsing throws; the list holds one description per class in the file.
     */
    private static List<POJODescription> readBack(File f) throws Exception {
        InputStream in = new FileInputStream(f);
        try {
            return new GSBinder().getRoot(in, new Mappings(new HashMap<String, POJODescription>()));
        } finally {
            in.close();
        }
    }

    @Test
    public void writesOneFilePerClassOfTheHierarchyThatTheBinderReads() throws Exception {
        String out = dir.getRoot().getPath();
        // -isFifo true must come out as isFifo() on the Person description.
        new GsXmlGenerator().startGenerator(new String[]{"-beanName", Person.class.getName(), "-outputDir", out, "-isFifo", "true"});

        // Output files are named by the fully qualified class name plus ".gs.xml", so the nested
        // class gives com.mileren.tools.generator.GsXmlGeneratorTest$Person.gs.xml.
        File personFile = new File(out, Person.class.getName() + ".gs.xml");
        File baseFile = new File(out, Base.class.getName() + ".gs.xml");
        assertTrue(personFile.exists() && baseFile.exists());

        List<POJODescription> person = readBack(personFile);
        assertEquals(1, person.size());
        POJODescription p = person.get(0);
        assertEquals(Person.class.getName(), p.getName());
        assertTrue(p.getRefClasses().toString(), p.getRefClasses().contains(Base.class.getName()));
        assertTrue(p.isFifo());
        assertTrue(p.getFieldNames().containsAll(java.util.Arrays.asList("name", "age")));
        // region is declared in Base, so a description holds only the fields its own class
        // declares.
        assertFalse(p.getFieldNames().contains("region"));

        POJODescription b = readBack(baseFile).get(0);
        assertEquals(Base.class.getName(), b.getName());
        assertEquals(java.util.Arrays.asList("region"), b.getFieldNames());
        // A class directly under Object has no referenced classes, and the binder may report that
        // as null or as an empty list, so both are accepted.
        assertTrue(b.getRefClasses() == null || b.getRefClasses().isEmpty());
    }

    /**
     * Hibernate mode: one file per mapped entity (and its superclasses), the identifier written as
     * the id. Hibernate 3.3 needs an slf4j binding (and javassist) at run time; without them the
     * test is skipped.
     */
    @Test
    public void hibernateModeWritesTheMappedEntitiesWithTheirIds() throws Exception {
        // Skips the test through Assume instead of failing it when no slf4j binding class is on
        // the class path.
        try {
            Class.forName("org.slf4j.impl.StaticLoggerBinder");
        } catch (ClassNotFoundException e) {
            org.junit.Assume.assumeNoException(e);
        }
        File res = dir.newFolder("res");
        // The configuration gives a dialect and a placeholder JDBC URL and turns off the JDBC
        // metadata defaults, so that Hibernate does not ask a database for metadata while it
        // starts.
        write(new File(res, "gen.cfg.xml"), "<?xml version='1.0'?>\n"
                + "<!DOCTYPE hibernate-configuration PUBLIC '-//Hibernate/Hibernate Configuration DTD 3.0//EN' "
                + "'http://hibernate.sourceforge.net/hibernate-configuration-3.0.dtd'>\n"
                + "<hibernate-configuration><session-factory>"
                + "<property name='dialect'>org.hibernate.dialect.HSQLDialect</property>"
                + "<property name='connection.url'>jdbc:none:</property>"
                + "<property name='hibernate.temp.use_jdbc_metadata_defaults'>false</property>"
                + "<mapping resource='gen.hbm.xml'/></session-factory></hibernate-configuration>");
        // Maps Person with name as the identifier and age and region as properties; the test
        // expects name as the only primary-key field and still expects a file for Base as the
        // superclass.
        write(new File(res, "gen.hbm.xml"), "<?xml version='1.0'?>\n"
                + "<!DOCTYPE hibernate-mapping PUBLIC '-//Hibernate/Hibernate Mapping DTD 3.0//EN' "
                + "'http://hibernate.sourceforge.net/hibernate-mapping-3.0.dtd'>\n"
                + "<hibernate-mapping><class name='" + Person.class.getName() + "' table='PERSON' lazy='false'>"
                + "<id name='name' type='string'/><property name='age' type='integer'/>"
                + "<property name='region' type='string'/></class></hibernate-mapping>");
        File out = dir.newFolder("out");
        ClassLoader before = Thread.currentThread().getContextClassLoader();
        // -hibernateConfigFile names a class-path resource, so the res folder is put on a
        // URLClassLoader set as context loader, with the old loader as parent so test classes
        // still load, and restored in finally even if the generator throws.
        Thread.currentThread().setContextClassLoader(new java.net.URLClassLoader(new java.net.URL[]{res.toURI().toURL()}, before));
        try {
            new GsXmlGenerator().startGenerator(new String[]{"-isHibernate", "true", "-hibernateConfigFile", "gen.cfg.xml", "-outputDir", out.getPath()});
        } finally {
            Thread.currentThread().setContextClassLoader(before);
        }
        POJODescription p = readBack(new File(out, Person.class.getName() + ".gs.xml")).get(0);
        assertEquals(java.util.Arrays.asList("name"), p.getFieldPks());
        assertTrue(p.getFieldNames().contains("age"));
        assertTrue(new File(out, Base.class.getName() + ".gs.xml").exists());
    }

    /**
     * Writes with the platform default encoding and closes the writer even if writing fails.
     */
    private static void write(File f, String text) throws Exception {
        java.io.Writer w = new java.io.FileWriter(f);
        try {
            w.write(text);
        } finally {
            w.close();
        }
    }

    @Test
    public void anExistingFileIsKeptAndTheNewOneWrittenBesideIt() throws Exception {
        String out = dir.getRoot().getPath();
        String[] args = {"-beanName", Base.class.getName(), "-outputDir", out};
        // The second run finds the first file already in place; it must leave that file alone and
        // write its output to the same name with ".new" appended.
        new GsXmlGenerator().startGenerator(args);
        new GsXmlGenerator().startGenerator(args);
        assertTrue(new File(out, Base.class.getName() + ".gs.xml.new").exists());
    }

    @Test
    public void badInputWritesNothing() throws Exception {
        String out = dir.getRoot().getPath();
        // Four inputs that must each fail without writing anything: no -beanName, an unknown
        // -color option, a class without a no-argument constructor and a class that cannot be
        // loaded. None of them may throw out of startGenerator, or the test would stop there.
        new GsXmlGenerator().startGenerator(new String[]{"-outputDir", out});
        new GsXmlGenerator().startGenerator(new String[]{"-beanName", Base.class.getName(), "-outputDir", out, "-color", "red"});
        new GsXmlGenerator().startGenerator(new String[]{"-beanName", NoDefaultConstructor.class.getName(), "-outputDir", out});
        new GsXmlGenerator().startGenerator(new String[]{"-beanName", "no.such.Clazz", "-outputDir", out});
        // The folder stays empty only if every run rejected its input before creating any file.
        assertEquals(0, dir.getRoot().list().length);
    }
}
