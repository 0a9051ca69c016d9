/*
 * Plain data holder for a task as the app sends it: a weekday bitmask, a start second within the
 * day, a length in seconds, a repeat flag, an enable flag and an ID. ChangeUtil reads it to build
 * TaskModel.
 */
package task.model;

/**
 * app传输的任务模型
 */
public class AppTaskModel {

	/**
	 * WeekDaySwitch.parse(int) decodes bit 0 as Monday through bit 6 as Sunday.
	 */
	private int weekday;// 星期几定时 0~127(bit)
	private int time;// 任务开始时间(当天秒数)
	private int len; // 任务时长(秒)
	private int repeat;// 取值1:每周重复
						// 其他:单次
	private int enable;// 取值 0:使能关闭
						// 1:使能开启
	private String taskId;// 任务ID

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public int getWeekday() {
		return weekday;
	}

	public void setWeekday(int weekday) {
		this.weekday = weekday;
	}

	public int getLen() {
		return len;
	}

	public void setLen(int len) {
		this.len = len;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

}
