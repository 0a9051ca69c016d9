package task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

import org.junit.Test;

import task.model.AppTaskModel;
import task.util.CheckTaskUtil;
import task.util.WeekDaySwitch;

public class TaskConflictTest {

	private static AppTaskModel task(String id, int start, int len, String week) {
		AppTaskModel t = new AppTaskModel();
		t.setEnable(1);
		t.setRepeat(1);
		t.setTime(start);
		t.setLen(len);
		t.setTaskId(id);
		t.setWeekday(WeekDaySwitch.parse(week).toDecimalismValue());
		return t;
	}

	@Test
	public void mainPrintsItsVerdict() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			task.Test.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString("UTF-8").contains("没有冲突，此任务配置成功"));
	}

	@Test
	public void overlapOnTheSameDayConflicts() throws Exception {
		AppTaskModel old = task("a", 3600, 3600, "0000001");
		assertEquals("a", CheckTaskUtil.checkTask(Collections.singletonList(old), task("", 5400, 600, "0000001")));
		assertNull(CheckTaskUtil.checkTask(Collections.singletonList(old), task("", 7200, 600, "0000001")));
		assertNull(CheckTaskUtil.checkTask(Collections.singletonList(old), task("", 5400, 600, "0000010")));
	}

	@Test
	public void overnightTaskConflictsWithTheNextMorning() throws Exception {
		// 23:00 for two hours on one day runs into 00:00-01:00 of the following day.
		AppTaskModel night = task("n", 82800, 7200, "0000001");
		String nextDay = "0000010";
		assertEquals("n", CheckTaskUtil.checkTask(Collections.singletonList(night), task("", 1800, 600, nextDay)));
		assertNull(CheckTaskUtil.checkTask(Collections.singletonList(night), task("", 7200, 600, nextDay)));
	}

	@Test
	public void sundayNightRunsIntoMondayMorningEitherWay() throws Exception {
		// 23:00 for two hours on Sunday wraps to 00:00-01:00 of Monday, the start of the week.
		AppTaskModel sunday = task("s", 82800, 7200, "1000000");
		String monday = "0000001";
		assertEquals("s", CheckTaskUtil.checkTask(Collections.singletonList(sunday), task("", 1800, 600, monday)));
		assertNull(CheckTaskUtil.checkTask(Collections.singletonList(sunday), task("", 5400, 600, monday)));
		AppTaskModel mondayEarly = task("m", 1800, 600, monday);
		assertEquals("m", CheckTaskUtil.checkTask(Collections.singletonList(mondayEarly), task("", 82800, 7200, "1000000")));
	}
}
