/*
 * Stand-in for the phone's Motorola file API (com.motorola.io), for compiling only: it declares
 * the members that MotorolaFileSystem calls, and the phone's connections implement them.
 */
package com.motorola.io;

import java.io.IOException;

import javax.microedition.io.StreamConnection;

public interface FileConnection extends StreamConnection {
    String[] list() throws IOException;
    boolean exists();
    boolean isDirectory();
    boolean isHidden();
    boolean canWrite();
    void create() throws IOException;
    void mkdir() throws IOException;
    void delete() throws IOException;
    void rename(String newName) throws IOException;
    void setHidden(boolean hidden) throws IOException;
    void setWriteable(boolean writable) throws IOException;
    long fileSize() throws IOException;
    long directorySize(boolean includeSubDirs) throws IOException;
    long availableSize();
    long lastModified();
}
