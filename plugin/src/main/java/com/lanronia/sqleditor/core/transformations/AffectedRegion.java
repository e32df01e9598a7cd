package com.lanronia.sqleditor.core.transformations;

/**
 * The region of the SQL text that a transformation rewrote.
 */
public class AffectedRegion
{
    private final int offset;
    private final int length;

    public AffectedRegion( int offset, int length )
    {
        this.offset = offset;
        this.length = length;
    }

    public int getOffset()
    {
        return offset;
    }

    public int getLength()
    {
        return length;
    }
}
