/*
 * Decodes one fixed-length policy record from a byte array, starting at a given offset. The record
 * is six 4-byte ints followed by one option byte, 25 bytes in all. The constructor stores the
 * offset just past the record in index, which LocationUploadResponse reads through getIndex to
 * keep parsing. For example, pos 20 yields index 45.
 */
package com.vallalor.android.inds.client.biz.protocol.location;

import com.vallalor.android.inds.client.util.ByteUtil;

public class PolicyItem {
    int id, stime, etime, locinterval, subinterval, timeout;
    byte option;
    int index;


    /**
     * No bounds check is made, so a pos closer than 25 bytes to the end fails partway through.
     */
    public PolicyItem(byte[] buffer, int pos) {
        int i = pos;
        id = ByteUtil.bytes2Int(buffer, i, i + 4);
        i += 4;
        stime = ByteUtil.bytes2Int(buffer, i, i + 4);
        i += 4;
        etime = ByteUtil.bytes2Int(buffer, i, i + 4);
        i += 4;
        locinterval = ByteUtil.bytes2Int(buffer, i, i + 4);
        i += 4;
        subinterval = ByteUtil.bytes2Int(buffer, i, i + 4);
        i += 4;
        timeout = ByteUtil.bytes2Int(buffer, i, i + 4);
        i += 4;
        option = buffer[i++];
        // position just past this item
        index = i;
    }

    @Override
    public String toString() {
        // index is printed too, although it is a parsing cursor rather than policy data.
        return "PolicyItem [id=" + id + ", stime=" + stime + ", etime=" + etime + ", locinterval=" + locinterval + ", subinterval=" + subinterval + ", timeout=" + timeout + ", option=" + option + ", index=" + index + "]";
    }

    public int getId() {
        return id;
    }

    public int getStime() {
        return stime;
    }

    public int getEtime() {
        return etime;
    }

    public int getLocinterval() {
        return locinterval;
    }

    public int getSubinterval() {
        return subinterval;
    }

    public int getTimeout() {
        return timeout;
    }

    public byte getOption() {
        return option;
    }

    public int getIndex() {
        return index;
    }


}
