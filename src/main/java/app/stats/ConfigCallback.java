package app.stats;

import app.stats.util.StatsConfig;

import java.util.Map;

public abstract interface ConfigCallback
{
  /**
   * Receives the result code for each event type.
   */
  public abstract void onConfig(Map<StatsConfig.EventType, StatsConfig.ResultCode> paramMap);
}
