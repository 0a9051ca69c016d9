/*
 * Sends the account, profile, push, event, call-log, firmware and third-party-account requests of
 * the camera app to the cloud service and reports each reply back by integer message code. Each
 * request method builds its URL through RequestAddress, fills a JSON body where the endpoint takes
 * one, and hands a Volley success and error listener pair to a BaseManager send helper; the two
 * user-search methods instead build a JsonObjectRequest and queue it through HttpUtils. On success
 * a listener parses the reply with Gson into a result type and calls sendMsg with a fixed code,
 * and on a Volley failure it calls responseError with that same code, so a screen matches replies
 * by code alone. A parse failure is only logged, so the message still goes out with a null result.
 * The methods return before any reply arrives; local state is written only by getEventInfo(Long),
 * into the push DAO, and by updateUserProfile, into a shared-preference flag.
 */
package com.meldelin.app.ivycamera.manager.impl;

import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.meldelin.app.ipcamera.storage.PushModelDao;
import com.meldelin.app.ivycamera.DigestUtils;
import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.ListPage;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.entity.ThirdLoginResult;
import com.meldelin.app.ivycamera.entity.WirelessStatusResult;
import com.meldelin.app.ivycamera.entity.contact.GetPushListResult;
import com.meldelin.app.ivycamera.entity.device.CheckCameraFirmwareResult;
import com.meldelin.app.ivycamera.entity.device.CheckUpdateResult;
import com.meldelin.app.ivycamera.entity.device.EventInfo;
import com.meldelin.app.ivycamera.entity.device.GetCallLogList;
import com.meldelin.app.ivycamera.entity.device.GetUserBindListResult;
import com.meldelin.app.ivycamera.entity.device.LoginResult;
import com.meldelin.app.ivycamera.entity.device.UpdateUserProfileResult;
import com.meldelin.app.ivycamera.entity.device.UpgradeStateResult;
import com.meldelin.app.ivycamera.entity.device.UploadContactResult;
import com.meldelin.app.ivycamera.entity.device.UserInfoResult;
import com.meldelin.app.ivycamera.manager.BaseManager;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.storage.support.DaoFactory;
import com.meldelin.app.ivycamera.util.HttpUtils;
import com.meldelin.app.ivycamera.util.RequestAddress;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountManagerImpl extends BaseManager implements IAccountManager {
	
		/**
		 * Log tag for every LogUtil call in this class, built from the simple class name.
		 */
		protected static final String TAG = AccountManagerImpl.class.getSimpleName();
	
		/**
		 * The class keeps no state of its own besides TAG; the Handler goes to BaseManager, whose
		 * sendMsg and responseError every callback below uses to report back to the caller.
		 */
		public AccountManagerImpl(Handler handler) {
			super(handler);
		}

		/**
		 * Sends a GET whose URL carries the name, the password the caller has already hashed and
		 * the login way, all encoded by RequestAddress. The reply is parsed into LoginResult and
		 * posted under 3033, and a Volley failure is reported under the same 3033, so the screen
		 * waiting for login handles success, failure and a null result on one code.
		 */
		@Override
		public void login(String name, String md5password,int loginWay) {

			String url = RequestAddress.getInstance().getLoginUrl(name, md5password,loginWay);
					
			// Runs when Volley delivers the reply. If Gson throws on an unexpected shape, result
			// stays null and that null is still sent, so handlers of 3033 must check for null
			// before reading any field.
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "login.onResponse: " + response.toString());
		    		LoginResult result = null;
					try {
						result = gson.fromJson(response.toString(), LoginResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "login.onResponse error.", e);
					}
					sendMsg(3033, result);
				}
			};

			// Only the error's message is logged here; the whole VolleyError goes to responseError
			// so the receiver can still inspect it.
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "login.error: " + error.getMessage());
					responseError(3033, error);
				}
			};
			
			// Queues the GET through the BaseManager helper; login returns at once and the outcome
			// arrives later as a 3033 message.
			sendGetRequest(url, listener, errorListener);
		}
		
		 /**
		  * Recursively copies a JSONObject into the caller's map: nested objects become new
		  * HashMaps, arrays become Lists through arrayToList, and every other value, including
		  * JSONObject.NULL, is stored unchanged. Example: {"a":{"b":1},"c":[2]} fills the map with
		  * a mapped to {b=1} and c mapped to [2]. The HashMap does not keep the key order the
		  * JSONObject iterated in.
		  */
		 private void jsonToMap(JSONObject jsonObj,Map<String,Object> map) throws Exception{  
		       
		        Iterator<?> it = jsonObj.keys();  
		        while(it.hasNext()){  
		            String key = (String)it.next();  
		            Object obj = jsonObj.get(key);  
		            // The nested object is converted into its own map before being stored, so
		            // every object level of the result is a plain Java Map rather than a
		            // JSONObject.
		            if(obj instanceof JSONObject){  
		                Map<String,Object> tmpMap = new HashMap<String,Object>();  
		                jsonToMap((JSONObject)obj, tmpMap);  
		                map.put(key, tmpMap);  
		            }else if(obj instanceof JSONArray){  
		                List<Object> list = arrayToList((JSONArray)obj);  
		                    map.put(key, list);   
		            }else{  
		                map.put(key, obj);   
		            }  
		        }  
		    }  

		    /**
		     * Walks the array by index and turns each JSONObject element into a HashMap through
		     * jsonToMap; any other element, including an inner JSONArray, is added as is. So
		     * [[1,2],{"x":3}] becomes a list whose first item is still a JSONArray and whose
		     * second is the map {x=3}. The two methods call each other, so nesting depth is
		     * bounded only by the call stack.
		     */
		    private List<Object> arrayToList(JSONArray jsonArray) throws Exception{  
		        List<Object> list = new ArrayList<Object>();  
		        for(int i=0;i<jsonArray.length();i++){  
		            Object obj = jsonArray.get(i);  
		            if(obj instanceof JSONObject){  
		                // Fetches the element again as a JSONObject by index; it is the same value
		                // obj already holds, read through the typed getter instead of a cast.
		                JSONObject object = jsonArray.getJSONObject(i);  
		                Map<String,Object> map = new HashMap<String,Object>();  
		                jsonToMap(object, map);  
		                list.add(map);  
		            }else{  
		                list.add(obj);  
		            }  
		        }  
		        return list;  
		    }  
		
		/**
		 * GET with the token inside the URL; the reply becomes a UserInfoResult posted under 3001,
		 * or null if parsing fails.
		 */
		@Override
		public void getUserInfo(String token) {

			String url = RequestAddress.getInstance().getUserInfoUrl(token);
					
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "getUserInfo.onResponse: " + response.toString());
		    		UserInfoResult result = null;
					try {
						result = gson.fromJson(response.toString(), UserInfoResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3001, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "getUserInfo.error: " + error.getMessage());
					responseError(3001, error);
				}
			};
			
			sendGetRequest(url, listener, errorListener);
		}
	
		/**
		 * Fetches the token's binding list as a GetUserBindListResult under 3065, following the
		 * same parse-or-null pattern as login.
		 */
		@Override
		public void getUserBindInfo(String token) {

			String url = RequestAddress.getInstance().getUserBindInfoUrl(token);
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "getUserBindInfo.onResponse: " + response.toString());
					GetUserBindListResult result = null;
					try {
						result = gson.fromJson(response.toString(), GetUserBindListResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3065, result);
				}
			};
			
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "getUserBindInfo.error: " + error.getMessage());
					responseError(3065, error);
				}
			};
			
			sendGetRequest(url, listener, errorListener);
		}
		
		/**
		 * Unlike the GET lookups, the token and the new nickname travel in a JSON body sent
		 * through sendRequest with the arguments 40000 and 2, the same pair the gender, password,
		 * head-URL and firmware edits pass. The reply is a plain ResponseResult under 3017.
		 */
		@Override
		public void updateUserInfoNickname(String token, String nick_name) {

			String url = RequestAddress.getInstance().getUpdateUserInfoUrl();
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "updateUserInfoNickname.onResponse: " + response.toString());
		    		ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3017, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "updateUserInfoNickname.error: " + error.getMessage());
					responseError(3017, error);
				}
			};
			
			// The body is filled after the listeners are built and before sending; if a put
			// throws, the exception is only logged and the body is sent with whatever keys it
			// already holds.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("token", token);
				// A null nickname is not stored: Android's JSONObject.put removes the key for a
				// null value, so the body would then carry only the token.
				jsonObject.put("nick_name", nick_name);
			} catch (Exception e) {
				LogUtil.e(TAG, "updateDeviceAlias error.", e);
			}
			
			sendRequest(url, jsonObject, listener, errorListener, 40000, 2);
		}

		/**
		 * Sends the token and the integer gender to the same user-info endpoint as the nickname
		 * edit; only the body key and the reply code 3019 differ, so each field update is reported
		 * separately.
		 */
		@Override
		public void updateUserInfoGender(String token, int gender) {
			String url = RequestAddress.getInstance().getUpdateUserInfoUrl();
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "updateUserInfoGender.onResponse: " + response.toString());
		    		ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3019, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "updateUserInfoGender.error: " + error.getMessage());
					responseError(3019, error);
				}
			};
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("token", token);
				jsonObject.put("gender", gender);
			} catch (Exception e) {
				LogUtil.e(TAG, "updateUserInfoGender error.", e);
			}
			
			sendRequest(url, jsonObject, listener, errorListener, 40000, 2);
		}

		/**
		 * Changes the password with a body of token, the old password and the new one. The two
		 * passwords are treated differently: old_pwd is sent exactly as the caller gave it, while
		 * new_pwd is transformed here, so the reply under 3005 depends on the caller passing
		 * old_pwd in the form the server compares.
		 */
		@Override
		public void updatePassword(String token, String old_pwd, String new_pwd) {
			String url = RequestAddress.getInstance().updatePasswordUrl();
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "updatePassword.onResponse: " + response.toString());
		    		ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3005, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "updatePassword.error: " + error.getMessage());
					responseError(3005, error);
				}
			};
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("token", token);
				jsonObject.put("pwd", old_pwd);
				// The new password goes through DigestUtils.encryptPassword with the "cloud"
				// argument before it is sent; a caller that transformed new_pwd itself would have
				// it transformed twice.
				jsonObject.put("new_pwd", DigestUtils.encryptPassword(new_pwd, "cloud"));
			} catch (Exception e) {
				LogUtil.e(TAG, "updateDeviceAlias error.", e);
			}
			
			sendRequest(url, jsonObject, listener, errorListener, 40000, 2);
		}

		/**
		 * Posts the token and head value to the server prefix joined with a fixed path instead of
		 * a RequestAddress builder method, and reports under 3011. updateUserInfoHeadUrl sends the
		 * same two fields to the user-info endpoint under 3021, so callers pick the method by the
		 * code they wait for.
		 */
		@Override
		public void updateHeadImage(String token, String head) {
			String url = RequestAddress.getInstance().getServerPrefix()+"/victoria/token";
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "updateHeadImage.onResponse: " + response.toString());
		    		ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3011, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "updateHeadImage.error: " + error.getMessage());
					responseError(3011, error);
				}
			};
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("token", token);
				jsonObject.put("head", head);
			} catch (Exception e) {
				LogUtil.e(TAG, "updateHeadImage error.", e);
			}
			
			sendPostRequest(url, jsonObject, listener, errorListener);
		}

		/**
		 * Posts only software_id to the same fixed path that updateHeadImage uses; the reply is
		 * told apart only by its code 3013, since both methods parse into ResponseResult.
		 */
		@Override
		public void getAppNewVersion(String software_id) {
			String url = RequestAddress.getInstance().getServerPrefix()+"/victoria/token";
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "getAppNewVersion.onResponse: " + response.toString());
		    		ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3013, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "getAppNewVersion.error: " + error.getMessage());
					responseError(3013, error);
				}
			};
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("software_id", software_id);
			} catch (Exception e) {
				LogUtil.e(TAG, "getAppNewVersion error.", e);
			}
			
			sendPostRequest(url, jsonObject, listener, errorListener);
		}

		/**
		 * dev_id, alias and roleLevel are final so the anonymous listener can capture them. They
		 * are written onto the parsed CheckCameraFirmwareResult, so the receiver of 3015 knows
		 * which camera an answer belongs to even when checks for several cameras are in flight at
		 * once.
		 */
		@Override
		public void getCameraVersion(final String dev_id, String token, final String alias, final Integer roleLevel ) {
			String url = RequestAddress.getInstance().getCameraVersionUrl(dev_id, token);
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "getCameraVersion.onResponse: " + response.toString());
					CheckCameraFirmwareResult result = null;
					try {
						result = gson.fromJson(response.toString(), CheckCameraFirmwareResult.class);
						// If Gson yields null here, the first setter throws, the catch logs it and
						// a null result is sent, so a 3015 handler cannot tell which camera's
						// check failed.
						result.setDeviceId(dev_id);
						result.setAlias(alias);
						result.setRoleLevel(roleLevel);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3015, result);
				}
			};
			
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "getCameraVersion.error: " + error.getMessage());
					responseError(3015, error);
				}
			};
			
			sendGetRequest(url, listener, errorListener);
		}

		/**
		 * Sends the token and head value in a body to the user-info endpoint with the same
		 * sendRequest arguments as the other profile edits, reporting under 3021.
		 */
		@Override
		public void updateUserInfoHeadUrl(String token, String head) {
			String url = RequestAddress.getInstance().getUpdateUserInfoUrl();
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "updateUserInfoHeadUrl.onResponse: " + response.toString());
		    		ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3021, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "updateUserInfoHeadUrl.error: " + error.getMessage());
					responseError(3021, error);
				}
			};
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("token", token);
				jsonObject.put("head", head);
			} catch (Exception e) {
				LogUtil.e(TAG, "updateUserInfoHeadUrl error.", e);
			}
			
			sendRequest(url, jsonObject, listener, errorListener, 40000, 2);
		}

		/**
		 * The url parameter is the firmware location sent inside the body, which is why the
		 * endpoint address is held in request_url. svn_version is an Integer and md5 a String; a
		 * null in either is dropped from the body by JSONObject.put rather than sent as a JSON
		 * null. Reply under 3023.
		 */
		@Override
		public void updateFirmwareVersion(String token, String dev_id, String url, Integer svn_version, String md5) {
			String request_url = RequestAddress.getInstance().UpdateFirmwareUrl();
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "updateFirmwareVersion.onResponse: " + response.toString());
		    		ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3023, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "updateFirmwareVersion.error: " + error.getMessage());
					responseError(3023, error);
				}
			};
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("token", token);
				jsonObject.put("dev_id", dev_id);
				jsonObject.put("url", url);
				jsonObject.put("svn_version", svn_version);
				jsonObject.put("md5", md5);
			} catch (Exception e) {
				LogUtil.e(TAG, "updateFirmwareVersion error.", e);
			}
			
			sendRequest(request_url, jsonObject, listener, errorListener, 40000, 2);
		}

		/**
		 * Asks the update endpoint about svnVersion, softwareId and platform, then stamps all
		 * seven arguments back onto the CheckUpdateResult before posting 3027. Example: two
		 * cameras checked at once produce two 3027 messages, each carrying its own dev_id, alias,
		 * role level and version, so the handler can match each to its camera without tracking
		 * request order.
		 */
		@Override
		public void checkCameraIsNew(final int svnVersion, final long softwareId, final String platform, final String dev_id, final String alias, final Integer roleLevel, final String version) {
			String url = RequestAddress.getInstance().checkCameraIsNew(svnVersion, softwareId, platform);
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "checkCameraIsNew.onResponse: " + response.toString());
					CheckUpdateResult result = null;
					try {
						// Every setter runs inside the same try, so a null parse result makes the
						// first setter throw and the handler receives null instead of a partly
						// stamped object.
						result = gson.fromJson(response.toString(), CheckUpdateResult.class);
						result.setDevId(dev_id);
						result.setPlatform(platform);
						result.setiSoftwareId(softwareId);
						result.setiSvnVersion(svnVersion);
						result.setiAlias(alias);
						result.setiRoleLevel(roleLevel);
						result.setVersion(version);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3027, result);
				}
			};
			
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "checkCameraIsNew.error: " + error.getMessage());
					responseError(3027, error);
				}
			};
			
			sendGetRequest(url, listener, errorListener);
		}

		/**
		 * Builds its URL with the same checkCameraIsNew builder, so app and camera checks hit one
		 * endpoint and differ only in the arguments passed; the result is not stamped with
		 * anything and goes out under 3029.
		 */
		@Override
		public void checkAppIsNew(int svnVersion, long softwareId, String platform) {
			String url = RequestAddress.getInstance().checkCameraIsNew(svnVersion, softwareId, platform);
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "checkAppIsNew.onResponse: " + response.toString());
					CheckUpdateResult result = null;
					try {
						result = gson.fromJson(response.toString(), CheckUpdateResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3029, result);
				}
			};
			
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "checkAppIsNew.error: " + error.getMessage());
					responseError(3029, error);
				}
			};
			
			sendGetRequest(url, listener, errorListener);
		}

		/**
		 * Builds the body first, then the listeners. Besides posting 3031, an accepted reply sets
		 * a per-account boolean preference, and this is one of only two places in the class that
		 * write local state. It passes 1 as the last sendRequest argument where the nickname edit
		 * passes 2.
		 */
		@Override
		public void updateUserProfile(String token, String nick_name) {
			String url = RequestAddress.getInstance().getUpdateUserInfoUrl();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("token", token);
				// JSONObject.put would drop a null value anyway; with the check written out, a
				// null nick_name plainly yields a body holding only the token.
				if(nick_name!=null)
				{
					jsonObject.put("nick_name", nick_name);
				}
				
			} catch (Exception e) {
				LogUtil.e(TAG, "updateUserProfile error.", e);
			}
			
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "updateUserProfile.onResponse: " + response.toString());
					UpdateUserProfileResult result = null;
					try {
						result = gson.fromJson(response.toString(), UpdateUserProfileResult.class);

						// the profile counts as added when the server accepts it or reports it as already set
						if (result.isOK()||result.getResultCode().equals("10020084"))
						{
							// account_id is read when the reply arrives, not when the request was
							// sent. Example: with "42" stored, the flag key is "Add_Profile_42".
							// If isOK is false and getResultCode returns null, the condition
							// throws, the catch logs it, the flag stays unset and the message is
							// still sent.
							String accountId=MySharedPreference.getInstance().getStringValue("account_id");
							String name="Add_Profile_"+accountId;
							MySharedPreference.getInstance().setBooleanValue(name, true);
							
						}
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3031, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "updateUserProfile.error: " + error.getMessage());
					responseError(3031, error);
				}
			};
			
			sendRequest(url, jsonObject, listener, errorListener, 40000, 1);
		}

		/**
		 * Registers this app install for pushes by posting software_id, provider, client id,
		 * device type and token; the reply comes back under 3035. Only JSONException is caught
		 * while filling the body.
		 */
		@Override
		public void registerPush(long software_id, String provider, String client_id, String dev_type, String token) {
			String url = RequestAddress.getInstance().getRegisterPushUrl();
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("software_id", software_id);
				jsonObject.put("provider", provider);
				jsonObject.put("client_id", client_id);
				jsonObject.put("dev_type", dev_type);
				jsonObject.put("token", token);
			} catch (JSONException e) {
				LogUtil.e(TAG, "registerPush error.", e);
			}
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "registerPush.onResponse: " + response.toString());
					ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3035, result);
				}
			};
			
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "registerPush.error: " + error.getMessage());
					responseError(3035, error);
				}
			};
			
			sendPostRequest(url, jsonObject, listener, errorListener);
		}

		/**
		 * Sends the same five fields as registerPush to the unregister URL with "?method=del"
		 * appended, as a POST, and reports under 3045. The same query suffix appears on every
		 * delete-style request in this class.
		 */
		@Override
		public void unRegisterPush(long software_id, String provider, String client_id, String dev_type, String token) {
			String url = RequestAddress.getInstance().getUnRegisterPushUrl()+"?method=del";
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("software_id", software_id);
				jsonObject.put("provider", provider);
				jsonObject.put("client_id", client_id);
				jsonObject.put("dev_type", dev_type);
				jsonObject.put("token", token);
			} catch (JSONException e) {
				LogUtil.e(TAG, "unRegisterPush error.", e);
			}
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "unRegisterPush.onResponse: " + response.toString());
					ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3045, result);
				}
			};
			
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "unRegisterPush.error: " + error.getMessage());
					responseError(3045, error);
				}
			};
			
			sendPostRequest(url, jsonObject, listener, errorListener);
		}

		/**
		 * The contents of mobile choose the channel: any value containing "@" asks for an email
		 * code, anything else for an SMS code, both with the "forgetpwd" purpose and both reported
		 * under 3037. A null mobile throws on contains before any request is made, and nothing
		 * here catches it.
		 */
		@Override
		public void getFindPwdSmsCode(String mobile) {
			String url = null;
			if (mobile.contains("@")) {
				url = RequestAddress.getInstance().getEmailRegisterCodeURL(mobile, "forgetpwd");
			} else {
				url = RequestAddress.getInstance().getFindPwdSmsCode(mobile, "forgetpwd");
			}
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "getFindPwdSmsCode.onResponse: " + response.toString());
		    		ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3037, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "getFindPwdSmsCode.error: " + error.getMessage());
					responseError(3037, error);
				}
			};
			
			sendGetRequest(url, listener, errorListener);
		}

		/**
		 * Requests a registration code by SMS under 3039; getEmailRegisterSms reports under the
		 * same 3039, so one registration screen can serve both channels.
		 */
		@Override
		public void getRegisterSmsCode(String mobile) {
			String url = RequestAddress.getInstance().getregistrationSmsCode(mobile, "registration");
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "getRegisterSmsCode.onResponse: " + response.toString());
		    		ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3039, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "getRegisterSmsCode.error: " + error.getMessage());
					responseError(3039, error);
				}
			};
			
			sendGetRequest(url, listener, errorListener);
		}

		/**
		 * Requests a code for the new number with the "modifysecond" purpose, reported under 3067.
		 */
		@Override
		public void getNewBindPhoneSmsCode(String mobile) {
			String url = RequestAddress.getInstance().getregistrationSmsCode(mobile, "modifysecond");
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "getNewBindPhoneSmsCode.onResponse: " + response.toString());
		    		ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3067, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "getNewBindPhoneSmsCode.error: " + error.getMessage());
					responseError(3067, error);
				}
			};
			
			sendGetRequest(url, listener, errorListener);
		}

		/**
		 * Requests a code for the currently bound number with the "modifyfirst" purpose, reported
		 * under 3069. updatePhone sends the old number's code as first_code, so this code has to
		 * be in hand before that call.
		 */
		@Override
		public void getOldBindPhoneSmsCode(String mobile) {
			String url = RequestAddress.getInstance().getregistrationSmsCode(mobile, "modifyfirst");
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "getOldBindPhoneSmsCode.onResponse: " + response.toString());
		    		ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3069, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "getOldBindPhoneSmsCode.error: " + error.getMessage());
					responseError(3069, error);
				}
			};
			
			sendGetRequest(url, listener, errorListener);
		}

		/**
		 * Binds a phone number by posting it with the SMS code. The token comes from
		 * getUserToken() rather than a parameter, so the request carries whatever token the base
		 * class holds at call time. Reply under 3071.
		 */
		@Override
		public void bindPhone(String mobile, String code) {
			String url = RequestAddress.getInstance().getBindPhoneUrl();
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "bindPhone.onResponse: " + response.toString());
		    		ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3071, result);
				}
			};
			
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "bindPhone.error: " + error.getMessage());
					responseError(3071, error);
				}
			};
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("mobile", mobile);
				jsonObject.put("code", code);
				jsonObject.put("token", getUserToken());
			} catch (Exception e) {
				LogUtil.e(TAG, "registerUser error.", e);
			}
			
			sendPostRequest(url, jsonObject, listener, errorListener);
		}
	
		/**
		 * Checks the old number's code with a GET that carries both values in the URL, reporting
		 * under 3073.
		 */
		@Override
		public void verifyOldPhone(String mobile,String code) {
			String url = RequestAddress.getInstance().getVerifyOldPhoneUrl(mobile,code);
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "verifyOldPhone.onResponse: " + response.toString());
		    		ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3073, result);
				}
			};
			
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "verifyOldPhone.error: " + error.getMessage());
					responseError(3073, error);
				}
			};
			
			sendGetRequest(url, listener, errorListener);
		}

		/**
		 * The only request in this class sent with sendPutRequest. The new number and its code go
		 * under "mobile" and "code", while the old number and its code go under "account" and
		 * "first_code"; swapping the argument order sends the old pair as the new one. Reply under
		 * 3075.
		 */
		@Override
		public void updatePhone(String newmobile,String newcode,String oldmobile,String oldcode) {
			String url = RequestAddress.getInstance().getUpdatePhoneUrl();
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "upfdatePhone.onResponse: " + response.toString());
		    		ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3075, result);
				}
			};
			
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "upfdatePhone.error: " + error.getMessage());
					responseError(3075, error);
				}
			};
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("mobile", newmobile);
				jsonObject.put("code", newcode);
				jsonObject.put("account", oldmobile);
				jsonObject.put("first_code", oldcode);
			} catch (Exception e) {
				LogUtil.e(TAG, "upfdatePhone error.", e);
			}
			
			sendPutRequest(url, jsonObject, listener, errorListener);
		}

		/**
		 * Registers by email or mobile depending on isEmail, reporting either way under 3041. For
		 * email the name and password are built into the URL and sent by GET; for mobile they go
		 * with the SMS code in a POST body to the plain registration URL.
		 */
		@Override
		public void registerUser(String name, String pwd, String  sms, boolean isEmail) {
			String url = null;
			if (isEmail) {
				url = RequestAddress.getInstance().getEmailRegisterUrl(name, pwd);
			} else {
				url = RequestAddress.getInstance().getRegisterUrl();
			}
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "registerUser.onResponse: " + response.toString());
		    		ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3041, result);
				}
			};
			
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "registerUser.error: " + error.getMessage());
					responseError(3041, error);
				}
			};
			
			// Both branches add "type" = "registration"; the email branch leaves out "code", so
			// sms may be null there.
			JSONObject jsonObject = new JSONObject();
			try {
				if (isEmail) {
					jsonObject.put("email", name);
					jsonObject.put("pwd", pwd);
				} else {
					jsonObject.put("mobile", name);
					jsonObject.put("pwd", pwd);
					jsonObject.put("code", sms);
				}
				jsonObject.put("type", "registration");
			} catch (Exception e) {
				LogUtil.e(TAG, "registerUser error.", e);
			}
			
			// The body built above is sent only on the mobile path; the email GET relies entirely
			// on the URL that getEmailRegisterUrl produced.
			if (isEmail) {
				sendGetRequest(url, listener, errorListener);
			} else {
				sendPostRequest(url, jsonObject, listener, errorListener);
			}
		}

		/**
		 * Resets a password with the emailed or texted code, posting to the reset URL and
		 * reporting under 3043. Unlike updatePassword, the new password goes into "new_pwd"
		 * exactly as the caller passed it.
		 */
		@Override
		public void resetUserPwd(String name, String pwd, String sms) {
			String url = RequestAddress.getInstance().getResetUserPwdUrl();
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "resetUserPwd.onResponse: " + response.toString());
		    		ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3043, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "resetUserPwd.error: " + error.getMessage());
					responseError(3043, error);
				}
			};
			
			JSONObject jsonObject = new JSONObject();
			try {
				// A name containing "@" is filed under "email" and any other under "mobile"; a
				// null name throws here and is caught by the Exception handler below, so the body
				// is then sent holding no name or code.
				if (name.contains("@")) {
					jsonObject.put("email", name);
				} else {
					jsonObject.put("mobile", name);
				}
				jsonObject.put("new_pwd", pwd);
				jsonObject.put("code", sms);
			} catch (Exception e) {
				LogUtil.e(TAG, "resetUserPwd error.", e);
			}
			sendPostRequest(url, jsonObject, listener, errorListener);
		}

		/**
		 * Fetches alarm events for one device older or newer than lastTime, as the server defines
		 * it, and reports under 3046. lastTime is turned into a string with toString, so a null
		 * throws before any request. This variant does not write to the local cache, unlike
		 * getEventInfo(Long).
		 */
		@Override
		public void getEventInfo(ListPage pageInfo, String deviceID, Long lastTime) {
			String url = RequestAddress.getInstance().getPushInfoUrl(getUserToken(), lastTime.toString(), deviceID);
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "getEventInfo.onResponse: " + response.toString());
		    		GetPushListResult result = null;
					try {
						result = gson.fromJson(response.toString(), GetPushListResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3046, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "getEventInfo.error: " + error.getMessage());
					responseError(3046, error);
				}
			};
			
			sendGetRequest(url, listener, errorListener);
		}

	/**
	 * Builds the call-log URL from the device id, the base class token, the type and
	 * time.toString(); a null time throws before any request. The reply is parsed into
	 * GetCallLogList and posted under 3063.
	 */
	@Override
	public void getCallLogList(String deviceid,String token,int type,Long time,boolean result) {
		String url=RequestAddress.getInstance().getCallLogListURL(deviceid,getUserToken(),type,time.toString());
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.i(TAG, "getCallLogList.onResponse: " + response.toString());
				GetCallLogList result=null;
				try {
					// A parse failure is logged, and the message still goes out with a
					// null result.
					result=gson.fromJson(response.toString(), GetCallLogList.class);
				} catch (Exception e) {
					LogUtil.e(TAG, "parse result error.", e);
				}
				sendMsg(3063, result);
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e(TAG, "getCallLogList.onErrorResponse:"+error.getMessage());
				responseError(3063, error);
			}
		};
		sendGetRequest(url, listener, errorListener);
		
	}
		
	/**
	 * Fetches events for the whole account after lastTime, posted under 3046 like the per-device
	 * variants. When isEnableDBCache() is true, a parsed reply is also written to the local push
	 * store through savePush2local before the message is sent.
	 */
	@Override
	public void getEventInfo(Long lastTime) {
		String url = RequestAddress.getInstance().getPushInfoUrl(getUserToken(), lastTime.toString());
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				LogUtil.i(TAG, "getEventInfo.onResponse: " + response.toString());
	    		GetPushListResult result = null;
				try {
					result = gson.fromJson(response.toString(), GetPushListResult.class);
					// The cache write sits inside the same try as parsing, so a DAO exception is
					// logged like a parse error; result already holds the parsed object, so the
					// message still carries it.
					if (isEnableDBCache()) {
						savePush2local(result);
					}
				} catch (Exception e) {
					LogUtil.e(TAG, "parse result error.", e);
				}
				sendMsg(3046, result);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			// This error path posts 3046 without logging, unlike the other getEventInfo variants.
			public void onErrorResponse(VolleyError error) {
				responseError(3046, error);
			}
		};
		
		sendGetRequest(url, listener, errorListener);
	}

	/**
	 * Delegates with no page and the current time in milliseconds as lastTime, so the request is
	 * made relative to the moment of the call.
	 */
	@Override
	public void getEventInfo(String deviceID) {
		getEventInfo(null, deviceID, System.currentTimeMillis());
	}
	
	/**
	 * Stores a fetched event list in the local push table, leaving the list's own objects changed.
	 * It does nothing for a null result, a result that is not OK or a missing event list; an empty
	 * list passes both checks and simply writes nothing.
	 */
	protected void savePush2local(GetPushListResult result) {
		LogUtil.d(TAG, "savePush2local begin.");
		if (null == result || !result.isOK()) {
			LogUtil.d(TAG, "savePush2local end, result is or not ok.");
			return;
		}
		if (null == result.getEventList()) {
			LogUtil.d(TAG, "savePush2local end, event list is null.");
			return;
		}
		
		List<EventInfo> list = result.getEventList();
		LogUtil.d(TAG, "savePush2local list.size: " + list.size());
		
		// A new DAO is taken from DaoFactory on each call and used only for this batch.
		PushModelDao dao = DaoFactory.createPushMessageDao();
		
		for (EventInfo pushModel : list) {
			// Events that arrive without a title get one from string resources so stored rows
			// always show text. Example: an untitled event with alarm_type 1 gets the
			// found_object_move text; one with 2, or any other value, gets the_camera_cover. The
			// title is set on the same EventInfo that stays in the result, so the 3046 receiver
			// sees it as well.
			if (TextUtils.isEmpty(pushModel.getTitle())) {
				String title = "";
				if (1 == pushModel.getAlarm_type()) {
					title = MyApplication.getInstance().getString(R.string.found_object_move);
				} else {
					title = MyApplication.getInstance().getString(R.string.the_camera_cover);
				}
				pushModel.setTitle(title);
			}
			
			// Each event is written with insertOrReplace, one call per event in list order.
			dao.insertOrReplace(pushModel);
		}
		LogUtil.d(TAG, "savePush2local end.");
	}
	
	/**
	 * Sends the token in a body to the clear-token URL with "?method=del" and 1 as the last
	 * sendRequest argument, reporting under 3048.
	 */
	@Override
	public void clearToken(String token){
		String url = RequestAddress.getInstance().getClearTokenUrl()+"?method=del";
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				LogUtil.i(TAG, "clear Token: " + response.toString());
	    		ResponseResult result = null;
				try {
					result = gson.fromJson(response.toString(), ResponseResult.class);
				} catch (Exception e) {
					LogUtil.e(TAG, "parse result error.", e);
				}
				sendMsg(3048, result);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				LogUtil.e(TAG, "resetUserPwd.error: " + error.getMessage());
				responseError(3048, error);
			}
		};
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
		} catch (Exception e) {
			LogUtil.e(TAG, "resetUserPwd error.", e);
		}
		sendRequest(url, jsonObject, listener, errorListener, 40000, 1);
	}

         /**
          * Deletes alarms by id range. The parameters arrive as end then start, so callers must
          * pass the larger id first; a start greater than end produces an empty alarm_ids array
          * that is still sent. Reply under 3049, shared by all four deletePushEvent variants.
          */
         @Override
         public void deletePushEvent(String token, long end,long start)
         {
        	 String url = RequestAddress.getInstance().getDeletePushEventUrl()+"?method=del";
     		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
     			public void onResponse(JSONObject response) {
     				LogUtil.i(TAG, "resetUserPwd.onResponse: " + response.toString());
     	    		ResponseResult result = null;
     				try {
     					result = gson.fromJson(response.toString(), ResponseResult.class);
     				} catch (Exception e) {
     					LogUtil.e(TAG, "parse result error.", e);
     				}
     				sendMsg(3049, result);
     			}
     		};

     		Response.ErrorListener errorListener = new Response.ErrorListener() {
     			public void onErrorResponse(VolleyError error) {
     				LogUtil.e(TAG, "resetUserPwd.error: " + error.getMessage());
     				responseError(3049, error);
     			}
     		};
     		
     		JSONObject jsonObject = new JSONObject();
     		try {
     			jsonObject.put("token", token);
				JSONArray array = new JSONArray();
				
				// every alarm id from start to end, both included
				for (long i=start; i<=end; i++)
				{
					array.put(i);
				}
				jsonObject.put("alarm_ids", array);
				
   
     		} catch (Exception e) {
     			LogUtil.e(TAG, "deletePushEventerror.", e);
     		}
     		sendRequest(url, jsonObject, listener, errorListener, 40000, 1);
         }

         /**
          * Marks the listed alarms read or unread: the caller's JSONArray goes in as is, with the
          * boolean under "read". Reply under 3051, which the per-device variant below also uses.
          */
         @Override
         public void flagPushReaded(String token, JSONArray alarms, boolean flag)
         {
        	 	String url = RequestAddress.getInstance().getFlagPushReadedUrl();
    		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
    			public void onResponse(JSONObject response) {
    				LogUtil.i(TAG, "resetUserPwd.onResponse: " + response.toString());
    	    		ResponseResult result = null;
    				try {
    					result = gson.fromJson(response.toString(), ResponseResult.class);
    				} catch (Exception e) {
    					LogUtil.e(TAG, "parse result error.", e);
    				}
    				sendMsg(3051, result);
    			}
    		};

    		Response.ErrorListener errorListener = new Response.ErrorListener() {
    			public void onErrorResponse(VolleyError error) {
    				LogUtil.e(TAG, "resetUserPwd.error: " + error.getMessage());
    				responseError(3051, error);
    			}
    		};
    		
    		JSONObject jsonObject = new JSONObject();
    		try {
    			jsonObject.put("token", token);
    			jsonObject.put("alarm_ids", alarms);
    			jsonObject.put("read", flag);
   
    		} catch (Exception e) {
    			LogUtil.e(TAG, "deletePushEventerror.", e);
    		}
    		sendRequest(url, jsonObject, listener, errorListener, 40000, 2);
         }

         /**
          * Marks every alarm of one device read or unread at once by sending dev_id instead of an
          * id list, reporting under the same 3051.
          */
         @Override
         public void flagPushReaded(String token, String deviceID, boolean flag)
         {
        	 String url = RequestAddress.getInstance().getFlagPushReadedUrl();
    		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
    			public void onResponse(JSONObject response) {
    				LogUtil.i(TAG, "resetUserPwd.onResponse: " + response.toString());
    	    		ResponseResult result = null;
    				try {
    					result = gson.fromJson(response.toString(), ResponseResult.class);
    				} catch (Exception e) {
    					LogUtil.e(TAG, "parse result error.", e);
    				}
    				sendMsg(3051, result);
    			}
    		};

    		Response.ErrorListener errorListener = new Response.ErrorListener() {
    			public void onErrorResponse(VolleyError error) {
    				LogUtil.e(TAG, "resetUserPwd.error: " + error.getMessage());
    				responseError(3051, error);
    			}
    		};
    		
    		JSONObject jsonObject = new JSONObject();
    		try {
    			jsonObject.put("token", token);
    			jsonObject.put("dev_id", deviceID);
    			jsonObject.put("read", flag);
   
    		} catch (Exception e) {
    			LogUtil.e(TAG, "deletePushEventerror.", e);
    		}
    		sendRequest(url, jsonObject, listener, errorListener, 40000, 2);
         }

         /**
          * Looks up users by one or more phone numbers or emails, posting to the contact-upload
          * URL. It builds its own JsonObjectRequest and queues it through HttpUtils rather than a
          * BaseManager helper, parsing with the application's Gson. Reply under 3053.
          */
         @Override
 		public void searchUserByPhone(String ...phoneNumber) {
        	JSONObject jsonRequest =new JSONObject();
        	
        	String token = getUserToken();
        	JSONArray phoneJsonArray= new JSONArray();
        	for (int i = 0; i < phoneNumber.length; i++) {
				phoneJsonArray.put(phoneNumber[i]);
			}
        	try {
        		jsonRequest.put("token", token);
        		// Only the first value decides the key for the whole array. Example: ("a@b",
        		// "123") sends both values under "email". With no arguments phoneNumber[0] throws
        		// ArrayIndexOutOfBoundsException, which the JSONException catch does not handle.
        		if (phoneNumber[0].contains("@")) {
        			jsonRequest.put("email", phoneJsonArray);
				} else {
					jsonRequest.put("mobile", phoneJsonArray);
				}
			} catch (JSONException e1) {
				LogUtil.e(TAG, "searchUserByPhone error.", e1);
			}
            String requestUrl =RequestAddress.getInstance().getUploadContact() ;
            	
            JsonObjectRequest stringRequest = new JsonObjectRequest(Method.POST, requestUrl,
            		jsonRequest, 
                  new  Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {                         	
                        	Gson gson=IPCApplication.getInstance().getGson();
                        	UploadContactResult result=null;
                        	try {
                        		result=gson.fromJson(response.toString(), UploadContactResult.class);
							} catch (Exception e) {
								LogUtil.e(TAG, "searchUserByPhone error.", e);
							}
                        	sendMsg(3053, result);
                        }
                   }, 
                  new  Response.ErrorListener() {
                       @Override
                       public void onErrorResponse(VolleyError error) {  
                    	   LogUtil.e(TAG, "searchUserByPhone error.", error);
                			responseError(3053, error);
                       }
                  });
                  HttpUtils.getInstance().addRequest(stringRequest);

		}
         /**
          * Looks up one user by account through a GET whose URL carries the token and account; the
          * empty JSONObject is passed only because this JsonObjectRequest constructor takes a
          * body. Reply parsed into UploadContactResult under 3093.
          */
         @Override
         public void searchUserByAccount(String account)
         {
        	 String url = RequestAddress.getInstance().getSearchShareUser(getUserToken(), account);
        	 JSONObject jsonRequest =new JSONObject();
        	 JsonObjectRequest stringRequest = new JsonObjectRequest(Method.GET, url, jsonRequest,
             		new Response.Listener<JSONObject>() {

         				@Override
         				public void onResponse(JSONObject response) {
         					Gson gson = IPCApplication.getInstance().getGson();
         					UploadContactResult result = null;
         					try {
         						result = gson.fromJson(response.toString(), UploadContactResult.class);
         					} catch (Exception e) {
         						LogUtil.e(TAG, "searchUserByPhone error.", e);
         					}
         					sendMsg(3093, result);
         				}
         			}, 
                   new  Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {  
                     	   LogUtil.e(TAG, "searchUserByPhone error.", error);
                 			responseError(3093, error);
                        }
                   });
                   HttpUtils.getInstance().addRequest(stringRequest);
        	 
                   }

		/**
		 * Deletes the alarms whose ids the caller already collected in the given array, which is
		 * placed in the body as is. Reply under 3049.
		 */
		@Override
		public void deletePushEvent(String token, JSONArray arrays) {

			String url = RequestAddress.getInstance().getDeletePushEventUrl()+"?method=del";
     		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
     			public void onResponse(JSONObject response) {
     				LogUtil.i(TAG, "resetUserPwd.onResponse: " + response.toString());
     	    		ResponseResult result = null;
     				try {
     					result = gson.fromJson(response.toString(), ResponseResult.class);
     				} catch (Exception e) {
     					LogUtil.e(TAG, "parse result error.", e);
     				}
     				sendMsg(3049, result);
     			}
     		};

     		Response.ErrorListener errorListener = new Response.ErrorListener() {
     			public void onErrorResponse(VolleyError error) {
     				LogUtil.e(TAG, "resetUserPwd.error: " + error.getMessage());
     				responseError(3049, error);
     			}
     		};
     		
     		JSONObject jsonObject = new JSONObject();
     		try {
     			jsonObject.put("token", token);
				
				
				jsonObject.put("alarm_ids", arrays);
				
   
     		} catch (Exception e) {
     			LogUtil.e(TAG, "deletePushEventerror.", e);
     		}
     		sendRequest(url, jsonObject, listener, errorListener, 40000, 1);
			
		}

		/**
		 * Uses the delete-all URL with only the token in the body, so it covers every event of the
		 * account. Reply under 3049.
		 */
		@Override
		public void deletePushEvent(String token) {
			String url = RequestAddress.getInstance().getDeleteAllPushEventUrl()+"?method=del";
     		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
     			public void onResponse(JSONObject response) {
     				LogUtil.i(TAG, "resetUserPwd.onResponse: " + response.toString());
     	    		ResponseResult result = null;
     				try {
     					result = gson.fromJson(response.toString(), ResponseResult.class);
     				} catch (Exception e) {
     					LogUtil.e(TAG, "parse result error.", e);
     				}
     				sendMsg(3049, result);
     			}
     		};

     		Response.ErrorListener errorListener = new Response.ErrorListener() {
     			public void onErrorResponse(VolleyError error) {
     				LogUtil.e(TAG, "resetUserPwd.error: " + error.getMessage());
     				responseError(3049, error);
     			}
     		};
     		
     		JSONObject jsonObject = new JSONObject();
     		try {
     			jsonObject.put("token", token);
     		} catch (Exception e) {
     			LogUtil.e(TAG, "deletePushEventerror.", e);
     		}
     		sendRequest(url, jsonObject, listener, errorListener, 40000, 1);
		}

		/**
		 * Uses the delete-all URL narrowed to one device by dev_id, and optionally to one alarm
		 * type. Reply under 3049.
		 */
		@Override
		public void deletePushEvent(String token, String deviceID,int type) {
			String url = RequestAddress.getInstance().getDeleteAllPushEventUrl()+"?method=del";
     		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
     			public void onResponse(JSONObject response) {
     				LogUtil.i(TAG, "resetUserPwd.onResponse: " + response.toString());
     	    		ResponseResult result = null;
     				try {
     					result = gson.fromJson(response.toString(), ResponseResult.class);
     				} catch (Exception e) {
     					LogUtil.e(TAG, "parse result error.", e);
     				}
     				sendMsg(3049, result);
     			}
     		};

     		Response.ErrorListener errorListener = new Response.ErrorListener() {
     			public void onErrorResponse(VolleyError error) {
     				LogUtil.e(TAG, "resetUserPwd.error: " + error.getMessage());
     				responseError(3049, error);
     			}
     		};
     		
     		JSONObject jsonObject = new JSONObject();
     		try {
     			jsonObject.put("token", token);
     			jsonObject.put("dev_id", deviceID);
     			// A type of 0 leaves alarm_type out, so the request covers every alarm type of the
     			// device; any other value restricts it to that type.
     			if (type !=0)
     			{
     				jsonObject.put("alarm_type", type);
     			}
     		
     		} catch (Exception e) {
     			LogUtil.e(TAG, "deletePushEventerror.", e);
     		}
     		sendRequest(url, jsonObject, listener, errorListener, 40000, 1);
			
		}

		/**
		 * Posts the feedback text with the base class token, the fixed software_id 18 and the
		 * app's version code from IPCApplication.mVersionCode, reporting under 3055. A
		 * JSONException while filling the body is only printed and the request is still sent.
		 */
		@Override
		public void feedbackProblem(String content) {
			String url = RequestAddress.getInstance().getFeedbackUrl();
			Response.Listener<JSONObject> resultListener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "feedbackProblem():" + response.toString());
					ResponseResult result = null;
					try
					{
						result = gson.fromJson(response.toString(), ResponseResult.class);			
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3055, result);
					
				}
			
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
		   			public void onErrorResponse(VolleyError error) {
		   				LogUtil.e(TAG, "feedBack():" + error.getMessage());				
		   				responseError(3055, error);
		   			}
		  		};
				
				JSONObject body = new JSONObject();
		  		try {
		  			body.put("token", getUserToken());
		  			body.put("content", content);
		  			body.put("software_id", 18L);
		  			body.put("version_code", IPCApplication.mVersionCode);
		  		} catch (JSONException e) {
					e.printStackTrace();
				}		
		  		sendPostRequest(url, body, resultListener, errorListener);				
		}

		/**
		 * Requests a registration code by email and reports under 3039, the same code as
		 * getRegisterSmsCode, so handlers cannot tell the channel from the code.
		 */
		@Override
		public void getEmailRegisterSms(String email) {
			String url = RequestAddress.getInstance().getEmailRegisterCodeURL(email, "registration");
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "getRegisterSmsCode.onResponse: " + response.toString());
		    		ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3039, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "getRegisterSmsCode.error: " + error.getMessage());
					responseError(3039, error);
				}
			};
			
			sendGetRequest(url, listener, errorListener);
		}

		/**
		 * Builds the same URL as the email branch of getFindPwdSmsCode and reports under the same
		 * 3037, so either entry point gives the handler identical messages.
		 */
		public void getEmailFindPwdSms(String email) {
			String url = RequestAddress.getInstance().getEmailRegisterCodeURL(email, "forgetpwd");
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "getFindPwdSmsCode.onResponse: " + response.toString());
		    		ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3037, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "getFindPwdSmsCode.error: " + error.getMessage());
					responseError(3037, error);
				}
			};
			
			sendGetRequest(url, listener, errorListener);
		}

		/**
		 * Polls a camera's firmware upgrade progress with a GET carrying devId and token; the
		 * reply becomes UpgradeStateResult under 3059.
		 */
		@Override
		public void getCameraUpgradeState(String token, String devId) {
			String url = RequestAddress.getInstance().getUpgradeStateURL(devId, token);
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "getFindPwdSmsCode.onResponse: " + response.toString());
					UpgradeStateResult result = null;
					try {
						result = gson.fromJson(response.toString(), UpgradeStateResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3059, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "getFindPwdSmsCode.error: " + error.getMessage());
					responseError(3059, error);
				}
			};
			
			sendGetRequest(url, listener, errorListener);
		}

		/**
		 * Fetches a device's wireless status as WirelessStatusResult under 3061; unlike most
		 * methods here it does not log a successful reply.
		 */
		@Override
		public void getWirelessStatus(String token, final String device_id) {

			String url = RequestAddress.getInstance().getWirelessStatus(device_id, token);
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					WirelessStatusResult result = null;
					try {
						result = gson.fromJson(response.toString(), WirelessStatusResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3061, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "getFindPwdSmsCode.error: " + error.getMessage());
					responseError(3061, error);
				}
			};
			
			sendGetRequest(url, listener, errorListener);
		
		}

		/**
		 * Same as the three-argument per-device fetch with the event type added to the URL;
		 * results are not cached and go out under the shared 3046.
		 */
		@Override
		public void getEventInfo(ListPage pageInfo, String deviceID, Long lastTime, int type) {
			String url = RequestAddress.getInstance().getPushInfoUrl(getUserToken(), lastTime.toString(), deviceID,type);
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "getEventInfo.onResponse: " + response.toString());
		    		GetPushListResult result = null;
					try {
						result = gson.fromJson(response.toString(), GetPushListResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3046, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "getEventInfo.error: " + error.getMessage());
					responseError(3046, error);
				}
			};
			
			sendGetRequest(url, listener, errorListener);
			
		}

		/**
		 * Logs in with a third-party token, platform name and open id, all carried in the GET URL.
		 * The reply is parsed into ThirdLoginResult and posted under 3089.
		 */
		@Override
		public void thirdLogin(final String third_token,String third_name,String open_id) {
			 String url =RequestAddress.getInstance().getThirdLoginUrl(third_token, third_name, open_id);
						
				Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						LogUtil.i(TAG, "thirdLogin.onResponse: " + response.toString());
			    		ThirdLoginResult result = null;
						try {
							result = gson.fromJson(response.toString(), ThirdLoginResult.class);
						} catch (Exception e) {
							LogUtil.e(TAG, "parse result error.", e);
						}
						sendMsg(3089, result);
					}
				};

				Response.ErrorListener errorListener = new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						LogUtil.e(TAG, "getEventInfo.error: " + error.getMessage());
						responseError(3089, error);
					}
				};
				
				sendGetRequest(url, listener, errorListener);
		}

		/**
		 * Registers a third-party identity by posting its token, open id and platform name,
		 * without the app token. Reply under 3091.
		 */
		@Override
		public void thirdReg(String third_token, String openid,
				String thirdPlatformName) {

			String url =RequestAddress.getInstance().getThirdRegUrl();
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "thirdReg.onResponse: " + response.toString());
		    		ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3091, result);
				}
			};
			
			// A JSONException here is only printed and the request is still sent with whatever
			// keys were added.
			JSONObject jsonBody = new JSONObject();
			try {
				jsonBody.put("third_token", third_token);
				jsonBody.put("open_id", openid);
				jsonBody.put("third_name", thirdPlatformName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "thirdReg.error: " + error.getMessage());
					responseError(3091, error);
				}
			};
			sendPostRequest(url, jsonBody,listener,errorListener);
		}

		/**
		 * Sends the email and the base class token with the "modifyfirst" purpose to the
		 * bind-email link, reporting under 3077.
		 */
		@Override
		public void bindEmail(String email) {
			String url = RequestAddress.getInstance().getBindEmailLink(email, getUserToken(), "modifyfirst");

			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "bindEmail.onResponse: " + response.toString());
		    		ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3077, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "bindEmail.error: " + error.getMessage());
					responseError(3077, error);
				}
			};

			sendGetRequest(url, listener, errorListener);
		}

		/**
		 * Sends the email and the base class token with the "modifysecond" purpose to the
		 * update-email link, reporting under 3079.
		 */
		@Override
		public void updateEmail(String email) {
			String url = RequestAddress.getInstance().getUpdateEmailLink(email, getUserToken(), "modifysecond");

			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "updateEmail.onResponse: " + response.toString());
		    		ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3079, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "updateEmail.error: " + error.getMessage());
					responseError(3079, error);
				}
			};

			sendGetRequest(url, listener, errorListener);
		}
		
		/**
		 * Requests a code for the bound email with the "modifyfirst" purpose, reporting under
		 * 3081; verifyOldEmail then checks that code.
		 */
		@Override
		public void getEmailSmsCode(String email) {
			String url = RequestAddress.getInstance().getBindEmailCode(email, "modifyfirst");
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "getEmailSmsCode.onResponse: " + response.toString());
		    		ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3081, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "getEmailSmsCode.error: " + error.getMessage());
					responseError(3081, error);
				}
			};

			sendGetRequest(url, listener, errorListener);
			
		}

		/**
		 * Checks an email code with a GET that carries the email and code in the URL, reporting
		 * under 3083.
		 */
		@Override
		public void verifyOldEmail(String email, String code) {
			String url = RequestAddress.getInstance().getVerifyEmail(email, code);
			
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "verifyOldEmail.onResponse: " + response.toString());
					ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3083, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "verifyOldEmail.error: " + error.getMessage());
					responseError(3083, error);
				}
			};
			
			sendGetRequest(url, listener, errorListener);
		}

		/**
		 * Links a third-party identity to the signed-in account by posting the base class token
		 * with the third-party token, open id and platform name. Reply under 3085; the error path
		 * posts without logging.
		 */
		@Override
		public void bindThirdAccount(String third_token, String openid,
				String third_name) {
			String url = RequestAddress.getInstance().getBindThirdAccountUrl();
			
			Response.Listener<JSONObject> resultListener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "bindThirdAccount():" + response.toString());
		    		ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3085, result);
				}
			};
		  	
			Response.ErrorListener errorListener = new Response.ErrorListener() {
		   			public void onErrorResponse(VolleyError error) {
		   				responseError(3085, error);
		   			}
		  		};
				
				JSONObject body = new JSONObject();
		  		try {
		  			body.put("token", getUserToken());
		  			body.put("third_token", third_token);
		  			body.put("open_id", openid);
		  			body.put("third_name", third_name);
		  		} catch (JSONException e) {
					e.printStackTrace();
				}		
		  		sendPostRequest(url, body, resultListener, errorListener);				
		}

		/**
		 * Unlinks a third-party identity by sending the base class token, open id and platform
		 * name to the unbind URL with "?method=del", reporting under 3087.
		 */
		@Override
		public void unBindThirdAccount(String openid, String third_name) {
			String url = RequestAddress.getInstance().getUnBindThirdAccountUrl()+"?method=del";
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "unBindThirdAccount.onResponse: " + response.toString());
					ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3087, result);
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "unBindThirdAccount.error: " + error.getMessage());
					responseError(3087, error);
				}
			};

			JSONObject body = new JSONObject();
			try {
				body.put("token", getUserToken());
				body.put("open_id", openid);
				body.put("third_name", third_name);
			} catch (Exception e) {
				e.printStackTrace();
			}
			sendRequest(url,body,listener,errorListener,40000,1);

		}

		/**
		 * Deletes call-log records of one device and type, reporting under 3050. Both null and
		 * empty ids produce an empty record_ids array, so the body always carries that key; how
		 * the server treats an empty list is not decided here.
		 */
		@Override
		public void deleteCallLog(String token, String devid, int type,String[] ids) {
			String url = RequestAddress.getInstance().getDeleteCallLogUrl()+"?method=del";
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "deleteCallLog.onResponse: " + response.toString());
		    		ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3050, result);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(TAG, "deleteCallLog.error: " + error.getMessage());
					responseError(3050, error);
				}
			};
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("token", token);
				jsonObject.put("dev_id", devid);
				jsonObject.put("type", type);
				// Copies the ids one by one so the body holds a JSON array of strings in the
				// caller's order.
				if (ids!=null&&ids.length>0)
				{
					JSONArray array = new JSONArray();
					
					for (int i=0;i<ids.length;i++)
					{
						array.put(ids[i]);
					}
					jsonObject.put("record_ids", array);
				} else
				{
					JSONArray array = new JSONArray();
					jsonObject.put("record_ids", array);
				}

			} catch (Exception e) {
				LogUtil.e(TAG, "deleteCallLog.", e);
			}
			sendRequest(url, jsonObject, listener, errorListener, 40000, 1);
		}
		
		/**
		 * Sets a username by sending it to the bind-third-account URL with "third_name" fixed to
		 * "username", so the endpoint treats the username like a linked identity. The token comes
		 * from the parameter, not getUserToken(). Reply under 3018.
		 */
		@Override
		public void updateUserInfoUsername(String token, String username) {
			String url = RequestAddress.getInstance().getBindThirdAccountUrl();
			
			Response.Listener<JSONObject> resultListener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					LogUtil.i(TAG, "updateUserInfoUsername.onResponse: " + response.toString());
		    		ResponseResult result = null;
					try {
						result = gson.fromJson(response.toString(), ResponseResult.class);
					} catch (Exception e) {
						LogUtil.e(TAG, "parse result error.", e);
					}
					sendMsg(3018, result);
				}
			};
		  	
			Response.ErrorListener errorListener = new Response.ErrorListener() {
		   			public void onErrorResponse(VolleyError error) {
						LogUtil.e(TAG, "updateUserInfoUsername.error: " + error.getMessage());
		   				responseError(3018, error);
		   			}
		  		};
				
				JSONObject body = new JSONObject();
		  		try {
		  			body.put("third_name", "username");
					body.put("token", token);
					body.put("username", username);
		  		} catch (Exception e) {
					LogUtil.e(TAG, "updateUserInfoUsername error.", e);
				}
				sendRequest(url, body, resultListener, errorListener, 40000, 1);
		}
}
