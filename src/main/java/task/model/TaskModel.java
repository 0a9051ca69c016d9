/*
 * Per-day schedule that ChangeUtil builds: the task ID plus a map from day 1 (Monday) to 7
 * (Sunday) to that day's time window. A missing key means the task does not run on that day.
 */
package task.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务模型
 */
public class TaskModel {

	private String taskId;
	private Map<Integer, TimeModel> timeMap = new HashMap<Integer, TimeModel>();// 定时任务(周几,时间模型)

	public Map<Integer, TimeModel> getTimeMap() {
		return timeMap;
	}

	public void setTimeMap(Map<Integer, TimeModel> timeMap) {
		this.timeMap = timeMap;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

}
