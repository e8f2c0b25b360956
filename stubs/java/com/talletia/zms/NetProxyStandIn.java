package com.talletia.zms;

import android.os.Parcel;
import android.os.RemoteException;

import net.rallaro.binder.NetProxyInterface;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor network proxy service (com.talletia.zms) and the statistics server
 * behind it, the service side of NetProxyInterface. It keeps every request sent, answers the
 * config request ("config") with its switches and every upload with status 200. The start and the
 * tests hand it in as the binder of that service.
 */
public class NetProxyStandIn extends NetProxyInterface.NetProxyStub {
    /** Each request as kind, type code and body. */
    public final List<String[]> requests = Collections.synchronizedList(new ArrayList<>());
    public volatile boolean eventEnabled = true;
    public volatile boolean pageEnabled = true;
    public volatile boolean exceptionEnabled = true;
    public volatile boolean launchEnabled = true;

    public int reportEvent(String first, String second, String third, boolean flag, String fourth, Map map,
            byte[] data, String fifth, String sixth, String seventh) {
        requests.add(new String[] {"event", second, new String(data, StandardCharsets.UTF_8)});
        return 0;
    }

    public Map sendRequest(String kind, String type, String appId, Map headers, byte[] body) {
        requests.add(new String[] {kind, type, new String(body, StandardCharsets.UTF_8)});
        Map<String, Object> response = new HashMap<>();
        response.put("code", 200);
        response.put("body", "config".equals(kind)
                ? "{\"ev\":" + eventEnabled + ",\"pv\":" + pageEnabled + ",\"ex\":" + exceptionEnabled
                        + ",\"la\":" + launchEnabled + "}"
                : "{}");
        return response;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1 && code != 2) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface("com.talletia.zms.INetProxy");
        ClassLoader loader = getClass().getClassLoader();
        if (code == 1) {
            int result = reportEvent(data.readString(), data.readString(), data.readString(), data.readInt() != 0,
                    data.readString(), data.readHashMap(loader), data.createByteArray(), data.readString(),
                    data.readString(), data.readString());
            reply.writeNoException();
            reply.writeInt(result);
        } else {
            Map response = sendRequest(data.readString(), data.readString(), data.readString(),
                    data.readHashMap(loader), data.createByteArray());
            reply.writeNoException();
            reply.writeMap(response);
        }
        return true;
    }

    public android.os.IBinder asBinder() {
        return this;
    }
}
