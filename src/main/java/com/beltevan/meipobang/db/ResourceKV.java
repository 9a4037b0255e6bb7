package com.beltevan.meipobang.db;

import com.beltevan.meipobang.entity.Option;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.util.Arrays;
import java.util.List;

/**
 * One resource form field (from Resources/resourcesfield) in table t_resourcekv.
 * "default", "order" and "group" are SQL keywords, so their columns are named defaultinfo,
 * kv_order and kv_group. option is kept as JSON text: an array of {k,v[,a]}; nums is a
 * comma-separated list of numbers.
 */
@Table(name = "t_resourcekv")
public class ResourceKV {
    /**
     * kId is the local primary key. The server's field id is kept separately in id.
     */
    @Id
    @Column(name = "kId")
    private int kId;                          //主键
    @Column(name = "id", length = 20)
    private String id;                        //服务器的字段id
    @Column(name = "unit", length = 20)
    private String unit;
    @Column(name = "title", length = 100)
    private String title;
    @Column(name = "defaultinfo", length = 100)
    private String defaultinfo;
    @Column(name = "kv_order", length = 20)
    private String order;
    @Column(name = "status", length = 20)
    private String status;
    @Column(name = "nums")
    private String nums;
    @Column(name = "name", length = 100)
    private String name;
    @Column(name = "kv_group", length = 20)
    private String group;                     //1 自己的属性, 2/3 择偶条件
    @Column(name = "type", length = 20)
    private String type;                      //select, number ...
    @Column(name = "option")
    private String option;

    public void setId(String id) {
        this.id = id;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDefaultinfo(String defaultinfo) {
        this.defaultinfo = defaultinfo;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setNums(String nums) {
        this.nums = nums;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOption(String option) {
        this.option = option;
    }

    /**
     * The select options parsed from the option text.
     */
    public List<Option> getOptionList() {
        // Null option text gives null rather than an empty list. Each element maps to an Option of
        // k, v and optional a.
        return new Gson().fromJson(option, new TypeToken<List<Option>>() {
        }.getType());
    }

    /**
     * The numbers parsed from nums.
     */
    public List<String> getNumlist() {
        // nums must not be null. "1,2,3" gives ["1","2","3"], "" gives [""], and trailing empties
        // are dropped, so "1,2," gives ["1","2"]. The list is fixed-size: add and remove throw.
        return Arrays.asList(nums.split(","));
    }
}
