package unnamed;

import com.motorola.io.FileConnection;
import com.motorola.io.FileSystemRegistry;
import com.siemens.mp.io.File;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class MotorolaFileSystem implements FileStore {
  /**
   * Slash-terminated path below the file root, or empty for the top level; for example
   * changeDir("e:") then changeDir("music") gives "e:/music/".
   */
  private String currentPath;
  /**
   * Holds StreamHandle objects; a slot's index is the handle number, and a null slot is a handle
   * that has been closed.
   */
  private Vector openStreams;


  /**
   * Keeps both streams together with their connection so that closeFile can release all three from
   * one handle.
   */
  private static final class StreamHandle {
    public OutputStream outputStream;
    public InputStream inputStream;
    public FileConnection fileConnection;

    StreamHandle(FileConnection conn) throws IOException {
      outputStream = null;
      inputStream = null;
      fileConnection = null;
      // Both streams are opened up front; if either open throws, the constructor throws and
      // openFile closes the connection and reports -1.
      outputStream = ((OutputConnection)conn).openOutputStream();
      inputStream =  ((InputConnection)conn).openInputStream();
      fileConnection = conn;
    }
  }

  public MotorolaFileSystem() {
    currentPath = "";
    openStreams = new Vector();
    System.out.println("Load Motorola...");
  }

  // Closes a connection, ignoring a failure; a null one is passed over.
  private static void close(FileConnection fileConnection) {
    try {
      fileConnection.close();
    } catch (Exception e) {
    }
  }

  public final String[] listRoots() {
    return FileSystemRegistry.listRoots();
  }

  public final String[] listDirectory(String path) {
    Vector files = new Vector();
    // The listing always starts with "..", even when opening or listing fails, so a caller can
    // still navigate up.
    files.addElement("..");

    FileConnection fileConnection = null;
    try {
      fileConnection = (FileConnection)Connector.open("file:///" + path, Connector.READ);
      String[] fileNames = fileConnection.list();
      for (int i = 0; i < fileNames.length; i++) {
        String s = fileNames[i];
        // Directory entries come back with a trailing separator, which is stripped so names join
        // cleanly in changeDir; for example "music/" becomes "music".
        if (s.endsWith("/")) {
          s = s.substring(0, s.length() - 1);
        }
        if (s.endsWith("\\")) {
          s = s.substring(0, s.length() - 1);
        }
        files.addElement(s);
      }
      fileConnection.close();
    } catch (Exception e) {
          System.out.println(e.toString());
      // Reached after a failed open as well, with a null connection, which the helper passes over.
      close(fileConnection);
    }

    String[] result = new String[files.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = (String) files.elementAt(i);
    }
    return result;
  }

  public final String[] listNames() {
    // An empty current path means the top level, so the roots are listed instead of a directory.
    if (currentPath.length() > 0) {
      return listDirectory(currentPath);
    } else {
      return listRoots();
    }
  }

  public final String getCurrentDir() {
    return currentPath;
  }

  // Returns whether the path is a directory.
  public final boolean isDirectory(String path) {
    FileConnection conn = null;
    try {
      // Any exception, including one for a missing path, is reported as false rather than passed
      // on.
      conn = (FileConnection)Connector.open("file:///" + path, Connector.READ);
      boolean result = conn.isDirectory();
      conn.close();
      return result;
    } catch (Exception e) {
          System.out.println(e.toString());
      return false;
    }
  }


  // Returns whether the path exists.
  public final boolean exists(String path) {
    FileConnection conn = null;
    try {
      conn = (FileConnection)Connector.open("file:///" + path, Connector.READ);
      boolean result = conn.exists();
      conn.close();
      return result;
    } catch (Exception e) {
          System.out.println(e.toString());
      return false;
    }
  }

  // Returns whether the path is hidden.
  public final boolean isHidden(String path) {
    FileConnection conn = null;
    try {
      conn = (FileConnection)Connector.open("file:///" + path, Connector.READ);
      boolean result = conn.isHidden();
      conn.close();
      return result;
    } catch (Exception e) {
          System.out.println(e.toString());
      return false;
    }
  }

  // Changes the current directory; ".." goes up one level.
  public final void changeDir(String path) {
    if (path == "..") {
      int index = -1;
      try {
        // Searching from length minus 2 skips the trailing slash. For "e:/music/" (length 9) the
        // search from index 7 finds index 2, giving "e:/". For "e:/" the search from index 1 finds
        // nothing, giving "". A slash at index 0 is also treated as the top.
        index = currentPath.lastIndexOf('/', currentPath.length() - 2);
      } catch (Exception e) {
      }
      if (index > 0) {
        currentPath = currentPath.substring(0, index + 1);
      } else {
        currentPath = "";
      }
    } else {
      // Appends the name plus a slash, so a first step from "" with "e:" gives "e:/".
      currentPath += path + '/';
    }
  }

  public final void deleteFile(String path)  {
    FileConnection fileConnection = null;
    try {
      // Deleting needs a read-write connection.
      fileConnection = (FileConnection)Connector.open("file:///" + path, Connector.READ_WRITE);
      fileConnection.delete();
      fileConnection.close();
    } catch (Exception e) {
          System.out.println(e.toString());
      close(fileConnection);
    }
  }

  // Copies a file.
  public final boolean copyFile(String from, String to) {
    try {
      int err = File.copy(from, to);
      // A negative result from the copy call is taken as failure.
      if (err < 0) {
        return false;
      }
      return true;
    } catch (Throwable e) {
          System.out.println(e.toString());
      return false;
    }
  }

  // Moves a file by copying it and deleting the source.
  public final void moveFile(String from, String to) {
    // The source is deleted only after the copy reports success; a failed delete is only printed,
    // so a move can leave both files in place.
    if (copyFile(from, to)) {
      deleteFile(from);
    }
  }


  // Renames a file.
  public final void rename(String source, String dest)  {
    FileConnection fileConnection = null;
    try {
      fileConnection = (FileConnection)Connector.open("file:///" + source, Connector.READ_WRITE);
      fileConnection.rename(dest);
      fileConnection.close();
    } catch (Throwable e) {
          System.out.println(e.toString());
    }

    try {
      fileConnection.close();
    } catch (Exception e) {
    }
  }

  // Creates a directory.
  public final void makeDir(String filePath) {
    FileConnection  conn = null;
    try {
      System.out.println("1 " + filePath);
      // The trailing slash marks the URL as a directory before mkdir is called.
      conn = (FileConnection)Connector.open("file:///" + filePath + "/", Connector.READ_WRITE);
      conn.mkdir();
      conn.close();
    } catch (Throwable e) {
      System.out.println("Exceptiom " + e.toString());
    }

    try {
      conn.close();
    } catch (Exception e) {
    }
  }

  public final void setHidden(String path, boolean hidden) {
    FileConnection fileConnection  =  null;
    try {
      fileConnection = (FileConnection)Connector.open("file:///" + path, Connector.READ_WRITE);
      fileConnection.setHidden(hidden);
      fileConnection.close();
    } catch (Exception e) {
          System.out.println(e.toString());
    }
  }

  public final void setReadOnly(String path, boolean ro) {
    FileConnection fileConnection  =  null;
    try {
      fileConnection = (FileConnection)Connector.open("file:///" + path, Connector.READ_WRITE);
      // The read-only flag maps onto the inverted writable flag.
      fileConnection.setWriteable(!ro);
      fileConnection.close();
    } catch (Exception e) {
          System.out.println(e.toString());
    }
  }


  // Returns whether the path is read-only.
  public final boolean isReadOnly(String source) {
    try {
      FileConnection conn = (FileConnection)Connector.open("file:///" + source, Connector.READ);
      boolean canWrite = conn.canWrite();
      conn.close();
      // A path that cannot be opened is reported as not read-only.
      return !canWrite;
    } catch (Exception e) {
          System.out.println(e.toString());
      return false;
    }
  }

  // Returns the size of a file, or of a directory's contents.
  public final long size(String path) {
    FileConnection fileConnection  =  null;
    try {
      // Directories take directorySize and everything else takes fileSize.
      if (isDirectory(path)) {
        fileConnection = (FileConnection)Connector.open("file:///" + path, Connector.READ);
        return fileConnection.directorySize(true);
      } else {
        fileConnection = (FileConnection)Connector.open("file:///" + path, Connector.READ);
        return fileConnection.fileSize();
      }
    } catch (Exception e) {
      // A failure gives 0, the same value as an empty file.
      return 0;
    } finally {
      // Runs after either return, so the connection is released on every path; a null one from a
      // failed open is passed over.
      close(fileConnection);
    }
  }

  // Returns the last modification time.
  public final long lastModified(String path)  {
    FileConnection fileConnection  =  null;
    try {
      fileConnection = (FileConnection)Connector.open("file:///" + path, Connector.READ);
      return fileConnection.lastModified();
    } catch (Exception e) {
      // 0 stands for both failure and a zero timestamp.
      return 0;
    } finally {
      close(fileConnection);
    }
  }

  // Returns the free space available.
  public final long freeSpace(String path)  {
    FileConnection fileConnection  =  null;
    try {
      fileConnection = (FileConnection)Connector.open("file:///" + path, Connector.READ);
      return fileConnection.availableSize();
    } catch (Exception e) {
      // Failure reports 0 free bytes.
      return 0;
    } finally {
      close(fileConnection);
    }
  }

  // Opens a file (creating it if missing) and returns a stream handle, or -1 on failure.
  public final int openFile(String path) {
    FileConnection fileConnection = null;
    try {
      // A read-write connection is needed both for create and for the output stream opened below.
      fileConnection = (FileConnection)Connector.open("file:///" + path, Connector.READ_WRITE);
      if (!fileConnection.exists()) {
        fileConnection.create();
      }
      // The new handle is the current Vector size, so slots freed in the middle are not reused;
      // with handles 0 and 1 open and 0 closed, the Vector is [null, h1] and the next handle is 2.
      int handle = openStreams.size();
      openStreams.addElement(new StreamHandle(fileConnection));
      return handle;
    } catch (Exception e) {
          System.out.println(e.toString());
      close(fileConnection);
      return -1;
    }
  }

  public final int readInto(int handle, byte[] buf, int offset, int len) throws IOException {
    StreamHandle streamHandle = null;
    try {
      // An index outside the Vector, or a closed slot holding null, throws a non-IO exception,
      // which is rethrown as an IOException.
      streamHandle = (StreamHandle)openStreams.elementAt(handle);
      // Returns the count read by the underlying stream, or -1 at end of stream.
      int result = streamHandle.inputStream.read(buf, offset, len);
      return result;
    } catch (IOException e) {
          System.out.println(e.toString());
      throw e;
    } catch (Exception e) {
          System.out.println(e.toString());
      throw new IOException("");
    }
  }

  public final void writeFrom(int handle, byte[] buf, int offset, int len) throws IOException {
    StreamHandle streamHandle = null;
    try {
      streamHandle = (StreamHandle)openStreams.elementAt(handle);
      streamHandle.outputStream.write(buf, offset, len);
    } catch (IOException e) {
          System.out.println(e.toString());
      throw e;
    } catch (Exception e) {
          System.out.println(e.toString());
      throw new IOException("");
    }
  }

  // Closes the streams of a handle and releases it.
  public final int closeFile(int handle) throws IOException {
    StreamHandle streamHandle = null;
    try {
      streamHandle = (StreamHandle)openStreams.elementAt(handle);
      try {
        // Each close sits in its own try so that one failing close does not stop the others.
        if (streamHandle.outputStream != null) {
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
      try {
        if (streamHandle.fileConnection != null) {
          streamHandle.fileConnection.close();
        }
      } catch (Exception e) {
      }

      // Handles are plain Vector indices, so the slot is emptied rather than removed and the
      // later handles keep theirs; empty slots at the end are dropped.
      openStreams.setElementAt(null, handle);
      // Trace: [h0, null, h2] after closing 2 becomes [h0, null, null] and is trimmed to [h0], so
      // the next openFile returns 1.
      while (!openStreams.isEmpty() && openStreams.lastElement() == null) {
        openStreams.removeElementAt(openStreams.size() - 1);
      }
      // 1 is the success value; failures are thrown instead.
      return 1;
    } catch (Exception e) {
          System.out.println(e.toString());
      throw new IOException("");
    }
  }

  // Returns the size of the file behind a handle.
  public final int fileSize(int handle) throws IOException {
    StreamHandle streamHandle = null;
    try {
      streamHandle = (StreamHandle)openStreams.elementAt(handle);
      // The long size is cast to int, so sizes past the int range do not survive; non-IO failures
      // fall through to return 0.
      return (int)streamHandle.fileConnection.fileSize();
    } catch (IOException e) {
         throw e;
    } catch (Exception e) {
    }
    return 0;
  }
}
