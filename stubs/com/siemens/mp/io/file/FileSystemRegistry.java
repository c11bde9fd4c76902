/*
 * Stand-in for the phone's Siemens file connection API (com.siemens.mp.io.file), for compiling
 * only. It hands the work on to JSR-75's registry.
 */
package com.siemens.mp.io.file;

import java.util.Enumeration;

public class FileSystemRegistry {
    public static Enumeration listRoots() {
        return javax.microedition.io.file.FileSystemRegistry.listRoots();
    }
}
