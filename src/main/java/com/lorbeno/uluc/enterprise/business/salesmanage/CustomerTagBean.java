package com.lorbeno.uluc.enterprise.business.salesmanage;

import java.io.Serializable;
import java.util.List;

/**
 * The customer and supplier tag lists share one entry type. The two counts are kept apart from the
 * list sizes.
 */
public class CustomerTagBean implements Serializable {

    public int countCustomerAll;
    public int countSupplierAll;
    public List<CustomerTagListEntity> customerTagList;
    public List<CustomerTagListEntity> supplierTagList;



    /**
     * A static nested class: an entry needs no enclosing CustomerTagBean, so one can be parsed
     * alone (a newly added tag).
     */
    public static class CustomerTagListEntity  implements Serializable{
        /**
         * Starts false on every new instance.
         */
        public boolean isChoose= false;
        public long createTime;
        public String id;
        public String roleType;
        public String tagCount;
        public String tagName;
        public String userId;
    }
}
