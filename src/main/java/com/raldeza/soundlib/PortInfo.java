/*
 * Plain mutable record with package-level fields and no logic; other soundlib code reads and
 * writes these fields directly.
 */
package com.raldeza.soundlib;

/** 再生ポート1つ分の再生情報。 */
class PortInfo {
	int state;
	int duck_state;
	int fade_out_time;
	int loop_start;
	int loop_end;
	int fade_frames;
	long instance_id;
	long duration;
	long elapsed;
	String label;
	short group;
	short priority;
	short duck_time;
	int port;
	float volume;
	float volume_l;
	float volume_r;
	float duck_volume;
	boolean stopping;
	double fade_count;
}
