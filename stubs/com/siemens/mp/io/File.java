/*
 * Stand-in for the phone's Siemens File API (com.siemens.mp.io.File), for compiling only. It does
 * the work on JSR-75: a descriptor is the index of an open connection.
 */
package com.siemens.mp.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class File {
    private Vector connections = new Vector();
    private Vector inputs = new Vector();
    private Vector outputs = new Vector();

    private static FileConnection connect(String name) throws IOException {
        return (FileConnection) Connector.open("file:///" + name);
    }

    /** Opens a file, creating it when missing, and returns its descriptor. */
    public int open(String name) throws IOException {
        FileConnection conn = connect(name);
        if (!conn.exists()) {
            conn.create();
        }
        connections.addElement(conn);
        inputs.addElement(null);
        outputs.addElement(null);
        return connections.size() - 1;
    }

    public int read(int fd, byte[] buf, int offset, int length) throws IOException {
        if (inputs.elementAt(fd) == null) {
            inputs.setElementAt(((FileConnection) connections.elementAt(fd)).openInputStream(), fd);
        }
        return ((InputStream) inputs.elementAt(fd)).read(buf, offset, length);
    }

    public int write(int fd, byte[] buf, int offset, int length) throws IOException {
        if (outputs.elementAt(fd) == null) {
            outputs.setElementAt(((FileConnection) connections.elementAt(fd)).openOutputStream(), fd);
        }
        ((OutputStream) outputs.elementAt(fd)).write(buf, offset, length);
        return length;
    }

    public int length(int fd) throws IOException {
        return (int) ((FileConnection) connections.elementAt(fd)).fileSize();
    }

    /** Closes a descriptor; its slot stays taken so that later descriptors keep their numbers. */
    public int close(int fd) throws IOException {
        if (inputs.elementAt(fd) != null) {
            ((InputStream) inputs.elementAt(fd)).close();
        }
        if (outputs.elementAt(fd) != null) {
            ((OutputStream) outputs.elementAt(fd)).close();
        }
        ((FileConnection) connections.elementAt(fd)).close();
        return 0;
    }

    /** Copies a file; a negative answer is a failure. */
    public static int copy(String source, String dest) throws IOException {
        File file = new File();
        int in = file.open(source);
        int out = file.open(dest);
        byte[] buffer = new byte[1024];
        for (int n = file.read(in, buffer, 0, buffer.length); n > 0; n = file.read(in, buffer, 0, buffer.length)) {
            file.write(out, buffer, 0, n);
        }
        file.close(in);
        file.close(out);
        return 0;
    }

    /** Renames a file to a full new path in the same folder; a negative answer is a failure. */
    public static int rename(String source, String dest) {
        try {
            FileConnection conn = connect(source);
            conn.rename(dest.substring(dest.lastIndexOf('/') + 1));
            conn.close();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public static int delete(String name) {
        try {
            FileConnection conn = connect(name);
            conn.delete();
            conn.close();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public static int mkdir(String name) {
        try {
            FileConnection conn = connect(name + "/");
            conn.mkdir();
            conn.close();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean exists(String name) {
        try {
            FileConnection conn = connect(name);
            boolean result = conn.exists();
            conn.close();
            return result;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isDirectory(String name) {
        try {
            FileConnection conn = connect(name);
            boolean result = conn.isDirectory();
            conn.close();
            return result;
        } catch (Exception e) {
            return false;
        }
    }

    /** Lists a folder; "" lists the drives. */
    public static String[] list(String dir) throws IOException {
        Enumeration names;
        if (dir.length() == 0) {
            names = FileSystemRegistry.listRoots();
        } else {
            FileConnection conn = connect(dir);
            names = conn.list();
            conn.close();
        }
        Vector result = new Vector();
        while (names.hasMoreElements()) {
            result.addElement(names.nextElement());
        }
        String[] array = new String[result.size()];
        result.copyInto(array);
        return array;
    }

    public static int spaceAvailable() {
        try {
            Enumeration roots = FileSystemRegistry.listRoots();
            FileConnection conn = connect((String) roots.nextElement());
            int result = (int) conn.availableSize();
            conn.close();
            return result;
        } catch (Exception e) {
            return -1;
        }
    }
}
