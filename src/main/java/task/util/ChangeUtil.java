/*
 * Turns app tasks into per-day TaskModel schedules, either singly or as a list, and drops tasks
 * that are not enabled. End times past midnight are wrapped into the next day, so an end at or
 * before the start marks a window that crosses midnight. One-off tasks keep only the days of the
 * current week that have not yet ended; weekly tasks keep every enabled day.
 */
package task.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import task.model.AppTaskModel;
import task.model.TaskModel;
import task.model.TimeModel;

public class ChangeUtil {
	/**
	 * 86400 seconds.
	 */
	final static int ONE_DAY = (24 * 60 * 60);// 一天的秒数

	/**
	 * 返回date是星期几
	 */
	public static int dayForWeek(Date date) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar numbers Sunday 1 to Saturday 7; this maps them to Monday 1 to Sunday 7, the
		// numbering that WeekDaySwitch.isEnable uses.
		return c.get(Calendar.DAY_OF_WEEK) == 1 ? 7 : c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * app定时任务转服务器定时任务模型（多个任务）
	 */
	public static List<TaskModel> changeModel(List<AppTaskModel> appTaskModels)
			throws Exception {
		// Stays null for null or empty input; if every task is disabled the result is an empty
		// list.
		List<TaskModel> taskModels = null;
		Date now = new Date();

		if (appTaskModels != null && appTaskModels.size() != 0) {
			taskModels = new ArrayList<TaskModel>();
			for (AppTaskModel appTaskModel : appTaskModels) {
				if (appTaskModel.getEnable() == 1) {
					TaskModel taskModel = new TaskModel();

					TimeModel timeModel = new TimeModel();// app定时任务模型转定时任务模型
					Map<Integer, TimeModel> timeMap = new HashMap<Integer, TimeModel>();
					timeModel.setStartTime(appTaskModel.getTime());
					int endTime = appTaskModel.getTime() + appTaskModel.getLen();
					// Example: 49200 + 75600 = 124800 > 86400, so the stored end is 38400. An end
					// of exactly 86400 is not wrapped.
					timeModel.setEndTime((endTime > ONE_DAY ? (endTime - ONE_DAY)
							: endTime));
					WeekDaySwitch weekDaySwitch = WeekDaySwitch
							.parse(appTaskModel.getWeekday());
					for (int i = 1; i <= 7; i++) {
						if (weekDaySwitch.isEnable(i)) {
							if (appTaskModel.getRepeat() == 1) {
								// The same TimeModel instance is stored under every enabled day,
								// so changing one day's entry changes them all.
								timeMap.put(i, timeModel);
							} else {//不重复任务需检查结束时间是否小于当前时间，小于则跳过
								// Milliseconds since midnight at a fixed 8-hour offset from UTC. It
								// is compared against the unwrapped endTime in milliseconds.
								long time = (now.getTime()+8*60*60 * 1000)%(24 * 60 * 60 * 1000);
								// A one-off task is kept for days later in this week, or for today
								// if its unwrapped end in milliseconds is after the current time
								// of day. Example: at 10:00 the time is 36,000,000 ms and an end
								// of 38400 s gives 38,400,000 ms, so the task is kept.
								if (dayForWeek(now) < i
										|| (dayForWeek(now) == i 
										&& (endTime*1000) > time)) {
									timeMap.put(i, timeModel);
								}
							}
						}
					}

					taskModel.setTimeMap(timeMap);
					taskModel.setTaskId(appTaskModel.getTaskId());

					taskModels.add(taskModel);
				}
			}
		}

		return taskModels;
	}
	
	/**
	 * app定时任务转服务器定时任务模型（单个任务）
	 */
	public static TaskModel changeModel(AppTaskModel appTaskModel)
			throws Exception {
		// Same conversion as the list version for a single task; it returns null when the task is
		// not enabled, and a null argument throws NullPointerException.
		Date now = new Date();
		if (appTaskModel.getEnable() == 1) {
			TaskModel taskModel = new TaskModel();

			TimeModel timeModel = new TimeModel();// app定时任务模型转定时任务模型
			Map<Integer, TimeModel> timeMap = new HashMap<Integer, TimeModel>();
			timeModel.setStartTime(appTaskModel.getTime());
			int endTime = appTaskModel.getTime() + appTaskModel.getLen();
			timeModel.setEndTime((endTime > ONE_DAY ? (endTime - ONE_DAY) : endTime));
			WeekDaySwitch weekDaySwitch = WeekDaySwitch.parse(appTaskModel
					.getWeekday());
			for (int i = 1; i <= 7; i++) {
				if (weekDaySwitch.isEnable(i)) {
					if(appTaskModel.getRepeat() == 1){
						timeMap.put(i, timeModel);
					}else{
						//不重复任务需检查结束时间是否小于当前时间，小于则跳过
						long time = (now.getTime()+8*60*60 * 1000)%(24 * 60 * 60 * 1000);
						if (dayForWeek(now) < i
								|| (dayForWeek(now) == i 
								&& (endTime*1000) > time)) {
							timeMap.put(i, timeModel);
						}
					}
					
				}
			}

			taskModel.setTimeMap(timeMap);
			taskModel.setTaskId(appTaskModel.getTaskId());
			return taskModel;
		}

		return null;
	}

	
}
