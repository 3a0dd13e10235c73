/*
 * Wraps the stream that a multipart body is written to in a counting filter. After every write,
 * the listener is called on the writing thread with the running total of bytes sent.
 */
package com.mivono.appyvent.utils;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Multipart upload body that reports the bytes written so far while it is sent.
 */
public class AndroidMultiPartEntity extends MultipartEntity {

    public interface ProgressListener {
        void transferred(long num);
    }

    private final ProgressListener mListener;

    public AndroidMultiPartEntity(ProgressListener listener) {
        super();
        mListener = listener;
    }

    public AndroidMultiPartEntity(HttpMultipartMode mode, ProgressListener listener) {
        super(mode);
        mListener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // A fresh counter is made on each writeTo call, so a body written a second time counts
        // from zero again.
        super.writeTo(new CountingOutputStream(outstream, mListener));
    }

    private static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener mListener;
        private long mTransferred = 0;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            mListener = listener;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // The slice goes out in one call, whereas FilterOutputStream's default would pass it
            // byte by byte through write(int). Three 4096-byte writes report 4096, 8192 and 12288.
            out.write(b, off, len);
            mTransferred += len;
            mListener.transferred(mTransferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            mTransferred++;
            mListener.transferred(mTransferred);
        }
    }
}
