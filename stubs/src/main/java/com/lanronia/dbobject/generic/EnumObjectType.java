/* Stand-in for the maker's database object library (com.lanronia.dbobject.generic). */
package com.lanronia.dbobject.generic;

public enum EnumObjectType {
    TABLE, VIEW, SYNONYM, ALIAS, PRIMARY_KEY, UNIQUE_KEY, FOREIGN_KEY, INDEX
}
