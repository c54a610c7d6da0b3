/*
 * Parcelable value object that carries an app string, a scope id, a process id and a device number
 * so it can cross processes through Android's Parcel and serve as a map key. Equality, hashing and
 * the parcel layout all cover the same four fields.
 */
package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.android.extension.ext.ObjectExt;

/**
 * <el:const/> 序列 DO 对象
 *
 */
public class SKCSerial implements Parcelable {
    private String app;
    private String scopeUniqueId;
    private int pid;
    private String deviceNum;

    /**
     * Defaults deviceNum to the string "0". A serial built this way equals a four-argument one
     * only when that one also passes "0".
     */
    public SKCSerial(String app, String scopeUniqueId, int pid) {
        this(app, scopeUniqueId, pid, "0");
    }

    /**
     * 获取当前作用域id
     *
     * @return 返回作用域id
     */
    public String getScopeUniqueId() {
        return scopeUniqueId;
    }

    /**
     * All four fields take part. getClass() is compared rather than using instanceof, so a
     * subclass instance never equals a plain SKCSerial.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SKCSerial serial = (SKCSerial) o;
        return pid == serial.pid
                && ObjectExt.isEqual(app, serial.app)
                && ObjectExt.isEqual(scopeUniqueId, serial.scopeUniqueId)
                && ObjectExt.isEqual(deviceNum, serial.deviceNum);
    }

    @Override
    public int hashCode() {
        return ObjectExt.hashAll(app, scopeUniqueId, pid, deviceNum);
    }

    @Override
    public String toString() {
        return "SKCSerial{" +
                "app='" + app + '\'' +
                ", scopeUniqueId='" + scopeUniqueId + '\'' +
                ", pid=" + pid +
                ", deviceNum='" + deviceNum + '\'' +
                '}';
    }

    public SKCSerial(String app, String scopeUniqueId, int pid, String deviceNum) {
        this.app = app;
        this.scopeUniqueId = scopeUniqueId;
        this.pid = pid;
        this.deviceNum = deviceNum;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: app, scopeUniqueId, pid,
     * deviceNum. Changing one side without the other misreads every later field.
     */
    protected SKCSerial(Parcel in) {
        app = in.readString();
        scopeUniqueId = in.readString();
        pid = in.readInt();
        deviceNum = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(app);
        dest.writeString(scopeUniqueId);
        dest.writeInt(pid);
        dest.writeString(deviceNum);
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel, delegating to the
     * Parcel constructor.
     */
    public static final Creator<SKCSerial> CREATOR = new Creator<SKCSerial>() {
        @Override
        public SKCSerial createFromParcel(Parcel in) {
            return new SKCSerial(in);
        }

        @Override
        public SKCSerial[] newArray(int size) {
            return new SKCSerial[size];
        }
    };
}
