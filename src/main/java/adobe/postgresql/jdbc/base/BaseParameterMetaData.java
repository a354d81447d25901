/*
 * Exposes parameter descriptions held in a ParameterInfo through the standard JDBC
 * ParameterMetaData interface. Each answer is read straight from a field of the stored parameter
 * entry.
 */
package adobe.postgresql.jdbc.base;

import java.sql.SQLException;

public class BaseParameterMetaData implements java.sql.ParameterMetaData {
  private static String footprint = "$Revision$";
  ParameterInfo paramInfo;

  /**
   * Leaves paramInfo null, so setParameterInfo must be called before any metadata method, because
   * they all dereference it.
   */
  public BaseParameterMetaData() {
  }
    
  public BaseParameterMetaData(ParameterInfo paramInfo) {
    setParameterInfo(paramInfo);
  }

  public void setParameterInfo(ParameterInfo paramInfo) {
    this.paramInfo = paramInfo;
  }
  
  @Override
  public int getParameterCount() throws SQLException {
    return paramInfo.getCount();
  }
  
  @Override
  public int isNullable(int param) throws SQLException {
    // JDBC numbers parameters from 1 while ParameterInfo is indexed from 0, so param 1 reads entry
    // 0; every getter below applies the same shift.
    return paramInfo.getParameter(param - 1).nullable;
  }
  
  @Override
  public boolean isSigned(int param) throws SQLException {
    return paramInfo.getParameter(param - 1).signed;
  }
  
  @Override
  public int getPrecision(int param) throws SQLException {
    return paramInfo.getParameter(param - 1).precision;
  }
  
  @Override
  public int getScale(int param) throws SQLException {
    return paramInfo.getParameter(param - 1).scale;
  }
  
  @Override
  public int getParameterType(int param) throws SQLException {
    return paramInfo.getParameter(param - 1).type;
  }
  
  @Override
  public String getParameterTypeName(int param) throws SQLException {
    return paramInfo.getParameter(param - 1).typeName;
  }
  
  @Override
  public String getParameterClassName(int param) throws SQLException {
    return paramInfo.getParameter(param - 1).className;
  }
  
  @Override
  public int getParameterMode(int param) throws SQLException {
    return paramInfo.getParameter(param - 1).mode;
  }

  @Override
  public boolean isWrapperFor(Class<?> ifc) {
    return JdbcWrapperSupport.isCastable(ifc, this);
  }

  @Override
  public <T> T unwrap(Class<T> ifc) throws SQLException {
    // castOrNull yields null when this object cannot serve as ifc, and that case becomes an
    // SQLException with SQLState HY000 rather than a null return.
    T result = JdbcWrapperSupport.castOrNull(ifc, this);
    if (result == null) {
      throw new SQLException("Cannot unwrap object to class " + ifc.getCanonicalName(), "HY000");
    }
    
    return result;
  }
}
