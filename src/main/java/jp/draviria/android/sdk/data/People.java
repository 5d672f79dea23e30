/*
 * Holds a single person record: one Info rather than a list, plus the BaseNS fields. Info carries
 * profile strings such as nickname, gender, date of birth and thumbnail data. It has the same
 * fields as Board.Info.Profile except age, but the two types are unrelated, so a Profile cannot be
 * passed where this Info is expected.
 */
package jp.draviria.android.sdk.data;

public class People extends BaseNS {

	/**
	 * Does not extend BaseNS, so status and message exist only on the enclosing People object.
	 */
	public static class Info {


        private String about_me;
        private String addresses_id;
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
         * Kept apart from the uuid_from and uuid_to that People inherits from BaseNS; setting one
         * never changes the others.
         */
        private String uuid;


		public String getAbout_me() {
            return about_me;
        }


        public String getAddresses_id() {
            return addresses_id;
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

        public String getGender() {return gender;}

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

        public void setGender(String gender) {this.gender = gender;}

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

	/**
	 * Null until setInfo is called, so getInfo().getNickname() on a fresh People throws
	 * NullPointerException.
	 */
	private Info info;

	public Info getInfo() {
		return info;
	}

	public void setInfo(Info info) {
		this.info = info;
	}


}
