/*
 * A plain holder for one output-list entry: its path, its name, its modification time in
 * milliseconds, and whether it is a directory.
 */
package com.brirofen.jpg2pdf.adapter;

/* one row of the output-file list */
public class FileInfo {

    public enum FileType {
        DIRECTORY, FILE
    }

    public String filePath;
    public String fileName;
    public long fileDatetime;
    public FileType fileType;

    public FileInfo(String path, String name, boolean isDirectory, long time) {
        filePath = path;
        fileName = name;
        // The constructor's boolean is kept as a FileType, which isDirectory compares back.
        fileType = isDirectory ? FileType.DIRECTORY : FileType.FILE;
        fileDatetime = time;
    }

    public boolean isDirectory() {
        return fileType == FileType.DIRECTORY;
    }

    public String getFilePath() {
        return filePath;
    }
}
