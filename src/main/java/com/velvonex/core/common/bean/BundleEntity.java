/*
 * Carries the description of a resource bundle as a Parcelable so Android can pass it between
 * components. It holds a URL, an md5 string, a game id, engine, app and SDK version strings, and a
 * status code. Instances are rebuilt from a Parcel through CREATOR or the protected constructor.
 * They are filled and read through plain getters and setters.
 */
package com.velvonex.core.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BundleEntity implements Parcelable {

    private String resource_url;

    private String md5;

    private String game_id;

    private String engine_version;

    private String app_version;

    private String sdk_version;

    private int status;

    /**
     * Reads the fields in exactly the order writeToParcel writes them: six strings, then the
     * status int. Reordering, adding or removing a field on only one side shifts every later read
     * and yields wrong values.
     */
    protected BundleEntity(Parcel in) {
        resource_url = in.readString();
        md5 = in.readString();
        game_id = in.readString();
        engine_version = in.readString();
        app_version = in.readString();
        sdk_version = in.readString();
        status = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel. newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<BundleEntity> CREATOR = new Creator<BundleEntity>() {
        @Override
        public BundleEntity createFromParcel(Parcel in) {
            return new BundleEntity(in);
        }

        @Override
        public BundleEntity[] newArray(int size) {
            return new BundleEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resource_url);
        dest.writeString(md5);
        dest.writeString(game_id);
        dest.writeString(engine_version);
        dest.writeString(app_version);
        dest.writeString(sdk_version);
        dest.writeInt(status);
    }

    public String getResource_url() {
        return resource_url;
    }

    public void setResource_url(String resource_url) {
        this.resource_url = resource_url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getEngine_version() {
        return engine_version;
    }

    public void setEngine_version(String engine_version) {
        this.engine_version = engine_version;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getSdk_version() {
        return sdk_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "BundleEntity{" +
                "resource_url='" + resource_url + '\'' +
                ", md5='" + md5 + '\'' +
                ", game_id='" + game_id + '\'' +
                ", engine_version='" + engine_version + '\'' +
                ", app_version='" + app_version + '\'' +
                ", sdk_version='" + sdk_version + '\'' +
                '}';
    }
}
