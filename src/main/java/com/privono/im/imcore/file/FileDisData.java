package com.privono.im.imcore.file;

/**
 * One row of the file explorer: an absolute path and whether it is selected.
 */
public class FileDisData {
    private String filePath;
    private boolean checked;

    public FileDisData(String filePath, boolean checked) {
        this.filePath = filePath;
        this.checked = checked;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
