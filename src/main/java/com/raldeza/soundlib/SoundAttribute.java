/*
 * Record of one definition-table entry whose only behaviour is ordering by label, so that a sorted
 * array of entries can be searched with either another entry or a bare String key.
 */
package com.raldeza.soundlib;

/** サウンド定義ファイルの1音声分の属性。ラベル順に並び替え、ラベルで検索する。 */
public class SoundAttribute implements Comparable<Object> {
	int id;
	short device;
	short group;
	short random_group;
	short priority;
	short channels;
	short bits_per_sample;
	short duck_flag;
	short duck_time;
	float duck_volume;
	float volume;
	float volume_l;
	float volume_r;
	int fade_out_time;
	int data_offset;
	int data_size;
	int loop_start;
	int loop_end;
	float sample_rate;
	float pitch;
	String label;
	String path;
	short pitch_random;

	public SoundAttribute() {
	}

	public SoundAttribute(String label) {
		this.label = label;
	}

	/** Compares by label, with another attribute or with a label itself (isLoop searches by String). */
	@Override
	public int compareTo(Object other) {
		// Any argument that is neither a SoundAttribute nor a String throws ClassCastException. A
		// null label on either side, or a null argument, throws NullPointerException.
		String key = other instanceof SoundAttribute ? ((SoundAttribute) other).label : (String) other;
		return label.compareTo(key);
	}
}
