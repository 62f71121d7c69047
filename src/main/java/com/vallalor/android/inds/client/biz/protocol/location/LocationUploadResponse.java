/*
 * Parses a binary location-upload reply in one pass inside the constructor. A cursor advances
 * through the response type, the response code, an 8-byte serial number, a length-prefixed IMSI, a
 * counted list of PolicyItem records and a length-prefixed remark. Each PolicyItem reports the
 * offset where it stopped, and parsing resumes there. The CODE_ constants name the responseCode
 * values that callers compare against getResponseCode.
 */
package com.vallalor.android.inds.client.biz.protocol.location;

import com.vallalor.android.inds.client.util.ByteUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationUploadResponse {
    public static final byte CODE_SUCCESS = 1;
    public static final byte CODE_ILLEGAL = 101;
    public static final byte CODE_PLATFORMERROR = 102;
    public static final byte CODE_FORMATEXCEPTION = 103;
    public static final byte CODE_NOPOLICY = 0;
    byte responseType, responseCode;
    long serialNum;
    String imsi;
    String remark;
    List<PolicyItem> policies;


    /**
     * The buffer must begin with the response type byte at offset 0. A buffer shorter than the
     * counts it declares throws rather than returning a partial result.
     */
    public LocationUploadResponse(byte[] buffer) {
        int index = 0;
        responseType = buffer[index++];
        responseCode = buffer[index++];
        serialNum = ByteUtil.bytes2Long(buffer, index, index + 8);
        index += 8;
        int imsiLen = ByteUtil.bytes2Int(buffer, index, index + 4);
        index += 4;
        imsi = ByteUtil.bytes2String(buffer, index, imsiLen, "utf-8");
        index += imsiLen;
        int policyCount = ByteUtil.bytes2Int(buffer, index, index + 4);
        index += 4;
        policies = new ArrayList<PolicyItem>();
        for (int i = 0; i < policyCount; i++) {
            PolicyItem item = new PolicyItem(buffer, index);
            policies.add(item);
            // Each policy record takes exactly 25 bytes, so two policies move the cursor 50 bytes
            // before the remark length is read.
            index = item.getIndex();
        }
        int remarkLen = ByteUtil.bytes2Int(buffer, index, index + 4);
        index += 4;
        remark = ByteUtil.bytes2String(buffer, index, remarkLen, "utf-8");
        index += remarkLen;
    }

    public List<PolicyItem> getPolicies() {
        return policies;
    }

    public byte getResponseType() {
        return responseType;
    }

    public byte getResponseCode() {
        return responseCode;
    }

    public String getRemark() {
        return remark;
    }

    public long getSerialNum() {
        return serialNum;
    }

    public String getImsi() {
        return imsi;
    }

    @Override
    public String toString() {
        // The remark is left out here; policies is never null because the constructor always
        // creates the list.
        return "LocationUploadResponse [responseType=" + responseType + ", responseCode=" + responseCode + ", serialNum=" + serialNum + ", imsi=" + imsi + ", policies=" + policies.toString() + "]";
    }


}
