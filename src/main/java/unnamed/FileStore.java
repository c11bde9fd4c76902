package unnamed;

import java.io.IOException;

/**
 * File-system abstraction; paths and handle semantics belong to the implementations.
 */
public interface FileStore
{
    String[] listNames();
    String getCurrentDir();
    boolean exists(final String path);
    boolean isDirectory(final String path);
    boolean isReadable(final String path);
    void createDir(final String path);
    void deleteFile(final String path);
    boolean rename(final String oldName, final String newName);
    void copyFile(final String source, final String target);
    void moveFile(final String oldPath, final String newPath);
    void deleteRecursive(final String path);
    void setReadOnly(final String path, final boolean state);
    void setHidden(final String path, final boolean state);
    boolean isHidden(final String path);
    long lastModified(final String path);
    long freeSpace(final String path);
    long fileSize(final String path);
    int getAttributes(final String path);
    /**
     * Reads up to bytes into buffer, with readed as the count so far. The exact meaning of the
     * return value is left to the implementation.
     */
    int readInto(final int handle, final byte[] buffer, final int bytes, int readed) throws IOException;
    void writeFrom(final int handle, final byte[] buffer, final int bytes, final int offset) throws IOException;
    int readFlag(final int handle) throws IOException;
    int readChar(final int handle) throws IOException;
}
