/*
 * Converts the existing tasks and the new task with ChangeUtil. It then compares their windows day
 * by day for each existing task and returns the ID of the first existing task that conflicts, or
 * null. Windows that cross midnight are also checked against the other task's window on the next
 * day, with Sunday wrapping to Monday.
 */
package task.util;

import java.util.List;

import task.model.AppTaskModel;
import task.model.TaskModel;

/**
 * 检测任务规则类，检测新增的任务是否有冲突
 */
public class CheckTaskUtil {

	/**
	 * 检测任务是否有冲突
	 */
	public static String checkTask(List<AppTaskModel> appTaskList,
			AppTaskModel addAppTask) throws Exception {
		
		List<TaskModel> taskList = ChangeUtil.changeModel(appTaskList);
		TaskModel test = ChangeUtil.changeModel(addAppTask);
		String taskId=null;// 有冲突规则任务ID
		// A disabled new task, or a null or empty existing list, is reported as no conflict.
		if(test == null || taskList == null){
			return taskId;
		}
		
		for (TaskModel taskModel : taskList) {
			// The inner break only leaves the day loop, so this check stops the outer loop once a
			// conflict is found.
			if(taskId != null){
				break;
			}
			for (int i = 1; i <= 7; i++) {
				// A null value means the task is not scheduled on day i.
				Integer taskStart = taskModel.getTimeMap().get(i)==null?null:taskModel.getTimeMap().get(i).getStartTime();// 设备任务开始时间
				Integer testStart = test.getTimeMap().get(i)==null?null:(test.getTimeMap().get(i).getStartTime());// 测试任务开始时间
				Integer taskEnd = taskModel.getTimeMap().get(i)==null?null:(taskModel.getTimeMap().get(i).getEndTime());// 设备任务结束时间
				Integer testEnd = test.getTimeMap().get(i)==null?null:(test.getTimeMap().get(i).getEndTime());// 测试任务结束时间
				
				//1.1 设备任务跨天，与测试任务下一天的时间比较
				if (taskModel.getTimeMap().get(i) != null
						&& taskModel.getTimeMap().get(i).getStartTime() >= taskModel.getTimeMap().get(i).getEndTime()) {
					if (i == 7) {
						if(test.getTimeMap().get(1) != null && test.getTimeMap().get(1).getStartTime() != null &&
								test.getTimeMap().get(1).getEndTime() != null && test.getTimeMap().get(1).getStartTime() < test.getTimeMap().get(1).getEndTime() && 
								taskEnd > test.getTimeMap().get(1).getStartTime()){
							taskId = taskModel.getTaskId();
							break;
						}else{
							if (taskModel.getTimeMap().get(i).getStartTime() != null) {
								taskEnd = taskModel.getTimeMap().get(i).getStartTime() + ChangeUtil.ONE_DAY;
							}
						}
					} else {
						if(test.getTimeMap().get(i+1) != null && test.getTimeMap().get(i+1).getStartTime() != null &&
								test.getTimeMap().get(i+1).getEndTime() != null && test.getTimeMap().get(i+1).getStartTime() < test.getTimeMap().get(i+1).getEndTime() && 
								taskEnd > test.getTimeMap().get(i+1).getStartTime()){
							taskId = taskModel.getTaskId();
							break;
						}else{
							if (taskModel.getTimeMap().get(i).getStartTime() != null) {
								taskEnd = taskModel.getTimeMap().get(i).getStartTime() + ChangeUtil.ONE_DAY;
							}
						}
					}
				}
				
				//1.2 测试任务跨天，与设备任务下一天的时间比较
				if (test.getTimeMap().get(i) != null
						&& test.getTimeMap().get(i).getStartTime() >= test.getTimeMap().get(i).getEndTime()) {
					if (i == 7) {
						if(taskModel.getTimeMap().get(1) != null && taskModel.getTimeMap().get(1).getStartTime() != null &&
								taskModel.getTimeMap().get(1).getEndTime() != null && taskModel.getTimeMap().get(1).getStartTime() < taskModel.getTimeMap().get(1).getEndTime() && 
								testEnd > taskModel.getTimeMap().get(1).getStartTime()){
							taskId = taskModel.getTaskId();
							break;
						}else{
							if (taskModel.getTimeMap().get(i) != null) {
								testEnd = taskModel.getTimeMap().get(i).getStartTime() + ChangeUtil.ONE_DAY;
							}
						}
					} else {
						if(taskModel.getTimeMap().get(i+1) != null && taskModel.getTimeMap().get(i+1).getStartTime() != null &&
								taskModel.getTimeMap().get(i+1).getEndTime() != null && taskModel.getTimeMap().get(i+1).getStartTime() < taskModel.getTimeMap().get(i+1).getEndTime() && 
								testEnd > taskModel.getTimeMap().get(i+1).getStartTime()){
							taskId = taskModel.getTaskId();
							break;
						}else{
							if (taskModel.getTimeMap().get(i) != null) {
								testEnd = taskModel.getTimeMap().get(i).getStartTime() + ChangeUtil.ONE_DAY;
							}
						}
					}
				}
				
				//2 两个任务的时间段比较
				if (taskEnd != null && taskStart != null && testEnd != null && testStart != null && (
					(taskEnd > testStart && taskStart < testEnd) ||
					(taskEnd < testStart && (taskStart > testEnd)))) {// 开始结束时间有交集
					taskId = taskModel.getTaskId();
					break;
				}
			}
		}
		
		return taskId;
	}

	
}
