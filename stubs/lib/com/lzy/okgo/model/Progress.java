// Stand-in for OkGo 3.x's model.Progress (not served): how far a download has got (totalSize is -1 when
// the server sends no length).
package com.lzy.okgo.model;

public class Progress {

    public String filePath;
    public String fileName;
    public long currentSize;
    public long totalSize;
    public float fraction;
}
