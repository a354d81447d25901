/*
 * Builds ParameterMetaData for a ParameterInfo by handing it to DriverHelper's classCreator.
 */
package adobe.postgresql.jdbc.base;

import java.sql.ParameterMetaData;

public final class ParameterMetaDataFactory {
  private static String footprint = "$Revision$";

  static ParameterMetaData toParameterMetaData(ParameterInfo paramInfo) {
    return DriverHelper.classCreator.createParameterMetaData(paramInfo);
  }
}
