/* Stand-in for the maker's database object library (com.lanronia.dbobject.generic). */
package com.lanronia.dbobject.generic;

import com.lanronia.dbobject.generic.framework.ObjectIdentifierImpl;

public interface GenericFactory {
    GenericFactory eINSTANCE = new GenericFactory() {};

    default ObjectIdentifier createObjectIdentifier(EnumObjectType type) {
        return new ObjectIdentifierImpl(type);
    }

    default ObjectIdentifier createObjectIdentifier(EnumObjectType type, String name, String schema, String catalog) {
        ObjectIdentifier id = new ObjectIdentifierImpl(type);
        id.setName(name);
        id.setSchema(schema);
        id.setCatalog(catalog);
        return id;
    }
}
