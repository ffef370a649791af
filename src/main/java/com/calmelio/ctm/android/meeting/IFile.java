package com.calmelio.ctm.android.meeting;

public interface IFile
{
    /**
     * Byte array of this file.
     */
    byte[] getByteArray();
    
    /**
     * Last modified date string.
     */
    String getLastModified();
}
