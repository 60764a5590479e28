/*
 * Multipart HTTP entity that reports upload progress. writeTo wraps the target stream in a
 * CountingOutputStream, which passes each write through and then gives the listener the running
 * total of bytes written. A new counter is made for each writeTo call, so writing the same entity
 * again counts from zero.
 */
package com.melmelin.joyphotos.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultiPartEntity extends MultipartEntity
{
	private final ProgressListener listener;
	
	public CustomMultiPartEntity(ProgressListener listener)
	{
		super();
		this.listener = listener;
	}

	public CustomMultiPartEntity(final HttpMultipartMode mode, final ProgressListener listener)
	{
		super(mode);
		this.listener = listener;
	}

	public CustomMultiPartEntity(final HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener)
	{
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException
	{
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}
	
	public static interface ProgressListener
	{
	    void transferred(long num);
	}
	
	public static class CountingOutputStream extends FilterOutputStream 
	{
	    private final ProgressListener listener;
	    /**
	     * Running total for this stream only: writes of 100 and then 50 bytes report 100, then
	     * 150.
	     */
	    private long transferred;
	 
	    public CountingOutputStream(OutputStream out, ProgressListener listener) 
	    {
	        super(out);
	        this.listener = listener;
	        transferred = 0;
	    }
	 
	    /**
	     * Bulk writes go straight to the wrapped stream in one call instead of
	     * FilterOutputStream's byte-at-a-time default. The listener is told only after the write
	     * returns, so a write that throws leaves the count unchanged; a null listener throws
	     * NullPointerException on the first write.
	     */
	    public void write(byte[] b, int off, int len) throws IOException 
	    {
	        out.write(b, off, len);
	        transferred += len;
	        listener.transferred(transferred);
	    }
	 
	    public void write(int b) throws IOException 
	    {
	        out.write(b);
	        transferred++ ;
	        listener.transferred(transferred);
	    }
    }
}
