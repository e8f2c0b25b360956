/*
 * Callback that receives a map from event types to result codes.
 */
package app.stats;

import app.stats.util.StatsConfig;

import java.util.Map;

public interface ConfigCallback
{
  void onConfig(Map<StatsConfig.EventType, StatsConfig.ResultCode> results);
}
