/*
 * Holds one page of entries: a list of Info items, max_page, page_index and page_now, plus the
 * inherited BaseNS fields. Each Info holds string ids, flags and dates, one Comment, and two
 * Profile objects for the from and to sides. Group.Info also uses Profile, so any change to
 * Profile's fields reaches Group too. Accessors store or return references directly, and nothing
 * is parsed, checked or copied. Flags, dates and numbers therefore stay strings that the caller
 * must interpret.
 */
package jp.draviria.android.sdk.data;

import java.util.List;

public class Board extends BaseNS {

	/**
	 * Extends BaseNS, so each item has its own message, status and NS, separate from the enclosing
	 * Board's. Setting status on the Board leaves every item's status unchanged.
	 */
	public static class Info extends BaseNS {

		/**
		 * Also extends BaseNS, so a Comment inside an Info inside a Board gives three separate
		 * sets of status and message fields.
		 */
		public static class Comment extends BaseNS {

		    private String content;
		    private String content_id;
		    /**
		     * A String, not a boolean, so any test on it is a string comparison made by the
		     * caller; "0" and "false" are different values here.
		     */
		    private String delete_flg;
		    /**
		     * Dates are kept as text, so compareTo orders them by characters; they sort by time
		     * only if every value has the same fixed-width layout.
		     */
		    private String entry_date;
		    /**
		     * Info and Profile name their timestamp last_update, but this class uses
		     * last_updateprivate, so reading that time from a Comment and from an Info needs
		     * different accessors.
		     */
		    private String last_updateprivate;
		    private String src_id;
		    private String src_name;


			public String getContent() {
	            return content;
	        }


	        public String getContent_id() {
	            return content_id;
	        }


	        public String getDelete_flg() {
	            return delete_flg;
	        }


	        public String getEntry_date() {
	            return entry_date;
	        }


	        public String getLast_updateprivate() {
	            return last_updateprivate;
	        }


	        public String getSrc_id() {
	            return src_id;
	        }


	        public String getSrc_name() {
	            return src_name;
	        }


	        public void setContent(String content) {
	            this.content = content;
	        }


	        public void setContent_id(String contentId) {
	            this.content_id = contentId;
	        }


	        public void setDelete_flg(String deleteFlg) {
	            this.delete_flg = deleteFlg;
	        }


	        public void setEntry_date(String entryDate) {
	            this.entry_date = entryDate;
	        }


	        public void setLast_updateprivate(String lastUpdateprivate) {
	            this.last_updateprivate = lastUpdateprivate;
	        }


	        public void setSrc_id(String srcId) {
	            this.src_id = srcId;
	        }


	        public void setSrc_name(String srcName) {
	            this.src_name = srcName;
	        }

	    }

		/**
		 * Unlike its sibling classes it does not extend BaseNS, so it has no status, message or
		 * NS. Instances are referenced by profile_from and profile_to here and by Group.Info.
		 */
		public static class Profile {

	        private String about_me;

	        private String addresses_id;
	        /**
	         * Stored as text next to date_of_birth; the two are set separately and nothing keeps
	         * them consistent.
	         */
	        private String age;

	        private String blood_type;

	        private String date_of_birth;

	        private String delete_flg;

	        private String entry_date;

	        private String gender;

	        private String last_update;
	        private String nickname;

	        private String thumbnail_url;

	        private String thumbnails_id;
	        /**
	         * Separate from the uuid_from and uuid_to fields the owning Info inherits from BaseNS;
	         * setting one never updates the other.
	         */
	        private String uuid;

			public String getAbout_me() {
	            return about_me;
	        }

	        public String getAddresses_id() {
	            return addresses_id;
	        }

	        public String getAge() {
	            return age;
	        }

	        public String getBlood_type() {
	            return blood_type;
	        }

	        public String getDate_of_birth() {
	            return date_of_birth;
	        }

	        public String getDelete_flg() {
	            return delete_flg;
	        }

	        public String getEntry_date() {
	            return entry_date;
	        }

	        public String getGender() {
	            return gender;
	        }

	        public String getLast_update() {
	            return last_update;
	        }

	        public String getNickname() {
	            return nickname;
	        }

	        public String getThumbnail_url() {
	            return thumbnail_url;
	        }

	        public String getThumbnails_id() {
	            return thumbnails_id;
	        }

	        public String getUuid() {
	            return uuid;
	        }

	        public void setAbout_me(String aboutMe) {
	            this.about_me = aboutMe;
	        }

	        public void setAddresses_id(String addressesId) {
	            this.addresses_id = addressesId;
	        }

	        public void setAge(String age) {
	            this.age = age;
	        }

	        public void setBlood_type(String bloodType) {
	            this.blood_type = bloodType;
	        }

	        public void setDate_of_birth(String dateOfBirth) {
	            this.date_of_birth = dateOfBirth;
	        }

	        public void setDelete_flg(String deleteFlg) {
	            this.delete_flg = deleteFlg;
	        }

	        public void setEntry_date(String entryDate) {
	            this.entry_date = entryDate;
	        }

	        public void setGender(String gender) {
	            this.gender = gender;
	        }

	        public void setLast_update(String lastUpdate) {
	            this.last_update = lastUpdate;
	        }

	        public void setNickname(String nickname) {
	            this.nickname = nickname;
	        }

	        public void setThumbnail_url(String thumbnailUrl) {
	            this.thumbnail_url = thumbnailUrl;
	        }

	        public void setThumbnails_id(String thumbnailsId) {
	            this.thumbnails_id = thumbnailsId;
	        }

	        public void setUuid(String uuid) {
	            this.uuid = uuid;
	        }

	    }

	    private String app_id;
	    /**
	     * The nested Comment and comment_id are set independently, so nothing makes comment_id
	     * match comment.getContent_id().
	     */
	    private Comment comment;
	    private String comment_id;
	    private String delete_flg;
	    private String delete_flg_from;
	    private String delete_flg_to;
	    private String entry_date;
	    private String keep_flg_from;
	    private String keep_flg_to;
	    private String last_update;
	    private String message_id;
	    /**
	     * Setters store references, so passing the same Profile to setProfile_from and
	     * setProfile_to makes an edit through one getter visible through the other.
	     */
	    private Profile profile_from;
	    private Profile profile_to;
	    private String read_scope;
	    private String resource_id;
	    /**
	     * Held as a String, so sorting items by it as text puts "10" before "9"; parse it to a
	     * number first for numeric order.
	     */
	    private String sort_no;
	    private String storage_id;


		public String getApp_id() {
            return app_id;
        }


        public Comment getComment() {
            return comment;
        }


        public String getComment_id() {
            return comment_id;
        }


        public String getDelete_flg() {
            return delete_flg;
        }


        public String getDelete_flg_from() {
            return delete_flg_from;
        }


        public String getDelete_flg_to() {
            return delete_flg_to;
        }


        public String getEntry_date() {
            return entry_date;
        }


        public String getKeep_flg_from() {
            return keep_flg_from;
        }


        public String getKeep_flg_to() {
            return keep_flg_to;
        }


        public String getLast_update() {
            return last_update;
        }


        public String getMessage_id() {
            return message_id;
        }


        public Profile getProfile_from() {
            return profile_from;
        }


        public Profile getProfile_to() {
            return profile_to;
        }


        public String getRead_scope() {
            return read_scope;
        }


        public String getResource_id() {
            return resource_id;
        }


        public String getSort_no() {
            return sort_no;
        }


        public String getStorage_id() {
            return storage_id;
        }


        public void setApp_id(String appId) {
            this.app_id = appId;
        }


        public void setComment(Comment comment) {
            this.comment = comment;
        }


        public void setComment_id(String commentId) {
            this.comment_id = commentId;
        }


        public void setDelete_flg(String deleteFlg) {
            this.delete_flg = deleteFlg;
        }


        public void setDelete_flg_from(String deleteFlgFrom) {
            this.delete_flg_from = deleteFlgFrom;
        }


        public void setDelete_flg_to(String deleteFlgTo) {
            this.delete_flg_to = deleteFlgTo;
        }


        public void setEntry_date(String entryDate) {
            this.entry_date = entryDate;
        }


        public void setKeep_flg_from(String keepFlgFrom) {
            this.keep_flg_from = keepFlgFrom;
        }


        public void setKeep_flg_to(String keepFlgTo) {
            this.keep_flg_to = keepFlgTo;
        }


        public void setLast_update(String lastUpdate) {
            this.last_update = lastUpdate;
        }


        public void setMessage_id(String messageId) {
            this.message_id = messageId;
        }


        public void setProfile_from(Profile profileFrom) {
            this.profile_from = profileFrom;
        }


        public void setProfile_to(Profile profileTo) {
            this.profile_to = profileTo;
        }


        public void setRead_scope(String readScope) {
            this.read_scope = readScope;
        }


        public void setResource_id(String resourceId) {
            this.resource_id = resourceId;
        }


        public void setSort_no(String sortNo) {
            this.sort_no = sortNo;
        }


        public void setStorage_id(String storageId) {
            this.storage_id = storageId;
        }

    }

	/**
	 * Null until setList is called. getList returns this same list, so adding to the returned list
	 * changes this Board.
	 */
	private List<Info> list;
    /**
     * Boxed Integer is null when unset, and unboxing it into an int, as in int m = getMax_page(),
     * then throws NullPointerException.
     */
    private Integer max_page;
    /**
     * The getter returns this array itself, so writing getPage_index()[0] changes this object's
     * data; elements can be null as well.
     */
    private Integer[] page_index;
    /**
     * Not checked against max_page, so page_now 5 with max_page 3 is stored as given.
     */
    private Integer page_now;


	public List<Info> getList() {
        return list;
    }

    public Integer getMax_page() {
        return max_page;
    }

    public Integer[] getPage_index() {
        return page_index;
    }

    public Integer getPage_now() {
        return page_now;
    }

    public void setList(List<Info> list) {
        this.list = list;
    }

    public void setMax_page(Integer maxPage) {
        this.max_page = maxPage;
    }

    public void setPage_index(Integer[] pageIndex) {
        this.page_index = pageIndex;
    }

    public void setPage_now(Integer pageNow) {
        this.page_now = pageNow;
    }


}
