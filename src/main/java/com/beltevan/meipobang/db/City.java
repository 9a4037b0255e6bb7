package com.beltevan.meipobang.db;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

/**
 * A city row in table t_city; cname is the index letter the list is grouped by.
 */
@Table(name = "t_city")
public class City {
    /**
     * city_id is the primary key. Names are limited to 100 characters and the index letter to 10.
     */
    @Id
    @Column(name = "city_id")
    private int city_id;
    @Column(name = "city_name", length = 100)
    private String city_name;
    @Column(name = "cname", length = 10)
    private String cname;

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getCname() {
        return cname;
    }
}
