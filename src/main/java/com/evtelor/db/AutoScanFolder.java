/*
 * Holds one auto-scan folder row: its database id, its folder path and a count. AutoScanFolderDao
 * reads and writes it.
 */
package com.evtelor.db;

/**
 * A folder whose videos are all listed automatically; path ends with '/'.
 */
public class AutoScanFolder {

    /**
     * Null until the object is inserted; the DAO then sets the generated row id.
     */
    private Long id;
    private String path;
    /**
     * Stored as a nullable column; DBManager's default folders start it at 0.
     */
    private Integer count;

    public AutoScanFolder() {
    }

    public AutoScanFolder(Long id, String path, Integer count) {
        this.id = id;
        this.path = path;
        this.count = count;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
