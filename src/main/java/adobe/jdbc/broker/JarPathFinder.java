package adobe.jdbc.broker;

import java.io.File;
import java.io.FileFilter;

public class JarPathFinder implements FileFilter {
    /**
     * helper function to build a class path from the driver and the other jars
     * in the driver's directory
     * @param driverPath
     * @return the class path, empty if driverPath is not a file
     */
	String buildClassPath(String driverPath){
		// Builds the driver jar followed by the other .jar files in its directory, joined by
		// File.pathSeparatorChar, e.g. "/d/x.jar:/d/y.jar". The driver's own path is skipped so it
		// is not listed twice. The result is empty if driverPath is not a file or the directory
		// cannot be listed.
		StringBuilder sb = new StringBuilder(200);
	    File jarFiles[] = null;
    	File path = new File(driverPath);
    	if (path.isFile()){
    		File dir = new File(path.getParent());
    		if (dir.isDirectory()){
    			jarFiles = dir.listFiles(this);
    		}
    		String driverName = path.getAbsolutePath();
    		if (jarFiles != null){
    			sb.append(driverName);
	    		for (int i=0;i < jarFiles.length; i++){
	    			if (!driverName.equals(jarFiles[i].getAbsolutePath())){
		    			sb.append(File.pathSeparatorChar);
		    			sb.append(jarFiles[i].getAbsolutePath());
	    			}
	    		}
    		}
    	}
    	return sb.toString();
    }

	@Override
	public boolean accept(File path) {
		boolean accept = false;
		// Only regular files whose name ends in lowercase ".jar" are accepted.
		if (path.isFile() && path.getName().endsWith(".jar")){
			accept = true;
		}
		return accept;
	}
    
}
