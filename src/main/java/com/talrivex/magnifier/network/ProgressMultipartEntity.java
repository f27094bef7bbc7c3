/*
 * Multipart upload body that reports progress. writeTo wraps the destination stream in a
 * CountingOutputStream, so every byte the superclass writes passes through it. The counter adds
 * each write to a running total and hands that total to the listener.
 */
package com.talrivex.magnifier.network;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 上传表单，写出时报告已写出的字节数
 */
public class ProgressMultipartEntity extends MultipartEntity {

    private final ProgressListener mListener;

    public ProgressMultipartEntity(ProgressListener listener) {
        super();
        mListener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // A fresh counter is made on each call, so a repeated writeTo starts counting again from
        // zero.
        super.writeTo(new CountingOutputStream(outstream, mListener));
    }

    public interface ProgressListener {
        /**
         * @param current 已写出的字节数
         */
        void onProgressChanged(long current);
    }

    private static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener mListener;
        private long mTransferred;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            mListener = listener;
        }

        /**
         * FilterOutputStream's own write(byte[]) ends here too, and this override passes the whole
         * block on instead of the default one-byte-at-a-time loop.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            mTransferred += len;
            // Reported only after the bytes reach the wrapped stream, and a null listener would
            // throw here.
            mListener.onProgressChanged(mTransferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            mTransferred++;
            mListener.onProgressChanged(mTransferred);
        }
    }
}
