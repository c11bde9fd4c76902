package unnamed;

import com.siemens.mp.io.File;

import java.io.IOException;

/**
 * FileStore on the Siemens File API (com.siemens.mp.io.File), whose int file descriptors are the
 * handles. Each method keeps the meaning that MotorolaFileSystem gives it, written in the comment
 * above it. The API has no attributes or dates, so those answer false or 0 and set nothing.
 */
public final class SiemensFileSystem implements FileStore {
  /**
   * Empty means the level above all drives. Otherwise the path ends with '/', because changeDir
   * appends one after each folder name.
   */
  private String currentPath = "";
  private File file = new File();

  public final String[] listNames() {
    try {
      // An empty current path stands for the level above all drives; a folder starts with "..".
      if (currentPath.length() == 0) {
        return File.list("");
      }
      String[] names = File.list(currentPath);
      // One extra slot holds the ".." row at index 0.
      String[] result = new String[names.length + 1];
      result[0] = "..";
      for (int i = 0; i < names.length; i++) {
        // A trailing '/' is cut off, so a folder shows as its bare name and changeDir can add its
        // own '/'.
        result[i + 1] = names[i].endsWith("/") ? names[i].substring(0, names[i].length() - 1) : names[i];
      }
      return result;
    } catch (Exception e) {
      System.out.println(e.toString());
      // Even on failure the listing keeps "..", so the user can still go up.
      return new String[] { ".." };
    }
  }

  public final String getCurrentDir() {
    return currentPath;
  }

  // Returns whether the path is a directory.
  public final boolean isDirectory(String path) {
    return File.isDirectory(path);
  }

  // Returns whether the path exists.
  public final boolean exists(String path) {
    return File.exists(path);
  }

  // Returns whether the path is hidden.
  public final boolean isHidden(String path) {
    return false;
  }

  // Changes the current directory; ".." goes up one level.
  public final void changeDir(String path) {
    if (path == "..") {
      // The search starts at length - 2 to skip the trailing '/'. For "c/in/" it finds index 1 and
      // gives "c/". For "c/" it finds none and gives "", the drive level.
      int index = currentPath.lastIndexOf('/', currentPath.length() - 2);
      currentPath = (index > 0) ? currentPath.substring(0, index + 1) : "";
    } else {
      currentPath += path + '/';
    }
  }

  public final void deleteFile(String path) {
    File.delete(path);
  }

  // Copies a file.
  public final boolean copyFile(String from, String to) {
    try {
      // A negative result counts as failure.
      return File.copy(from, to) >= 0;
    } catch (Exception e) {
      System.out.println(e.toString());
      return false;
    }
  }

  // Moves a file by copying it and deleting the source.
  public final void moveFile(String from, String to) {
    // The source is deleted only after the copy succeeds, so a failed copy leaves it in place.
    if (copyFile(from, to)) {
      deleteFile(from);
    }
  }

  // Renames a file to a bare new name in the same folder.
  public final void rename(String source, String dest) {
    // Everything up to and including the last '/' is kept: "c/a.txt" with "b.txt" gives "c/b.txt".
    // With no '/', the new name is used alone.
    File.rename(source, source.substring(0, source.lastIndexOf('/') + 1) + dest);
  }

  // Creates a directory.
  public final void makeDir(String filePath) {
    File.mkdir(filePath);
  }

  /**
   * Does nothing; isHidden keeps answering false.
   */
  public final void setHidden(String path, boolean hidden) {
  }

  public final void setReadOnly(String path, boolean ro) {
  }

  // Returns whether the path is read-only.
  public final boolean isReadOnly(String path) {
    return false;
  }

  // Returns the size of a file; folders give 0.
  public final long size(String path) {
    // Checked before opening, because opening creates a missing file.
    if (!File.exists(path) || File.isDirectory(path)) {
      return 0;
    }
    try {
      int fd = file.open(path);
      long size = file.length(fd);
      file.close(fd);
      return size;
    } catch (Exception e) {
      return 0;
    }
  }

  // Returns the last modification time, which this API does not keep.
  public final long lastModified(String path) {
    return 0;
  }

  // Returns the free space available.
  public final long freeSpace(String path) {
    return File.spaceAvailable();
  }

  // Opens a file (creating it if missing) and returns its descriptor, or -1 on failure.
  public final int openFile(String path) {
    try {
      return file.open(path);
    } catch (Exception e) {
      System.out.println(e.toString());
      return -1;
    }
  }

  public final int readInto(int handle, byte[] buf, int offset, int len) throws IOException {
    return file.read(handle, buf, offset, len);
  }

  public final void writeFrom(int handle, byte[] buf, int offset, int len) throws IOException {
    file.write(handle, buf, offset, len);
  }

  // Closes a descriptor.
  public final int closeFile(int handle) throws IOException {
    file.close(handle);
    // Always reports 1.
    return 1;
  }

  // Returns the size of the file behind a descriptor.
  public final int fileSize(int handle) throws IOException {
    return file.length(handle);
  }
}
