package adobe.postgresql.jdbc.base;

/**
 * Wrapper support helpers that test or perform a cast to a wanted class
 * without letting a ClassCastException reach the caller.
 */
public class JdbcWrapperSupport {
    public static String footprint = "$Revision$";

    /**
     * Class.cast accepts null for any class, so a null object reports true.
     */
    public static boolean isCastable(Class<?> wantedClass, Object foreignObject) {

        try {
            /*
              The casted result is not needed here; the cast is only
              attempted to detect a failure.
            */
            wantedClass.cast(foreignObject);
            return true;
        } catch (ClassCastException e) {
            // This exception is not really actionable...
        }
        return false;
    }

    /**
     * Returns null both when the cast fails and when the object is null, so a null result does not
     * tell the two apart.
     */
    public static <T> T castOrNull(Class<T> wantedClass, Object foreignObject) {
        T result = null;
        try {
            result = wantedClass.cast(foreignObject);
        } catch (ClassCastException e) {
            // This exception is not really actionable...
        }
        return result;
    }
}
