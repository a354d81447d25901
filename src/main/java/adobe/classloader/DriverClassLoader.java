package adobe.classloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/** Class loader that defines the UtilType2DLLInterface class found next to this class. */
public class DriverClassLoader extends ClassLoader {

    /**
     * Loads, defines, and returns the com.ddtek.util.UtilType2DLLInterface class.
     * @return the UtilType2DLLInterface class, or null if it could not be loaded
     */
    public Class loadDriverClass() {
        InputStream input = null;
        JarFile jar = null;
        try {
            // Only the simple name is kept because getResource resolves it against this class's
            // own package, e.g. "adobe.classloader.DriverClassLoader" gives
            // "DriverClassLoader.class".
            final String fullName = this.getClass().getName();
            final int pos = fullName.lastIndexOf('.');
            final String className = fullName.substring(pos + 1);

            // Use this class's resource URL to locate the class file or jar.
            URL url = this.getClass().getResource(className +  ".class");

            // filePackageAndName is the package path and file name of this class,
            // originalPath is the whole URL of its resource.
            String filePackageAndName = fullName.replace('.', '/') + ".class";
            // Only "file:/" and "jar:file:/" URLs are handled below; any other form makes this
            // method return null.
            String originalPath = url.toString();
            String path = new String();
            int len = 0;

            // Two resource forms are handled:
            // 1. the resource refers directly to a class file
            // 2. the resource refers to a class packaged in a jar
            if (originalPath.startsWith("file:/")) {
                // Replace this class's file path with that of UtilType2DLLInterface.
                path = originalPath.replaceAll(filePackageAndName, "com/ddtek/util/UtilType2DLLInterface.class");
                File classFile = new File(new URI(path));
                input = new FileInputStream(classFile);
                len = (int) classFile.length();
            } else if (originalPath.startsWith("jar:file:/")) {
                // Open the jar and look up the UtilType2DLLInterface entry in it.
                path = originalPath.substring(4);
                // For "jar:file:/a/b.jar!/adobe/classloader/DriverClassLoader.class", with "jar:"
                // removed, ind + 3 ends the jar path at "b.jar" and ind + 5 skips "jar!/" to leave
                // the entry name.
                int ind = path.indexOf("jar!");
                jar = new JarFile(new File(new URI(path.substring(0, ind + 3))));
                ZipEntry ze = jar.getEntry(path.substring(ind + 5).replaceAll(filePackageAndName, "com/ddtek/util/UtilType2DLLInterface.class"));
                input = jar.getInputStream(ze);
                len = (int) ze.getSize();
            } else {
                return null;
            }

            byte[] code = new byte[len];
            // A single read may return fewer bytes than asked for, so this repeats until len bytes
            // are in code.
            for (int offset = 0; offset < len; ) {
                int readLength = input.read(code, offset, code.length - offset);
                if (readLength > 0) offset += readLength;
            }

            // A loader may define a class name only once, so a class already defined by an earlier
            // call is returned instead of being defined again.
            Class driverClass = findLoadedClass("com.ddtek.util.UtilType2DLLInterface");
            if (driverClass == null)
                driverClass = defineClass("com.ddtek.util.UtilType2DLLInterface", code, 0, code.length);
            return driverClass;
        }
        catch (Exception ex) {
            // Any failure while locating, reading or defining the class yields null, as the method
            // contract states.
            return null;
        }
        finally {
            // Both resources are closed on every path, including the early null return.
            if (input != null) {
                try {
                    input.close();
                }
                catch (Exception ignored) {}
            }
            if (jar != null) {
                try {
                    jar.close();
                }
                catch (Exception ignored) {}
            }
        }
    }
}
