// Stand-in for the backend's seed tables: city list, resource-field dictionary, agency account, article page.
package com.beltevan.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Seed {

    static final String[] CITIES = {"北京市", "B", "上海市", "S", "广州市", "G", "深圳市", "S", "杭州市", "H", "南京市", "N", "成都市", "C",
            "重庆市", "C", "武汉市", "W", "西安市", "X", "天津市", "T", "苏州市", "S", "长沙市", "C", "郑州市", "Z", "青岛市", "Q",
            "沈阳市", "S", "大连市", "D", "厦门市", "X", "福州市", "F", "济南市", "J", "合肥市", "H", "昆明市", "K", "南昌市", "N",
            "南宁市", "N", "哈尔滨市", "H", "长春市", "C", "石家庄市", "S", "太原市", "T", "贵阳市", "G", "兰州市", "L", "海口市", "H",
            "宁波市", "N", "无锡市", "W", "东莞市", "D", "佛山市", "F", "呼和浩特市", "H", "乌鲁木齐市", "W", "拉萨市", "L", "银川市", "Y"};

    static List<Map<String, Object>> cities() {
        List<Map<String, Object>> l = new ArrayList<>();
        for (int i = 0; i < CITIES.length; i += 2) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("city_name", CITIES[i]);
            c.put("cname", CITIES[i + 1]);
            l.add(c);
        }
        return l;
    }

    // name, title, group, type, unit, default, options ("k:v|k:v", "v|v" = key is the text, or "min-max" for number)
    static final String[][] FIELDS = {
            {"sex", "性别", "1", "select", "", "男", "男|女"},
            {"nexus", "与我的关系", "1", "select", "", "2", "1:亲友|2:朋友|3:婚介|4:本人"},
            {"age", "年龄", "1", "number", "岁", "22", "18-60"},
            {"height", "身高", "1", "number", "cm", "170", "140-210"},
            {"stature", "体型", "1", "select", "", "匀称", "偏瘦|匀称|苗条|运动|微胖|丰满"},
            {"degree", "学历", "1", "select", "", "60", "10:初中及以下|20:高中|30:中专|40:大专|60:本科|70:硕士|80:博士"},
            {"career", "职业", "2", "select", "", "", "公务员|教师|医生|工程师|销售|金融|自由职业|企业管理|个体经营|其他"},
            {"marital_status", "婚姻状况", "2", "select", "", "未婚", "未婚|离异|丧偶"},
            {"car", "是否有车", "2", "select", "", "0", "0:无车|10:有车"},
            {"house", "是否有房", "2", "select", "", "0", "0:无房|10:租房|20:有房贷款|30:有房无贷"},
            {"monthly_profit", "月收入", "2", "select", "K", "5", "3:3|5:5|8:8|10:10|15:15|20:20|30:30|50:50"},
            {"constellation", "星座", "2", "select", "", "", "白羊座|金牛座|双子座|巨蟹座|狮子座|处女座|天秤座|天蝎座|射手座|摩羯座|水瓶座|双鱼座"},
            {"zodiac", "生肖", "2", "select", "", "", "鼠|牛|虎|兔|龙|蛇|马|羊|猴|鸡|狗|猪"},
            {"life_situation", "生活状况", "2", "select", "", "", "不抽烟|不喝酒|爱运动|会做饭|喜欢宠物|爱旅行|宅"},
            {"furlough", "休假", "2", "select", "", "", "双休|单休|轮休|不固定"},
            {"business_travel", "出差", "2", "select", "", "", "从不|偶尔|经常"},
            {"f_sex", "性别", "3", "select", "", "", "男|女"},
            {"f_age", "年龄", "3", "number", "岁", "", "18-60"},
            {"f_height", "身高", "3", "number", "cm", "", "140-210"},
            {"f_stature", "身材", "3", "select", "", "", "偏瘦|匀称|苗条|运动|微胖|丰满"},
            {"f_degree", "学历", "3", "select", "", "", "10:初中及以下|20:高中|30:中专|40:大专|60:本科|70:硕士|80:博士"},
            {"f_career", "职业", "3", "select", "", "", "公务员|教师|医生|工程师|销售|金融|自由职业|企业管理|个体经营|其他"},
            {"f_marital_status", "婚姻状况", "3", "select", "", "", "未婚|离异|丧偶"},
            {"f_car", "车", "3", "select", "", "", "0:无车|10:有车"},
            {"f_house", "房", "3", "select", "", "", "0:无房|10:租房|20:有房贷款|30:有房无贷"},
            {"f_monthly_profit", "月收入", "3", "select", "K", "", "3:3|5:5|8:8|10:10|15:15|20:20|30:30|50:50"},
            {"f_hopeta", "希望TA", "3", "select", "", "", "顾家|上进|幽默|温柔|孝顺|稳重|体贴"},
    };

    // ResourceKV rows; option is a JSON array of {k,v}, nums the comma-joined values of a number field
    static List<Map<String, Object>> fields() {
        List<Map<String, Object>> l = new ArrayList<>();
        for (int i = 0; i < FIELDS.length; i++) {
            String[] f = FIELDS[i];
            List<Map<String, String>> opts = new ArrayList<>();
            StringBuilder nums = new StringBuilder();
            if (f[3].equals("number")) {
                String[] r = f[6].split("-");
                for (int n = Integer.parseInt(r[0]); n <= Integer.parseInt(r[1]); n++)
                    nums.append(nums.length() == 0 ? "" : ",").append(n);
            } else {
                for (String o : f[6].split("\\|")) {
                    String[] kv = o.split(":");
                    Map<String, String> m = new LinkedHashMap<>();
                    m.put("k", kv[0]);
                    m.put("v", kv[kv.length - 1]);
                    opts.add(m);
                }
            }
            Map<String, Object> kv = new LinkedHashMap<>();
            kv.put("id", String.valueOf(i + 1));
            kv.put("unit", f[4]);
            kv.put("title", f[1]);
            kv.put("default", f[5]);
            kv.put("order", String.valueOf(i + 1));
            kv.put("status", "1");
            kv.put("nums", nums.toString());
            kv.put("name", f[0]);
            kv.put("group", f[2]);
            kv.put("type", f[3]);
            kv.put("option", opts);
            l.add(kv);
        }
        return l;
    }

    // the agency (婚介) account: a user with company set, plus its agency page data
    static void agency(Api api) {
        Map<String, Object> u = api.newUser("13800000000", "123456");
        u.put("nack_name", "红娘婚介");
        u.put("company", u.get("uid"));
        u.put("company_name", "红娘婚介所");
        u.put("add_friends", "1");
        u.put("city_name", "北京市");
        u.put("address", "北京市朝阳区");
        u.put("real_name", "王红");
        u.put("lat", "39.9219");
        u.put("lng", "116.4436");
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("real_name", "红娘婚介所");
        a.put("head_img", "");
        a.put("tel", "13800000000");
        a.put("city", "北京市");
        a.put("address_desc", "北京市朝阳区工体北路1号");
        a.put("lat", u.get("lat"));
        a.put("lng", u.get("lng"));
        a.put("integral", "100");
        a.put("success_num", "0");
        a.put("about", "/api.php/Global/article/id/7");
        a.put("aptitude", "");
        a.put("publicity_img", "");
        a.put("personalized_service", "/api.php/Global/article/id/8");
        api.agencies.put((String) u.get("uid"), a);
    }

    static String article(String id) {
        String t, b;
        switch (id) {
            case "6": t = "用户协议"; b = "欢迎使用本应用。注册即表示您同意遵守本协议：如实填写单身资料，尊重他人隐私，不发布违法信息。"; break;
            case "7": t = "婚介所介绍"; b = "红娘婚介所，专注同城婚恋服务。"; break;
            case "8": t = "个性化服务"; b = "一对一红娘牵线、形象顾问、约会安排。"; break;
            default: return null;
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h3>" + t + "</h3><p>" + b + "</p></body></html>";
    }
}
