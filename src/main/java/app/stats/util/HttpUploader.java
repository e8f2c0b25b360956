package app.stats.util;

import android.content.Context;

import analytics.event.SessionRecord;
import app.stats.DeviceInfo;
import app.stats.Logger;
import net.rallaro.binder.NetProxyInterface;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts JSON to the statistics server through the vendor network proxy:
 * sendRequest(kind "config" or "upload", type code, app id, {"force"}, body) answers a map with the
 * HTTP status under "code" and the response body under "body".
 */
public class HttpUploader
{
  private final Context context;

  public HttpUploader(Context context)
  {
    this.context = context;
  }

  /** The config request; null when the proxy is not bound or the call fails. */
  public SessionRecord postJsonAuto(Context context, String json)
  {
    // The config request reuses the launch type code and is never forced.
    Map response = send("config", StatsConfig.EventType.LAUNCH.getValue(), json, false);
    if (response == null)
      return null;
    SessionRecord record = new SessionRecord();
    // The HTTP status goes into the count and the body into the label. These can be -1 and null.
    record.setCount(code(response));
    record.setLabel((String) response.get("body"));
    return record;
  }

  /** The HTTP status of an upload, -1 when it could not be sent. */
  public int postJson(Context context, String type, String json, boolean force)
  {
    Map response = send("upload", type, json, force);
    return response == null ? -1 : code(response);
  }

  private Map send(String kind, String type, String json, boolean force)
  {
    // The binding connects asynchronously, so early calls can get null here and send nothing.
    NetProxyInterface service = RemoteProxy.getInstance(context).getService();
    if (service == null)
      return null;
    Map<String, String> headers = new HashMap<>();
    headers.put("force", String.valueOf(force));
    try
    {
      return service.sendRequest(kind, type, DeviceInfo.appId, headers, json.getBytes(StandardCharsets.UTF_8));
    }
    catch (Exception e)
    {
      Logger.error("sendRequest error: " + e);
      return null;
    }
  }

  private static int code(Map response)
  {
    Object code = response.get("code");
    // A missing or non-Integer code reads as -1, the same as not sent.
    return code instanceof Integer ? (Integer) code : -1;
  }
}
