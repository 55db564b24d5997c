/*
 * Holds the md5 value and the server list of a service-info payload, which Gson maps from the
 * "md5" and "server" JSON fields.
 */
package com.quavatro.ingkee.serviceinfo.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServersModel implements Serializable, Cloneable {
    @SerializedName("md5")
    public String md5 = "";
    @SerializedName("server")
    public List<ServerModel> servers = new ArrayList<>();

    public @NonNull String toString() {
        return "ServersModel{" +
                "md5='" + md5 + '\'' +
                ", servers=" + servers +
                '}';
    }

    /**
     * Builds a new list of cloned entries, so changing the copy's list or entries leaves the
     * original untouched. A null source list leaves the copy with an empty list, and a null
     * element throws NullPointerException.
     */
    @Override
    public @NonNull ServersModel clone() {
        ServersModel clone = new ServersModel();
        clone.md5 = md5;
        if (servers != null) {
            if (clone.servers == null) {
                clone.servers = new ArrayList<>();
            }
            for (ServerModel server : servers) {
                clone.servers.add(server.clone());
            }
        }
        return clone;
    }
}
