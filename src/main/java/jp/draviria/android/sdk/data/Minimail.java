/*
 * Two getter/setter beans with no logic. The outer bean holds a list of Info, and each Info reuses
 * Board's nested Profile and Comment types for the sender, title and body.
 */
package jp.draviria.android.sdk.data;

import java.util.List;

/**
 * Paged list of minimail messages, read from the minimail page's JSON.
 */
public class Minimail extends BaseNS {

	/**
	 * One message: its sender's profile, date, title and body.
	 */
	public static class Info extends BaseNS {
		private String minimail_id;
		/**
		 * Kept as the raw string; it is never parsed into a date here.
		 */
		private String entry_date;
		private Board.Info.Profile profile_from;
		private Board.Info.Comment title;
		private Board.Info.Comment body;

		public String getMinimail_id() {
			return minimail_id;
		}

		public void setMinimail_id(String minimailId) {
			this.minimail_id = minimailId;
		}

		public String getEntry_date() {
			return entry_date;
		}

		public void setEntry_date(String entryDate) {
			this.entry_date = entryDate;
		}

		public Board.Info.Profile getProfile_from() {
			return profile_from;
		}

		public void setProfile_from(Board.Info.Profile profileFrom) {
			this.profile_from = profileFrom;
		}

		public Board.Info.Comment getTitle() {
			return title;
		}

		public void setTitle(Board.Info.Comment title) {
			this.title = title;
		}

		public Board.Info.Comment getBody() {
			return body;
		}

		public void setBody(Board.Info.Comment body) {
			this.body = body;
		}
	}

	/**
	 * Null until setList is called. The getter hands back the stored list itself, so callers share
	 * and can change it.
	 */
	private List<Info> list;

	public List<Info> getList() {
		return list;
	}

	public void setList(List<Info> list) {
		this.list = list;
	}
}
