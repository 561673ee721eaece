/*
 * Input stream over a file, opened read-only with a RandomAccessFile positioned at the file's end
 * and a 4096-byte buffer that starts out counted as empty. read hands out buffered bytes and calls
 * populateBuffer when the index reaches the buffer length, returning -1 if the index is still
 * there afterwards.
 */
package cz.branelix.android.phonelix.other.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class ReverseFileInputStream extends InputStream {

    private byte[] buffer;
    private int bufferIndex;
    private RandomAccessFile in;

    public ReverseFileInputStream(File file) throws IOException {
        this.in = new RandomAccessFile(file, "r");
        this.buffer = new byte[4096];
        this.bufferIndex = buffer.length;
        this.in.seek(file.length());
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    public void populateBuffer() {

    }

    @Override
    public int read() {
        if (bufferIndex == buffer.length) {
            populateBuffer();
            if (bufferIndex == buffer.length) return -1;
        }
        // Masking with 0xFF turns the signed byte into 0 to 255, so -1 stays reserved for end of
        // stream.
        return buffer[bufferIndex++] & 0xFF;
    }
}
