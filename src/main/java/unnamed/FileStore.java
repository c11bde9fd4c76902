/*
 * Declares file-system operations on paths (listing, querying, copying, moving, deleting and
 * changing attributes) and operations on open files. openFile yields an int, and the read, write,
 * close and size methods take an int handle.
 */
package unnamed;

import java.io.IOException;

public interface FileStore
{
    String[] listNames();
    String getCurrentDir();
    boolean isDirectory(final String path);
    boolean exists(final String path);
    boolean isHidden(final String path);
    void changeDir(final String path);
    void deleteFile(final String path);
    /**
     * This is the only path operation that reports success with a boolean; the other changes
     * return nothing.
     */
    boolean copyFile(final String source, final String target);
    void moveFile(final String source, final String target);
    void rename(final String path, final String newName);
    void makeDir(final String path);
    void setReadOnly(final String path, final boolean state);
    void setHidden(final String path, final boolean state);
    boolean isReadOnly(final String path);
    long size(final String path);
    long lastModified(final String path);
    long freeSpace(final String path);
    int openFile(final String path);
    /**
     * Reads up to length bytes into buffer at offset; returns the count read, or -1 at the end of
     * the file.
     */
    int readInto(final int handle, final byte[] buffer, final int offset, final int length) throws IOException;
    void writeFrom(final int handle, final byte[] buffer, final int offset, final int length) throws IOException;
    int closeFile(final int handle) throws IOException;
    int fileSize(final int handle) throws IOException;
}
