/*
 * Receives either a result or an error, each typed separately by the implementer.
 */
package com.meldelin.app.ivycamera.entity;

public interface BaseCallback<ResultType, ErrorType> {

	void onResult(ResultType resultType);

	void onError(ErrorType errorType);

}
