/*
 * Stand-in for the phone's Siemens file connection API (com.siemens.mp.io.file), for compiling
 * only: it declares the members that SiemensConnectionFileSystem calls, and the phone's
 * connections implement them.
 */
package com.siemens.mp.io.file;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.StreamConnection;

public interface FileConnection extends StreamConnection {
    Enumeration list() throws IOException;
    boolean exists();
    boolean isDirectory();
    boolean isHidden();
    boolean canWrite();
    void create() throws IOException;
    void mkdir() throws IOException;
    void delete() throws IOException;
    void rename(String newName) throws IOException;
    void setHidden(boolean hidden) throws IOException;
    void setWritable(boolean writable) throws IOException;
    long fileSize() throws IOException;
    long directorySize(boolean includeSubDirs) throws IOException;
    long availableSize();
    long lastModified();
}
