// Stand-in for OkGo 3.x's model.Progress (not served): how far a download has got (the app reads only
// the bytes so far).
package com.lzy.okgo.model;

public class Progress {

    public long currentSize;
}
