package com.base.net;

/**
 * Unchecked error thrown by NetEngine when a request still fails after its last attempt.
 * netNotConnect is for a host that could not be reached at all (connect refused or unknown
 * host); netError is for every other failure, including a non-200 status, where the cause may be
 * null.
 */
public class NetVisitException extends RuntimeException {

	private NetVisitException(String message, Throwable cause) {
		super(message, cause);
	}

	public static NetVisitException netError(Throwable cause) {
		return new NetVisitException("网络异常", cause);
	}

	public static NetVisitException netNotConnect(Throwable cause) {
		return new NetVisitException("网络连接失败", cause);
	}
}
