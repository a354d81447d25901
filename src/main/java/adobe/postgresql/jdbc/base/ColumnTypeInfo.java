package adobe.postgresql.jdbc.base;

import adobe.postgresql.util.Encoding;

import java.util.Properties;

/**
 * The type description a value object is created from: a column, parameter or field value.
 * Implementors give the encoding under one of its two names.
 */
public interface ColumnTypeInfo {

  int getScale();

  int getSqlType();

  int getPrecision();

  /**
   * The two defaults call each other, so an implementor that overrides neither recurses without
   * end.
   */
  default Encoding getEncoding(Properties props) {
    return resolveType(props);
  }

  default Encoding resolveType(Properties props) {
    return getEncoding(props);
  }

  /**
   * The length a value buffer starts with.
   */
  default int getLength() {
    return getPrecision();
  }
}
