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
		StringBuilder sb = new StringBuilder(200);
	    File lof[] = null;
    	File path = new File(driverPath);
    	if (path.isFile()){
    		File p = new File(path.getParent());
    		if (p.isDirectory()){
    			lof = p.listFiles(this);
    		}
    		String driverName = path.getAbsolutePath();
    		if (lof != null){
    			sb.append(driverName);
	    		for (int i=0;i < lof.length; i++){
	    			if (!driverName.equals(lof[i].getAbsolutePath())){
		    			sb.append(File.pathSeparatorChar);
		    			sb.append(lof[i].getAbsolutePath());
	    			}
	    		}
    		}
    	}
    	return sb.toString();
    }

	@Override
	public boolean accept(File path) {
		boolean accept = false;
		if (path.isFile() && path.getName().endsWith(".jar")){
			accept = true;
		}
		return accept;
	}
    
}
