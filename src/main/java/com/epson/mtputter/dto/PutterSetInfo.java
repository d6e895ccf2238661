/*
 * Holds a set of putters as a list of PutterInfo together with an etag and an update time,
 * exchanged under the putterset, etag and updated_at keys. The update time keeps a Date locally
 * and crosses JSON as a server string through FormatterUtil. The dirty flag is excluded from JSON
 * in both directions.
 */
package com.epson.mtputter.dto;

import com.epson.mtputter.util.FormatterUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import net.arnx.jsonic.JSONHint;

public class PutterSetInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private Date mUpdatedAt;
    private String mEtag;
    private List<PutterInfo> mPutterset;

    private int mDirtyFlag;

    @JSONHint(ignore=true)
    public Date getUpdatedAt() { return mUpdatedAt; }
    @JSONHint(name="updated_at")
    public String getUpdatedAtForServerFormat() { return FormatterUtil.convertDate2ServerStr(mUpdatedAt); }
    @JSONHint(ignore=true)
    public void setUpdatedAt(Date updatedAt) { this.mUpdatedAt = updatedAt; }
    // GET用
    @JSONHint(name="updated_at")
    public void setUpdatedAtForServerFormat(String updatedAtStr) {
        // サーバー形式は String型
        mUpdatedAt = FormatterUtil.convertServerStr2Date( updatedAtStr );
    }

    @JSONHint(ignore=true)
    public int getDirtyFlag() { return mDirtyFlag; }
    @JSONHint(ignore=true)
    public void setDirtyFlag(int dirtyFlag) { this.mDirtyFlag = dirtyFlag; }

    @JSONHint(name="etag")
    public String getEtag() { return mEtag; }
    @JSONHint(name="etag")
    public void setEtag(String etag) { mEtag = etag; }

    @JSONHint(name="putterset")
    public List<PutterInfo> getPutterset() { return mPutterset; }
    /**
     * Stores the given list itself, so later changes by the caller appear in this set.
     */
    @JSONHint(name="putterset")
    public void setPutterset(List<PutterInfo> putterset) { mPutterset = putterset; }
}
