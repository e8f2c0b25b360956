/*
 * Runs upload passes on a new thread per call. Each pass holds LOCK and first waits briefly for
 * the remote service. It then uploads LAUNCH if switched on, DEVICE always, and EVENT if switched
 * on. For each type it builds a JSON payload from a DAO, posts it, clears the stored records only
 * on HTTP 200, and records an EMP, OK or ERR code in the shared statusMap. The listener, if given,
 * receives that map.
 */
package analytics.upload;

import android.content.Context;

import app.stats.ConfigCallback;
import app.stats.DeviceInfo;
import app.stats.Logger;
import app.stats.util.HttpUploader;
import app.stats.util.RemoteProxy;
import app.stats.util.StatsConfig.EventType;
import app.stats.util.StatsConfig.ResultCode;
import app.stats.util.StatsPrefs;
import app.statistics.db.dao.DailyDao;
import app.statistics.db.dao.DeviceDao;
import app.statistics.db.dao.EventsDao;
import app.statistics.db.dao.ExceptionDao;
import app.statistics.db.dao.PageViewDao;

import java.util.HashMap;
import java.util.Map;

/**
 * 封装具体的数据组织和上传</br>
 */
public class UploadManager {

    /**
     * Serializes UploadTask runs so only one upload pass works on the DAOs at a time, whichever
     * thread started it.
     */
    private static final Object LOCK = new Object();

    private static UploadManager instance;

    /**
     * 统计发送数据的最终结果
     */
    private Map<EventType, ResultCode> statusMap;

    private UploadManager() {
        statusMap = new HashMap<EventType, ResultCode>();
    }

    /**
     * Synchronized so that concurrent first calls share one instance and therefore one statusMap.
     */
    public static synchronized UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    /**
     * @param listener
     *            设置监听器,可以为null
     * @param context
     *            上下文信息
     * @param force 强制上传数据
     */
    public synchronized void upload(ConfigCallback listener, Context context, boolean force) {
        // Each call starts its own thread rather than using TaskExecutor. The method's lock only
        // covers thread creation; overlapping tasks queue on LOCK inside run.
        new Thread(new UploadTask(listener, context, force)).start();
    }

    /**
     * 从数据库获取相应类型的数据json数据
     *
     * @param type
     *            数据类型
     * @param context
     *            上下文信息
     * @return json数据,为空时返回空字符串
     */
    private String buildPayload(EventType type, Context context) {
        String result = "";
        switch (type) {
            case LAUNCH:
                result = new DailyDao().getLaunchJson(context);
                break;
            case DEVICE:
                // DeviceDao returns a JSON object that is stringified here, while the other DAOs
                // return strings directly.
                result = new DeviceDao().getDeviceJson().toString();
                break;
            case PAGEVIEW:
                result = new PageViewDao().getPageViewJson(context);
                break;
            case EVENT:
                result = new EventsDao().getEventsJson(context);
                break;
            case EXCEPTION:
                result = new ExceptionDao().getExceptionJson(context);
                break;
            default:
                break;
        }
        // to avoid empty body returned.
        if ("{}".equalsIgnoreCase(result)) {
            // An empty JSON object, like an unhandled type, yields "", which makes uploadType skip
            // the request and report EMP.
            return "";
        }
        return result;
    }

    /**
     * 清空上传成功返回的数据
     *
     * @param type
     *            数据类型
     * @param content
     *            已上传的数据
     */
    public void clearRecords(EventType type, String content) {
        switch (type) {
            case LAUNCH:
                new DailyDao().deleteRecords();
                break;
            case DEVICE:
                new DeviceDao().markSent();
                break;
            case PAGEVIEW:
                new PageViewDao().deleteAll();
                break;
            case EVENT:
                // EVENT is the only type whose clearing receives the uploaded payload. The other
                // types clear through calls that take no payload.
                new EventsDao().deleteEvents(content);
                break;
            case EXCEPTION:
                new ExceptionDao().deleteAll();
                break;
            default:
                break;
        }
    }

    /**
     * 上传某一类型的统计数据,并且把结果保存到UploadManager.statusMap中去,只有当这个type上传成功，才会清除相关数据
     *
     * @param type
     *            数据类型
     * @param context
     *            上下文信息
     * @param force 强制上传数据
     */
    private void uploadType(EventType type, Context context, boolean force) {
        String data = buildPayload(type, context);
        // EMP is kept when the payload is empty, so no request is sent and nothing is cleared.
        ResultCode resultCode = ResultCode.EMP;
        Logger.debugIfEnabled("type = " + type + "\n content = " + data);
        if (data.length() > 0) {
            boolean result = sendRequest(context, data, type, force);
            if (result) {
                clearRecords(type, data);
                resultCode = ResultCode.OK;
            } else {
                if (type == EventType.EVENT) {
                    // EventLogger.sendLog stamps the last upload time just before calling upload;
                    // a failed EVENT post resets it to 0.
                    StatsPrefs.setLastUploadTime(context, 0);
                }
                resultCode = ResultCode.ERR;
            }

        }

        // The entry for this type is overwritten on every pass, but entries for types skipped this
        // pass keep their values from earlier passes.
        statusMap.put(type, resultCode);
    }

    /**
     * 发送HTTP请求
     *
     * @param context
     *            上下文信息
     * @param data
     *            上传的数据
     * @param type
     *            数据类型
     * @param force 强制上传数据
     * @return 是否成功
     */
    private boolean sendRequest(Context context,
                                String data, EventType type, boolean force) {
        int result = new HttpUploader(context).postJson(context, type.getValue(),
                data, force);
        Logger.info("http type = " + type.getValue() + ", result =" + result);

        // Only exactly 200 counts as success; any other code, including other 2xx codes, leaves
        // the records in place.
        return result == 200;
    }

    /**
     * 上传报文
     *
     */
    class UploadTask implements Runnable {

        private ConfigCallback listener = null;

        private Context context;
        private boolean force;

        public UploadTask(ConfigCallback listener, Context context, boolean force) {
            this.listener = listener;
            this.context = context;
            this.force = force;
        }

        public void waitForService(Context context) {
            // Polls at most three times, 500 ms apart (about 1.5 s). It returns either way, so the
            // upload goes ahead even if the service never appears.
            for (int i = 0; i < 3; i++) {
                if (RemoteProxy.getInstance(context).getService() != null) {
                    return;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            synchronized (LOCK) {
                Logger.debug("lwp run UploadThread ");
                try {
                    waitForService(context);

                    if (DeviceInfo.Switches.launchEnabled) {
                        // LAUNCH is always sent with force false, whatever flag the caller passed.
                        uploadType(EventType.LAUNCH, context, false);
                    }

                    uploadType(EventType.DEVICE, context, force);

                    if (DeviceInfo.Switches.eventEnabled) {
                        uploadType(EventType.EVENT, context, force);
                    }

                    if (listener != null) {
                        listener.onConfig(statusMap);
                    }
                } catch (Exception e) {
                    // An exception ends the pass at that point, so later types in the sequence are
                    // not attempted this time.
                    Logger.error(e.getMessage());
                } finally {
                    // notify must run while holding LOCK, which the enclosing synchronized block
                    // ensures. It wakes at most one thread waiting on that monitor.
                    LOCK.notify();
                }
            }
        }
    }
}
