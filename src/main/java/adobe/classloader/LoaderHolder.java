package adobe.classloader;

/**
 * A class to hold and provide access to the DriverClassLoader instance. Uses the
 * Initialization on Demand Holder Idiom to avoid needing to use synchronization.
 */
public class LoaderHolder {

    private LoaderHolder() {}

    /** Returns an instance of DriverClassLoader. */
    public static DriverClassLoader getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * This class is initialized only on the first getInstance call, and the JVM's class
     * initialization runs once, so exactly one loader is created lazily.
     */
    private static class InstanceHolder {
        private static final DriverClassLoader instance = new DriverClassLoader();
    }
}
