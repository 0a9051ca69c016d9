package task.model;

/**
 * 一天中的时间段模型（秒）：开始时间与结束时间，结束不大于开始时表示跨天
 */
public class TimeModel {

	private Integer startTime;// 开始时间
	private Integer endTime;// 结束时间

	public Integer getStartTime() {
		return startTime;
	}

	public void setStartTime(Integer startTime) {
		this.startTime = startTime;
	}

	public Integer getEndTime() {
		return endTime;
	}

	public void setEndTime(Integer endTime) {
		this.endTime = endTime;
	}

}
