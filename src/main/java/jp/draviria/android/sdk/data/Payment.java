/*
 * Holds a page of payment items: a List of Info in the field info, paging values and a
 * foreign_id_type string, plus the BaseNS fields. Each Info describes one item with ids, display
 * and effective date ranges, prices and a note, all as strings except the Integer tpoint. Nothing
 * computes or checks any value: start and end dates are not compared, prices are not parsed, and
 * accessors store and return references.
 */
package jp.draviria.android.sdk.data;

import java.util.List;

public class Payment extends BaseNS {

    /**
     * Extends BaseNS, so each payment item has its own message, status and NS, separate from those
     * of the enclosing Payment.
     */
    public static class Info extends BaseNS {
        private String app_id;
        private String coin_id;
        private String coin_issue;
        private String delete_flg;
        private String display_end_date;
        /**
         * display_price and transaction_price are separate strings that nothing keeps equal.
         * Arithmetic needs parsing first, since "100" + "20" gives "10020".
         */
        private String display_price;
        /**
         * The display window and the effective window are two separate start and end pairs, and a
         * start later than its end is stored unchanged.
         */
        private String display_start_date;
        private String effective_end_date;
        private String effective_start_date;
        private String entry_date;
        private String last_update;
        private String note;
        private String payment_id;
        private String payment_name;
        private String payment_type;
        private String product_id;
        private String tax_service;
        /**
         * The only numeric field in Info. As a boxed Integer it is null when unset, so int p =
         * getTpoint() throws NullPointerException in that case.
         */
        private Integer tpoint;
        private String transaction_price;


        public String getApp_id() {
            return app_id;
        }


        public String getCoin_id() {
            return coin_id;
        }


        public String getCoin_issue() {
            return coin_issue;
        }


        public String getDelete_flg() {
            return delete_flg;
        }


        public String getDisplay_end_date() {
            return display_end_date;
        }


        public String getDisplay_price() {
            return display_price;
        }


        public String getDisplay_start_date() {
            return display_start_date;
        }


        public String getEffective_end_date() {
            return effective_end_date;
        }


        public String getEffective_start_date() {
            return effective_start_date;
        }


        public String getEntry_date() {
            return entry_date;
        }


        public String getLast_update() {
            return last_update;
        }


        public String getNote() {
            return note;
        }


        public String getPayment_id() {
            return payment_id;
        }


        public String getPayment_name() {
            return payment_name;
        }


        public String getPayment_type() {
            return payment_type;
        }


        public String getProduct_id() {
            return product_id;
        }


        public String getTax_service() {
            return tax_service;
        }


        public Integer getTpoint() {
            return tpoint;
        }


        public String getTransaction_price() {
            return transaction_price;
        }


        public void setApp_id(String appId) {
            this.app_id = appId;
        }


        public void setCoin_id(String coinId) {
            this.coin_id = coinId;
        }


        public void setCoin_issue(String coinIssue) {
            this.coin_issue = coinIssue;
        }


        public void setDelete_flg(String deleteFlg) {
            this.delete_flg = deleteFlg;
        }


        public void setDisplay_end_date(String displayEndDate) {
            this.display_end_date = displayEndDate;
        }


        public void setDisplay_price(String displayPrice) {
            this.display_price = displayPrice;
        }


        public void setDisplay_start_date(String displayStartDate) {
            this.display_start_date = displayStartDate;
        }


        public void setEffective_end_date(String effectiveEndDate) {
            this.effective_end_date = effectiveEndDate;
        }


        public void setEffective_start_date(String effectiveStartDate) {
            this.effective_start_date = effectiveStartDate;
        }


        public void setEntry_date(String entryDate) {
            this.entry_date = entryDate;
        }


        public void setLast_update(String lastUpdate) {
            this.last_update = lastUpdate;
        }


        public void setNote(String note) {
            this.note = note;
        }


        public void setPayment_id(String paymentId) {
            this.payment_id = paymentId;
        }


        public void setPayment_name(String paymentName) {
            this.payment_name = paymentName;
        }


        public void setPayment_type(String paymentType) {
            this.payment_type = paymentType;
        }


        public void setProduct_id(String productId) {
            this.product_id = productId;
        }


        public void setTax_service(String taxService) {
            this.tax_service = taxService;
        }


        public void setTpoint(Integer tpoint) {
            this.tpoint = tpoint;
        }


        public void setTransaction_price(String transactionPrice) {
            this.transaction_price = transactionPrice;
        }


    }

    private String foreign_id_type;

    /**
     * This list is named info, while Board and Group name theirs list. getInfo here returns a
     * List, whereas People.getInfo returns a single object.
     */
    private List<Info> info;
    private Integer max_page;
    /**
     * Returned by reference with no copy, so changing an element through getPage_index() changes
     * this object. page_now is not checked against it or against max_page.
     */
    private Integer[] page_index;
    private Integer page_now;


    public String getForeign_id_type() {
        return foreign_id_type;
    }


    public List<Info> getInfo() {
        return info;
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


    public void setForeign_id_type(String foreignIdType) {
        this.foreign_id_type = foreignIdType;
    }


    public void setInfo(List<Info> info) {
        this.info = info;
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
