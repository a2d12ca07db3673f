package com.mileren.tools.generator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class GeneratorUtil {

    /**
     * Write text to file, can decide if to create new file if file exists
     *
     * @param fileName
     * @param contents
     * @param isOverrideFile
     * @throws IOException
     */
    public static void writeFile(String fileName, String contents, boolean isOverrideFile) throws IOException {
        // If the file exists and overriding is off, the output goes beside it: "Foo.gs.xml"
        // becomes "Foo.gs.xml.new". An existing ".new" file is replaced.
        if (new File(fileName).exists() && !isOverrideFile) {
            fileName = fileName + ".new";
        }
        PrintWriter out = new PrintWriter(new FileWriter(fileName));
        try {
            // println adds a line separator after contents.
            out.println(contents);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * create directory
     *
     * @param dirName
     */
    public static void createDirectory(String dirName) {
        File creatingDir = new File(dirName);
        if (!creatingDir.exists()) {
            // mkdirs also creates missing parents. Its result is not checked.
            creatingDir.mkdirs();
        }

    }

    /**
     * return all superclass of current class , exclude Object class
     *
     * @param pojoClass
     * @return all superclass of specific class
     */
    public static List<String> getSuperClasses(Class pojoClass) {
        List<String> classes = new ArrayList<String>();
        Class c = pojoClass.getSuperclass();
        // The walk stops at Object, so for C extends B extends A the result is [B, A]. pojoClass
        // must be a class other than Object.
        while (c != Object.class) {
            try {
                classes.add(c.getName());
            } catch (ClassCastException cce) {
                break;
            }
            c = c.getSuperclass();
        }


        return classes;


    }


}
