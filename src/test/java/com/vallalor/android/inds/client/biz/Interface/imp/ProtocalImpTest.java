/*
 * Drives ProtocalImp.SaveRequireNewData with line-based replies in a Robolectric run. It then
 * checks what lands in the IndsDBProvider tables and the default preferences. Each reply line is a
 * numeric kind, a colon and a value: the tests use kinds 101 and 102 plus JSON records of kinds 1,
 * 2 and 3. One test checks that a task, a template and a notice are stored and that a later status
 * change removes the task. The other checks that a rejected or malformed reply raises
 * DataDownLoadException and leaves both the tables and the stored timestamp untouched.
 */
package com.vallalor.android.inds.client.biz.Interface.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.vallalor.android.inds.client.biz.protocol.biz.ResponseOption;
import com.vallalor.android.inds.client.biz.protocol.biz.ResponseTemplate;
import com.vallalor.android.inds.client.biz.protocol.biz.call.DataDownLoadException;
import com.vallalor.android.inds.client.biz.protocol.biz.call.DataDownLoadSuccessFlag;
import com.vallalor.android.inds.client.sqlite.IndsDBProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProtocalImpTest {

	/**
	 * A kind-1 task record used by both tests; its templateId matches the template the first test
	 * sends.
	 */
	static final String TASK = "1:{\"id\":\"t1\",\"name\":\"巡检\",\"descr\":\"d\",\"addTime\":\"2026-12-01 09:00:00\","
			+ "\"startTime\":\"2026-12-01 09:00:00\",\"endTime\":\"2026-12-02 09:00:00\",\"templateId\":\"tp1\","
			+ "\"status\":1,\"sendType\":1,\"locationFlag\":0}";

	Context context;
	ProtocalImp protocal;

	@Before
	public void setUp() {
		// Registering the provider first lets count() and the implementation's writes resolve
		// through the content resolver.
		Robolectric.setupContentProvider(IndsDBProvider.class, IndsDBProvider.AUTHORITY);
		context = RuntimeEnvironment.getApplication();
		protocal = new ProtocalImp(context);
	}

	/**
	 * Each line gets a trailing newline, and the text is UTF-8 encoded so the Chinese fields
	 * arrive intact.
	 */
	static InputStream reply(String... lines) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			sb.append(line).append('\n');
		}
		return new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
	}

	/**
	 * Counts rows whose ID equals the given id, so 1 means stored and 0 means absent.
	 */
	int count(String table, String id) {
		Cursor c = context.getContentResolver().query(IndsDBProvider.GenerateUri(table), new String[] { "ID" },
				"ID=?", new String[] { id }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void replyOfTaskTemplateAndNoticeIsStoredThenTaskDeleted() throws Exception {
		DataDownLoadSuccessFlag flag = protocal.SaveRequireNewData(reply("101:1", "102:2026-12-15 10:00:00", TASK,
				"2:{\"id\":\"tp1\",\"title\":\"模板\",\"addTime\":\"2026-12-01 09:00:00\",\"status\":1,"
						+ "\"items\":[{\"id\":7,\"name\":\"结果\",\"type\":2,\"options\":[{\"index\":1,\"content\":\"好\"}]}]}",
				"3:{\"id\":\"n1\",\"title\":\"通知\",\"create_time\":\"2026-12-01 09:00:00\","
						+ "\"effective_time\":\"2026-12-01 09:00:00\",\"enterpriseName\":\"e\",\"content\":\"c\","
						+ "\"createrName\":\"x\",\"status\":1}"));

		assertTrue(flag.isUpdatedTask() && flag.isUpdatedTemplate() && flag.isUpdatedNotice());
		assertEquals(1, count("INDS_TASK", "t1"));
		assertEquals(1, count("INDS_NOTICE", "n1"));
		ResponseTemplate template = new TemplateImp(context).getTemplateJsonStringById("tp1");
		ResponseOption option = template.getItems().get(0).getOptions().get(0);
		assertEquals("好", option.getContent());
		// The value of the 102 line is kept as the task download timestamp.
		assertEquals("2026-12-15 10:00:00", PreferenceManager.getDefaultSharedPreferences(context)
				.getString("Preference_task_download_timestamp", null));

		// A kind-1 record with status 2 for an id already stored deletes that task instead of
		// storing it.
		protocal.SaveRequireNewData(reply("102:2026-12-16 10:00:00", "1:{\"id\":\"t1\",\"status\":2}"));
		assertEquals(0, count("INDS_TASK", "t1"));
	}

	@Test
	public void illegalUserAndBadLineStoreNothing() throws Exception {
		try {
			protocal.SaveRequireNewData(reply("101:101"));
			fail();
		} catch (DataDownLoadException e) {
			assertEquals(101, e.getCode());
		}
		try {
			// A line with no colon after two valid lines fails the whole reply with code 103.
			protocal.SaveRequireNewData(reply("102:2026-12-15 10:00:00", TASK, "not a line"));
			fail();
		} catch (DataDownLoadException e) {
			assertEquals(103, e.getCode());
		}
		// Neither the earlier valid task line nor its timestamp was kept, so a failing reply
		// stores nothing.
		assertEquals(0, count("INDS_TASK", "t1"));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context)
				.contains("Preference_task_download_timestamp"));
	}
}
