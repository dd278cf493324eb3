package com.telbevel.makelove.bean;

import java.io.Serializable;

/**
 * 联系我们
 */
public class ContactModel {

    /**
     * One contact row. Serializable because the list is kept in DataStore between runs.
     */
    public static class BeansBean implements Serializable {

        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
