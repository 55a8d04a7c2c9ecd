/*
 * Record of a userId with status and type strings; the one-argument constructor sets only userId.
 */
package com.lorbeno.uluc.enterprise.meeting;

public class Person {
    public String userId;
    public String status;
    public String type;

    public Person(String userId) {
        this.userId = userId;
    }

    public Person() {
    }
}
