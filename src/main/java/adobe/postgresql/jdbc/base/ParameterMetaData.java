/*
 * Exposes parameter descriptions as JDBC ParameterMetaData, bound to a ParameterInfo either when
 * constructed or later through initialize.
 */
package adobe.postgresql.jdbc.base;

/**
 * The ParameterMetaData the class creators hand out.
 */
public class ParameterMetaData extends BaseParameterMetaData
{
    private static String footprint = "$Revision$";

    public ParameterMetaData()
    {
    }

    public ParameterMetaData(ParameterInfo info)
    {
        super(info);
    }

    public void initialize(ParameterInfo info)
    {
        setParameterInfo(info);
    }
}
