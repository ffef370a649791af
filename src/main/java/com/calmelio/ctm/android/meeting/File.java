/*
 * Holds a file's bytes and last-modified text exactly as passed in; getByteArray returns that same
 * array, so changes to it show through.
 */
package com.calmelio.ctm.android.meeting;

public class File implements IFile
{
    byte[] byteArray;
    String lastModified;
    
    public File(final byte[] byteArray, final String lastModified)
    {
        this.byteArray = byteArray;
        this.lastModified = lastModified;
    }
    
    public byte[] getByteArray()
    {
        return byteArray;
    }
    
    public String getLastModified()
    {
        return lastModified;
    }
}
