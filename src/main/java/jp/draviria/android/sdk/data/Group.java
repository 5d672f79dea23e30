/*
 * Holds a page of group entries: a List of Info items, paging values, two counts, and owner,
 * viewer and group strings, plus the BaseNS fields. Each Info keeps its group id, name, status and
 * dates as strings. Its profile_from is a Board.Info.Profile, so the two classes share one profile
 * type. Accessors only store and return references.
 */
package jp.draviria.android.sdk.data;

import java.util.List;

public class Group extends BaseNS {

	public static class Info extends BaseNS {

	    private String app_id;
	    private String delete_flg;
	    private String entry_date;
	    private String group_id;
	    private String group_name;
	    private String last_update;
		/**
		 * Typed as Board's nested Profile, so a field added to or removed from that class changes
		 * what this one carries too.
		 */
		private Board.Info.Profile profile_from;

		/**
		 * Because Info extends BaseNS, it has two status members: getStatus returns this String,
		 * while isStatus returns the inherited boolean, and setting one leaves the other alone.
		 */
		private String status;


		public String getApp_id() {
            return app_id;
        }

        public String getDelete_flg() {
            return delete_flg;
        }

        public String getEntry_date() {
            return entry_date;
        }

        public String getGroup_id() {
            return group_id;
        }

        public String getGroup_name() {
            return group_name;
        }

        public String getLast_update() {
            return last_update;
        }

        public Board.Info.Profile getProfile_from() {
            return profile_from;
        }

        public String getStatus() {
            return status;
        }

        public void setApp_id(String appId) {
            this.app_id = appId;
        }

        public void setDelete_flg(String deleteFlg) {
            this.delete_flg = deleteFlg;
        }

        public void setEntry_date(String entryDate) {
            this.entry_date = entryDate;
        }

        public void setGroup_id(String groupId) {
            this.group_id = groupId;
        }

        public void setGroup_name(String groupName) {
            this.group_name = groupName;
        }

        public void setLast_update(String lastUpdate) {
            this.last_update = lastUpdate;
        }

        public void setProfile_from(Board.Info.Profile profileFrom) {
            this.profile_from = profileFrom;
        }

        public void setStatus(String status) {
            this.status = status;
        }

    }

	private String group;
	private List<Info> list;
	/**
	 * Primitive int defaults to 0, so an unset max_friend_number or total_count reads as 0, while
	 * the boxed max_page reads as null.
	 */
	private int max_friend_number;
	private Integer max_page;
	private String owner;
	private Integer[] page_index;
	private Integer page_now;
	/**
	 * Stored separately from list and never derived from it, so a page holding 10 items can report
	 * total_count 25 or any other value.
	 */
	private int total_count;
	private String viewer;

	public String getGroup() {
		return group;
	}

	public List<Info> getList() {
		return list;
	}

	public int getMax_friend_number() {
		return max_friend_number;
	}

	public Integer getMax_page() {
		return max_page;
	}

	public String getOwner() {
		return owner;
	}

	public Integer[] getPage_index() {
		return page_index;
	}

	public Integer getPage_now() {
		return page_now;
	}

	public int getTotal_count() {
		return total_count;
	}

	public String getViewer() {
		return viewer;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setList(List<Info> list) {
		this.list = list;
	}

	public void setMax_friend_number(int maxFriendNumber) {
		this.max_friend_number = maxFriendNumber;
	}

	public void setMax_page(Integer maxPage) {
		this.max_page = maxPage;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setPage_index(Integer[] pageIndex) {
		this.page_index = pageIndex;
	}

	public void setPage_now(Integer pageNow) {
		this.page_now = pageNow;
	}

	public void setTotal_count(int totalCount) {
		this.total_count = totalCount;
	}

	public void setViewer(String viewer) {
		this.viewer = viewer;
	}

}
