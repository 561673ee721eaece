package com.example.smack.files;

import java.io.InputStream;

/**
 * An upload source read from a stream, with its name and size (-1 when unknown).
 */
public class SmackUploadFile {

    private InputStream inputStream;
    private String fileName;
    private long fileSize = -1;

    public SmackUploadFile() {
    }

    public SmackUploadFile(InputStream inputStream, String fileName, long fileSize) {
        this.inputStream = inputStream;
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long length() {
        return fileSize;
    }
}
