/*
 * Sends add, query, update and delete requests for a device's record tasks and reports each
 * outcome to BaseManager's handler through sendMsg or responseError, with one message code per
 * operation: 2001 add, 2003 query, 2005 update, 2007 delete. Every public method has the same
 * shape. When isDebug() is true it posts a made-up result at once and makes no request. Otherwise
 * it builds a Volley success listener that parses the JSON reply with gson, an error listener,
 * and, for the write operations, a JSON body that carries the user token. A reply that fails to
 * parse is still posted, as a null result under the same code.
 */
package com.meldelin.app.ivycamera.manager.impl;

import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldelin.app.ivycamera.entity.device.AddTaskResult;
import com.meldelin.app.ivycamera.entity.device.DeleteTaskResult;
import com.meldelin.app.ivycamera.entity.device.QueryTaskResult;
import com.meldelin.app.ivycamera.entity.device.RecordTaskContent;
import com.meldelin.app.ivycamera.entity.device.UpdateTaskResult;
import com.meldelin.app.ivycamera.manager.BaseManager;
import com.meldelin.app.ivycamera.manager.ITaskManager;
import com.meldelin.app.ivycamera.util.RequestAddress;
import com.meldelin.creative.library.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class TaskManagerImpl extends BaseManager implements ITaskManager{

	protected static final String TAG = TaskManagerImpl.class.getSimpleName();

	/**
	 * The handler goes straight to BaseManager; results from the listeners below reach it through
	 * sendMsg and responseError.
	 */
	public TaskManagerImpl(Handler h) {
		super(h);
	}

	@Override
	public void addTask(String deviceID, RecordTaskContent taskContent) {
		// Debug mode skips the network and posts a success-shaped result with result code "0"
		// under the add code.
		if (isDebug()) {
			AddTaskResult result = new AddTaskResult();
			result.setResultCode("0");
			sendMsg(2001, result);
		} else {
			String url = RequestAddress.getInstance().getAddTask();
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					LogUtil.d(TAG, "addTask.onResponse: " + response.toString());
					AddTaskResult result = null;
					try {
						// If parsing throws, result stays null and the null is still posted under
						// 2001, so receivers of that code have to accept a null payload.
						result = gson.fromJson(response.toString(), AddTaskResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(2001, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "addTask.error: " + error.getMessage());
					responseError(2001, error);
				}
			};

			// The body nests the schedule under task_content: time from getAPITime, len, week as
			// the array from toBooleanJsonArray, type and the active flag. If any step throws, for
			// example on a null taskContent, the exception is only logged and the request still
			// goes out with the keys put so far.
			JSONObject body = new JSONObject();
			try {
				body.put("token", getUserToken());
				body.put("dev_id", deviceID);
				body.put("tag", taskContent.getTag());
				JSONObject taskJson = new JSONObject();
				taskJson.put("time", taskContent.getAPITime());
				taskJson.put("len", taskContent.getLen());
				taskJson.put("week", taskContent.getInnerWeekday().toBooleanJsonArray());
				taskJson.put("type", taskContent.getType());
				taskJson.put("active", taskContent.isEnable());
				body.put("task_content", taskJson);
			} catch (Exception e) {
				LogUtil.d(TAG, "addTask error.", e);
			}
			sendRequest(url, body, listener, errorListener, 40000, 1);
		}
	}

	@Override
	public void queryTask(String devID) {
		if (isDebug()) {
			sendMsg(2003, new QueryTaskResult());
		} else {
			// Query is a GET, so the token and device id go into the URL built by RequestAddress
			// instead of into a body.
			String url = RequestAddress.getInstance().getTaskList(getUserToken(), devID);
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					LogUtil.d(TAG, "queryTask.onResponse: " + response.toString());
					QueryTaskResult result = null;
					// The finally block posts under 2003 whether or not parsing threw, so a failed
					// parse sends null, the same as the other operations.
					try {
						result = gson.fromJson(response.toString(), QueryTaskResult.class);

					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						sendMsg(2003, result);
					}
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "queryTask.error: " + error.getMessage());
					responseError(2003, error);
				}
			};
			sendGetRequest(url, listener, errorListener);
		}
	}

	@Override
	public void updateTask(final String deviceID, final String taskID, final RecordTaskContent taskContent) {
		if (isDebug()) {
			UpdateTaskResult result = new UpdateTaskResult();
			result.setResultCode("0");
			result.setTaskID(taskID);
			result.setSourceTask(taskContent);
			sendMsg(2005, result);
		} else {
			String url = RequestAddress.getInstance().getUpdateTask();
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					LogUtil.d(TAG, "updateTask.onResponse: " + response.toString());
					UpdateTaskResult result = null;
					try {
						// The parsed reply is given back the taskID and taskContent of the call,
						// so the receiver of 2005 can match the answer to the task it changed; the
						// anonymous listeners capture these parameters, which is why they are
						// final.
						result = gson.fromJson(response.toString(), UpdateTaskResult.class);
						result.setSourceTask(taskContent);
						result.setTaskID(taskID);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(2005, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "updateTask.error: " + error.getMessage());
					// Only the update error path also passes a result to responseError, carrying
					// the task id and source task, so a failed update still identifies its task.
					UpdateTaskResult result = new UpdateTaskResult();
					result.setSourceTask(taskContent);
					result.setTaskID(taskID);
					responseError(2005, error, result);
				}
			};

			JSONObject body = new JSONObject();
			try {
				body.put("token", getUserToken());
				body.put("task_id", taskID);
				body.put("dev_id", deviceID);
				body.put("tag", taskContent.getTag());
				JSONObject taskJson = new JSONObject();
				taskJson.put("time", taskContent.getAPITime());
				taskJson.put("len", taskContent.getLen());
				taskJson.put("week", taskContent.getInnerWeekday().toBooleanJsonArray());
				taskJson.put("type", taskContent.getType());
				taskJson.put("active", taskContent.isEnable());
				body.put("task_content", taskJson);
			} catch (Exception e) {
				LogUtil.d(TAG, "updateTask error.", e);
			}
			sendRequest(url, body, listener, errorListener, 40000, 2);
		}
	}

	@Override
	public void deleteTask(String deviceID, String taskID) {
		if (isDebug()) {
			DeleteTaskResult result = new DeleteTaskResult();
			result.setResultCode("0");
			// The debug result echoes taskID so the receiver knows which task was removed.
			result.setTaskID(taskID);
			sendMsg(2007, result);
		} else {
			// Delete goes to the update address with method=del in the query string, and its body
			// carries only token, task_id and dev_id.
			String url = RequestAddress.getInstance().getUpdateTask() + "?method=del";
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					LogUtil.d(TAG, "deleteTask.onResponse: " + response.toString());
					DeleteTaskResult result = null;
					try {
						result = gson.fromJson(response.toString(), DeleteTaskResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(2007, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "deleteTask.error: " + error.getMessage());
					responseError(2007, error);
				}
			};

			JSONObject body = new JSONObject();
			try {
				body.put("token", getUserToken());
				body.put("task_id", taskID);
				body.put("dev_id", deviceID);
			} catch (Exception e) {
				LogUtil.d(TAG, "deleteTask error.", e);
			}
			sendRequest(url, body, listener, errorListener, 40000, 1);
		}
	}
}
