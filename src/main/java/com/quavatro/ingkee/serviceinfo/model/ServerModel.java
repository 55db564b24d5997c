/*
 * Holds one server entry: a url and key pair that Gson maps from the "url" and "key" JSON fields.
 * It is the element type of the server list and of the diff set.
 */
package com.quavatro.ingkee.serviceinfo.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServerModel implements Serializable, Cloneable {
    @SerializedName("url")
    public String url = "";
    @SerializedName("key")
    public String key = "";

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServerModel that = (ServerModel) o;

        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        return key != null ? key.equals(that.key) : that.key == null;
    }

    /**
     * Hashes only key, while equals also compares url. Entries that share a key but differ in url
     * share a hash yet stay unequal, and equal objects still hash alike.
     */
    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }

    @Override
    public @NonNull String toString() {
        return "ServerModel{" +
                "url='" + url + '\'' +
                ", key='" + key + '\'' +
                '}';
    }

    /**
     * super.clone copies the two String fields; the fallback copies the same two fields by hand.
     */
    @NonNull
    @Override
    public ServerModel clone() {
        try {
            return (ServerModel) super.clone();
        } catch (CloneNotSupportedException e) {
            ServerModel clone = new ServerModel();
            clone.key = key;
            clone.url = url;
            return clone;
        }
    }
}
