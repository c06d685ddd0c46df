/*
 * Holds one row of the file-manager list. Type, name and info are set once in the constructor and
 * only read afterwards, by FileManageListArrAdapter.
 */
package com.norraria.mobile4v4M;

/**
 * 파일관리 리스트의 한 줄: 종류(FileUtil 의 타입 또는 directoty/directoty_up), 이름, 정보(날짜 | 크기 | 종류).
 */
public class Files {

    private String fileType;
    private String fileName;
    private String fileInfo;

    public Files(String type, String name, String info) {
        this.fileType = type;
        this.fileName = name;
        this.fileInfo = info;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileInfo() {
        return fileInfo;
    }
}
