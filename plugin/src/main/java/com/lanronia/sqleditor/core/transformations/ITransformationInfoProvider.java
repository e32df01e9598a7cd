package com.lanronia.sqleditor.core.transformations;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.idera.sql.model.infrastructure.EnumParserVersion;

/**
 * Provided by a transformation-capable client to execute optimizer transformations that need db/language/variant specific information
 */
public interface ITransformationInfoProvider
{
    /**
     * Gets the server version
     * @return the server version
     */
    public ServerVersion getServerVersion();
    
    /**
     * Gets the server product type
     * @return the server product type
     */
    public EnumServerType getServerType();
    
    /**
     * Gets the parser version
     * @return the parser version
     */
    public EnumParserVersion getParserVersion();
    
    /**
     * Gets the current catalog
     * @param offset
     * @return the current catalog
     */
    public String getCurrentCatalog(int offset); 
    
    
    /**
     * Gets the default schema
     * @param offset
     * @return the default schema
     */
    public String getDefaultSchema(int offset); 

}
