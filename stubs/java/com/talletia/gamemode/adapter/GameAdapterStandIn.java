/*
 * onTransact checks the interface token, then maps codes 1 to 14 onto the methods, reading
 * arguments in declaration order. Calls with a result write the no-exception marker and the value
 * and return, the others share the writeNoException after the switch, and unknown codes go to the
 * base stub.
 */
package com.talletia.gamemode.adapter;

import android.os.Parcel;
import android.os.RemoteException;

import com.talletia.gamemode.aidl.SysInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vendor game-mode adapter service (package com.talletia.gamemode.adapter), the
 * service side of SysInterface: settings live in an in-memory table ("type:key" for system
 * settings, the key alone for game settings), the last game list is kept, and commands are
 * recorded. The start and the tests hand it in as the binder of that service.
 */
public class GameAdapterStandIn extends SysInterface.SysInterfaceStub {
    public final Map<String, String> settings = new ConcurrentHashMap<>();
    public final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    public volatile List<String> gameList;

    public int getSettingValue(int type, String key, int def) {
        String value = settings.get(type + ":" + key);
        return value == null ? def : Integer.parseInt(value);
    }

    public void setGameSetting(String key, int value, int extra) {
        settings.put(key, String.valueOf(value));
        if ("key_keyboard_lock".equals(key)) {
            settings.put("1:game_mode_key_lock", String.valueOf(value));
        }
    }

    public void syncSetting(String key, int value) {
        settings.put(key, String.valueOf(value));
    }

    public int getShowOnOtherApp(String pkg) {
        return getSettingValue(0, "show_on_other_app/" + pkg, 0);
    }

    public void setShowOnOtherApp(String pkg, boolean show) {
        settings.put("0:show_on_other_app/" + pkg, show ? "1" : "0");
    }

    public void setGameList(List<String> games) {
        gameList = games;
    }

    public int readSettings(int type, String key, int def) {
        return getSettingValue(type, key, def);
    }

    public boolean writeSettings(int type, int flags, String key, String value) {
        settings.put(type + ":" + key, value);
        return true;
    }

    public void cancelImVibrate() {
        commands.add("cancelImVibrate");
    }

    public void openFunction(int function) {
        commands.add("openFunction " + function);
    }

    public String getStringSetting(String key) {
        return settings.get(key);
    }

    public void setDormant(int timeout) {
        settings.put("0:screen_off_timeout", String.valueOf(timeout));
    }

    public void startImActivity() {
        commands.add("startImActivity");
    }

    public void startSettingsActivity(String action) {
        commands.add("startSettingsActivity " + action);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1: reply.writeNoException(); reply.writeInt(getSettingValue(data.readInt(), data.readString(), data.readInt())); return true;
            case 2: setGameSetting(data.readString(), data.readInt(), data.readInt()); break;
            case 3: syncSetting(data.readString(), data.readInt()); break;
            case 4: reply.writeNoException(); reply.writeInt(getShowOnOtherApp(data.readString())); return true;
            case 5: setShowOnOtherApp(data.readString(), data.readInt() != 0); break;
            case 6: setGameList(data.createStringArrayList()); break;
            case 7: reply.writeNoException(); reply.writeInt(readSettings(data.readInt(), data.readString(), data.readInt())); return true;
            case 8: reply.writeNoException(); reply.writeInt(writeSettings(data.readInt(), data.readInt(), data.readString(), data.readString()) ? 1 : 0); return true;
            case 9: cancelImVibrate(); break;
            case 10: openFunction(data.readInt()); break;
            case 11: reply.writeNoException(); reply.writeString(getStringSetting(data.readString())); return true;
            case 12: setDormant(data.readInt()); break;
            case 13: startImActivity(); break;
            case 14: startSettingsActivity(data.readString()); break;
            default: return super.onTransact(code, data, reply, flags);
        }
        reply.writeNoException();
        return true;
    }

    public android.os.IBinder asBinder() {
        return this;
    }
}
