package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.io.file.FileSystemRegistry;

/**
 * FileStore on the Siemens file connection API (com.siemens.mp.io.file). Each method keeps the
 * meaning that MotorolaFileSystem gives it, written in the comment above it.
 */
public final class SiemensConnectionFileSystem implements FileStore {
  /**
   * Ends with '/' unless empty. An empty path is the level above the roots.
   */
  private String currentPath = "";
  /**
   * A handle is an index into this vector.
   */
  private Vector openStreams = new Vector();

  /**
   * The streams open only when the handle first reads or writes, since opening the output stream
   * empties the file.
   */
  private static final class StreamHandle {
    public OutputStream outputStream = null;
    public InputStream inputStream = null;
    public FileConnection fileConnection;

    StreamHandle(FileConnection conn) {
      fileConnection = conn;
    }
  }

  private static FileConnection open(String path, int mode) throws IOException {
    return (FileConnection)Connector.open("file:///" + path, mode);
  }

  /** Closes a connection, ignoring a failure; a null one is passed over. */
  private static void close(FileConnection conn) {
    try {
      conn.close();
    } catch (Exception e) {
    }
  }

  public final String[] listNames() {
    Vector files = new Vector();
    FileConnection conn = null;
    try {
      Enumeration names;
      // An empty current path stands for the level above all roots; a folder starts with "..".
      if (currentPath.length() > 0) {
        files.addElement("..");
        conn = open(currentPath, Connector.READ);
        names = conn.list();
        conn.close();
      } else {
        names = FileSystemRegistry.listRoots();
      }
      while (names.hasMoreElements()) {
        String s = (String)names.nextElement();
        // Inside a folder, names lose their trailing '/', because changeDir appends one.
        files.addElement(currentPath.length() > 0 && s.endsWith("/") ? s.substring(0, s.length() - 1) : s);
      }
    } catch (Exception e) {
      System.out.println(e.toString());
      // conn is still null if the failure came before it was opened.
      close(conn);
    }
    String[] result = new String[files.size()];
    files.copyInto(result);
    return result;
  }

  public final String getCurrentDir() {
    return currentPath;
  }

  // Returns whether the path is a directory.
  public final boolean isDirectory(String path) {
    try {
      FileConnection conn = open(path, Connector.READ);
      boolean result = conn.isDirectory();
      conn.close();
      return result;
    } catch (Exception e) {
      return false;
    }
  }

  // Returns whether the path exists.
  public final boolean exists(String path) {
    try {
      FileConnection conn = open(path, Connector.READ);
      boolean result = conn.exists();
      conn.close();
      return result;
    } catch (Exception e) {
      return false;
    }
  }

  // Returns whether the path is hidden.
  public final boolean isHidden(String path) {
    try {
      FileConnection conn = open(path, Connector.READ);
      boolean result = conn.isHidden();
      conn.close();
      return result;
    } catch (Exception e) {
      return false;
    }
  }

  // Changes the current directory; ".." goes up one level.
  public final void changeDir(String path) {
    // Compares references: only the interned ".." literal goes up, the one listNames adds. An
    // equal string built at runtime is treated as a folder name.
    if (path == "..") {
      // For "E:/a/b/", the search from index 5 finds 4 and gives "E:/a/". For "E:/" it finds
      // nothing and gives "".
      int index = currentPath.lastIndexOf('/', currentPath.length() - 2);
      currentPath = (index > 0) ? currentPath.substring(0, index + 1) : "";
    } else {
      currentPath += path + '/';
    }
  }

  public final void deleteFile(String path) {
    FileConnection conn = null;
    try {
      conn = open(path, Connector.READ_WRITE);
      conn.delete();
      conn.close();
    } catch (Exception e) {
      System.out.println(e.toString());
      close(conn);
    }
  }

  // Copies a file; JSR-75 has no copy, so the bytes are streamed.
  public final boolean copyFile(String from, String to) {
    try {
      FileConnection source = open(from, Connector.READ);
      FileConnection target = open(to, Connector.READ_WRITE);
      // Created first, so the output stream has a file to open on.
      if (!target.exists()) {
        target.create();
      }
      InputStream in = source.openInputStream();
      OutputStream out = target.openOutputStream();
      byte[] buffer = new byte[1024];
      // Stops at -1, which marks the end of the stream.
      for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
        out.write(buffer, 0, n);
      }
      in.close();
      out.close();
      source.close();
      target.close();
      return true;
    } catch (Exception e) {
      System.out.println(e.toString());
      return false;
    }
  }

  // Moves a file by copying it and deleting the source.
  public final void moveFile(String from, String to) {
    // The source is deleted only after the copy reports success.
    if (copyFile(from, to)) {
      deleteFile(from);
    }
  }

  // Renames a file to a bare new name in the same folder.
  public final void rename(String source, String dest) {
    try {
      FileConnection conn = open(source, Connector.READ_WRITE);
      conn.rename(dest);
      conn.close();
    } catch (Exception e) {
      System.out.println(e.toString());
    }
  }

  // Creates a directory.
  public final void makeDir(String filePath) {
    try {
      // The trailing '/' marks the URL as a directory for mkdir.
      FileConnection conn = open(filePath + "/", Connector.READ_WRITE);
      conn.mkdir();
      conn.close();
    } catch (Exception e) {
      System.out.println(e.toString());
    }
  }

  public final void setHidden(String path, boolean hidden) {
    try {
      FileConnection conn = open(path, Connector.READ_WRITE);
      conn.setHidden(hidden);
      conn.close();
    } catch (Exception e) {
      System.out.println(e.toString());
    }
  }

  public final void setReadOnly(String path, boolean ro) {
    try {
      FileConnection conn = open(path, Connector.READ_WRITE);
      conn.setWritable(!ro);
      conn.close();
    } catch (Exception e) {
      System.out.println(e.toString());
    }
  }

  // Returns whether the path is read-only.
  public final boolean isReadOnly(String path) {
    try {
      FileConnection conn = open(path, Connector.READ);
      boolean canWrite = conn.canWrite();
      conn.close();
      return !canWrite;
    } catch (Exception e) {
      return false;
    }
  }

  // Returns the size of a file, or of a directory's contents.
  public final long size(String path) {
    try {
      // Asked before this connection opens, because isDirectory opens and closes its own
      // connection.
      boolean directory = isDirectory(path);
      FileConnection conn = open(path, Connector.READ);
      // Passing true includes subdirectories in the total.
      long result = directory ? conn.directorySize(true) : conn.fileSize();
      conn.close();
      return result;
    } catch (Exception e) {
      return 0;
    }
  }

  // Returns the last modification time.
  public final long lastModified(String path) {
    try {
      FileConnection conn = open(path, Connector.READ);
      long result = conn.lastModified();
      conn.close();
      return result;
    } catch (Exception e) {
      return 0;
    }
  }

  // Returns the free space available.
  public final long freeSpace(String path) {
    try {
      FileConnection conn = open(path, Connector.READ);
      long result = conn.availableSize();
      conn.close();
      return result;
    } catch (Exception e) {
      return 0;
    }
  }

  // Opens a file (creating it if missing) and returns a stream handle, or -1 on failure.
  public final int openFile(String path) {
    FileConnection conn = null;
    try {
      conn = open(path, Connector.READ_WRITE);
      // Created so that a save to a new name can write through the same handle.
      if (!conn.exists()) {
        conn.create();
      }
      openStreams.addElement(new StreamHandle(conn));
      // Freed slots in the middle are not reused. A new handle always goes at the end.
      return openStreams.size() - 1;
    } catch (Exception e) {
      System.out.println(e.toString());
      close(conn);
      return -1;
    }
  }

  private StreamHandle handle(int handle) throws IOException {
    try {
      // -1 or an index outside the vector becomes an IOException.
      return (StreamHandle)openStreams.elementAt(handle);
    } catch (Exception e) {
      throw new IOException(e.toString());
    }
  }

  public final int readInto(int handle, byte[] buf, int offset, int len) throws IOException {
    StreamHandle streamHandle = handle(handle);
    if (streamHandle.inputStream == null) {
      streamHandle.inputStream = streamHandle.fileConnection.openInputStream();
    }
    return streamHandle.inputStream.read(buf, offset, len);
  }

  public final void writeFrom(int handle, byte[] buf, int offset, int len) throws IOException {
    StreamHandle streamHandle = handle(handle);
    if (streamHandle.outputStream == null) {
      streamHandle.outputStream = streamHandle.fileConnection.openOutputStream();
    }
    streamHandle.outputStream.write(buf, offset, len);
  }

  // Closes the streams of a handle and releases it.
  public final int closeFile(int handle) throws IOException {
    StreamHandle streamHandle = handle(handle);
    try {
      if (streamHandle.outputStream != null) {
        // The output is closed before the connection, so written bytes go out first.
        streamHandle.outputStream.close();
      }
    } catch (Exception e) {
    }
    try {
      if (streamHandle.inputStream != null) {
        streamHandle.inputStream.close();
      }
    } catch (Exception e) {
    }
    close(streamHandle.fileConnection);
    // The slot is emptied rather than removed, so later handles keep theirs; empty slots at the
    // end are dropped.
    openStreams.setElementAt(null, handle);
    // For example, closing c in [a, null, c] leaves [a], so the next handle is 1.
    while (!openStreams.isEmpty() && openStreams.lastElement() == null) {
      openStreams.removeElementAt(openStreams.size() - 1);
    }
    return 1;
  }

  // Returns the size of the file behind a handle.
  public final int fileSize(int handle) throws IOException {
    // A size over Integer.MAX_VALUE does not fit this cast.
    return (int)handle(handle).fileConnection.fileSize();
  }
}
