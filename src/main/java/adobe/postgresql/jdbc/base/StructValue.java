/*
 * Holds a composite value's SQL type name and ordered attribute array as a java.sql.Struct, and
 * hands out copies of that array when read.
 */
package adobe.postgresql.jdbc.base;

import java.sql.SQLException;
import java.util.Map;

/**
 * A structured (composite) value: its SQL type name and its attribute values in order.
 */
public class StructValue implements java.sql.Struct {

  private static String footprint = "$Revision$";

  private final String typeName;
  private final Object[] attributes;

  public StructValue(String typeName, Object[] attributes) {
    this.typeName = typeName;
    this.attributes = attributes;
  }

  @Override
  public String getSQLTypeName() throws SQLException {
    return typeName;
  }

  @Override
  public Object[] getAttributes() throws SQLException {
    // The clone is shallow, so callers cannot replace this value's attributes, though mutable
    // elements stay shared.
    return attributes.clone();
  }

  @Override
  public Object[] getAttributes(Map<String, Class<?>> map) throws SQLException {
    // The type map is ignored and the attributes come back unconverted.
    return getAttributes();
  }
}
