/*
 * Builds one existing weekly task and one new task, times CheckTaskUtil.checkTask, and prints the
 * elapsed milliseconds and then either the conflicting task ID or a success message.
 */
package task;

import java.util.ArrayList;
import java.util.List;

import task.model.AppTaskModel;
import task.util.CheckTaskUtil;
import task.util.WeekDaySwitch;

public class Test {

	public static void main(String[] args) throws Exception {
		List<AppTaskModel> appTaskList = initTask();
		AppTaskModel test = initTestTask();
		long startTime = System.currentTimeMillis();
		String taskId =CheckTaskUtil.checkTask(appTaskList, test);
		System.out.println("耗时:"+(System.currentTimeMillis()-startTime));
		if (taskId != null) {
			System.out.println("第"+taskId+"个任务有冲突");
		} else {
			System.out.println("没有冲突，此任务配置成功");
		}
	}
	
	private static AppTaskModel initTestTask() {
		AppTaskModel atm=new AppTaskModel();
		atm.setEnable(1);
		// Start at 60000 seconds (16:40) and length 600, so the task ends at 60600; "0000001" is
		// Monday only, value 1.
		atm.setTime(60*1000);
		atm.setLen(60*10);
		atm.setRepeat(1);
		atm.setTaskId("");
		atm.setWeekday(WeekDaySwitch.parse("0000001").toDecimalismValue());
		return atm;
	}
	
	private static List<AppTaskModel> initTask() throws Exception{
		List<AppTaskModel> appTaskModels =new ArrayList<AppTaskModel>();
		AppTaskModel atm=new AppTaskModel();
		atm.setEnable(1);
		// Start 49200 plus length 75600 gives 124800, which wraps to 38400 on the next day;
		// "1111000" is Thursday to Sunday, value 120, so the Sunday window runs into Monday but
		// ends before 60000.
		atm.setTime(49200);
		atm.setLen(75600);
		atm.setRepeat(1);
		atm.setTaskId("88A3C7DA5171441F90551E95C8962480");
		atm.setWeekday(WeekDaySwitch.parse("1111000").toDecimalismValue());
		appTaskModels.add(atm);
		return appTaskModels;
	}
	
}
