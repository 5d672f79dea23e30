/*
 * Plain record with no logic; queue code sets its fields directly.
 */
package com.raldeza.soundlib;

/** リクエストキューの1要求。 */
class RequestInfo {
	int request_type;
	int priority;
	String label;
	long instance_id;
	short group;
}
