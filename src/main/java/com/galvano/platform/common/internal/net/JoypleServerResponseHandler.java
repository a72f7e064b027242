/*
 * Turns a parsed server reply into a result, logs it with the description given at construction,
 * and passes it to the callback. A status of 1 means success, with the reply's "result" object as
 * content when present. A status of 0 means failure, with the reply's error details. A transport
 * exception becomes a failure with code -30.
 */
package com.galvano.platform.common.internal.net;

import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.internal.net.http.OkHttpException;
import com.galvano.platform.common.internal.net.http.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class JoypleServerResponseHandler implements ResponseListener<JSONObject> {

	private IJoypleResultCallback<JSONObject> _callback;
	private String _desc;

	public JoypleServerResponseHandler(String desc, IJoypleResultCallback<JSONObject> callback) {
		_desc = desc;
		_callback = callback;
	}

	@Override
	public void onComplete(JSONObject object) {
		JoypleResult.Builder<JSONObject> resBuilder = new JoypleResult.Builder<>();

		// optInt gives 0 when "status" is missing or not a number, so such replies take the
		// failure branch below.
		int status = object.optInt("status");

		if (status == 1) {
			try {
				resBuilder.status(JoypleResult.API_SUCCESS);
				// isNull is true for a missing key or a JSON null, so a success may carry no
				// content. getJSONObject throws when "result" is another type, such as a string,
				// which turns the success into a failure with code 0.
				if (!object.isNull("result")) {
					JSONObject result = object.getJSONObject("result");
					resBuilder.content(result);
				}
			} catch (JSONException e) {
				resBuilder.status(JoypleResult.API_FAILED).error(0, e.getMessage());
			}
		} else if (status == 0) {
			// A reply without an "error" object fails with code 0 and an empty message.
			JSONObject error = object.optJSONObject("error");
			if (error == null) error = new JSONObject();
			int errCode = error.optInt("errorCode");
			String errMsg = error.optString("errorType");
			resBuilder.status(JoypleResult.API_FAILED).error(errCode, errMsg);
		}

		// Status values other than 0 and 1 reach here with neither a status nor content set on the
		// builder.
		JoypleResult<JSONObject> result = resBuilder.build();

		JoypleLogger.d(_desc + ", " + result);

		// A null callback is allowed, and the result is then only logged.
		if (_callback != null) {
			_callback.onResult(result);
		}
	}

	@Override
	public void onException(OkHttpException e) {
		// Unlike onComplete, this path logs nothing before calling back.
		if (_callback != null) {
			_callback.onResult(JoypleResult.GetFailResult(-30, e.getMessage()));
		}
	}

}
