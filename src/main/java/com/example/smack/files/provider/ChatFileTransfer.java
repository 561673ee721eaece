package com.example.smack.files.provider;

/**
 * Holds the file to upload: a java.io.File or a SmackUploadFile.
 */
public class ChatFileTransfer<T> {

    private final T file;

    public ChatFileTransfer(T file) {
        this.file = file;
    }

    public T getFile() {
        return file;
    }
}
